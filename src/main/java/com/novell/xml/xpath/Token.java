/*
 * Base token of the XPath scanner: an integer type taken from the constants below, plus a readable
 * name for printing. Subclasses add payload such as names or values and extend equals and
 * toString.
 */
package com.novell.xml.xpath;

import java.io.PrintWriter;

// Texts should closely match the enumerated types
//
public class Token
{

    public Token(int type)
    {
        this.type = type;
    }

    public int getType()
    {
        return type;
    }

    /**
     * Compares types only. This overloads rather than overrides Object.equals, so it is chosen
     * only when the argument's static type is Token.
     */
    public boolean equals(Token rhs)
    {
        return getType() == rhs.getType();
    }

    public String toString()
    {
        // TEXT has no entry for NOT_A_TOKEN, hence the shift: type 1 maps to TEXT[0],
        // "LEFT_PAREN".
        return TEXT[getType() - 1];
    }

    public void dump(PrintWriter out, int level)
    {
        // One tab per level, and no line break after the text.
        for (int i = 0; i < level; i++)
            out.print('\t');
        out.print(toString());
    }

    public static final int NOT_A_TOKEN = 0;
    public static final int LEFT_PAREN = 1;
    public static final int RIGHT_PAREN = 2;
    public static final int LEFT_BRACKET = 3;
    public static final int RIGHT_BRACKET = 4;
    public static final int DOT = 5;
    public static final int DOT_DOT = 6;
    public static final int AT = 7;
    public static final int COMMA = 8;
    public static final int COLON_COLON = 9;
    public static final int OPERATOR = 10;
    public static final int WILDCARD_NAME = 11;
    public static final int NODE_TYPE = 12;
    public static final int FUNCTION_NAME = 13;
    public static final int AXIS_NAME = 14;
    public static final int LITERAL = 15;
    public static final int NUMBER = 16;
    public static final int VARIABLE_REF = 17;
    public static final int MAX_TYPE = VARIABLE_REF;

    private int type;
    /**
     * The order must match the constants 1 to MAX_TYPE, since toString indexes this array by type
     * minus one.
     */
    private static final String TEXT[] = { "LEFT_PAREN", "RIGHT_PAREN", "LEFT_BRACKET", "RIGHT_BRACKET", "DOT", "DOT_DOT", "AT", "COMMA", "COLON_COLON", "OPERATOR", "WILDCARD_NAME", "NODE_TYPE", "FUNCTION_NAME", "AXIS_NAME", "LITERAL", "NUMBER", "VARIABLE_REF" };

}
