/*
 * Implements XPath unary minus. The operand is evaluated against the same node and context,
 * converted to a number and negated, so the result is always a NumberValue.
 */
package com.novell.xml.xpath;

import java.io.PrintWriter;

import org.w3c.dom.Node;

public class UnaryExpr implements Expression {
    public UnaryExpr(Expression expr) {
        operand = expr;
    }

    public String toString() {
        return "-" + operand.toString();
    }

    public ExpressionValue evaluate(Node node, ExpressionContext context)
        throws XPathEvaluationException {
        return new NumberValue(-operand.evaluate(node, context).getNumberValue());
    }

    /**
     * Constant exactly when the operand is.
     */
    public boolean isConstant() {
        return operand.isConstant();
    }

    public void dump(PrintWriter writer, int indentLevel) {
        XPathUtil.dump(this, writer, indentLevel);
    }

    public Class getResultType() {
        return NumberValue.getArgType();
    }

    public void registerForReset(XPathResetRegistrar registrar) {
    }

    private Expression operand;
}
