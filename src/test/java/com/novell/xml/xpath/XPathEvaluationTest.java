/*
 * Checks XPath axes, predicates, operators and core functions by evaluating each expression
 * through DOMQuery on the same XML parsed twice, once by SAXParserImpl and once by a
 * namespace-aware JDK DocumentBuilder. check picks a context node with queryFirst, evaluates the
 * expression from it and compares describe's rendering of one word per node. allTrue wraps boolean
 * expressions in a predicate on r, so a true expression yields "r" and a false one yields "".
 * DOMQueryTest and XPathRulesTest reuse DOC and these helpers through static imports.
 */
package com.novell.xml.xpath;

import static org.junit.Assert.*;

import com.novell.xml.dom.DOMQuery;
import com.novell.xml.parser.SAXParserImpl;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Axes, predicates, operators and the core functions, evaluated through DOMQuery on the same
 * text parsed by SAXParserImpl and by the JDK's namespace-aware DocumentBuilder.
 */
public class XPathEvaluationTest
{
    /**
     * DOC has eight elements: r, three e, f1, f2, g and h. The p prefix is declared on r, so it is
     * in scope everywhere, and h alone adds a default namespace. The s attribute of e#c is 14
     * characters long (2 spaces, big, 3 spaces, small, 1 space), which the string-length and
     * normalize-space checks rely on.
     */
    static final String DOC = "<r xmlns:p='urn:p' xml:lang='en'>"
        + "<e id='a' n='1'>one<f id='f1' xml:lang='de-CH'>t</f><f id='f2'/></e>"
        + "<e id='b' n='2'>two<p:g id='g'/><!--c--><?pi d?></e>"
        + "<e id='c' n='x' s='  big   small '><h id='h' xmlns='urn:d'/></e></r>";

    static Document own(String xml)
    {
        return new SAXParserImpl().parse(new StringReader(xml));
    }

    static Document jdk(String xml) throws Exception
    {
        // Without namespace awareness the JDK nodes would carry no URIs, and the prefixed tests,
        // local-name and namespace-uri would not agree with the project's DOM.
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        return f.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
    }

    /** One word per node: name#id for elements, @name, 'text', ns:prefix, #comment, ?target, /. */
    static String describe(NodeSet set) throws Exception
    {
        StringBuilder sb = new StringBuilder();
        // Walks the set with its first/next cursor; the loop ends when next returns null.
        for (Node n = set.first(); n != null; n = set.next()) {
            if (sb.length() > 0)
                sb.append(' ');
            switch (n.getNodeType()) {
            case Node.ELEMENT_NODE:
                String id = ((Element) n).getAttribute("id");
                // getAttribute returns "" for a missing id, so elements without an id are written
                // by name alone.
                sb.append(n.getNodeName()).append(id.length() > 0 ? "#" + id : "");
                break;
            case Node.ATTRIBUTE_NODE: sb.append('@').append(n.getNodeName()); break;
            case Node.TEXT_NODE: sb.append('\'').append(n.getNodeValue()).append('\''); break;
            case Node.COMMENT_NODE: sb.append("#comment"); break;
            case Node.PROCESSING_INSTRUCTION_NODE: sb.append('?').append(n.getNodeName()); break;
            case Node.DOCUMENT_NODE: sb.append('/'); break;
            // Namespace nodes report type -1 and use their prefix as name. The default namespace
            // therefore renders as "ns:".
            case -1: sb.append("ns:").append(n.getNodeName()); break;
            // Any other node type is written as its numeric code, so an unexpected node shows up
            // as a number in the failure message.
            default: sb.append(n.getNodeType());
            }
        }
        return sb.toString();
    }

    /** Evaluates expr on the node that context selects, in both DOMs, and checks the nodes. */
    static void check(String xml, String context, String expr, String expected) throws Exception
    {
        for (Document doc : new Document[] { own(xml), jdk(xml) }) {
            Node node = DOMQuery.queryFirst(doc, context);
            // The message names the context, the expression and the DOM class, so a failure shows
            // which of the two documents disagreed.
            assertEquals(context + " ;; " + expr + " on " + doc.getClass().getSimpleName(),
                         expected, describe(DOMQuery.query(node, expr)));
        }
    }

    /** Each expression must be true in a predicate on the document element, in both DOMs. */
    static void allTrue(String xml, String... exprs) throws Exception
    {
        for (String expr : exprs)
            check(xml, "/r", "self::node()[" + expr + "]", "r");
    }

