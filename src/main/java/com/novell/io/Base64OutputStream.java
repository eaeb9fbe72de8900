package com.novell.io;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

/**
 * Base64 encoding, as static methods. With cdata the output is broken into lines of 76 chars
 * (as in MIME), each ended by '\n'; without it the output is one run of chars.
 */
public class Base64OutputStream
{
    /**
     * @param data  the bytes to encode
     * @param cdata whether to break the output into lines
     * @return the Base64 text
     */
    public static char[] encode(byte data[], boolean cdata)
    {
        return encode(data, 0, data.length, cdata);
    }


    /**
     * @param data   holds the bytes to encode
     * @param start  the index of the first byte
     * @param length the number of bytes
     * @param cdata  whether to break the output into lines
     * @return the Base64 text
     */
    public static char[] encode(byte data[], int start, int length, boolean cdata)
    {
        // 76 is a multiple of 4, so the MIME encoder uses it as given; a line length that is not a
        // multiple of 4 would be rounded down.
        final Base64.Encoder encoder = cdata
            ? Base64.getMimeEncoder(LINE_LENGTH, LINE_SEPARATOR)
            : Base64.getEncoder();

        // The encoder takes a whole array, so the requested slice is copied out first.
        final byte encoded[] = encoder.encode(Arrays.copyOfRange(data, start, start + length));

        // Base64 output is plain ASCII, so each byte becomes exactly one char.
        return new String(encoded, StandardCharsets.US_ASCII).toCharArray();
    }


    //
    // Do not create instances.  Use static methods instead.
    //
    private Base64OutputStream()
    {
    }


    private static final int  LINE_LENGTH      = 76;
    private static final byte LINE_SEPARATOR[] = { '\n' };
}
