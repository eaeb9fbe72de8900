package com.novell.xsl.parser;

import com.novell.xml.xpath.Token;

/**
 * An AVTLiteralToken holds a run of literal text of an attribute value
 * template, ie. the text outside the braces, with doubled braces already
 * collapsed.  Its type, 18, follows the XPath token types.
 */
class AVTLiteralToken
    extends
        Token
{
    /**
     * constructor
     *
     * @param value the literal text
     */
    AVTLiteralToken(String value)
    {
        // 18 is the first code after the XPath token types; AVTScanner tests for it.
        super(18);
        // Doubled braces are already collapsed, so "{{" arrives as "{" and the text is used as is.
        this.value = value;
    }

    /**
     * Get the literal text represented by the token.
     *
     * @return the literal text.
     */
    public String getValue()
    {
        return value;
    }

    /**
     * Return a <code>String</code> representation of the token.  Token's
     * own toString has no text for type 18, so the name is given here,
     * followed by the literal text in curly braces.
     */
    public String toString()
    {
        // These braces only delimit the text in debug output; they are not template braces.
        return "AVT_LITERAL{" + value + "}";
    }

    private final String value; // the literal text
}
