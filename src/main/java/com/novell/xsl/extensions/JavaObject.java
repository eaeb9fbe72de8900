package com.novell.xsl.extensions;

import com.novell.xml.xpath.ExpressionValue;
import com.novell.xml.xpath.NodeSet;
import com.novell.xml.xpath.NumberValue;
import com.novell.xml.xpath.XPathConversionException;
import com.novell.xml.xpath.XPathUtil;

import java.io.PrintWriter;

/**
 *  An ExpressionValue wrapping an object returned from an external call.
 *  The type of the object is as extensive as the object passed in.
 */
public class JavaObject
    implements ExpressionValue
    {
    /**
     * Construct an XPath data type wrapping a Java object
     * @param object the object to wrap, 'nil' if null.
     */
    public JavaObject(final Object object)
        {
        this.object = object;
        }


    /**
     * Construct an XPath data type wrapping no object.
     */
    public JavaObject()
        {
        object = null;
        }


    /**
     * Get the class of JavaObject.
     * @return the class
     */
    public static Class getArgType()
        {
        // Lazy lookup is guarded so concurrent callers see one resolved class.
        synchronized (gate)
            {
            if (argType == null)
                argType = XPathUtil.doGetClass(
                    "com.novell.xsl.extensions.JavaObject");
            }
        return argType;
        }


    /**
     * Get the value of the object
     * @return the object, could be null
     */
    public Object getObject()
        {
        return object;
        }


    /**
     * Get the Java class wrapped or intended to be wrapped.
     * @return the wrapped class or void.class.
     */
    public Class getWrappedType()
        {
        if (object == null)
            {
            // A null object reports the type recorded by setWrappedType, or void.class if none was
            // set.
            return (wrappedType == null) ? void.class : wrappedType;
            }
        return object.getClass();
        }


    /**
     * The wrapped type when object is null.
     * @param wrappedType the wrapped type
     */
    public void setWrappedType(final Class wrappedType)
        {
        // The intended type is kept only while no object is held; a held object's own class takes
        // precedence.
        if (object == null)
            this.wrappedType = wrappedType;
        }


    // See interface ExpressionValue.
    public int getValueType()
        {
        if (object != null && object instanceof ExpressionValue)
            return ((ExpressionValue)object).getValueType();
        // Values that are not ExpressionValues report type 5.
        return 5;
        }


    // See interface ExpressionValue.
    public void castFrom(final Object type) throws XPathConversionException
        {
        // The new value replaces the held object, which may be held elsewhere too.
        object = type;
        }


    // See interface ExpressionValue.
    public boolean getBooleanValue() throws XPathConversionException
        {
        //handle null
        if (object == null)
            return false;

        //handle ExpressionValue
        if (object instanceof ExpressionValue)
            return ((ExpressionValue)object).getBooleanValue();

        // Only null and ExpressionValue objects have a boolean value; anything else fails.
        throw new XPathConversionException("vce3", object.getClass().getName());
        }


    // See interface ExpressionValue.
    public double getNumberValue()
        throws XPathConversionException
        {
        // handle null
        if (object == null)
            return Double.NaN;

        //handle ExpressionValue
        if (object instanceof ExpressionValue)
            return ((ExpressionValue)object).getNumberValue();

        //handle everything else as a string
        return NumberValue.convertToNumber(getStringValue());
        }


    // See interface ExpressionValue.
    public String getStringValue()
        {
        // handle null
        if (object == null)
            return NULL_TEXT;

        //handle expression value
        if (object instanceof ExpressionValue)
            return ((ExpressionValue)object).getStringValue();

        //handle everything else
        return object.toString();
        }


    // See interface ExpressionValue.
    public NodeSet getNodeSetValue()
        throws XPathConversionException
        {
        if (object != null && object instanceof ExpressionValue)
            return ((ExpressionValue)object).getNodeSetValue();
        //not convertible to a node set
        throw new XPathConversionException("vce1");
        }


    // See interface ExpressionValue.
    public Object getNativeValue()
        {
        return object;
        }


    // See interface ExpressionValue.
    public void dump(final PrintWriter writer)
        {
        if (object == null)
            writer.print(NULL_TEXT);
        else if (object instanceof ExpressionValue)
            ((ExpressionValue)object).dump(writer);
        else
            writer.print(getStringValue());
        }


    private Class wrappedType;
    private Object object;
    /**
     * Text shown for a null object in string values and dumps.
     */
    private static final String NULL_TEXT = "#null#";
    private static Class argType = null;
    private final static Object gate = new Object();
    }
