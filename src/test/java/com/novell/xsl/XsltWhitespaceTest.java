package com.novell.xsl;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * strip-space, preserve-space and xml:space on the source.
 */
public class XsltWhitespaceTest
{
    @Test
    public void stripsAndPreservesWhitespace() throws Exception
    {
        String out = new Transform().run(Transform.xsl("<xsl:output method='xml' omit-xml-declaration='yes'/>"
            + "<xsl:strip-space elements='*'/><xsl:preserve-space elements='p'/><xsl:template match='/'>"
            + "<xsl:for-each select='r/*'><xsl:value-of select='name()'/>=<xsl:value-of select='count(node())'/>;</xsl:for-each>"
            + "<xsl:copy-of select='r/s'/></xsl:template>"),
            "<r>\n  <a>  <b> x </b>  </a>\n  <p>  <b> y </b>  </p>\n"
            + "  <s xml:space='preserve'>  <b> z </b>  <q xml:space='default'>  <b/>  </q></s>\n</r>");
        // a keeps only b. p keeps both space runs (3). s's xml:space='preserve' keeps them too (4:
        // space, b, space, q). q's xml:space='default' strips again.
        assertEquals("a=1;p=3;s=4;<s xml:space=\"preserve\">  <b> z </b>  <q xml:space=\"default\"><b/></q></s>", out);
    }
}
