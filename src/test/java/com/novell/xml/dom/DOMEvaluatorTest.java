/*
 * Evaluates XPath expressions through DOMEvaluator against a small namespaced document and checks
 * the type code and string value of each result. The cases cover a variable from a fixed binding,
 * a Java extension call on java.lang.Math and an ECMAScript function defined in a Rhino scope
 * passed in the user map. A second test checks that bad expressions fail in the constructor with
 * an IllegalArgumentException whose message names the problem.
 */
package com.novell.xml.dom;

import static org.junit.Assert.*;

import com.novell.xml.parser.SAXParserImpl;
import com.novell.xml.xpath.ExpressionValue;
import com.novell.xml.xpath.NumberValue;
import com.novell.xml.xpath.VariableBindings;
import com.novell.xsl.extensions.ECMAScriptFunction;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ImporterTopLevel;
import org.mozilla.javascript.Scriptable;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * DOMEvaluator: an XPath expression evaluated against a DOM node, with the caller's variables, a
 * class loader for Java extension functions and a user context map for script functions.
 */
public class DOMEvaluatorTest
{
    /**
     * Binds only v, to the number 10. Every other name gets null, which the second test expects to
     * be reported as an undefined variable.
     */
    private static final VariableBindings VARS =
        name -> name.getLocalPart().equals("v") ? new NumberValue(10) : null;

    private static Element root() throws Exception
    {
        // The expressions resolve their prefixes m, es and q against these declarations; z is left
        // undeclared for the second test.
        Document doc = new SAXParserImpl().parse(new ByteArrayInputStream((
            "<doc xmlns:m='http://www.novell.com/nxsl/java/java.lang.Math'"
            + " xmlns:es='http://www.novell.com/nxsl/ecmascript' xmlns:q='urn:q'>"
            + "<q:a>1</q:a><q:a>2</q:a><b>x</b></doc>").getBytes("UTF-8")));
        return doc.getDocumentElement();
    }

    private static String eval(String expr, Element node, Map user) throws Exception
    {
        ExpressionValue v = new DOMEvaluator(expr, node, DOMEvaluatorTest.class.getClassLoader(), VARS, user)
            .evaluate(node);
        // The result is rendered as type code, colon, string value. The codes seen below are 0
        // boolean, 1 number, 2 string and 3 node-set.
        return v.getValueType() + ":" + v.getStringValue();
    }

    @Test
    public void evaluatesEachValueTypeWithVariablesExtensionsAndUserContext() throws Exception
    {
        Element root = root();
        Context cx = Context.enter();
        Scriptable scope;
        try {
            // The Rhino context is entered while the scope is built and the script run, and exited
            // in finally so a failing script does not leave the thread inside a context.
            scope = new ImporterTopLevel(cx);
            cx.evaluateString(scope, "function twice(n) { return n * 2; }", "t", 1, null);
        } finally {
            Context.exit();
        }
        Map user = new HashMap();
        // Under this key the ECMAScript extension functions find the scope in which twice was
        // defined.
        user.put(ECMAScriptFunction.ECMASCRIPT_SCOPE_PROPERTY, scope);

        assertEquals("0:true", eval("q:a = 2", root, user));
        // The q:a values 1 and 2 sum to 3, and adding $v of 10 gives 13.
        assertEquals("1:13", eval("sum(q:a) + $v", root, user));
        assertEquals("2:x", eval("string(b)", root, user));
        // q:a[2] is a node-set holding the second q:a, whose string value is 2.
        assertEquals("3:2", eval("q:a[2]", root, user));
        assertEquals("1:7", eval("m:max(3, 7)", root, user));
        // $v is 10, so twice returns the number 20.
        assertEquals("1:20", eval("es:twice($v)", root, user));
        // The context is the single node passed to evaluate, so position() is 1.
        assertEquals("1:1", eval("position()", root, user));

        Document jdk = DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new ByteArrayInputStream("<r><i>1</i><i>5</i></r>".getBytes("UTF-8")));
        // Also works on a JDK DOM document with a null user map: 1 + 5 gives 6.
        assertEquals("1:6", eval("sum(i)", jdk.getDocumentElement(), null));
    }

    @Test
    public void invalidExpressionGivesIllegalArgumentException() throws Exception
    {
        Element root = root();
        String[][] cases = {
            {"count((", "Empty expression"},
            {"$nope", "Variable nope is not defined"},
            {"z:a", "Namespace prefix z is not declared"},
        };
        for (String[] c : cases) {
            try {
                // The expression is parsed in the constructor, so construction alone must throw;
                // fail is reached only if it does not.
                new DOMEvaluator(c[0], root, null, VARS, null);
                fail(c[0]);
            } catch (IllegalArgumentException e) {
                assertTrue(e.getMessage(), e.getMessage().startsWith("DOMEvaluator parser error: " + c[1]));
            }
        }
    }
}
