/*
 * Implements function-available(name) by resolving the name string into an expanded name through
 * the context. It then asks the context's function library whether a function with that name is
 * available and returns the answer as a boolean.
 */
package com.novell.xsl.functions;

import com.novell.xml.util.ExpandedQName;
import com.novell.xml.xpath.BooleanValue;
import com.novell.xml.xpath.ExpressionValue;
import com.novell.xml.xpath.Function;
import com.novell.xml.xpath.FunctionSignature;
import com.novell.xml.xpath.StringValue;
import com.novell.xml.xpath.XPathEvaluationException;
import com.novell.xsl.process.Context;

public class xsltFunctionAvailable extends Function
{
	private static FunctionSignature createSignature()
	{
		Class[] reqArgs = new Class[3];
		reqArgs[0] = FunctionSignature.getContextArgTypes()[0];
		reqArgs[1] = FunctionSignature.getContextArgTypes()[1];
		reqArgs[2] = StringValue.getArgType();

		return (new FunctionSignature(new ExpandedQName("", "function-available"),
									  BooleanValue.getArgType(),
									  reqArgs));
	}


	public xsltFunctionAvailable()
	{
		super(createSignature());
	}


	public ExpressionValue invoke(Object[] args) throws XPathEvaluationException
	{
		Context context = null;


		try
		{
			// The cast is to Context rather than ExpressionContext because the function library is
			// read from it; any other context type maps to "pe11".
			context = (Context) args[1];

			String qNameStr = ((ExpressionValue) args[2]).getStringValue();

			ExpandedQName eqName = context.getExpandedName(qNameStr);

			// The context is passed along with the name, so the library decides availability for
			// this evaluation context.
			return (new BooleanValue(context.getFunctionLibrary().isFunctionAvailable(context, eqName)));
		}
		catch (ClassCastException e)
		{
			throw new XPathEvaluationException("pe11");
		}
		catch (ArrayIndexOutOfBoundsException e)
		{
			throw new XPathEvaluationException("pe9");
		}
	}


	public String toString()
	{
		return ("function-available");
	}
}
// end xsltFunctionAvailable class
