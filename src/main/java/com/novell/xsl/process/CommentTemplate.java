/*
 * Implements xsl:comment. The body templates are instantiated into a separate text-only result,
 * and the collected string is made into legal comment text before it is handed to the real result
 * handler. A space is inserted into every "--" pair, and a space is appended after a trailing '-'.
 * Each of these repairs reports error pe10, and processing continues with the repaired text.
 */
package com.novell.xsl.process;

import com.novell.xsl.XSLException;
import com.novell.xsl.debug.Trace;
import com.novell.xsl.result.IllegalNodeException;
import com.novell.xsl.result.ResultException;
import com.novell.xsl.result.ResultHandler;
import com.novell.xsl.result.TextResultHandler;
import com.novell.xsl.util.Util;

import java.io.PrintWriter;

import org.w3c.dom.Node;

/**
 * Class implementing the &lt;xsl:comment&gt; template.
 *
 */
public class CommentTemplate extends TemplateCollection {

    //-------------------------------------------------------------------------
    // Constructors
    //-------------------------------------------------------------------------

   /**
    * Creates a CommentTemplate object.
    * @param templates Collection of templates to be applied to produce the text
    *                  of the comment.
    */
    public CommentTemplate(Template[] templates,
                           Node nsContext) {
        super(templates, nsContext);
    }

    //-------------------------------------------------------------------------
    // Template interface
    //-------------------------------------------------------------------------

    public void instantiate(ProcessingEnv env,
                            Node currentNode,
                            ResultHandler result)
        throws XSLException {
        Trace.traceTemplate("comment");
        // Collecting into a TextResultHandler yields the whole comment as one string, which the
        // repair below needs before anything is written.
        TextResultHandler textResult = new TextResultHandler();
        instantiateTemplates(env, currentNode, textResult);

        String value = textResult.getText();

        // Comments cannot contain "--" or terminate with '-'.
        // Strip occurrences of -- by inserting space between...
        int i = value.lastIndexOf("--");
        if (i >= 0) {
            env.reportError(getNamespaceContext(), "pe10");
            StringBuffer buf = new StringBuffer(value);
            do {
                buf.insert(i + 1, ' ');
                // Searching the unmodified value from i - 1 also catches overlapping pairs. For
                // "a---" the matches are at 2 and then at 1, which gives "a- - -".
                i = value.lastIndexOf("--", i - 1);
            } while (i >= 0);
            value = buf.toString();
        }
        // This check runs after the pair repair, which can itself leave a trailing '-', as in "a-
        // - -" above, which becomes "a- - - ".
        if (value.endsWith("-")) {
            env.reportError(getNamespaceContext(), "pe10");
            value = value + " ";
        }

        try {
            result.comment(value);
        }
        catch (IllegalNodeException e) {
            env.reportError(getNamespaceContext(), "pe7");
        }
        catch (ResultException e) {
            env.reportError(getNamespaceContext(), "pe8", e.getMessage());
        }
    }

    public void dump(PrintWriter out, int indent) {
        Util.indent(out, indent);
        out.println("comment");
        super.dump(out, indent);
    }
}
