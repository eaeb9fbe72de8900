package com.novell.xml.sax;

import com.novell.xml.dom.AttrImpl;
import com.novell.xml.dom.DocumentImpl;
import com.novell.xml.dom.DocumentTypeImpl;
import com.novell.xml.dom.NodeImpl;
import com.novell.xml.util.NamespaceName;
import com.novell.xml.util.NamespaceStack;
import com.novell.xml.util.XMLUtil;

import org.w3c.dom.Attr;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.Entity;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.Notation;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;
import org.xml.sax.AttributeList;
import org.xml.sax.DTDHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * This class realizes DOM as a SAX handler. It recieves events from the
 * parser and builds DOM Nodes in the document defined as constructor parameter
 */

public class SAXtoDOM implements DocumentCommentHandler, DTDHandler
{

   public SAXtoDOM(Document document)
   {
      this.document = document;
      // Only a DocumentImpl gets the source positions, document order, notations and entities
      // below; any other Document just gets the plain DOM tree.
      novellDOM = document instanceof DocumentImpl;
      if(novellDOM)
         ((DocumentImpl)document).setCheckNames(false);
      // Namespace tracking runs only when the implementation reports DOM Level 2 "XML" support;
      // otherwise namespaceStack stays null and is never touched.
      level2DOM =    document.getImplementation().hasFeature("XML", "2.0");
      if(level2DOM)
         namespaceStack = new NamespaceStack();
   }


  /**
   * Return root of DOM
   */

   public Document getResult()  {
      return document;
   }



  /**
   * setDocumentLocator, defined in DocumentHandler interface.
   * Store locator for later use in DOM document creation (set position).
   */
   public void setDocumentLocator (Locator locator)
   {
      this.locator = locator;
   }



  /**
   * Receives notification of the beginning of a document.
   * It initializes document
   *
   * @throws SAXException  Any SAX exception, possibly
   *                       wrapping another exception.
   */
   public void startDocument() throws SAXException
   {
      Node child = document.getFirstChild();
      Node temp;

      // Any nodes left from an earlier parse into the same Document are removed, so re-parsing
      // replaces the content instead of appending to it.
      while (child != null) {
          temp = child.getNextSibling();
          document.removeChild(child);
          child = temp;
      }


      currentNode = document;
      if(novellDOM)
      {
         // Document order restarts at 0 on each parse; the document node itself takes position 0.
         currentNodePosition = 0;
         setLocatorInfo((NodeImpl)document);
      }
   }


  /**
   * Receives notification of the end of the document.
   *
   * @throws SAXException  Any SAX exception, possibly
   *                       wrapping another exception.
   */
   public void endDocument() throws SAXException
   {
      Node child = document.getFirstChild();

      // Merge adjacent text nodes directly below the document
      while (child != null) {
          Node temp = child.getNextSibling();
          if ((temp != null) && (child.getNodeType() == Node.TEXT_NODE) && (temp.getNodeType() == Node.TEXT_NODE)) {
             ((Text)child).appendData(((Text)temp).getData());
             document.removeChild(temp);
          } else {
             child = temp;
          }


      }

      if(novellDOM)
      {
         // Set the doctype name from the document element.
         if(document.getDoctype() != null)
         {
            // This cast assumes a DocumentImpl doctype is a DocumentTypeImpl, as ensureDocType
            // creates it.
            DocumentTypeImpl docType = (DocumentTypeImpl)document.getDoctype();
            Element docElement = document.getDocumentElement();
            if(docElement != null)
            	docType.setName(docElement.getTagName());
         }

         ((DocumentImpl)document).setOrderCurrent(true);
      }
   }


