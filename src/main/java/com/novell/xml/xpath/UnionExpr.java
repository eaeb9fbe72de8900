package com.novell.xml.xpath;

import org.w3c.dom.Node;

public class UnionExpr extends BinaryExpr implements Expression {
    public UnionExpr(Expression lhs, Expression rhs) {
        super(lhs, rhs);
    }

    public String toString() {
        return lhs.toString() + " | " + rhs.toString();
    }

    public ExpressionValue evaluate(Node node, ExpressionContext context)
        throws XPathEvaluationException {
        // The left set is modified in place by union and returned, so the right side's nodes are
        // added to it; it is the evaluation's own, as variables and keys hand out copies.
        NodeSet set = lhs.evaluate(node, context).getNodeSetValue();
        set.union(rhs.evaluate(node, context).getNodeSetValue());
        return set;
    }

    public Class getResultType() {
        return NodeSet.getArgType();
    }
}
