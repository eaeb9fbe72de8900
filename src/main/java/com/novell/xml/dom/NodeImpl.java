package com.novell.xml.dom;

import com.novell.xml.util.ExpandedQName;
import com.novell.xml.util.NamespaceName;
import com.novell.xml.util.XMLUtil;

import java.io.IOException;
import java.io.StringWriter;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.w3c.dom.UserDataHandler;

/**
 * Basic node.
 */
public abstract class NodeImpl implements Node, Cloneable, Comparable
{
    // Global member data
    //
    
    // Node name and value, set by the constructors.
    protected String	nodeName = null;
    protected String	nodeValue = null;
    
    // Changes every time the node's tree changes.
    protected int		changeCount = 0;

    // Other node pointers.
    protected DocumentImpl	document = null;
    protected NodeImpl		parentNode = null;
    protected NodeImpl		firstChild = null;
    protected NodeImpl		lastChild = null;
    protected NodeImpl		nextSibling = null;
    protected NodeImpl		previousSibling = null;

    // Namespace support
    protected String		namespaceURI = null;
    protected String		localName = null;
    protected String		prefix = null;
    
    // Cached expanded name
    protected ExpandedQName	expandedName;

    // Used for fast document order comparisons
    protected double		documentOrderVal = ++nextOrderVal;
    /**
     * Each new node takes the next counter value, which starts just above Integer.MAX_VALUE, so
     * constructed nodes order after any value that fits in an int; the counter is static and
     * shared by all documents.
     */
    protected static double	nextOrderVal = (double) Integer.MAX_VALUE;

    /**
     * Set to true the first time getExpandedName builds a name for this node.
     */
    protected boolean		xpathBehavior = false;

    /**
     * Read-only value. When true, barfs at gateModify.
     */
    private boolean		readonly = false;

    /**
     * Base URI for this node. Null means use parent node.
     */
    protected String		baseURI = null;

    /**
     * Location information.
     */
    private int			line;
    private int			column;

    /**
     * Returns the name as given at construction or by setPrefix, including any prefix.
     */
    public String getNodeName()
    {
	return nodeName;
    }

    public String getNodeValue()
	throws DOMException
    {
	return nodeValue;
    }

    public void setNodeValue(String newValue)
	throws DOMException
    {
	// Only character-data and processing-instruction nodes take a value; for any other type the
	// call is silently ignored and no read-only check is made.
	switch (getNodeType())
	{
	    case Node.CDATA_SECTION_NODE:
	    case Node.PROCESSING_INSTRUCTION_NODE:
	    case Node.COMMENT_NODE:
	    case Node.TEXT_NODE:
	    {
		gateModify();
		nodeValue = newValue;
		break;
	    }
	}
    }

    /**
     * Node type code; it indexes allowedChildren, so it must stay within 0 to 12.
     */
    public abstract short getNodeType();

    public Node getParentNode()
    {
	return parentNode;
    }

    public NodeList getChildNodes()
    {
	// A new list object is returned on each call.
	return new ChildNodeList(this);
    }

    public Node getFirstChild()
    {
	return firstChild;
    }

    public Node getLastChild()
    {
	return lastChild;
    }

    public Node getPreviousSibling()
    {
	return previousSibling;
    }

    public Node getNextSibling()
    {
	return nextSibling;
    }

    public NamedNodeMap getAttributes()
    {
	return null;
    }

    public Document getOwnerDocument()
    {
	return document;
    }

