/*
 * Holds a numeric literal as a token of kind 16.
 */
package com.novell.xml.xpath;

public class NumberToken extends Token
{

    public NumberToken(double number)
    {
        super(16);
        value = number;
    }

    /**
     * Uses ==, so two NaN tokens are never equal, while 0.0 and -0.0 are equal.
     */
    public boolean equals(Token rhs)
    {
        return super.equals(rhs) && getValue() == ((NumberToken)rhs).getValue();
    }

    public String toString()
    {
        return (new StringBuffer()).append(super.toString()).append("{").append(Double.toString(getValue())).append("}").toString();
    }

    public double getValue()
    {
        return value;
    }

    private final double value;
}
