/*
 * Evaluates position(): invoke takes the context node and expression context from the argument
 * array and returns the context's current position as a NumberValue. The position comes only from
 * the ExpressionContext; the node is passed along but not read.
 */
package com.novell.xml.xpath.functions;

import com.novell.xml.util.ExpandedQName;
import com.novell.xml.xpath.ExpressionContext;
import com.novell.xml.xpath.ExpressionValue;
import com.novell.xml.xpath.Function;
import com.novell.xml.xpath.FunctionSignature;
import com.novell.xml.xpath.NumberValue;
import com.novell.xml.xpath.XPathEvaluationException;

import org.w3c.dom.Node;

/**
* Implements the XPath position() function.
*
*/
public class xpathPosition extends Function
{
	public xpathPosition()
	{
		super( createSignature() );
	}

	public ExpressionValue invoke(Object[] args) throws XPathEvaluationException
	{
		try
		{
			return position((Node)args[0], (ExpressionContext)args[1]);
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

	public NumberValue position(Node contextNode, ExpressionContext context)
	{
		return new NumberValue(context.position());
	}

	public String toString()
	{
		return "position";
	}

	/**
	 * Only the context argument types are declared, so the function takes no explicit arguments.
	 */
	private static FunctionSignature createSignature()
	{
		return new FunctionSignature(
				new ExpandedQName("", "position"),
				NumberValue.getArgType(),
				FunctionSignature.getContextArgTypes());
	}
}
