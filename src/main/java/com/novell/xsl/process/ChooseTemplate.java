/*
 * Implements xsl:choose. The when templates are kept in the inherited template collection, along
 * with an optional otherwise template. On instantiation each when is tested in array order against
 * the current node, and only the first one whose test is true is instantiated. If none is true and
 * an otherwise template exists, that one is instantiated instead. Context state is pushed before
 * the tests and popped in a finally block, so the namespace context set for each test does not
 * leak back to the caller.
 */
package com.novell.xsl.process;

import com.novell.xsl.XSLException;
import com.novell.xsl.debug.Trace;
import com.novell.xsl.result.ResultHandler;
import com.novell.xsl.util.Util;

import java.io.PrintWriter;

import org.w3c.dom.Node;

/**
 * Class implementing the &lt;xsl:choose&gt; template.
 *
 */
public class ChooseTemplate extends TemplateCollection {

    //-------------------------------------------------------------------------
    // Constructors
    //-------------------------------------------------------------------------

   /**
    * Creates a ChooseTemplate object.
    * @param whenTemplates A collection of &lt;xsl:when&gt; templates to be
    *                      applied.
    * @param otherwiseTemplate The &lt;xsl:otherwise&gt; template, which is
    *                          invoked if none of the &lt;xsl:when&gt; templates
    *                          are applied.
    */
    public ChooseTemplate(WhenTemplate[] whenTemplates,
                          OtherwiseTemplate otherwiseTemplate,
                          Node nsContext) {
        // The when templates become the collection's templates, and instantiate casts each entry
        // back to WhenTemplate, so only WhenTemplate objects or null may be passed.
        super(whenTemplates, nsContext);
        this.otherwiseTemplate = otherwiseTemplate;
    }

    //-------------------------------------------------------------------------
    // Public methods
    //-------------------------------------------------------------------------

   /**
    * Returns the &lt;xsl:otherwise&gt; template.
    */
    public OtherwiseTemplate getOtherwiseTemplate() {
        return otherwiseTemplate;
    }

    //-------------------------------------------------------------------------
    // Template interface
    //-------------------------------------------------------------------------

    public void instantiate(ProcessingEnv env,
                            Node currentNode,
                            ResultHandler result)
        throws XSLException {
        Trace.traceTemplate("choose");
        // Pushing state lets each branch change the namespace context freely; the finally block
        // pops it on the early return and on an exception alike.
        env.getContext().pushState();
        try {
            Template[] whenTemplates = getTemplates();
            for (int i = 0; i < whenTemplates.length; i++) {
                WhenTemplate when = (WhenTemplate)whenTemplates[i];
                if (when != null) {
                    // Each test is evaluated in its own when element's namespace context, so
                    // prefixes in the test expression resolve as they were written in the
                    // stylesheet.
                    env.getContext().setNamespaceContext(
                        when.getNamespaceContext());
                    if (when != null && when.isTrue(currentNode, env)) {
                        // Only the first true branch runs, and the return skips the remaining
                        // whens and the otherwise while still passing through finally. Example:
                        // with tests false, true, true, only the second branch is instantiated.
                        whenTemplates[i].instantiate(env, currentNode, result);
                        return;
                    }
                }
            }
            // This is reached only when no when test was true, including when the array is empty;
            // a null otherwise means the choose writes nothing.
            if (otherwiseTemplate != null) {
                env.getContext().setNamespaceContext(
                    otherwiseTemplate.getNamespaceContext());
                otherwiseTemplate.instantiate(env, currentNode, result);
            }
        }
        finally {
            env.getContext().popState();
        }
    }

    public void dump(PrintWriter out, int indent) {
        Util.indent(out, indent);
        out.println("choose");
        // The when templates print one level deeper than the choose label, and the otherwise
        // follows at that same depth.
        super.dump(out, indent + 1);
        if (otherwiseTemplate != null) {
            otherwiseTemplate.dump(out, indent + 1);
        }
    }

    //-------------------------------------------------------------------------
    // Private variables
    //-------------------------------------------------------------------------

    private final OtherwiseTemplate otherwiseTemplate;   // can be null
}
