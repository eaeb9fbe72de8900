package com.novell.xml.dom;

import com.novell.xml.util.XMLUtil;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.TypeInfo;

/**
 * Element node. Besides its attribute map it caches a map of the namespace nodes in scope, which
 * serves namespace lookups and the XPath namespace axis.
 */
public class ElementImpl extends NodeImpl implements Element
{
    public short getNodeType()
    {
	return ELEMENT_NODE;
    }

    public NamedNodeMap getAttributes()
    {
	return attributes;
    }

    /**
     * The copy gets its own copy of the attribute map, whose attributes belong to the copy.
     */
    public Node cloneNode(boolean deep)
    {
	// The attribute map is replaced, so the copy and the original never share one map.
	ElementImpl dolly = (ElementImpl) super.cloneNode(deep);
	dolly.attributes = attributes.cloneThis(dolly);
	// cloneThis does not set the owning element, so it is set here.
	for (int i = 0; i < dolly.attributes.getLength(); i++)
	{
	    ((AttrImpl) dolly.attributes.item(i)).setOwningElement(dolly);
	}
	// The namespace map is rebuilt on first use for the copy, since its nodes belong to the
	// original element.
	dolly.namespaces = null;
	// The copy starts outside the document's ID map.
	dolly.mapped = false;
	return dolly;
    }

    /* DOM-Level 1 methods follow */

    public String getTagName()
    {
	return getNodeName();
    }

    /**
     * Returns "" when the attribute is absent.
     */
    public String getAttribute(String name)
    {
	Attr attr = (Attr) attributes.getNamedItem(name);
	return (attr == null) ? "" : attr.getValue();
    }

    public void setAttribute(String name, String value)
	throws DOMException
    {
	Attr attr = (Attr) attributes.getNamedItem(name);
	if (attr == null)
	{
	    // A new attribute is attached before its value is set.
	    attr = document.createAttribute(name);
	    attributes.setNamedItem(attr);
	}
	// The value is set once the attribute is attached, so a changed namespace declaration is
	// checked again afterwards.
	attr.setValue(value);
	// Runs after setValue, so changing the value of an xmlns attribute drops the cached namespace
	// maps.
	checkNamespaceAttr(name);
    }

    public void removeAttribute(String name)
	throws DOMException
    {
	// Removing an absent attribute is not an error.
	if (attributes.getNamedItem(name) != null)
	{
	    attributes.removeNamedItem(name);
	}
    }

    public Attr getAttributeNode(String name)
    {
	return (Attr) attributes.getNamedItem(name);
    }

    public Attr setAttributeNode(Attr newAttr)
	throws DOMException
    {
	return (Attr) attributes.setNamedItem(newAttr);
    }

    public Attr removeAttributeNode(Attr oldAttr)
	throws DOMException
    {
	// Removal goes by name; NOT_FOUND_ERR if no attribute has that name.
	return (Attr) attributes.removeNamedItem(oldAttr.getNodeName());
    }

    public NodeList getElementsByTagName(String name)
    {
	return new TagNameNodeList(this, name);
    }

    /* DOM-Level 2 methods follow */

    public String getAttributeNS(String namespaceURI, String localName)
    {
	Attr attr = (Attr) attributes.getNamedItemNS(namespaceURI, localName);
	return (attr == null) ? "" : attr.getValue();
    }

    public void setAttributeNS(String namespaceURI, String qualifiedName, String value)
	throws DOMException
    {
	// An existing attribute with this namespace URI and local name is reused, and only its value
	// changes.
	Attr attr = (Attr) attributes.getNamedItemNS(namespaceURI, XMLUtil.getLocalName(qualifiedName));
	if (attr == null)
	{
	    attr = document.createAttributeNS(namespaceURI, qualifiedName);
	    attributes.setNamedItemNS(attr);
	}
	attr.setValue(value);
	// Passes the node name of the attribute actually held, so checkNamespaceAttr finds it by name
	// in the map.
	checkNamespaceAttr(attr.getNodeName());
    }

