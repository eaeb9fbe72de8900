/*
 * Computes the value of a parameter and binds it in the env under its name, instead of storing it
 * in currentValue. The value comes from select if present, otherwise from a result tree fragment
 * built by running the child templates.
 */
package com.novell.xsl.process;

import com.novell.xml.util.ExpandedQName;
import com.novell.xml.xpath.Expression;
import com.novell.xml.xpath.ExpressionValue;
import com.novell.xml.xpath.XPathEvaluationException;
import com.novell.xsl.XSLException;
import com.novell.xsl.debug.Trace;
import com.novell.xsl.result.FragmentHandler;
import com.novell.xsl.result.ResultHandler;
import com.novell.xsl.util.Util;

import java.io.PrintWriter;

import org.w3c.dom.Node;

public class WithParamTemplate extends VariableTemplate {

    public WithParamTemplate(ExpandedQName name,
                             Expression select,
                             Template[] templates,
                             Node nsContext)
    {
	// Passing true for the param flag makes getResultType report the general ExpressionValue class
	// and makes the inherited dump print "param".
	super(name, select, templates, true, nsContext);
    }

    public void instantiate(ProcessingEnv env,
                            Node currentNode,
                            ResultHandler result)
        throws XSLException
    {
        Trace.traceTemplate("with-param");
	try {
	    ExpressionValue value;
	    if (getSelect() != null) {
                value = env.getContext().evaluate(currentNode, getSelect());
                Trace.traceSelect(getSelect(), value);
            }
	    else {
		// Unlike VariableTemplate, no select and no children still produces a fragment here, so
		// the parameter gets an empty result tree fragment rather than an empty string.
		FragmentHandler fragmentHandler
		    = new FragmentHandler(env.getNodeFactory());
		instantiateTemplates(env, currentNode, fragmentHandler);
		value = new ResultTreeFragment(fragmentHandler.getFragment());
	    }
	    // The binding happens only after the value is computed; when evaluation fails, pe2 is
	    // reported and nothing is bound.
	    env.bindParameter(getName(), value);
	}
	catch (XPathEvaluationException e) {
	    env.reportError(getNamespaceContext(), "pe2", e.getMessage());
	}
    }

    public void dump(PrintWriter out, int indent) {
	Util.indent(out, indent);
	out.println("with-param:");
        // The inherited dump follows one level deeper and, because the param flag is true, labels
        // the entry "param".
        super.dump(out, indent+1);
    }
}
