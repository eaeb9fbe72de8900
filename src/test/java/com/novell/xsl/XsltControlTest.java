/*
 * Checks for-each, if, choose and sort on one five-item list. Each loop writes comma-separated
 * values and ends with "|", so all results of a run form one text that is compared at once. An
 * order outside ascending and descending is logged against the enclosing for-each, and the sort
 * still runs ascending.
 */
package com.novell.xsl;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * for-each, if, choose and sort with its data-type, order, case-order, lang and several
 * keys; an invalid sort order.
 */
public class XsltControlTest
{
    /**
     * The n values include 9 twice and compare differently as text and as numbers. Each s value is
     * distinct and names its item in the output, and the apple/apple/Apple texts exercise case
     * order.
     */
    static final String SRC = "<l><i n='10' s='b'>Banana</i><i n='9' s='a'>apple</i><i n='100' s='c'>Cherry</i>"
        + "<i n='9' s='d'>apple</i><i n='2' s='e'>Apple</i></l>";

    /**
     * The sort goes first in the for-each, ahead of the body, as XSLT requires.
     */
    static String each(String sort, String body)
    {
        return "<xsl:for-each select='l/i'>" + sort + body + ",</xsl:for-each>|";
    }

    @Test
    public void forEachIfChooseAndSort() throws Exception
    {
        String n = "<xsl:value-of select='@n'/>", s = "<xsl:value-of select='@s'/>";
        String out = new Transform().run(Transform.xsl("<xsl:output method='text'/><xsl:template match='/'>"
            + each("<xsl:sort select='@n'/>", n)
            + each("<xsl:sort select='@n' data-type='number'/>", n)
            + each("<xsl:sort select='@n' data-type='number' order='descending'/>", "<xsl:value-of select='position()'/>" + n)
            + each("<xsl:sort select='.' case-order='upper-first'/>", s)
            + each("<xsl:sort select='.' case-order='lower-first'/>", s)
            + each("<xsl:sort select='.' lang='en'/><xsl:sort select='@s' order='descending'/>", s)
            + "<xsl:apply-templates select='l/i'><xsl:sort select='@s' order='descending'/></xsl:apply-templates>|"
            + each("", "<xsl:if test='@n &gt; 9'><xsl:value-of select='position()'/>/<xsl:value-of select='last()'/></xsl:if>")
            + each("", "<xsl:choose><xsl:when test='@n = 9'>nine</xsl:when><xsl:when test='@n &lt; 9'>small</xsl:when>"
                   + "<xsl:otherwise>big</xsl:otherwise></xsl:choose><xsl:choose><xsl:when test='false()'>no</xsl:when></xsl:choose>")
            + "</xsl:template><xsl:template match='i'>" + s + "</xsl:template>"), SRC);
        // Text sort "10,100,2,9,9" against number sort "2,9,9,10,100". position() gives the sorted
        // position. Upper-first puts Apple (e) before the two apples. The second key @s descending
        // orders the tied apples d before a. xsl:if passes only items 1 and 3 (n 10 and 100), and
        // a choose with no match outputs nothing.
        assertEquals("10,100,2,9,9,|2,9,9,10,100,|1100,210,39,49,52,|e,a,d,b,c,|a,d,e,b,c,|d,a,e,b,c,|edcba|"
                     + "1/5,,3/5,,,|big,nine,big,nine,small,|", out);
    }

    @Test
    public void invalidSortOrderIsReportedAndSortsAscending() throws Exception
    {
        Transform t = new Transform();
        String out = t.run(Transform.xsl("<xsl:output method='text'/><xsl:template match='/'>"
            + each("<xsl:sort select='@n' data-type='number' order='sideways'/>", "<xsl:value-of select='@n'/>")
            + "</xsl:template>"), SRC);
        assertEquals("2,9,9,10,100,|", out);
        assertTrue(t.log.toString(), t.log.toString().endsWith("style.xsl (1): <xsl:for-each>: "
            + "Invalid sort order \"sideways\"; it must be \"ascending\" or \"descending\"\n"));
    }
}
