package com.novell.xml.xpath.functions;

import com.novell.xml.util.ExpandedQName;
import com.novell.xml.xpath.ExpressionValue;
import com.novell.xml.xpath.Function;
import com.novell.xml.xpath.FunctionSignature;
import com.novell.xml.xpath.NumberValue;
import com.novell.xml.xpath.StringValue;
import com.novell.xml.xpath.XPathEvaluationException;

/**
* Implements the XPath substring() function.
*
*/
public class xpathSubstring extends Function
{
	public xpathSubstring()
	{
		super( createSignature() );
	}

	/**
	 * Positions are 1-based and counted in characters, with a surrogate pair as one.
	 */
	public ExpressionValue invoke(Object[] args) throws XPathEvaluationException
	{
		try
		{
			String tmp = ((ExpressionValue)args[0]).getStringValue();
			int len = tmp.length();
			// Positions are rounded to the nearest integer.
			double start = xpathRound.round(
				((ExpressionValue)args[1]).getNumberValue());
			// finish is the 0-based last index; with start 2 and length 3 it is 2+3-2 = 3, giving
			// characters 2 to 4.
			double finish =
				((args.length>2)
				? (start + 
					xpathRound.round(
						((ExpressionValue)args[2])
						.getNumberValue()))
				: (len+1)
				)
				-2; // (int)indexing -1, for XPath indexing -1.

			// the range check uses the end position before the index shift; a NaN start or
			// end gives the empty string
			if (!(finish + 2 > start) || (start > len))
			{
				return new StringValue();
			}

			// positions before the first character start at the beginning
			if (start < 1) start = 1;

			// character positions count a surrogate pair only once,
			// so they are mapped to indexes in the java string
			int begin = findIndex((int)start-1, tmp); // indexing from 1
			if (begin < 0) return new StringValue();
			int end;
			char ch;
			// The end is clamped to the last char, or -1 so substring yields an empty string.
			if (finish >= (len-1)) end = (len-1);
			else if (finish < 0) end = -1;
			else
			{
				// finish is mapped from a character count to a Java index, since pairs occupy two
				// chars.
				end = findIndex((int)finish, tmp);
				if (end < 0) end = (len-1);
				ch = tmp.charAt(end);
				// include the low surrogate of a pair ending the range
				if ((ch >= 0xD800) && (ch <= 0xDBFF) &&
					(end+1<tmp.length()))
				{
					ch = tmp.charAt(end+1);
					if ((ch >= 0xDC00) && (ch <= 0xDFFF))
						end++;
				}
			}

			return new StringValue(tmp.substring(begin, end+1));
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
	 * Returns the Java index of the character at 0-based character position, skipping high
	 * surrogates so pairs count once; -1 if the position is past the end.
	 */
	private int findIndex(int position, String target)
	{
		int j=0;
		boolean isHighSurrogate = false;
		int max = target.length();
		int i;

		for (i=0; i < max; i++)
		{
			if (j >= position) break;
			char ch = target.charAt(i);
			// check for a surrogate character
			if (ch >= 0xD800 && ch <= 0xDFFF)
			{
				if (ch >= 0xD800 && ch <= 0xDBFF)
				{
					// a high surrogate is counted with its low surrogate
					isHighSurrogate = true;
					continue;
				}
				else if (ch >= 0xDC00 && ch <= 0xDFFF)
					isHighSurrogate = false; // reset either way
			}
			else
			{
				//this is a regular character
				isHighSurrogate = false;
			}
			j++;
		}
		if (i < max)
		{
			return i;
		}
		else
			return -1;
	}

	public String toString()
	{
		return "substring";
	}

	private static FunctionSignature createSignature()
	{
		Class[] reqArgs = new Class[2];
		reqArgs[0] = StringValue.getArgType();
		reqArgs[1] = NumberValue.getArgType();
		Class[] optArgs = new Class[1];
		optArgs[0] = NumberValue.getArgType();
		return new FunctionSignature(
				new ExpandedQName("", "substring"),
				StringValue.getArgType(),
				reqArgs,
				optArgs);
	}
}
