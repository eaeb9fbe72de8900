/*
 * Checks Java extension calls, where a namespace made of JAVA plus a class name binds a prefix to
 * that class. Its constructors (new), static methods and instance methods become XPath functions,
 * and its static parse methods handle extension elements. Failed calls show up as empty output
 * plus a message in Transform's log.
 */
package com.novell.xsl.extensions;

import static org.junit.Assert.*;

import com.novell.xsl.Transform;
import com.novell.xsl.parser.StylesheetParser;
import com.novell.xsl.process.Template;
import com.novell.xsl.process.TextTemplate;

import org.junit.Test;
import org.w3c.dom.Element;

/**
 * Java extension functions and elements, through the namespace http://www.novell.com/nxsl/java/CLASS.
 */
public class JavaExtensionTest
{
    static final String JAVA = "http://www.novell.com/nxsl/java/";

    /**
     * Wraps body in a stylesheet with the given namespace declarations and text output; the script
     * tests reuse it.
     */
    static String style(String namespaces, String body)
    {
        return "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\" " + namespaces
            + "><xsl:output method=\"text\"/>" + body + "</xsl:stylesheet>";
    }

    @Test
    public void callsConstructorsStaticAndInstanceMethodsAndWrapsResults() throws Exception
    {
        String out = new Transform().run(style(
            "xmlns:sb='" + JAVA + "java.lang.StringBuilder' xmlns:m='" + JAVA + "java.lang.Math' "
            + "xmlns:b='" + JAVA + "java.lang.Boolean' xmlns:n='" + JAVA + "org.w3c.dom.Node'",
            "<xsl:template match='/'><xsl:variable name='sb' select=\"sb:new('ab')\"/>"
            + "<xsl:value-of select=\"sb:toString(sb:reverse(sb:append($sb, 'cd')))\"/>|"
            + "<xsl:value-of select='sb:length($sb) + m:max(3, 7)'/>|"
            + "<xsl:value-of select=\"b:parseBoolean('true') = true()\"/>|"
            + "<xsl:value-of select='count(n:getParentNode(/doc/a)/a)'/>|"
            + "<xsl:value-of select='m:abs(-2.5)'/></xsl:template>"),
            "<doc><a>x</a><a>y</a></doc>");
        // the StringBuilder is one object, unwrapped for each call; abs(double) outweighs abs(int/long)
        assertEquals("dcba|11|true|2|2.5", out);
    }

    @Test
    public void reportsAmbiguousMissingAndUnknown() throws Exception
    {
        // Each pair is an expression and the message it must log. One boolean fits Integer's
        // constructors equally well, and a string fits no abs overload better than another. Math
        // has no one-argument max, and u's class does not exist.
        String[][] cases = {
            { "i:new(true())", "Ambiguous Java constructor call i:new(true()): several constructors match equally well" },
            { "m:abs('x')", "Ambiguous Java method call m:abs(x): several methods match equally well" },
            { "m:max(1)", "No Java constructor or method matches m:max(1)" },
            { "u:f(1)", "Function u:f is not known or has no implementation." },
        };
        for (String[] c : cases)
        {
            Transform t = new Transform();
            String out = t.run(style("xmlns:i='" + JAVA + "java.lang.Integer' xmlns:m='" + JAVA + "java.lang.Math' "
                + "xmlns:u='" + JAVA + "no.such.Clazz'",
                "<xsl:template match='/'>[<xsl:value-of select=\"" + c[0] + "\"/>]</xsl:template>"), "<doc/>");
            // A failed call writes nothing, so only the brackets remain. A fresh Transform per
            // case keeps each log separate.
            assertEquals("[]", out);
            assertTrue(t.log.toString(), t.log.toString().contains("Expression error: " + c[1]));
        }
    }

    /** An extension element inside a template: its text attribute in capitals. */
    public static class Shout
    {
        public static Template parse(StylesheetParser parser, Element element)
        {
            // The returned template stands in for the element in the template body, producing the
            // upper-cased text.
            return new TextTemplate(element.getAttribute("text").toUpperCase(), false, element);
        }
    }

    /** A top-level extension element: keeps its v attribute for seen(). */
    public static class Top
    {
        /**
         * Set while the stylesheet is parsed and read back during the transform through
         * top:seen().
         */
        static String seen;

        public static void parse(StylesheetParser parser, Element element)
        {
            seen = element.getAttribute("v");
        }

        public static String seen()
        {
            return seen;
        }
    }

    @Test
    public void parsesExtensionElementsInTemplatesAndAtTopLevel() throws Exception
    {
        // seen is static and would keep a value from an earlier run.
        Top.seen = null;
        String out = new Transform().run(style(
            "xmlns:sh='" + JAVA + Shout.class.getName() + "' xmlns:top='" + JAVA + Top.class.getName()
            + "' xmlns:st='" + JAVA + "java.lang.String' extension-element-prefixes='sh top st'",
            "<top:init v='kept'/><xsl:template match='/'>[<sh:x text='loud'/>][<xsl:value-of select='top:seen()'/>]"
            + "<st:x><xsl:fallback>[no parse]</xsl:fallback></st:x></xsl:template>"), "<doc/>");
        // top:init is handled at parse time, before the template runs. java.lang.String has no
        // parse method for st:x, so its fallback is used.
        assertEquals("[LOUD][kept][no parse]", out);
    }
}
