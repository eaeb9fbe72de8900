/*
 * Presents a wrapped Node by forwarding each Node method to it unchanged, arguments and results
 * alike. The protected field node is the only state; subclasses reach it directly and override
 * single methods to change what a caller sees. Any method a subclass leaves alone behaves exactly
 * as on the wrapped node.
 */
package com.novell.xml.dom;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.UserDataHandler;

/**
 * A Node that passes every call on to the node it wraps. Subclasses override single methods,
 * e.g. XPathAttributeNode gives a foreign attribute its owner element as parent.
 */
public class NodeDecorator implements Node
{
    /**
     * The node is stored without a check; if it is null, every forwarded call throws
     * NullPointerException.
     */
    public NodeDecorator(Node node)
    {
	this.node = node;
    }

    public String getNodeName()
    {
	return node.getNodeName();
    }

    public String getNodeValue()
	throws DOMException
    {
	return node.getNodeValue();
    }

    public void setNodeValue(String nodeValue)
	throws DOMException
    {
	node.setNodeValue(nodeValue);
    }

    public short getNodeType()
    {
	return node.getNodeType();
    }

    public Node getParentNode()
    {
	// Subclasses override this to report a different parent; left as is, it gives the wrapped
	// node's own parent.
	return node.getParentNode();
    }

    public NodeList getChildNodes()
    {
	// Nodes returned from here and the other navigation methods belong to the wrapped node and are
	// not wrapped, so walking on from them leaves the decorator's overrides behind.
	return node.getChildNodes();
    }

    public Node getFirstChild()
    {
	return node.getFirstChild();
    }

    public Node getLastChild()
    {
	return node.getLastChild();
    }

    public Node getPreviousSibling()
    {
	return node.getPreviousSibling();
    }

    public Node getNextSibling()
    {
	return node.getNextSibling();
    }

    public NamedNodeMap getAttributes()
    {
	// Attributes in this map are the wrapped node's own, and their parent is whatever the wrapped
	// node gives.
	return node.getAttributes();
    }

    public Document getOwnerDocument()
    {
	return node.getOwnerDocument();
    }

    public Node insertBefore(Node newChild, Node refChild)
	throws DOMException
    {
	// Tree changes act directly on the wrapped node, since the decorator keeps no state of its own
	// that would need updating.
	return node.insertBefore(newChild, refChild);
    }

    public Node replaceChild(Node newChild, Node oldChild)
	throws DOMException
    {
	return node.replaceChild(newChild, oldChild);
    }

    public Node removeChild(Node oldChild)
	throws DOMException
    {
	return node.removeChild(oldChild);
    }

    public Node appendChild(Node newChild)
	throws DOMException
    {
	return node.appendChild(newChild);
    }

    public boolean hasChildNodes()
    {
	return node.hasChildNodes();
    }

    public Node cloneNode(boolean deep)
    {
	// The copy is made from the wrapped node and comes back without a decorator, so no subclass
	// override carries over to it.
	return node.cloneNode(deep);
    }

    public void normalize()
    {
	node.normalize();
    }

    public boolean isSupported(String feature, String version)
    {
	return node.isSupported(feature, version);
    }

    public String getNamespaceURI()
    {
	return node.getNamespaceURI();
    }

    public String getPrefix()
    {
	return node.getPrefix();
    }

    public void setPrefix(String prefix)
	throws DOMException
    {
	node.setPrefix(prefix);
    }

    public String getLocalName()
    {
	return node.getLocalName();
    }

    public boolean hasAttributes()
    {
	return node.hasAttributes();
    }

    public String getBaseURI()
    {
	return node.getBaseURI();
    }

    public short compareDocumentPosition(Node other)
	throws DOMException
    {
	return node.compareDocumentPosition(other);
    }

    public String getTextContent()
	throws DOMException
    {
	return node.getTextContent();
    }

    public void setTextContent(String textContent)
	throws DOMException
    {
	node.setTextContent(textContent);
    }

    public boolean isSameNode(Node other)
    {
	// other is passed as is, so the wrapped node compares itself with it rather than with this
	// decorator.
	return node.isSameNode(other);
    }

    public String lookupPrefix(String namespaceURI)
    {
	return node.lookupPrefix(namespaceURI);
    }

    public boolean isDefaultNamespace(String namespaceURI)
    {
	return node.isDefaultNamespace(namespaceURI);
    }

    public String lookupNamespaceURI(String prefix)
    {
	return node.lookupNamespaceURI(prefix);
    }

    public boolean isEqualNode(Node arg)
    {
	return node.isEqualNode(arg);
    }

    public Object getFeature(String feature, String version)
    {
	return node.getFeature(feature, version);
    }

    public Object setUserData(String key, Object data, UserDataHandler handler)
    {
	// Entries are stored by the wrapped node, so other decorators of that node see the same data.
	return node.setUserData(key, data, handler);
    }

    public Object getUserData(String key)
    {
	return node.getUserData(key);
    }

    /** The wrapped node. */
    protected Node node;
}
