package com.novell.xsl.extensions;

import com.novell.xml.xpath.Expression;
import com.novell.xml.xpath.ExpressionContext;
import com.novell.xml.xpath.ExpressionValue;
import com.novell.xml.xpath.NodeSet;
import com.novell.xml.xpath.XPathEvaluationException;
import com.novell.xml.xpath.XPathResetRegistrar;
import com.novell.xsl.util.Util;

import java.io.PrintWriter;

import org.w3c.dom.Node;

/**
 * This is a placeholder for an expression, that will be returned instead of an actual expression if a known error occurs,
 * thus allowing parsing to continue (and possibly identify more known errors).  If an attempt is made to evaluate the expression,
 * it throws an error.
 */
public class BadExpression implements Expression
{

    /**
     * The stored message is rethrown on every evaluation attempt.
     */
    private final String message;

    public BadExpression(String message) {
        this.message = message;
    }

    /**
     * Evaluate this expression within the specified context.
     *
     * @param contextNode the current node.
     * @param context the ExpressionContext in which the expression is
     *        evaluated.
     * @return an ExpressionValue with the result.
     * @throws XPathEvaluationException if evaluation results in an error.
     */
    public ExpressionValue evaluate(Node contextNode,
                    ExpressionContext context)
        throws XPathEvaluationException {
        // Always throws, so the known error only surfaces if this expression is actually
        // evaluated.
        throw new XPathEvaluationException(message);
    }

    /**
     * Return true if this expression is constant.  A constant expression
     * is one that always returns the same result.  This would be true,
     * for example, if the expression does not contain variables.  This
     * information can be used to optimize execution.
     * @return a boolean indicating whether the expression is constant.
     */
    public boolean isConstant() {
        // Constant because the outcome never varies: every evaluation throws the same message.
        return true;
    }

    /**
     * Return the type of result computed by this expression.
     * @return the Class representing the type of value computed by this
     * expression
     */
    public Class getResultType() {
        // A node-set result type is declared, although evaluate never returns a value of any type.
        return NodeSet.getArgType();
    }
          
    /**
     * Register for reset on the given XPathResetRegistrar
     */
    public void registerForReset(XPathResetRegistrar registrar) {}
          
    /**
     * Dump this expression to the PrinterWriter.
     * @param writer the PrintWriter where the expression is dumped.
     * @param indent the indentation level
     */
    public void dump(PrintWriter writer, int indent) {
        // No newline is written, unlike the template dumps that use println.
        Util.indent(writer, indent);
        writer.print("com.novell.xsl.extensions.Bad Expression: " + message);
    }
}
