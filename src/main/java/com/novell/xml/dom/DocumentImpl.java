package com.novell.xml.dom;

import com.novell.xml.util.NamespaceName;
import com.novell.xml.util.XMLUtil;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.DOMConfiguration;
import org.w3c.dom.DOMException;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.Entity;
import org.w3c.dom.EntityReference;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Notation;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;

/**
 *
 * <p>Represents the entire XML document.</p>
 */
public class DocumentImpl extends NodeImpl implements Document {

  // the DOCTYPE of this document
  //
  private DocumentTypeImpl docType;

  // true if locked
  //
  private boolean locked = false;

  // table of ID attribute values for this doc
  //
  private Map idMap;

  // flag for doing name checking in create methods
  //
  private boolean doCheckNames = true;

  // High-water mark for the document order numbering.
  // Based on our current change count.
  //
  private int orderChangeCount = -1;

  // flag for doing smartNS processing
  //
  private boolean smartNS = true;

  /**
   * Return the name for this node.
   *
   */
  public String getNodeName()
    {
      return "#document";
    }

  /**
   * Find the type of this node.
   *
   */
  public short getNodeType()
    {
      return Node.DOCUMENT_NODE;
    }

  /**
   * A document has no owner document.
   *
   */
  public Document getOwnerDocument()
    {
      // The document itself has no owner; DocumentOrderComparator relies on this null to treat a
      // document as its own owner.
      return null;
    }

  /**
   * Get the DOCTYPE for this document.
   */
  public DocumentType getDoctype()
    {
      return (DocumentType) docType;
    }

  public DOMImplementation getImplementation() {
    return DOMImplementationImpl.getDOMImplementation();
  }

  /**
   * Get the root element for this document.
   */
  
  public Element getDocumentElement()
    {
      // Skips leading comments, processing instructions and the doctype; returns null when the
      // document has no element child.
      Node child = getFirstChild();
      
      while(child != null && child.getNodeType() != Node.ELEMENT_NODE)
        child = child.getNextSibling();

      return (Element) child;
    }

  /**
   * Create a new element with the tag name tagName.
   * @param tagName - the new element tag name
   */
  public Element createElement(String tagName) throws DOMException
    {
      // The name is checked here whatever the doCheckNames flag says, unlike
      // createProcessingInstruction.
      checkName( tagName );
      return new ElementImpl ( this, tagName );
    }

  /**
   * Create a new DocumentFragment node.
   */
  public DocumentFragment createDocumentFragment()
    {
      return new DocumentFragmentImpl( this );
    }

  /**
   * Create a new Text node with the data text in it.
   */
  public Text createTextNode( String data )
    {
      return new TextImpl( this, data );
    }

  /**
   * Create a new Comment with the data text in it.
   */
  public Comment createComment( String data )
    {
      return new CommentImpl( this, data );
    }

  /**
   * Create a new CDATASection node with data as the content.
   */
  public CDATASection createCDATASection( String data )
    throws DOMException
    {
      return new CDATASectionImpl( this, data );
    }

  /**
   * Create a new ProcessingInstruction node with the target and data.
   */
  public ProcessingInstruction createProcessingInstruction( String target,
                                                            String data )
    throws DOMException
    {
      // When name checking is off, the target and data go in unchecked, so a target of "xml" or
      // data holding "?>" is accepted.
      if ( checkNames() ) {
        checkName( target );
        // target cannot be a case-insensitive XML
        // target can not contain ?>
        if ("XML".equalsIgnoreCase(target) || data.indexOf("?>") != -1) {
          throw new DOMExceptionImpl (
		     DOMException.INVALID_CHARACTER_ERR, 
		     null
		  );        
        }
      }

      return new ProcessingInstructionImpl( this,
                                            target,
                                            data );
    }

  /**
   * Gets a new Attribute, with only the name set.
   */
  public Attr createAttribute( String name )
    throws DOMException
    {
      checkName( name );
      return new AttrImpl( this, name );
    }

  /**
   * Create a new EntityReferenceImpl with the given name.
   */
  public EntityReference createEntityReference( String name )
    throws DOMException
    {
      checkName( name );
      return new EntityReferenceImpl( this, name );
    }

