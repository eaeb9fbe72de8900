/*
 * Checks the text that each output method writes. Each case runs a template for "/" over the fixed
 * SRC document, through Transform.run, or through Stylesheet directly when raw bytes in another
 * encoding are needed. The cases cover the default method chosen from the root element, the xml
 * declaration, doctype, indenting and CDATA sections, HTML empty and boolean elements, URI
 * attributes and META, and the text method. They also cover character references for characters an
 * encoding lacks, disable-output-escaping, and output method classes named through a namespace.
 */
package com.novell.xsl;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.net.URL;

import org.junit.Test;

/**
 * Output methods, xsl:output settings and encodings, through Stylesheet as nxsl joins it.
 */
public class OutputTest
{
    /**
     * After parsing, b holds the text "x & y", which shows how escaping differs between the
     * methods.
     */
    private static final String SRC = "<doc><a>1</a><b>x &amp; y</b></doc>";

    /** Runs a template for "/" with the given xsl:output (or none) and returns the result text. */
    private static String out(Transform t, String output, String body) throws Exception
    {
        // The output is written into the stylesheet ahead of its one template. An empty string
        // leaves the default method to be chosen from the result.
        return t.run(Transform.xsl(output + "<xsl:template match=\"/\">" + body + "</xsl:template>"), SRC)
            .replace("\r\n", "\n");
    }

    /** As out(), but returns the bytes written, for encodings other than UTF-8. */
    private static byte[] bytes(Transform t, String output, String body) throws Exception
    {
        // Unlike out(), this sets the serializer stream on the Stylesheet before process. The
        // bytes then reach the buffer unchanged, so the caller decodes them in the encoding it
        // asked for.
        Stylesheet s = t.load(Transform.xsl(output + "<xsl:template match=\"/\">" + body + "</xsl:template>"));
        // The source is stored as source.xml so that its URI can be passed both to parse and, as a
        // URL, to process.
        String uri = t.file("source.xml", SRC);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        s.setSerializerStream(out);
        s.process(t.parse(uri, s), new URL(uri), true);
        return out.toByteArray();
    }

    @Test
    public void withoutOutputAnHtmlRootInNoNamespaceGivesHtml() throws Exception
    {
        Transform t = new Transform();
        // A root named html in any letter case, in no namespace and with no text before it,
        // selects the html method. The output starts with a newline, and br has no end tag.
        assertEquals("\n<HtMl>\n<br>\n</HtMl>", out(t, "", "<HtMl><br/></HtMl>"));
        // An empty html element still gets its end tag under the html method.
        assertEquals("\n<html></html>", out(t, "", "<html/>"));
        // in a namespace, after text, or under another name: XML
        String decl = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
        assertEquals(decl + "<html xmlns=\"http://www.w3.org/1999/xhtml\"/>",
                     out(t, "", "<html xmlns=\"http://www.w3.org/1999/xhtml\"/>"));
        // xsl:element puts html in urn:x. The literal br is in no namespace, so it must undeclare
        // the default with xmlns="".
        assertEquals(decl + "<html xmlns=\"urn:x\"><br xmlns=\"\"/></html>",
                     out(t, "", "<xsl:element name=\"html\" namespace=\"urn:x\"><br/></xsl:element>"));
        assertEquals(decl + "<h:html xmlns:h=\"urn:h\"/>", out(t, "", "<h:html xmlns:h=\"urn:h\"/>"));
        // Text written before the root element keeps the xml method, even though html follows.
        assertEquals(decl + "t<html/>", out(t, "", "t<html/>"));
        assertEquals(decl + "<doc><br/></doc>", out(t, "", "<doc><br/></doc>"));
    }

