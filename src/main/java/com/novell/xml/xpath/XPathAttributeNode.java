/*
 * Wraps an attribute node together with the element that owns it, so getParentNode returns that
 * element; the DOM leaves an attribute's parent node null.
 */
package com.novell.xml.xpath;

import com.novell.xml.dom.NodeDecorator;

import org.w3c.dom.Node;

public class XPathAttributeNode extends NodeDecorator implements Comparable
{
    public XPathAttributeNode(Node node, Node parent)
    {
        super(node);
        ownerElement = parent;
    }

    public final Node getParentNode()
    {
        return ownerElement;
    }

    @Override
    public int compareTo(Object o)
    {
        XPathAttributeNode n = (XPathAttributeNode)o;
        // Orders by attribute node name, for example "id" before "name".
        return node.getNodeName().compareTo(n.node.getNodeName());
    }

    @Override
    public boolean equals(Object o)
    {
        // Equal only when both wrap the very same node.
        if( o instanceof XPathAttributeNode && o != null )
            return node == ((XPathAttributeNode)o).node;

        return false;
    }

    private final Node ownerElement;
}
