/*
 * Evaluates substring-after(): it converts both required arguments to strings and returns the part
 * of the first string after the first occurrence of the second. When the second string does not
 * occur, it returns the empty string.
 */
package com.novell.xml.xpath.functions;

import com.novell.xml.util.ExpandedQName;
import com.novell.xml.xpath.ExpressionValue;
import com.novell.xml.xpath.Function;
import com.novell.xml.xpath.FunctionSignature;
import com.novell.xml.xpath.StringValue;
import com.novell.xml.xpath.XPathEvaluationException;

/**
* Implements the XPath substring-after() function.
*
*/
public class xpathSubstringAfter extends Function
{
	public xpathSubstringAfter()
	{
		super( createSignature() );
	}

	public ExpressionValue invoke(Object[] args) throws XPathEvaluationException
	{
		try
		{
			String arg0 = ((ExpressionValue)args[0]).getStringValue();
			String arg1 = ((ExpressionValue)args[1]).getStringValue();
			// The earliest match is used: substring-after("a/b/c", "/") gives "b/c". An empty
			// second string matches at index 0, so the whole first string comes back.
			int index = arg0.indexOf(arg1);
			if (index != -1)
				return new StringValue(
							arg0.substring(index+arg1.length(),
							arg0.length()));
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
		return "substring-after";
	}

	private static FunctionSignature createSignature()
	{
		Class[] reqArgs = new Class[2];
		reqArgs[0] = StringValue.getArgType();
		reqArgs[1] = StringValue.getArgType();
		return new FunctionSignature(
				new ExpandedQName("", "substring-after"),
				StringValue.getArgType(),
				reqArgs);
	}
}
