/*
 * Walks the preceding-sibling axis: the previous siblings of the context node, nearest first.
 * first() sets the cursor and next() moves it, each skipping nodes that stripNode rejects and
 * counting returned nodes through incPosition. The single sibling field is the whole cursor, so a
 * Mark that copies it, together with the base mark state, can later rewind the walk.
 */
package com.novell.xml.xpath;

import org.w3c.dom.Node;

public class AxisPrecedingSibling extends AxisElement
{
    public String toString ()
    {
	return "preceding-sibling";
    }

    /**
     * Drops the cursor node so the axis holds no DOM node after use.
     */
    public void done ()
    {
	super.done ();
	sibling = null;
    }

    public Node first () 
    {
	init ();
	sibling = getContextNode ();
	int nodeType = sibling.getNodeType ();
	// An attribute context node, or a node type of -1, gives an empty axis: sibling is set to null
	// and nothing is walked.
	if (sibling == null ||
	    nodeType == Node.ATTRIBUTE_NODE ||
	    nodeType == -1) {
	    sibling = null;
	} else {
	    // Steps back at least once so the context node itself is never returned, then keeps
	    // stepping while the sibling is one that stripNode rejects.
	    do {
		sibling = XPathUtil.getPreviousSibling (sibling);
	    } while (sibling != null && stripNode (sibling));
	}
	return incPosition (sibling);
    }

    public Node next ( ) 
    {
	// Once the walk has hit null it stays ended, so repeated next() calls keep returning null
	// without touching the DOM.
	if (sibling != null) {
	    do {
		sibling = XPathUtil.getPreviousSibling (sibling);
	    } while (sibling != null && stripNode (sibling));
	}
	return incPosition (sibling);
    }

    /**
     * Returns 2, the order code for this axis that Basis passes on through its own order().
     */
    public int order ( )
    {
	return 2;
    }

    public ContextListMark getMark ()
    {
	return new Mark (this);
    }

    /**
     * Restores both the base axis state and the cursor, and returns the node the cursor held when
     * the mark was taken.
     */
    public Node returnToMark (ContextListMark mark)
    {
	((Mark) mark).restoreState (this);
	return sibling;
    }

    /**
     * Snapshot of the cursor taken in the constructor and written back by restoreState; it works
     * only with an AxisPrecedingSibling.
     */
    protected class Mark extends Axis.AxisMark
    {
	public Mark (AxisPrecedingSibling axis)
	{
	    super (axis);
	    sibling = axis.sibling;
	}
	public void restoreState (AxisPrecedingSibling axis)
	{
	    super.restoreState (axis);
	    axis.sibling = sibling;
	}
	private Node sibling;
    }

    private Node sibling;
}
