/*
 * One branch of a choice. isTrue evaluates the test against the current node and converts the
 * result to a boolean, and instantiate runs the children into the given result. instantiate does
 * not check the test itself, so isTrue has to be consulted first.
 */
package com.novell.xsl.process;

import com.novell.xml.xpath.Expression;
import com.novell.xml.xpath.XPathEvaluationException;
import com.novell.xsl.XSLException;
import com.novell.xsl.debug.Trace;
import com.novell.xsl.result.ResultHandler;
import com.novell.xsl.util.Util;

import java.io.PrintWriter;

import org.w3c.dom.Node;

public class WhenTemplate extends TemplateCollection {

    private final Expression test;

    public WhenTemplate(Expression test, 
                        Template[] templates,
                        Node nsContext) {
        super(templates, nsContext);

        this.test = test;
    }

    public Expression getTest() {
        return test;
    }

    public boolean isTrue(Node currentNode, ProcessingEnv env)
        throws XSLException
    {
	try {
	    return env.getContext().evaluate(currentNode, test).getBooleanValue();
	}
	catch (XPathEvaluationException e) {
	    // An evaluation error is reported as pe2, and the test then counts as false.
	    env.reportError(getNamespaceContext(), "pe2", e.getMessage());
	}
	return false;
    }

    public void instantiate(ProcessingEnv env,
                            Node currentNode,
                            ResultHandler result)
        throws XSLException
    {
        Trace.traceTemplate("when");
	instantiateTemplates(env, currentNode, result);
    }

    /**
     * Prints a when label, then the test and the child templates, both one level deeper.
     */
    public void dump(PrintWriter out, int indent) {
	Util.indent(out, indent);
	out.println("when");
	test.dump(out, indent+1);
        super.dump(out, indent+1);
    }
}
