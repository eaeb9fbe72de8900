/*
 * Encodes one code point at a time into little-endian UTF-16 bytes at a caller-given offset. It
 * returns the number of bytes written, or throws EncodingBufferFullException when they do not fit.
 * While the first flag is set, a byte-order mark is written ahead of the character; reset clears
 * that flag.
 */
package com.novell.io;

/** The UTF-16 character sequence encoding
 */
public class UTF16Encoder extends CharEncoder
{
    public static final String NAME = "UTF-16";

    public void
    reset()
    {
        first = false;
    }

    public int
    encodeChar(int c, byte buffer[], int off) throws CharEncodingException, EncodingBufferFullException
    {
        int ret = 0;

        if (first)
        {
            if (off+2 <= buffer.length)
            {
                // The byte-order mark is written low byte first, matching the little-endian order
                // of the code units that follow.
                buffer[off] = (byte) 0xff;
                buffer[off+1] = (byte) 0xfe;
                first = false;
                ret += 2;
            }

            off += 2;
        }

        if (c < 0xffff)
        {
            if (off+2 <= buffer.length)
            {
               buffer[off]   = (byte)((c) & 0xff);
               buffer[off+1] = (byte)((c >> 8) & 0xff);
               return ret+2;
            }
        }
        else
        {
            if (off+4 <= buffer.length)
            {
               // Example: for 0x1F600, c minus 0x10000 is 0xF600, so c1 is 0xD800+0x3D=0xD83D and
               // c2 is 0xDC00+0x200=0xDE00.
               int c1 = 0xd800 + ((c - 0x10000) >> 10);
               int c2 = 0xdc00 + ((c - 0x10000) & 0x3ff);
               buffer[off]   = (byte)((c1) & 0xff);
               buffer[off+1] = (byte)((c1 >> 8) & 0xff);
               buffer[off+2] = (byte)((c2) & 0xff);
               buffer[off+3] = (byte)((c2 >> 8) & 0xff);
               return ret+4;
            }
        }

        throw new EncodingBufferFullException(off, 0);
    }

    public String
    getEncoding()
    {
        return NAME;
    }

    private boolean first = true;
}
