/*
 * Runs stylesheets whose functions come from script elements or script files, in ECMAScript and
 * several JSR-223 languages. The checks cover how XPath strings, numbers, booleans and node-sets
 * reach a script and come back. Some stylesheets are built through load, on a Stylesheet made from
 * properties or a class loader, and then handed to Transform.run. Errors are read from Transform's
 * log.
 */
package com.novell.xsl.extensions;

import static org.junit.Assert.*;

import com.novell.xsl.DefaultErrorHandler;
import com.novell.xsl.DefaultMessageHandler;
import com.novell.xsl.Stylesheet;
import com.novell.xsl.Transform;

import java.io.PrintWriter;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;

/**
 * ECMAScript (Rhino) and JSR-223 (Python, Nashorn, Ruby, Groovy) script elements and functions.
 */
public class ScriptExtensionTest
{
    /**
     * Binds es to the ECMAScript namespace and lists it as an extension-element prefix, so
     * es:script elements go to the extension.
     */
    static final String ES = "xmlns:es='http://www.novell.com/nxsl/ecmascript' extension-element-prefixes='es'";

    /** Loads style.xsl into the given Stylesheet as Transform.load does (nxsl builds it with its properties or loader). */
    static Stylesheet load(Transform t, Stylesheet s, String xsl) throws Exception
    {
        // t.file returns the written file's URI, which becomes the base URI for hrefs such as
        // lib.js. The handlers and base URI are set before load, so errors found while loading
        // reach t.log.
        String uri = t.file("style.xsl", xsl);
        s.setErrorHandler(new DefaultErrorHandler(new PrintWriter(t.log, true)));
        s.setMessageHandler(new DefaultMessageHandler());
        s.setBaseURI(uri);
        s.load(t.parse(uri, null));
        return s;
    }

    @Test
    public void ecmaScriptFunctionsTakeAndGiveXPathValues() throws Exception
    {
        Transform t = new Transform();
        t.file("lib.js", "function fromFile(n) { return n * 10; }");
        String out = t.run(JavaExtensionTest.style(ES, "<es:script><![CDATA["
            + "function greet(s, n, b) { return 'hi ' + s + ' ' + (n + 1) + ' ' + (!b); }"
            + "function size(ns) { return ns.count(); } function name(ns) { return ns.first().getNodeName(); }"
            + "function same(ns) { return ns; } function yes() { return true; }]]></es:script>"
            + "<es:script href='lib.js'/><xsl:template match='/'>"
            + "<xsl:value-of select=\"es:greet('bob', 41, false())\"/>|<xsl:value-of select='es:size(//a)'/>|"
            + "<xsl:value-of select='es:name(//a)'/>|<xsl:value-of select='count(es:same(//a))'/>|"
            + "<xsl:value-of select='es:yes() and es:fromFile(4) = 40'/></xsl:template>"),
            "<doc><a/><a/></doc>");
        // 41 arrives as a number (42, not 411) and false() as a boolean. A node-set offers count()
        // and first() and can be returned as is. fromFile comes from lib.js.
        assertEquals("hi bob 42 true|2|a|2|true", out);
    }

    @Test
    public void scriptWithHrefAndContentGivesSpe24() throws Exception
    {
        Transform t = new Transform();
        t.file("lib.js", "function f() { return 1; }");
        t.load(JavaExtensionTest.style(ES, "<es:script href='lib.js'>function g() {}</es:script>"));
        // The conflict is reported while loading, before any transform runs.
        assertTrue(t.log.toString(), t.log.toString().contains(
            "<es:script>: A script element cannot have both an href attribute and content"));
    }

