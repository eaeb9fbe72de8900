package com.novell.io;

import java.io.UnsupportedEncodingException;

/**
 * Turns characters into the bytes of one encoding. getEncoder hands out an encoder for UTF-8,
 * UTF-16 or an ISO-8859 part.
 */
public abstract class CharEncoder
{
    //=========================================================================
    // Factory
    //=========================================================================    
    /**
     * Returns an encoder for the named encoding. Names are matched without regard to case.
     *
     * @param name "UTF-8", "UTF-16" or "ISO-8859-" followed by a part number
     * @exception UnsupportedEncodingException for any other name, or an ISO-8859 part the JDK
     *            does not know
     */
    public static CharEncoder getEncoder(String name)
        throws UnsupportedEncodingException
    {
        // The two exact names are tried first. Any other name starting with the ISO-8859 prefix
        // goes to ISO8859CharsetEncoder, which fails there if the JDK has no such charset.
        if(name.equalsIgnoreCase(UTF8Encoder.NAME))
        {
            return new UTF8Encoder();
        }

        if(name.equalsIgnoreCase(UTF16Encoder.NAME))
        {
            return new UTF16Encoder();
        }

        // Compares the first nine chars without regard to case; a name shorter than the prefix
        // gives false rather than an exception.
        if(name.regionMatches(true, 0, ISO8859_PREFIX, 0, ISO8859_PREFIX.length()))
        {
            return new ISO8859CharsetEncoder(name);
        }

        throw new UnsupportedEncodingException(name);
    }


    //=========================================================================
    // Public methods
    //=========================================================================    
    /**
     * Writes the bytes for code point c into buf at off.
     *
     * @return the number of bytes written
     * @exception CharEncodingException if the encoding has no bytes for c
     * @exception EncodingBufferFullException if buf has no room for them
     */
    public abstract int encodeChar(int c, byte buf[], int off)
        throws CharEncodingException,
               EncodingBufferFullException;


    /**
     * Encodes len chars of src from srcIndex into dst from dstIndex, one encodeChar call per
     * character. A high surrogate followed by a low one is passed on as one code point.
     *
     * @return the number of bytes written
     */
    public int encodeChars(char src[], int srcIndex, int len,
                           byte dst[], int dstIndex)
        throws CharEncodingException,
               EncodingBufferFullException
    {
        final int dstStartIndex = dstIndex;
        final int endIndex      = srcIndex + len;

        for(int i = srcIndex; i < endIndex; i++)
        {
            int c = src[i];

            // Only a high surrogate (0xD800 to 0xDBFF) directly followed by a low one (0xDC00 to
            // 0xDFFF) inside the range is joined. A lone surrogate, or a pair split by the end of
            // the range, reaches encodeChar as it is.
            if(c >= 0xD800 && c < 0xDC00 && (i + 1) < endIndex
               && src[i + 1] >= 0xDC00 && src[i + 1] < 0xE000)
            {
                i++;
                // 0xD800 0xDC00 gives 0x10000; 0xDBFF 0xDFFF gives 0x10FFFF, the highest code
                // point.
                c = ((c - 0xD800) << 10) + (src[i] - 0xDC00) + 0x10000;
            }

            // If encodeChar throws, the bytes of the chars before it are already in dst, but their
            // count is not returned.
            dstIndex += encodeChar(c, dst, dstIndex);
        }

        return dstIndex - dstStartIndex;
    }


    /**
     * Brings the encoder back to its starting state. Nothing to do here.
     */
    public void reset()
    {
    }


    /**
     * @return the name of the encoding, as written to an XML declaration
     */
    public abstract String getEncoding();


    //=========================================================================
    // Private constants
    //=========================================================================    
    private static final String ISO8859_PREFIX = "ISO-8859-";
}
