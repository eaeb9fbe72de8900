/*
 * Base for non-constant expressions whose result type is the NodeSet class. Reset registration
 * does nothing, and dumping goes through XPathUtil.
 */
package com.novell.xml.xpath;

import java.io.PrintWriter;

public abstract class NodeSetExpr
    implements Expression
{

    public NodeSetExpr()
    {
    }

    public boolean isConstant()
    {
        return false;
    }

    public Class getResultType()
    {
        return NodeSet.getArgType();
    }

    public void registerForReset(XPathResetRegistrar registrar)
    {
    }

    public void dump(PrintWriter out, int indent)
    {
        XPathUtil.dump(this, out, indent);
    }
}
