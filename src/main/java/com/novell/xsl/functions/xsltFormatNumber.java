/*
 * Implements format-number(number, pattern, name?). It looks up decimal-format symbols in the
 * stylesheet by the optional expanded format name, builds a DecimalFormat from those symbols, and
 * applies the pattern in localized form before formatting the number. An unknown format name or a
 * pattern DecimalFormat rejects becomes an XPathEvaluationException.
 */
package com.novell.xsl.functions;

import com.novell.xml.util.ExpandedQName;
import com.novell.xml.xpath.ExpressionValue;
import com.novell.xml.xpath.Function;
import com.novell.xml.xpath.FunctionSignature;
import com.novell.xml.xpath.NumberValue;
import com.novell.xml.xpath.StringValue;
import com.novell.xml.xpath.XPathEvaluationException;
import com.novell.xsl.process.Context;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * XSLT format-number() function.
 */
public class xsltFormatNumber extends Function
{
	private static FunctionSignature createSignature()
	{
		// The two context slots come first, then the number and the pattern; the format name is
		// the only optional argument.
		Class[] reqArgs = new Class[4];
		reqArgs[0] = FunctionSignature.getContextArgTypes()[0];
		reqArgs[1] = FunctionSignature.getContextArgTypes()[1];
		reqArgs[2] = NumberValue.getArgType();
		reqArgs[3] = StringValue.getArgType();

		Class[] optArgs = new Class[1];
		optArgs[0] = StringValue.getArgType();

		return (new FunctionSignature(new ExpandedQName("", "format-number"),
									  StringValue.getArgType(),
									  reqArgs,
									  optArgs));
	}


	public xsltFormatNumber()
	{
		super(createSignature());
	}


	public ExpressionValue invoke(Object[] args) throws XPathEvaluationException
	{
		Context context = null;


		try
		{
			context = (Context) args[1];

			double num = ((ExpressionValue) args[2]).getNumberValue();
			String formatPattern = ((ExpressionValue) args[3]).getStringValue();
			// This stays null when no format name is given and is passed to the stylesheet lookup
			// unchanged.
			ExpandedQName eqFormatName = null;


			// Optional format specifier argument.
			if (args.length > 4 && args[4] != null)
			{
				// The optional slot can be present but null, so both the array length and the
				// element are checked before resolving the name against the context's namespace
				// bindings.
				eqFormatName = context.getExpandedName(((ExpressionValue) args[4]).getStringValue());
			}

			DecimalFormatSymbols symbols = context.getStylesheet().getDecimalFormat(eqFormatName);

			// A null result means the stylesheet has no decimal format of that name, and the error
			// message includes the requested QName.
			if (symbols == null)
			{
				// The specified decimal format does not exist in the stylesheet.
				throw new XPathEvaluationException(toString() + ": "
												   + XSLTBuiltIns.constructMessage(XSLTBuiltIns.DECIMAL_FORMAT_NOT_FOUND,
																				   new String[] {eqFormatName.getQName()}));
			}

			// The format is built with an empty pattern so the symbols are in place before the
			// pattern is parsed. Because the pattern is read in localized form, symbols with ','
			// as decimal separator and '.' for grouping make pattern "#.##0,00" format 1234.5 as
			// "1.234,50".
			DecimalFormat df = new DecimalFormat("", symbols);
			df.applyLocalizedPattern(formatPattern);

			return (new StringValue(df.format(num)));
		}
		catch (ClassCastException e)
		{
			throw new XPathEvaluationException("pe11");
		}
		catch (ArrayIndexOutOfBoundsException e)
		{
			throw new XPathEvaluationException("pe9");
		}
		catch (IllegalArgumentException e)
		{
			// An invalid pattern makes DecimalFormat throw IllegalArgumentException, which is
			// reported with the function name and the exception's message.
			throw new XPathEvaluationException(toString() + ": " + e.getMessage());
		}
	}


	public String toString()
	{
		return ("format-number");
	}
}
// end xsltFormatNumber class
