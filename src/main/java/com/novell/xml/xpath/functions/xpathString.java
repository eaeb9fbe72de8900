/*
 * Evaluates string(): invoke unpacks the context node and expression context from the argument
 * array and passes them, with the full array, to string. That method converts an explicit argument
 * with getStringValue, or otherwise reads the context node's value through XPathUtil.getNodeValue.
 */
package com.novell.xml.xpath.functions;

import com.novell.xml.util.ExpandedQName;
import com.novell.xml.xpath.ExpressionContext;
import com.novell.xml.xpath.ExpressionValue;
import com.novell.xml.xpath.Function;
import com.novell.xml.xpath.FunctionSignature;
import com.novell.xml.xpath.StringValue;
import com.novell.xml.xpath.XPathEvaluationException;
import com.novell.xml.xpath.XPathUtil;

import org.w3c.dom.Node;

/**
* Implements the XPath string() function.
*
*/
public class xpathString extends Function
{
	public xpathString()
	{
		super( createSignature() );
	}

	public ExpressionValue invoke(Object[] args) throws XPathEvaluationException
	{
		try
		{
			return string((Node)args[0],
							(ExpressionContext)args[1],
							args);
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

	/**
	 * This can be called directly with a node and context. The context parameter is not read, and
	 * args is only checked for an explicit argument at index 2.
	 */
	public StringValue string(Node contextNode, ExpressionContext context, Object[] args)
	{
		if (args.length > 2) // there are explicit args
			return new StringValue(((ExpressionValue)args[2]).getStringValue());
		// default to context node
		return new StringValue(XPathUtil.getNodeValue(contextNode));
	}

	public String toString()
	{
		return "string";
	}

	private static FunctionSignature createSignature()
	{
		try
		{
			Class[] optArgs = new Class[1];
			// Using ExpressionValue as the optional type lets any value kind be passed and
			// converted.
			optArgs[0] = Class.forName("com.novell.xml.xpath.ExpressionValue");
			return new FunctionSignature(
					new ExpandedQName("", "string"),
					StringValue.getArgType(),
					FunctionSignature.getContextArgTypes(),
					optArgs);
		}
		catch (ClassNotFoundException cnfe)
		{
			// shouldn't happen; ExpressionValue is part of this package.
			throw new Error(cnfe.getLocalizedMessage());
		}
	}
}
