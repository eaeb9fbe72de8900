package com.novell.xml.xpath;

import org.w3c.dom.Node;

/**
 *   The implementation of a predicate. A predicate is composed of an expression
 *   which is evaluated against each node of the current context in order to
 *   filter it. The predicate is comparable to a Java Iterator class.
 */
public class Predicate implements ContextNodeList
{
	/**
	 *   Build a predicate. The predicte uses the expression to determine the truth
	 *   of the context the predicate is present in.
	 *   @param expr    The expression representing the predicate function.
	 */
	public Predicate (Expression expr)
	{
		this.expr = expr;
	}

	public String toString()
	{
		return "[" + expr.toString() + "]";
	}

	public void setup (ExpressionContext context)
	{
		this.context = context;
	}

	public void done()
	{
		context = null;
	}

	public Node first()
		throws XPathEvaluationException
	{
		// first() resets position and count, so calling it again restarts the filtered iteration.
		init();
		if (context == null)
			return null;
		currentNode = context.first();
		while (currentNode != null && !evaluate (currentNode))
			currentNode = context.next();
		// Position counts only the nodes that pass, so it is 1-based for callers: after the first
		// match it is 1.
		return incPosition (currentNode);
	}

	public Node next()
		throws XPathEvaluationException
	{
		if (context == null)
			return null;
		currentNode = context.next();
		while (currentNode != null && !evaluate (currentNode))
			currentNode = context.next();
		return incPosition (currentNode);
	}

	public int position()
	{
		return index;
	}

	public int count()
		throws XPathEvaluationException
	{
		if (count == -1)
		{
			// Counting runs the iteration to the end and then rewinds to the mark, so the caller's
			// current node is unchanged; the result is cached until first() resets it.
			ContextListMark mark = getMark();
			// Setting count before iterating keeps a nested count() call on this predicate from
			// recursing; that call sees the partial value instead.
			count = position();
			while (next() != null)
				;
			int temp = position();
			returnToMark (mark);
			count = temp;
		}
		return count;
	}

	/**
	 * The order of a predicate is that of its context, since the Predicate class
	 * doesn't manage any nodes itself; without a context it is ascending.
	 */
	public int order()
	{
		return (context == null) ? 1 : context.order();
	}

	public ContextListMark getMark()
	{
		return new Mark( this);
	}

	public Node returnToMark( ContextListMark mark)
	{
		((Mark)mark).restoreState( this);
		return currentNode;
	}

	/*
    * count the returned node toward position() if not null
    */

	private Node incPosition (Node node)
	{
		if (node != null)
			index++;
		return node;
	}

	/*
	 *  if the expression evaluates to
	 *  a number then it is true if that
	 *  number equals the position of the
	 *  node in the node list. if expression
	 *  evaluates to non-numeric then it is
	 *  coerced to a boolean and is true
	 *   if the boolean is true.
	 */

	private boolean evaluate( Node node)
		throws XPathEvaluationException
	{
		// The position comes from the underlying context, not from this predicate, so "[2]" tests
		// the node's position before filtering.
		int position = context.position();
		ExpressionValue result = expr.evaluate( node, context);

		// Value type 1 is a number; a numeric result compares exactly with the position, so 2.5
		// matches no node.
		if (result.getValueType() == 1)	//   number value
			return position == result.getNumberValue();
		else
			return result.getBooleanValue();
	}

	private void init()
	{
		index = 0; //zero-based
		count = -1; // -1 == not yet set
		currentNode = null;
	}

	// --------------------------------------------------------------------------
	//      Mark class.  Used to restore predicate state.
	// --------------------------------------------------------------------------

	private class Mark implements ContextListMark
	{
		private int              index;
		private int              count;
		private ContextListMark  contextMark;
		private Node             currentNode;

		public Mark (Predicate predicate)
		{
			this.index = predicate.index;
			this.count = predicate.count;
			// A mark needs an active context; taking one after done() or before setup() fails on
			// the null context.
			this.contextMark = predicate.context.getMark();
			this.currentNode = predicate.currentNode;
		}

		public void restoreState (Predicate predicate)
		{
			predicate.index = this.index;
			predicate.count = this.count;
			predicate.context.returnToMark( this.contextMark);
			predicate.currentNode = this.currentNode;
		}
	} // Predicate.Mark

	// --------------------------------------------------------------------------
	//      Predicate instance variables
	// --------------------------------------------------------------------------

	private ExpressionContext  context = null;
	private Node               currentNode;
	private int                index;
	private int                count;

	private Expression         expr;

}
