package com.novell.xml.xpath;

/**
 * Exception thrown for syntax errors found while scanning or parsing an expression,
 * and for function calls that cannot be resolved.
 */
public class XPathParserException
	extends XPathException
{
	/**
	 * The reason is a message key such as "pe5", and sub, subs or ch supply values for
	 * substitution into that message.
	 */
	public XPathParserException(String reason)
	{
		super(reason);
	}

	public XPathParserException(String reason, String sub)
	{
		super(reason, sub);
	}

	public XPathParserException(String reason, String[] subs)
	{
		super(reason, subs);
	}

	public XPathParserException(String reason, char ch)
	{
		// The char becomes a one-character string for substitution; for example, ')' fills {0} as
		// ")".
		super(reason, String.valueOf(ch));
	}
}
