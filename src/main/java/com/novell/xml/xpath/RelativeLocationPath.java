package com.novell.xml.xpath;

import org.w3c.dom.Node;

public class RelativeLocationPath extends NodeSetExpr implements Expression
{
	/**
	* Relative Location Path class contructor -- creates the list of steps
	*/
	public RelativeLocationPath( Step step)
	{
		steps = new Step[1];
		steps[0] = step;
	}

	/**
	* Relative Location Path class contructor -- takes list of steps
	*/
	public RelativeLocationPath( Step[] steps)
	{
		this.steps = steps;
	}

	/**
	* Relative Location Path class constructor -- concatenates the steps of two paths.
	* @param lhs  RelativeLocationPath supplying the leading steps.
	* @param rhs  RelativeLocationPath supplying the trailing steps.
	*/
	public RelativeLocationPath( RelativeLocationPath lhs, RelativeLocationPath rhs)
	{
		// This copies references into a fresh array, so the two source paths are left unchanged
		// and can share Step objects.
		steps = new Step[lhs.steps.length + rhs.steps.length];
		int i;
		for (i=0; i < lhs.steps.length; i++)
		steps[i] = lhs.steps[i];
		for (int j=0; j < rhs.steps.length; j++,i++)
		steps[i] = rhs.steps[j];
	}

	/*
	* Return string of expression
	* @return        String representation of this object
	*/
	public String toString()
	{
		// This assumes at least one step, which every constructor except the array one guarantees.
		String result = steps[0].toString();
		for (int i=1; i < steps.length; i++)
		result += "/" + steps[i].toString();
		return result;
	}

	/*
	* Return the nodes selected by this path from the context node
	* @param contextNode  node the path is evaluated from
	* @param context      ExpressionContext
	*/
	public ExpressionValue evaluate (Node contextNode, ExpressionContext context)
		throws XPathEvaluationException
	{
		NodeSet nodeSet = new NodeSet();
		evalStep (nodeSet, 0, contextNode, context);
		return nodeSet;
	}

	/**
	 * Evaluate the ith step from the given node. If all steps have been applied, the node is added to the
	 * resultant nodeset and this evaluation is completed. Otherwise each node selected by the ith step is
	 * evaluated against the next step, with the same nodeset and context being carried through.
	 */
	protected void evalStep( NodeSet result, int index, Node contextNode, ExpressionContext context)
		throws XPathEvaluationException
	{
		// Once every step has been applied, the node reached is a result; duplicates from
		// different routes are left to NodeSet.add.
		if (index >= steps.length)
		{
			result.add (contextNode);
			return;
		}
		// Each Step object is reused for every node at its depth, so setup and done bracket one
		// iteration; recursion finishes the inner steps before next() is called.
		steps[index].setup( contextNode, context);
		Node node = steps[index].first();
		while ( node != null)
		{
			evalStep( result, index+1, node, context);
			node = steps[index].next();
		}
		steps[index].done();
	}

	private Step[] steps;
}
