/*
 * Wraps a double as an XPath number that is both a constant expression evaluating to itself and a
 * value with conversions to boolean, string and a native Double. String output keeps integers free
 * of exponents and expands very small or very large fractions into plain decimals. Equality and
 * hashing follow the double's bit pattern, and ordering follows Double.compare.
 */
package com.novell.xml.xpath;

import java.io.PrintWriter;
import java.math.BigDecimal;

import org.w3c.dom.Node;

public class NumberValue
    implements ExpressionValue, Expression, Comparable
{

    public NumberValue(double v)
    {
        value = v;
    }

    public NumberValue()
    {
        value = (0.0D / 0.0D);
    }

    public static Class getArgType()
    {
        return argType;
    }

    public String toString()
    {
        return getStringValue();
    }

    /**
     * Trims the text and returns NaN if nothing is left. It strips one leading minus before
     * scanning and negates a non-NaN result, so ' -12.5 ' is trimmed, passed to Scanner.scanNumber
     * as '12.5', and the result is negated.
     */
    public static double convertToNumber(String value)
    {
        boolean negativeNumber = false;
        String s = value.trim();
        if(s.length() < 1)
            return (0.0D / 0.0D);
        if(s.charAt(0) == '-')
        {
            s = s.substring(1, s.length());
            negativeNumber = true;
        }
        double retval = Scanner.scanNumber(s);
        if(negativeNumber && !Double.isNaN(retval))
            retval = -retval;
        return retval;
    }

    public ExpressionValue evaluate(Node context, ExpressionContext eContext)
    {
        return this;
    }

    public boolean isConstant()
    {
        return true;
    }

    public Class getResultType()
    {
        return getArgType();
    }

    public void registerForReset(XPathResetRegistrar registrar)
    {
    }

    public void dump(PrintWriter out, int indent)
    {
        XPathUtil.dump(this, out, indent);
    }

    public int getValueType()
    {
        return 1;
    }

    /**
     * Checks ExpressionValue, Number and Character before null. A Character gives its char code,
     * so 'A' becomes 65.0, and any other object is converted from its toString() text.
     */
    public void castFrom(Object value)
        throws XPathConversionException
    {
        if(value instanceof ExpressionValue)
            this.value = ((ExpressionValue)value).getNumberValue();
        else
        if(value instanceof Number)
            this.value = ((Number)value).doubleValue();
        else
        if(value instanceof Character)
            this.value = ((Character)value).charValue();
        else
        if(value == null)
            this.value = (0.0D / 0.0D);
        else
            this.value = convertToNumber(value.toString());
    }

    /**
     * Zero of either sign and NaN are false. Every other value, including the infinities, is true.
     */
    public boolean getBooleanValue()
        throws XPathConversionException
    {
        return value != 0.0D && value != -0D && !Double.isNaN(value);
    }

    public double getNumberValue()
        throws XPathConversionException
    {
        return value;
    }

    public String getStringValue()
    {
        return getStringValue(value);
    }

    /**
     * NaN and the infinities print as Double.toString gives them. Integral values go through
     * BigDecimal, so 1.0E20 prints as 100000000000000000000 and -0.0 prints as 0. Fractions whose
     * magnitude lies between 0.001 and 10000000 keep Double.toString's plain form, and the rest
     * are expanded from its exponent form.
     */
    public static String getStringValue(double value)
    {
        String s;
        int exp;
        int len;
        StringBuffer sb;
        int index;
        if(Double.isNaN(value) || Double.isInfinite(value))
            return Double.toString(value);
        if(Math.floor(value) == value)
            return (new BigDecimal(value)).toBigInteger().toString();
        if(0.001D <= value && value < 10000000D || -0.001D >= value && value > -10000000D)
            return Double.toString(value);
        boolean neg = value < 0.0D;
        if(neg)
            value = -value;
        s = Double.toString(value);
        index = s.indexOf('E');
        if(index == -1)
            return neg ? (new StringBuffer()).append("-").append(s).toString() : s;
        // Expand the scientific notation into plain decimal digits
        exp = Integer.valueOf(s.substring(index + 1, s.length())).intValue();
        s = s.substring(0, index);
        if(exp < 0)
            len = (Math.abs(exp) - 1) + s.length();
        else
            len = Math.max(exp - 1, s.length());
        // len only sets the buffer's initial capacity.
        sb = new StringBuffer(len);
        if(neg)
            sb.append('-');
        // For a negative exponent the digits follow '0.' and |exp|-1 zeros. 1.5E-5 gives 0.0000,
        // then 1, then 5, i.e. 0.000015. A bare trailing .0, as in 1.0E-5, is dropped to give
        // 0.00001.
        if(exp < 0)
        {
            sb.append('0');
            sb.append('.');
            for(index = 0; index < Math.abs(exp) - 1; index++)
                sb.append('0');

            sb.append(s.charAt(0));
            if(s.length() > 3 || s.charAt(2) != '0')
                sb.append(s.substring(2, s.length()));
        } else
        {
            // The point moves exp places to the right. 1.23456785E7 gives 1, then 2345678, a
            // point, then 5, i.e. 12345678.5. A non-integral value always has more than exp
            // fraction digits here.
            sb.append(s.charAt(0));
            sb.append(s.substring(2, 2 + exp));
            sb.append('.');
            sb.append(s.substring(2 + exp, s.length()));
        }
        return sb.toString();
    }

    public NodeSet getNodeSetValue()
        throws XPathConversionException
    {
        throw new XPathConversionException("vce1");
    }

    public Object getNativeValue()
    {
        return new Double(value);
    }

    public void dump(PrintWriter out)
    {
        out.println(getStringValue());
    }

    public int hashCode()
    {
        long bits = Double.doubleToLongBits(value);
        return (int)(bits ^ bits >>> 32);
    }

    /**
     * Compares bit patterns as Double.equals does, so NaN equals NaN and 0.0 differs from -0.0,
     * which matches hashCode.
     */
    public boolean equals(Object o)
    {
        if(o instanceof NumberValue)
            return Double.doubleToLongBits(((NumberValue)o).value) == Double.doubleToLongBits(value);
        if(o instanceof Double)
            return Double.doubleToLongBits(((Double)o).doubleValue()) == Double.doubleToLongBits(value);
        else
            return false;
    }

    /**
     * Any argument that is not a NumberValue must be a Double, otherwise the cast throws
     * ClassCastException.
     */
    public int compareTo(Object o)
    {
        if(o instanceof NumberValue)
            return Double.compare(value, ((NumberValue)o).value);
        else
            return Double.compare(value, ((Double)o).doubleValue());
    }

    private static final Class argType = XPathUtil.doGetClass("com.novell.xml.xpath.NumberValue");
    private double value;

}
