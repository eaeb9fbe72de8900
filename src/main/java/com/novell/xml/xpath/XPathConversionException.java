/*
 * Signals a failed conversion between XPath value types. The reason is one of the code strings
 * below, passed with optional substitution strings to the superclass.
 */
package com.novell.xml.xpath;

public class XPathConversionException
	extends XPathEvaluationException
{
	public static final String TO_NODE_SET = "vce1";
	public static final String CANT_CONVERT = "vce2";
	public static final String TO_BOOLEAN = "vce3";
	public static final String TO_STRING = "vce4";
	public static final String TO_NUMBER = "vce5";
	public static final String TO_TYPE = "vce6";

	public XPathConversionException(String reason)
	{
		super(reason);
	}

	public XPathConversionException(String reason, String sub)
	{
		super(reason, sub);
	}

	public XPathConversionException(String reason, String[] subs)
	{
		super(reason, subs);
	}

	public XPathConversionException()
	{
		// Without arguments, the generic CANT_CONVERT reason is used.
		super(CANT_CONVERT);
	}
}
