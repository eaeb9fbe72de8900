/*
 * Encodes one non-negative code point into UTF-8 bytes at a caller-given offset and returns the
 * byte count. It picks the sequence length from the range the value falls in. Negative values
 * throw CharEncodingException. If the chosen sequence does not fit between off and the end of the
 * buffer, nothing is written and EncodingBufferFullException is thrown. Values above the four-byte
 * range get five- or six-byte forms with lead bytes 0xF8 and 0xFC.
 */
package com.novell.io;

/** The UTF-8 character sequence encoding
 */
public class UTF8Encoder extends CharEncoder
{
    public static final String NAME = "UTF-8";

    public int encodeChar(int c, byte[] buffer, int off) throws CharEncodingException, EncodingBufferFullException
    {
        if (c < 0)
        {
            throw new CharEncodingException(c, 0, off);
        }

        if (c <= 0x007f)
        {
            if (off < buffer.length)
            {
                buffer[off] = (byte)c;
                return 1;
            }
        }
        else if (c <= 0x07ff)
        {
            // Each lead byte holds length marker bits plus the top bits of c, and each
            // continuation byte is 0x80 plus six bits. Example: 0xE9 becomes 0xC3 (0xC0|3) then
            // 0xA9 (0x80|0x29).
            if (off+2 <= buffer.length)
            {
                buffer[off]   = (byte)(0xc0 | (0x1f & (c >> 6)));
                buffer[off+1] = (byte)(0x80 | (0x3f & (c)));
                return 2;
            }
        }
        else if (c <= 0xffff)
        {
            if (off+3 <= buffer.length)
            {
                // Example: 0x20AC gives 0xE0|2=0xE2, then 0x80|0x02=0x82, then 0x80|0x2C=0xAC.
                buffer[off]   = (byte)(0xe0 | (0x0f & (c >> 12)));
                buffer[off+1] = (byte)(0x80 | (0x3f & (c >> 6)));
                buffer[off+2] = (byte)(0x80 | (0x3f & (c)));
                return 3;
            }
        }
        else if (c < 0x1fffff)
        {
            if (off+4 <= buffer.length)
            {
                buffer[off]   = (byte)(0xf0 | (0x07 & (c >> 18)));
                buffer[off+1] = (byte)(0x80 | (0x3f & (c >> 12)));
                buffer[off+2] = (byte)(0x80 | (0x3f & (c >> 6)));
                buffer[off+3] = (byte)(0x80 | (0x3f & (c)));
                return 4;
            }
        }
        else if (c <= 0x3ffffff)
        {
            if (off+5 <= buffer.length)
            {
                buffer[off]   = (byte)(0xf8 | (0x03 & (c >> 24)));
                buffer[off+1] = (byte)(0x80 | (0x3f & (c >> 18)));
                buffer[off+2] = (byte)(0x80 | (0x3f & (c >> 12)));
                buffer[off+3] = (byte)(0x80 | (0x3f & (c >> 6)));
                buffer[off+4] = (byte)(0x80 | (0x3f & (c)));
                return 5;
            }
        }
        else
        {
            if (off+6 <= buffer.length)
            {
                buffer[off]   = (byte)(0xfc | (0x01 & (c >> 30)));
                buffer[off+1] = (byte)(0x80 | (0x3f & (c >> 24)));
                buffer[off+2] = (byte)(0x80 | (0x3f & (c >> 18)));
                buffer[off+3] = (byte)(0x80 | (0x3f & (c >> 12)));
                buffer[off+4] = (byte)(0x80 | (0x3f & (c >> 6)));
                buffer[off+5] = (byte)(0x80 | (0x3f & (c)));
                return 6;
            }
        }

        // Reached only when the size check for the chosen range failed, so the buffer is left
        // untouched.
        throw new EncodingBufferFullException(off, 0);
    }

    public String getEncoding()
    {
        return NAME;
    }
}
