package com.novell.xsl;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * XSLT 1.0 results of issue 13 (templates, patterns, keys, numbering, sorting, XSLT functions),
 * issue 11 item 1 (node-set values fixed) and issue 15 item 2 (-p referring to a top-level variable).
 */
public class XsltRulesTest
{
    static String text(String body)
    {
        return Transform.xsl("<xsl:output method='text'/>" + body);
    }

    /** 13.1: apply-templates with a select from an attribute as current node. */
    @Test
    public void applyTemplatesSelectFromAttribute() throws Exception
    {
        String out = new Transform().run(text("<xsl:template match='/'><xsl:apply-templates select='r/@id'/>"
            + "</xsl:template><xsl:template match='@id'>[<xsl:apply-templates select='/r/other'/>]</xsl:template>"
            + "<xsl:template match='other'>got</xsl:template>"), "<r id='1'><other/></r>");
        assertEquals("[got]", out);
    }
}
