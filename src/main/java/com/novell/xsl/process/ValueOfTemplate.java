/*
 * Evaluates an XPath expression against the current node and writes its string value to the result
 * handler. An empty string produces no characters call at all. For a Serializer, text escaping
 * follows the stored flag just for this write and is then set back to false. Failures from
 * evaluation or from the result handler are reported through env.reportError with a code instead
 * of being thrown, so this node then produces no text.
 */
package com.novell.xsl.process;

import com.novell.xml.xpath.Expression;
import com.novell.xml.xpath.ExpressionValue;
import com.novell.xml.xpath.XPathEvaluationException;
import com.novell.xsl.XSLException;
import com.novell.xsl.debug.Trace;
import com.novell.xsl.result.IllegalNodeException;
import com.novell.xsl.result.ResultException;
import com.novell.xsl.result.ResultHandler;
import com.novell.xsl.result.Serializer;
import com.novell.xsl.util.Util;

import java.io.PrintWriter;

import org.w3c.dom.Node;

public class ValueOfTemplate implements Template {

    private final Expression stringExpr;
    private final boolean noEscaping;
    private final Node nsContext;

    public ValueOfTemplate(Expression stringExpr, 
                           boolean noEscaping,
                           Node nsContext)
    {
        this.stringExpr = stringExpr;
        this.noEscaping = noEscaping;
        this.nsContext  = nsContext;
    }

    public Expression getExpr() {
	return stringExpr;
    }

    public void instantiate(ProcessingEnv env,
                            Node currentNode,
                            ResultHandler result)
        throws XSLException
    {
        Trace.traceTemplate("value-of");
        try {
            ExpressionValue value = env.getContext().evaluate(currentNode, 
							      stringExpr);
            Trace.traceSelect(stringExpr, value);
	    String stringValue = value.getStringValue();
	    // This if has no braces, so its body is the whole if/else below; an empty string skips
	    // output on both kinds of handler.
	    if (stringValue.length() > 0)
		if (result instanceof Serializer) {
		    ((Serializer) result).noTextEscaping(noEscaping);
		    result.characters(value.getStringValue());
		    ((Serializer) result).noTextEscaping(false);
		}
		else {
		    result.characters(value.getStringValue());
		}
        }
        catch (IllegalNodeException e) {
            env.reportError(getNamespaceContext(), "pe7");
        }
        catch (ResultException e) {
            env.reportError(getNamespaceContext(), "pe8", e.getMessage());
        }
	catch (XPathEvaluationException e) {
	    // An XPath evaluation failure is reported as pe2 with its message, and nothing is written.
	    env.reportError(getNamespaceContext(), "pe2", e.getMessage());
	}

    }

    public Node getNamespaceContext() {
        return nsContext;
    }

    /**
     * Prints a value-of label, then an expression header at the same indent, then the expression
     * itself one level deeper.
     */
    public void dump(PrintWriter out, int indent) {
	Util.indent(out, indent);
	out.println("value-of");
	Util.indent(out, indent);
	out.println("    expression");
	stringExpr.dump(out, indent+1);
    }
}
