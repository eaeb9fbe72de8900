/*
 * Evaluates the left expression to a node set, then evaluates the right path from each of its
 * nodes in turn and returns the union of the results.
 */
package com.novell.xml.xpath;

import org.w3c.dom.Node;

public class PathExpr extends NodeSetExpr implements Expression
{
   private Expression           lhs;
   private RelativeLocationPath rhs;

	public PathExpr( Expression lhs, RelativeLocationPath rhs)
	{
      this.lhs = lhs;
      this.rhs = rhs;
	}

	public ExpressionValue evaluate( Node contextNode, ExpressionContext context)
		throws XPathEvaluationException
	{
      NodeSet contextNodeList = lhs.evaluate( contextNode, context).getNodeSetValue();
      // Pushing state lets the left node set act as the context node list; finally restores it
      // even when evaluation throws.
      context.pushState();
		try
		{
      	context.setContextNodeList( contextNodeList);
	      NodeSet result = new NodeSet();
			contextNode = contextNodeList.first();
	      while (contextNode != null)
   	   {
				result.union ( rhs.evaluate( contextNode, context).getNodeSetValue());
            contextNode = contextNodeList.next();
         }
         return result;
		}
		finally
		{
			context.popState();
		}
	}

	public void registerForReset(XPathResetRegistrar registrar)
	{
      lhs.registerForReset(registrar);
	}
}