    @Test
    public void functionAvailableAsksTheScript() throws Exception
    {
        String out = new Transform().run(JavaExtensionTest.style(ES, "<es:script>function f() { return 'f'; }</es:script>"
            + "<xsl:template match='/'><xsl:value-of select='es:f()'/><xsl:if test='false()'>"
            + "<xsl:value-of select='es:g()'/></xsl:if>,<xsl:value-of select=\"function-available('es:f')\"/>,"
            + "<xsl:value-of select=\"function-available('es:g')\"/>,<xsl:value-of select=\"function-available('es:h')\"/>"
            + "</xsl:template>"), "<doc/>");
        // g is in the library (named in an expression) but not defined by the script; h is neither
        assertEquals("f,true,false,false", out);
    }

    @Test
    public void commandLineScriptIsTheStylesheetScope() throws Exception
    {
        Transform t = new Transform();
        Map props = new TreeMap();
        // as nxsl -es does
        props.put("com.novell.xsl.extensions.ECMAScriptFunction.scope", ECMAScriptFunction.evaluateCommandLineScripts(
            Collections.singletonList(t.file("cl.js", "function fromCmd(s) { return 'cmd:' + s; } var counter = 7;")), null));
        // The stylesheet has no es:script of its own. fromCmd and counter come from the scope
        // built from cl.js, and eval runs in that scope, giving 7 + 1.
        String out = t.run(load(t, new Stylesheet(props), JavaExtensionTest.style(ES, "<xsl:template match='/'>"
            + "<xsl:value-of select=\"es:fromCmd('x')\"/>,<xsl:value-of select=\"es:eval('counter + 1')\"/>"
            + "</xsl:template>")), "<doc/>");
        assertEquals("cmd:x,8", out);
    }

    /**
     * Each row holds a language name, a script defining rep(s, n), and the expected output of
     * rep('ab', 4). Groovy prints 5.0 because the XPath number arrives as a floating-point value.
     */
    static final String[][] LANGUAGES = {
        { "python", "\ndef rep(s, n):\n    return s * int(n)\n", "abababab" },
        { "nashorn", "function rep(s, n) { return s + ':' + (n * 2); }", "ab:8" },
        { "ruby", "\ndef rep(s, n)\n  s.upcase + n.to_i.to_s\nend\n", "AB4" },
        { "groovy", "def rep(s, n) { s.reverse() + (n + 1) }", "ba5.0" },
    };

    static String scriptStyle(String language, String script)
    {
        // The namespace ends in the language name. The template calls rep with doc's text and 4,
        // then asks function-available for rep.
        return JavaExtensionTest.style("xmlns:x='http://www.novell.com/nxsl/" + language + "' extension-element-prefixes='x'",
            "<x:script>" + script + "</x:script><xsl:template match='/'><xsl:value-of select=\"x:rep(string(doc), 4)\"/>,"
            + "<xsl:value-of select=\"function-available('x:rep')\"/></xsl:template>");
    }

    @Test
    public void jsr223ScriptsDefineFunctionsCalledWithAStringAndANumber() throws Exception
    {
        for (String[] l : LANGUAGES)
        {
            Transform t = new Transform();
            // The failure message names the language and carries the log.
            assertEquals(l[0] + t.log, l[2] + ",true", t.run(scriptStyle(l[0], l[1]), "<doc>ab</doc>"));
        }
    }

    @Test
    public void jsr223ScriptsWithALoaderAnHrefOrBoth() throws Exception
    {
        Transform t = new Transform();
        // %d prints the number 4 as 4, giving ab-4.
        t.file("lib.py", "def rep(s, n):\n    return '%s-%d' % (s, n)\n");
        // a Stylesheet with a class loader gives it to the script engine manager
        assertEquals("ab-4,true", t.run(load(t, new Stylesheet(getClass().getClassLoader()),
            scriptStyle("python", "").replace("<x:script></x:script>", "<x:script href='lib.py'/>")), "<doc>ab</doc>"));
        // Same file, now with inline content as well; loading alone reports the conflict.
        t.load(scriptStyle("python", "").replace("<x:script></x:script>", "<x:script href='lib.py'>x = 1</x:script>"));
        assertTrue(t.log.toString(), t.log.toString().contains(
            "<x:script>: A script element cannot have both an href attribute and content"));
    }
}
