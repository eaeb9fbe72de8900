package com.novell.xml.xpath;

import org.w3c.dom.Node;

/**
 * The <code>ContextNodeList</code> interface is a cursor over an ordered list
 * of nodes, such as an axis or a node-set, that supplies the context position
 * and size while an expression is evaluated.
 */
public interface ContextNodeList {
    /**
     * Moves to the first node of the list.
     *
     * @return the first node, or null if the list is empty.
     */
    Node first() throws XPathEvaluationException;

    /**
     * Moves to the next node of the list.
     *
     * @return the next node, or null past the end of the list.
     */
    Node next() throws XPathEvaluationException;

    /**
     * Returns the number of nodes in the list. The current position is kept.
     */
    int count() throws XPathEvaluationException;

    /**
     * Returns the 1-based position of the current node, or 0 before <code>first</code>.
     */
    int position();

    /**
     * Returns the order of the list: 1 document order, 2 reverse document order, 3 the order the
     * nodes were given in.
     */
    int order();

    /**
     * Saves the current position.
     *
     * @return a mark to pass to <code>returnToMark</code>.
     */
    ContextListMark getMark();

    /**
     * Goes back to a position saved by <code>getMark</code>.
     *
     * @param mark a mark from this list.
     * @return the current node at the mark.
     */
    Node returnToMark(ContextListMark mark);
}
