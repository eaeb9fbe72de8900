/*
 * Implements xsl:if by evaluating the test expression at the current node and instantiating the
 * body templates with that same node only when the value converts to true. Unlike for-each, it
 * pushes no context state and leaves the context node list unchanged. An XPath evaluation failure
 * is reported as "pe2", and the body is then skipped.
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

public class IfTemplate extends TemplateCollection
{
  public IfTemplate (Expression test,
                     Template[] templates,
                     Node namespaceContext)
  {
    super (templates, namespaceContext);
    
    this.test = test;
  }
  
  public Expression getTest ()
  {
    return test;
  }
  
  public void instantiate (ProcessingEnv env, Node node, ResultHandler handler)
    throws XSLException
  {
    Trace.traceTemplate ("if");
    try
    {
      // Any value type is accepted; the conversion to boolean is left to the value's
      // getBooleanValue.
      boolean success = env.getContext().evaluate (node, test).getBooleanValue();
      
      if (success)
        instantiateTemplates (env, node, handler);
    }
    catch (XPathEvaluationException ex)
    {
      env.reportError (getNamespaceContext(), "pe2", ex.getMessage());
    }
  }
  
  public void dump (PrintWriter writer, int indentation)
  {
    Util.indent (writer, indentation);
    writer.println ("if");
    
    // The test expression and the body are both printed one level below the "if" label.
    test.dump (writer, indentation + 1);
    super.dump (writer, indentation + 1);
  }
  
  private final Expression test;
}
