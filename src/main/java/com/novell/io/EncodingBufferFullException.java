package com.novell.io;

import java.io.IOException;

/**
 * Thrown when the destination buffer has no room for the bytes of the next character. Note the
 * argument order: destination index first, unlike CharEncodingException.
 */
public class EncodingBufferFullException extends IOException
{
    /**
     * @param dstIndex the index in the destination where the bytes would have gone
     * @param srcIndex the index of the character in the source
     */
    public EncodingBufferFullException(int dstIndex, int srcIndex)
    {
        // The indexes are only written into the message; they are not kept as fields.
        super("Encoding buffer full (destination index " + dstIndex
              + ", source index " + srcIndex + ")");
    }
}
