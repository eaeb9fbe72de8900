/*
 * Builds a processing instruction in the result. The target is the string value of the name
 * expression, evaluated on the current node, and the body is the text produced by running the
 * children into a TextResultHandler. A name error or an invalid target is reported through env and
 * ends the call with nothing written. Every "?>" in the body is reported but repaired rather than
 * rejected, and failures from the result handler are mapped to their own error codes.
 */
package com.novell.xsl.process;

import com.novell.xml.util.XMLUtil;
import com.novell.xml.xpath.Expression;
import com.novell.xml.xpath.XPathEvaluationException;
import com.novell.xsl.XSLException;
import com.novell.xsl.debug.Trace;
import com.novell.xsl.result.IllegalNameException;
import com.novell.xsl.result.IllegalNodeException;
import com.novell.xsl.result.ResultException;
import com.novell.xsl.result.ResultHandler;
import com.novell.xsl.result.TextResultHandler;
import com.novell.xsl.util.Util;

import java.io.PrintWriter;

import org.w3c.dom.Node;

public class PITemplate
    extends TemplateCollection
{
    public PITemplate(Expression name,
                      Template[] children,
                      Node nsNode)
    {
        super(children, nsNode);
        this.name = name;
    }

    private final Expression name;

    public void instantiate(ProcessingEnv env, Node currentNode, ResultHandler result)
        throws XSLException
    {
        Trace.traceTemplate("processing-instruction");

        String targetName;
        try {
            // Evaluation failures are reported as expression errors and the instruction is
            // skipped.
            targetName = env.getContext().evaluate(currentNode, name).getStringValue();
        } catch (XPathEvaluationException e) {
            env.reportError(getNamespaceContext(), ProcessException.EXPRESSION_ERROR, e.getMessage());
            return;
        }
        // The target must pass both checks; a target such as "1x" fails the NCName test.
        if (!XMLUtil.isNCName(targetName) ||
            !XMLUtil.isPITarget(targetName)) { // XML not allowed
            env.reportError(getNamespaceContext(), ProcessException.INVALID_NAME, targetName);
            return;
        }

        TextResultHandler textResult = new TextResultHandler();
        instantiateTemplates(env, currentNode, textResult);
        String value = textResult.getText();
        // Repairs each "?>" by inserting a space after the '?', working from the last match
        // backwards so that earlier indices in the unchanged value still match positions in buf.
        // For "a?>b?>" the matches at 4 and then 1 give "a? >b? >".
        int i = value.lastIndexOf("?>");
        if (i >= 0) {
            env.reportError(getNamespaceContext(), ProcessException.INVALID_VALUE);
            StringBuffer buf = new StringBuffer(value);
            do {
                buf.insert(i+1, ' ');
                // Searching from i-2 skips no match, because a match at i-1 would need '>' where
                // value has '?'.
                i = value.lastIndexOf("?>", i-2);
            } while (i >= 0);
            value = buf.toString();
        }

        // Each result failure is reported with its own code, and the call then returns normally.
        try {
            result.processingInstruction(targetName, value);
        } catch (IllegalNameException e) {
            env.reportError(getNamespaceContext(), ProcessException.INVALID_NAME, targetName);
        } catch (IllegalNodeException e) {
            env.reportError(getNamespaceContext(), ProcessException.INVALID_PARENT);
        } catch (ResultException e) {
            env.reportError(getNamespaceContext(), ProcessException.RESULT_HANDLER_ERROR, e.getMessage());
        }
    }

    public void dump(PrintWriter out, int indent) {
        Util.indent(out, indent);
        out.println("processing-instruction");
        Util.indent(out, indent+1);
        out.println("name");
        name.dump(out, indent+2);
        super.dump(out, indent);
    }
}