    @Test
    public void everyAxis() throws Exception
    {
        // node() on the child axis includes text, comment and processing-instruction children, in
        // document order.
        check(DOC, "//e[2]", "child::node()", "'two' p:g#g #comment ?pi");
        check(DOC, "//e[1]", "descendant::*", "f#f1 f#f2");
        check(DOC, "//e[1]", "descendant-or-self::node()", "e#a 'one' f#f1 't' f#f2");
        check(DOC, "//f[1]", "parent::*", "e#a");
        check(DOC, "//e[1]/@n", "parent::*", "e#a");
        check(DOC, "//f[1]/@id", "ancestor::*", "r e#a f#f1");
        check(DOC, "//f[1]", "ancestor-or-self::node()", "/ r e#a f#f1");
        check(DOC, "//e[1]", "following-sibling::*", "e#b e#c");
        check(DOC, "//e[3]", "preceding-sibling::*", "e#a e#b");
        // From an attribute, the following axis includes the owner element's content. Those nodes
        // come after the attribute and are not its descendants, so the first three are 'one', f1
        // and 't'.
        check(DOC, "//e[1]/@n", "following::node()[position() < 4]", "'one' f#f1 't'");
        check(DOC, "//f[1]/@id", "following::*", "f#f2 e#b p:g#g e#c h#h");
        // Attributes have no siblings, so both sibling axes are empty from @id.
        check(DOC, "//f[1]/@id", "following-sibling::node() | preceding-sibling::node()", "");
        // From h, preceding excludes its ancestors r and e#c, leaving every earlier node except
        // the attributes.
        check(DOC, "//e[3]/*", "preceding::node()", "e#a 'one' f#f1 't' f#f2 e#b 'two' p:g#g #comment ?pi");
        check(DOC, "//f[1]", "self::f | self::e", "f#f1");
        check(DOC, "//e[1]", "attribute::*", "@id @n");
        check(DOC, "//e[1]", "namespace::*", "ns:p");
        check(DOC, "//e[2]", "comment() | processing-instruction('pi') | text()",
              "'two' #comment ?pi");
        check(DOC, "//e[2]", "processing-instruction('other')", "");
    }

    @Test
    public void namespaceNodesBelongToTheirElement() throws Exception
    {
        // h's default namespace node has an empty name.
        check(DOC, "//e[3]/*", "namespace::*[name() = '']", "ns:");
        check(DOC, "//e[3]/*", "namespace::*/..", "h#h");
        check(DOC, "//e[3]/*", "namespace::p/ancestor::*", "r e#c h#h");
        // preceding from a namespace node of h skips the ancestors r, e#c and h, leaving the
        // elements that end before h.
        check(DOC, "//e[3]/*", "namespace::p/preceding::*", "e#a f#f1 f#f2 e#b p:g#g");
        // Each of the eight elements has its own p node; h also has the default one.
        allTrue(DOC, "count(//namespace::*) = 9", "count(//namespace::*/..) = 8");
    }

    @Test
    public void predicatesWithPositionAndLast() throws Exception
    {
        check(DOC, "/", "//e[position() > 1 and position() < last()]", "e#b");
        check(DOC, "/", "//e[last() - 1]", "e#b");
        check(DOC, "/", "//*[1]", "r e#a f#f1 p:g#g h#h");
        // The parentheses apply the predicate to the whole set, leaving only the first element in
        // document order.
        check(DOC, "/", "(//*)[1]", "r");
        // preceding is a reverse axis, so position 1 is the nearest earlier element, g.
        check(DOC, "//e[3]", "preceding::*[1]", "p:g#g");
        check(DOC, "//f[2]", "ancestor::*[last()]", "r");
        // e[@n][2] is e#b, and its last child node is the pi.
        check(DOC, "/", "//e[@n][2]/node()[last()]", "?pi");
        // The children of e#b are 'two', g, the comment and the pi; the even positions are g and
        // the pi.
        check(DOC, "//e[2]", "node()[position() mod 2 = 0]", "p:g#g ?pi");
    }

    @Test
    public void unionArithmeticAndComparisons() throws Exception
    {
        check(DOC, "/", "//f | //e[1]/@n | //e[1]", "e#a @n f#f1 f#f2");
        // The x in e#c converts to NaN, so no arithmetic test matches it. @n + 1 = 3 and -@n = -2
        // select e#b, and @n * 2 = 2 selects e#a.
        check(DOC, "/", "//e[@n + 1 = 3] | //e[@n * 2 = 2] | //e[-@n = -2]", "e#a e#b");
        check(DOC, "/", "//e[@n < 2] | //e[2 > @n]", "e#a");
        check(DOC, "/", "//e[@n >= 2]", "e#b");
        // NaN differs from 2, so e#c is kept along with e#a.
        check(DOC, "/", "//e[@n != 2]", "e#a e#c");
        check(DOC, "/", "//e[@n = 'x' or @n <= 1]", "e#a e#c");
        // mod takes the sign of the dividend: 7 mod -2 = 1 and -7 mod 2 = -1. NaN is unequal to
        // itself. Node-set comparisons hold if any pair matches, so e/@n = 2 and e/@n != 2 are
        // both true, and e/@n < e/@n holds because 1 < 2. The string value of e[1] is 'onet', from
        // 'one' plus f1's 't'.
        allTrue(DOC, "7 mod -2 = 1 and -7 mod 2 = -1 and 5 div 2 = 2.5 and 4 - 1 - 1 = 2",
                "1 div 0 > 1000 and 0 div 0 != 0 div 0",
                "e/@n = 2 and e/@n != 2 and not(e/@n > 2) and e/@n > 1 = true()",
                "e/@id = e/f/@id = false() and e/@id = e[2]/@id and e/@n < e/@n",
                "e = 'onet' and e[1] = true() and e/nothing = false() and not(e/nothing != 1)",
                "e/@n = 1 and 'x' = e/@n and 2 = e/@n");
    }

