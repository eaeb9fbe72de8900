package com.novell.xml.xpath;

import org.w3c.dom.Node;

/**
 * <p>Implements a '<' expression in an XPath expression.
 * </p>
 *
 */
public class LessThanExpr extends ComparisonExpr implements Expression
{
    /**
     * Creates a new LessThanExpr.
     *
     * @param lhs left hand side of expression
     * @param rhs right hand side of expression
     */
    public LessThanExpr(Expression lhs, Expression rhs)
    {
        super(lhs, rhs);
    }

    /**
     * Returns the expression as
     * <code>lhs.toString() < rhs.toString()</code>.
     *
     * @return the expression.
     */
    public String toString()
    {
        return new StringBuffer().append(lhs.toString()).append(" < ").
                append(rhs.toString()).
                toString();
    }

    /**
     * Evaluates the expression. The result is
     * Boolean.valueOf(lhs.evaluate() < rhs.evaluate() );
     *
     * @param contextNode the current context node.
     * @param context any other state kept by the expressions.
     * @return an ExpressionValue object containing the <code>Boolean</code> value
     * of the evaluation.
     * @throws XPathEvaluationException if there is a problem evaluating the
     * expression.
     *
     * @see ExpressionValue
     */
    public ExpressionValue evaluate(Node contextNode, ExpressionContext context) throws XPathEvaluationException
    {
        ExpressionValue lhsResult = lhs.evaluate(contextNode, context);
        ExpressionValue rhsResult = rhs.evaluate(contextNode, context);
        // -2 selects the less-than comparison
        return new BooleanValue(compareOperands(lhsResult, rhsResult,
                -2));
    }
}
