/*
 * Pins XSLT 1.0 results in corner cases: template matching from attributes, recursion with
 * parameters, pattern priorities, sort scope, numbering, keys, fixed node-set values, document()
 * by module and by run, format-number defaults, generate-id width, fallback and parameter scope.
 * Each test writes a stylesheet as text, runs it with Transform on a small source and compares the
 * text output. One test also evaluates an XPath union directly with DOMEvaluator. The default
 * Locale is changed in one test and restored in a finally block.
 */
package com.novell.xsl;

import static org.junit.Assert.*;

import com.novell.xml.dom.DOMEvaluator;
import com.novell.xml.parser.SAXParserImpl;
import com.novell.xml.xpath.NodeSet;

import java.io.ByteArrayInputStream;
import java.util.Locale;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * XSLT 1.0 results of templates, patterns, keys, numbering, sorting, XSLT functions, node-set
 * values, parameters, namespace aliases and with-param scope.
 */
public class XsltRulesTest
{
    /**
     * Text output means that only the produced characters are compared, with no declaration or
     * markup.
     */
    static String text(String body)
    {
        return Transform.xsl("<xsl:output method='text'/>" + body);
    }

    /** apply-templates with a select from an attribute as current node. */
    @Test
    public void applyTemplatesSelectFromAttribute() throws Exception
    {
        String out = new Transform().run(text("<xsl:template match='/'><xsl:apply-templates select='r/@id'/>"
            + "</xsl:template><xsl:template match='@id'>[<xsl:apply-templates select='/r/other'/>]</xsl:template>"
            + "<xsl:template match='other'>got</xsl:template>"), "<r id='1'><other/></r>");
        // Matching from the attribute r/@id, the absolute path /r/other still reaches the element,
        // giving "[got]".
        assertEquals("[got]", out);
    }

    /** Recursion through apply-templates on the same node with parameters. */
    @Test
    public void recursionWithParameters() throws Exception
    {
        String out = new Transform().run(text("<xsl:template match='/'><xsl:apply-templates select='r' mode='rec'>"
            + "<xsl:with-param name='n' select='3'/></xsl:apply-templates></xsl:template>"
            + "<xsl:template match='r' mode='rec'><xsl:param name='n'/><xsl:value-of select='$n'/>"
            + "<xsl:if test='$n &gt; 1'><xsl:apply-templates select='.' mode='rec'>"
            + "<xsl:with-param name='n' select='$n - 1'/></xsl:apply-templates></xsl:if></xsl:template>"), "<r/>");
        // The template applies itself to the same node with n decremented, so it prints 3, 2 and 1
        // and stops once n is 1.
        assertEquals("321", out);
    }

    /** Positional predicates in patterns, union branch priorities, apply-imports to built-ins. */
    @Test
    public void patternsPrioritiesAndApplyImports() throws Exception
    {
        String out = new Transform().run(text("<xsl:template match='/'><xsl:apply-templates select='doc/*'/>"
            + "</xsl:template><xsl:template match='c | doc/b'>[u]</xsl:template><xsl:template match='b'>[b]"
            + "</xsl:template><xsl:template match='b[@id][2]'>[2nd <xsl:apply-imports/>]</xsl:template>"
            + "<xsl:template match='c'>[c]</xsl:template>"),
            "<doc><b>0</b><b id='1'>1</b><b id='2'>2</b><c/></doc>");
        // The union's doc/b branch has priority 0.5 and beats b for the first two b elements. The
        // third b matches b[@id][2] at the same priority, and the later template wins;
        // apply-imports then reaches the built-in rule, which prints "2". For c, the later
        // template again wins over the union branch.
        assertEquals("[u][u][2nd 2][c]", out);
    }

    /** Sort keys see the unsorted list as current node list; apply-templates, also without select, sorts in the sort's scope. */
    @Test
    public void sortByPositionAndPrefixedKey() throws Exception
    {
        String out = new Transform().run(text("<xsl:template match='/'><xsl:for-each select='r/a'>"
            + "<xsl:sort select='position()' data-type='number' order='descending'/><xsl:value-of select='.'/>"
            + "</xsl:for-each>|<xsl:for-each select='r'><xsl:apply-templates><xsl:sort xmlns:q='urn:p' select='@q:k'/>"
            + "</xsl:apply-templates></xsl:for-each></xsl:template>"),
            "<r xmlns:q='urn:p'><a q:k='3'>a</a><a q:k='1'>b</a><a q:k='2'>c</a><a q:k='0'>d</a></r>");
        // position() in the sort key counts in the unsorted list, so descending gives dcba. The
        // bare apply-templates sorts r's children by @q:k, using the prefix declared on the sort:
        // keys 0,1,2,3 give dbca.
        assertEquals("dcba|dbca", out);
    }

