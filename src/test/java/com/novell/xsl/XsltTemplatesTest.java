/*
 * Runs XSLT stylesheets through Transform against one small source document and compares their
 * output, so each expected string records which template rule won for each node. Imported and
 * included modules are registered with Transform.file before run resolves their hrefs. Errors that
 * must not stop the output are checked in Transform's log.
 */
package com.novell.xsl;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Template rules, patterns, priorities, import precedence, modes, built-in rules,
 * call-template, apply-imports, xsl:import and xsl:include.
 */
public class XsltTemplatesTest
{
    static final String SRC = "<!DOCTYPE doc [<!ATTLIST item id ID #IMPLIED>]>"
        + "<doc a='1' b='2'><!--c--><?pi x?><item id='i1' type='x'>one</item>"
        + "<item id='i2' type='y'>two<sub>deep</sub></item><other>three</other></doc>";

    /**
     * Prepends a text output method, so results carry no XML declaration or markup.
     */
    static String text(String body)
    {
        return Transform.xsl("<xsl:output method='text'/>" + body);
    }

    @Test
    public void rulesImportsIncludesModesAndBuiltIns() throws Exception
    {
        Transform t = new Transform();
        t.file("imp.xsl", Transform.xsl("<xsl:template match='other'>[imported other]</xsl:template>"
            + "<xsl:template match='item' priority='10'>[imported item]</xsl:template>"));
        t.file("inc.xsl", Transform.xsl("<xsl:template name='inc'><xsl:param name='p' select=\"'def'\"/>"
            + "[inc <xsl:value-of select='$p'/>]</xsl:template>"));
        String out = t.run(Transform.xsl("<xsl:import href='imp.xsl'/><xsl:include href='inc.xsl'/>"
            + "<xsl:output method='text'/><xsl:template match='/'><xsl:apply-templates select='doc/*'/>|"
            + "<xsl:apply-templates select='doc' mode='m'/>|<xsl:call-template name='inc'>"
            + "<xsl:with-param name='p' select=\"'given'\"/></xsl:call-template><xsl:call-template name='inc'/>|"
            + "<xsl:apply-templates select='doc/@*'/>|<xsl:apply-templates mode='none'/></xsl:template>"
            + "<xsl:template match='item'>[item <xsl:value-of select='.'/>]</xsl:template>"
            + "<xsl:template match='other'>[other]<xsl:apply-imports/></xsl:template>"
            + "<xsl:template match='doc' mode='m'>[m]<xsl:apply-templates mode='m'/></xsl:template>"
            + "<xsl:template match='sub' mode='m'>[sub in m]</xsl:template>"), SRC);
        // Main's item rule beats the imported one despite priority 10, because import precedence
        // is weighed before priority. In mode m, sub is reached only through the built-in element
        // rule recursing in that mode. Attribute values 1 and 2 come from the built-in attribute
        // rule, and mode none, having no rules, yields all descendant text.
        assertEquals("[item one][item twodeep][other][imported other]|[m]onetwo[sub in m]three|"
                     + "[inc given][inc def]|12|onetwodeepthree", out);
    }

    @Test
    public void precedenceFollowsTheImportTreeAndExclusionsStayInTheirModule() throws Exception
    {
        Transform t = new Transform();
        t.file("a.xsl", Transform.xsl("<xsl:import href='a1.xsl'/><xsl:import href='a2.xsl'/>"
            + "<xsl:template match='item|other'>A</xsl:template>"));
        t.file("a1.xsl", Transform.xsl("<xsl:template match='item'>A1</xsl:template>"));
        t.file("a2.xsl", Transform.xsl("<xsl:template match='item'>A2</xsl:template>"));
        t.file("b.xsl", Transform.xsl("<xsl:import href='b1.xsl'/>"));
        t.file("b1.xsl", Transform.xsl("<xsl:template match='other'>B1</xsl:template><xsl:output method='xml'/>"));
        t.file("inc.xsl", "<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'"
            + " xmlns:p='urn:p' exclude-result-prefixes='p'><xsl:import href='b.xsl'/></xsl:stylesheet>");
        // The import inside included inc.xsl ranks after main's import of a.xsl, so the b tree
        // outranks the a tree and B1 wins for other. For item, A wins over a1 and a2, which it
        // imports. b1's xml output loses to main's text output.
        assertEquals("AAB1", t.run(Transform.xsl("<xsl:import href='a.xsl'/><xsl:output method='text'/><xsl:include href='inc.xsl'/>"
            + "<xsl:template match='/'><xsl:apply-templates select='doc/*'/></xsl:template>"), SRC));
        // exclude-result-prefixes in inc.xsl covers only its own literal elements, so the p
        // declaration on main's r is kept.
        assertEquals("<r xmlns:p=\"urn:p\"/>", t.run(Transform.xsl("<xsl:output omit-xml-declaration='yes'/>"
            + "<xsl:include href='inc.xsl'/><xsl:template match='/'><r xmlns:p='urn:p'/></xsl:template>"), SRC));
    }

    @Test
    public void patternFormsAndDefaultPriorities() throws Exception
    {
        String out = new Transform().run(text("<xsl:key name='k' match='item' use='@type'/>"
            + "<xsl:template match='/'><xsl:apply-templates select='doc/*' mode='p'/>|"
            + "<xsl:apply-templates select='//node()|//@*' mode='k'/></xsl:template>"
            + "<xsl:template match='*' mode='p'>[*]</xsl:template>"
            + "<xsl:template match='item' mode='p'>[item]</xsl:template>"
            + "<xsl:template match=\"item[@type='y']\" mode='p'>[y]</xsl:template>"
            + "<xsl:template match='/doc' mode='k'>D</xsl:template>"
            + "<xsl:template match='comment()' mode='k'>c</xsl:template>"
            + "<xsl:template match=\"processing-instruction('pi')\" mode='k'>p</xsl:template>"
            + "<xsl:template match=\"key('k','x')\" mode='k'>K</xsl:template>"
            + "<xsl:template match=\"id('i2')\" mode='k'>I</xsl:template>"
            + "<xsl:template match=\"id('i2')/sub\" mode='k'>S</xsl:template>"
            + "<xsl:template match='doc//other|@type' mode='k'>O</xsl:template>"
            + "<xsl:template match='text()' mode='k'>t</xsl:template>"), SRC);
        // Item x takes item (priority 0) over * (-0.5), and item y takes the predicate pattern
        // (0.5). Mode k visits nodes in document order, so doc's attributes 1 and 2 follow D. The
        // id attributes have no rule in that mode and print their values, giving K i1 O t for the
        // first item.
        assertEquals("[item][y][*]|D12cpKi1OtIi2OtStOt", out);
    }

    @Test
    public void missingNamedTemplateAndApplyImportsWithoutRule() throws Exception
    {
        Transform t = new Transform();
        // xsl:for-each leaves no current template rule, so apply-imports inside it has nothing to
        // continue from.
        String out = t.run(text("<xsl:template match='/'>a<xsl:call-template name='missing'/>b"
            + "<xsl:for-each select='doc'><xsl:apply-imports/></xsl:for-each>c</xsl:template>"), SRC);
        // Both failures are logged, and the output just lacks those instructions.
        assertEquals("abc", out);
        assertTrue(t.log.toString(), t.log.toString().matches("(?s)Error: file:.*style.xsl \\(1\\): "
            + "<xsl:call-template>: Named template missing not found\n"
            + "Error: .*<xsl:apply-imports>: xsl:apply-imports used without a current template rule\n"));
    }
}