    /**
     * @exception DOMException NOT_FOUND_ERR: Raised if refChild is not a
     *			      child of this node. HIERARCHY_REQUEST_ERR: Raised
     *			      if this type of node doesn't allow newChild.
     *			      WRONG_DOCUMENT_ERR: Raised if newChild belongs
     *			      to another document.
     */
    public Node insertBefore(Node newChild, Node refChild)
	throws DOMException
    {
	// All checks run before any link is touched, so a rejected insert leaves both trees as they
	// were.
	gateModify();
	// A node that is not a NodeImpl is reported as WRONG_DOCUMENT_ERR, the same as one from
	// another document.
	if (newChild == null || !(newChild instanceof NodeImpl) ||
	    newChild.getOwnerDocument() != document)
	{
	    //The node belongs to a different document than the one that
	    //could have created it.

	    throw new DOMExceptionImpl(DOMException.WRONG_DOCUMENT_ERR,
				   null);
	}

	// Check for an actual child
        if (refChild != null)
	{
	    Node checkParent = refChild.getParentNode();
	    // A refChild that is not a child of this node is rejected before anything is moved.
	    if (checkParent == null || checkParent != this)
	    {
		throw new DOMExceptionImpl(DOMException.NOT_FOUND_ERR, null);
	    }
	}

	// A fragment inserts each of its children in turn
	if (newChild.getNodeType() == DOCUMENT_FRAGMENT_NODE)
	{
	    // Every fragment child is checked first so a disallowed one fails the whole insert before
	    // any child has moved.
	    for (Node fragChild = newChild.getFirstChild();
		   fragChild!=null; fragChild = fragChild.getNextSibling())
	    {
		if (!isChildAllowed(fragChild))
		{
		    throw new DOMExceptionImpl(DOMException.HIERARCHY_REQUEST_ERR, null);
		}
	    }
	    Node fragChild;
	    // Each recursive insert detaches the child from the fragment, so taking the first child
	    // again walks the fragment until it is empty.
	    while ((fragChild = newChild.getFirstChild()) != null)
	    {
		insertBefore(fragChild, refChild);
	    }
	}
	else
	{
	    // Check if inserting the node would result in a
	    // hierarchy request error
	    if (!isChildAllowed(newChild))
	    {
		throw new DOMExceptionImpl(DOMException.HIERARCHY_REQUEST_ERR, null);
	    }

	    // Do not allow newChild to be this node or one of its ancestors
	    Node ancestor = this;
	    // Walks from this node to the root; inserting this node or an ancestor under itself would
	    // make a cycle.
	    do
	    {
		if (ancestor == newChild)
		{
		    throw new DOMExceptionImpl(DOMException.HIERARCHY_REQUEST_ERR,
					   null);
		}
	    } while ((ancestor=ancestor.getParentNode()) != null);

	    NodeImpl nodeImpl = (NodeImpl) newChild;

	    // First remove newChild from its current tree, if any
	    Node  formerParent = newChild.getParentNode();
	    if (null != formerParent)
	    {
		// Detaching first keeps the former parent's links and change count consistent; when
		// refChild is newChild's own next sibling, it is read only after this removal.
		formerParent.removeChild(nodeImpl);
	    }

	    // Make this node the parent of newChild
	    nodeImpl.parentNode = this;

	    // With a null refChild the node goes after lastChild, so appendChild is
	    // insertBefore(newChild, null).
	    NodeImpl prevNode =
		(refChild == null) ?
		    lastChild :
			((NodeImpl) refChild).previousSibling;
	    nodeImpl.previousSibling = prevNode;
	    nodeImpl.nextSibling = (NodeImpl) refChild;
	    if (prevNode != null)
	    {
		prevNode.nextSibling = nodeImpl;
		// Only an append can follow lastChild; inserting before refChild leaves lastChild alone.
		if (prevNode == lastChild)
		{
		    lastChild = nodeImpl;
		}
	    }
	    else
	    {
		firstChild = nodeImpl;
		// No previous sibling and no refChild means the list was empty, so the node is both first
		// and last child.
		if (refChild == null)
		{
		    lastChild = nodeImpl;
		}
	    }
            if (refChild != null)
	    {
		((NodeImpl) refChild).previousSibling = nodeImpl;
	    }
	    if (newChild.getNodeType() == ELEMENT_NODE)
	    {
		// Registers the element's ID with the document so lookups by ID find it once attached.
		Attr idAttr = ((ElementImpl) nodeImpl).getIdAttr();
		if (idAttr != null)
		{
		    document.addId((ElementImpl)nodeImpl, idAttr.getNodeValue());
		}
	    }
	    // If the new child had no parent, clear out the cached
	    // expanded names of the nodes in its subtree
	    if (formerParent == null)
	    {
		// A node with no previous parent may hold names cached while detached; they are purged so
		// they are worked out again in the new tree.
		nodeImpl.purgeCachedExpandedNames();
	    }
	}
	// Also counts on every ancestor, which drops cached tag-name lists over them.
	incChangeCount();
	return newChild;
    }

    /**
     * @exception DOMException Raised if this is not a valid child of this
     *					node.
     */
    public Node replaceChild(Node newChild, Node oldChild)
		throws DOMException
    {
	// The new child is inserted before the old one and then the old one is removed; if the removal
	// fails, newChild stays inserted.
	insertBefore(newChild, oldChild);
	return removeChild(oldChild);
    }

