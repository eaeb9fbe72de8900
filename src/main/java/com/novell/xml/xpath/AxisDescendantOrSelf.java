package com.novell.xml.xpath;

import org.w3c.dom.Node;

/**
 * Class    12.1 Language Description Descendant-Or-Self Axis
 *          14.2 Axis Nodes Principal Node Type
 *
 * module name="xpath"
 */
public class AxisDescendantOrSelf extends AxisDescendant {

    public String toString() { return "descendant-or-self"; }
    
    public Node first() {
        init();

        child = getContextNode();
        Node firstNode = child;
        
        // The context node is always returned first. For an attribute, child is cleared so that
        // nothing follows it.
        if (firstNode != null && firstNode.getNodeType() == Node.ATTRIBUTE_NODE)
            child = null;
        
        return incPosition(firstNode);
    }
    
    public Node next() {
        // Right after self, step into the first child; a stripped one is passed over by the
        // descendant walk, which is bounded by the context node and serves later calls too.
        if (child == getContextNode()) {
            child = child.getFirstChild();
            if (child == null || !stripNode(child))
                return incPosition(child);
        }
        return super.next();
    }
}
