/*
 * Parent axis: yields at most one node, the context node's parent, so it keeps no cursor and
 * derives count and position straight from the context node.
 */
package com.novell.xml.xpath;

import org.w3c.dom.Node;

/**
 * Class    12.1 Language Description Parent Axis
 *          14.2 Axis Nodes Principal Node Type
 *
 * module name="xpath"
 */
public class AxisParent extends AxisElement {
    public String toString() { return "parent"; }
    
    public Node first() {
        init();
        
        Node node = getContextNode();
        
        // incPosition is not used here; position() answers from count() instead.
        return ((node == null) ? null : node.getParentNode());
    }
    
    public Node next() { return null; }
    
    public int count() {
        Node    node = getContextNode();
        
        return ((node != null && node.getParentNode() != null) ? 1 : 0);
    }
    
    /**
     * Gives 1 when a parent exists and 0 otherwise, whether or not first() has been called.
     */
    public int position() { return count(); }
    
    public ContextListMark getMark() {
        // With no cursor of its own, the base mark is enough.
        return new AxisMark(this);
    }
    
    public Node returnToMark(ContextListMark mark) {
        ((AxisMark)mark).restoreState(this);
        return (getContextNode() == null ? null : getContextNode().getParentNode());
    }
}
