/*
 * Base for binary expressions whose result type is the NumberValue class.
 */
package com.novell.xml.xpath;

public abstract class NumberExpr extends BinaryExpr
    implements Expression
{

    public NumberExpr(Expression lhs, Expression rhs)
    {
        super(lhs, rhs);
    }

    public Class getResultType()
    {
        return NumberValue.getArgType();
    }
}
