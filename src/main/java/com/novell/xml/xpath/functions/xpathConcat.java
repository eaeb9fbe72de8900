/*
 * Implements XPath concat(): invoke appends the string value of every argument in order and
 * returns the joined text as a StringValue.
 */
package com.novell.xml.xpath.functions;

import com.novell.xml.util.ExpandedQName;
import com.novell.xml.xpath.ExpressionValue;
import com.novell.xml.xpath.Function;
import com.novell.xml.xpath.FunctionSignature;
import com.novell.xml.xpath.StringValue;
import com.novell.xml.xpath.XPathEvaluationException;

public class xpathConcat extends Function
{
	public xpathConcat()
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
			// Initial capacity grows by 32 per argument past two: two arguments give 128, five
			// give 224.
			StringBuffer sb = new StringBuffer(128 + (args.length - 2) * 32);
			// Each argument is converted by its own getStringValue; one that is not an
			// ExpressionValue triggers the "pe11" error below.
			for (int i = 0; i < args.length; i++)
				sb.append(((ExpressionValue)args[i]).getStringValue());
			return new StringValue(sb.toString());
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
		return "concat";
	}

	private static FunctionSignature createSignature()
	{
		Class[] reqArgs = new Class[] {
			StringValue.getArgType(),
			StringValue.getArgType()
		};

		// Twenty optional string-typed slots follow the two required ones in the signature.
		Class[] optArgs = new Class[20];
		for (int i = 0; i < optArgs.length; i++)
			optArgs[i] = StringValue.getArgType();

		return new FunctionSignature(
			new ExpandedQName("", "concat"),
			StringValue.getArgType(),
			reqArgs,
			optArgs);
	}
}
