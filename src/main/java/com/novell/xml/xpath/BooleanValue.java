/*
 * Holds one XPath boolean and acts both as a constant expression, whose evaluate returns itself,
 * and as a result value converting to number, string or native Boolean. Its value type code 0 is
 * the boolean case that ComparisonExpr switches on. The value can be changed after construction by
 * castFrom and not().
 */
package com.novell.xml.xpath;

import java.io.PrintWriter;

import org.w3c.dom.Node;

public class BooleanValue implements ExpressionValue, Expression
{
    public BooleanValue (boolean v)
    {
	value = v;
    }

    public BooleanValue ()
    {
	value = false;
    }

    public static Class getArgType ()
    {
	return argType;
    }

    public String toString ()
    {
	return getStringValue ();
    }

    public ExpressionValue evaluate (Node contextNode, ExpressionContext context)
    {
	return this;
    }

    public boolean isConstant ()
    {
	return true;
    }

    public Class getResultType ()
    {
	return getArgType ();
    }

    public void registerForReset (XPathResetRegistrar set) {}

    public void dump (PrintWriter out, int level)
    {
	XPathUtil.dump (this, out, level);
    }

    /**
     * 0 is the boolean value type in ComparisonExpr's codes (1 number, 2 string, 3 node-set).
     */
    public int getValueType ()
    {
	return 0;
    }

    public void castFrom (Object type) throws XPathConversionException
    {
	// null is false; other objects that are neither an ExpressionValue nor a Boolean are rejected,
	// and their class name goes into the error.
	if (type instanceof ExpressionValue) {
	    value = ((ExpressionValue) type).getBooleanValue ();
	} else if (type instanceof Boolean) {
	    value = ((Boolean) type).booleanValue ();
	} else if (type == null) {
	    value = false;
	} else {
	    throw new XPathConversionException ("vce3", type.getClass ().getName ());
	}
    }

    public boolean getBooleanValue () throws XPathConversionException
    {
	return value;
    }

    public double getNumberValue () throws XPathConversionException
    {
	return value ? 1.0 : 0.0;
    }

    public String getStringValue ()
    {
	return value ? "true" : "false";
    }

    public NodeSet getNodeSetValue () throws XPathConversionException
    {
	throw new XPathConversionException ("vce1");
    }

    public Object getNativeValue ()
    {
	// Builds a new Boolean object on each call.
	return new Boolean (value);
    }

    public void dump (PrintWriter out)
    {
	// Any exception from printing is swallowed, so dump never throws.
	try {
	    out.println (getStringValue ());
	} catch (Exception e) {}
    }

    /**
     * Flips the stored value in place, so anyone holding this object sees the change;
     * BrokenNotEqualsExpr uses this on the result that EqualsExpr creates.
     */
    public void not ()
    {
	value = !value;
    }

    /**
     * 1231 and 1237 are the hash codes java.lang.Boolean uses for true and false.
     */
    public int hashCode ()
    {
	return value ? 1231 : 1237;
    }

    /**
     * Equal to another BooleanValue or to a java.lang.Boolean that holds the same value.
     */
    public boolean equals (Object other)
    {
	if (other instanceof BooleanValue) {
	    return this.value == ((BooleanValue)other).value;
	} else if (other instanceof Boolean) {
	    return this.value == ((Boolean) other).booleanValue ();
	}
	return false;
    }

    private boolean value;
    static private final Class argType = 
	XPathUtil.doGetClass ("com.novell.xml.xpath.BooleanValue");
}
