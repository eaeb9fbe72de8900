/*
 * Checks how values returned by Java extension functions become XPath values. A null result is
 * read by its declared return type, a char becomes its number, and each call keeps its own object,
 * so recursion and a mutable map behave as in Java. An exception inside a call leaves the variable
 * empty and is logged.
 */
package com.novell.xsl.extensions;

import static org.junit.Assert.*;

import com.novell.xsl.Transform;

import org.junit.Test;

/**
 * XPath values made from what Java extension functions return.
 */
public class JavaValuesTest
{
    static final String JAVA = "http://www.novell.com/nxsl/java/";

    /** Extension methods the JDK has no handy match for. */
    public static class Calls
    {
        /**
         * Declared as Boolean so that a null result meets a boolean return type.
         */
        public static Boolean none()
        {
            return null;
        }
    }

    /**
     * Declares the given namespaces on the root template and runs it against an empty doc.
     */
    static String run(String namespaces, String template) throws Exception
    {
        return new Transform().run(Transform.xsl("<xsl:output method='text'/><xsl:template match='/' "
            + namespaces + ">" + template + "</xsl:template>"), "<doc/>");
    }

    @Test
    public void nullResultIsEmptyStringNaNOrFalse() throws Exception
    {
        String out = run("xmlns:sys='" + JAVA + "java.lang.System' xmlns:i='" + JAVA + "java.lang.Integer' "
            + "xmlns:c='" + JAVA + Calls.class.getName() + "'",
            "[<xsl:value-of select=\"sys:getProperty('no.such.prop')\"/>]"
            + "[<xsl:value-of select=\"i:getInteger('no.such.prop')\"/>][<xsl:value-of select='c:none()'/>]");
        // A null String gives the empty string, a null Integer gives NaN, and a null Boolean gives
        // false.
        assertEquals("[][NaN][false]", out);
    }

    @Test
    public void eachCallGivesAValueOfItsOwn() throws Exception
    {
        String out = new Transform().run(Transform.xsl("<xsl:output method='text'/>"
            + "<xsl:template name='rec' xmlns:str='" + JAVA + "java.lang.String' xmlns:sb='" + JAVA
            + "java.lang.StringBuilder'><xsl:param name='n'/>"
            + "<xsl:variable name='w' select='str:trim(string($n))'/>"
            + "<xsl:variable name='s' select='sb:new(string($n))'/>"
            + "<xsl:if test='$n &lt; 3'><xsl:call-template name='rec'>"
            + "<xsl:with-param name='n' select='$n + 1'/></xsl:call-template></xsl:if>"
            + "<xsl:value-of select='concat($w, sb:toString($s))'/>,</xsl:template>"
            + "<xsl:template match='/' xmlns:hm='" + JAVA + "java.util.HashMap'><xsl:call-template name='rec'>"
            + "<xsl:with-param name='n' select='1'/></xsl:call-template><xsl:variable name='m' select='hm:new()'/>"
            + "<xsl:if test=\"hm:put($m, 'a', 'apple') or hm:put($m, 'b', 'banana')\"/>"
            + "<xsl:for-each select='r/x'><xsl:value-of select='hm:get($m, string(.))'/>,</xsl:for-each>"
            + "<xsl:value-of select='hm:toString($m)'/></xsl:template>"), "<r><x>a</x><x>b</x><x>a</x></r>");
        // Each recursion level keeps its own trimmed string and StringBuilder, printed deepest
        // first as 33, 22, 11. The first put returns null, read as false, so or also evaluates the
        // second put and both keys reach the map.
        assertEquals("33,22,11,apple,banana,apple,{a=apple, b=banana}", out);
    }

    @Test
    public void charResultIsItsNumber() throws Exception
    {
        // charAt('abc', 1) is 'b', returned as its code, 98.
        assertEquals("98", run("xmlns:str='" + JAVA + "java.lang.String'",
            "<xsl:value-of select=\"str:charAt('abc', 1)\"/>"));
    }

    @Test
    public void variableWithFailedExpressionIsEmptyOnceReported() throws Exception
    {
        Transform t = new Transform();
        String out = t.run(Transform.xsl("<xsl:output method='text'/><xsl:template match='/' xmlns:str='" + JAVA
            + "java.lang.String'><xsl:variable name='v' select=\"str:substring('abc', 5)\"/>"
            + "[<xsl:value-of select='$v'/>]</xsl:template>"), "<doc/>");
        assertEquals("[]", out);
        // The failing substring leaves $v empty; the exception's name reaches the log.
        assertTrue(t.log.toString(), t.log.toString().contains("StringIndexOutOfBoundsException"));
    }
}
