package com.novell.xsl;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Attribute sets, xsl:output settings, the HTML method and nxsl's message options, through
 * Stylesheet and nxsl as a user runs them.
 */
public class OutputRulesTest
{
    private static final String DECL = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

    @Test
    public void laterAttributeSetWinsAndMergedSetsKeepTheirUsedSets() throws Exception
    {
        assertEquals(DECL + "<o><a x=\"aa\"/><b u=\"u\" m1=\"1\" m2=\"2\"/></o>", new Transform().run(Transform.xsl(
            "<xsl:attribute-set name=\"zz\"><xsl:attribute name=\"x\">zz</xsl:attribute></xsl:attribute-set>"
            + "<xsl:attribute-set name=\"aa\"><xsl:attribute name=\"x\">aa</xsl:attribute></xsl:attribute-set>"
            + "<xsl:attribute-set name=\"u\"><xsl:attribute name=\"u\">u</xsl:attribute></xsl:attribute-set>"
            + "<xsl:attribute-set name=\"m\"><xsl:attribute name=\"m1\">1</xsl:attribute></xsl:attribute-set>"
            + "<xsl:attribute-set name=\"m\" use-attribute-sets=\"u\"><xsl:attribute name=\"m2\">2</xsl:attribute></xsl:attribute-set>"
            + "<xsl:template match=\"/\"><o><a xsl:use-attribute-sets=\"zz aa\"/><b xsl:use-attribute-sets=\"m\"/></o></xsl:template>"),
            "<r/>"));
    }
}
