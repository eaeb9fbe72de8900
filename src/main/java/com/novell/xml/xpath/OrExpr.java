/*
 * Evaluates XPath or with Java's short-circuit ||, so the right operand is evaluated only when the
 * left one's boolean value is false. The result is a new BooleanValue.
 */
package com.novell.xml.xpath;

import org.w3c.dom.Node;

public class OrExpr extends BooleanExpr
    implements Expression
{

    public OrExpr(Expression lhs, Expression rhs)
    {
        super(lhs, rhs);
    }

    public String toString()
    {
        return (new StringBuffer()).append(lhs.toString()).append(" or ").append(rhs.toString()).toString();
    }

    public ExpressionValue evaluate(Node context, ExpressionContext eContext)
        throws XPathEvaluationException
    {
        return new BooleanValue(lhs.evaluate(context, eContext).getBooleanValue() || rhs.evaluate(context, eContext).getBooleanValue());
    }
}
