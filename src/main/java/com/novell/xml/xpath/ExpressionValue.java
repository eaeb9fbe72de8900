package com.novell.xml.xpath;

import java.io.PrintWriter;

/**
 * The <code>ExpressionValue</code> interface is implemented by the result
 * of an expression evaluation. The value type codes are 0 boolean, 1 number,
 * 2 string, 3 node-set, 4 result tree fragment and 5 wrapped Java object.
 */
public interface ExpressionValue {
    /**
     * Returns the value type code: 0 boolean, 1 number, 2 string, 3 node-set, 4 result tree
     * fragment, 5 wrapped Java object.
     */
    int getValueType();

    /**
     * Sets this value from another value or a Java object, converting it to this value's type.
     *
     * @param value the value to convert.
     * @throws XPathConversionException if the value cannot be converted.
     */
    void castFrom(Object value) throws XPathConversionException;

    /**
     * Returns the value converted to a boolean.
     */
    boolean getBooleanValue() throws XPathConversionException;

    /**
     * Returns the value converted to a number.
     */
    double getNumberValue() throws XPathConversionException;

    /**
     * Returns the value converted to a string.
     */
    String getStringValue();

    /**
     * Returns the value converted to a node-set.
     */
    NodeSet getNodeSetValue() throws XPathConversionException;

    /**
     * Returns the value as a Java object.
     */
    Object getNativeValue();

    /**
     * Writes the value, for trace and debugging purposes.
     *
     * @param writer the writer to print to.
     */
    void dump(PrintWriter writer);
}