    /**
     * @exception DOMException  Raised if this is not a valid child of this
     *					node.
     */
    public Node removeChild(Node oldChild)
	throws DOMException
    {
	gateModify();

	Node checkParent = oldChild.getParentNode();
	if ( checkParent != null && checkParent == this)
	{
	    NodeImpl outChild = (NodeImpl) oldChild;

	    // Links are unhooked in place; the node keeps its document and subtree, so it can be
	    // inserted again.
	    outChild.parentNode = null;
	    // First and last child are fixed before sibling links are cleared, since both read
	    // outChild's siblings.
	    if (firstChild == outChild)
	    {
		firstChild = outChild.nextSibling;
	    }
	    if (lastChild == outChild)
	    {
		lastChild = outChild.previousSibling;
	    }
	    if (outChild.previousSibling != null)
	    {
		outChild.previousSibling.nextSibling = outChild.nextSibling;
	    }
	    if (outChild.nextSibling != null)
	    {
		outChild.nextSibling.previousSibling = outChild.previousSibling;
	    }
	    outChild.nextSibling = null;
	    outChild.previousSibling = null;
	    // Counted before parentNode is null would not help: parentNode is already cleared, so only
	    // this node and its ancestors through this parent are counted.
	    incChangeCount();
	    // The cached expanded names of the removed subtree no longer
	    // apply once it is detached
	    outChild.purgeCachedExpandedNames();
	    if (oldChild.getNodeType() == ELEMENT_NODE)
	    {
		Attr idAttr = ((ElementImpl) oldChild).getIdAttr();
		if (idAttr != null)
		{
		    // The ID entry is removed by value only, so another element that shares the same ID
		    // value also loses its entry.
		    document.removeId(idAttr.getNodeValue());
		}
	    }
	    return oldChild;
	}
	else
	{
	    throw new DOMExceptionImpl(DOMException.NOT_FOUND_ERR, null);
	}
    }

    /*
     * @exception DOMException  Raised if this is not a valid child of this
     *					node.
     */
    public Node appendChild(Node newChild)
	throws DOMException
    {
	// A null refChild makes insertBefore append at the end.
	return insertBefore(newChild, null);
    }

    public boolean hasChildNodes()
    {
	return firstChild != null;
    }

    public Node cloneNode(boolean deep)
    {
	// The shallow clone shares every field; tree links are cleared below so the copy starts
	// detached and writable.
	NodeImpl dolly;
	try
	{
	    dolly = (NodeImpl) clone();
	}
	catch (CloneNotSupportedException e)
	{
            // This will never happen.
	    throw new RuntimeException(e.toString());
	}

	// Blank things out on the dolly, in case we have a deep clone
	//
	dolly.parentNode = null;
	dolly.firstChild = null;
	dolly.lastChild = null;
	dolly.previousSibling = null;
	dolly.nextSibling = null;
	// A clone is always writable, even if this node was read-only.
	dolly.readonly = false;

	if (deep)
	{
	    for (Node child=getFirstChild(); child!=null;
						child=child.getNextSibling())
	    {
		// Each child is cloned deeply and appended in order, which keeps sibling order in the
		// copy.
		dolly.insertBefore(child.cloneNode(true), null);
	    }
	}
	return dolly;
    }

    /**
     * Puts all Text nodes in the full depth of the sub-tree underneath
     * this Node, including attribute nodes, into a "normal" form in
     * which adjacent Text nodes are merged into one.
     */
    public void normalize()
    {
	// Attributes are normalized as well as element children, as the method contract states.
	NamedNodeMap children = getAttributes();
	int len = (children == null) ? 0 : children.getLength();
	for (int i = 0; i < len; i++)
	{
	    children.item(i).normalize();
	}

	Node next;
	for (Node child = getFirstChild(); child != null; child = next)
	{
	    next = child.getNextSibling();
	    if (child.getNodeType() == TEXT_NODE)
	    {
		// An empty text node is dropped. After a merge, next is reset to child so the merged
		// node is tested against its new neighbour; a run of three text nodes becomes one.
		if (child.getNodeValue().length() == 0)
		    removeChild(child);
		else if (next != null && next.getNodeType() == TEXT_NODE)
		{
		    ((Text)child).appendData(next.getNodeValue());
		    removeChild(next);
		    next = child;
		}
	    }
	    else if (child.getNodeType() == ELEMENT_NODE)
	    {
		((Element)child).normalize();
	    }
	}
    }

    public boolean isSupported(String feature, String version)
    {
	return DOMImplementationImpl.checkFeature(feature, version);
    }

    public String getNamespaceURI()
    {
	// Dynamically calculate the namespaces if needed
	if (localName == null && document.getSmartNS() &&
	    (getNodeType() == ELEMENT_NODE || getNodeType() == ATTRIBUTE_NODE))
	{
	    fetchNamespacesFromDecls(false);
	}
	return namespaceURI;
    }

