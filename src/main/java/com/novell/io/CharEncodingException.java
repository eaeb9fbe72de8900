package com.novell.io;

import java.io.CharConversionException;

/**
 * Thrown when an encoding has no bytes for a character. The value is the code point, so a
 * surrogate pair is reported as one value above 0xFFFF.
 */
public class CharEncodingException extends CharConversionException
{
    /**
     * @param value    the code point that cannot be encoded
     * @param srcIndex the index of the character in the source
     * @param dstIndex the index in the destination where its bytes would have gone
     */
    public CharEncodingException(int value, int srcIndex, int dstIndex)
    {
        // Integer.toHexString gives lowercase digits without leading zeros, e.g. "0x1f600" or
        // "0xe9".
        super("Cannot encode character 0x" + Integer.toHexString(value)
              + " (source index " + srcIndex + ", destination index " + dstIndex + ")");

        // Kept apart from the message, so a caller can write a character reference without parsing
        // the text.
        this.value = value;
    }


    /**
     * @return the code point that cannot be encoded
     */
    public int getValue()
    {
        return value;
    }


    private final int value;
}
