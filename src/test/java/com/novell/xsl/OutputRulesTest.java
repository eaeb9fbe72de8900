/*
 * Runs small stylesheets end to end and compares the exact serialized text. Most go through
 * Transform.run; some go through nxsl.main with System.out and System.err captured. The cases
 * cover attribute-set precedence and merging, imported xsl:output settings and
 * cdata-section-elements, HTML meta insertion and URI attribute encoding, and the -e, -w and -r
 * options of nxsl. Each case builds its own Transform, or shares one only within a method, so
 * nothing carries over between cases.
 */
package com.novell.xsl;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * Attribute sets, xsl:output settings, the HTML method and nxsl's message options, through
 * Stylesheet and nxsl as a user runs them.
 */
public class OutputRulesTest
{
    /**
     * The xml method writes this declaration first. In these expectations no newline follows it,
     * because no case here asks for indenting.
     */
    private static final String DECL = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

    @Test
    public void laterAttributeSetWinsAndMergedSetsKeepTheirUsedSets() throws Exception
    {
        // Sets zz and aa both set x; aa is named last in the use list, so x="aa". The two sets
        // named m merge into m1 plus m2. The merged set keeps the second declaration's use of u,
        // and u's attribute comes before m1 and m2.
        assertEquals(DECL + "<o><a x=\"aa\"/><b u=\"u\" m1=\"1\" m2=\"2\"/></o>", new Transform().run(Transform.xsl(
            "<xsl:attribute-set name=\"zz\"><xsl:attribute name=\"x\">zz</xsl:attribute></xsl:attribute-set>"
            + "<xsl:attribute-set name=\"aa\"><xsl:attribute name=\"x\">aa</xsl:attribute></xsl:attribute-set>"
            + "<xsl:attribute-set name=\"u\"><xsl:attribute name=\"u\">u</xsl:attribute></xsl:attribute-set>"
            + "<xsl:attribute-set name=\"m\"><xsl:attribute name=\"m1\">1</xsl:attribute></xsl:attribute-set>"
            + "<xsl:attribute-set name=\"m\" use-attribute-sets=\"u\"><xsl:attribute name=\"m2\">2</xsl:attribute></xsl:attribute-set>"
            + "<xsl:template match=\"/\"><o><a xsl:use-attribute-sets=\"zz aa\"/><b xsl:use-attribute-sets=\"m\"/></o></xsl:template>"),
            "<r/>"));
    }
    @Test
    public void outputKeepsImportedSettingsFindsCdataElementsByOwnNamespacesAndFlushes() throws Exception
    {
        Transform t = new Transform();
        // t.file registers imp.xsl so the href below resolves. Its omit-xml-declaration must
        // survive the importing xsl:output, which sets only indent.
        t.file("imp.xsl", Transform.xsl("<xsl:output omit-xml-declaration=\"yes\"/>"));
        assertEquals("<o/>", t.run(Transform.xsl("<xsl:import href=\"imp.xsl\"/><xsl:output indent=\"no\"/>"
                                                 + "<xsl:template match=\"/\"><o/></xsl:template>"), "<r/>"));
        // The prefix p in cdata-section-elements resolves through the xmlns:p on the xsl:output
        // itself. So both p:list (prefixed) and code (default namespace urn:p) match. Only the
        // text of each goes into CDATA; the child i stays markup.
        assertEquals(DECL + "<o><p:list xmlns:p=\"urn:p\"><i/><![CDATA[a<b]]></p:list><code xmlns=\"urn:p\"><![CDATA[c<d]]></code></o>",
                     t.run(Transform.xsl("<xsl:output cdata-section-elements=\"p:code p:list\" xmlns:p=\"urn:p\"/>"
                                         + "<xsl:template match=\"/\"><o><p:list xmlns:p=\"urn:p\"><i/>a&lt;b</p:list>"
                                         + "<code xmlns=\"urn:p\">c&lt;d</code></o></xsl:template>"), "<r/>"));
        // The final result node is a lone space text node. It must still reach the output after
        // the comment and the processing instruction.
        assertEquals(DECL + "<!--c--><?pi x?> ", t.run(Transform.xsl("<xsl:template match=\"/\"><xsl:comment>c</xsl:comment>"
            + "<xsl:processing-instruction name=\"pi\">x</xsl:processing-instruction><xsl:text> </xsl:text></xsl:template>"), "<r/>"));
    }
    /** Runs a template for "/" under html output with the given extra xsl:output attributes. */
    private static String html(String output, String body) throws Exception
    {
        // indent="no" keeps the HTML on one line, so the expected strings need no newlines.
        return new Transform().run(Transform.xsl("<xsl:output method=\"html\" indent=\"no\" " + output + "/>"
                                                 + "<xsl:template match=\"/\">" + body + "</xsl:template>"), "<r/>");
    }

