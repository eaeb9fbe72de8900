package com.novell.io;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

/**
 * A Writer that encodes through a CharEncoder. Each character is encoded as it is written, so a
 * character the encoding cannot hold raises CharEncodingException from that very write call and
 * the caller can put a character reference in its place. A high surrogate is held back until the
 * next char, and together with a following low surrogate it is encoded as one code point.
 */
public class EncodingStreamWriter extends Writer
{
    //=========================================================================
    // Constructor
    //=========================================================================    
    /**
     * @param out      the stream the bytes go to
     * @param encoding the encoding name, as taken by CharEncoder.getEncoder
     * @exception UnsupportedEncodingException if CharEncoder has no encoder for the name
     */
    public EncodingStreamWriter(OutputStream out, String encoding)
        throws UnsupportedEncodingException
    {
        this.out     = out;
        // An unknown encoding fails here, before any byte is written to out.
        this.encoder = CharEncoder.getEncoder(encoding);
    }


    //=========================================================================
    // Public methods
    //=========================================================================    
    /**
     * @return the name of the encoding in use, as the encoder gives it
     */
    public String getEncoding()
    {
        return encoder.getEncoding();
    }


    /**
     * Encodes the chars one by one. Writer's write(int) and write(String) come through here.
     *
     * @exception CharEncodingException at the first char the encoding cannot hold; the chars
     *            before it have been taken, the ones after it have not
     */
    public void write(char cbuf[], int off, int len)
        throws IOException
    {
        final int end = off + len;

        for(int i = off; i < end; i++)
        {
            int c = cbuf[i];

            // A high surrogate held from the previous char, or from the end of the previous write
            // call, is settled first.
            if(highSurrogate != 0)
            {
                final int high = highSurrogate;

                // Cleared before encoding, so if encode throws, the surrogate is not held over
                // into the next call.
                highSurrogate = 0;

                if(c >= 0xDC00 && c < 0xE000)
                {
                    // Join the pair: 0xD83D then 0xDE00 gives 0x1F600.
                    encode(((high - 0xD800) << 10) + (c - 0xDC00) + 0x10000);

                    continue;
                }

                // A high surrogate on its own goes out as it is.
                encode(high);
            }

            // A high surrogate is never encoded at once; if it is the last char of this call it
            // waits for the next write.
            if(c >= 0xD800 && c < 0xDC00)
            {
                // 0 marks that nothing is held, which works because char 0 is never a high
                // surrogate.
                highSurrogate = c;

                continue;
            }

            encode(c);
        }
    }


    /**
     * Writes the encoded bytes to the stream and flushes it. A high surrogate still waiting for
     * its low one stays held back.
     */
    public void flush()
        throws IOException
    {
        writeBuffer();
        out.flush();
    }


    /**
     * Writes the encoded bytes and closes the stream.
     */
    public void close()
        throws IOException
    {
        writeBuffer();
        out.close();
    }


    //=========================================================================
    // Private methods
    //=========================================================================    
    //
    // The buffer is emptied ahead of the encoder whenever it might not hold the longest byte
    // sequence, so EncodingBufferFullException does not arise.
    //
    private void encode(int c)
        throws IOException
    {
        // Checked before each char: with count at 4089, 4089 + 8 > 4096, so the buffer is written
        // out first.
        if(count + MAX_CHAR_BYTES > buffer.length)
        {
            writeBuffer();
        }

        // count moves only by what encodeChar returns. If it throws, count stays, and anything it
        // wrote past count is overwritten by the next char.
        count += encoder.encodeChar(c, buffer, count);
    }


    private void writeBuffer()
        throws IOException
    {
        // An empty buffer makes no call on the stream.
        if(count > 0)
        {
            out.write(buffer, 0, count);
            count = 0;
        }
    }


    //=========================================================================
    // Private constants
    //=========================================================================    
    // Most bytes one encodeChar call writes: UTF-8 takes up to six, UTF-16 a byte order mark
    // plus a surrogate pair.
    private static final int MAX_CHAR_BYTES = 8;
    /**
     * Must stay at least MAX_CHAR_BYTES, or emptying the buffer in encode could not make enough
     * room.
     */
    private static final int BUFFER_SIZE    = 4096;


    //=========================================================================
    // Private instance variables
    //=========================================================================    
    private final OutputStream out;
    private final CharEncoder  encoder;
    private final byte         buffer[] = new byte[BUFFER_SIZE];
    private int                count = 0;
    private int                highSurrogate = 0;
}
