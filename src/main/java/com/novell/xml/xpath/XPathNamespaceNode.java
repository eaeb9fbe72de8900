package com.novell.xml.xpath;

import com.novell.xml.dom.Namespace;
import com.novell.xml.util.NamespaceName;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.UserDataHandler;

/**
 * A namespace node of an element from a DOM other than com.novell.xml.dom,
 * built by the namespace axis from an xmlns attribute. Its node type is -1,
 * its name the prefix ("" for the default namespace), its value the namespace
 * URI and its parent the element the declaration is in scope on. The node has
 * no children or attributes and cannot be modified.
 */
public class XPathNamespaceNode implements Node, Namespace
{
    public XPathNamespaceNode(String prefix, String uri, Node parent)
    {
        this.prefix = prefix;
        this.uri = uri;
        this.parent = parent;
    }

    // Implementation of Namespace

    public NamespaceName getNamespaceName()
    {
        return new NamespaceName(uri);
    }

    // Implementation of Node

    public String getNodeName()
    {
        // The node name is the prefix alone, "" for a default declaration, while getPrefix and
        // getLocalName stay null.
        return prefix;
    }

    public String getNodeValue() throws DOMException
    {
        return uri;
    }

    public void setNodeValue(String nodeValue) throws DOMException
    {
        // The node mirrors an xmlns attribute, so every mutator throws and changes must go to that
        // attribute.
        throw new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, null);
    }

    /**
     * -1 is the node type of namespace nodes.
     */
    public short getNodeType()
    {
        // -1 is outside the DOM's 1 to 12 node type codes, so no case of a switch over standard
        // types matches it.
        return (short) -1;
    }

    public Node getParentNode()
    {
        return parent;
    }

    public NodeList getChildNodes()
    {
        return EMPTY_LIST;
    }

    public Node getFirstChild()
    {
        return null;
    }

    public Node getLastChild()
    {
        return null;
    }

    public Node getPreviousSibling()
    {
        return null;
    }

    public Node getNextSibling()
    {
        return null;
    }

    public NamedNodeMap getAttributes()
    {
        // This is null, as DOM gives for non-element nodes, so code walking attributes must check
        // for it.
        return null;
    }

    public Document getOwnerDocument()
    {
        // This delegates to the parent, so a node built with a null parent throws
        // NullPointerException here.
        return parent.getOwnerDocument();
    }

    public Node insertBefore(Node newChild, Node refChild) throws DOMException
    {
        throw new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, null);
    }

    public Node replaceChild(Node newChild, Node oldChild) throws DOMException
    {
        throw new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, null);
    }

    public Node removeChild(Node oldChild) throws DOMException
    {
        throw new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, null);
    }

    public Node appendChild(Node newChild) throws DOMException
    {
        throw new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, null);
    }

    public boolean hasChildNodes()
    {
        return false;
    }

    /**
     * The copy has the same prefix, URI and parent, so it still has an owner document.
     */
    public Node cloneNode(boolean deep)
    {
        return new XPathNamespaceNode(prefix, uri, parent);
    }

    public void normalize()
    {
    }

    public boolean isSupported(String feature, String version)
    {
        return false;
    }

    /**
     * Namespace-aware calls see no namespace, prefix or local name; the prefix is only available
     * through getNodeName.
     */
    public String getNamespaceURI()
    {
        return null;
    }

    public String getPrefix()
    {
        return null;
    }

    public void setPrefix(String prefix) throws DOMException
    {
        throw new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, null);
    }

    public String getLocalName()
    {
        return null;
    }

    public boolean hasAttributes()
    {
        return false;
    }

    // DOM Level 3 members, which nothing calls

    public String getBaseURI()
    {
        return null;
    }

    public short compareDocumentPosition(Node other) throws DOMException
    {
        // Document order of these nodes cannot be computed through this method, since it always
        // throws.
        throw new DOMException(DOMException.NOT_SUPPORTED_ERR, null);
    }

    public String getTextContent() throws DOMException
    {
        throw new DOMException(DOMException.NOT_SUPPORTED_ERR, null);
    }

    public void setTextContent(String textContent) throws DOMException
    {
        throw new DOMException(DOMException.NOT_SUPPORTED_ERR, null);
    }

    public boolean isSameNode(Node other)
    {
        // This is identity only, so a clone is not the same node as its source.
        return this == other;
    }

    public String lookupPrefix(String namespaceURI)
    {
        throw new DOMException(DOMException.NOT_SUPPORTED_ERR, null);
    }

    public boolean isDefaultNamespace(String namespaceURI)
    {
        throw new DOMException(DOMException.NOT_SUPPORTED_ERR, null);
    }

    public String lookupNamespaceURI(String prefix)
    {
        throw new DOMException(DOMException.NOT_SUPPORTED_ERR, null);
    }

    public boolean isEqualNode(Node arg)
    {
        throw new DOMException(DOMException.NOT_SUPPORTED_ERR, null);
    }

    public Object getFeature(String feature, String version)
    {
        // This returns null rather than throwing, unlike setUserData, so feature lookups simply
        // miss.
        return null;
    }

    public Object setUserData(String key, Object data, UserDataHandler handler)
    {
        throw new DOMException(DOMException.NOT_SUPPORTED_ERR, null);
    }

    public Object getUserData(String key)
    {
        return null;
    }

    /**
     * The children of every namespace node: none.
     */
    private static final NodeList EMPTY_LIST = new NodeList()
    {
        // Every index is out of range for the empty list, which DOM answers with null.
        public Node item(int index)
        {
            return null;
        }

        public int getLength()
        {
            return 0;
        }
    };

    private final String prefix;
    private final String uri;
    private final Node parent;
}
