/*
 * Walks the XPath self axis as a single-step iteration: first yields the context node, next ends
 * it, and marks restore the saved axis state.
 */
package com.novell.xml.xpath;

import org.w3c.dom.Node;

/**
* The self axis contains just the context node itself.
**/
public class AxisSelf extends AxisElement {

    public String toString()
    {
        return( "self");
    }

    public Node first()
    {
        init();
        Node contextNode = getContextNode();
        return ( incPosition(contextNode));
    }


    public Node next()
    {
        // Only the context node belongs to this axis, so iteration ends after first.
        return null;
    }

    public ContextListMark getMark()
    {
        return( new Axis.AxisMark( this));
    }

    public Node returnToMark( ContextListMark mark)
    {
        ((Axis.AxisMark) mark).restoreState( this);
        return( getContextNode());
    }
}