    @Test
    public void htmlPutsMetaInEmptyHeadWritesOnlyGivenIdsAndEscapesAttributes() throws Exception
    {
        // The empty head receives a META naming the UTF-8 charset. The doctype shows only the
        // public id given. In the attributes, title keeps &amp;, the tab in href becomes %09, and
        // alt is written as x&{y}: the {{ }} escape braces in the attribute value template, and an
        // & before { is left bare in HTML.
        assertEquals("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01//EN\"><html><head>"
                     + "<META http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"></head>"
                     + "<body><a alt=\"x&{y}\" href=\"a%09b\" title=\"Q&amp;\"></a></body></html>",
                     html("doctype-public=\"-//W3C//DTD HTML 4.01//EN\"",
                          "<html><head/><body><a title=\"Q&amp;\" href=\"a&#9;b\" alt=\"x&amp;{{y}}\"/></body></html>"));
    }

    @Test
    public void htmlUriAttributesEncodeWholeCharactersAndEscapeAmpersands() throws Exception
    {
        // The template yields é and U+1F600 (a surrogate pair). Each whole character is UTF-8
        // encoded into escapes: é gives %c3%a9, the space gives %20, and U+1F600 gives the four
        // bytes %f0%9f%98%80, not one escape per surrogate. The & already in the second query
        // string stays &amp;.
        assertEquals("<a href=\"x?%c3%a9%20%f0%9f%98%80\"></a><a href=\"p?a=1&amp;b=2\"></a>",
                     html("", "<a href=\"x?{'\u00e9 \ud83d\ude00'}\"/><a href=\"p?a=1&amp;b=2\"/>"));
    }
    /** Runs nxsl.main on the given arguments; returns what it wrote to System.out and to System.err. */
    private static String[] nxsl(String... args) throws Exception
    {
        // The original streams are saved so the finally block restores them even when main throws.
        PrintStream o = System.out, e = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream(), err = new ByteArrayOutputStream();
        try {
            // Autoflush and UTF-8 make sure everything main printed is in the byte buffers,
            // decoded the same way, when it returns.
            System.setOut(new PrintStream(out, true, "UTF-8"));
            System.setErr(new PrintStream(err, true, "UTF-8"));
            nxsl.main(args);
        } finally {
            System.setOut(o);
            System.setErr(e);
        }
        return new String[] {out.toString("UTF-8"), err.toString("UTF-8").replace("\r\n", "\n")};
    }

    @Test
    public void dashEAndDashWApplyToAStylesheetFoundThroughItsPi() throws Exception
    {
        Transform t = new Transform();
        // The p namespace names java.lang.String as an output method class, which OutputTest shows
        // is logged as warning e4. The unclosed count(( in select gives an error.
        t.file("w.xsl", "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\""
               + " xmlns:p=\"http://www.novell.com/nxsl/java/java.lang.String\" exclude-result-prefixes=\"p\">"
               + "<xsl:output method=\"p:x\"/><xsl:template match=\"/\"><out><xsl:value-of select=\"count((\"/></out>"
               + "</xsl:template></xsl:stylesheet>");
        // nxsl gets only this source document; the xml-stylesheet processing instruction leads it
        // to w.xsl.
        String pi = t.file("pi.xml", "<?xml-stylesheet type=\"text/xml\" href=\"w.xsl\"?><doc/>");
        // With no option, both messages appear, the error first. With -e, only the warning line
        // remains; with -w, only the error line remains.
        assertTrue(nxsl(pi)[1].matches("(?s)Error: .*\nWarning: .*\n"));
        assertTrue(nxsl("-e", pi)[1].matches("Warning: [^\n]*\n"));
        assertTrue(nxsl("-w", pi)[1].matches("Error: [^\n]*\n"));
    }
    @Test
    public void saxWriterFindsCdataElementsByTheirOwnNamespaceDeclarations() throws Exception
    {
        Transform t = new Transform();
        // xsl:element creates c2 in urn:p with no prefix. It also creates q:code in urn:p, even
        // though the instruction's own xmlns:q maps q to urn:q.
        String xsl = t.file("s.xsl", Transform.xsl("<xsl:output cdata-section-elements=\"p:code p:c2\" xmlns:p=\"urn:p\"/>"
            + "<xsl:template match=\"/\"><o><xsl:element name=\"c2\" namespace=\"urn:p\">x &lt; y</xsl:element>"
            + "<xsl:element name=\"q:code\" namespace=\"urn:p\" xmlns:q=\"urn:q\">a&lt;b</xsl:element></o></xsl:template>"));
        // -r SAX selects the SAX writer. Elements match cdata-section-elements by namespace and
        // local name, so c2 under a default declaration and q:code, whose q is rebound to urn:p,
        // both get CDATA.
        assertEquals(DECL + "<o><c2 xmlns=\"urn:p\"><![CDATA[x < y]]></c2><q:code xmlns:q=\"urn:p\"><![CDATA[a<b]]></q:code></o>",
                     nxsl("-r", "SAX", t.file("s.xml", "<r/>"), xsl)[0]);
    }
    @Test
    public void carriageReturnInTextIsACharacterReference() throws Exception
    {
        // The source's &#13; is a carriage return. It comes out as &#xd;, because a literal one
        // would be normalised to a line feed by any XML parser reading the result.
        assertEquals(DECL + "<a>p&#xd;q</a>", new Transform().run(Transform.xsl(
            "<xsl:template match=\"/\"><xsl:copy-of select=\"a\"/></xsl:template>"), "<a>p&#13;q</a>"));
    }
}
