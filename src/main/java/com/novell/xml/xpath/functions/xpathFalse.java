/*
 * Implements XPath false(): invoke ignores its arguments and always returns a fresh BooleanValue
 * of false.
 */
package com.novell.xml.xpath.functions;

import com.novell.xml.util.ExpandedQName;
import com.novell.xml.xpath.BooleanValue;
import com.novell.xml.xpath.ExpressionValue;
import com.novell.xml.xpath.Function;
import com.novell.xml.xpath.FunctionSignature;
import com.novell.xml.xpath.XPathEvaluationException;

public class xpathFalse extends Function
{
	public xpathFalse()
	{
		super(createSignature());
	}
		
	/**
	* @return A <code>BooleanValue</code> whose value is <code>false</code>
	*/
	public ExpressionValue invoke(Object[] args)
		throws XPathEvaluationException
	{
		return new BooleanValue(false);
	}

	/**
	 * Reports true because the result never depends on arguments or context.
	 */
	public boolean isConstant()
	{
		return true;
	}

	public String toString()
	{
		return "false";
	}

	private static FunctionSignature createSignature()
	{
		// Only a name and a result type are given, so no argument types are declared.
		return new FunctionSignature(
			new ExpandedQName("", "false"),
			BooleanValue.getArgType());
	}
}