  /**
   * Retrieve all the Elements with a given tag name in the order in
   * which they occur in a document.
   */
  public NodeList getElementsByTagName( String tagname )
    {
      return new TagNameNodeList( this, tagname );
    }
  
  /**
   *  Set this document's DocumentType node.
   */
  public void setDocumentType( DocumentTypeImpl docType )
    throws DOMException
    {
      // A doctype already owned by any document, this one included, is rejected, so a doctype can
      // be set only once.
      if (docType.getOwnerDocument() != null)
        {
          throw new DOMExceptionImpl(DOMException.WRONG_DOCUMENT_ERR, null);
        }

      this.docType = docType;
      // Ownership is set after the field so the check above sees the doctype as it was passed in.
      docType.setOwnerDocument( this );
    }

  /**
   *  Create a new Notation node with the name.
   */
  public Notation createNotation ( String name, String publicId, String systemId )
    {
      return new NotationImpl ( this,
                                name, publicId, systemId );
    }

  /**
   *  Create a new Entity node with the name.
   */
  public Entity createEntity ( String name, String publicId, String systemId, String notationName )
    {
      return new EntityImpl ( this,
                              name, publicId, systemId, notationName );
    }

  /**
   * Imports a node from another document to this document.  The new node 
   * is a copy of the imported node owned by this Document.  Children are
   * copied when deep is true; attributes always copy their children and
   * an element always copies its attributes.  With smart namespace
   * processing, the namespace URI of a node from a source without
   * DOM Level 2 names is looked up before it is created.
   * Documents and document types cannot be imported.
   */
   public Node importNode(Node importedNode, boolean deep)
                          throws DOMException
  {
    NodeImpl  newNode = null;
    
    switch ( importedNode.getNodeType() ) {

    case Node.ELEMENT_NODE:
      // The source document decides whether local names can be trusted; a Level 1 source gives a
      // null local name for every element.
      boolean sourceDOM2 = importedNode.getOwnerDocument().getImplementation().hasFeature("XML", "2.0");
      Element clonedElement;
      Element sourceElement = (Element) importedNode;

      // A non-null local name means the node was created with a namespace, so its URI and
      // qualified name are copied as they stand.
      if (sourceDOM2 && sourceElement.getLocalName() != null) {
        clonedElement = 
	  createElementNS(sourceElement.getNamespaceURI(), sourceElement.getTagName());
      }
      else if (smartNS) {
        // Without Level 2 names the URI is resolved from the in-scope declarations of the source
        // node; the null namespace becomes a null URI.
        NamespaceName nsName = 
	  DOMUtil.getNamespaceName(importedNode);
        String namespaceURI = 
	  (NamespaceName.NULL_NAMESPACE.equals(nsName)) ? null : nsName.getString();
        clonedElement =
	  createElementNS(namespaceURI, sourceElement.getTagName());
      }
      else 
        clonedElement = createElement(sourceElement.getTagName());

      // Import the attributes, including namespace declarations
      NamedNodeMap attributes = sourceElement.getAttributes();
      // Attributes are always imported, and always deep, whatever the deep flag is, so the element
      // keeps its declarations and values.
      for (int i = 0; i < attributes.getLength(); i++) {
	Attr sourceAttr = (Attr)attributes.item(i);
	Attr clonedAttr = (Attr)importNode(sourceAttr, true);
	// Namespace-aware attributes go through setAttributeNodeNS so they are keyed by URI and local
	// name, not by qualified name.
	if (clonedAttr.getLocalName() != null)
	  clonedElement.setAttributeNodeNS(clonedAttr);
	else	
	  clonedElement.setAttributeNode(clonedAttr);
      }

      if (deep) {
        Node child = sourceElement.getFirstChild();
        while (child != null) {
          clonedElement.appendChild(importNode(child, deep));
          child = child.getNextSibling();
        }
      }
      newNode = (NodeImpl)clonedElement;
      break;
      
    case Node.ATTRIBUTE_NODE:
      boolean sourceIsDOM2 = importedNode.getOwnerDocument().getImplementation().hasFeature("XML", "2.0");
      Attr sourceAttr = (Attr)importedNode;
      String namespaceURI;
      Attr clonedAttr;
      if (sourceIsDOM2 && sourceAttr.getLocalName() != null) {
        clonedAttr = createAttributeNS(sourceAttr.getNamespaceURI(),
				       sourceAttr.getNodeName());
      }
      else if (smartNS) {
        // An xmlns or xmlns:prefix attribute belongs to the reserved xmlns namespace and is never
        // resolved through the declarations around it.
        if (XMLUtil.isNamespaceDecl(sourceAttr.getNodeName())) {
          namespaceURI = NamespaceName.XMLNS_NAMESPACE.getString();
        } 
	else {
          NamespaceName nsName = 
	    DOMUtil.getNamespaceName(importedNode);
          namespaceURI = 
	    (NamespaceName.NULL_NAMESPACE.equals(nsName)) ? null : nsName.getString();
        }
        clonedAttr = createAttributeNS(namespaceURI, sourceAttr.getNodeName());
      }
      else
        clonedAttr = createAttribute(sourceAttr.getNodeName());
        
      ((AttrImpl)clonedAttr).setSpecified(sourceAttr.getSpecified());
      // An attribute's value is held in its children, so they are copied even when deep is false.
      Node child = sourceAttr.getFirstChild();
      while (child != null) {
        clonedAttr.appendChild(importNode(child, deep));
        child = child.getNextSibling();
      }
      newNode = (NodeImpl)clonedAttr;
      break;
      
    case Node.TEXT_NODE:
      newNode = (NodeImpl)createTextNode(((Text)importedNode).getData());
      break;
      
    case Node.CDATA_SECTION_NODE:
      newNode = (NodeImpl)createCDATASection(((CDATASection)importedNode).getData());
      break;
      
    case Node.ENTITY_REFERENCE_NODE:
      // Only the name is copied; the reference's children are not imported.
      EntityReference clonedEntityRef = createEntityReference(importedNode.getNodeName());
      newNode = (NodeImpl)clonedEntityRef;
      break;

    case Node.ENTITY_NODE:
      Entity sourceEntity = (Entity)importedNode;
      Entity clonedEntity = createEntity(sourceEntity.getNodeName(),
					 sourceEntity.getPublicId(),
                                         sourceEntity.getSystemId(),
					 sourceEntity.getNotationName());
      // Entity children are read-only, so read-only is lifted while they are appended and restored
      // afterwards.
      if (deep) {
        ((NodeImpl)clonedEntity).setDeepReadOnly(false);
        Node cloneChild = importedNode.getFirstChild();
        while (cloneChild != null) {
          clonedEntity.appendChild(importNode(cloneChild, deep));
          cloneChild = cloneChild.getNextSibling();
        }
        ((NodeImpl)clonedEntity).setDeepReadOnly(true);
      }
      newNode = (NodeImpl)clonedEntity;
      break;

    case Node.PROCESSING_INSTRUCTION_NODE:
      newNode = (NodeImpl)createProcessingInstruction(importedNode.getNodeName(),
                                                      importedNode.getNodeValue());
      break;

    case Node.COMMENT_NODE:
      newNode = (NodeImpl)createComment(importedNode.getNodeValue());
      break;      

    case Node.DOCUMENT_FRAGMENT_NODE:
      DocumentFragment clonedFragment = createDocumentFragment();
      if ( deep ) {
        Node cloneChild = importedNode.getFirstChild();
        while (cloneChild != null) {
          clonedFragment.appendChild(importNode(cloneChild, deep));
          cloneChild = cloneChild.getNextSibling();
        }
      }
      newNode = (NodeImpl)clonedFragment;
      break;

    case Node.NOTATION_NODE:
      Notation sourceNotation = (Notation)importedNode;
      newNode = (NodeImpl)createNotation(sourceNotation.getNodeName(),
                                         sourceNotation.getPublicId(),
                                         sourceNotation.getSystemId());
      break;

    //Unsupported nodetypes:
    case Node.DOCUMENT_NODE:
    case Node.DOCUMENT_TYPE_NODE:
    default:
      throw new DOMExceptionImpl(DOMException.NOT_SUPPORTED_ERR, null);

    }
    // Base URI and source position are copied only from this implementation's nodes, which carry
    // them.
    if (importedNode instanceof NodeImpl) {
      NodeImpl importedNodeImpl = (NodeImpl) importedNode;
      newNode.setBaseURI(importedNodeImpl.getBaseURI());
      newNode.setLineNumber(importedNodeImpl.getLineNumber());
      newNode.setColumnNumber(importedNodeImpl.getColumnNumber());
    }
    
    return newNode;
  }

