/*
 * Runs stylesheets built by xml() through Transform.run and compares the serialized result,
 * checking that the log stays empty. In two cases the result is instead sent into a DOM through
 * DOMResultHandler, so the namespaces of the built tree are checked directly. The cases cover
 * copied namespaced attributes, prefix clashes, the xml namespace, excluded prefixes and default
 * namespaces of created elements.
 */
package com.novell.xsl;

import static org.junit.Assert.*;

import com.novell.xml.dom.DOMUtil;
import com.novell.xml.dom.DocumentImpl;
import com.novell.xsl.result.DOMResultHandler;

import org.junit.Test;
import org.w3c.dom.Document;

/**
 * Namespaces in the result tree: copied namespaced attributes, the namespaces of created elements
 * and attributes, prefix clashes and the default namespace of created elements.
 */
public class ResultNamespaceTest
{
    /**
     * atts is placed inside the stylesheet start tag, so it must begin with a space.
     * omit-xml-declaration makes each expectation start at the first element.
     */
    static String xml(String atts, String body)
    {
        return "<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'" + atts + ">"
            + "<xsl:output omit-xml-declaration='yes'/>" + body + "</xsl:stylesheet>";
    }

    @Test
    public void copiesNamespacedAttributes() throws Exception
    {
        Transform t = new Transform();
        // The x:code attribute reaches the result three ways: inside a copied element, through
        // copy-of of the attribute, and through xsl:copy of it. Each time, its new owner also gets
        // the xmlns:x declaration.
        String out = t.run(xml("", "<xsl:template match='/'><c><xsl:copy-of select='r/item'/><d><xsl:copy-of select='r/item/@*'/></d>"
            + "<e><xsl:for-each select='r/item/@*'><xsl:copy/></xsl:for-each></e></c></xsl:template>"),
            "<r><item xmlns:x='urn:x' x:code='7'>t</item></r>");
        assertEquals("<c><item xmlns:x=\"urn:x\" x:code=\"7\">t</item><d xmlns:x=\"urn:x\" x:code=\"7\"/>"
                     + "<e xmlns:x=\"urn:x\" x:code=\"7\"/></c>", out);
        assertEquals("", t.log.toString());
    }

    @Test
    public void attributePrefixBoundElsewhereGetsAnother() throws Exception
    {
        Transform t = new Transform();
        // The first attribute binds p to urn:a on x, so p:b in urn:b gets the generated prefix
        // ns0. On p:e, p already names urn:g for the element itself, so p:w also falls back to
        // ns0.
        String out = t.run(xml("", "<xsl:template match='/'><r><x><xsl:attribute name='p:a' namespace='urn:a'>3</xsl:attribute>"
            + "<xsl:attribute name='p:b' namespace='urn:b'>4</xsl:attribute></x><xsl:element name='p:e' namespace='urn:g'>"
            + "<xsl:attribute name='p:w' namespace='urn:w'>1</xsl:attribute></xsl:element></r></xsl:template>"), "<r/>");
        assertEquals("<r><x xmlns:p=\"urn:a\" p:a=\"3\" xmlns:ns0=\"urn:b\" ns0:b=\"4\"/>"
                     + "<p:e xmlns:p=\"urn:g\" xmlns:ns0=\"urn:w\" ns0:w=\"1\"/></r>", out);
    }

    @Test
    public void createdElementsAndAttributesKeepTheirNamespaces() throws Exception
    {
        Transform t = new Transform();
        // exclude-result-prefixes='ex' keeps ex off html, but ex:root still declares it because
        // its own name uses it. code in urn:x gets ns0, and xml:lang needs no declaration. The
        // plain made by xsl:element with namespace='' and the literal plain from the r template
        // both undeclare urn:a. '#default' on p:x drops its urn:d default.
        String out = t.run(xml(" xmlns:h='http://www.w3.org/1999/xhtml' xmlns:ex='urn:ex' xmlns:p='urn:p' exclude-result-prefixes='ex'",
            "<xsl:template match='/'><html xmlns='http://www.w3.org/1999/xhtml'><item><xsl:attribute name='code' namespace='urn:x'>v1</xsl:attribute>"
            + "<xsl:attribute name='lang' namespace='http://www.w3.org/XML/1998/namespace'>en</xsl:attribute></item>"
            + "<out xmlns='urn:a'><xsl:element name='plain' namespace=''/><xsl:apply-templates select='r'/></out>"
            + "<ex:root><plain ex:att='1'/></ex:root><p:x xmlns='urn:d' xsl:exclude-result-prefixes='#default'/></html></xsl:template>"
            + "<xsl:template match='r'><plain/></xsl:template>"), "<r/>");
        assertEquals("<html xmlns=\"http://www.w3.org/1999/xhtml\" xmlns:p=\"urn:p\" xmlns:h=\"http://www.w3.org/1999/xhtml\">"
                     + "<item xmlns:ns0=\"urn:x\" ns0:code=\"v1\" xml:lang=\"en\"/><out xmlns=\"urn:a\"><plain xmlns=\"\"/><plain xmlns=\"\"/></out>"
                     + "<ex:root xmlns:ex=\"urn:ex\"><plain ex:att=\"1\"/></ex:root><p:x/></html>", out);
        assertEquals("", t.log.toString());

        // The same empty-namespace xsl:element under a urn:a parent, sent into a DOM. The built
        // tree must pass DOMUtil.checkNamespacesAgree.
        Stylesheet s = t.load(xml("", "<xsl:template match='/'><out xmlns='urn:a'><xsl:element name='plain' namespace=''/></out></xsl:template>"));
        Document dom = DocumentImpl.newDocument();
        s.setResultHandler(new DOMResultHandler(dom));
        s.process(t.parse(t.file("source.xml", "<r/>"), null), null);
        assertTrue(DOMUtil.checkNamespacesAgree(dom));
    }

    @Test
    public void createdElementsTakeTheStylesheetDefaultNamespace() throws Exception
    {
        Transform t = new Transform();
        // o is created in no namespace. x has no namespace attribute, so it takes the stylesheet's
        // default urn:d, just as the literal lit does.
        String xsl = xml(" xmlns='urn:d'", "<xsl:template match='/'><xsl:element name='o' namespace=''><xsl:element name='x'/><lit/>"
            + "</xsl:element></xsl:template>");
        assertEquals("<o><x xmlns=\"urn:d\"/><lit xmlns=\"urn:d\"/></o>", t.run(xsl, "<r/>"));

        // In the DOM, both the literal top and its child kid must carry urn:d as their namespace
        // URI, not only the element that declares it.
        Stylesheet s = t.load(xml("", "<xsl:template match='/'><top xmlns='urn:d'><kid/></top></xsl:template>"));
        Document dom = DocumentImpl.newDocument();
        s.setResultHandler(new DOMResultHandler(dom));
        s.process(t.parse(t.file("source.xml", "<r/>"), null), null);
        assertEquals("urn:d", dom.getDocumentElement().getNamespaceURI());
        assertEquals("urn:d", dom.getDocumentElement().getFirstChild().getNamespaceURI());
    }
}
