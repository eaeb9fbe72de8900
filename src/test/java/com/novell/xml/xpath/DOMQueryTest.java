/*
 * Exercises DOMQuery's static query and queryFirst calls, and a prepared instance, on both the
 * project's DOM and a namespace-aware JDK DOM, built with own and jdk and rendered with describe
 * from XPathEvaluationTest. Namespace tests resolve prefixes either from the context node's
 * declarations or from a flat list of prefix and URI pairs. Error tests compare each message with
 * the text looked up in the XPath_errors resource bundle.
 */
package com.novell.xml.xpath;

import static com.novell.xml.xpath.XPathEvaluationTest.*;
import static org.junit.Assert.*;

import com.novell.xml.dom.DOMQuery;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.ResourceBundle;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * DOMQuery's public calls: the static query and queryFirst forms, prefixes resolved from the
 * context node or from a given String[] or List, a prepared DOMQuery used again, and the errors.
 */
public class DOMQueryTest
{
    /**
     * The prefixes a and z both map to urn:a, so matching goes by URI and not by prefix. The
     * default namespace urn:d covers x, while y sets xmlns='' and so is in no namespace.
     */
    static final String NS = "<a:r xmlns:a='urn:a' xmlns='urn:d' xmlns:b='urn:b'>"
        + "<a:x id='ax' a:k='1' k='2' b:k='3'/><x id='dx'/>"
        + "<b:x id='bx'><y xmlns='' id='ny'/></b:x><z:x xmlns:z='urn:a' id='zx'/></a:r>";
    /**
     * Flat pairs of prefix then URI: p to urn:a, q to urn:b, d to urn:d.
     */
    static final String[] PREFIXES = { "p", "urn:a", "q", "urn:b", "d", "urn:d" };

    static String bundle(String key, Object... params)
    {
        String text = ResourceBundle.getBundle("com.novell.xml.xpath.XPath_errors").getString(key);
        // MessageFormat runs only when parameters are given. With none, the text is returned as
        // stored, so its quotes and braces are not reinterpreted.
        return params.length == 0 ? text : MessageFormat.format(text, params);
    }

    @Test
    public void queriesAProjectDomDocument() throws Exception
    {
        Document doc = own(DOC);
        assertEquals("e#a e#b e#c", describe(DOMQuery.query(doc, "/r/e")));
        assertEquals("b", DOMQuery.queryFirst(doc, "//e[2]/@id").getNodeValue());
        // queryFirst returns null on an empty result rather than throwing.
        assertNull(DOMQuery.queryFirst(doc, "//none"));
    }

    @Test
    public void queriesAJdkDomDocument() throws Exception
    {
        Document doc = jdk(DOC);
        assertEquals("e#a e#b e#c", describe(DOMQuery.query(doc, "/r/e")));
        Node attr = DOMQuery.queryFirst(doc, "//e[2]/@id");
        assertEquals("b", attr.getNodeValue());
        // A JDK attribute node also works as a context node, and its parent axis leads back to the
        // owner element e#b.
        assertEquals("e#b", describe(DOMQuery.query(attr, "..")));
    }

    @Test
    public void resolvesPrefixesFromTheContextNodeOrTheGivenList() throws Exception
    {
        for (Document doc : new Document[] { own(NS), jdk(NS) }) {
            Node root = doc.getDocumentElement();
            // With no prefix list, prefixes come from the root's declarations. a:x then also
            // matches z:x, since both are in urn:a.
            assertEquals("a:x#ax z:x#zx", describe(DOMQuery.query(root, "a:x")));
            // The unprefixed y in the predicate matches only because the y child has reset its
            // namespace to none.
            assertEquals("b:x#bx", describe(DOMQuery.query(root, "b:x[y]")));
            assertEquals("a:x#ax z:x#zx", describe(DOMQuery.query(doc, "/p:r/p:x", PREFIXES)));
            assertEquals("b:x#bx", describe(DOMQuery.query(doc, "//q:x", Arrays.asList(PREFIXES))));
            // Only b:k, the attribute in urn:b, matches @q:k.
            assertEquals("@b:k", describe(DOMQuery.query(doc, "//p:x/@q:k", PREFIXES)));
            // d maps to urn:d, so d:x matches the unprefixed x in the default namespace, whose id
            // is dx.
            assertEquals("dx", DOMQuery.queryFirst(doc, "//d:x/@id", PREFIXES).getNodeValue());
        }
    }

