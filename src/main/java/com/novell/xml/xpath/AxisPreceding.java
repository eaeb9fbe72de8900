/*
 * Walks the preceding axis in reverse document order. From the current node, next() takes the
 * previous sibling and goes down to that sibling's deepest last descendant. When there is no
 * previous sibling, it climbs to the parent, which is returned unless it is the context node's
 * ancestor held in the ancestor field; that ancestor is skipped. Whitespace chosen by the stripper
 * is passed over.
 */
package com.novell.xml.xpath;

import org.w3c.dom.Node;

/**
 * Class    12.1 Language Description Preceding Axis
 *          14.2 Axis Nodes Principal Node Type
 *
 * module name="xpath"
 */
public class AxisPreceding extends AxisElement {
    private Node                preceding;
    /**
     * Holds the next ancestor of the context node that the climb will meet; each time one is
     * skipped, this moves up one level.
     */
    private Node                ancestor;
    
    public String toString() { return "preceding"; }
    
    public void done() {
        super.done();
        preceding = null;
        ancestor = null;
    }
    
    public Node first() {
        init();
        
        preceding = getContextNode();
        
        if (preceding != null) {
            ancestor = preceding.getParentNode();
        }
        else
            ancestor = null;
        
        return next();
    }
    
    /**
     * Take root r holding a (with children a1, a2) and b, with b as context. The calls return a2,
     * a's last descendant, then a1, then a, reached by climbing from a1. Climbing from a meets r,
     * the saved ancestor, which is skipped along with the document above it, and the walk ends
     * with null.
     */
    public Node next() {
        do {
            if (preceding != null) {
                Node    last = preceding;
                preceding = XPathUtil.getPreviousSibling(preceding);
                if (preceding != null) {
                    last = preceding;
                    preceding = getLastDescendant(preceding);
                    // A previous sibling with no children is itself the next node.
                    if (preceding == null)
                        preceding = last;
                }
                else {
                    while (preceding == null && last != null) {
                        preceding = last.getParentNode();
                        last = preceding;
                        // An ancestor of the context node is not on this axis, so its previous
                        // sibling is taken instead, entered at its deepest last descendant like
                        // any previous sibling, and its own parent becomes the next ancestor to
                        // skip.
                        if (preceding != null && preceding == ancestor) {
                            ancestor = preceding.getParentNode();
                            preceding = XPathUtil.getPreviousSibling(preceding);
                            if (getLastDescendant(preceding) != null)
                                preceding = getLastDescendant(preceding);
                        }
                    }
                }
            }
        } while (preceding != null && stripNode(preceding));

        return incPosition(preceding);
    }
    
    public int order() {
        return 2;
    }
    
    /**
     * Follows last children down to a leaf; it returns null when the node has no children, and
     * callers then keep the node itself.
     */
    private Node getLastDescendant(Node node) {
        if (node == null)
            return null;
        
        Node    last;
        Node    child = node.getLastChild();
        last = child;
        while (child != null) {
            last = child;
            child = child.getLastChild();
        }
        
        if (last == null)
            return null;

        if (XPathUtil.getNodeType(last) == 3) {
            // find the first adjacent text node (if there are consecutive text nodes)
            while (last.getPreviousSibling() != null && 
                    XPathUtil.getNodeType(last.getPreviousSibling()) == 3) {
                last = last.getPreviousSibling();
            }
        }
        return last;
    }

    public ContextListMark getMark() {
        return new Mark(this);
    }
    
    public Node returnToMark(ContextListMark mark) {
        ((Mark)mark).restoreState(this);
        return preceding;
    }
    
    protected class Mark extends AxisMark {
        private Node    preceding;
        private Node    ancestor;
        
        public Mark(AxisPreceding axis) {
            super(axis);
            preceding = axis.preceding;
            ancestor = axis.ancestor;
        }
        public void restoreState(AxisPreceding axis) {
            super.restoreState(axis);
            axis.preceding = preceding;
            axis.ancestor = ancestor;
        }
    }
}
