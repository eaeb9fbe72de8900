package com.novell.xml.xpath;

import com.novell.xml.util.ExpandedQName;

import java.io.PrintWriter;

import org.w3c.dom.Node;

public class VariableReference implements Expression {
    public VariableReference(ExpandedQName name, Expression variable) {
        this.name = name;
        this.variable = variable;
    }

    public String toString() {
        return "$" + name.getQName();
    }

    /**
     * Evaluation is delegated entirely to the bound expression. The name is used only in toString
     * and dump.
     */
    public ExpressionValue evaluate(Node node, ExpressionContext context)
        throws XPathEvaluationException {
        return variable.evaluate(node, context);
    }

    public boolean isConstant() {
        return variable.isConstant();
    }

    public void dump(PrintWriter writer, int indentLevel) {
        for (int i = 0; i < indentLevel; i++)
            writer.print("\t");
        writer.println(toString());
    }

    public Class getResultType() {
        return variable.getResultType();
    }

    /**
     * Reset registration is forwarded so that the bound expression's state can be reset as well.
     */
    public void registerForReset(XPathResetRegistrar registrar) {
        variable.registerForReset(registrar);
    }

    private ExpandedQName name;
    private Expression variable;
}
