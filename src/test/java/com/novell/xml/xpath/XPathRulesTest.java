/*
 * Checks XPath 1.0 rules for values and comparisons along two routes. text runs a template inside
 * a text-output stylesheet over a fixed source and returns the result; the DOMQuery cases use own
 * and check from XPathEvaluationTest on both DOMs. Each test compares against one expected string.
 */
package com.novell.xml.xpath;

import static com.novell.xml.xpath.XPathEvaluationTest.*;
import static org.junit.Assert.*;

import com.novell.xml.dom.DOMQuery;
import com.novell.xsl.Transform;

import org.junit.Test;

/**
 * XPath 1.0 rules for values, comparisons and functions, through Transform (as nxsl joins the
 * code) or through DOMQuery on the project's and the JDK's DOM.
 */
public class XPathRulesTest
{
    static String text(String template) throws Exception
    {
        // The source has a elements with 10 and 2, b with 9, n elements with 10, 20 and x, and an
        // empty l with xml:lang en-US-x. Output method text yields the bare strings.
        return new Transform().run(Transform.xsl("<xsl:output method='text'/><xsl:template match='/'>"
            + template + "</xsl:template>"), "<r><a>10</a><a>2</a><b>9</b><n>10</n><n>20</n><n>x</n><l xml:lang='en-US-x'/></r>");
    }

    @Test
    public void aResultTreeFragmentIsOneRootNode() throws Exception
    {
        // v is one root holding text and an element, so its string is 'pqr'. e is an empty
        // fragment, but it is still one root node, so it converts to true.
        assertEquals("pqr|pqr|true", text("<xsl:variable name='v'>p<i>q</i>r</xsl:variable>"
            + "<xsl:variable name='e'><xsl:if test='false()'>x</xsl:if></xsl:variable>"
            + "<xsl:value-of select=\"concat(string($v), '|')\"/><xsl:value-of select='$v'/>|<xsl:value-of select='boolean($e)'/>"));
    }

    @Test
    public void relationalOperatorsCompareNumbers() throws Exception
    {
        // true() < 3 compares 1 < 3, and 1 < 2 < 3 compares (true) < 3. //a > //b holds because 10
        // > 9. The comparisons with '9' are numeric, so 10 > 9 even though '10' sorts before '9'
        // as text.
        assertEquals("true true true true true", text("<xsl:value-of select=\"concat(true() &lt; 3, ' ', 1 &lt; 2 &lt; 3, ' ',"
            + " //a &gt; //b, ' ', //a &gt; '9', ' ', '9' &lt; //a)\"/>"));
    }

    @Test
    public void numberAndStringFunctions() throws Exception
    {
        // A NaN start or length gives ''. A start of -42 with infinite length gives every
        // character. round keeps NaN and Infinity. round(-0.2) and round(-0.5) are negative zero,
        // so dividing 1 by them gives -Infinity. NaN from 'x' makes the sum NaN. lang('en')
        // matches en-US-x. The sb prefix calls a StringBuffer constructor and append.
        assertEquals("||12345|2345 NaN Infinity -Infinity -Infinity NaN true ax", text("<xsl:value-of"
            + " xmlns:sb='http://www.novell.com/nxsl/java/java.lang.StringBuffer' select=\"concat("
            + "substring('12345', number('x')), '|', substring('12345', 0 div 0, 3), '|',"
            + " substring('12345', -42, 1 div 0), '|', substring('12345', 2, 1 div 0), ' ', round(number('x')), ' ',"
            + " round(1 div 0), ' ', 1 div round(-0.2), ' ', 1 div round(-0.5), ' ', sum(//n), ' ', //l[lang('en')] = '', ' ',"
            + " sb:append(sb:new('a'), normalize-space(' x ')))\"/>"));
    }

    @Test
    public void substringCountsSurrogatePairsOnceAndAStarAfterACommaIsAName() throws Exception
    {
        // Each &#x1D11E; is one character made of two UTF-16 units. Taking 4 from position 1
        // returns all three, and position 3 of a two-character string is empty. The * after the
        // comma selects r, whose string value joins its children's texts into 10291020x.
        assertEquals("\uD834\uDD1E\uD834\uDD1E\uD834\uDD1E||10291020x", text("<xsl:value-of select=\"concat("
            + "substring('&#x1D11E;&#x1D11E;&#x1D11E;', 1, 4), '|', substring('&#x1D11E;&#x1D11E;', 3), '|', *)\"/>"));
    }

    @Test
    public void domQueryStartsAtPositionOne() throws Exception
    {
        // Only the project's DOM looks up IDs.
        assertEquals("e#e1", describe(DOMQuery.query(own("<!DOCTYPE r [<!ATTLIST e id ID #IMPLIED>]>"
            + "<r><e id='e1'/><e id='e2'/></r>"), "id(concat('e', position()))")));
    }

    @Test
    public void aDocumentTypeIsNoNode() throws Exception
    {
        String xml = "<!DOCTYPE r [<!ENTITY x 'X'>]><!--c--><r><a/><b/></r>";
        // The DOCTYPE is not an XPath node: node() from the root gives only the comment and r, and
        // preceding from b skips it too.
        check(xml, "/", "node()", "#comment r");
        check(xml, "//b", "preceding::node()", "#comment a");
    }

    @Test
    public void namespaceNodesComeBeforeAttributes() throws Exception
    {
        // Union results come in document order, where r's namespace nodes precede its attributes,
        // which precede its children.
        check("<r xmlns:p='urn:p' a='1'><c/></r>", "/", "r/c | r/@* | r/namespace::*", "ns:p @a c");
    }
}
