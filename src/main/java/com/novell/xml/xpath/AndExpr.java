/*
 * Joins two sub-expressions with XPath "and" and yields a BooleanValue; the lhs and rhs fields are
 * set in the BooleanExpr superclass through the constructor.
 */
package com.novell.xml.xpath;

import org.w3c.dom.Node;

public class AndExpr extends BooleanExpr implements Expression  {

    public AndExpr(Expression lhs, Expression rhs) {
        super (lhs, rhs);
    }
    
    public String toString() {
      return new StringBuffer().append(lhs.toString()).append(" and ").append(rhs.toString()).toString();
    }
    
    //======================================================================================
    // Expression methods
    
    public ExpressionValue evaluate(Node contextNode, ExpressionContext context) throws XPathEvaluationException  {
        // Java's && short-circuits, so the right side is not evaluated at all when the left side
        // converts to false.
        return new BooleanValue(lhs.evaluate(contextNode, context).getBooleanValue()
                                && rhs.evaluate(contextNode, context).getBooleanValue());
    }
}
