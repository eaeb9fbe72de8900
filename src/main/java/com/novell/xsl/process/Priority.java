/*
 * A decimal template priority. Both create methods return one of six shared instances for the
 * values -0.5, -0.25, 0, 0.5, 1 and 2 and build a new Priority for anything else.
 */
package com.novell.xsl.process;

import com.novell.xml.xpath.NumberValue;

import java.math.BigDecimal;

/**
 * A template priority, held as a decimal value.
 */
public final class Priority
    extends BigDecimal
{
    private Priority(String value)
    {
        super(value);
    }

    private Priority(double value)
    {
        super(NumberValue.getStringValue(value));
    }

    public static Priority create(String value)
    {
        // Strings are compared exactly, so "2" is shared but "2.0" or "+2" builds a new instance;
        // BigDecimal equals then differs by scale, while compareTo still finds them equal.
        if ("2".equals(value)) {
            return COMMON_VALUES[5];
        }
        if ("1".equals(value)) {
            return COMMON_VALUES[4];
        }
        if ("0.5".equals(value)) {
            return COMMON_VALUES[3];
        }
        if ("0".equals(value)) {
            return COMMON_VALUES[2];
        }
        if ("-0.25".equals(value)) {
            return COMMON_VALUES[1];
        }
        if ("-0.5".equals(value)) {
            return COMMON_VALUES[0];
        }
        return new Priority(value);
    }
        
    public static Priority create(double value)
    {
        if (value == 2) {
            return COMMON_VALUES[5];
        }
        if (value == 1) {
            return COMMON_VALUES[4];
        }
        if (value == 0.5) {
            return COMMON_VALUES[3];
        }
        // Also matches -0.0, because -0.0 == 0 is true for doubles.
        if (value == 0) {
            return COMMON_VALUES[2];
        }
        if (value == -0.25) {
            return COMMON_VALUES[1];
        }
        if (value == -0.5) {
            return COMMON_VALUES[0];
        }
        return new Priority(value);
    }
        
    /**
     * Sorted ascending, and the index numbers in both create methods depend on this order. "0.5"
     * in create(String) returns the instance built from ".5", which has the same value and scale.
     */
    private static final Priority[] COMMON_VALUES = {
        new Priority("-0.5"),
        new Priority("-0.25"),
        new Priority("0"),
        new Priority(".5"),
        new Priority("1"),
        new Priority("2")
    };
}
