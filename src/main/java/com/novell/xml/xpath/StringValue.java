/*
 * Wraps a string as an XPath value that is also a constant expression: evaluating it returns this
 * same object. Conversions follow string rules, with number parsing delegated to NumberValue and
 * node-set conversion refused.
 */
package com.novell.xml.xpath;

import java.io.PrintWriter;

import org.w3c.dom.Node;

public class StringValue implements ExpressionValue, Expression, Comparable {
    public StringValue(String v) {
        value = v;
    }

    public StringValue() {
        value = "";
    }

    public static Class getArgType() {
        return argType;
    }

    public String toString() {
        return getStringValue();
    }

    public ExpressionValue evaluate(Node node, ExpressionContext context) {
        return this;
    }

    public boolean isConstant() {
        return true;
    }

    public Class getResultType() {
        return getArgType();
    }

    public void registerForReset(XPathResetRegistrar registrar) {
    }

    public void dump(PrintWriter writer, int indentLevel) {
        XPathUtil.dump(this, writer, indentLevel);
    }

    public int getValueType() {
        return 2;
    }

    /**
     * An ExpressionValue contributes its own string form, null becomes the empty string, and
     * anything else uses its toString.
     */
    public void castFrom(Object that) throws XPathConversionException {
        if (that instanceof ExpressionValue)
            value = ((ExpressionValue) that).getStringValue();
        else if (that == null)
            value = "";
        else
            value = that.toString();
    }

    /**
     * Only the empty string converts to false.
     */
    public boolean getBooleanValue() throws XPathConversionException {
        return value.length() > 0;
    }

    public double getNumberValue() throws XPathConversionException {
        return NumberValue.convertToNumber(value);
    }

    public String getStringValue() {
        return value;
    }

    /**
     * A string never converts to a node set, so this always throws.
     */
    public NodeSet getNodeSetValue() throws XPathConversionException {
        throw new XPathConversionException(XPathConversionException.TO_NODE_SET);
    }

    public Object getNativeValue() {
        return value;
    }

    public void dump(PrintWriter out) {
        out.println("\"" + value + "\"");
    }

    public int hashCode() {
        return value.hashCode();
    }

    /**
     * True for a StringValue or a plain String with the same characters; any other type gives
     * false.
     */
    public boolean equals(Object o) {
        String v2 = null;
        if (o instanceof StringValue) {
            return (value.equals(((StringValue) o).value));
        } else if (o instanceof String) {
            return (value.equals((String) o));
        } else {
            return false;
        }
    }

    /**
     * Lexicographic, by String.compareTo. An argument that is not a StringValue is cast to String,
     * so other types raise ClassCastException.
     */
    public int compareTo(Object o) {
        if (o instanceof StringValue) {
            return (value.compareTo(((StringValue) o).value));
        } else {
            return (value.compareTo((String) o));
        }
    }

    private String value;
    /**
     * Resolved once, by class name, through XPathUtil.doGetClass.
     */
    private static final Class argType = XPathUtil.doGetClass("com.novell.xml.xpath.StringValue");
}
