package com.novell.xml.xpath;

import org.w3c.dom.Node;

/**
 * A simple implementation of a context node list to just return a node once.
 *
 * It can be set to a different value using the setNode method and all the standard member methods will work appropriately.
 */

public class SingleNodeList implements ContextNodeList
{
	public SingleNodeList()
	{
	}

	/**
	 * Re-arms the list, so the next first() counts as a fresh iteration.
	 */
	public void setNode(Node node)
	{
		this.node = node;
		firstCalled = false;
	}

	/**
	 * position() is 0 until first() is called and 1 afterwards. count() is always 1, even when the
	 * node is null.
	 */
	public Node first() throws XPathEvaluationException
	{
		firstCalled = true;
		return node;
	}

	public Node next() throws XPathEvaluationException
	{
		return null;
	}

	public int count() throws XPathEvaluationException
	{
		return 1;
	}

	public int position()
	{
		return firstCalled ? 1 : 0;
	}

	public int order()
	{
		return 1;
	}

	/**
	 * Marks are never used in this implementation.
	 */
	public ContextListMark getMark()
	{
		return null;
	}

	/**
	 * Marks are never used in this implementation. Just return the current value.
	 */
	public Node returnToMark(ContextListMark m)
	{
		return node;
	}

	private Node node;
	private boolean firstCalled;
}
