package com.novell.io;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;

/**
 * An ISO-8859 part whose table for the bytes 0xA0 to 0xFF is read from the JDK charset of the
 * same name. A byte the charset leaves undefined gets the entry 0, which can never match, since
 * chars up to 0x7E do not reach the table.
 */
class ISO8859CharsetEncoder extends ISO8859Encoder
{
    //=========================================================================
    // Constructor
    //=========================================================================    
    /**
     * @param name the encoding name, such as "ISO-8859-2"
     * @exception UnsupportedEncodingException if the JDK has no charset of that name
     */
    ISO8859CharsetEncoder(String name)
        throws UnsupportedEncodingException
    {
        // Resolving the charset first means readTable only ever sees a charset the JDK has.
        this(forName(name));
    }


    private ISO8859CharsetEncoder(Charset charset)
    {
        super(readTable(charset));

        // Charset.name() is the JDK's canonical name, not the name passed in; "iso-8859-2" is
        // reported as "ISO-8859-2".
        encoding = charset.name();
    }


    //=========================================================================
    // CharEncoder interface
    //=========================================================================    
    public String getEncoding()
    {
        return encoding;
    }


    //=========================================================================
    // Private methods
    //=========================================================================    
    private static Charset forName(String name)
        throws UnsupportedEncodingException
    {
        try
        {
            // Charset.forName also accepts the aliases the JDK knows for a charset.
            return Charset.forName(name);
        }
        catch(IllegalCharsetNameException e)
        {
            // Both failures are reported as the checked exception that CharEncoder.getEncoder
            // declares.
            throw new UnsupportedEncodingException(name);
        }
        catch(UnsupportedCharsetException e)
        {
            throw new UnsupportedEncodingException(name);
        }
    }


    //
    // Decodes the bytes 0xA0 to 0xFF one at a time, so entry i holds the char of byte 0xA0 + i.
    //
    private static char[] readTable(Charset charset)
    {
        // REPORT makes an undefined byte throw instead of decoding to U+FFFD, which would
        // otherwise enter the table as if it were a real char.
        final CharsetDecoder decoder = charset.newDecoder()
            .onMalformedInput(CodingErrorAction.REPORT)
            .onUnmappableCharacter(CodingErrorAction.REPORT);
        final char table[] = new char[MAP_SIZE];

        for(int i = 0; i < MAP_SIZE; i++)
        {
            try
            {
                // The decoder is reused for each byte; this decode method resets it at the start
                // of every call.
                final String s = decoder.decode(
                    ByteBuffer.wrap(new byte[] { (byte)(i + 0xA0) })).toString();

                // A byte that decodes to anything but exactly one char also gets 0.
                table[i] = (s.length() == 1) ? s.charAt(0) : 0;
            }
            catch(CharacterCodingException e)
            {
                // Undefined in this part.
                table[i] = 0;
            }
        }

        return table;
    }


    //=========================================================================
    // Private instance variables
    //=========================================================================    
    private final String encoding;
}
