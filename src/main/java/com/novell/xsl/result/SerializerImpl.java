package com.novell.xsl.result;

import com.novell.io.EncodingStreamWriter;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

public abstract class SerializerImpl
	implements Serializer
{

    public SerializerOptions getOptions()
    {
	    return options;
	}

	public void setOptions( SerializerOptions options )
	{
	    if (options == null) {
	        throw new IllegalArgumentException ( "XMLSerializer.setOptions: null options" );
	    }

        this.options = options;
    }

	public OutputStream getStream()
	{
	    return this.stream;
	}

	public void setStream( OutputStream stream )
	{
	    this.stream = stream;
        // Dropping the writer makes the next initWriter() build a fresh one around the new stream
        // instead of writing to the old one.
        this.writer = null;
	}

    /** Specifies that characters subsequently passed to CHARACTERS() have already
     * been escaped and should not be escaped again.
     *
     * @param raw true if subsequent text is already escaped.
     */
    public void noTextEscaping( boolean raw )
    {
        // do nothing
    }

    


	protected void initWriter()
		throws ResultException
	{
        // Calling this more than once is harmless; the first writer built stays until setStream()
        // clears it.
        if (writer != null) {
            return;
        }

        try {
            // A null or empty encoding means UTF-8.
            if (options.getEncoding() == null || options.getEncoding().length() == 0) {
                // No specific encoding requested, so use UTF-8.
                // If it isn't supported, we'll catch the exception below.
                writer = new EncodingStreamWriter( stream, "UTF-8" );
                actualEncoding = ((EncodingStreamWriter)writer).getEncoding();

            } else {
                // An encoding EncodingStreamWriter cannot handle falls back to OutputStreamWriter;
                // only if that also rejects the name does the outer catch switch to UTF-8.
                try {
                    // If the encoding is supported by EncodingStreamWriter, use it.
                    writer = new EncodingStreamWriter( stream, options.getEncoding() );
                    actualEncoding = ((EncodingStreamWriter)writer).getEncoding();

                } catch (UnsupportedEncodingException e) {
                    // Otherwise use the standard Java character coder
                    writer = new OutputStreamWriter( stream, options.getEncoding() );
                    // Here the reported encoding is the requested name as given, not a normalized
                    // one.
                    actualEncoding = options.getEncoding();
                }

            }

        } catch (UnsupportedEncodingException e) {
            try {
                // Fall back to EncodingStreamWriter with UTF-8 encoding.
                writer = new EncodingStreamWriter( stream, "UTF-8" );
                actualEncoding = ((EncodingStreamWriter)writer).getEncoding();

            } catch (UnsupportedEncodingException e2) {
                // Reached only when UTF-8 itself cannot be set up; actualEncoding is then left
                // unchanged.
                throw new ResultException( e2.getMessage() );
            }

        }

    }


	protected SerializerOptions options = new SerializerOptions();

	protected Writer writer;

	protected OutputStream stream;

	protected String    actualEncoding;

}
