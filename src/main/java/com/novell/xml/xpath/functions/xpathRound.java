package com.novell.xml.xpath.functions;

import com.novell.xml.util.ExpandedQName;
import com.novell.xml.xpath.ExpressionValue;
import com.novell.xml.xpath.Function;
import com.novell.xml.xpath.FunctionSignature;
import com.novell.xml.xpath.NumberValue;
import com.novell.xml.xpath.XPathEvaluationException;

/**
* Implements the XPath round() function.
*
*/
public class xpathRound extends Function
{
	public xpathRound()
	{
		super( createSignature() );
	}

	/**
	 * The argument is the only slot, since the signature declares no context arguments.
	 */
	public ExpressionValue invoke(Object[] args) throws XPathEvaluationException
	{
		try
		{
			double n = ((ExpressionValue)args[0]).getNumberValue();
			return new NumberValue(round(n));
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

	/**
	 * Rounds halves toward positive infinity: 2.5 gives 3, -2.5 gives -2. NaN, the infinities and
	 * numbers past the range of Math.round's long are whole already and stay as they are; -0.5 to
	 * -0 give -0.
	 */
	static double round(double n)
	{
		return Math.abs(n) < Long.MAX_VALUE ? Math.copySign((double)Math.round(n), n) : n;
	}

	public String toString()
	{
		return "round";
	}

	private static FunctionSignature createSignature()
	{
		Class[] reqArg = new Class[1];
		reqArg[0] = NumberValue.getArgType();
		return new FunctionSignature(
				new ExpandedQName("", "round"),
				NumberValue.getArgType(),
				reqArg);
	}
}
