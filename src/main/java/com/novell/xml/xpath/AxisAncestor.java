/*
 * Walks from the context node up through its parents, returning each parent in turn; the ancestor
 * field is the cursor, and Mark saves it.
 */
package com.novell.xml.xpath;

import org.w3c.dom.Node;

/**
 * Class    12.1 Language Description Ancestor Axis
 *          14.2 Axis Nodes Principal Node Type
 *
 * module name="xpath"
 */
public class AxisAncestor extends AxisElement {
    protected Node  ancestor;
    
    public String toString() { return "ancestor"; }
    
    public void done() {
        super.done();
        ancestor = null;
    }
    
    public Node first() {
        init();
        
        // Starting at the context node means the first next() returns its parent, so the context
        // node itself is not included.
        ancestor = getContextNode();
        return next();
    }
    
    public Node next() {
        if (ancestor != null) {
            // Once getParentNode gives null, the cursor stays null and the axis is ended.
            ancestor = ancestor.getParentNode();
        }
        return incPosition(ancestor);
    }
    
    public int order() {
        // Gives 2 where the base class gives 1, as AxisPreceding also does.
        return 2;
    }
    
    public ContextListMark getMark() {
        return new Mark(this);
    }
    
    public Node returnToMark(ContextListMark mark) {
        ((Mark)mark).restoreState(this);
        // Returns the node that was current when the mark was taken.
        return ancestor;
    }
    
    protected class Mark extends AxisMark {
        private Node    ancestor;
        
        public Mark(AxisAncestor axis) {
            super(axis);
            ancestor = axis.ancestor;
        }
        public void restoreState(AxisAncestor axis) {
            super.restoreState(axis);
            axis.ancestor = ancestor;
        }
    }
}
