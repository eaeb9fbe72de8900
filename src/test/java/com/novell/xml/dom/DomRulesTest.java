/*
 * Checks rules from DOM Level 2 and Namespaces in XML against the project's DOM, parser and
 * writers. The cases cover redeclared prefixes and defaults surviving an identity transform,
 * namespace-keyed attribute storage, text offsets and normalize. They also cover URI resolution
 * for document() and external entities, doctype contents, namespace fix-up, DOCTYPE naming, DTD
 * events from DOMtoSAX, and namespace nodes under an undeclared default. Values from t.file serve
 * as URLs, and t.dir is the folder holding those files.
 */
package com.novell.xml.dom;

import static org.junit.Assert.*;

import com.novell.xml.parser.SAXParserImpl;
import com.novell.xml.sax.SAXWriter;
import com.novell.xsl.Stylesheet;
import com.novell.xsl.Transform;
import com.novell.xsl.result.SAXResultHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;

/**
 * The project's DOM, parser, namespace scopes and DOM writers by DOM Level 2 and Namespaces in XML.
 */
public class DomRulesTest
{
    /**
     * Serializer output starts with this declaration, with no newline before the root element.
     */
    private static final String DECL = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

    private static Document parse(String xml) throws Exception
    {
        // Parses from a character stream, so no byte encoding is involved.
        return new SAXParserImpl().parse(new StringReader(xml));
    }

    @Test
    public void aPrefixBoundAgainToAnOuterUriIsDeclaredAgain() throws Exception
    {
        // a is bound to urn:one on r, rebound to urn:two on m, then back to urn:one on a:i. The
        // inner declaration is needed again because urn:two is in scope there.
        String xml = "<r xmlns:a=\"urn:one\"><m xmlns:a=\"urn:two\"><a:i xmlns:a=\"urn:one\" a:t=\"1\"/></m></r>";
        Element i = (Element) parse(xml).getElementsByTagName("a:i").item(0);
        assertEquals("urn:one", i.getNamespaceURI());
        // This identity transform copies every attribute and node. Since the output must equal the
        // input, the redeclaration on a:i and the attribute a:t keep their prefix and URI.
        String identity = Transform.xsl("<xsl:template match=\"@*|node()\"><xsl:copy>"
                                        + "<xsl:apply-templates select=\"@*|node()\"/></xsl:copy></xsl:template>");
        assertEquals(DECL + xml, new Transform().run(identity, xml));
        // The same for default namespaces: div returns to urn:x inside svg's urn:s, so its xmlns
        // must be written again.
        xml = "<html xmlns=\"urn:x\"><svg xmlns=\"urn:s\"><fo><div xmlns=\"urn:x\">t</div></fo></svg></html>";
        assertEquals(DECL + xml, new Transform().run(identity, xml));
    }

    @Test
    public void setAttributeNSKeysByTheGivenUri() throws Exception
    {
        Element e = DocumentImpl.newDocument().createElementNS(null, "e");
        // The same local name x under two URIs must give two attributes, not a replacement,
        // because they are keyed by URI and local name.
        e.setAttributeNS("urn:1", "a:x", "1");
        e.setAttributeNS("urn:2", "b:x", "2");
        assertEquals(2, e.getAttributes().getLength());
        assertEquals("1", e.getAttributeNS("urn:1", "x"));
        assertEquals("2", e.getAttributeNS("urn:2", "x"));
    }

    @Test
    public void theAttributeMapIsSortedAgainAfterAReplacementByUri() throws Exception
    {
        Document doc = DocumentImpl.newDocument();
        Element e = doc.createElementNS(null, "e");
        // The urn:1 attribute a:x shares the map with m and n. Setting z:x in urn:1 replaces it by
        // URI and local name, and lookups by qualified name must then still find both z:x and m.
        e.setAttributeNodeNS(doc.createAttributeNS("urn:1", "a:x"));
        e.setAttribute("m", "M");
        e.setAttribute("n", "N");
        Attr z = doc.createAttributeNS("urn:1", "z:x");
        z.setValue("Z");
        e.setAttributeNodeNS(z);
        assertEquals("Z", e.getAttribute("z:x"));
        assertEquals("M", e.getAttribute("m"));
    }

    @Test
    public void anOffsetEqualToTheLengthIsInRange() throws Exception
    {
        Document doc = DocumentImpl.newDocument();
        Element e = doc.createElement("e");
        Text abc = (Text) e.appendChild(doc.createTextNode("abc"));
        // Splitting abc at 3, its length, is allowed and yields an empty text node inserted after
        // it, giving two children.
        assertEquals("", abc.splitText(3).getData());
        assertEquals(2, e.getChildNodes().getLength());
        // Offset 5 equals the length of hello, so substringData returns the empty string instead
        // of failing.
        assertEquals("", doc.createTextNode("hello").substringData(5, 1));
    }

    @Test
    public void normalizeTakesTheOwnAttributesAndDropsEmptyText() throws Exception
    {
        Document doc = DocumentImpl.newDocument();
        Element e = doc.createElement("e");
        Attr k = doc.createAttribute("k");
        k.appendChild(doc.createTextNode("a"));
        k.appendChild(doc.createTextNode("b"));
        e.setAttributeNode(k);
        e.appendChild(doc.createTextNode(""));
        e.appendChild(doc.createElement("c"));
        // normalize must merge a and b inside the attribute into one text node and remove the
        // empty text child, leaving only c.
        e.normalize();
        assertEquals(1, k.getChildNodes().getLength());
        assertEquals("c", e.getFirstChild().getNodeName());
        assertEquals(1, e.getChildNodes().getLength());
    }

