/*
 * Tests that push SAX1 events across three bridges and compare the outcome as text. Each check
 * does one of three things: writes the events through SAXWriter into a StringWriter, records them
 * with the Events handler, or rebuilds a project DOM with SAXtoDOM or SAXtoDOMStrip and serializes
 * it with dump. Transform supplies the stylesheets, the temporary source files and the parsed
 * documents that each test starts from.
 */
package com.novell.xml.sax;

import static org.junit.Assert.*;

import com.novell.xml.dom.DOMWriter;
import com.novell.xml.dom.DOMtoSAX;
import com.novell.xml.dom.DocumentImpl;
import com.novell.xsl.SAXtoDOMStrip;
import com.novell.xsl.Stylesheet;
import com.novell.xsl.Transform;
import com.novell.xsl.result.SAXResultHandler;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Entity;
import org.w3c.dom.Node;
import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.XMLReaderAdapter;

/**
 * The SAX1 bridges: a transformation's result as SAX events (SAXResultHandler), an existing DOM
 * as SAX events (DOMtoSAX), and the project's DOM built from SAX events (SAXtoDOM, SAXtoDOMStrip).
 */
public class SaxBridgeTest
{
    /**
     * Serializes a tree with DOMWriter, so a DOM rebuilt from events can be compared as text with
     * SAXWriter's output for the same events.
     */
    private static String dump(Node node) throws Exception
    {
        StringWriter w = new StringWriter();
        new DOMWriter(node, w).write();
        return w.toString();
    }

    /** A plain SAX1 DocumentHandler that writes the events down. */
    static class Events extends HandlerBase
    {
        /**
         * Holds every event in the order it arrived, and tests clear it with setLength(0) between
         * runs. Braces mark the start and end of the document.
         */
        final StringBuilder text = new StringBuilder();

        public void startDocument() { text.append('{'); }
        public void endDocument() { text.append('}'); }
        public void startElement(String name, AttributeList atts)
        {
            text.append('<').append(name);
            // Attribute values are written without quotes, which is why the expected strings in
            // the tests read p:at=1 and n=x.
            for (int i = 0; i < atts.getLength(); i++)
                text.append(' ').append(atts.getName(i)).append('=').append(atts.getValue(i));
            text.append('>');
        }
        public void endElement(String name) { text.append("</").append(name).append('>'); }
        public void characters(char[] ch, int start, int length) { text.append(ch, start, length); }
        /**
         * String concatenation turns a null target into the word null, so a comment delivered as a
         * PI with a null target is recorded as [null c].
         */
        public void processingInstruction(String target, String data) { text.append("[" + target + " " + data + "]"); }
    }

    @Test
    public void saxResultHandlerFeedsTheResultToDocumentHandlers() throws Exception
    {
        Transform t = new Transform();
        // strip-space on every element drops the whitespace text between the a elements of the
        // source, so for-each yields only the two v elements and no whitespace appears in the
        // result.
        Stylesheet s = t.load(Transform.xsl("<xsl:strip-space elements='*'/><xsl:template match='/'>"
            + "<r xmlns:p='urn:p' p:at='1'><xsl:comment>c</xsl:comment><xsl:processing-instruction name='pi'>d"
            + "</xsl:processing-instruction><xsl:for-each select='//a'><v n='{.}'><xsl:value-of select='.'/></v>"
            + "</xsl:for-each></r></xsl:template>"));
        String src = t.file("source.xml", "<doc>\n  <a>1</a>\n  <a>2</a>\n</doc>");
        StringWriter out = new StringWriter();
        // SAXWriter pulls the transformation's result through SAXResultHandler, which parses the
        // file named by the string t.file returned. The output keeps the comment, the PI and the
        // namespaced attribute.
        new SAXWriter(new SAXResultHandler(s), new InputSource(src), out).write();
        assertEquals("<r xmlns:p=\"urn:p\" p:at=\"1\"><!--c--><?pi d?><v n=\"1\">1</v><v n=\"2\">2</v></r>", out.toString());

        // A handler without comment() loses comments, unless they are asked for as PIs with a null target.
        Document doc = t.parse(t.file("small.xml", "<doc><a>x</a></doc>"), null);
        // When the handler is built with a parsed document, it transforms that tree. The result
        // shows x from doc, even though parse is given an empty InputSource here and a null system
        // id below.
        SAXResultHandler p = new SAXResultHandler(doc, s);
        Events events = new Events();
        p.setDocumentHandler(events);
        p.parse(new InputSource());
        // Events has no comment() method, so the xsl:comment output is missing from this run.
        assertEquals("{<r xmlns:p=urn:p p:at=1>[pi d]<v n=x>x</v></r>}", events.text.toString());
        // After setUsePIComment(true), the comment arrives as processingInstruction with a null
        // target, ahead of the pi.
        p.setUsePIComment(true);
        events.text.setLength(0);
        p.parse((String)null);
        assertEquals("{<r xmlns:p=urn:p p:at=1>[null c][pi d]<v n=x>x</v></r>}", events.text.toString());

        try {
            // A handler built with no stylesheet fails with a SAXException that carries the
            // message asserted below.
            new SAXResultHandler().parse(src);
            fail("parsed without a stylesheet");
        } catch (SAXException e) {
            assertEquals("SAXResultHandler: no stylesheet associated with object", e.getMessage());
        }
        try {
            // An unclosed source element makes parse throw SAXException; only the exception type
            // is checked.
            new SAXResultHandler(s).parse(t.file("bad.xml", "<doc>"));
            fail("parsed a broken source");
        } catch (SAXException e) {
        }
    }

