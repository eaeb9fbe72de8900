/*
 * Exercises the XML foundation. It parses a string into the project's DOM and writes it back with
 * DOMWriter, checks error reporting on malformed input, encodes text through EncodingStreamWriter
 * and XMLUtil, and round-trips Base64. Each test builds its input in memory and stands alone.
 */
package com.novell.xml;

import static org.junit.Assert.*;

import com.novell.io.EncodingStreamWriter;
import com.novell.xml.dom.DOMWriter;
import com.novell.xml.parser.SAXParserImpl;
import com.novell.xml.util.Base64Codec;
import com.novell.xml.util.XMLUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringWriter;
import java.io.Writer;

import org.junit.Test;
import org.w3c.dom.Document;

/**
 * The XML foundation: the parser into the project's DOM, DOMWriter, the encoders and Base64.
 */
public class FoundationTest
{
    private static Document parse(String xml)
    {
        // getBytes uses the platform default charset, so the inputs passed here stay ASCII.
        return new SAXParserImpl().parse(new ByteArrayInputStream(xml.getBytes()));
    }

    @Test
    public void parsesAndWritesBackEveryKindOfNode() throws Exception
    {
        // The internal subset declares id as type ID on p:e, which is what lets getElementById
        // find x1 below.
        String xml = "<?xml version=\"1.0\"?>\n"
            + "<!DOCTYPE r [<!ATTLIST p:e id ID #IMPLIED>]>\n"
            + "<r xmlns:p=\"urn:p\"><!--note--><?pi data?>"
            + "<p:e id=\"x1\" a=\"1 &amp; 2\">text<![CDATA[<raw>]]></p:e></r>";
        Document doc = parse(xml);
        assertNotNull(doc.getElementById("x1"));
        // Under r come the comment, then the PI, then p:e, whose prefix resolves through the
        // xmlns:p declared on r.
        assertEquals("urn:p", doc.getDocumentElement().getFirstChild().getNextSibling()
                     .getNextSibling().getNamespaceURI());

        doc.getElementById("x1").appendChild(doc.createCDATASection("a<b"));
        StringWriter out = new StringWriter();
        DOMWriter writer = new DOMWriter(doc, out);
        writer.setWriteDeclaration(false);
        writer.write();
        writer.flush();
        // In the expected text the attributes come out sorted by name (a before id). The parsed
        // <![CDATA[<raw>]]> comes back as escaped text, while the CDATA node added after parsing
        // stays a CDATA section. No DOCTYPE line is written.
        assertEquals("<r xmlns:p=\"urn:p\"><!--note--><?pi data?>"
                     + "<p:e a=\"1 &amp; 2\" id=\"x1\">text&lt;raw><![CDATA[a<b]]></p:e></r>",
                     out.toString().trim());
    }

    @Test
    public void malformedDocumentReportsItsLine()
    {
        SAXParserImpl parser = new SAXParserImpl();
        parser.parse(new ByteArrayInputStream("<a>\n<b>\n</a>".getBytes()));
        assertTrue(parser.anyErrors());
        assertTrue(parser.getErrorMsgString(), parser.getErrorMsgString().contains("3"));
    }

    private static byte[] encode(String encoding, String text) throws Exception
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        EncodingStreamWriter writer = new EncodingStreamWriter(bytes, encoding);
        XMLUtil.encodeText(writer, text);
        writer.flush();
        return bytes.toByteArray();
    }

    @Test
    public void encodingStreamWriterEncodes() throws Exception
    {
        String text = "caf\u00e9 \u20ac";
        assertArrayEquals(text.getBytes("UTF-8"), encode("UTF-8", text));
        assertEquals(text, new String(encode("UTF-16", text), "UTF-16"));
        // ISO-8859-1 holds é but not the euro sign, so encodeText writes the euro as a hexadecimal
        // character reference.
        assertEquals("caf\u00e9 &#x20ac;", new String(encode("ISO-8859-1", text), "ISO-8859-1"));
        assertEquals("ISO-8859-1",
                     new EncodingStreamWriter(new ByteArrayOutputStream(), "ISO-8859-1").getEncoding());
    }

    @Test
    public void base64RoundTrips() throws Exception
    {
        byte[] data = new byte[200];
        for (int i = 0; i < data.length; i++)
        {
            // Multiples of 7 cast to a byte give varied values over all 200 bytes.
            data[i] = (byte) (i * 7);
        }
        assertArrayEquals(data, Base64Codec.decode(Base64Codec.encode(data, true)));
        // The first two bytes are 0 and 7. Their 16 bits padded to 18 split into the groups 0, 0
        // and 28, giving A, A and c plus one '=' of padding.
        assertEquals("AAc=", new String(Base64Codec.encode(data, 0, 2, false)));
    }
}
