/*
 * Walks the following axis in document order. sibling tracks the node whose next siblings are
 * still to be visited. Each next sibling found is returned, and on the call after that its subtree
 * is walked by an internal AxisDescendant. When siblings run out, the walk climbs to the parent.
 * Nodes the stripper removes are skipped, and the mark saves the descendant walk too.
 */
package com.novell.xml.xpath;

import org.w3c.dom.Node;

/**
 * Class    12.1 Language Description Following Axis
 *          14.2 Axis Nodes Principal Node Type
 *
 * module name="xpath"
 */
public class AxisFollowing extends AxisElement {
    private Node                sibling;
    /**
     * Holds the node last returned, either a sibling or one of its descendants; it is null when
     * the sibling chain must advance.
     */
    private Node                following;
    
    public String toString() { return "following"; }
    
    public void done() {
        super.done();
        sibling = null;
        following = null;
        descendants.done();
    }
    
    public Node first() {
        init();
        
        sibling = getContextNode();
        
        following = null;
        // An attribute or namespace node comes before its element's content, so that content is
        // walked first, as if the element had just been returned.
        if (sibling != null && (sibling.getNodeType() == Node.ATTRIBUTE_NODE || sibling.getNodeType() < 0)) {
            sibling = sibling.getParentNode();
            following = sibling;
        }
        
        return next();
    }
    
    /**
     * For context x, whose next sibling y has a child y1, and whose parent p has a next sibling q,
     * the calls return y, then y1, then q, then null.
     */
    public Node next() {
        do {
            if (following != null) {
                // following equal to sibling means that sibling was just returned, so its
                // descendants start now.
                if (following == sibling) {
                    descendants.setup(sibling, stripper);
                    following = descendants.first();
                }
                else {
                    following = descendants.next();
                }
            }
            
            // sibling only ever moves to a next sibling or a parent, so the parents reached here
            // are ancestors of the context node and are climbed past without being returned.
            while (following == null && sibling != null) {
                following = XPathUtil.getNextSibling(sibling);
                
                if (following == null) {
                    sibling = sibling.getParentNode();
                }
                else {
                    sibling = following;
                }
            }
        } while (following != null && stripNode(following));
        
        return incPosition(following);
    }
    public ContextListMark getMark() {
        return new Mark(this);
    }
    
    public Node returnToMark(ContextListMark mark) {
        ((Mark)mark).restoreState(this);
        return following;
    }
    
    protected class Mark extends AxisMark {
        private Node    sibling;
        private Node    following;
        private ContextListMark     mark;
        
        public Mark(AxisFollowing axis) {
            super(axis);
            sibling = axis.sibling;
            following = axis.following;
            mark = axis.descendants.getMark();
        }
        public void restoreState(AxisFollowing axis) {
            super.restoreState(axis);
            axis.sibling = sibling;
            axis.following = following;
            axis.descendants.returnToMark(mark);
        }
    }
    
    /**
     * Shares this axis's stripper and is set up again for each new sibling whose subtree is
     * walked.
     */
    private AxisDescendant  descendants = new AxisDescendant();
}
