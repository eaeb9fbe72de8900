/*
 * Pins xsl:number output for the single, multiple and any levels, for count and from patterns, for
 * explicit values, and for alphabetic, roman, zero-padded and grouped formats. Each form writes
 * into one "|"-separated text result.
 */
package com.novell.xsl;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * xsl:number with level single, multiple and any, count, from, value, the formats and
 * grouping.
 */
public class XsltNumberTest
{
    @Test
    public void numbersLevelsAndFormats() throws Exception
    {
        String out = new Transform().run(Transform.xsl("<xsl:output method='text'/><xsl:template match='/'>"
            + "<xsl:for-each select='//sec'><xsl:number/>,</xsl:for-each>|"
            + "<xsl:for-each select='//sec'><xsl:number level='multiple' count='ch|sec' format='I-01 '/>;</xsl:for-each>|"
            + "<xsl:for-each select='//note'><xsl:number level='any'/>,</xsl:for-each>|"
            + "<xsl:for-each select='//note'><xsl:number level='any' from='ch'/>,</xsl:for-each>|"
            + "<xsl:for-each select='//t'><xsl:number count='t|sec' level='multiple' from='ch' format='a'/>,</xsl:for-each>|"
            + "<xsl:number value='7' format='01'/>,<xsl:number value='28' format='a'/>,<xsl:number value='28' format='A'/>,"
            + "<xsl:number value='1999' format='i'/>,<xsl:number value='14' format='I'/>,<xsl:number value='2.5'/>,"
            + "<xsl:number value='1234567' grouping-separator='.' grouping-size='3' format='(1)'/>,"
            + "<xsl:number value='1234567' grouping-separator=','/></xsl:template>"),
            "<book><ch><t>A</t><sec><t>A1</t></sec><sec><t>A2</t><note/></sec></ch>"
            + "<ch><t>B</t><note/><sec><t>B1</t><note/></sec></ch></book>");
        // Levels on a book of two chapters: the third section is II-01. The any-level count
        // restarts at each ch, giving 1,1,2. Each title counts among t and sec siblings, so the
        // first section is b, giving b.a. The value 28 becomes ab, 2.5 rounds to 3, and a
        // separator without grouping-size groups nothing.
        assertEquals("1,2,1,|I-01 ;I-02 ;II-01 ;|1,2,3,|1,1,2,|a,b.a,c.a,a,b.a,|07,ab,AB,mcmxcix,XIV,3,(1.234.567),1234567", out);
    }
}
