/*
 * Equality expression that evaluates both operands once, left first, and compares them under
 * ComparisonExpr's rules with operator code 0.
 */
package com.novell.xml.xpath;

import org.w3c.dom.Node;

public class EqualsExpr extends ComparisonExpr implements Expression
{
    public EqualsExpr (Expression lhs, Expression rhs)
    {
	super (lhs, rhs);
    }

    public String toString ()
    {
	return lhs.toString () + " = " + rhs.toString ();
    }

    public ExpressionValue evaluate (Node contextNode, ExpressionContext context)
	throws XPathEvaluationException
    {
	ExpressionValue lhsResult = lhs.evaluate (contextNode, context);
	ExpressionValue rhsResult = rhs.evaluate (contextNode, context);
	return new BooleanValue (compareOperands (lhsResult, rhsResult, 0));
    }
}
