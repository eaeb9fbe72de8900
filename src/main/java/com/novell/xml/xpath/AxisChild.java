/*
 * Yields the context node's children in document order and passes over text that the stripper
 * removes; child is the only cursor, and Mark saves it.
 */
package com.novell.xml.xpath;

import org.w3c.dom.Node;

/**
 * Class    12.1 Language Description Child Axis
 *          14.2 Axis Nodes Principal Node Type
 *
 * module name="xpath"
 */
public class AxisChild extends AxisElement {
    private Node child;
    
    public String toString() { return "child"; }
    
    public void done() {
        super.done();
        child = null;
    }
    
    public Node first() {
        init();

        // The context node must be non-null, since its type is read at once.
        child = getContextNode();
        
        // Attribute nodes get no children on this axis, even where the DOM gives them text
        // children.
        if (child.getNodeType() == Node.ATTRIBUTE_NODE)
            child = null;
        
        if (child != null) {
            child = child.getFirstChild();
            
            while (child != null && stripNode(child)) {
                child = XPathUtil.getNextSibling(child);
            }
        }
        
        return incPosition(child);
    }
    
    public Node next() {
        if (child != null) {
            child = XPathUtil.getNextSibling(child);
            
            while (child != null && stripNode(child)) {
                child = XPathUtil.getNextSibling(child);
            }
        }
        // After the last child, child stays null and the position stops advancing.
        return incPosition(child);
    }
    
    public ContextListMark getMark() {
        return new Mark(this);
    }
    
    public Node returnToMark(ContextListMark mark) {
        ((Mark)mark).restoreState(this);
        return child;
    }
    
    protected class Mark extends AxisMark {
        private Node    child;
        
        public Mark(AxisChild axis) {
            super(axis);
            child = axis.child;
        }
        public void restoreState(AxisChild axis) {
            super.restoreState(axis);
            axis.child = child;
        }
    }
}
