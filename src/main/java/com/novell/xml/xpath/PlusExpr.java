/*
 * Adds the numeric values of two sub-expressions, both evaluated against the same context node,
 * and returns the sum as a new NumberValue.
 */
package com.novell.xml.xpath;

import org.w3c.dom.Node;

public class PlusExpr extends NumberExpr implements Expression
{
	public PlusExpr( Expression lhs, Expression rhs)
	{
		super( lhs, rhs);
	}

	public String toString()
	{
		return lhs.toString() + " + " + rhs.toString();
	}

	public ExpressionValue evaluate( Node contextNode, ExpressionContext context)
		throws XPathEvaluationException
	{
		return new NumberValue(
         lhs.evaluate( contextNode, context).getNumberValue() +
       	rhs.evaluate( contextNode, context).getNumberValue());
	}
}