    @Test
    public void aPreparedQueryEvaluatesAgainOnOtherNodes() throws Exception
    {
        // The query is parsed once with a null prefix list and then evaluated against a new
        // context each time. For e[1], *[last()] gives its last child f2, and
        // following-sibling::*[1] gives e#b.
        DOMQuery query = new DOMQuery("*[last()] | following-sibling::*[1]", null);
        for (Document doc : new Document[] { own(DOC), jdk(DOC) }) {
            NodeSet first = query.evaluate(DOMQuery.queryFirst(doc, "//e[1]"));
            assertEquals("f#f2 e#b", describe(first));
            assertEquals("p:g#g e#c", describe(query.evaluate(DOMQuery.queryFirst(doc, "//e[2]"))));
            assertEquals("h#h", describe(query.evaluate(DOMQuery.queryFirst(doc, "//e[3]"))));
            // The first NodeSet still describes the same nodes after later evaluations, so reusing
            // the query leaves earlier results unchanged.
            assertEquals("f#f2 e#b", describe(first));
        }
    }

    @Test
    public void namespacedNamesAndWildcards() throws Exception
    {
        check(NS, "/", "//*[local-name() = 'x']", "a:x#ax x#dx b:x#bx z:x#zx");
        for (Document doc : new Document[] { own(NS), jdk(NS) }) {
            assertEquals("a:r a:x#ax z:x#zx", describe(DOMQuery.query(doc, "//p:*", PREFIXES)));
            assertEquals("x#dx", describe(DOMQuery.query(doc, "//d:x", PREFIXES)));
            // Unprefixed names are in no namespace, for elements and attributes alike.
            assertEquals("y#ny", describe(DOMQuery.query(doc, "//x | //y", PREFIXES)));
            assertEquals("@k", describe(DOMQuery.query(doc, "//p:x/@k", PREFIXES)));
            assertEquals("@a:k", describe(DOMQuery.query(doc, "//p:x/@p:*", PREFIXES)));
            // p:x matches a:x, with four attributes (id, a:k, k, b:k), and z:x, with id. The total
            // of 5 shows that the xmlns:z declaration is not counted as an attribute.
            assertEquals(5, DOMQuery.query(doc, "//p:x/@*", PREFIXES).count());
            assertEquals("@b:k", describe(DOMQuery.query(doc, "//@*[namespace-uri() = 'urn:b']")));
        }
    }

    @Test
    public void malformedExpressionsAndUnknownFunctionsReportTheBundleText() throws Exception
    {
        // Each pair holds an expression and its expected message. pe4 is filled with the missing
        // ")", pe12 with the unknown function name and pe13 with the undeclared prefix.
        String[][] cases = { { "a b", bundle("pe5") }, { "//a[", bundle("pe6") },
                             { "(a", bundle("pe4", ")") }, { "foo(1)", bundle("pe12", "foo") },
                             { "x:a", bundle("pe13", "x") }, { "count()", bundle("pe9") } };
        Document doc = own(DOC);
        for (String[] c : cases) {
            try {
                // The raw Parser throws XPathParserException with the bundle text. DOMQuery wraps
                // that same text in an IllegalArgumentException prefixed with "DOMQuery parser
                // error: ".
                new Parser(new ExpressionContext()).parse(c[0]);
                fail(c[0]);
            }
            catch (XPathParserException e) {
                assertEquals(c[0], c[1], e.getMessage());
            }
            try {
                DOMQuery.query(doc, c[0]);
                fail(c[0]);
            }
            catch (IllegalArgumentException e) {
                assertEquals("DOMQuery parser error: " + c[1], e.getMessage());
            }
        }
        // Confirms that the pe12 entry yields real message text and not its key.
        assertFalse(bundle("pe12", "foo").startsWith("pe12"));
    }

    @Test
    public void rejectsWhatIsNoNodeSetQuery() throws Exception
    {
        Document doc = own(DOC);
        try {
            // count returns a number, not a node-set, so DOMQuery rejects it with the message
            // asserted below.
            DOMQuery.query(doc, "count(//e)");
            fail();
        }
        catch (IllegalArgumentException e) {
            assertEquals("DOMQuery: expected a node-set expression", e.getMessage());
        }
        try {
            // A prefix list of odd length, where p has no URI, is rejected.
            DOMQuery.query(doc, "//e", new String[] { "p" });
            fail();
        }
        catch (IllegalArgumentException e) {
        }
        try {
            // count(1) passes a number where a node-set is needed. It parses, but evaluation fails
            // with vce1.
            DOMQuery.query(doc, "//e[count(1) = 0]");
            fail();
        }
        catch (XPathEvaluationException e) {
            assertEquals(bundle("vce1"), e.getMessage());
        }
    }
}