    @Test
    public void xmlMethodWritesDeclarationDoctypeIndentAndCdata() throws Exception
    {
        Transform t = new Transform();
        // This case shows standalone, both doctype ids and tab indenting together. The text copied
        // into b goes into CDATA because b is listed, so its & appears bare; a is not listed and
        // keeps plain text.
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n"
                     + "<!DOCTYPE out PUBLIC \"-//X//Y\" \"out.dtd\" ><out>\n\t<a>1</a>\n"
                     + "\t<b><![CDATA[x & y]]></b>\n\t<c/>\n</out>",
                     out(t, "<xsl:output method=\"xml\" standalone=\"yes\" indent=\"yes\" doctype-system=\"out.dtd\""
                         + " doctype-public=\"-//X//Y\" cdata-section-elements=\"b\"/>",
                         "<out><xsl:copy-of select=\"doc/*\"/><c/></out>"));
        // With only doctype-system, the SYSTEM form is used. b is not listed here, so its & is
        // escaped.
        assertEquals("<!DOCTYPE out SYSTEM \"out.dtd\" ><out><b>x &amp; y</b></out>",
                     out(t, "<xsl:output omit-xml-declaration=\"yes\" doctype-system=\"out.dtd\"/>",
                         "<out><xsl:copy-of select=\"doc/b\"/></out>"));
        // "]]>" splits the section
        assertEquals("<p><![CDATA[a]]]]><![CDATA[>b]]></p>",
                     out(t, "<xsl:output omit-xml-declaration=\"yes\" cdata-section-elements=\"p\"/>",
                         "<p>a]]&gt;b</p>"));
    }

    @Test
    public void htmlMethodWritesEmptyAndBooleanElementsUriAttributesAndMeta() throws Exception
    {
        Transform t = new Transform();
        // media-type fills the META content. br is written with no end tag, and checked is
        // minimised to a bare name. In href, the space becomes %20 and é becomes %c3%a9. The text
        // from value-of keeps &amp;.
        assertEquals("\n<html>\n<head>\n<META http-equiv=\"Content-Type\" content=\"text/x-foo; charset=UTF-8\">\n"
                     + "<title>t</title>\n</head>\n<body>\n<p>a<br>b</p>\n<input checked>\n"
                     + "<a href=\"x%20y/%c3%a9.html\">l</a>x &amp; y</body>\n</html>",
                     out(t, "<xsl:output method=\"html\" media-type=\"text/x-foo\"/>",
                         "<html><head><title>t</title></head><body><p>a<br/>b</p><input checked=\"checked\"/>"
                         + "<a href=\"x y/\u00e9.html\">l</a><xsl:value-of select=\"doc/b\"/></body></html>"));
        // With indent="no", script content is not escaped. A value containing a double quote is
        // written in single quotes, and é is written as the named entity &eacute; although UTF-8
        // could hold it.
        assertEquals("<div><script>a < b</script><p title='x\"y'>&eacute;</p></div>",
                     out(t, "<xsl:output method=\"html\" indent=\"no\"/>",
                         "<div><script>a &lt; b</script><p title='x\"y'>\u00e9</p></div>"));
    }

    @Test
    public void textMethodWritesOnlyTextAndReportsUnencodableCharacters() throws Exception
    {
        Transform t = new Transform();
        // The text method drops elements, attributes, comments and processing instructions, and
        // writes text unescaped.
        assertEquals("a < bx & y", out(t, "<xsl:output method=\"text\"/>",
                                       "<p a=\"b\">a &lt; b<!--c--><?pi x?><xsl:value-of select=\"doc/b\"/></p>"));
        // Nothing in that run is reported to the log.
        assertEquals("", t.log.toString());
        assertEquals("ab", new String(bytes(t, "<xsl:output method=\"text\" encoding=\"ISO-8859-1\"/>",
                                            "<p>ab&#x263A;c</p>"), "ISO-8859-1"));
        // The log must hold ResultException message re1 for the character ISO-8859-1 lacks, given
        // as lowercase hex "263a".
        assertTrue(t.log.toString(), t.log.toString().contains(
            com.novell.xsl.result.ResultException.constructMessage("re1", new Object[] {"263a"})));
    }

    @Test
    public void encodingsWriteCharacterReferencesForWhatTheyCannotHold() throws Exception
    {
        Transform t = new Transform();
        // é fits ISO-8859-1, U+263A does not, and U+1F600 is a surrogate pair outside the Basic
        // Multilingual Plane.
        String body = "<out a=\"\u00e9\u263a\">\u00e9\u263aX\ud83d\ude00W</out>";
        // Even in UTF-8, U+1F600 is written as the reference &#x1f600;, while é and U+263A are
        // written as themselves.
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?><out a=\"\u00e9\u263a\">\u00e9\u263aX&#x1f600;W</out>",
                     new String(bytes(t, "<xsl:output encoding=\"utf-8\"/>", body), "UTF-8"));
        byte[] utf16 = bytes(t, "<xsl:output encoding=\"UTF-16\"/>", body);
        // UTF-16 output starts with the byte order mark FF FE, meaning little-endian, so the text
        // is decoded as UTF-16LE after those two bytes.
        assertEquals(0xff, utf16[0] & 0xff);
        assertEquals(0xfe, utf16[1] & 0xff);
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-16\"?><out a=\"\u00e9\u263a\">\u00e9\u263aX&#x1f600;W</out>",
                     new String(utf16, 2, utf16.length - 2, "UTF-16LE"));
        // In ISO-8859-1, é stays a byte, while U+263A and U+1F600 become references, in the
        // attribute and in the text alike.
        assertEquals("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><out a=\"\u00e9&#x263a;\">\u00e9&#x263a;X&#x1f600;W</out>",
                     new String(bytes(t, "<xsl:output encoding=\"ISO-8859-1\"/>", body), "ISO-8859-1"));
        // the character after one the encoding lacks is kept, in HTML text and in CDATA sections
        assertEquals("<p title=\"&#x101;Y\">&#x101;X&#x1f600;W</p>",
                     new String(bytes(t, "<xsl:output method=\"html\" encoding=\"ISO-8859-1\"/>",
                                      "<p title=\"&#x101;Y\">&#x101;X&#x1F600;W</p>"), "ISO-8859-1").trim());
        // Inside a CDATA section, each character the encoding lacks closes the section and is
        // written as a reference. A new section then opens for what follows, so X and WV are kept.
        assertEquals("<p><![CDATA[a]]>&#x263a;<![CDATA[X]]>&#x1f600;<![CDATA[WV]]></p>",
                     new String(bytes(t, "<xsl:output omit-xml-declaration=\"yes\" encoding=\"ISO-8859-1\""
                                      + " cdata-section-elements=\"p\"/>", "<p>a&#x263A;X&#x1F600;WV</p>"), "ISO-8859-1"));
        // an unknown encoding falls back to UTF-8
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?><out>\u00e9</out>",
                     new String(bytes(t, "<xsl:output encoding=\"x-none\"/>", "<out>\u00e9</out>"), "UTF-8"));
    }

    @Test
    public void disableOutputEscapingOnTextAndValueOf() throws Exception
    {
        Transform t = new Transform();
        // With disable-output-escaping, xsl:text and value-of write < and & raw. Without it, <
        // becomes &lt; but > is left as it is.
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?><out><raw>&<v/>&lt;e/>&lt;t></out>",
                     out(t, "", "<out><xsl:text disable-output-escaping=\"yes\">&lt;raw&gt;&amp;</xsl:text>"
                         + "<xsl:value-of select=\"'&lt;v/&gt;'\" disable-output-escaping=\"yes\"/>"
                         + "<xsl:value-of select=\"'&lt;e/&gt;'\"/><xsl:text>&lt;t&gt;</xsl:text></out>"));
        // buffered while DefaultSerializer sniffs, and in HTML
        assertEquals("\n<html><b>&lt;</html>",
                     out(t, "", "<html><xsl:value-of select=\"'&lt;b&gt;'\" disable-output-escaping=\"yes\"/>&lt;</html>"));
    }

    @Test
    public void customOutputMethodClassOrWarningE4() throws Exception
    {
        Transform t = new Transform();
        String ns = "xmlns:p=\"http://www.novell.com/nxsl/java/";
        // The namespace URI after /nxsl/java/ names TextSerializer, and method p:x uses it. The
        // output is then only "t" plus "x & y" unescaped, and nothing is logged.
        assertEquals("tx & y", t.run("<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\" "
                                     + ns + "com.novell.xsl.result.TextSerializer\"><xsl:output method=\"p:x\"/>"
                                     + "<xsl:template match=\"/\"><out>t<xsl:value-of select=\"doc/b\"/></out>"
                                     + "</xsl:template></xsl:stylesheet>", SRC));
        assertEquals("", t.log.toString());
        // java.lang.String is not a serializer and no.such.Class is not found. Both fall back to
        // xml output and log e4 with the class name. exclude-result-prefixes keeps xmlns:p off the
        // out element.
        for (String cls : new String[] {"java.lang.String", "no.such.Class"}) {
            assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?><out/>",
                         t.run("<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\" "
                               + ns + cls + "\" exclude-result-prefixes=\"p\"><xsl:output method=\"p:x\"/>"
                               + "<xsl:template match=\"/\"><out/></xsl:template></xsl:stylesheet>", SRC));
            assertTrue(t.log.toString(), t.log.toString().contains(
                XSLException.constructMessage("e4", new String[] {cls})));
        }
    }
}
