package com.novell.xml.xpath;

/**
 * A <code>LiteralToken</code> represents a literal string in an
 * XPath expression.
 *
 */
public class LiteralToken extends Token
{
    /**
     * constructor
     *
     * @param literal the string value of the literal
     *
     * @see Token#Token
     */
    public LiteralToken( String literal )
    {
        // 15 is the token type code for literals.
        super( 15 ); // literal token type
        this.value = literal;
    }

    /**
     * <code>LiteralToken</code>s are equal if the string value of
     * the literals are equal.
     *
     * @param rhs <code>Token</code> to be compared.
     *
     * @return  <code>true</code> if identical <code>LiteralToken</code>s,
     * <code>false</code> otherwise.
     */
    public boolean equals( Token rhs )
    {
        // The cast assumes Token.equals returns false for tokens of a different type. A null
        // literal value makes this throw NullPointerException.
        return super.equals( rhs ) && getValue().equals((( LiteralToken )rhs ).
                getValue());
    }

    /**
     * Get the expression represented by the <code>Token</code>.
     *
     * @return <code>String</code> value of the <code>LiteralToken</code>.
     */
    public String getValue()
    {
        return value;
    }

    /**
     *
     *  Return a <code>String</code> representation of
     *  <code>LiteralToken</code>.  Returns the literal string
     *  surrounded by curly braces("{..}") as
     *  the type of the <code>Token</code> is already generated
     *  in the super class.
     *
     * @return <code>String</code> representation of <code>LiteralToken</code>.
     */
    public String toString()
    {
        // The value is written as is inside braces, with no escaping, so braces in the literal are
        // not distinguished.
        return new StringBuffer().append( super.toString()).append( "{" ).
                append( getValue()).append( "}" ).
                toString();
    }

    private final String value; // the string value of the literal
}