    public void removeAttributeNS(String namespaceURI, String localName)
	throws DOMException
    {
	if (attributes.getNamedItemNS(namespaceURI, localName) != null)
	{
	    attributes.removeNamedItemNS(namespaceURI, localName);
	}
    }

    public Attr getAttributeNodeNS(String namespaceURI, String localName)
    {
	return (Attr) attributes.getNamedItemNS(namespaceURI, localName);
    }

    public Attr setAttributeNodeNS(Attr newAttr)
	throws DOMException
    {
	return (Attr) attributes.setNamedItemNS(newAttr);
    }

    public NodeList getElementsByTagNameNS(String namespaceURI, String localName)
    {
	return new TagNameNodeListNS(this, namespaceURI, localName);
    }

    public boolean hasAttribute(String name)
    {
	return attributes.getNamedItem(name) != null;
    }

    public boolean hasAttributeNS(String namespaceURI, String localName)
    {
	return attributes.getNamedItemNS(namespaceURI, localName) != null;
    }

    /* DOM-Level 3 methods follow; none is supported */

    public TypeInfo getSchemaTypeInfo()
    {
	// Schema type info and the DOM Level 3 ID methods always throw NOT_SUPPORTED_ERR.
	throw new DOMExceptionImpl(DOMException.NOT_SUPPORTED_ERR, null);
    }

    public void setIdAttribute(String name, boolean isId)
	throws DOMException
    {
	throw new DOMExceptionImpl(DOMException.NOT_SUPPORTED_ERR, null);
    }

    public void setIdAttributeNS(String namespaceURI, String localName, boolean isId)
	throws DOMException
    {
	throw new DOMExceptionImpl(DOMException.NOT_SUPPORTED_ERR, null);
    }

    public void setIdAttributeNode(Attr idAttr, boolean isId)
	throws DOMException
    {
	throw new DOMExceptionImpl(DOMException.NOT_SUPPORTED_ERR, null);
    }

    /* Methods internal to DOM implementation follow */

    /**
     * Returns the namespace nodes of every binding in scope here, inherited ones included, named
     * by prefix ("" for the default namespace) with the namespace URI as value. The innermost
     * declaration of a prefix wins. The map is built on first use and kept until a namespace
     * declaration in scope changes or the element moves.
     */
    public NamedNodeMap getNamespaces()
    {
	// Null until first use, and again after purgeCachedExpandedNames.
	if (namespaces == null)
	{
	    NamedNodeMapImpl map = new NamedNodeMapImpl(this);
	    NodeImpl ancestor;
	    // Walks outward adding each element's declarations; an ancestor that already has its
	    // map supplies the rest. setNamedItemConditional keeps the first node given for a prefix.
	    for (ancestor = this; ancestor != null; ancestor = ancestor.parentNode)
	    {
		// Non-element ancestors are passed over, and the walk goes on through their parents.
		if (ancestor.getNodeType() != ELEMENT_NODE)
		{
		    continue;
		}
		ElementImpl element = (ElementImpl) ancestor;
		// The first ancestor with a built map already holds every binding further out, so the walk
		// stops there.
		if (element != this && element.namespaces != null)
		{
		    NamedNodeMap outer = element.namespaces;
		    for (int i = 0; i < outer.getLength(); i++)
		    {
			Node ns = outer.item(i);
			map.setNamedItemConditional(
			    document.createNamespaceNode(ns.getNodeName(), ns.getNodeValue()), false);
		    }
		    break;
		}
		for (int i = 0; i < element.attributes.getLength(); i++)
		{
		    Node attr = element.attributes.item(i);
		    String name = attr.getNodeName();
		    if (XMLUtil.isNamespaceDecl(name))
		    {
			// "xmlns" declares the default namespace, "xmlns:p" the prefix p.
			String prefix = (name.length() > 5) ? name.substring(6) : "";
			map.setNamedItemConditional(
			    document.createNamespaceNode(prefix, attr.getNodeValue()), false);
		    }
		}
	    }
	    // xmlns="" undeclares the default namespace: it hides the outer ones but gives no node.
	    Node undeclared = map.getNamedItem("");
	    // Checked only after the walk, so an inner xmlns="" still keeps outer default declarations
	    // out of the map.
	    if (undeclared != null && undeclared.getNodeValue().length() == 0)
	    {
		map.removeNamedItem("");
	    }
	    // With three nodes on an element numbered 10, the loop below gives 10.25, 10.5 and 10.75,
	    // all below 11.
	    namespaces = map;
	    // Nodes made after the document was numbered come right after this element, before its
	    // attributes, whose numbers are higher.
	    for (int i = 0; i < map.getLength(); i++)
		((NodeImpl) map.item(i)).setDocumentOrder(documentOrderVal + (i + 1.0) / (map.getLength() + 1));
	}
	return namespaces;
    }

