package com.novell.xml.xpath;

import java.io.PrintWriter;

import org.w3c.dom.Node;

/**
 * The <code>Expression</code> interface is implemented by every compiled
 * XPath expression. An expression is evaluated against a context node and
 * an expression context, and yields an <code>ExpressionValue</code>.
 */
public interface Expression {
    /**
     * Evaluates the expression.
     *
     * @param contextNode the context node.
     * @param context the expression context: context node list, namespaces and properties.
     * @return the value of the expression.
     * @throws XPathEvaluationException if the expression cannot be evaluated.
     */
    ExpressionValue evaluate(Node contextNode, ExpressionContext context)
        throws XPathEvaluationException;

    /**
     * Returns true if the expression always gives the same result, whatever the context, so it
     * may be evaluated once.
     */
    boolean isConstant();

    /**
     * Returns the class of the value the expression yields, such as
     * <code>NumberValue</code>, or a more general class when it is not known.
     */
    Class getResultType();

    /**
     * Passes the registrar down to every part of the expression that caches a value and must be
     * reset between evaluations.
     *
     * @param registrar the object that resets the registered caches.
     */
    void registerForReset(XPathResetRegistrar registrar);

    /**
     * Writes a description of the expression, for trace and debugging purposes.
     *
     * @param writer the writer to print to.
     * @param indent the indent level.
     */
    void dump(PrintWriter writer, int indent);
}
