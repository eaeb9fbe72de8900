/*
 * A variable or param declaration that is also an XPath Expression, so references to it can
 * evaluate it. instantiate computes currentValue: first from a parameter bound in the env (params
 * only), then from select, then as an empty string when there are no child templates, and
 * otherwise as a result tree fragment built by running the children. evaluate only returns
 * currentValue, so instantiate must run first or evaluate yields null. getResultType makes the
 * same choice from the declaration alone. registerForReset forwards to select under a nesting
 * guard.
 */
package com.novell.xsl.process;

import com.novell.xml.util.ExpandedQName;
import com.novell.xml.xpath.Expression;
import com.novell.xml.xpath.ExpressionContext;
import com.novell.xml.xpath.ExpressionValue;
import com.novell.xml.xpath.StringValue;
import com.novell.xml.xpath.XPathEvaluationException;
import com.novell.xml.xpath.XPathResetRegistrar;
import com.novell.xml.xpath.XPathUtil;
import com.novell.xsl.XSLException;
import com.novell.xsl.debug.Trace;
import com.novell.xsl.result.FragmentHandler;
import com.novell.xsl.result.ResultHandler;
import com.novell.xsl.util.Util;

import java.io.PrintWriter;

import org.w3c.dom.Node;

public class VariableTemplate extends TemplateCollection implements Expression {

    /**
     * Nesting depth of registerForReset. Only the outermost call forwards to select, so a select
     * whose registration leads back to this variable stops instead of recursing.
     */
    private int level = 0;

    private ExpandedQName name;
    private Expression select;
    private boolean isParam;

    /**
     * Null means no value has been computed yet; subclasses read and write it through
     * getCurrentValue and setCurrentValue.
     */
    protected ExpressionValue currentValue = null;

    public VariableTemplate(ExpandedQName name,
                            Expression select,
                            Template[] templates,
                            Node nsContext) {
	// Declarations built with this constructor are plain variables, never params.
	this (name, select, templates, false, nsContext);
    }

    public VariableTemplate(ExpandedQName name,
                            Expression select,
                            Template[] templates,
			    boolean isParam,
                            Node nsContext) {
	super (templates, nsContext);
	this.name = name;
	this.select = select;
	this.isParam = isParam;
    }


    public ExpandedQName getName() {
	return name;
    }

    public Expression getSelect() {
	return select;
    }

    public boolean isParam() {
	return isParam;
    }

    public ExpressionValue getCurrentValue() {
	return currentValue;
    }

    public void setCurrentValue(ExpressionValue value) {
	currentValue = value;
    }

    public void instantiate(ProcessingEnv env,
                            Node currentNode,
                            ResultHandler result)
        throws XSLException
    {
        Trace.traceTemplate(isParam() ? "param" : "variable");
	try {
	    if (isParam) {
		// A non-null parameter from the env wins and nothing else runs. A null falls through, so
		// the declaration's select or content supplies the default.
		currentValue = env.getParameter(name);
		if (currentValue != null)
		    return;
	    }
	    // Params are not registered here; only plain variables are put into scope through
	    // setVariable, before the new value replaces the one that popVariables restores.
	    if (!isParam) {
		env.setVariable(this);
	    }
	    if (select != null) {
                currentValue = env.getContext().evaluate(currentNode, select);
                Trace.traceSelect(select, currentValue);
            }
	    else if (getTemplates().length == 0) {
		// With no select and no child templates, the value is an empty string.
		currentValue = new StringValue();
	    }
	    else {
		// The children write into a FragmentHandler instead of the caller's result, and the
		// collected fragment becomes the value.
		FragmentHandler fragmentHandler
		    = new FragmentHandler(env.getNodeFactory());
		instantiateTemplates(env, currentNode, fragmentHandler);
		currentValue
		    = new ResultTreeFragment(fragmentHandler.getFragment());
	    }
	}
	catch (XPathEvaluationException e) {
	    env.reportError(getNamespaceContext(), "pe2", e.getMessage());
	    // Once reported, the variable is bound to an empty string so that its uses go on.
	    currentValue = new StringValue();
	}


    }

    public void dump(PrintWriter out, int indent) {
	Util.indent(out, indent);
	out.println(isParam() ? "param" : "variable");
	Util.indent(out, indent+1);
	out.println("name: " + name);
	if (select != null)
	    out.println("select: " + select.toString());
	super.dump(out, indent);
    }

    // implement Expression

    public ExpressionValue evaluate(Node contextNode,
                                    ExpressionContext context)
	throws XPathEvaluationException
    {
	// No evaluation happens here; this returns whatever instantiate last stored, or null before
	// the first instantiate.
	return currentValue;
    }

    /**
     * Not constant because currentValue can change on every instantiation.
     */
    public boolean isConstant() {
	return false;
    }

    private static Class returnType = null;

    public Class getResultType() {
	// A param can receive any value from its caller, so its type is the general ExpressionValue
	// class, looked up once and kept in a static field.
	if (isParam) {
	    if (returnType == null)
		returnType
		    = XPathUtil.doGetClass("com.novell.xml.xpath.ExpressionValue");
	    return returnType;
	} else if (select != null) 
	    return select.getResultType();
	else if (getTemplates().length == 0) {
	    return StringValue.getArgType();
	}
	else {
	    return ResultTreeFragment.getArgType();
	}
    }

    public void registerForReset(XPathResetRegistrar registrar) {
	// Worked trace: the first call makes the level 1 and registers select. A nested call on the
	// same object makes it 2 and skips. Each call lowers the level again on exit.
	if (++level == 1) {
	    if (select != null)
		select.registerForReset(registrar);
	}
	level--;
    }

}