    /**
     * Returns the attribute marked as an ID, or null if there is none.
     */
    public Attr getIdAttr()
    {
	// Returns the first attribute marked as an ID, in map order.
	for (int i = 0; i < attributes.getLength(); i++)
	{
	    AttrImpl attr = (AttrImpl) attributes.item(i);
	    if (attr.isId())
	    {
		return attr;
	    }
	}
	return null;
    }

    /**
     * Records whether the document's ID map holds this element.
     */
    public void setMapped(boolean mapped)
    {
	this.mapped = mapped;
    }

    /**
     * Numbers the namespace nodes and then the attributes in document order, starting at next.
     * @return the next free number
     */
    public int updateDocumentOrder(int next)
    {
	// Builds the map if needed; the whole numbers given here replace the fractions set in
	// getNamespaces.
	NamedNodeMap nsMap = getNamespaces();
	for (int i = 0; i < nsMap.getLength(); i++)
	{
	    ((NodeImpl) nsMap.item(i)).setDocumentOrder(next++);
	}
	for (int i = 0; i < attributes.getLength(); i++)
	{
	    ((NodeImpl) attributes.item(i)).setDocumentOrder(next++);
	}
	// With next = 5, two namespace nodes and three attributes, 10 is returned.
	return next;
    }

    /**
     * Called for each attribute added or removed. A namespace declaration drops the cached
     * namespace maps and expanded names of this subtree; any other attribute drops its own
     * expanded name, which may have been worked out before it was attached.
     */
    protected void checkNamespaceAttr(String attrNodeName)
    {
	if (XMLUtil.isNamespaceDecl(attrNodeName))
	{
	    // Drops the namespace maps and expanded names of this element and its subtree, so the new
	    // binding is seen everywhere below.
	    purgeCachedExpandedNames();
	    // New namespace nodes need new document order numbers.
	    incChangeCount();
	}
	else
	{
	    // Looked up by name, so a removed attribute gives null and nothing is purged.
	    NodeImpl attr = (NodeImpl) attributes.getNamedItem(attrNodeName);
	    if (attr != null)
	    {
		attr.purgeCachedExpandedNames();
	    }
	}
    }

    /**
     * Also drops the namespace map and the attributes' expanded names.
     */
    protected void purgeCachedExpandedNames()
    {
	super.purgeCachedExpandedNames();
	// Forces getNamespaces to rebuild the map from the current declarations.
	namespaces = null;
	for (int i = 0; i < attributes.getLength(); i++)
	{
	    ((NodeImpl) attributes.item(i)).purgeCachedExpandedNames();
	}
    }

    protected ElementImpl(DocumentImpl owner, String tagName)
    {
	// A DOM Level 1 element has no namespace URI; elements have no node value.
	super(owner, tagName, null);
    }

    protected ElementImpl(DocumentImpl owner, String namespaceURI, String qualifiedName)
    {
	super(owner, namespaceURI, qualifiedName, null);
    }

    /**
     * Not final, because cloneNode gives the copy a map of its own.
     */
    private NamedNodeMapImpl attributes = new NamedNodeMapImpl(this);
    private NamedNodeMapImpl namespaces = null;
    private boolean mapped = false;
}
