/*
 * Runs one stylesheet that calls the XSLT-specific functions on a source with a DOCTYPE, and
 * compares the whole text output. The DOCTYPE declares an ID attribute for id() and an unparsed
 * entity for unparsed-entity-uri(). The output has one "|"-separated group per function family,
 * and the error log must stay empty.
 */
package com.novell.xsl;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * document(), key(), format-number() with decimal-format, generate-id(), current(),
 * system-property(), element-available(), function-available(), unparsed-entity-uri().
 */
public class XsltFunctionsTest
{
    @Test
    public void xsltFunctions() throws Exception
    {
        Transform t = new Transform();
        // other.xml is reached four ways: through a source node's text, a literal URI, an href
        // inside ref.xml, and a literal resolved against ref.xml as the base.
        t.file("other.xml", "<o><v>other</v></o>");
        t.file("ref.xml", "<refs><ref href='other.xml'/></refs>");
        String out = t.run(Transform.xsl("<xsl:output method='text'/><xsl:key name='k' match='item' use='@type'/>"
            + "<xsl:decimal-format name='eu' decimal-separator=',' grouping-separator='.' NaN='nan' minus-sign='~'/>"
            + "<xsl:decimal-format infinity='INF'/><xsl:template match='/'>"
            + "<xsl:value-of select='document(doc/file)/o/v'/>,<xsl:value-of select=\"document('other.xml')/o/v\"/>,"
            + "<xsl:value-of select=\"document(document('ref.xml')//@href)/o/v\"/>,"
            + "<xsl:value-of select=\"document('other.xml', document('ref.xml'))/o/v\"/>,"
            + "<xsl:value-of select=\"name(document('')/*)\"/>|"
            + "<xsl:for-each select=\"key('k','x')\"><xsl:value-of select='@id'/></xsl:for-each>,"
            + "<xsl:value-of select='count(key(&quot;k&quot;, doc/item/@type))'/>,<xsl:value-of select=\"id('i2')\"/>|"
            + "<xsl:value-of select=\"format-number(1234567.891,'#,##0.00')\"/>,"
            + "<xsl:value-of select=\"format-number(-1234.5,'#.##0,00','eu')\"/>,<xsl:value-of select=\"format-number(0.256,'0.0%')\"/>,"
            + "<xsl:value-of select=\"format-number(1 div 0,'0')\"/>,<xsl:value-of select=\"format-number('x','0','eu')\"/>,"
            + "<xsl:value-of select=\"format-number(-5,'000;(000)')\"/>|"
            + "<xsl:value-of select='generate-id(doc) = generate-id(doc)'/>,<xsl:value-of select='generate-id(doc) = generate-id(doc/item)'/>|"
            + "<xsl:for-each select='doc/item'><xsl:value-of select='count(../item[@type = current()/@type])'/></xsl:for-each>|"
            + "<xsl:value-of select=\"system-property('xsl:version')\"/>,<xsl:value-of select=\"system-property('xsl:none')\"/>|"
            + "<xsl:value-of select=\"concat(element-available('xsl:for-each'), element-available('xsl:foo'),"
            + " function-available('concat'), function-available('key'), function-available('nope'))\"/>|"
            + "<xsl:value-of select=\"unparsed-entity-uri('pic')\"/>,<xsl:value-of select=\"unparsed-entity-uri('none')\"/>"
            + "</xsl:template>"),
            "<!DOCTYPE doc [<!NOTATION gif SYSTEM 'image/gif'><!ENTITY pic SYSTEM 'pic.gif' NDATA gif>"
            + "<!ATTLIST item id ID #IMPLIED>]><doc><item id='i1' type='x'/><item id='i2' type='y'>two</item>"
            + "<item id='i3' type='x'/><file>other.xml</file></doc>");
        // key('k','x') gives i1i3, and a node-set of types counts 3. The 'eu' format turns -1234.5
        // into ~1.234,50, and its NaN symbol gives nan. The unnamed format gives INF, and the
        // negative subpattern yields (005). current() counts same-type siblings 2,1,2. The entity
        // URI resolves against the source folder.
        assertEquals("other,other,other,other,xsl:stylesheet|i1i3,3,two|1,234,567.89,~1.234,50,25.6%,INF,nan,(005)|"
                     + "true,false|212|1,|truefalsetruetruefalse|" + t.dir.toURI() + "pic.gif,", out);
        assertEquals("", t.log.toString());
    }
}