    @Test
    public void stringFunctions() throws Exception
    {
        // substring rounds its arguments. With ('12345', 1.5, 2.6) it starts at round(1.5) = 2 and
        // takes round(2.6) = 3 characters, giving '234'. With (0, 3) it keeps positions with 0 <=
        // p < 3, giving '12'. string() of r joins only text, so it is 'onettwo'.
        allTrue(DOC, "concat(e[1]/@id, '-', e[1], '!') = 'a-onet!'",
                "contains(e[3]/@s, 'big') and not(contains('ab', 'ba'))",
                "starts-with(e[2], 'tw') and not(starts-with(e[2], 'w'))",
                "substring-before('a/b/c', '/') = 'a' and substring-after('a/b/c', '/') = 'b/c'",
                "substring-before('abc', 'x') = '' and substring-after('abc', 'x') = ''",
                "substring('12345', 2) = '2345' and substring('12345', 1.5, 2.6) = '234'",
                "substring('12345', 0, 3) = '12' and substring('12345', 4, 9) = '45'",
                "string-length(e[3]/@s) = 14 and string-length(e[2]) = 3",
                "normalize-space(e[3]/@s) = 'big small'",
                "translate('bar', 'abc', 'AB') = 'BAr'",
                "string(e[1]/@n) = '1' and string() = 'onettwo' and string(1 div 0) = 'Infinity'",
                "string(-0) = '0' and string(0.5) = '0.5' and string(2.0) = '2'");
        // With no argument, string-length and normalize-space use the context node. f1's 't' has
        // length 1 and f2 is empty.
        check(DOC, "/", "//f[string-length() = 1] | //e[normalize-space() = 'two']", "f#f1 e#b");
    }

    @Test
    public void numberAndBooleanFunctions() throws Exception
    {
        // round takes .5 upward, so round(-2.5) = -2. Summing 'x' gives NaN, which is unequal to
        // itself. boolean('0') is true because the string is not empty.
        allTrue(DOC, "number(' 12 ') = 12 and number('x') != number('x') and number(true()) = 1",
                "sum(e[@n != 'x']/@n) = 3 and sum(e/@n) != sum(e/@n)",
                "floor(-2.5) = -3 and ceiling(1.5) = 2 and round(2.5) = 3 and round(-2.5) = -2",
                "boolean(e) and not(boolean(x)) and boolean('0') and not(boolean(0))",
                "true() and not(false()) and not(boolean(''))");
        // number(@n) = @n holds only for numeric n; e#c's NaN fails.
        check(DOC, "/", "//e[number(@n) = @n]", "e#a e#b");
        // The string values of the e elements ('onet', 'two' and empty) are all non-numeric, so
        // each gives NaN and != holds.
        check(DOC, "/", "//e[number() != number()]", "e#a e#b e#c");
    }

    @Test
    public void nodeSetFunctions() throws Exception
    {
        allTrue(DOC, "count(e) = 3 and count(//f) = 2 and count(e[1]/@*) = 2",
                "name(e[2]/*) = 'p:g' and local-name(e[2]/*) = 'g' and namespace-uri(e[2]/*) = 'urn:p'",
                "name() = 'r' and namespace-uri(e[3]/*) = 'urn:d' and name(x) = ''");
        // The last-position predicate applies within each parent's children: f2 under e#a and g
        // under e#b.
        check(DOC, "/", "//*[local-name() = 'g' or name() = 'f'][position() = last()]", "f#f2 p:g#g");
    }

    @Test
    public void idFindsElementsOfTheProjectDom() throws Exception
    {
        // The ATTLIST declares id as type ID, which id() relies on in the project's DOM.
        Document doc = own("<!DOCTYPE r [<!ATTLIST i id ID #IMPLIED>]>"
                           + "<r><i id='a'/><i id='b'/><i id='c'/><j ref=' c  a '/></r>");
        // id() splits each string value on whitespace. ' c  a ' yields c and a, and the result
        // comes back in document order.
        assertEquals("i#a i#c", describe(DOMQuery.query(doc, "id(//j/@ref)")));
        // Unknown tokens such as zz match nothing and are dropped.
        assertEquals("i#b", describe(DOMQuery.query(doc, "id('b zz')")));
        // j has no text, so its string value is empty and no ID matches.
        assertEquals("", describe(DOMQuery.query(doc, "id(//j)")));
    }

    @Test
    public void langLooksUpTheNearestXmlLang() throws Exception
    {
        // lang checks the nearest xml:lang on the node or its ancestors, ignoring case and any
        // suffix after a hyphen. f1 has de-CH; the others inherit en from r.
        check(DOC, "/", "//*[lang('de')]", "f#f1");
        check(DOC, "/", "//f[lang('EN')] | //f[lang('de-ch')]", "f#f1 f#f2");
        // en-GB is more specific than the inherited en, so nothing matches.
        check(DOC, "/", "//*[lang('en-GB')]", "");
    }
}
