/*
 * Filter step that evaluates an expression to a node-set and keeps the nodes the predicate
 * accepts. The node-set is set as the context's node list for the predicate's run, and the
 * context's previous list and namespace node are restored afterwards. Result nodes are collected
 * into a new NodeSet in the order the predicate returns them.
 */
package com.novell.xml.xpath;

import org.w3c.dom.Node;

public class FilterExpr extends NodeSetExpr implements Expression
{
    public FilterExpr (Expression expr, Predicate predicate)
    {
	this.expr = expr;
	this.predicate = predicate;
    }

    public String toString ()
    {
	return expr.toString () + predicate.toString ();
    }

    /**
     * Evaluates the expression to a node-set and returns the nodes
     * of it that pass the predicate.
     */
    public ExpressionValue evaluate (Node contextNode, ExpressionContext context)
	throws XPathEvaluationException
    {
	// Throws if the expression's result cannot become a node-set.
	NodeSet tmp = expr.evaluate (contextNode, context).getNodeSetValue ();
	context.pushState ();
	try {
	    // The predicate reads position and size from this list through the context, so it must be
	    // set before predicate.setup.
	    context.setContextNodeList (tmp);
	    predicate.setup (context);
	    NodeSet result = new NodeSet ();
	    for (Node node = predicate.first (); node != null; 
		 node = predicate.next ()) {
		result.add (node);
	    }
	    return result;
	} finally {
	    // Runs even when evaluation throws, so the outer context list comes back and the predicate
	    // is released.
	    context.popState ();
	    predicate.done ();
	}
    }

    /**
     * Only the filtered expression is registered.
     */
    public void registerForReset (XPathResetRegistrar registrar)
    {
	expr.registerForReset (registrar);
    }

    private Expression expr;
    private Predicate predicate;
}
