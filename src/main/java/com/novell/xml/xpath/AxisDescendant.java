package com.novell.xml.xpath;

import org.w3c.dom.Node;

/**
 * Class    12.1 Language Description Descendant Axis
 *          14.2 Axis Nodes Principal Node Type
 *
 * module name="xpath"
 */
public class AxisDescendant extends AxisElement {
    protected Node  child;
    
    public String toString() { return "descendant"; }
    
    public void done() {
        super.done();
        child = null;
    }
    
    public Node first() {
        init();
        
        child = getContextNode();
        
        // An attribute's DOM children are not XPath descendants, so the axis is empty for
        // attributes.
        if (child.getNodeType() == Node.ATTRIBUTE_NODE)
            child = null;
        
        else
            child = child.getFirstChild();
        
        // A stripped first child is passed over as next() passes over later ones.
        if (child != null && stripNode(child))
            return next();
        return incPosition(child);
    }
    
    /**
     * Pre-order walk: go to the first child if there is one, else to the next sibling, else climb
     * until an ancestor has a next sibling. Stripped nodes are passed over.
     */
    public Node next() {
        if (child != null) {
            Node    last = child;
            
            do {
                if (child.hasChildNodes()) {
                    child = child.getFirstChild();
                    last = child;
                }
                
                else {
                    child = XPathUtil.getNextSibling(child);
                    while (child == null && last != null) {
                        child = last.getParentNode();
                        last = child;
                        // Reaching the context node or the top ends the walk. Clearing last also
                        // stops the climbing loop, so the walk never leaves the subtree.
                        if (child == getContextNode() || child == null) {
                            child = last = null;
                        }
                        else
                            child = XPathUtil.getNextSibling(child);
                    }
                }
            } while (child != null && stripNode(child));
        }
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
        
        public Mark(AxisDescendant axis) {
            super(axis);
            child = axis.child;
        }
        public void restoreState(AxisDescendant axis) {
            super.restoreState(axis);
            axis.child = child;
        }
    }
}
