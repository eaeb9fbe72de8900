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
        public static Boolean none()
        {
            return null;
        }
    }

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
        assertEquals("[][NaN][false]", out);
    }
}
