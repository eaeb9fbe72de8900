/*
 * Yields the context node's later siblings in order and skips any that the stripper removes;
 * sibling is the whole cursor.
 */
package com.novell.xml.xpath;

import org.w3c.dom.Node;

/**
 * Class    12.1 Language Description Following-Sibling Axis
 *          14.2 Axis Nodes Principal Node Type
 *
 * module name="xpath"
 */
public class AxisFollowingSibling extends AxisElement {
    private Node                sibling;
    
    public String toString() { return "following-sibling"; }
    
    public void done() {
        super.done();
        sibling = null;
    }
    
    public Node first() {
        init();
        
        sibling = getContextNode();
        // Type 0 only marks a null context.
        int nodeType = (sibling == null) ? 0 : sibling.getNodeType();

        // Attribute nodes and type -1, the value AxisNamespace gives as its principal node type,
        // get an empty axis.
        if (sibling == null || nodeType == Node.ATTRIBUTE_NODE || nodeType == -1)
            sibling = null;
        else {
            do {
                sibling = XPathUtil.getNextSibling(sibling);
            } while (sibling != null && stripNode(sibling));
        }
        
        return incPosition(sibling);
    }
    
    public Node next() {
        if (sibling != null) {
            do {
                sibling = XPathUtil.getNextSibling(sibling);
            } while (sibling != null && stripNode(sibling));
        }
        // Once sibling is null it stays null, so further calls return null without advancing the
        // position.
        return incPosition(sibling);
    }
    
    public ContextListMark getMark() {
        return new Mark(this);
    }
    
    public Node returnToMark(ContextListMark mark) {
        ((Mark)mark).restoreState(this);
        return sibling;
    }
    
    protected class Mark extends AxisMark {
        private Node    sibling;
        
        public Mark(AxisFollowingSibling axis) {
            super(axis);
            sibling = axis.sibling;
        }
        public void restoreState(AxisFollowingSibling axis) {
            super.restoreState(axis);
            axis.sibling = sibling;
        }
    }
}
