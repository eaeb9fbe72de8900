/*
 * Implements xsl:fallback as a plain container. Instantiating it runs its body templates on the
 * current node into the same result, with no test and no change of context.
 */
package com.novell.xsl.process;

import com.novell.xsl.XSLException;
import com.novell.xsl.debug.Trace;
import com.novell.xsl.result.ResultHandler;
import com.novell.xsl.util.Util;

import java.io.PrintWriter;

import org.w3c.dom.Node;

/**
 * Class implementing the &lt;xsl:fallback&gt; template.
 *
 */
public class FallbackTemplate extends TemplateCollection {

    //-------------------------------------------------------------------------
    // Constructors
    //-------------------------------------------------------------------------

   /**
    * Creates a FallbackTemplate object.
    * @param templates Collection of templates to be applied.
    */
    public FallbackTemplate(Template[] templates,
                            Node nsContext) {
        // The body templates and the namespace context are held by TemplateCollection, which
        // instantiateTemplates reads.
        super(templates, nsContext);
    }

    //-------------------------------------------------------------------------
    // Template interface
    //-------------------------------------------------------------------------

    public void instantiate(ProcessingEnv env,
                            Node currentNode,
                            ResultHandler result)
        throws XSLException {
        Trace.traceTemplate("fallback");
        // Nothing in this method checks whether a fallback should apply, so every call produces
        // the body's output.
        instantiateTemplates(env, currentNode, result);
    }

    public void dump(PrintWriter out, int indent) {
        Util.indent(out, indent);
        out.println("fallback");
        // The body dumps one level deeper than the "fallback" label.
        super.dump(out, indent + 1);
    }
}
