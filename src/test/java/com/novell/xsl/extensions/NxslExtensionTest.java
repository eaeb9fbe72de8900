/*
 * Checks the nxsl and EXSLT extension functions and the nxsl extension elements by running
 * stylesheets through Transform and reading the text output and log. Every stylesheet is built by
 * style, which declares the nxsl, exsl and map prefixes and passes the body on. The map prefix
 * names java.util.HashMap, giving the tests a Java object that map:new creates and that map:get
 * can return null from.
 */
package com.novell.xsl.extensions;

import static org.junit.Assert.*;

import com.novell.xsl.Transform;

import org.junit.Test;

/**
 * The nxsl and EXSLT extension functions and the nxsl extension elements.
 */
public class NxslExtensionTest
{
    static String style(String body)
    {
        // Listing nxsl in extension-element-prefixes makes nxsl elements run as instructions
        // instead of being copied as literal output.
        return JavaExtensionTest.style("xmlns:nxsl='http://www.novell.com/nxsl' xmlns:exsl='http://exslt.org/common' "
            + "xmlns:map='http://www.novell.com/nxsl/java/java.util.HashMap' extension-element-prefixes='nxsl'", body);
    }

    @Test
    public void nodeSetTurnsAFragmentIntoNodes() throws Exception
    {
        // The fragment holds three i elements, so once node-set turns it into nodes: count gives
        // 3, sum gives 1+2+3=6, and i[2] gives 2.
        String out = new Transform().run(style("<xsl:variable name='rtf'><i>1</i><i>2</i><i>3</i></xsl:variable>"
            + "<xsl:template match='/'><xsl:value-of select='count(nxsl:node-set($rtf)/i)'/>,"
            + "<xsl:value-of select='sum(nxsl:node-set($rtf)/i)'/>,"
            + "<xsl:value-of select='nxsl:node-set($rtf)/i[2]'/></xsl:template>"), "<doc/>");
        assertEquals("3,6,2", out);
    }

    @Test
    public void isNullTestsAWrappedNull() throws Exception
    {
        // Getting key 1 from an empty map yields a wrapped null, so the first call is true, while
        // the map itself is not null.
        String out = new Transform().run(style("<xsl:template match='/'>"
            + "<xsl:value-of select='nxsl:is-null(map:get(map:new(), 1))'/>,"
            + "<xsl:value-of select='nxsl:is-null(map:new())'/></xsl:template>"), "<doc/>");
        assertEquals("true,false", out);
    }

    @Test
    public void objectTypeNamesEachType() throws Exception
    {
        // A result tree fragment reports RTF, and a Java object reports external.
        String out = new Transform().run(style("<xsl:variable name='rtf'><i/></xsl:variable><xsl:template match='/'>"
            + "<xsl:value-of select='exsl:object-type(1)'/>,<xsl:value-of select=\"exsl:object-type('s')\"/>,"
            + "<xsl:value-of select='exsl:object-type(true())'/>,<xsl:value-of select='exsl:object-type(/)'/>,"
            + "<xsl:value-of select='exsl:object-type($rtf)'/>,<xsl:value-of select='exsl:object-type(map:new())'/>"
            + "</xsl:template>"), "<doc/>");
        assertEquals("number,string,boolean,node-set,RTF,external", out);
    }

    @Test
    public void nxslElementsRunAndOthersFallBack() throws Exception
    {
        Transform t = new Transform();
        // assign-variable rebinds w to 1+41=42, and selecting none applies nothing. The output
        // shows that trace-message writes nothing here, nxsl:unknown runs its fallback, and
        // nxsl:other emits nothing but logs an error.
        String out = t.run(style("<xsl:template match='/'><xsl:variable name='w' select='1'/>"
            + "<nxsl:assign-variable name='w' select='$w + 41'/><xsl:apply-templates select='none'/><xsl:value-of select='$w'/>"
            + "<nxsl:trace-message>only when tracing</nxsl:trace-message>"
            + "<nxsl:unknown><xsl:fallback>,fell back</xsl:fallback></nxsl:unknown><nxsl:other/></xsl:template>"),
            "<doc/>");
        assertEquals("42,fell back", out);
        assertTrue(t.log.toString(), t.log.toString().contains("<nxsl:other>: Unsupported element nxsl:other has no xsl:fallback"));
    }
}
