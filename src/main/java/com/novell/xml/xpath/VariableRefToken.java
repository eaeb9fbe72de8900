/*
 * Token for a $name variable reference, scanned as a prefix and a local part.
 */
package com.novell.xml.xpath;

public class VariableRefToken extends Token
{

	public VariableRefToken(String pfix, String lpart)
	{
		super(Token.VARIABLE_REF);
		// A null prefix is stored as empty, so equals and toString can call methods on it.
		prefix = (pfix == null) ? "" : pfix;
		localPart = lpart;
	}

	public boolean equals(Token rhs)
	{
		// The cast is reached only after super.equals has matched the type VARIABLE_REF.
		return super.equals(rhs) &&
			prefix.equals(((VariableRefToken) rhs).prefix) &&
			localPart.equals(((VariableRefToken) rhs).localPart);
	}

	public String toString()
	{
		// For prefix "a" and local part "x" this gives VARIABLE_REF{$a:x}; an empty prefix gives
		// VARIABLE_REF{$x}.
		return super.toString() + "{$" + (prefix.length() == 0 ? localPart : prefix + ":" + localPart) + "}";
	}

	public String getPrefix()
	{
		return prefix;
	}

	public String getLocalPart()
	{
		return localPart;
	}

	/** The prefix string for this QName.
	 */
	//
	private final String prefix;
	/** The local name portion of this QName.
	 */
	//
	private final String localPart;
}
