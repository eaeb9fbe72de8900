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
     * Evaluation is delegated to the bound expression; a node-set is handed out as a copy, so no
     * expression changes the set or moves the cursor the variable holds. The name is used only in
     * toString and dump.
     */
    public ExpressionValue evaluate(Node node, ExpressionContext context)
        throws XPathEvaluationException {
        ExpressionValue value = variable.evaluate(node, context);
        return (value instanceof NodeSet) ? new NodeSet((NodeSet) value) : value;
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
