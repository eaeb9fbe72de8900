/*
 * Two-operand expressions whose result type is always the BooleanValue class.
 */
package com.novell.xml.xpath;

public abstract class BooleanExpr extends BinaryExpr implements Expression
{
    public BooleanExpr (Expression lhs, Expression rhs)
    {
	super (lhs, rhs);
    }

    public Class getResultType ()
    {
	return BooleanValue.getArgType ();
    }
}
