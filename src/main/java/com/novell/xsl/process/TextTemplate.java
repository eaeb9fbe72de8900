/*
 * Writes one fixed piece of text to the result handler each time it is instantiated. For a
 * Serializer, text escaping is set from the stored flag just around the characters call and then
 * set back to false; any other handler gets the characters unchanged. Exceptions from the result
 * handler are caught and passed to env.reportError, using this template's namespace context node.
 */
package com.novell.xsl.process;

import com.novell.xml.util.XMLUtil;
import com.novell.xsl.XSLException;
import com.novell.xsl.debug.Trace;
import com.novell.xsl.result.IllegalNodeException;
import com.novell.xsl.result.ResultException;
import com.novell.xsl.result.ResultHandler;
import com.novell.xsl.result.Serializer;
import com.novell.xsl.util.Util;

import java.io.PrintWriter;

import org.w3c.dom.Node;

public class TextTemplate implements Template {

    private final String text;
    private final boolean noEscaping;
    private final Node nsContext;

    public TextTemplate(String text, boolean noEscaping, Node nsContext) {
        this.text = text;
        this.noEscaping = noEscaping;
        this.nsContext = nsContext;
    }

    public String getText() {
	return text;
    }

    public void instantiate(ProcessingEnv env,
                            Node currentNode,
                            ResultHandler result)
        throws XSLException
    {
        Trace.traceTemplate(XMLUtil.quote(text,50));

        try {
            // Escaping is switched only for this one characters call and is set back to false
            // afterwards, so text written later by other templates is escaped again.
            if (result instanceof Serializer) {
                ((Serializer) result).noTextEscaping(noEscaping);
                result.characters(text);
                ((Serializer) result).noTextEscaping(false);
            }
            else {
                result.characters(text);
            }
        }
        catch (IllegalNodeException e) {
            // An illegal-node failure is reported with code pe7 and no message; any other
            // ResultException is reported as pe8 with the exception's message.
            env.reportError(getNamespaceContext(), "pe7");
        }
        catch (ResultException e) {
            env.reportError(getNamespaceContext(), "pe8", e.getMessage());
        }
    }

    public Node getNamespaceContext() {
        return nsContext;
    }

    /**
     * The dump prints the text through the same XMLUtil.quote call the trace uses, indented to the
     * given level.
     */
    public void dump(PrintWriter out, int indent) {
	Util.indent(out, indent);
	out.println(XMLUtil.quote(text,50));
    }
}
