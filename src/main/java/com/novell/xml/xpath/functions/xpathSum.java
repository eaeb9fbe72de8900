/*
 * Evaluates sum(): it walks the required node-set argument with first() and next(), converts each
 * node's string value with NumberValue.convertToNumber, and adds it to a running double. An empty
 * set gives 0.
 */
package com.novell.xml.xpath.functions;

import com.novell.xml.util.ExpandedQName;
import com.novell.xml.xpath.ExpressionValue;
import com.novell.xml.xpath.Function;
import com.novell.xml.xpath.FunctionSignature;
import com.novell.xml.xpath.NodeSet;
import com.novell.xml.xpath.NumberValue;
import com.novell.xml.xpath.XPathEvaluationException;
import com.novell.xml.xpath.XPathUtil;

import org.w3c.dom.Node;

/**
* Implements the XPath sum() function.
*
*/
public class xpathSum extends Function
{
	public xpathSum()
	{
		super( createSignature() );
	}

	public ExpressionValue invoke(Object[] args) throws XPathEvaluationException
	{
		try
		{
			double sum = 0;
			NodeSet nodeSet = (NodeSet)args[0];
			String value;
			// The NodeSet holds the iteration position, so first() must come before the next()
			// calls. The loop ends when a null node is returned.
			Node tempNode = nodeSet.first();
			while (tempNode != null)
			{
				value = XPathUtil.getNodeValue(tempNode);
				// Nodes whose value is null are skipped rather than added.
				if (value != null)
				{
					// A value that does not convert to a number makes the sum NaN.
					sum += NumberValue.convertToNumber(value);
				}
				tempNode = nodeSet.next();
			}
			return new NumberValue(sum);
		}
		catch (ClassCastException cce)
		{
			throw new XPathEvaluationException("pe11");
		}
		catch (ArrayIndexOutOfBoundsException aioobe)
		{
			throw new XPathEvaluationException("pe9");
		}
	}

	public String toString()
	{
		return "sum";
	}

	private static FunctionSignature createSignature()
	{
		Class[] reqArg = new Class[1];
		reqArg[0] = NodeSet.getArgType();
		return new FunctionSignature(
				new ExpandedQName("", "sum"),
				NumberValue.getArgType(),
				reqArg);
	}
}
