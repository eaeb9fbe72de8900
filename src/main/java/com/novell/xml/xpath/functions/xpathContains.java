/*
 * Implements XPath contains(): invoke converts both arguments to strings and reports, as a
 * BooleanValue, whether the second occurs anywhere inside the first, with a signature requiring
 * two string arguments.
 */
package com.novell.xml.xpath.functions;

import com.novell.xml.util.ExpandedQName;
import com.novell.xml.xpath.BooleanValue;
import com.novell.xml.xpath.ExpressionValue;
import com.novell.xml.xpath.Function;
import com.novell.xml.xpath.FunctionSignature;
import com.novell.xml.xpath.StringValue;
import com.novell.xml.xpath.XPathEvaluationException;

public class xpathContains extends Function
{
	public xpathContains()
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
			// The search is case-sensitive, and an empty second string always yields true because
			// indexOf("") returns 0; contains("abc", "bc") finds index 1, so it is true.
			return new BooleanValue(
				((ExpressionValue)args[0]).getStringValue().
					indexOf(((ExpressionValue)args[1]).getStringValue()) != -1);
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
		return "contains";
	}

	private static FunctionSignature createSignature()
	{
		Class[] reqArgs = new Class[] {
			StringValue.getArgType(),
			StringValue.getArgType()
		};

		return new FunctionSignature(
			new ExpandedQName("", "contains"),
			BooleanValue.getArgType(),
			reqArgs);
	}
}