    @Test
    public void aStylesheetParsedFromAStreamResolvesDocumentAgainstTheUriGiven() throws Exception
    {
        Transform t = new Transform();
        t.file("shared.xml", "<s>in dir</s>");
        String style = t.file("style.xsl", Transform.xsl("<xsl:output omit-xml-declaration='yes'/>"
            + "<xsl:template match='/'><xsl:value-of select=\"document('shared.xml')\"/></xsl:template>"));
        // Parsed from a bare stream, the document carries no location, so the second argument
        // gives the URI against which document('shared.xml') is resolved.
        Stylesheet stylesheet = new Stylesheet(new SAXParserImpl().parse(new URL(style).openStream()), style);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        stylesheet.setSerializerStream(out);
        // The source URI is null, so the relative reference can only be resolved through the
        // stylesheet's URI.
        stylesheet.process(parse("<d/>"), null);
        assertEquals("in dir", out.toString("UTF-8"));
    }

    @Test
    public void aParsedFileResolvesItsEntitiesAgainstItsOwnFolder() throws Exception
    {
        Transform t = new Transform();
        t.file("ent.xml", "<i>in dir</i>");
        t.file("doc.xml", "<!DOCTYPE d [<!ENTITY e SYSTEM 'ent.xml'>]><d>&e;</d>");
        // Parsed from a File, so the entity's relative system id ent.xml is found in t.dir and &e;
        // expands to the i element.
        Document doc = new SAXParserImpl().parse(new File(t.dir, "doc.xml"));
        assertEquals("i", doc.getDocumentElement().getFirstChild().getNodeName());
    }

    @Test
    public void theDoctypeMadeForAnInternalSubsetHasNoIds() throws Exception
    {
        // A doctype that has only an internal subset (a notation and an unparsed entity) still has
        // the name d, but no public or system id.
        DocumentType type = parse("<!DOCTYPE d [<!NOTATION gif SYSTEM 'image/gif'>"
                                  + "<!ENTITY pic SYSTEM 'p.gif' NDATA gif>]><d/>").getDoctype();
        assertEquals("d", type.getName());
        assertNull(type.getPublicId());
        assertNull(type.getSystemId());
    }

    @Test
    public void addNamespaceDeclsGivesAnAttributeAPrefixedDeclaration() throws Exception
    {
        Document doc = DocumentImpl.newDocument();
        Element r = (Element) doc.appendChild(doc.createElementNS("urn:d", "r"));
        // urn:d is declared only as the default, yet a:x uses prefix a, so the check fails until
        // addNamespaceDecls adds xmlns:a bound to urn:d. It returns true here.
        r.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns", "urn:d");
        r.setAttributeNS("urn:d", "a:x", "1");
        assertFalse(DOMUtil.checkNamespacesAgree(doc));
        assertTrue(DOMUtil.addNamespaceDecls(doc));
        assertEquals("urn:d", r.getAttribute("xmlns:a"));
        assertTrue(DOMUtil.checkNamespacesAgree(doc));
    }

    @Test
    public void domWriterNamesTheDoctypeByTheRootsQualifiedName() throws Exception
    {
        StringWriter out = new StringWriter();
        DOMWriter w = new DOMWriter(parse("<h:html xmlns:h='urn:h'/>"), out);
        w.setDoctypeSystem("h.dtd");
        w.write();
        // The DOCTYPE uses h:html, the root's qualified name, not its local name html.
        assertTrue(out.toString(), out.toString().startsWith("<!DOCTYPE h:html SYSTEM"));
    }

    @Test
    public void domToSaxSendsTheDtdOfTheProjectsDom() throws Exception
    {
        Transform t = new Transform();
        Stylesheet stylesheet = t.load(Transform.xsl("<xsl:template match='/'>"
            + "<r><xsl:value-of select=\"unparsed-entity-uri('pic')\"/></r></xsl:template>"));
        Document doc = t.parse(t.file("source.xml", "<!DOCTYPE d [<!NOTATION gif SYSTEM 'image/gif'>"
            + "<!ENTITY pic SYSTEM 'p.gif' NDATA gif>]><d/>"), null);
        StringWriter out = new StringWriter();
        // DOMtoSAX replays the parsed document, with its notation and unparsed entity, into a
        // SAXResultHandler running the stylesheet, and SAXWriter writes the result.
        // unparsed-entity-uri('pic') must therefore give a URI ending in /p.gif.
        new SAXWriter(new SAXResultHandler(new DOMtoSAX(doc), stylesheet), new InputSource(), out).write();
        assertTrue(out.toString(), out.toString().matches("<r>.+/p.gif</r>"));
    }

    @Test
    public void anEmptyDefaultDeclarationGivesNoNamespaceNode() throws Exception
    {
        // u undeclares the default with xmlns='', so neither u nor its child v has a namespace
        // node for the empty prefix, while w still has urn:d.
        String xml = "<r xmlns='urn:d'><u xmlns=''><v/></u><w/></r>";
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        Document jdk = f.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        // The same checks run on the project's parser and on the JDK's namespace-aware parser.
        for (Document doc : new Document[] { parse(xml), jdk }) {
            assertNull(DOMQuery.queryFirst(doc, "//v/namespace::*[name()='']"));
            assertNull(DOMQuery.queryFirst(doc, "//*[local-name()='u']/namespace::*[name()='']"));
            // The first namespace node of w carries urn:d, inherited from r.
            assertEquals("urn:d", DOMQuery.queryFirst(doc, "//*[local-name()='w']/namespace::*").getNodeValue());
        }
    }
}
