/*
 * Division expression: both operands are converted to numbers and divided as Java doubles.
 */
package com.novell.xml.xpath;

import org.w3c.dom.Node;

public class DivExpr extends NumberExpr implements Expression
{
    public DivExpr (Expression lhs, Expression rhs)
    {
	super (lhs, rhs);
    }

    public String toString ()
    {
	return lhs.toString () + " div " + rhs.toString ();
    }

    public ExpressionValue evaluate (Node contextNode, ExpressionContext context)
	throws XPathEvaluationException
    {
	// The left operand is evaluated before the right. Double division never throws, so 1 div 0
	// gives Infinity and 0 div 0 gives NaN.
	return new NumberValue (lhs.evaluate (contextNode, context).getNumberValue () /
				rhs.evaluate (contextNode, context).getNumberValue ());
    }
}
