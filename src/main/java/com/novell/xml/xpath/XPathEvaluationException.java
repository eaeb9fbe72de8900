package com.novell.xml.xpath;

/** The base class for all XPath evaluation exceptions,
 * such as conversion exceptions thrown by the various value classes.
 */
//
public class XPathEvaluationException
	extends XPathException
{
	public static final String VARIABLE_NOT_FOUND = "ee1";
	/** A function encountered an error while executing.
	 */
	//
	public static final String FUNCTION_ERROR = "ee2";

	/**
	 * The reason is a message key such as "ee1", and sub or subs supply values for substitution
	 * into that message.
	 */
	public XPathEvaluationException(String reason)
	{
		super(reason);
	}

	public XPathEvaluationException(String reason, String sub)
	{
		super(reason, sub);
	}

	public XPathEvaluationException(String reason, String[] subs)
	{
		super(reason, subs);
	}
}
