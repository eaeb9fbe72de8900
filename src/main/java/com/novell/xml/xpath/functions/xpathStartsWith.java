/*
 * Evaluates starts-with(): it converts both required arguments to strings and reports, through
 * String.startsWith, whether the first begins with the second.
 */
package com.novell.xml.xpath.functions;

import com.novell.xml.util.ExpandedQName;
import com.novell.xml.xpath.BooleanValue;
import com.novell.xml.xpath.ExpressionValue;
import com.novell.xml.xpath.Function;
import com.novell.xml.xpath.FunctionSignature;
import com.novell.xml.xpath.StringValue;
import com.novell.xml.xpath.XPathEvaluationException;

/**
* Implements the XPath starts-with() function.
*
*/
public class xpathStartsWith extends Function
{
	public xpathStartsWith()
	{
		super( createSignature() );
	}

	public ExpressionValue invoke(Object[] args) throws XPathEvaluationException
	{
		try
		{
			// An empty second string always matches, so starts-with("abc", "") is true. The
			// comparison is exact and case-sensitive, so starts-with("Abc", "a") is false.
			return new BooleanValue
					(((ExpressionValue)args[0]).getStringValue()
					.startsWith(
					((ExpressionValue)args[1]).getStringValue()));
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
		return "starts-with";
	}

	private static FunctionSignature createSignature()
	{
		// Both arguments are required and no context arguments are declared, so args[0] and
		// args[1] are the two strings.
		Class[] reqArgs = new Class[2];
		reqArgs[0] = StringValue.getArgType();
		reqArgs[1] = StringValue.getArgType();
		return new FunctionSignature(
				new ExpandedQName("", "starts-with"),
				BooleanValue.getArgType(),
				reqArgs);
	}
}
