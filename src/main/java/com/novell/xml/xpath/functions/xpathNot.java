/*
 * Evaluates not(): it converts its single required argument to a boolean and returns the opposite
 * as a BooleanValue.
 */
package com.novell.xml.xpath.functions;

import com.novell.xml.util.ExpandedQName;
import com.novell.xml.xpath.BooleanValue;
import com.novell.xml.xpath.ExpressionValue;
import com.novell.xml.xpath.Function;
import com.novell.xml.xpath.FunctionSignature;
import com.novell.xml.xpath.XPathEvaluationException;

/**
* Implements the XPath not() function.
*
*/
public class xpathNot extends Function
{
	public xpathNot()
	{
		super( createSignature() );
	}

	public ExpressionValue invoke(Object[] args) throws XPathEvaluationException
	{
		try
		{
			// The signature declares no context arguments, so the operand is at index 0. An empty
			// argument array raises ArrayIndexOutOfBoundsException, which is reported as an
			// XPathEvaluationException.
			return new BooleanValue(! ((ExpressionValue)args[0]).getBooleanValue() );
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
		return "not";
	}

	private static FunctionSignature createSignature()
	{
		Class[] reqArg = new Class[1];
		reqArg[0] = BooleanValue.getArgType();
		return new FunctionSignature(
				new ExpandedQName("", "not"),
				BooleanValue.getArgType(),
				reqArg);
	}
}
