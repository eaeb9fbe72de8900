/*
 * Evaluates substring-before(): it converts both required arguments to strings and returns the
 * text of the first string before the first occurrence of the second. When the second string is
 * absent, it returns the empty string.
 */
package com.novell.xml.xpath.functions;

import com.novell.xml.util.ExpandedQName;
import com.novell.xml.xpath.ExpressionValue;
import com.novell.xml.xpath.Function;
import com.novell.xml.xpath.FunctionSignature;
import com.novell.xml.xpath.StringValue;
import com.novell.xml.xpath.XPathEvaluationException;

/**
* Implements the XPath substring-before() function.
*
*/
public class xpathSubstringBefore extends Function
{
	public xpathSubstringBefore()
	{
		super( createSignature() );
	}

	public ExpressionValue invoke(Object[] args) throws XPathEvaluationException
	{
		try
		{
			String arg0 = ((ExpressionValue)args[0]).getStringValue();
			// For "a/b/c" and "/" the index is 1, giving "a". An empty search string is found at
			// index 0, so it yields the empty string.
			int index = arg0.indexOf(((ExpressionValue)args[1]).getStringValue());
			if (index != -1)
				return new StringValue(arg0.substring(0, index));
			else
				return new StringValue();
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
		return "substring-before";
	}

	private static FunctionSignature createSignature()
	{
		Class[] reqArgs = new Class[2];
		reqArgs[0] = StringValue.getArgType();
		reqArgs[1] = StringValue.getArgType();
		return new FunctionSignature(
				new ExpandedQName("", "substring-before"),
				StringValue.getArgType(),
				reqArgs);
	}
}