    public String getPrefix()
    {
	// Dynamically calculate the namespaces if needed
	if (localName == null && document.getSmartNS() &&
	    (getNodeType() == ELEMENT_NODE || getNodeType() == ATTRIBUTE_NODE))
	{
	    fetchNamespacesFromDecls(false);
	}
	return prefix;
    }

    public void setPrefix(String prefix)
	throws DOMException
    {
	// Read-only nodes refuse a prefix change even for node types that then ignore it.
	gateModify();
	switch (getNodeType())
	{	
	    case ELEMENT_NODE:
	    case ATTRIBUTE_NODE:
	    {
		// Check that the prefix change preserves
		// the current namespace URI
		String prefixedName = nodeName;
		// The old prefix is cut off the node name; a null prefix leaves the bare local name.
		int colon = nodeName.indexOf(':');
		if (colon != -1)
		{
		    prefixedName = prefixedName.substring(colon+1);
		}
		if (prefix != null)
		{
		     prefixedName = prefix + ":" + prefixedName;
		}
		// Validation runs before any field changes, so a rejected prefix leaves the node as it
		// was.
		checkNameNS(namespaceURI, prefixedName,
			    (getNodeType() == ATTRIBUTE_NODE));

		// The prefix is OK for the current namespaceURI;
		// make the change.
		this.prefix = prefix;
		// The local name and namespace URI are left unchanged; only the prefix and qualified name
		// move.
		nodeName = prefixedName;

		break;
	    }
	}
    }

    public String getLocalName()
    {
	// Dynamically calculate the namespaces if needed
	if (localName == null && document.getSmartNS() &&
	    (getNodeType() == ELEMENT_NODE || getNodeType() == ATTRIBUTE_NODE))
	{
	    fetchNamespacesFromDecls(false);
	}
	return localName;	
    }
    
    public boolean hasAttributes()
    {
	// Only elements can report attributes; every other type gives false.
	return (getNodeType() == ELEMENT_NODE &&
	    ((Element)this).getAttributes().getLength() > 0);
    }


    public void setReadOnly(boolean make)
    {
	readonly = make;
    }

    /**
     * Unlike setReadOnly, this also marks every descendant and every attribute subtree.
     */
    public void setDeepReadOnly( boolean make )
    {
        readonly = make;
        Node n = getFirstChild();
        while( n != null )
        {
            ((NodeImpl)n).setDeepReadOnly(make);
            n = n.getNextSibling();
        }
        NamedNodeMap atts = getAttributes();
        if (atts != null)
        {
            for (int i = 0; i < atts.getLength(); i++)
            {
                ((NodeImpl)atts.item(i)).setDeepReadOnly(make);
            }
        }
    }

    /**
     * @returns true if this node is read-only.
     */
    public boolean isReadOnly()
    {
	// A locked document makes every node read-only whatever the node's own flag says.
	return readonly || document.isLocked();
    }

    // Checks to see if the changes can be made.
    //
    // @exception DOMException NO_MODIFICATION_ALLOWED_ERR: Raised if the node
    //						is readonly.
    //
    protected void gateModify()
		    throws DOMException
    {
	if (isReadOnly())
	{
	    throw new DOMExceptionImpl(DOMException.NO_MODIFICATION_ALLOWED_ERR, null);
	}
    }

    // Checks that the name is a legal XML name, if name checking is on.
    //
    // @exception DOMException INVALID_CHARACTER_ERR
    //
    protected void checkName( String name )
				throws DOMException
    {
	// With name checking off in the document, any string is taken.
	if ( document.checkNames() )
	{
	    if (!XMLUtil.isXMLName(name))
	    {
		throw new DOMExceptionImpl(DOMException.INVALID_CHARACTER_ERR, null);
	    }
	}
    }