    /** xsl:number with nothing counted, the default count pattern, level any, a format with no lang. */
    @Test
    public void numberCountsByXslt() throws Exception
    {
        String out = new Transform().run(text("<xsl:template match='/'><xsl:for-each select='//y'>"
            + "<xsl:number level='single' count='sect'/>,<xsl:number level='any' count='z'/>,"
            + "<xsl:number format='x'/>;</xsl:for-each><xsl:for-each select='doc/text()|//comment()|//q:x'"
            + " xmlns:q='urn:x'><xsl:number/>,<xsl:number level='any'/>,<xsl:number level='multiple'/>;"
            + "</xsl:for-each><xsl:for-each select='//@n'><xsl:number level='any'/>,"
            + "<xsl:number level='any' count='y'/>;</xsl:for-each></xsl:template>"),
            "<doc xmlns:p='urn:x' xmlns:q='urn:x'><!--c1-->t1<sect/><!--c2-->t2<p:x/><q:x/><y n='1'/><y n='2'/></doc>");
        // Nothing is counted for y with count='sect' or count='z', which gives empty strings. The
        // comments, the texts and the two x elements that share urn:x each count 1 and 2 among
        // their own kind. Attributes have no preceding nodes, so level any on @n gives 1 twice.
        assertEquals(",,1;,,2;1,1,1;1,1,1;2,2,2;2,2,2;1,1,1;2,2,2;1,1;1,2;", out);
    }

    /** A key matching attributes; two xsl:key elements of one name are united. */
    @Test
    public void keysOnAttributesAndUnited() throws Exception
    {
        String out = new Transform().run(text("<xsl:key name='ka' match='@id' use='.'/>"
            + "<xsl:key name='m' match='book' use='@k'/><xsl:key name='m' match='film' use='@k'/>"
            + "<xsl:template match='/'><xsl:value-of select=\"name(key('ka','y')/..)\"/>,"
            + "<xsl:value-of select=\"count(key('m','x'))\"/></xsl:template>"),
            "<r><b id='x'/><c id='y'/><book k='x'/><film k='x'/></r>");
        // key('ka','y') returns c's id attribute, whose parent is c. Both xsl:key m declarations
        // add to one table, so x finds book and film.
        assertEquals("c,2", out);
    }

    /** Later expressions change no node-set that a variable or a key holds, nor its cursor. */
    @Test
    public void nodeSetValuesStayFixed() throws Exception
    {
        String out = new Transform().run(text("<xsl:key name='k' match='b' use='@id'/>"
            + "<xsl:variable name='v' select='//a'/><xsl:template match='/'>"
            + "<xsl:value-of select='count($v|//other)'/>,<xsl:value-of select='count($v)'/>,"
            + "<xsl:value-of select='count($v[.=$v[2]])'/>,<xsl:value-of select='count($v[$v[1]=1])'/>,"
            + "<xsl:for-each select='$v'>[<xsl:value-of select='count($v[. = current()])'/>]</xsl:for-each>,"
            + "<xsl:value-of select=\"count(key('k','x')|key('k','y'))\"/>,"
            + "<xsl:value-of select=\"count(key('k','x'))\"/></xsl:template>"),
            "<r><a>1</a><a>2</a><a>3</a><a>2</a><other/><b id='x'/><b id='y'/></r>");
        // $v holds the four a elements, and the union with other gives 5. Values 2 match twice,
        // and the predicate $v[1]=1 holds for all 4. The for-each counts equal values 1,2,1,2. The
        // key union gives 2, and key('k','x') alone still gives 1 afterwards.
        assertEquals("5,4,2,4,[1][2][1][2],2,1", out);

        Document doc = new SAXParserImpl().parse(new ByteArrayInputStream("<r><a/><a/><b/></r>".getBytes("UTF-8")));
        Node r = doc.getDocumentElement();
        NodeSet v = new NodeSet();
        v.add(r.getFirstChild());
        v.add(r.getFirstChild().getNextSibling());
        // The resolver returns the same NodeSet for any variable name. The assertion then checks
        // that evaluating the union leaves that set at its two a elements.
        new DOMEvaluator("$v | //b", r, getClass().getClassLoader(), name -> v, null).evaluate(r);
        assertEquals(2, v.count());
    }

    /** document('') per module, an empty URI from a source node, documents reread on a new run. */
    @Test
    public void documentByModuleSourceAndRun() throws Exception
    {
        Transform t = new Transform();
        t.file("inc.xsl", Transform.xsl("<xsl:template name='inc' xmlns:m='urn:m'>"
            + "<m:i>inc</m:i><xsl:value-of select=\"document('')//m:i\"/></xsl:template>"));
        // document('') in each module yields that module's own tree, so main finds "main" and inc
        // finds "inc" after their literal text. An empty href taken from the source refers to the
        // source document, whose root is r.
        assertEquals("mainmain,incinc,r", t.run(text("<xsl:include href='inc.xsl'/><xsl:template match='/'"
            + " xmlns:m='urn:m'><m:i>main</m:i><xsl:value-of select=\"document('')//m:i\"/>,"
            + "<xsl:call-template name='inc'/>,<xsl:value-of select='name(document(r/@href)/*)'/></xsl:template>"),
            "<r href=''/>"));
        // Both a string result and a node-set result are checked. Each stylesheet is loaded once,
        // and d.xml is rewritten between its two runs.
        for (String select : new String[] { "string(document('d.xml')/x)", "document('d.xml')[1]/x" }) {
            Stylesheet s = t.load(text("<xsl:template match='/'><xsl:value-of select=\"" + select + "\"/></xsl:template>"));
            t.file("d.xml", "<x>1</x>");
            assertEquals("1", t.run(s, "<r/>"));
            t.file("d.xml", "<x>2</x>");
            assertEquals(select, "2", t.run(s, "<r/>"));
        }
    }

