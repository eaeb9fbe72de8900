/*
 * Checks how result nodes are built from literal elements, xsl instructions, attribute sets,
 * namespace aliases and excluded prefixes. A second test covers the recoverable errors: the lone
 * "}", attributes added after children, and comment or PI text that needs a space inserted, each
 * with its log line.
 */
package com.novell.xsl;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Literal result elements and attribute value templates, element, attribute,
 * attribute-set, text, value-of, copy, copy-of, comment, processing-instruction, namespace-alias,
 * exclude-result-prefixes; the lone '}', attribute after a child and bad content errors.
 */
public class XsltResultTest
{
    /**
     * The source provides an attribute to copy and two items, one with nested markup, for copying
     * through templates and with copy-of.
     */
    static final String SRC = "<doc a='1'><item id='i1'>one</item><item id='i2'>two<sub>deep</sub></item></doc>";

    /**
     * Omits the XML declaration so that the output can be compared as written.
     */
    static String xml(String body)
    {
        return Transform.xsl("<xsl:output method='xml' omit-xml-declaration='yes'/>" + body);
    }

    @Test
    public void createsResultNodes() throws Exception
    {
        Transform t = new Transform();
        // ex is excluded and keep is not. axsl is aliased to the XSLT namespace, so
        // axsl:stylesheet comes out as xsl:stylesheet, and r carries that namespace's declaration.
        String out = t.run("<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'"
            + " xmlns:ex='urn:ex' xmlns:axsl='urn:alias' xmlns:keep='urn:keep' exclude-result-prefixes='ex'>"
            + "<xsl:output method='xml' omit-xml-declaration='yes'/>"
            + "<xsl:namespace-alias stylesheet-prefix='axsl' result-prefix='xsl'/>"
            + "<xsl:attribute-set name='base'><xsl:attribute name='b'>1</xsl:attribute></xsl:attribute-set>"
            + "<xsl:attribute-set name='more' use-attribute-sets='base'><xsl:attribute name='m'>2</xsl:attribute></xsl:attribute-set>"
            + "<xsl:template match='/'><r><xsl:copy-of select='doc/@a'/><lit a=\"{doc/@a}-{{x}}-{concat('p','q')}\" xsl:use-attribute-sets='more'/>"
            + "<xsl:element name=\"{concat('e','l')}\" namespace='urn:n' use-attribute-sets='base'>"
            + "<xsl:attribute name='x'>X</xsl:attribute><xsl:attribute name='p:y' namespace='urn:p'>Y</xsl:attribute></xsl:element>"
            + "<xsl:text>a&lt;b</xsl:text><xsl:text disable-output-escaping='yes'>a&lt;b</xsl:text>"
            + "<xsl:value-of select=\"'c&lt;d'\" disable-output-escaping='yes'/><xsl:value-of select=\"'c&lt;d'\"/>"
            + "<xsl:apply-templates select='doc/item[1]'/><xsl:copy-of select='doc/item[2]'/><xsl:copy-of select='1+1'/>"
            + "<xsl:comment>note</xsl:comment><xsl:processing-instruction name='pi'>x=\"1\"</xsl:processing-instruction>"
            + "<axsl:stylesheet/></r></xsl:template>"
            + "<xsl:template match='*'><xsl:copy><xsl:apply-templates select='@*|text()'/></xsl:copy></xsl:template>"
            + "<xsl:template match='@*|text()'><xsl:copy/></xsl:template></xsl:stylesheet>", SRC);
        // On lit, the attributes from the sets appear before the literal a, and {{x}} becomes {x}.
        // disable-output-escaping writes a<b and c<d raw, while the escaped forms keep &lt;. The
        // items are rebuilt by the identity templates, and copy-of 1+1 writes "2".
        assertEquals("<r xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\" xmlns:keep=\"urn:keep\" a=\"1\">"
                     + "<lit b=\"1\" m=\"2\" a=\"1-{x}-pq\"/><el xmlns=\"urn:n\" b=\"1\" x=\"X\" xmlns:p=\"urn:p\" p:y=\"Y\"/>"
                     + "a&lt;ba<bc<dc&lt;d<item id=\"i1\">one</item><item id=\"i2\">two<sub>deep</sub></item>2"
                     + "<!--note--><?pi x=\"1\"?><xsl:stylesheet/></r>", out);
        assertEquals("", t.log.toString());
    }

    @Test
    public void loneBraceLateAttributeAndBadContent() throws Exception
    {
        Transform t = new Transform();
        // late follows the child c. late2 follows the text t, which counts as a child too.
        String out = t.run(xml("<xsl:template match='/'><r a='x}y'><c/><xsl:attribute name='late'>L</xsl:attribute></r>\n"
            + "<xsl:element name='e'>t<xsl:attribute name='late2'>L</xsl:attribute></xsl:element>\n"
            + "<xsl:comment>a--b-</xsl:comment><xsl:processing-instruction name='p'>?&gt;x?&gt;</xsl:processing-instruction>"
            + "</xsl:template>"), SRC);
        // The late attributes are dropped. "--" and a trailing "-" in the comment, and "?>" in the
        // PI, each get a space inserted.
        assertEquals("<r a=\"x}y\"><c/></r><e>t</e><!--a- -b- --><?p ? >x? >?>", out);
        String log = t.log.toString();
        // The lone "}" is found when the stylesheet loads, so its warning comes first in the log.
        assertTrue(log, log.startsWith("Warning: Unmatched \"}\" in attribute value template; it is kept as text\n"));
        assertTrue(log, log.contains("style.xsl (1): <xsl:attribute>: Attribute late cannot be added after the children of an element\n"));
        assertTrue(log, log.contains("style.xsl (2): <xsl:attribute>: Attribute late2 cannot be added after"));
        assertTrue(log, log.endsWith("<xsl:processing-instruction>: Invalid content for a comment or processing instruction;"
                                     + " a space was inserted\n"));
    }
}
