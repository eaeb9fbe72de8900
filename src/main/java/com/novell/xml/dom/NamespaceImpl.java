package com.novell.xml.dom;

import com.novell.xml.util.NamespaceName;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Namespace node of this DOM, made by DocumentImpl.createNamespaceNode for ElementImpl's
 * namespace map. The node name is the prefix ("" for the default namespace) and the node value
 * the namespace URI.
 */
public class NamespaceImpl extends NodeImpl implements Namespace
{
    /**
     * Namespace nodes are not DOM nodes; -1 is the type code used for them throughout.
     */
    public short getNodeType()
    {
	return -1;
    }

    /**
     * The parent of a namespace node is the element it belongs to.
     */
    public Node getParentNode()
    {
	// Null until NamedNodeMapImpl puts the node into an element's map.
	return owningElement;
    }

    public NamespaceName getNamespaceName()
    {
	// A new NamespaceName is made on every call.
	return new NamespaceName(nodeValue);
    }

    /** Set by NamedNodeMapImpl when the node is put into or taken out of an element's map. */
    protected void setOwningElement(Element element)
    {
	owningElement = element;
    }

    protected NamespaceImpl(DocumentImpl owner, String prefix, String uri)
    {
	// The prefix becomes the node name and the URI the node value.
	super(owner, prefix, uri);
    }

    private Element owningElement = null;
}
