package com.novell.xml.xpath;

import org.w3c.dom.Node;

/**
 * Represents the ancestor or self axis.
 * The grammar for the ancestor or self axis is:
 * <br><pre>
 * &nbsp;&nbsp;[6]	AxisName ::= 'ancestor-or-self'
 * </pre>
 */
public class AxisAncestorOrSelf extends AxisAncestor
{
    /**
     * Returns a printable representation of the AxisAncestorOrSelf.
     *
     * @return a printable representation of the AxisAncestorOrSelf.
     */
    public String toString()
    {
        return "ancestor-or-self";
    }

    /**
     * Starts iteration of the axis and returns its first node.
     *
     * @return the context node itself, or null if there is none.
     */
    public Node first()
    {
        init();
        ancestor = getContextNode();
        // Unlike the ancestor axis, the context node itself is returned as position 1; the
        // inherited next() then climbs from it to its parent.
        return incPosition(ancestor);
    }

}