    /** format-number with no xsl:decimal-format uses the XSLT default symbols, whatever the locale. */
    @Test
    public void formatNumberDefaultSymbols() throws Exception
    {
        Locale locale = Locale.getDefault();
        // The German locale swaps the decimal and grouping characters. The expected "1,234.50" and
        // "Infinity" show that the XSLT defaults are used regardless.
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals("Infinity|1,234.50", new Transform().run(text("<xsl:template match='/'>"
                + "<xsl:value-of select=\"format-number(1 div 0, '0')\"/>|"
                + "<xsl:value-of select=\"format-number(1234.5, '#,##0.00')\"/></xsl:template>"), "<r/>"));
        } finally {
            // Restores the default locale even when the assertion fails.
            Locale.setDefault(locale);
        }
    }

    /** generate-id pads the document's and the node's parts to their full width. */
    @Test
    public void generateIdPartsPadded() throws Exception
    {
        // Counts, among r and its 200 children, the nodes whose generate-id is not 18 characters
        // long; "0" means every one is.
        assertEquals("0", new Transform().run(text("<xsl:template match='/'>"
            + "<xsl:value-of select='count(//node()[string-length(generate-id()) != 18])'/></xsl:template>"),
            "<r>" + "<a/>".repeat(200) + "</r>"));
    }

    /** call-template with no name is reported only; xsl:fallback in a known instruction is ignored. */
    @Test
    public void callTemplateWithoutNameAndFallback() throws Exception
    {
        Transform t = new Transform();
        // The call-template with no name outputs nothing. The fallback inside xsl:if and the one
        // placed directly in the template are both skipped, which leaves a, b, G and i.
        assertEquals("abGi", t.run(text("<xsl:template match='/'>a<xsl:call-template/>b<xsl:if test='1'>"
            + "<xsl:fallback>F</xsl:fallback>G</xsl:if><xsl:fallback>H</xsl:fallback>i</xsl:template>"), "<r/>"));
        // Splitting on "Error" yields one part more than the number of occurrences, so this
        // asserts exactly one error report.
        assertEquals(1, t.log.toString().split("Error").length - 1);
        assertTrue(t.log.toString().contains("call-template"));
    }

    /** A parameter value given as an expression may refer to a top-level variable. */
    @Test
    public void parameterReferringToTopLevelVariable() throws Exception
    {
        Transform t = new Transform();
        Stylesheet s = t.load(text("<xsl:variable name='g1' select='count(//a)'/><xsl:param name='p1' select='1'/>"
            + "<xsl:template match='/'><xsl:value-of select='$p1'/></xsl:template>"));
        // The expression can see the top-level variable g1, which is count(//a) = 2, so p1 becomes
        // 102.
        s.setParameter("p1", "$g1+100");
        assertEquals("102", t.run(s, "<r><a/><a/></r>"));
    }

    /** A number below 1 is written as it is; an alias to #default drops the prefix; with-param in its own scope. */
    @Test
    public void numberBelowOneAliasToDefaultAndWithParamScope() throws Exception
    {
        String src = "<r><a/><a/><a/></r>";
        // Values below 1 are written plainly: 0, -3, and 0 with format i. Each with-param declares
        // y itself for its select, and count(//y:k) is 0 on this source. The named template also
        // matches r, so apply-templates gives [1].
        assertEquals("[0][1][2]|-3|0|ii|[0][1]", new Transform().run(text("<xsl:template match='/'>"
            + "<xsl:for-each select='r/a'>[<xsl:number value='count(preceding-sibling::a)'/>]</xsl:for-each>|"
            + "<xsl:number value='-3'/>|<xsl:number value='0' format='i'/>|<xsl:number value='2' format='i'/>|"
            + "<xsl:call-template name='t'><xsl:with-param name='z' xmlns:y='urn:p' select='count(//y:k)'/>"
            + "</xsl:call-template><xsl:apply-templates select='r'><xsl:with-param name='z' xmlns:y='urn:p'"
            + " select='count(//y:k) + 1'/></xsl:apply-templates></xsl:template><xsl:template name='t' match='r'>"
            + "<xsl:param name='z'/>[<xsl:value-of select='$z'/>]</xsl:template>"), src));
        // The replace adds the h and default namespace declarations to the stylesheet element. The
        // alias to #default then writes x and y unprefixed in urn:def.
        assertTrue(new Transform().run(Transform.xsl("<xsl:namespace-alias stylesheet-prefix='h' result-prefix='#default'/>"
            + "<xsl:template match='/'><h:x><h:y/></h:x></xsl:template>").replace("Transform\"", "Transform\""
            + " xmlns:h=\"urn:h\" xmlns=\"urn:def\""), src).endsWith("<x xmlns=\"urn:def\"><y/></x>"));
    }
}
