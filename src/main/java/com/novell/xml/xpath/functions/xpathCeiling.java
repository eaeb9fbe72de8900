/*
 * Implements XPath ceiling(): invoke takes the first argument's number value, rounds it up with
 * Math.ceil and returns it as a new NumberValue, while the signature declares one numeric argument
 * and a numeric result.
 */
package com.novell.xml.xpath.functions;

import com.novell.xml.util.ExpandedQName;
import com.novell.xml.xpath.ExpressionValue;
import com.novell.xml.xpath.Function;
import com.novell.xml.xpath.FunctionSignature;
import com.novell.xml.xpath.NumberValue;
import com.novell.xml.xpath.XPathEvaluationException;

public class xpathCeiling extends Function
{
	public xpathCeiling()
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
			// Math.ceil keeps NaN and infinities as they are, and rounds -1.5 up to -1.0.
			return new NumberValue(
				Math.ceil(((ExpressionValue)args[0]).getNumberValue()));
		}
		catch (ClassCastException e) {
			// An argument that is not an ExpressionValue becomes the "pe11" error.
			throw new XPathEvaluationException("pe11");
		}
		catch (ArrayIndexOutOfBoundsException e) {
			throw new XPathEvaluationException("pe9");
		}
	}

	public String toString()
	{
		return "ceiling";
	}

	private static FunctionSignature createSignature()
	{
		Class[] reqArg = { NumberValue.getArgType() };

		return new FunctionSignature(
			new ExpandedQName("", "ceiling"),
			NumberValue.getArgType(),
			reqArg);
	}
}
