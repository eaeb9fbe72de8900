package com.novell.xsl.extensions;

import com.novell.xml.xpath.ExpressionValue;
import com.novell.xml.xpath.NodeSet;
import com.novell.xml.xpath.XPathConversionException;
import com.novell.xml.xpath.XPathUtil;

import java.io.PrintWriter;

/**
 *  An ExpressionValue to represent void, or no value.
 *  This can be used in Java-XPath interfaces to represent no value.
 */

public class JavaVoid
    implements ExpressionValue
    {
    /**
     * Construct a null Java object as seen by XPath.
     */
    public JavaVoid()
        {
        }


    public static Class getArgType()
        {
        synchronized (gate)
            {
            if (argType == null)
                argType = XPathUtil.doGetClass(
                    "com.novell.xsl.extensions.JavaVoid");
            }
        return argType;
        }


    // See interface ExpressionValue.
    public int getValueType()
        {
        // Void always reports value type 3.
        return 3;
        }


    // See interface ExpressionValue.
    public void castFrom(final Object type) throws XPathConversionException
        {
        }


    // See interface ExpressionValue.
    public boolean getBooleanValue() throws XPathConversionException
        {
        // Void converts to false, NaN, an empty string and an empty node set, so it never fails a
        // conversion.
        return false;
        }


    // See interface ExpressionValue.
    public double getNumberValue()
        throws XPathConversionException
        {
        return Double.NaN;
        }


    // See interface ExpressionValue.
    public String getStringValue()
        {
        //String value has meaning
        return "";
        }


    // See interface ExpressionValue.
    public NodeSet getNodeSetValue()
        throws XPathConversionException
        {
        // Node set value does not have meaning
        return new NodeSet();
        }


    // See interface ExpressionValue.
    public Object getNativeValue()
        {
        // Native value does not have meaning; Java speak for null
        return null;
        }


    // See interface ExpressionValue.
    public void dump(final PrintWriter writer)
        {
        // Dumps as a marker rather than the empty string value, so void stays visible.
        writer.print("{void}");
        }


    private static Class argType = null;
    private final static Object gate = new Object();
    }
