package com.novell.xml.dom;

import com.novell.xml.util.XMLUtil;

import org.w3c.dom.DOMException;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;

public class DOMImplementationImpl implements DOMImplementation
{
    /************************************************
    DOM 2.0: introduced methods
    ***********************************************/
    public Document createDocument(String namespaceURI,
                                   String qualifiedName,
                                   DocumentType doctype)
      throws DOMException
    {
      // The doctype is attached before the document element is appended.
      DocumentImpl doc = DocumentImpl.newDocument();

      // Tie the DocType to this document
      if (doctype != null)
      {
         // Only doctypes made by this implementation can be attached; any other DocumentType gives
         // WRONG_DOCUMENT_ERR.
         if (!(doctype instanceof DocumentTypeImpl))
         {
            throw new DOMExceptionImpl(DOMException.WRONG_DOCUMENT_ERR, null);
         }
         else 
         {
            doc.setDocumentType((DocumentTypeImpl)doctype);
         }
      }

      // A null qualified name gives a document with no document element.
      if (qualifiedName != null)
      {
         // create document element
         Element e = doc.createElementNS(namespaceURI, qualifiedName);
         doc.appendChild(e);
      }

      return doc;
    }

    public DocumentType createDocumentType(String qualifiedName,
                                           String publicId,
                                           String systemId)
         throws DOMException
    {
       // validate more rigorously than the specification that states "Note
       // that this might not create a truly well-formed XML qualified name..."

       // validate qualified name against the XML Name production
       if( !XMLUtil.isXMLName( qualifiedName ) )
       {
          // Two checks in order: a bad character gives INVALID_CHARACTER_ERR, while a valid Name
          // that is not a QName, such as "a:b:c", gives NAMESPACE_ERR.
          throw new DOMExceptionImpl( DOMException.INVALID_CHARACTER_ERR,
                       null );
       }
       // validate qualified name against the QName production
       else if ( !XMLUtil.isQName( qualifiedName ) )
       {
          throw new DOMExceptionImpl( DOMException.NAMESPACE_ERR,null );
       }

       // construct empty document type
       DocumentType doctype = new DocumentTypeImpl(null,
                                          qualifiedName, publicId, systemId, null);
       // The doctype belongs to no document yet; createDocument ties it to one.
       return doctype;
    }


    
    public boolean hasFeature(String feature, String version)
    {
        return checkFeature( feature, version );
    }

    /* DOM-Level 3 */

    public Object getFeature(String feature, String version)
    {
        throw new DOMExceptionImpl(DOMException.NOT_SUPPORTED_ERR, null);
    }


   public static DOMImplementation getDOMImplementation()
   {

      // Created on first use and then shared by every caller.
      if (domImplementation == null)
      {
         domImplementation = new DOMImplementationImpl();
      }

      return domImplementation;
   }

    /**
     * True only for "XML" or "Core" in any letter case, with a version of null, empty, "1.0" or
     * "2.0". Version strings must match exactly.
     */
    protected static boolean checkFeature( String feature, String version )
    {
        // check to see if we are a correct feature
        if( !(feature.equalsIgnoreCase( "XML" ) ||
                feature.equalsIgnoreCase( "Core" )) )
        {
            return false;
        }

        // check to see if version is compatible
        // null version means implementation is asked for, and implementation supports the feature
        // empty string means any version, current feature is supposed to work with any version.
        if( null == version || version.length()==0 ||
                version.equals( "1.0" ) || version.equals( "2.0" ) )
        {
            return true;
        }
        return false;
    }

   ////////////////////////////////////////////////////////////////////////////
   // Private constructor
   ////////////////////////////////////////////////////////////////////////////
    private DOMImplementationImpl()
    {
    }

   static private DOMImplementationImpl domImplementation = null;
}