  /**
   *  Creates an element and the associated text value
   *   and sets the attributes.
   */
   public void startElement(String name, AttributeList atts) throws SAXException
   {
      Element element;

      if (level2DOM)
      {
         // A frame is pushed for every element, even one with no xmlns attributes, so that
         // endElement's pop always has a matching frame.
         namespaceStack.push();
         
         // Declarations are registered before the element name is resolved, so an element can use
         // a prefix that it declares itself.
         for (int i=0; i<atts.getLength(); i++)
         {
            String attName = atts.getName(i);
            if (XMLUtil.isNamespaceDecl(attName))
            {
               String prefix = XMLUtil.getPrefix(attName);
               String nsPrefix;
               // For "xmlns:p" the stored prefix is "p"; for a bare "xmlns" it is "", which is the
               // default namespace.
               if(prefix.length() > 0)
                  nsPrefix = XMLUtil.getLocalName(attName) ;
               else
                  nsPrefix = "";
               
               namespaceStack.add(nsPrefix,
                                  new NamespaceName(atts.getValue(i)));
            }
         }
         
         if (XMLUtil.isQName(name))
         {
            String prefix = XMLUtil.getPrefix(name);
            NamespaceName nsName = namespaceStack.getNamespaceName(prefix);
            // An xmlns="" undeclaration resolves to NULL_NAMESPACE and falls through to the
            // no-namespace branch below.
            if (nsName != null && !nsName.equals(NamespaceName.NULL_NAMESPACE))
            {
               // Create namspace aware with correct namespace URI
               element = document.createElementNS(nsName.getString(), name);
            }
            else if (prefix.length() == 0)
            {
               // default namespace declaration earlier! Will set attributes correctly if present.
               element = document.createElementNS(null, name);
            }
            else
            {
               // A prefix with no binding in scope leaves the element non-namespace-aware instead
               // of failing the parse.
               element = document.createElement(name);
            }
         }
         else
         {
            // Shouldn't hit this code as startElement has QName, but just in case
            element = document.createElement(name);
         }
      }
      else
      {
         // Create element
         element = document.createElement(name);
      }

      // Add to parent
      currentNode.appendChild(element);

      if(novellDOM)
         setLocatorInfo((NodeImpl)element);

      // Set attributes

      Attr attr;

      for (int i = 0; i < atts.getLength(); i++)
      {
         String attName = atts.getName(i);
         if(level2DOM)
         {
            if(XMLUtil.isQName(attName))
            {
               String prefix = XMLUtil.getPrefix(attName);
               NamespaceName nsName = null;
               
               // xmlns attributes always belong to the xmlns namespace, whatever the stack holds.
               if(XMLUtil.isNamespaceDecl(attName))
               {
                  // Taken care of above, just add to element
                  nsName = NamespaceName.XMLNS_NAMESPACE;
               }
               else if (prefix.length() > 0)
               {   
                  // Unprefixed non-declaration attributes skip the lookup: the default namespace
                  // does not apply to attributes.
                  nsName = namespaceStack.getNamespaceName(prefix);
               }
               
               if (nsName != null && !nsName.equals(NamespaceName.NULL_NAMESPACE))
               {
                  // Create namspace aware attribute with correct namespace URI
                  attr = document.createAttributeNS(nsName.getString(), attName);
                  element.setAttributeNodeNS(attr);
               }
               else if (prefix.length() == 0)
               {
                  // Unprefixed attributes have no namespace
                  attr = document.createAttributeNS(null, attName);
                  element.setAttributeNodeNS(attr);
               }
               else
               {
                  attr = document.createAttribute(attName);
                  element.setAttributeNode(attr);
               }
            }
            else
            {
               // Shouldn't hit this code as startElement has QName, but just in case
               attr = document.createAttribute(attName);
               element.setAttributeNode(attr);      
            }
         }
         else
         {
            attr = document.createAttribute(atts.getName(i));
            element.setAttributeNode(attr);
         }

         // The value is set after the attribute is attached, so the DOM implementation sees it as
         // owned by the element.
         attr.setValue(atts.getValue(i));
         if(novellDOM)
         {
            // The ID type comes from the parser's DTD attribute type, so only validated or
            // DTD-declared IDs are marked.
            if(atts.getType(i).equals("ID"))
               ((AttrImpl)attr).setIdType(true);
               // This call is indented under the if, but it is not guarded by it and runs for
               // every attribute.
               setLocatorInfo((NodeImpl)attr);
         }
      }

      // Set current node to the new element
      currentNode = element;
   }




  /**
   * Receives notification of the end of an element.
   *
   * <p>The SAX parser will invoke this method at the end of every
   * element in the XML document; there will be a corresponding
   * startElement() event for every endElement() event (even when the
   * element is empty).</p>
   *
   * @param name   The element type name.
   * @throws SAXException  Any SAX exception, possibly
   *                       wrapping another exception.
   */
   public void endElement(String name) throws SAXException
   {
      currentNode = currentNode.getParentNode();
      
      // If the parent is null, building falls back to the document, so an extra end event cannot
      // leave currentNode null.
      currentNode = (currentNode == null) ? document : currentNode;

      // This pops the frame pushed in startElement, dropping the declarations made on this
      // element.
      if (level2DOM)
         namespaceStack.pop();
   }





  /**
   * Receives notification of character data inside an element.
   *
   * <p>The data is appended to a preceding text node if there is one,
   * otherwise a new text node is added to the current node.</p>
   *
   * @param ch The characters.
   * @param start The start position in the character array.
   * @param length The number of characters to use from the
   *               character array.
   * @throws SAXException  Any SAX exception, possibly
   *                       wrapping another exception.
   */
   public void characters (char[] ch, int start, int length) throws SAXException
   {
      Text text = document.createTextNode(new String(ch, start, length));
      Node sib = currentNode.getLastChild();
      // Parsers may split one text run across several characters() calls; appending to the
      // previous text node keeps them as one node and one document order slot.
      if ((sib != null) && (sib.getNodeType() == Node.TEXT_NODE)) {
          ((Text)sib).appendData(text.getData());
      } else {
          currentNode.appendChild(text);
          if (novellDOM)
              setLocatorInfo((NodeImpl)text);
      }

   }