    protected void checkNameNS(String namepaceURI, String qualifiedName, boolean isAttr)
	throws DOMException
    {
	// The qualified name must be a QName, (Prefix ':')? LocalPart,
	// and meet the namespace constraints on prefixes.

	checkName(qualifiedName);
	// All the namespace rules below apply only when the document checks names.
	if (document.checkNames())
	{
	    if (!XMLUtil.isQName(qualifiedName))
	    {
		throw new DOMExceptionImpl(DOMException.NAMESPACE_ERR, null);
	    }
	    int colon = qualifiedName.indexOf(':');
	    if (colon != -1)
	    {
		// A prefixed name needs a namespace URI.
		if (namepaceURI == null)
		{
		    throw new DOMExceptionImpl(DOMException.NAMESPACE_ERR, null);
		}

		// There is a prefix in the qualified name

		// Get the prefix and localName from this node
		String checkPrefix =
			qualifiedName.substring(0, colon);
		String checkLocalName =
			qualifiedName.substring(colon+1);

		// The "xml" prefix has special status in the XML specification
		// and must always be bound to the "XML" namespace
		if (checkPrefix.equals(xmlPrefix) &&
			!namepaceURI.equals(NamespaceName.XML_NAMESPACE.getString()))
		{
		    throw new DOMExceptionImpl(DOMException.NAMESPACE_ERR, null);
		}

		// The xmlns namespace and prefix must be bound together,
		// and "xmlns" may not be used as a local name.
		// This rule applies only to attributes, not elements
		if (isAttr)
		{
		    // For attributes, "xmlns" as a prefix needs the XMLNS namespace, and "xmlns" may never
		    // be the local part.
		    if ( (checkPrefix.equals(xmlnsPrefix) &&
			    !namepaceURI.equals(NamespaceName.XMLNS_NAMESPACE.getString()))
				||
			    checkLocalName.equals(xmlnsPrefix))
		    {
			throw new DOMExceptionImpl(DOMException.NAMESPACE_ERR, null);
		    }
		}
	    }
	    else
	    {
		// There is no prefix, but we do need to check legality of the name
		if (!XMLUtil.isNCName(qualifiedName))
		{
		    throw new DOMExceptionImpl(DOMException.NAMESPACE_ERR, null);
		}

		// An unprefixed attribute in a namespace must be the "xmlns"
		// attribute bound to the XMLNS namespace
		if (isAttr &&
			namepaceURI != null
			&&
			(!qualifiedName.equals(xmlnsPrefix) ||
			!namepaceURI.equals(NamespaceName.XMLNS_NAMESPACE.getString())))
		{
		    throw new DOMExceptionImpl(DOMException.NAMESPACE_ERR, null);
		}
	    }
	}
    }

    protected void setOwnerDocument(DocumentImpl doc)
	throws DOMException
    {
	// Only document type nodes may be moved to another document; all other types throw.
	if (getNodeType() == Node.DOCUMENT_TYPE_NODE)
	{
	    document = doc;
	}
	else
	{
	    throw new DOMExceptionImpl(DOMException.WRONG_DOCUMENT_ERR, null);
	}
    }

    /**
     * @returns true if the given child can be contained as a child of this
     *	     node.
     */
    protected boolean isChildAllowed(Node testChild)
    {
	// Example: an attribute holds bits 1 << 3 and 1 << 5, so a text node (type 3) is allowed and
	// an element (type 1) is not.
	return ((allowedChildren[getNodeType()] & (1 << testChild.getNodeType())) != 0);
    }

    /**
     * Increment the change count, up the tree. Upper levels use this
     * to determine if cached data needs to be reset. 
     */
    protected void incChangeCount()
    {
	// Recurses up the parent chain, so the cost grows with the node's depth.
	changeCount++;
	if (parentNode != null)
	{
	    parentNode.incChangeCount();
	}
    }

    /**
     * Returns the change count for this node. Derived
     * classes, such as children of Document, can use this to reset
     * any cached calculations.
     */
    protected int getChangeCount()
    {
	return changeCount;
    }

