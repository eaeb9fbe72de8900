/*
 * Implements XPath count(): invoke requires its single argument to be a NodeSet and returns that
 * set's count() as a NumberValue, using a signature of one node-set argument and a numeric result.
 */
package com.novell.xml.xpath.functions;

import com.novell.xml.util.ExpandedQName;
import com.novell.xml.xpath.ExpressionValue;
import com.novell.xml.xpath.Function;
import com.novell.xml.xpath.FunctionSignature;
import com.novell.xml.xpath.NodeSet;
import com.novell.xml.xpath.NumberValue;
import com.novell.xml.xpath.XPathEvaluationException;

public class xpathCount extends Function
{
	public xpathCount()
	{
		super(createSignature());
	}
		
	/**
	* Each passed argument is an <i>ExpressionValue</i>.
	*/
	public ExpressionValue invoke(Object[] args)
		throws XPathEvaluationException
	{
		try {
			// The argument is cast straight to NodeSet, so any value that is not a NodeSet fails
			// the cast and becomes the "pe11" error.
			return new NumberValue(((NodeSet)args[0]).count());
		}
		catch (ClassCastException e) {
			throw new XPathEvaluationException("pe11");
		}
		catch (ArrayIndexOutOfBoundsException e) {
			throw new XPathEvaluationException("pe9");
		}
	}

	public String toString()
	{
		return "count";
	}

	private static FunctionSignature createSignature()
	{
		Class[] reqArgs = { NodeSet.getArgType() };

		return new FunctionSignature(
			new ExpandedQName("", "count"),
			NumberValue.getArgType(),
			reqArgs);
	}
}
