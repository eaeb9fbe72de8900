/*
 * Represents an operator token of kind 10 whose operator id, from 1 to 16, indexes the name table
 * BINDER at id - 1. getOpType maps operator text back to its id.
 */
package com.novell.xml.xpath;

public class OperatorToken extends Token
{

    /**
     * Ids outside 1..16 raise an Error rather than a checked exception.
     */
    public OperatorToken(int opType)
    {
        super(10);
        if(opType > 0 && opType <= 16)
        {
            operator = opType;
            return;
        } else
        {
            throw new Error("OperatorToken: invalid opType in constructor");
        }
    }

    public boolean equals(Token rhs)
    {
        return super.equals(rhs) && getOperator() == ((OperatorToken)rhs).getOperator();
    }

    public String toString()
    {
        return (new StringBuffer()).append(super.toString()).append("{").append(BINDER[getOperator() - 1].text).append("}").toString();
    }

    public int getOperator()
    {
        return operator;
    }

    /**
     * Relies on BINDER staying sorted by first character, because the scan stops with 0 as soon as
     * an entry's first character exceeds the name's. For 'div' the entries '!' through 'and' are
     * passed and 'div' matches, giving 13. For 'x' the scan stops at '|' and returns 0. An empty
     * name throws StringIndexOutOfBoundsException.
     */
    public static int getOpType(String opName)
    {
        char firstChar = opName.charAt(0);
        for(int i = 0; i < 16; i++)
        {
            char checkChar = BINDER[i].text.charAt(0);
            if(firstChar < checkChar)
                return 0;
            if(firstChar == checkChar && opName.equals(BINDER[i].text))
                return BINDER[i].id;
        }

        return 0;
    }

    public static final int NOT_AN_OPERATOR = 0;
    public static final int NOT_EQUALS = 1;
    public static final int MUL = 2;
    public static final int PLUS = 3;
    public static final int MINUS = 4;
    public static final int SLASH = 5;
    public static final int SLASH_SLASH = 6;
    public static final int LESS_THAN = 7;
    public static final int LESS_THAN_EQUALS = 8;
    public static final int EQUALS = 9;
    public static final int GREATER_THAN = 10;
    public static final int GREATER_THAN_EQUALS = 11;
    public static final int AND = 12;
    public static final int DIV = 13;
    public static final int MOD = 14;
    public static final int OR = 15;
    public static final int PIPE = 16;
    private static final int OPERATOR_COUNT = 16;
    /**
     * Entries must stay in id order for toString and in first-character order for getOpType.
     */
    private static final Binder BINDER[] = {
        new Binder(1, "!="), new Binder(2, "*"), new Binder(3, "+"), new Binder(4, "-"), new Binder(5, "/"), new Binder(6, "//"), new Binder(7, "<"), new Binder(8, "<="), 
        new Binder(9, "="), new Binder(10, ">"), new Binder(11, ">="), new Binder(12, "and"), new Binder(13, "div"), new Binder(14, "mod"), new Binder(15, "or"), new Binder(16, "|")
    };
    private int operator;

}