    protected DocumentImpl()
    {
      super( null, null, null );
      // The super constructor gets a null owner, so the document is made its own owner here, after
      // super returns.
      this.document = this;
    }

    /**
     * If checkNames is true, then attempt to create the named
     * type will do name checking and throw an exception if not
     * valid.
     * @return true if name checking
     */
    protected boolean checkNames() {
        return doCheckNames;
    }

    public Element createElementNS(String namespaceURI, String qualifiedName) throws DOMException {
        checkNameNS(namespaceURI, qualifiedName, false);
        return new ElementImpl(this, namespaceURI, qualifiedName);
    }
    
    public Attr createAttributeNS(String namespaceURI, String qualifiedName) throws DOMException {
        checkNameNS(namespaceURI, qualifiedName, true);
        return new AttrImpl(this, namespaceURI, qualifiedName);
    }
    
    public NodeList getElementsByTagNameNS(String namespaceURI, String localName) {
        return new TagNameNodeListNS(this, namespaceURI, localName);
    }

    public Element getElementById(String elementId) {
        return findElementById(elementId);
    }
    		            	
    public NamespaceImpl createNamespaceNode(String prefix, String uri) {
        return new NamespaceImpl(this, prefix, uri);
    }

	/**
	 * Set the doc to locked
	 */
    public void lock()
      {
        locked = true;
      }

