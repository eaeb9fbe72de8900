/*
 * Checks DOMWriter output on documents built by the JDK's namespace-aware parser. One test turns
 * on every setting: declaration, standalone, indent, doctype, CDATA section elements and
 * ISO-8859-1. The other checks the defaults, disabled text escaping and writing from a single
 * element.
 */
package com.novell.xml.dom;

import static org.junit.Assert.*;

import com.novell.xml.util.ExpandedQName;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringWriter;
import java.util.Collections;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;

/**
 * DOMWriter on a JDK DOM document, with the XmlWriter settings.
 */
public class DOMWriterTest
{
    private static Document jdk(String xml) throws Exception
    {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        return f.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
    }

    @Test
    public void writesAJdkDocumentWithTheXmlWriterSettings() throws Exception
    {
        // p carries xml:space='preserve', and the expected output shows nothing indented inside
        // it, while r's children are indented with tabs.
        Document doc = jdk("<r xmlns:q='urn:q'><q:c>a&lt;b</q:c><i>\u00e9</i><!--x--><p xml:space='preserve'><s/> </p></r>");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DOMWriter w = new DOMWriter(doc, out, "ISO-8859-1");
        w.setWriteDeclaration(true);
        w.setStandalone(true);
        w.setIndent(true);
        w.setDoctypeSystem("r.dtd");
        w.setDoctypePublic("-//P//EN");
        // Only q:c, matched by namespace URI and local name, has its text written as a CDATA
        // section, so a<b appears unescaped inside it.
        w.setCdataSectionElements(Collections.singleton(new ExpandedQName("urn:q", "c")));
        w.write();
        // é is representable in ISO-8859-1, so it is written as a plain character. There is no
        // newline between the declaration and the DOCTYPE.
        assertEquals("<?xml version=\"1.0\" encoding=\"ISO-8859-1\" standalone=\"yes\"?>"
                     + "<!DOCTYPE r PUBLIC \"-//P//EN\" \"r.dtd\" >\n<r xmlns:q=\"urn:q\">\n"
                     + "\t<q:c><![CDATA[a<b]]></q:c>\n\t<i>\u00e9</i>\n\t<!--x-->\n"
                     + "\t<p xml:space=\"preserve\"><s/> </p>\n</r>", out.toString("ISO-8859-1"));
    }

    @Test
    public void writesWithoutDeclarationOrDoctypeByDefaultAndEscapesUnlessTold() throws Exception
    {
        Document doc = jdk("<r a='&quot;&lt;'>x&amp;<e/></r>");
        StringWriter out = new StringWriter();
        DOMWriter w = new DOMWriter(doc, out);
        w.write();
        // Attribute values are quoted with apostrophes here, so the double quote is written as is
        // while < is escaped.
        assertEquals("<r a='\"&lt;'>x&amp;<e/></r>", out.toString());

        // Clears the buffer so the second write, from the same writer, is compared on its own.
        out.getBuffer().setLength(0);
        w.setDisableTextEscaping(true);
        w.setDoctypeSystem("q\".dtd");
        w.write();
        // With escaping disabled the & in text is written raw, while the attribute keeps &lt;. The
        // system id, which contains a double quote, is wrapped in apostrophes.
        assertEquals("<!DOCTYPE r SYSTEM 'q\".dtd' ><r a='\"&lt;'>x&<e/></r>", out.toString());

        // A fragment or element root gets no DOCTYPE.
        out.getBuffer().setLength(0);
        new DOMWriter(doc.getDocumentElement().getLastChild(), out).write();
        assertEquals("<e/>", out.toString());
    }
}
