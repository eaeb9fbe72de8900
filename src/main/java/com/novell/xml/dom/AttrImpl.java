package com.novell.xml.dom;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.TypeInfo;

/**
 * Attribute node whose value is held as child nodes; the joined text is cached in nodeValue until
 * a change clears it.
 */
public class AttrImpl extends NodeImpl implements Attr
{
   public short getNodeType()
   {
      return NodeImpl.ATTRIBUTE_NODE;
   }

   /* DOM-Level 1 methods follow */

   public String getNodeValue() throws DOMException
   {
      // Use our getValue method because it concatenates the values
      // of the child nodes.
      return getValue();
   }

   public void setNodeValue(String nodeValue) throws DOMException
   {
      setValue(nodeValue);
   }

   public Node getParentNode()
   {
      // By DOM rules an attribute has no parent. When xpathBehavior is set, the owning element is
      // reported instead, so the XPath parent axis reaches it.
      if (xpathBehavior) {
         return owningElement;
      } else {
         return null;
      }
   }

   public String getName()
   {
      return getNodeName();
   }

   public boolean getSpecified()
   {
      return specified;
   }

   public String getValue()
   {
      if (nodeValue == null) {
         // With several children every child's value is joined; a single child's value is used
         // directly.
         if (getFirstChild() != getLastChild()) {
            StringBuffer value = new StringBuffer();

            for(Node node = getFirstChild();
                node != null;
                node = node.getNextSibling()) {
               value.append(node.getNodeValue());
            }

            nodeValue = value.toString();
         } else if (getFirstChild() != null) {
            nodeValue = getFirstChild().getNodeValue();
         } else {
            // An attribute with no children has an empty string as its value, not null.
            nodeValue = "";
         }
      } // no nodeValue cached

      return nodeValue;
   }

   public void setValue(String value)
   {
      gateModify();

      // The children are dropped directly rather than removed one by one. A null value leaves the
      // attribute with no children.
      firstChild = null;
      lastChild = null;

      if (value != null)
      {
         appendChild(getOwnerDocument().createTextNode(value));
      }

      // Cleared after the append, so the next getValue rebuilds the cache from the new text child.
      nodeValue = null;
   }

   public Element getOwnerElement()
   {
      return owningElement;
   }

   /* DOM-Level 2 methods follow */

   public boolean isId()
   {
      return idType;
   }

   public void setIdType(boolean idType)
   {
      this.idType = idType;

      // The document's ID table is only touched while the attribute belongs to an element that has
      // a document; it is keyed by the attribute's current value.
      if (owningElement != null && ((ElementImpl)owningElement).document != null)
      {
         if (idType)
         {
            ((ElementImpl)owningElement).document.addId((ElementImpl)owningElement, getNodeValue());
         }
         else
         {
            ((ElementImpl)owningElement).document.removeId(getNodeValue());
         }
      }
   }

   /* DOM-Level 3 methods follow */

   public String getBaseURI()
   {
      if (baseURI == null)
      {
         // If this node doesn't have a baseURI, then use the
         // baseURI of the nearest ancestor which does.
         //
         NodeImpl anc;
         // The walk starts at the owning element, because the attribute itself has no parent link.
         for (anc = (NodeImpl)owningElement; anc != null && anc.baseURI == null; anc = anc.parentNode)
            ;

         // Return null if none of the ancestors has a baseURI.
         //
         return anc != null ? anc.baseURI : null;
      }
      else
         return baseURI;
   }

   public TypeInfo getSchemaTypeInfo()
   {
      throw new DOMExceptionImpl(DOMException.NOT_SUPPORTED_ERR, null);
   }

   protected void incChangeCount()
   {
      // The getValue method caches the result in the nodeValue field
      // for performance reasons.  We must clear the nodeValue cache
      // here since some incChangeCount method calls could affect the
      // result.
      //
      nodeValue = null;

      super.incChangeCount();
   }

   /* Methods internal to DOM implementation follow */

   protected AttrImpl(DocumentImpl document, String name)
   {
      super(document, name, null);
   }


   protected AttrImpl(DocumentImpl document, String namespaceURI,
                            String qualifiedName)
   {
      super(document, namespaceURI, qualifiedName, null);
   }

   /** The container element for this attribute. */
   protected void setOwningElement(Element wrapper)
   {
      owningElement = wrapper;
   }

   /** This is true if this attribute is currently associated with an element.
    *  @see #setOwningElement
    */
   protected boolean isInUse()
   {
      return owningElement != null;
   }

   /** Whether this attribute's containing element is deciding it.
    *  Any attribute starts out specified by default; it's our caller
    *  which decides whether to turn that off.  */
   protected void setSpecified(boolean arg)
   {
      specified = arg;
   }

   private Element owningElement = null;
   private boolean specified = true;
   private boolean idType = false;
}
