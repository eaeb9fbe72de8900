/*
 * Represents a node-type test token of kind 12 carrying an id from 1 to 4, which BINDER maps to
 * its name, such as comment or text, without parentheses.
 */
package com.novell.xml.xpath;

public class NodeTypeToken extends Token
{

    public NodeTypeToken(int t)
    {
        super(12);
        nodeType = t;
    }

    /**
     * The cast is reached only when super.equals has already returned true.
     */
    public boolean equals(Token rhs)
    {
        return super.equals(rhs) && getNodeType() == ((NodeTypeToken)rhs).getNodeType();
    }

    public String toString()
    {
        return (new StringBuffer()).append(super.toString()).append("{").append(getTypeName(getNodeType())).append("}").toString();
    }

    public int getNodeType()
    {
        return nodeType;
    }

    /**
     * Ids outside 1..4, including NOT_NODE_TYPE, give the empty string.
     */
    public static String getTypeName(int type)
    {
        if(type < 1 || type > 4)
            return "";
        else
            return BINDER[type - 1].text;
    }

    /**
     * Returns NOT_NODE_TYPE (0) for any name not in the table. Matching is exact and
     * case-sensitive.
     */
    public static int getTypeFromName(String name)
    {
        for(int i = 0; i < 4; i++)
            if(name.equals(BINDER[i].text))
                return BINDER[i].id;

        return 0;
    }

    public static final int NOT_NODE_TYPE = 0;
    public static final int COMMENT = 1;
    public static final int NODE = 2;
    public static final int PI = 3;
    public static final int TEXT = 4;
    private static final Binder BINDER[] = {
        new Binder(1, "comment"), new Binder(2, "node"), new Binder(3, "processing-instruction"), new Binder(4, "text")
    };
    private int nodeType;

}