    @Test
    public void domToSaxReplaysATreeWithCommentsAndIds() throws Exception
    {
        Transform t = new Transform();
        // The internal subset declares id on e as type ID, which is what lets getElementById find
        // i1 after the tree is rebuilt.
        Document doc = t.parse(t.file("source.xml", "<!DOCTYPE doc [<!ATTLIST e id ID #IMPLIED>]>"
            + "<doc><!--note--><e id='i1' x='y'>t<![CDATA[<c>]]></e><?pi data?></doc>"), null);
        DOMtoSAX replay = new DOMtoSAX(doc);
        StringWriter out = new StringWriter();
        // DOMtoSAX reads from its own document, so SAXWriter gets a null InputSource. The CDATA
        // section comes out as escaped text, <c> becoming &lt;c>.
        new SAXWriter(replay, null, out).write();
        assertEquals("<doc><!--note--><e id=\"i1\" x=\"y\">t&lt;c></e><?pi data?></doc>", out.toString());

        SAXtoDOM build = new SAXtoDOM(DocumentImpl.newDocument());
        replay.setDocumentHandler(build);
        replay.parse((String)null);
        // The tree SAXtoDOM builds serializes exactly like the SAXWriter run, so replaying and
        // rebuilding keep the comment, the PI and the attribute order.
        assertEquals(out.toString(), dump(build.getResult()));
        assertNotNull(build.getResult().getElementById("i1"));

        // A JDK DOM keeps its doctype as a child: its unparsed entities are replayed to the DTDHandler.
        Document jdk = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(
            "<!DOCTYPE d [<!NOTATION gif SYSTEM 'g'><!ENTITY img SYSTEM 'pic.gif' NDATA gif>]><d/>")));
        replay = new DOMtoSAX(jdk);
        build = new SAXtoDOM(DocumentImpl.newDocument());
        replay.setDocumentHandler(build);
        // Unparsed entities travel through the DTDHandler. Registering build here is what gives
        // the rebuilt doctype the img entity and its gif notation.
        replay.setDTDHandler(build);
        replay.parse((String)null);
        Entity img = (Entity)build.getResult().getDoctype().getEntities().getNamedItem("img");
        assertEquals("gif", img.getNotationName());
    }

    @Test
    public void saxToDomStripBuildsFromSaxEventsAndStripsByTheStylesheet() throws Exception
    {
        Transform t = new Transform();
        // The strip list comes from a stylesheet that strips whitespace from every element but
        // preserves it inside keep.
        Stylesheet s = t.load(Transform.xsl("<xsl:strip-space elements='*'/><xsl:preserve-space elements='keep'/>"));
        SAXtoDOMStrip strip = new SAXtoDOMStrip(DocumentImpl.newDocument(), s.getStripList());
        // XMLReaderAdapter wraps a JDK SAX2 reader so that it delivers SAX1 DocumentHandler events
        // to SAXtoDOMStrip.
        XMLReaderAdapter parser = new XMLReaderAdapter(SAXParserFactory.newInstance().newSAXParser().getXMLReader());
        parser.setDocumentHandler(strip);
        parser.parse(new InputSource(new StringReader(
            "<doc> <a> </a> <keep> </keep> <b xml:space='preserve'> <c> </c> </b> <d> x </d> </doc>")));
        // Whitespace-only text is removed from a, but kept in keep. It is also kept throughout the
        // b subtree, including inside c, because of xml:space='preserve'. The text in d is not
        // whitespace only, so it stays as it is.
        assertEquals("<doc><a/><keep> </keep><b xml:space=\"preserve\"> <c> </c> </b><d> x </d></doc>",
                     dump(strip.getResult()));
    }
}