	/**
	 * Set the doc to unlocked
	 */
    public void unlock()
      {
        locked = false;
      }

	/**
	 * Return if the document is locked.
         * @return true of locked
	 */
    public boolean isLocked()
      {
        return locked;
      }


    /**
     * Set whether or not names should be checked in create methods.
     *
     * @param newVal flag for enabling or disabling name checking
     */
    public void setCheckNames(boolean newVal)
    {
      doCheckNames = newVal;
    }

    /**
     * Set whether or not smart namespace processing is done
     */
    public void setSmartNS(boolean newVal)
    {
      smartNS = newVal;
    }

    public boolean getSmartNS()    
    {
      return smartNS;
    }

    /**
     * Check if the document order is current. Document order is
     * current if the document order change count and the document 
     * change count are equal.
     * @return true if the document order is current.         
     */
    public boolean isOrderCurrent()
    {
    	// Any change bumps changeCount, so an order numbered before the change no longer matches.
    	return (orderChangeCount == changeCount);
    }

    /**
     * Set whether or not the document order is current.
     * @param orderIsCurrent flag set to true if the document order is current.
     */
    public void setOrderCurrent(boolean orderIsCurrent)
    {
      if (orderIsCurrent) {
        orderChangeCount = changeCount;
      }
      else {
        // -1 never equals a change count, so the next updateDocumentOrder renumbers.
        orderChangeCount = -1;
      }
    }
    

    /**
     * Update the documents order.
     * Numbers every node by a depth-first walk from the document, so
     * parent nodes are given lower numbers than child nodes. Each element
     * numbers its own attached nodes right after itself.
     */
    public void updateDocumentOrder()
    {
      // The walk is skipped while no change has happened since the last numbering.
      if (orderChangeCount == changeCount) {
        return;
      }
      
      int order = 0;
      NodeImpl next = this;

    	// We cycle through all of the document in document order
    	// setting the document order value.
    	//
    	while (next != null) {

        next.setDocumentOrder(order++);
        if (next.getNodeType() == Node.ELEMENT_NODE) {
          // The element numbers its attached nodes and returns the next free number, so children
          // come after them; for an element numbered 4 with two attributes, its first child gets
          // 7.
          order = ((ElementImpl)next).updateDocumentOrder(order);
        }        
        if (next.hasChildNodes()) {
          next = (NodeImpl)next.getFirstChild();
          continue;
        }
        else if (next.getNextSibling() != null) {
          next = (NodeImpl)next.getNextSibling();
      	  continue;
      	}
        else {
          // Climbs until an ancestor has a next sibling; reaching the document's null parent ends
          // the walk.
          do {
            next = (NodeImpl)next.getParentNode();
            if (next != null && next.getNextSibling() != null) {
              next = (NodeImpl)next.getNextSibling();
          	  break;
          	}
      		} while (next != null);
    	  }
    	}
    	setOrderCurrent(true);
    }

