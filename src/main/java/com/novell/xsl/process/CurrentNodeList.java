package com.novell.xsl.process;

import com.novell.xml.xpath.ContextListMark;
import com.novell.xml.xpath.ContextNodeList;

import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Node;

/**
 * The class used to represent the current node list during XSLT processing.
 */
public class CurrentNodeList implements ContextNodeList {

    /**
     * Adds a node to the list.
     */
    public void add(Node node) {
        list.add(node);
    }

    /**
     * Removes all nodes from the list.
     */
    public void clear() {
        list.clear();
    }

    /**
     * Returns the first node in the list.
     */
    public Node first() {
        // Positions are 1-based: after first returns, index is 1, so position reports the 1-based
        // place of the last node returned.
        index = 0;
        return next();
    }

    /**
     * Returns the next node in the list.
     */
    public Node next() {
        // Each call moves index past the returned node; once at the end it stays there and null is
        // returned.
        if (index < list.size()) {
            return (Node)list.get(index++);
        }
        else {
            return null;
        }
    }

    /**
     * Returns total number of nodes in this context node list
     */
    public int count() {
        return list.size();
    }

    /**
     * Returns position of the context node in this context node list
     */
    public int position() {
        return index;
    }

    /**
     * Returns the order of this context node list (DocumentOrder or
     * ReverseDocumentOrder)
     */
    public int order() {
        // The order constant 3 is returned as is, and only the ContextNodeList contract gives it
        // meaning.
        return 3;
    }

    /**
     * Returns a mark for this context node list
     */
    public ContextListMark getMark() {
        return new Mark(this);
    }

    /**
     * Moves back to previous state denoted by the mark.
     * @return Current node
     */
    public Node returnToMark(ContextListMark mark) {
        ((Mark)mark).restoreState(this);
        // Returns the node current when the mark was taken (the one before the saved index); it
        // does not move index.
        return (index > 0 && index <= list.size()) ? (Node)list.get(index - 1) : null;
    }

    //-------------------------------------------------------------------------
    // Private classes
    //-------------------------------------------------------------------------

   /**
    * Inner class to capture the state of a current node list. This is supplied
    * as ContextListMark to users of the ContextNodeList interface.
    */
    protected class Mark implements ContextListMark {

       /**
        * Creates a mark based on a current node list.
        */
        Mark(CurrentNodeList list) {
            // A mark holds only the position, not the list contents, so it assumes the list was
            // not changed in between.
            index = list.index;
        }

       /**
        * Resets a current node list state to the one stored in the mark
        */
        void restoreState(CurrentNodeList list) {
            list.index = index;
        }

        //-------------------------------------------------------------------------
        // Private variables
        //-------------------------------------------------------------------------

        private int index;
    }

    //-------------------------------------------------------------------------
    // Private variables
    //-------------------------------------------------------------------------

    private List list = new LinkedList();

    private int index;
}
