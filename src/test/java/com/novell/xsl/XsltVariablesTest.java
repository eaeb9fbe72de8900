/*
 * Checks how the XSLT processor binds variables and parameters by running small stylesheets
 * through Transform and comparing both the output text and the log it collects. The first test
 * compiles one stylesheet that mixes global, local, template and applied parameters and runs it
 * against SRC. The second recurses through apply-templates inside a for-each to show that a loop
 * variable keeps its value. The last test loads a stylesheet without running it to gather
 * shadowing errors, then runs a fresh Transform on globals that depend on each other.
 */
package com.novell.xsl;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Global and local variables and parameters, with select and with content, top-level
 * parameters set from outside, with-param, and the shadowing and circularity errors.
 */
public class XsltVariablesTest
{
    /**
     * Holds two item elements, so count(//item) is 2 and the for-each over doc/item prints their
     * ids as i1i2.
     */
    static final String SRC = "<doc><item id='i1'>one</item><item id='i2'>two</item></doc>";

    @Test
    public void variablesParametersAndFragments() throws Exception
    {
        Transform t = new Transform();
        // g2 is declared before g, yet the expected 20 (2 items times 10) shows that globals
        // resolve regardless of their order in the stylesheet.
        Stylesheet s = t.load(Transform.xsl("<xsl:output method='xml' omit-xml-declaration='yes'/>"
            + "<xsl:param name='tp' select=\"'default'\"/><xsl:param name='set'/><xsl:param name='tc'>content</xsl:param>"
            + "<xsl:variable name='g2' select='$g * 10'/><xsl:variable name='g' select='count(//item)'/>"
            + "<xsl:variable name='rtf'><a x='1'>A</a></xsl:variable>"
            + "<xsl:template match='/'><xsl:variable name='l' select=\"'local'\"/>"
            + "<xsl:value-of select=\"concat($tp,'|',$set,'|',$tc,'|',$g2,'|',$l,'|',$rtf)\"/>|<xsl:copy-of select='$rtf'/>|"
            + "<xsl:call-template name='t'><xsl:with-param name='a' select='1+1'/>"
            + "<xsl:with-param name='b'><x>content</x></xsl:with-param></xsl:call-template>|"
            + "<xsl:apply-templates select='doc/item'><xsl:with-param name='a' select=\"'applied'\"/></xsl:apply-templates>|"
            + "<xsl:for-each select='doc/item'><xsl:variable name='v' select='@id'/><xsl:value-of select='$v'/></xsl:for-each>"
            + "</xsl:template><xsl:template name='t'><xsl:param name='a'/><xsl:param name='b'/><xsl:param name='c' select=\"'cdef'\"/>"
            + "[<xsl:value-of select='$a'/>,<xsl:copy-of select='$b'/>,<xsl:value-of select='$c'/>]</xsl:template>"
            + "<xsl:template match='item'><xsl:param name='a' select=\"'none'\"/>(<xsl:value-of select='$a'/>)</xsl:template>"));
        // The expected "|3|" shows that the value is evaluated as an expression rather than kept
        // as literal text, and it is set before run uses the stylesheet.
        s.setParameter("set", "1 + 2");
        // Trace: tp keeps its select default and tc its content. As a string, $rtf is A, while
        // copy-of emits the whole element. Template t gets a=2, b as a copied fragment and c as
        // its default cdef. Each of the two items receives 'applied'.
        assertEquals("default|3|content|20|local|A|<a x=\"1\">A</a>|[2,<x>content</x>,cdef]|(applied)(applied)|i1i2",
                     t.run(s, SRC));
        // An empty log means none of these bindings produced a warning or error.
        assertEquals("", t.log.toString());
    }

    @Test
    public void aLoopVariableGetsItsValueBackAfterTheRuleRecurses() throws Exception
    {
        // Trace: at a, the for-each binds y=b and recurses into b, which prints c1 and c2. Back at
        // the outer level, $y must read b again, then d, giving c1c2bd. Had the inner binding
        // leaked, b would print as c2.
        String out = new Transform().run(Transform.xsl("<xsl:output method='text'/><xsl:template match='*'>"
            + "<xsl:for-each select='*'><xsl:variable name='y' select='name()'/><xsl:apply-templates select='.'/>"
            + "<xsl:value-of select='$y'/></xsl:for-each></xsl:template>"), "<a><b><c1/><c2/></b><d/></a>");
        assertEquals("c1c2bd", out);
    }

    @Test
    public void shadowingAndCircularDefinitions() throws Exception
    {
        Transform t = new Transform();
        // Loading alone reports the errors, each with its stylesheet line, which the embedded
        // newlines fix at 2 (the x inside the for-each under the template's x) and 3 (variable p
        // after param p).
        t.load(Transform.xsl("<xsl:template match='/'><xsl:variable name='x' select='1'/>\n"
            + "<xsl:for-each select='doc'><xsl:variable name='x' select='2'/></xsl:for-each></xsl:template>\n"
            + "<xsl:template name='n'><xsl:param name='p'/><xsl:variable name='p'/></xsl:template>"));
        assertEquals("Error: " + t.dir.toURI() + "style.xsl (2): <xsl:variable>: Variable or parameter x"
                     + " shadows another binding of the same name\nError: " + t.dir.toURI() + "style.xsl (3):"
                     + " <xsl:variable>: Variable or parameter p shadows another binding of the same name\n",
                     t.log.toString());

        t = new Transform();
        // Here a and b refer to each other, yet the run still completes, and $a prints as empty.
        String out = t.run(Transform.xsl("<xsl:output method='text'/><xsl:variable name='a' select='$b'/>"
            + "<xsl:variable name='b' select='$a'/><xsl:template match='/'>[<xsl:value-of select='$a'/>]</xsl:template>"), SRC);
        assertEquals("[]", out);
        assertTrue(t.log.toString(), t.log.toString().endsWith(
            "<xsl:variable>: Global variable a is defined in terms of itself\n"));
    }
}
