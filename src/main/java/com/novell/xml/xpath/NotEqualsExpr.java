/*
 * Implements the != comparison. Both operands are always evaluated, left then right, and
 * ComparisonExpr.compareOperands decides the result with code 3, which is wrapped in a
 * BooleanValue.
 */
package com.novell.xml.xpath;

import org.w3c.dom.Node;

public class NotEqualsExpr extends ComparisonExpr
    implements Expression
{

    public NotEqualsExpr(Expression lhs, Expression rhs)
    {
        super(lhs, rhs);
    }

    public String toString()
    {
        return (new StringBuffer()).append(lhs.toString()).append(" != ").append(rhs.toString()).toString();
    }

    public ExpressionValue evaluate(Node context, ExpressionContext eContext)
        throws XPathEvaluationException
    {
        ExpressionValue o1 = lhs.evaluate(context, eContext);
        ExpressionValue o2 = rhs.evaluate(context, eContext);
        return new BooleanValue(compareOperands(o1, o2, 3));
    }
}
