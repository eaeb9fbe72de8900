/*
 * Runs its child templates on the current node into the given result after tracing "otherwise",
 * and tests no condition of its own. dump prints the label and then the children one indent level
 * deeper.
 */
package com.novell.xsl.process;

import com.novell.xsl.XSLException;
import com.novell.xsl.debug.Trace;
import com.novell.xsl.result.ResultHandler;
import com.novell.xsl.util.Util;

import java.io.PrintWriter;

import org.w3c.dom.Node;

public class OtherwiseTemplate
    extends TemplateCollection
{
    public OtherwiseTemplate(Template[] templates, Node nsContext) {
        super(templates, nsContext);
    }

    public void instantiate(ProcessingEnv env, Node currentNode, ResultHandler result)
        throws XSLException
    {
        Trace.traceTemplate("otherwise");

        instantiateTemplates(env, currentNode, result);
    }

    public void dump(PrintWriter out, int indent) {
        Util.indent(out, indent);
        out.println("otherwise");
        super.dump(out, indent+1);
    }
}
