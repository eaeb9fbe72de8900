package com.novell.xml.xpath;

import org.w3c.dom.Node;

/**
 * <p>Implements a '*' expression in an XPath expression.
 * </p>
 *
 */
public class MulExpr extends NumberExpr implements Expression
{
    /**
     * Creates a new MulExpr.
     *
     * @param lhs left hand side of expression
     * @param rhs right hand side of expression
     */
    public MulExpr(Expression lhs, Expression rhs)
    {
        super(lhs, rhs);
    }

    /**
     * Returns the expression as
     * <code>lhs.toString() * rhs.toString()</code>.
     *
     * @return the expression.
     */
    public String toString()
    {
        return new StringBuffer().append(lhs.toString()).append(" * " ).
                append(rhs.toString()).
                toString();
    }

    /**
     * Evaluates the expression. The result is
     * lhs.evaluate() * rhs.evaluate().
     *
     * @param contextNode the current context node.
     * @param context any other state kept by the expressions.
     * @return an ExpressionValue object containing the result of
     * the evaluation.
     * @throws XPathEvaluationException if there is a problem evaluating the
     * expression.
     *
     * @see ExpressionValue
     */
    public ExpressionValue evaluate(Node contextNode, ExpressionContext context) throws XPathEvaluationException
    {
        // The left operand is evaluated before the right. An infinity times 0 gives NaN.
        return new NumberValue(lhs.evaluate(contextNode, context).getNumberValue() *
                rhs.evaluate(contextNode, context).getNumberValue());
    }
}
