/*
 * Runs xsl:apply-imports. When the environment has a current rule, processing of the current node
 * is handed to env.processWithImports, which writes into the same result handler; otherwise error
 * pe1 is reported and nothing is written. The namespace context node is only stored and returned
 * for error reports.
 */
package com.novell.xsl.process;

import com.novell.xsl.XSLException;
import com.novell.xsl.debug.Trace;
import com.novell.xsl.result.ResultHandler;
import com.novell.xsl.util.Util;

import java.io.PrintWriter;

import org.w3c.dom.Node;

/**
  * Executable representation of xsl:apply-imports.
*/
public class ApplyImportsTemplate implements Template
{
    private final Node nsContext;

    public ApplyImportsTemplate(Node nsContext)
    {
        this.nsContext = nsContext;
    }

    public void instantiate(ProcessingEnv env,
                            Node          currentNode,
                            ResultHandler result) throws XSLException
    {
        Trace.traceTemplate("apply-imports");
        Rule currentRule = env.getCurrentRule();
        // The current rule is only checked for presence and is not passed on.
        if (currentRule == null)
        {
            env.reportError(getNamespaceContext(), "pe1");
        }
        else
        {
            env.processWithImports(currentNode, result);
        }
    }

    public void dump(PrintWriter out, int indent)
    {
        Util.indent(out, indent);
        out.println("apply-imports");
    }

    public Node getNamespaceContext()
    {
        return nsContext;
    }
}
