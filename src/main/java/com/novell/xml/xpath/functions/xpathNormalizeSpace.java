/*
 * Evaluates normalize-space(): it takes the string value of the explicit argument, or of the
 * context node when none is given, and returns it with whitespace normalized by
 * XMLUtil.normalizeWhitespace.
 */
package com.novell.xml.xpath.functions;

import com.novell.xml.util.ExpandedQName;
import com.novell.xml.util.XMLUtil;
import com.novell.xml.xpath.ExpressionValue;
import com.novell.xml.xpath.Function;
import com.novell.xml.xpath.FunctionSignature;
import com.novell.xml.xpath.StringValue;
import com.novell.xml.xpath.XPathEvaluationException;
import com.novell.xml.xpath.XPathUtil;

import org.w3c.dom.Node;

/**
* Implements the XPath normalize-space() function.
*
*/
public class xpathNormalizeSpace extends Function
{
	public xpathNormalizeSpace()
	{
		super( createSignature() );
	}

	public ExpressionValue invoke(Object[] args) throws XPathEvaluationException
	{
		try
		{
			String stringValue;
			// Any ExpressionValue is accepted at index 2 and converted with getStringValue, so a
			// node-set or number argument is first turned into its string form.
			if (args.length > 2) // there are explicit args
				stringValue = ((ExpressionValue)args[2]).getStringValue();
			else
				stringValue = XPathUtil.getNodeValue((Node)args[0]); // default to context node
			return new StringValue(XMLUtil.normalizeWhitespace(stringValue));
		}
		catch (ClassCastException cce)
		{
			// A failed cast, such as a context node that is not a DOM Node, is reported as an
			// XPathEvaluationException.
			throw new XPathEvaluationException("pe11");
		}
		catch (ArrayIndexOutOfBoundsException aioobe)
		{
			throw new XPathEvaluationException("pe9");
		}
	}

	private static FunctionSignature createSignature()
	{
		Class[] optArgs = new Class[1];
		optArgs[0] = StringValue.getArgType();
		return new FunctionSignature(
				new ExpandedQName("", "normalize-space"),
				StringValue.getArgType(),
				FunctionSignature.getContextArgTypes(),
				optArgs);
	}
}
