package com.novell.io;

import java.io.IOException;
import java.util.Base64;

/**
 * Base64 decoding, as static methods. Line breaks in the input, such as those
 * Base64OutputStream writes for cdata, are skipped.
 */
public class Base64InputStream
{
    /**
     * @param data the Base64 text
     * @return the decoded bytes
     * @exception IOException if data is not valid Base64
     */
    public static byte[] decode(String data)
        throws IOException
    {
        try
        {
            // The MIME decoder skips line breaks and any other char outside the Base64 alphabet,
            // so text written with or without cdata decodes alike.
            return Base64.getMimeDecoder().decode(data);
        }
        catch(IllegalArgumentException e)
        {
            // Malformed input reaches callers as an IOException carrying the decoder's message, so
            // they handle it like any other read failure.
            throw new IOException(e.getMessage());
        }
    }


    /**
     * @param data the Base64 text
     * @return the decoded bytes
     * @exception IOException if data is not valid Base64
     */
    public static byte[] decode(char data[])
        throws IOException
    {
        // The whole array is taken as Base64 text.
        return decode(new String(data));
    }


    /**
     * @param data   holds the Base64 text
     * @param start  the index of its first char
     * @param length the number of chars
     * @return the decoded bytes
     * @exception IOException if the text is not valid Base64
     */
    public static byte[] decode(char data[], int start, int length)
        throws IOException
    {
        return decode(new String(data, start, length));
    }


    //
    // Do not create instances.  Use static methods instead.
    //
    private Base64InputStream()
    {
    }
}
