/*
 * Checks that whitespace-only text nodes in the source are removed or kept according to
 * strip-space, preserve-space and xml:space. The first test goes through run and counts each
 * element's children. The second parses the source itself, writes to a byte stream, and expects
 * the descendant axes to skip stripped text.
 */
package com.novell.xsl;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.net.URL;

import org.junit.Test;

/**
 * strip-space, preserve-space and xml:space on the source.
 */
public class XsltWhitespaceTest
{
    @Test
    public void stripsAndPreservesWhitespace() throws Exception
    {
        // Trace: a keeps only b (1). p is preserved, so it keeps its two whitespace nodes around b
        // (3). s, under xml:space='preserve', keeps text, b, text and q (4), while q's
        // xml:space='default' lets strip-space drop the spaces around its b.
        String out = new Transform().run(Transform.xsl("<xsl:output method='xml' omit-xml-declaration='yes'/>"
            + "<xsl:strip-space elements='*'/><xsl:preserve-space elements='p'/><xsl:template match='/'>"
            + "<xsl:for-each select='r/*'><xsl:value-of select='name()'/>=<xsl:value-of select='count(node())'/>;</xsl:for-each>"
            + "<xsl:copy-of select='r/s'/></xsl:template>"),
            "<r>\n  <a>  <b> x </b>  </a>\n  <p>  <b> y </b>  </p>\n"
            + "  <s xml:space='preserve'>  <b> z </b>  <q xml:space='default'>  <b/>  </q></s>\n</r>");
        assertEquals("a=1;p=3;s=4;<s xml:space=\"preserve\">  <b> z </b>  <q xml:space=\"default\"><b/></q></s>", out);
    }

    @Test
    public void descendantAxesPassOverWhitespaceStrippedWhileProcessing() throws Exception
    {
        // parsed unstripped and processed as the README's library lines do, so the axes strip
        Transform t = new Transform();
        // Stripped, r holds b, which holds c, so descendant-or-self gives 3 nodes with b second,
        // and b's first descendant is c rather than the space before it.
        Stylesheet stylesheet = t.load(Transform.xsl("<xsl:output method='text'/><xsl:strip-space elements='*'/>"
            + "<xsl:template match='/'><xsl:value-of select='count(r/descendant-or-self::node())'/>,"
            + "<xsl:value-of select='name(r/descendant-or-self::node()[2])'/>,"
            + "<xsl:value-of select='name(r/b/descendant::node()[1])'/></xsl:template>"));
        // The returned string serves as the source URI both for parsing and as the base URL.
        String uri = t.file("source.xml", "<r>\n <b> <c/></b></r>");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The output must be attached before process is called, since the stylesheet writes
        // straight into this stream.
        stylesheet.setSerializerStream(out);
        stylesheet.process(t.parse(uri, null), new URL(uri));
        assertEquals("3,b,c", out.toString("UTF-8"));
    }
}
