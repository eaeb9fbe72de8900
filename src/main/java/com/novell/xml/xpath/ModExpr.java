package com.novell.xml.xpath;

import org.w3c.dom.Node;

/**
 * <p>Implements a 'mod' expression in an XPath expression.
 * </p>
 *
 */
public class ModExpr extends NumberExpr implements Expression
{
    /**
     * Creates a new ModExpr Expression.
     *
     * @param lhs left hand side of expression
     * @param rhs right hand side of expression
     */
    public ModExpr(Expression lhs, Expression rhs)
    {
        super(lhs, rhs);
    }

    /**
     * Returns the expression as
     * <code>lhs.toString() mod rhs.toString()</code>.
     *
     * @return the expression.
     */
    public String toString()
    {
        return new StringBuffer().append(lhs.toString()).append(" mod " ).
                append(rhs.toString()).
                toString();
    }

    /**
     * Evaluates the expression. The result is
     * lhs.evaluate() mod rhs.evaluate().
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
        // Java's % keeps the sign of the dividend, as XPath mod requires. Example: -5 mod 2 is -1,
        // and x mod 0 is NaN.
        return new NumberValue(lhs.evaluate(contextNode, context).getNumberValue() %
                rhs.evaluate(contextNode, context).getNumberValue());
    }
}
