package com.novell.xsl.process;

import com.novell.xml.util.ExpandedQName;
import com.novell.xsl.XSLException;
import com.novell.xsl.debug.Trace;
import com.novell.xsl.result.ResultHandler;
import com.novell.xsl.util.Util;

import java.io.PrintWriter;

import org.w3c.dom.Node;

public class CallTemplate extends TemplateCollection
{
    private final ExpandedQName templateName;

    public CallTemplate(ExpandedQName templateName, Template[] templates, Node nsContext)
    {
        super(templates, nsContext);
        this.templateName = templateName;
    }

    public void instantiate(ProcessingEnv env,
                            Node          currentNode,
                            ResultHandler result) throws XSLException
    {
        Trace.traceTemplate("call-template "+templateName.getQName());

        // Named rules come from the stylesheet. A missing name reports pe9 and writes nothing.
        Rule template = env.getStylesheet().getTemplateRules().getNamedRule(templateName);
        if (template == null)
        {
            env.reportError(getNamespaceContext(), "pe9", templateName.getQName());
            return;
        }

        // xsl:template variables are in scope only in the
        // context of the xsl:template, not the caller.
        // However top-level variables can be accessed from within
        // an xsl:template and are supposed to have been evaluated
        // BEFORE all xsl:templates! Hence the content
        // of xsl:call-template, which may contain xsl:with-param
        // elements, should NOT have any access to either
        // local variables or local parameters.
        env.pushParameters();
        env.pushVariables();

        try
        {
            // Pushed inside the parameter and variable frames so the namespace-context changes
            // made by with-param do not leak.
            env.getContext().pushState();

            try
            {
                // with-param values are instantiated into the fresh parameter frame, each under
                // its own namespace context, before the named rule runs with ANY_MODE.
                if (getTemplates().length > 0)
                {
                    Template[] templates = getTemplates();
                    for (int i = 0; i < templates.length; i++)
                    {
                        env.getContext().setNamespaceContext(templates[i].getNamespaceContext());
                        templates[i].instantiate(env, currentNode, result);
                    }
                }
                ((TemplateRule) template).instantiate(env, currentNode, Mode.ANY_MODE, result);
            }
            finally
            {
                env.getContext().popState();
            }
        }
        finally
        {
            // Frames are popped in reverse order of pushing, even if the called rule throws.
            env.popVariables();
            env.popParameters();
        }
    }

    public void dump(PrintWriter out, int indent)
    {
        Util.indent(out, indent);
        out.println("call-template name="+templateName.getQName());

        super.dump(out, indent+1);
    }
}
