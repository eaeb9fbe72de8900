/*
 * Yields the attributes of the context node and leaves out namespace declarations. A returned
 * attribute that is a NodeImpl is switched to XPath behaviour; any other is wrapped in an
 * XPathAttributeNode given the context node. lastNode remembers the node returned so that
 * returnToMark can give it back.
 */
package com.novell.xml.xpath;

import com.novell.xml.dom.NodeImpl;
import com.novell.xml.util.XMLUtil;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Class    12.1 Language Description Attribute Axis
 *          14.2 Axis Nodes Principal Node Type
 *
 * module name="xpath"
 */
public class AxisAttribute extends Axis {
    NamedNodeMap    nodeMap;
    Node            lastNode;
    int             mapIndex;
    
    public String toString() { return "attribute"; }
    
    public Node first() {
        init();
        if (getContextNode() != null) {
            nodeMap = getContextNode().getAttributes();
            // Starting at -1 makes the first next() read item 0.
            mapIndex = -1;
        }
        return next();
    }
    
    public void done() {
        super.done();
        nodeMap = null;
        lastNode = null;
    }
    
    public Node next() {
        Node node = null;
        
        if (nodeMap != null) {
            // The pre-increment walks the map; an item past the end gives null, which ends both
            // this loop and the axis.
            do {
                node = nodeMap.item(++mapIndex);
            } while (node != null && !isAttributeNode(node));

            // Give the attribute XPath behaviour, wrapping nodes from other DOM implementations
            if (node != null) {
                if (node instanceof NodeImpl)
                    ((NodeImpl)node).setXPathBehavior(true);
                else
                    node = new XPathAttributeNode(node, getContextNode());
            }
        }

        lastNode = node;
        return incPosition(node);
    }
    
    public int principalNodeType() {
        // Equals DOM's Node.ATTRIBUTE_NODE value.
        return 2;
    }
    
    public ContextListMark getMark() {
        return new Mark(this);
    }
    
    public Node returnToMark(ContextListMark mark) {
        ((Mark)mark).restoreState(this);
        return lastNode;
    }
    
    private boolean isAttributeNode(Node node) {
        // Namespace declarations are not attribute nodes.
        return !XMLUtil.isNamespaceDecl(node.getNodeName());
    }
    
    /**
     * Only the map index and the last node are saved; nodeMap is left as the axis holds it.
     */
    protected class Mark extends AxisMark {
        int     index;
        Node    lastNode;

        public Mark(AxisAttribute axis) {
            super(axis);
            index = axis.mapIndex;
            lastNode = axis.lastNode;
        }
        public void restoreState(AxisAttribute axis) {
            super.restoreState(axis);
            axis.mapIndex = index;
            axis.lastNode = lastNode;
        }
    }
}