    /**
     * Fills in the namespace URI, prefix and local name of an element or
     * attribute from its expanded name, when they are not yet known.
     * When deep is true, the attributes and descendants are processed too.
     * @return true if any node was updated
     */
    public boolean fetchNamespacesFromDecls(boolean initialExpand)
    {
	boolean updated = false;
	boolean childrenUpdated = false;
	int nodeType = getNodeType();
	if ((nodeType == ELEMENT_NODE || nodeType == ATTRIBUTE_NODE) &&
	    localName == null)
	{
	    ExpandedQName expandedName = getExpandedName();
	    String qNamespaceURI = expandedName.getNamespaceURI();
	    // This marker URI means the prefix could not be resolved; the node is then left unchanged.
	    if (!qNamespaceURI.equals("#{Unknown}#"))
	    {
		String qLocalName = expandedName.getLocalPart();
		String qPrefix = expandedName.getPrefix();
		// A namespace declaration attribute always belongs to the XMLNS namespace whatever its
		// expanded name says.
		if( nodeType == ATTRIBUTE_NODE && XMLUtil.isNamespaceDecl(nodeName) )
		{
		    qNamespaceURI = NamespaceName.XMLNS_NAMESPACE.getString();
		}

		try
		{
		    // Empty strings from the expanded name are stored as null, the DOM form for no prefix
		    // or no namespace.
		    qPrefix = (qPrefix.length() == 0)? null : qPrefix;
		    qNamespaceURI = (qNamespaceURI.length() == 0)? null : qNamespaceURI;
		    // A name that fails the namespace rules is skipped quietly and the fields stay null,
		    // so later getters try again.
		    checkNameNS(qNamespaceURI, nodeName, nodeType == ATTRIBUTE_NODE);

		    // The expanded name is good; set it into the node
		    localName = qLocalName;
		    prefix = qPrefix;
		    namespaceURI = qNamespaceURI;
		    updated = true;
		}
		catch (DOMException de)
		{
		    // Do nothing if there is an error
		    //
		}
	    }
	}
	// Despite its name, the flag turns on the walk into attributes and descendants.
	if (initialExpand)
	{
	    // Find children to update
	    switch (getNodeType())
	    {    
		case ELEMENT_NODE:

		// Init the namespaces of the attributes
		    NamedNodeMap attrs = getAttributes();
		    AttrImpl attr;
		    int i = 0;
		    // Reads items until a null comes back, so this relies on item returning null past the
		    // end.
		    while ((attr = (AttrImpl) attrs.item(i++)) != null)
		    {
			childrenUpdated = attr.fetchNamespacesFromDecls(false) ||
					    childrenUpdated;
		    }

		    break;
	    
		case DOCUMENT_NODE: case DOCUMENT_FRAGMENT_NODE:
		case ENTITY_NODE: case ENTITY_REFERENCE_NODE:
		break;
	    
		// Leaf node types have no children to visit and return at once.
		default:
		    // No children to visit
		    if (updated)
		    {
			incChangeCount();
		    }
		    return updated;
	    }
	    Node child = getFirstChild();
	    while (child != null)
	    {
		childrenUpdated = ((NodeImpl) child).fetchNamespacesFromDecls(true) ||
					childrenUpdated;
		child = child.getNextSibling();
	    }
	}
	// If any child changed, its own counts have already reached this node, so one more increment
	// is not needed.
	if (updated && !childrenUpdated)
	{
	    incChangeCount();
	}
	return updated || childrenUpdated;
    }    

    ////////////////////////////////////////////////////////////////////
    // Document order sorting methods
    //...................................................................

    /**	
     * Compares two nodes for document order hierarchy. Checks to see if
     * nodes are in the same document and if so, compares the nodes.
     *
     * @param	o	Any node package object
     * @return		1 if this node follows the argument node,
     *			0 if this node and the argument node are equal,
     *			-1 if this node precedes the argument node, 
     *
     * @throws java.lang.ClassCastException if the objects cannot be compared
     **/
    public int compareTo(Object o)
    {
	    if (o instanceof Node)
	    {
		    Node that = (Node)o;

		    // Are they in the same document?
		    //
		    Document thisDocument = getOwnerDocument();
		    Document thatDocument = that.getOwnerDocument();
		    // A node with no owner document is taken to be a document itself; any other ownerless
		    // node throws ClassCastException here.
		    if( thisDocument == null)
			thisDocument = (Document) this;
		    if( thatDocument == null)
			thatDocument = (Document) that;

		    // Nodes from different documents, or foreign implementations, are ordered by their
		    // documents.
		    if (!(that instanceof NodeImpl) || thisDocument != thatDocument)
		    {
			    return DocumentOrderComparator.compareDocs(thisDocument, thatDocument);
		    }

		    // Update document order values for anything that's missing it
		    ((DocumentImpl)thisDocument).updateDocumentOrder();

		    // Compare the two doubles
		    double r = documentOrderVal - ((NodeImpl)that).documentOrderVal;
		    // Returns the sign of the difference, so unequal values never give 0.
		    return r < 0 ? -1 : (r > 0 ? 1 : 0);
	    }

	    // Where the object doesn't belong to the node package
	    throw new ClassCastException();
    }

    public double getDocumentOrder()
    {
	return documentOrderVal;
    }

    public void setDocumentOrder( double newval )
    {
	documentOrderVal = newval;
    }

    public void setXPathBehavior(boolean newBehavior)
    {
	xpathBehavior = newBehavior;
    }

