/*
 * Evaluates string-length(): it gets the string value of the explicit argument or of the context
 * node, then counts characters so that a UTF-16 surrogate pair counts as one. The loop remembers
 * whether the previous char was a high surrogate. It adds 0 for a low surrogate that completes a
 * pair and 1 for every other char.
 */
package com.novell.xml.xpath.functions;

import com.novell.xml.util.ExpandedQName;
import com.novell.xml.xpath.ExpressionValue;
import com.novell.xml.xpath.Function;
import com.novell.xml.xpath.FunctionSignature;
import com.novell.xml.xpath.NumberValue;
import com.novell.xml.xpath.StringValue;
import com.novell.xml.xpath.XPathEvaluationException;
import com.novell.xml.xpath.XPathUtil;

import org.w3c.dom.Node;

/**
* Implements the XPath string-length() function.
*
*/
public class xpathStringLength extends Function
{
	public xpathStringLength()
	{
		super( createSignature() );
	}

	public ExpressionValue invoke(Object[] args) throws XPathEvaluationException
	{
		try
		{
			String stringValue;
			if (args.length > 2) // there are explicit args
				stringValue = ((ExpressionValue)args[2]).getStringValue();
			else
				stringValue = XPathUtil.getNodeValue((Node)args[0]); // default to context node

			// character count needs to consider
			// surrogate characters must count only once
			int incrementCount = 0;
			// Worked example: "a" followed by a high and a low surrogate has Java length 3 but
			// gives 2, since the low surrogate adds 0.
			int count = 0;
			boolean isHighSurrogate = false;

			for (int i=0; i < stringValue.length(); i++)
			{
				char ch = stringValue.charAt(i);
				// check for a surrogate character
				if (ch >= 0xD800 &&
						ch <= 0xDFFF)
				{
					if (ch >= 0xD800 && ch <= 0xDBFF)
					{
						isHighSurrogate = true;
						incrementCount = 1;
					}
					else if (ch >= 0xDC00 &&
							ch <= 0xDFFF)
					{
						// A low surrogate with no high surrogate before it counts on its own, so
						// an unpaired surrogate is one character.
						if (isHighSurrogate)
							incrementCount = 0;
						else
							incrementCount = 1;
						isHighSurrogate = false; // reset either way
					}
				}
				else
				{
					//this is a regular character
					isHighSurrogate = false;
					incrementCount = 1;
				}
				count += incrementCount;
			}
			return new NumberValue(count);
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
		return "string-length";
	}

	private static FunctionSignature createSignature()
	{
		Class[] optArgs = new Class[1];
		optArgs[0] = StringValue.getArgType();
		return new FunctionSignature(
				new ExpandedQName("", "string-length"),
				NumberValue.getArgType(),
				FunctionSignature.getContextArgTypes(),
				optArgs);
	}
}
