/*
 * Writes only the text content of a result tree, as plain text, to the stream given through
 * setStream. startDocument must run first, because it builds the writer that characters() uses
 * from the stream and the encoding in the options. endDocument flushes that writer. Element,
 * attribute, namespace, processing instruction and comment events are accepted and dropped, so
 * only character data reaches the output, and it is not escaped.
 */
package com.novell.xsl.result;

import com.novell.io.CharEncodingException;
import com.novell.xml.util.NamespaceName;

import java.io.IOException;
import java.io.OutputStream;

/** An output method that produces plain text.
 */
public class TextSerializer
    extends SerializerImpl
    implements ResultHandler, Serializer
{

    /** Default constructor */
    public TextSerializer()
    {
        // do nothing
    }

    /** Sets the output stream to write to.
     */
    public TextSerializer( OutputStream ostream )
    {
        setStream( ostream );
    }


    ////////////////////////////////////////////////////////////////
    // Node implementations
    ////////////////////////////////////////////////////////////////

    // == document node ==

    public void startDocument()
        throws ResultException
    {
        // Builds the writer from the stream and the encoding options. The writer is kept until
        // setStream replaces the stream, so a second call reuses it.
        initWriter();

    }

    public void endDocument()
        throws ResultException
    {
        try {
            // Flushing pushes buffered characters out to the stream without closing it.
            writer.flush();

        } catch (IOException e) {
            throw new ResultException( e );
        }

    }

    // == element node ==

    public void startElement( String expName, String expURI )
        throws IllegalNameException, IllegalNodeException, ResultException
    {
        // do nothing
    }

    /**
     * Markup events are ignored rather than rejected, so a tree that contains elements still
     * yields its text.
     */
    public void endElement( String expName )
        throws ResultException
    {
        // do nothing
    }

    public void attribute( String expName, String expValue )
        throws AttributeAfterChildException, IllegalNameException, IllegalNodeException, ResultException
    {
        // do nothing
    }

    public void namespace( String expPrefix, NamespaceName namespace )
        throws IllegalNodeException, ResultException
    {
        // do nothing
    }

    // == text node ==

    public void characters( String expValue )
        throws IllegalNodeException, ResultException
    {
        try {
            // Text is written exactly as given, with no escaping, since the output is not markup.
            writer.write( expValue );

        } catch (CharEncodingException e) {
            // A character that the chosen encoding cannot represent is reported with the value the
            // exception carries, in hexadecimal.
            throw new ResultException( "re1", Integer.toHexString( e.getValue() ));

        } catch (IOException e) {
            throw new ResultException( e );

        }

    }

    // == PI node ==

    public void processingInstruction( String expTarget, String expData )
        throws IllegalNameException, IllegalNodeException, ResultException
    {
        // do nothing
    }

    // == comment node ==

    public void comment( String expValue )
        throws IllegalNodeException, ResultException
    {
        // do nothing
    }

}
