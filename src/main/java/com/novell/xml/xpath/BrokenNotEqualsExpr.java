/*
 * Builds the "!=" expression as the logical negation of the equals comparison of the same
 * operands.
 */
package com.novell.xml.xpath;

import org.w3c.dom.Node;

public class BrokenNotEqualsExpr extends EqualsExpr implements Expression
{
    public BrokenNotEqualsExpr (Expression lhs, Expression rhs)
    {
	super (lhs, rhs);
    }

    public String toString ()
    {
	return lhs.toString () + " != " + rhs.toString ();
    }

    public ExpressionValue evaluate (Node contextNode, ExpressionContext context)
	throws XPathEvaluationException
    {
	// If = is false because one operand is an empty node-set, this returns true.
	BooleanValue result = (BooleanValue)super.evaluate (contextNode, context);
	result.not ();
	return result;
    }
}
