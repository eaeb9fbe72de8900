/*
 * Implements xsl:for-each by evaluating the select expression at the current node, optionally
 * sorting the resulting node set, and instantiating the body templates once per node in list
 * order. The selected list is installed as the context node list between a pushState and popState
 * on the expression context, and the current rule is set to null for the duration. Both are undone
 * in nested finally blocks, so they are restored even when the body throws. XPath evaluation
 * failures are reported through the environment as "pe2" instead of propagating.
 */
package com.novell.xsl.process;

import com.novell.xml.xpath.ContextNodeList;
import com.novell.xml.xpath.Expression;
import com.novell.xml.xpath.ExpressionValue;
import com.novell.xml.xpath.XPathEvaluationException;
import com.novell.xsl.XSLException;
import com.novell.xsl.debug.Trace;
import com.novell.xsl.result.ResultHandler;
import com.novell.xsl.util.Util;

import java.io.PrintWriter;

import org.w3c.dom.Node;

public class ForEachTemplate extends TemplateCollection
{
  public ForEachTemplate (Expression select,
                          Template[] templates,
                          SortCriteria sortCriteria,
                          Node namespaceContext)
  {
    // The superclass holds the body templates and the stylesheet node whose namespaces resolve
    // names; getNamespaceContext() later supplies it for error reports.
    super (templates, namespaceContext);
    
    this.select       = select;
    this.sortCriteria = sortCriteria;
  }
  
  public Expression getSelect ()
  {
    return select;
  }
  
  public SortCriteria getSortCriteria ()
  {
    return sortCriteria;
  }
  
  public void instantiate (ProcessingEnv env, Node node, ResultHandler handler)
    throws XSLException
  {
    Trace.traceTemplate ("for-each");
        
    // No current rule while the for-each body is instantiated.
    env.pushCurrentRule (null);
    
    try
    {
      // Pushing state first means the context node list set below replaces the caller's list only
      // until popState; the inner finally undoes this before the outer finally pops the rule,
      // reversing the order of the pushes.
      env.getContext().pushState();
    
      try
      {
        ContextNodeList nodeList =
          env.getContext().evaluate (node, select).getNodeSetValue();

        Trace.traceSelect (select, (ExpressionValue) nodeList);
        
        // Without sort criteria the nodes are processed in the order the evaluation returned them.
        if (sortCriteria != null)
          nodeList = sortCriteria.sort (env, node, nodeList);
        
        // The body's expressions see the selected list as their context node list rather than the
        // caller's list.
        env.getContext().setContextNodeList (nodeList);
    
        // The node parameter is reused as the loop cursor; an empty node set yields null here, so
        // the body never runs.
        node = nodeList.first();
      
        while (node != null)
        {
          instantiateTemplates (env, node, handler);
          node = nodeList.next();
        }      
      }
      catch (XPathEvaluationException ex)
      {
        // A failure during evaluation or sorting stops the loop, and the remaining nodes are not
        // processed.
        env.reportError (getNamespaceContext(), "pe2", ex.getMessage());
      }
      finally
      {
        env.getContext().popState();
      }
    }
    finally
    {
      env.popCurrentRule();
    }
    
  }
  
  /**
   * The select expression is printed two levels deeper than the for-each label, under a "select"
   * heading, and the body is printed one level deeper.
   */
  public void dump (PrintWriter writer, int indentation)
  {
    Util.indent (writer, indentation);  
    writer.println ("for-each");
    
    Util.indent (writer, indentation + 1);
    writer.println ("select");
    select.dump (writer, indentation + 2);
    
    if (sortCriteria != null)
      sortCriteria.dump (writer, indentation + 2);
    
    super.dump (writer, indentation + 1);
  }
  
  private final Expression    select;
  private final SortCriteria  sortCriteria;
}
