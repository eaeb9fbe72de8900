/*
 * Stands in as an Expression for a named variable reference until the real expression is attached
 * through setVariable. From then on, each Expression method delegates to it. Before that, evaluate
 * returns an empty NodeSet, isConstant returns false, getResultType returns the ExpressionValue
 * class, and registerForReset and dump do nothing.
 */
package com.novell.xsl.process;

import com.novell.xml.util.ExpandedQName;
import com.novell.xml.xpath.Expression;
import com.novell.xml.xpath.ExpressionContext;
import com.novell.xml.xpath.ExpressionValue;
import com.novell.xml.xpath.NodeSet;
import com.novell.xml.xpath.XPathEvaluationException;
import com.novell.xml.xpath.XPathResetRegistrar;
import com.novell.xml.xpath.XPathUtil;

import java.io.PrintWriter;

import org.w3c.dom.Node;

public class VariablePlaceholder implements Expression {

    private final ExpandedQName name;

    public VariablePlaceholder(ExpandedQName name) {
	this.name = name;
    }

    public ExpandedQName getName() {
	return name;
    }

    public void setVariable(Expression variable) {
	this.variable = variable;
    }

    /**
     * The value is passed on only when the attached expression is a VariableTemplate; otherwise
     * the call has no effect.
     */
    public void setCurrentValue(ExpressionValue value) {
	if (variable != null && (variable instanceof VariableTemplate))
	    ((VariableTemplate) variable).setCurrentValue(value);
    }

    public ExpressionValue evaluate(Node contextNode,
                                    ExpressionContext context)
	throws XPathEvaluationException
    {
	if (variable != null)
	    return variable.evaluate(contextNode, context);
	else
	    return new NodeSet();
    }

    public boolean isConstant() {
	if (variable != null)
	    return variable.isConstant();
	else
	    return false;
    }

    public Class getResultType() {
	if (variable != null)
	    return variable.getResultType();
	else {
	    // Looked up once by class name and kept in a static field shared by all placeholders that
	    // have no variable.
	    if (resultType == null)
		resultType = XPathUtil.doGetClass("com.novell.xml.xpath.ExpressionValue");
	    return resultType;
	}
    }

    public void registerForReset(XPathResetRegistrar registrar) {
	if (variable != null)
	    variable.registerForReset(registrar);
    }

    public void dump(PrintWriter writer, int indent) {
	if (variable != null)
	    variable.dump(writer, indent);
    }

    /**
     * Null until setVariable runs; each method checks for null and falls back to its default.
     */
    private Expression variable = null;
    private static Class resultType = null;
}