    public static DocumentImpl newDocument() {
        return new DocumentImpl();
    }    

    /**
     * Add an ID Element to the Document
     */
    public void addId(ElementImpl id, String att_val) {
        if (idMap == null) {
            idMap = new HashMap();
        } else if (idMap.containsKey(att_val)) {
            idMap.remove(att_val);
        }
        idMap.put(att_val, id);
        id.setMapped(true);
    }

   /**
    * Remove an ID Element from the Document
    */
    public void removeId(String att_val) {
        if (idMap != null) {
            // Only the element that was removed from the map is marked as unmapped.
            ElementImpl e = (ElementImpl) idMap.remove(att_val);
            if (e != null) {
                e.setMapped(false);
            }
        }
    }

    /**
     * Find an Element from its ID
     */
    public ElementImpl findElementById(String id) {
        if (idMap != null) return (ElementImpl) idMap.get(id);
        return null;
    }


	public static String constructMessage( String key, Object[] parms )
    {
        ResourceBundle rb = null;
        // The bundle is loaded on every call; only a missing key is caught, and a missing bundle
        // throws MissingResourceException.
        rb = ResourceBundle.getBundle("com.novell.xml.dom.DOMImpl_messages");
        try {
            key = rb.getString(key);
        } catch (MissingResourceException e) {
            // An unknown key is returned as the message text, without formatting.
            return key;
        }

        if (parms == null)
            return key;
        else
            return MessageFormat.format(key,parms);
    }

    /* DOM-Level 3 methods follow; none is supported */

    public Node adoptNode(Node source)
    {
        throw new DOMExceptionImpl(DOMException.NOT_SUPPORTED_ERR, null);
    }

    public String getDocumentURI()
    {
        throw new DOMExceptionImpl(DOMException.NOT_SUPPORTED_ERR, null);
    }

    public void setDocumentURI(String documentURI)
    {
        throw new DOMExceptionImpl(DOMException.NOT_SUPPORTED_ERR, null);
    }

    public DOMConfiguration getDomConfig()
    {
        throw new DOMExceptionImpl(DOMException.NOT_SUPPORTED_ERR, null);
    }

    public String getInputEncoding()
    {
        throw new DOMExceptionImpl(DOMException.NOT_SUPPORTED_ERR, null);
    }

    public String getXmlEncoding()
    {
        throw new DOMExceptionImpl(DOMException.NOT_SUPPORTED_ERR, null);
    }

    public boolean getXmlStandalone()
    {
        throw new DOMExceptionImpl(DOMException.NOT_SUPPORTED_ERR, null);
    }

    public void setXmlStandalone(boolean xmlStandalone)
    {
        throw new DOMExceptionImpl(DOMException.NOT_SUPPORTED_ERR, null);
    }

    public String getXmlVersion()
    {
        throw new DOMExceptionImpl(DOMException.NOT_SUPPORTED_ERR, null);
    }

    public void setXmlVersion(String xmlVersion)
    {
        throw new DOMExceptionImpl(DOMException.NOT_SUPPORTED_ERR, null);
    }

    public boolean getStrictErrorChecking()
    {
        throw new DOMExceptionImpl(DOMException.NOT_SUPPORTED_ERR, null);
    }

    public void setStrictErrorChecking(boolean strictErrorChecking)
    {
        throw new DOMExceptionImpl(DOMException.NOT_SUPPORTED_ERR, null);
    }

    public void normalizeDocument()
    {
        throw new DOMExceptionImpl(DOMException.NOT_SUPPORTED_ERR, null);
    }

    public Node renameNode(Node n, String namespaceURI, String qualifiedName)
    {
        throw new DOMExceptionImpl(DOMException.NOT_SUPPORTED_ERR, null);
    }

}
