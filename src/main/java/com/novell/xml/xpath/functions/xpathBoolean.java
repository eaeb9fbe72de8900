/*
 * Implements XPath boolean(): invoke converts its one argument with the value's own
 * getBooleanValue and wraps the result, and createSignature supplies the signature that the
 * constructor passes up.
 */
package com.novell.xml.xpath.functions;

import com.novell.xml.util.ExpandedQName;
import com.novell.xml.xpath.BooleanValue;
import com.novell.xml.xpath.ExpressionValue;
import com.novell.xml.xpath.Function;
import com.novell.xml.xpath.FunctionSignature;
import com.novell.xml.xpath.XPathEvaluationException;

public class xpathBoolean extends Function
{
	public xpathBoolean()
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
			return new BooleanValue(
				((ExpressionValue)args[0]).getBooleanValue());
		}
		catch (ClassCastException e) {
			throw new XPathEvaluationException("pe11");
		}
		catch (ArrayIndexOutOfBoundsException e) {
			// An empty argument array surfaces here as the "pe9" evaluation error.
			throw new XPathEvaluationException("pe9");
		}
	}

	public String toString()
	{
		return "boolean";
	}

	private static FunctionSignature createSignature()
	{
		try {
			// Declares the general ExpressionValue type rather than one concrete value class; a
			// failed lookup becomes an Error at construction.
			Class[] reqArgs = { Class.forName("com.novell.xml.xpath.ExpressionValue") };

			return new FunctionSignature(
				new ExpandedQName("", "boolean"),
				BooleanValue.getArgType(),
				reqArgs);
		}
		catch (ClassNotFoundException e) {
			throw new Error(e.getLocalizedMessage());
		}
	}
}
