package com.novell.xml.xpath;

/**
 *  A <code>FunctionNameToken</code> represents a function name
 *  in a XPath expression.
 *
 */
public class FunctionNameToken extends Token
{
    /**
     *  constructor
     *
     *  @param prefix the prefix part of the function name
     *
     *  @param localPart the local name part of the function name
     *
     * @see Token#Token
     */
    public FunctionNameToken( String prefix, String localPart )
    {
        // 13 is the token type code for function names.
        super( 13 ); // function name token type
        // A null prefix is stored as an empty string, so equals and toString can call methods on
        // it without checking for null.
        this.prefix = (( prefix == null ) ? "" : prefix );
        this.localPart = localPart;
    }

    /**
     * <code>FunctionNameToken</code>s are equal if the prefixes of the
     * function names are equal and the local name parts
     * of the function names are equal.
     *
     * @param rhs <code>Token</code> to be compared.
     *
     * @return  <code>true</code> if identical <code>FunctionNameToken</code>s,
     * <code>false</code> otherwise.
     */

    public boolean equals( Token rhs )
    {
        // The cast assumes Token.equals returns false for tokens of a different type. This method
        // overloads, not overrides, Object.equals.
        return super.equals( rhs ) && getPrefix().equals
                ((( FunctionNameToken )rhs ).getPrefix()) && getLocalPart().
                equals((( FunctionNameToken ) rhs ).getLocalPart());
    }

    /**
     *   Get the prefix part of the function name
     *
     *   @see #FunctionNameToken
     *
     * @return the prefix part of the function name
     */
    public String getPrefix()
    {
        return prefix;
    }

    /**
     *   Get the local name part of the function name
     *
     *   @see #FunctionNameToken
     *
     *  @return the local name part of the function name
     */

    public String getLocalPart()
    {
        return localPart;
    }


    /**
     *
     *  Return a <code>String</code> representation of
     *  <code>FunctionNameToken</code>.  Returns the expanded name
     *  of the function ("{prefix:localname}") as the
     *  type of the <code>Token</code> is already generated
     *  in the super class.
     *
     * @return <code>String</code> representation of expanded name
     *    of the function.
     */
    public String toString()
    {
        // The prefix and colon are written only when the prefix is non-empty, for example "{fn}"
        // or "{p:fn}".
        return new StringBuffer().append( super.toString()).
                append( "{" ).append(( getPrefix().length() != 0 ) ? new StringBuffer().
                        append( getPrefix()).append( ":" ).toString() : "" ).
                append( getLocalPart()).append( "}" ).
                toString();
    }

    private final String prefix; // the prefix part of the function name
    private final String localPart; // the local name part of the function name
}
