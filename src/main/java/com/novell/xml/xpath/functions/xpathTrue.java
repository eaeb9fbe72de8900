package com.novell.xml.xpath.functions;

import com.novell.xml.util.ExpandedQName;
import com.novell.xml.xpath.BooleanValue;
import com.novell.xml.xpath.ExpressionValue;
import com.novell.xml.xpath.Function;
import com.novell.xml.xpath.FunctionSignature;
import com.novell.xml.xpath.XPathEvaluationException;

/**
 * XPath true function.
 * <p>
 */
public class xpathTrue extends Function
{
	public xpathTrue ()
	{
		super (createSignature ());
	}

	/**
	 * The true function returns true.
	 */
	public ExpressionValue invoke (Object[] args) throws XPathEvaluationException
	{
		return new BooleanValue (true);
	}

	/**
	 * True can be resolved at compile time since we always take
	 * no input parameters, and always return true regardless of
	 * the input parameters.
	 */
	public boolean isConstant ()
	{
		// The result depends on no argument or context, so it can be evaluated once and reused.
		return true;
	}

	/**
	 * Return the expression in textual form.
	 */
	public String toString ()
	{
		return "true";
	}

	private static FunctionSignature createSignature ()
	{
		// No argument types are given, so the function is declared to take no arguments.
		return new FunctionSignature (new ExpandedQName ("", "true"), BooleanValue.getArgType ());
	}
}