  /**
   * Receives notification of ignorable whitespace in element content.
   *
   * @param ch The whitespace characters.
   * @param start The start position in the character array.
   * @param length The number of characters to use from the
   *               character array.
   * @throws SAXException  Any SAX exception, possibly
   *                       wrapping another exception.
   */
   public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException
   {
      // Add a new text node, there currently is no real support for
      // schema validated DOMs
      characters(ch, start, length);
   }


  /**
   * Receives notification of a processing instruction.
   *
   * @param target  The processing instruction target.
   * @param data    The processing instruction data, or null if
   *                none was supplied.
   * @throws SAXException  Any SAX exception, possibly
   *                       wrapping another exception.
   */
   public void processingInstruction(String target, String data) throws SAXException
   {
      // DOM does not allow pi with null or empty string target
      if (target == null || target.length() == 0)
      {
         comment(data);
         return;
      }

      ProcessingInstruction pi =  document.createProcessingInstruction(target, data);
      currentNode.appendChild(pi);

      if(novellDOM)
         setLocatorInfo((NodeImpl)pi);
   }
   
   



  /**
   * Receives notification of a comment.
   *
   * @param data  comment data
   * @throws SAXException  Any SAX exception, possibly
   *                       wrapping another exception.
   */
   public void comment(String data) throws SAXException
   {
      Comment comment = document.createComment(data);
      currentNode.appendChild(comment);

      if(novellDOM)
         setLocatorInfo((NodeImpl)comment);
   }



  /**
   * Receives notification of a notation declaration event.
   *
   * @param name The notation name.
   * @param publicId The notation public identifier, or null if not
   *            available.
   * @param systemId The notation system identifier, or null if not
   *            available.
   * @exception  SAXException  Any sax exception.
   */
   public void notationDecl(String name, String publicId, String systemId) throws SAXException
   {
      // Notations and entities are recorded only for a DocumentImpl; on other documents these
      // declarations are dropped.
      if(novellDOM)
      {
         DocumentType docType = ensureDocType();
         NamedNodeMap notations = docType.getNotations();

         Notation notation = ((DocumentImpl)document).createNotation(name, publicId, systemId);
         notations.setNamedItem(notation);

         setLocatorInfo((NodeImpl)notation);
      }
   }



  /**
   * Receives notification of an unparsed entity declaration event.
   *
   * @param name The entity name.
   * @param publicId The entity public identifier, or null if not
   *            available.
   * @param systemId The entity system identifier.
   * @param notationName The name of the associated notation.
   * @exception SAXException  Any sax exception.
   */
   public void unparsedEntityDecl(String name,String publicId,String systemId,String notationName)
                throws SAXException
   {
      if(novellDOM)
      {
         DocumentType docType = ensureDocType();
         NamedNodeMap entities = docType.getEntities();

         Entity entity = ((DocumentImpl)document).createEntity(name, publicId, systemId, notationName);
         entities.setNamedItem(entity);
         setLocatorInfo((NodeImpl)entity);
      }
   }



   /**
    * Returns the document's doctype, creating and attaching a placeholder one when none exists
    * yet. This requires the document to be a DocumentImpl.
    */
   protected DocumentType ensureDocType()
   {
      // Check to see if we have a doc type, if not, add one
      DocumentType docType = document.getDoctype();
      if (docType == null)
      {
         // document should have a docType; the name is set from the document element at the
         // end, and a DTD with no external subset has no public or system id.
         docType = document.getImplementation().createDocumentType("x", null, null);
         ((DocumentImpl)document).setDocumentType((DocumentTypeImpl) docType);
      }
      return docType;
   }

   /**
    * Copies the parser's current position onto a new node and gives it the next document order
    * number. It runs even without a locator, so the order stays dense.
    */
   protected void setLocatorInfo (NodeImpl node)
   {
      if (locator != null)
      {


         node.setColumnNumber(locator.getColumnNumber());
         node.setLineNumber(locator.getLineNumber());

         String systemId = locator.getSystemId();
         if (systemId != null)
         {
            String baseURI = node.getBaseURI();
            // A node that already inherits the same base URI is left alone; only changes from the
            // inherited value are stored.
            if (baseURI == null || !baseURI.equals(systemId))
            {               
                 // The first top-level node sets the document's own base URI, so later nodes can
                 // inherit it instead of each storing a copy.
                 if (((NodeImpl)document).getBaseURI() == null && node.getParentNode() == document)
                    ((NodeImpl)document).setBaseURI(systemId);
                 else
                    node.setBaseURI(systemId);
            }
         }
      }

      // Each call takes the next position. startDocument resets the counter, so positions follow
      // event order from 0.
      node.setDocumentOrder(currentNodePosition++);
   }


   protected Document document;
   protected Node currentNode;
   protected boolean novellDOM;
   protected boolean level2DOM;
   protected int currentNodePosition;
   protected Locator locator = null;

   protected NamespaceStack namespaceStack;
}
