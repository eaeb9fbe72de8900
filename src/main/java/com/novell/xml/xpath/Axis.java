/*
 * Base for the axis iterators. setup binds a context node and a whitespace stripper, subclasses
 * walk nodes through first() and next(), and incPosition keeps the 1-based position of the last
 * node returned. count() is found lazily by running ahead to the end and then rewinding with a
 * mark, so each subclass's getMark and returnToMark must capture its whole cursor. done() releases
 * the nodes held.
 */
package com.novell.xml.xpath;

import org.w3c.dom.Node;

/**
 * Implements the functionality needed by the various Axes support classes.
 *
 * module name="xpath"
 */
public abstract class Axis implements ContextNodeList {
    private Node contextNode;
    private int  index;
    /**
     * A value of -1 means not yet computed; init resets it, so first() discards any earlier count.
     */
    private int  count;
    protected WhitespaceStripper    stripper;
    
    //======================================================================================
    // ContextNodeList methods
    
    /**
     * Set the node to be used as the context node.
     *
     * @param    contextNode         the context node for the axis.
     */
    public void setup(Node contextNode, WhitespaceStripper stripper) {
        this.contextNode = contextNode;
        this.stripper = stripper;
    }
    
    public void done() {
        contextNode = null;
        stripper = null;
    }
    
    public abstract int principalNodeType();
    
    public abstract String toString();

    //======================================================================================
    // ContextList methods
    
    public int count() throws XPathEvaluationException {
        if (count == -1) {
            // The axis runs next() to the end, reads how many nodes were returned, then rewinds.
            // returnToMark restores the saved count of -1, so the result waits in temp and is
            // stored afterwards. At position 2 of 5 nodes, the loop ends at 5, the axis goes back
            // to 2, and count becomes 5.
            ContextListMark mark = getMark();
            
            count = position();
            while (next() != null) { }
            int temp = position();
            
            returnToMark(mark);
            count = temp;
        }
        
        return count;
    }
    
    public int position() {
        return index;
    }
    
    /**
     * The ancestor and preceding axes override this with 2.
     */
    public int order() {
        return 1;
    }
    
    protected void init() {
        index = 0;
        count = -1;
    }

    /**
     * Only a non-null node advances the position, so once the axis is exhausted position() stays
     * at the number of nodes returned.
     */
    protected Node incPosition(Node node) {
        if (node != null) {
            index++;
        }
        return node;
    }
    
    protected Node getContextNode() {
        return contextNode;
    }
    
    /**
     * Only text and CDATA nodes are offered to the stripper, which setup must have supplied.
     */
    protected boolean stripNode(Node node) {
        switch (node.getNodeType()) {
            case Node.TEXT_NODE:
            case Node.CDATA_SECTION_NODE:
                return stripper.stripNode(node);

            default:
                break;
        }
        return false;
    }
    
    protected Axis() { init(); }    // cannot be created publically.
    
    /**
     * Holds a snapshot of the base cursor; each subclass Mark adds its own fields and restores
     * them after calling this.
     */
    protected class AxisMark implements ContextListMark {
        private int  index;
        private int  count;
        private Node contextNode;
        
        public AxisMark(Axis axis) {
            contextNode = axis.contextNode;
            index = axis.index;
            count = axis.count;
        }
        
        public void restoreState(Axis axis) {
            axis.contextNode = contextNode;
            axis.index = index;
            axis.count = count;
        }
    }
}