    /**
     * Get the expanded name of this DOM node.  Only nodes of type
     * ELEMENT_NODE and ATTRIBUTE_NODE have an [expanded-name]
     * property in the XPath data model.
     * @return an ExpandedQName created for the of this node
     * @see ExpandedQName
     */
    public ExpandedQName getExpandedName()
    {
	if (expandedName == null) 
	{   
	    int nodeType = getNodeType();
	    String name = getNodeName();

	    // Asking for an expanded name switches this node to XPath behaviour for good.
	    setXPathBehavior(true);
	    
	    // Only attributes (other than namespace decls) and elements expand
	    // to actual expanded names
	    if (nodeType == ELEMENT_NODE || (nodeType == ATTRIBUTE_NODE
	         && !(XMLUtil.isNamespaceDecl(name)) ))
	    {
	        // A node made with a namespace URI (its localName is set) keeps that URI; others take
	        // it from the xmlns declarations in scope.
	        expandedName = (localName == null) ? new ExpandedQName(this)
	            : new ExpandedQName(namespaceURI == null ? NamespaceName.NULL_NAMESPACE : new NamespaceName(namespaceURI),
	                                localName, prefix == null ? "" : prefix);
	    }
	    else
	    {
	       // All other node types just get a name with an empty namespace URI
	       expandedName = new ExpandedQName("", name, "");
	    }
	}   
	return expandedName;    
    }

    /**
     * Builds the expanded name for a DOM namespace URI and local name; a null URI is the null
     * namespace, so the name equals getExpandedName of an unprefixed attribute.
     */
    protected static ExpandedQName constructExpandedQName(String namespaceURI, String localName)
    {
	return new ExpandedQName(namespaceURI == null ? NamespaceName.NULL_NAMESPACE
						      : new NamespaceName(namespaceURI), localName);
    }

    /*---------------------------------------------------------------------------------*/

    public void setBaseURI(String uri)
    throws DOMException
    {
	gateModify();
	baseURI = uri;
    }

    /**
     * Walks up to the nearest ancestor that has a base URI; null if none has one.
     */
    public String getBaseURI()
    {
	String returnURI = baseURI;

	// Without its own base URI, a node uses the nearest ancestor's
	if (baseURI == null)
	{
	    NodeImpl ancestor = parentNode;
	    while (ancestor != null && ancestor.baseURI == null)
	    {
		ancestor = ancestor.parentNode;
	    }
	    returnURI = (ancestor != null) ? ancestor.baseURI : null;
	}

	return returnURI;
    }

    /* DOM-Level 3 methods follow; only isSameNode is supported */

    public short compareDocumentPosition(Node other)
    {
	throw new DOMExceptionImpl(DOMException.NOT_SUPPORTED_ERR, null);
    }

    public String getTextContent()
    {
	throw new DOMExceptionImpl(DOMException.NOT_SUPPORTED_ERR, null);
    }

    public void setTextContent(String textContent)
    {
	throw new DOMExceptionImpl(DOMException.NOT_SUPPORTED_ERR, null);
    }

    public boolean isSameNode(Node other)
    {
	return this == other;
    }

    public String lookupPrefix(String namespaceURI)
    {
	throw new DOMExceptionImpl(DOMException.NOT_SUPPORTED_ERR, null);
    }

    public boolean isDefaultNamespace(String namespaceURI)
    {
	throw new DOMExceptionImpl(DOMException.NOT_SUPPORTED_ERR, null);
    }

    public String lookupNamespaceURI(String prefix)
    {
	throw new DOMExceptionImpl(DOMException.NOT_SUPPORTED_ERR, null);
    }

    public boolean isEqualNode(Node arg)
    {
	throw new DOMExceptionImpl(DOMException.NOT_SUPPORTED_ERR, null);
    }

    public Object getFeature(String feature, String version)
    {
	throw new DOMExceptionImpl(DOMException.NOT_SUPPORTED_ERR, null);
    }

    public Object setUserData(String key, Object data, UserDataHandler handler)
    {
	throw new DOMExceptionImpl(DOMException.NOT_SUPPORTED_ERR, null);
    }

    public Object getUserData(String key)
    {
	throw new DOMExceptionImpl(DOMException.NOT_SUPPORTED_ERR, null);
    }

    /**
     * Sets the column number in the input source that this node was parsed from.
     */
    public void setColumnNumber(int col)
    {
	column = col;
    }

    /**
     * Returns the column number in the input source that this node was parsed from.
     * Not all underlying parsers may provide this information.
     */
    public int getColumnNumber()
    {
	return column;
    }

    /**
     * Sets the line number in the input source that this node was parsed from.
     */
    public void setLineNumber(int newline)
    {
	line = newline;
    }

    /**
     * Returns the line number in the input source that this node was parsed from.
     * Not all underlying parsers may provide this information.
     */
    public int getLineNumber()
    {
	return line;
    }

    // Debug support
    public static boolean toStringSerializes = false;

    public String toString()
    {
	if (toStringSerializes)
	{
	    try
	    {
	        StringWriter out = new StringWriter();
	        DOMWriter writer = new DOMWriter(this, out);
	        writer.write();
	        return out.toString();
	    }
	    catch (IOException ioe)
	    {
		// Use the default one in case there is a problem
	    }
	}
	// Fallback form "name,namespaceURI,value"; getNamespaceURI may resolve namespaces as a side
	// effect.
	return getNodeName() + ',' + getNamespaceURI() + ',' + getNodeValue();
    }

