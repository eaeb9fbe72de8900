/*
 * Base for operators with two operand expressions. The expression counts as constant only when
 * both operands are, and reset registration is forwarded to both sides, left first.
 */
package com.novell.xml.xpath;

import java.io.PrintWriter;

public abstract class BinaryExpr implements Expression
{
    protected BinaryExpr (Expression lhs, Expression rhs)
    {
	this.lhs = lhs;
	this.rhs = rhs;
    }

    public boolean isConstant ()
    {
	return lhs.isConstant () && rhs.isConstant ();
    }

    public void registerForReset (XPathResetRegistrar set)
    {
	lhs.registerForReset (set);
	rhs.registerForReset (set);
    }

    public void dump (PrintWriter out, int level)
    {
	XPathUtil.dump (this, out, level);
    }

    protected Expression lhs;
    protected Expression rhs;
}
