package com.novell.xml.xpath;

/** A token for XML names that allow wildcards.
 * The <i>prefix</i> is a namespace prefix.  The <i>NCName</i>
 * is the name expression without a namespace or prefix.
 */
//
public class WildcardNameToken extends Token
{

	/**
	 * The no-argument constructor is equivalent to the full wildcard "*" with no prefix.
	 */
	public WildcardNameToken()
	{
		super(Token.WILDCARD_NAME);
		NCName = "*";
		prefix = "";
	}

	public WildcardNameToken(String pfix)
	{
		super(Token.WILDCARD_NAME);
		prefix = pfix;
		NCName = "*";
	}

	public WildcardNameToken(String pfix, String nc)
	{
		super(Token.WILDCARD_NAME);
		prefix = pfix;
		NCName = nc;
	}

	/**
	 * The cast relies on super.equals having matched the WILDCARD_NAME type code first.
	 */
	public boolean equals(Token rhs)
	{
		return super.equals(rhs) &&
			getPrefix().equals(((WildcardNameToken) rhs).getPrefix()) &&
			getNCName().equals(((WildcardNameToken) rhs).getNCName());
	}

	public String toString()
	{
		String s = super.toString() + "{";
		// An empty prefix is omitted, so for example "p" with "a" prints as WILDCARD_NAME{p:a} and
		// "" with "*" prints as WILDCARD_NAME{*}.
		if (getPrefix().length() != 0)
			s += getPrefix() + ":";
		return s + getNCName() + "}";
	}

	public String getPrefix()
	{
		return prefix;
	}

	public String getNCName()
	{
		return NCName;
	}

	/** The prefix string for this QName.
	 */
	//
	private final String prefix;
	/** The NCName portion of this QName.
	 */
	//
	private final String NCName;
}