    /*---------------------------------------------------------------------------------*/

    ////////////////////////////////////////////////////////////////////
    // Constructors
    //...................................................................
    
    protected NodeImpl(DocumentImpl owner, String name, String value)
    {
	// Only a document may pass a null owner; it becomes its own owner.
	document = ( owner == null && this instanceof DocumentImpl ) ? (DocumentImpl) this : owner;
	nodeName = name;
	nodeValue = value;
	// Document order is automatically generated by NodeImpl
    }

    protected NodeImpl(DocumentImpl owner, String namespaceURI, String qualifiedName, String value)
    {
	// Unlike the other constructor, a null owner is cast to DocumentImpl without a type check, so
	// a non-document with a null owner throws ClassCastException.
	document = (owner == null) ? (DocumentImpl) this : owner;
	this.namespaceURI = namespaceURI;
	nodeName = qualifiedName;
	// Example: "a:b" gives prefix "a" and local name "b"; a name with no colon keeps a null
	// prefix.
	int colon = nodeName.indexOf(':');
	if (colon != -1)
	{
	    prefix = nodeName.substring(0, colon);
	    localName = nodeName.substring(colon+1);
	}
	else
	{
	    localName = qualifiedName;
	}
	nodeValue = value;
	// Document order is automatically generated by NodeImpl
    }

    ////////////////////////////////////////////////////////////////////
    // Global data
    //...................................................................

    static protected int[]	allowedChildren = new int[13];
    
    /*
     * Array indexed by Node type, where each element contains the set of
     * allowed child node types stored as bit values (1 << child type).
     * Element zero (reserved) is 0.
     */
    static
    {
	// Elements take elements, text, comments, PIs, CDATA and entity references.
	allowedChildren[NodeImpl.ELEMENT_NODE] = (1 << NodeImpl.ELEMENT_NODE) | (1 << NodeImpl.TEXT_NODE) | (1 << NodeImpl.COMMENT_NODE) | (1 << NodeImpl.PROCESSING_INSTRUCTION_NODE) |
						(1 << NodeImpl.CDATA_SECTION_NODE) | (1 << NodeImpl.ENTITY_REFERENCE_NODE);

	allowedChildren[NodeImpl.ATTRIBUTE_NODE] = (1 << NodeImpl.TEXT_NODE) | (1 << NodeImpl.ENTITY_REFERENCE_NODE);
	allowedChildren[NodeImpl.TEXT_NODE] = 0;
	allowedChildren[NodeImpl.CDATA_SECTION_NODE] = 0;
	// Entity references, entities and fragments share the element rule, so a fragment can hold
	// anything an element can.
	allowedChildren[NodeImpl.ENTITY_REFERENCE_NODE] = allowedChildren[NodeImpl.ELEMENT_NODE];
	allowedChildren[NodeImpl.ENTITY_NODE] = allowedChildren[NodeImpl.ELEMENT_NODE];
	allowedChildren[NodeImpl.PROCESSING_INSTRUCTION_NODE] = 0;
	allowedChildren[NodeImpl.COMMENT_NODE] = 0;
	// Documents allow no entity references, and the mask puts no limit on the count of element
	// children.
	allowedChildren[NodeImpl.DOCUMENT_NODE] = (1 << NodeImpl.ELEMENT_NODE) | (1 << NodeImpl.TEXT_NODE) | (1 << NodeImpl.CDATA_SECTION_NODE) | (1 << NodeImpl.COMMENT_NODE) | (1 << NodeImpl.PROCESSING_INSTRUCTION_NODE);
	allowedChildren[NodeImpl.DOCUMENT_TYPE_NODE] = 0;
	allowedChildren[NodeImpl.DOCUMENT_FRAGMENT_NODE] = allowedChildren[NodeImpl.ELEMENT_NODE];
	allowedChildren[NodeImpl.NOTATION_NODE] = 0;
    }
    
    static protected final String xmlPrefix = "xml";
    static protected final String xmlnsPrefix = "xmlns";

    // Purges the cached expanded names of this node and all its
    // descendants.
    protected void purgeCachedExpandedNames()
    {
	// Clears the whole subtree so no descendant keeps a name resolved in the old tree.
	expandedName = null;
	NodeImpl child = firstChild;
	while (child != null)
	{
	    child.purgeCachedExpandedNames();
	    child = child.nextSibling;
	}
    }
}
