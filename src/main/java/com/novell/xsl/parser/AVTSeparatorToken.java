package com.novell.xsl.parser;

import com.novell.xml.xpath.Token;

/**
 * An AVTSeparatorToken ends an expression of an attribute value
 * template when the next expression follows it directly, as in
 * "{x}{y}", so that the two are parsed separately.  It carries no text;
 * like AVTLiteralToken its type is 18.
 */
class AVTSeparatorToken
    extends
        Token
{
    /**
     * constructor
     */
    AVTSeparatorToken()
    {
        // This shares type 18 with AVTLiteralToken, so the two are told apart by class, not by
        // type.
        super(18);
    }

    /**
     * Return a <code>String</code> representation of the token.  Token's
     * own toString has no text for type 18.
     */
    public String toString()
    {
        return "AVT_SEPARATOR";
    }
}
