/*
 * Drives Stylesheet through its Java API rather than through Transform.run. It builds the
 * stylesheet from a parsed document, sets and clears parameters, chooses a serializer stream or a
 * result handler, and attaches a collecting error, message and document hook. Transform writes the
 * input files into a temporary folder and parses them; each test then configures a Stylesheet,
 * calls process or processStripped, and checks the serialized text, the result tree or the
 * collected log. The first test reuses one Stylesheet for two runs to show that parameters, keys,
 * top-level variables and document() loads are worked out again on each run.
 */
package com.novell.xsl;

import static org.junit.Assert.*;

import com.novell.xml.dom.DocumentImpl;
import com.novell.xml.dom.DOMWriter;
import com.novell.xsl.result.DOMResultHandler;
import com.novell.xsl.result.FragmentHandler;
import com.novell.xsl.result.TextResultHandler;

import java.io.ByteArrayOutputStream;
import java.io.StringWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Stylesheet used from a Java program: built from a parsed document, given parameters, result
 * handlers, error and message handlers and an XmlHook, and run more than once.
 */
public class StylesheetApiTest
{
    /**
     * Serializes a node with DOMWriter into a string, so result trees can be compared as plain
     * text.
     */
    private static String dump(Node node) throws Exception
    {
        StringWriter w = new StringWriter();
        new DOMWriter(node, w).write();
        return w.toString();
    }

    /** A collecting error, message and document hook. */
    static class Log implements ErrorHandler, MessageHandler, XmlHook
    {
        /**
         * Each callback appends one line tagged E:, W: or M:, so the order of errors, warnings and
         * messages can be checked with one regular expression.
         */
        final StringBuilder text = new StringBuilder();
        /**
         * Root element names of the documents handed to processDocument, in call order.
         */
        final List seen = new ArrayList();

        public void error(String message) { text.append("E:").append(message).append('\n'); }
        public void warning(String message) { text.append("W:").append(message).append('\n'); }
        /**
         * Logs only the first child's node value; the third test expects "M:hi 1" from the text
         * "hi " followed by a value-of, so the whole message text must arrive here as that first
         * child.
         */
        public void message(Node message) { text.append("M:").append(message.getFirstChild().getNodeValue()).append('\n'); }
        /**
         * Returns the document unchanged, so the hook only observes the loads.
         */
        public Document processDocument(Document doc)
        {
            seen.add(doc.getDocumentElement().getNodeName());
            return doc;
        }
    }

    @Test
    public void runsTwiceWithParametersAndFreshKeysVariablesAndDocuments() throws Exception
    {
        Transform t = new Transform();
        t.file("ext.xml", "<ext>E1</ext>");
        String style = t.file("style.xsl", Transform.xsl(
            "<xsl:param name='who' select=\"'nobody'\"/><xsl:param name='n' select='0'/>"
            + "<xsl:key name='k' match='item' use='@id'/><xsl:variable name='count' select='count(//item)'/>"
            + "<xsl:template match='/'><out xmlns:m='http://www.novell.com/nxsl/java/java.lang.Math'"
            + " xsl:exclude-result-prefixes='m' who='{$who}' n='{$n}' count='{$count}' key=\"{key('k','b')}\" ext=\"{document('ext.xml')/ext}\""
            + " max='{m:max($n, 7)}'/></xsl:template>"));
        // Built straight from the parsed document, with the stylesheet's URI as its base, so
        // document('ext.xml') resolves next to style.xsl.
        Stylesheet s = new Stylesheet(t.parse(style, null), style, getClass().getClassLoader(), false, new HashMap());
        // A String argument is evaluated as an expression: concat('wor', 'ld') yields who="world".
        s.setParameter("who", "concat('wor', 'ld')");
        // The cast to Object selects the non-String overload; 42 is used as given, so n="42" and
        // m:max(42, 7) gives max="42".
        s.setParameter("n", (Object)Integer.valueOf(42));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        s.setSerializerStream(out);
        String a = t.file("a.xml", "<doc>\n <item id='a'>A</item>\n <item id='b'>B</item>\n</doc>");
        s.process(t.parse(a, null), new URL(a));
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                     + "<out count=\"2\" ext=\"E1\" key=\"B\" max=\"42\" n=\"42\" who=\"world\"/>", out.toString("UTF-8"));

        // Rewrites ext.xml between the runs; the second run expects ext="E2", so document() must
        // read the file again instead of reusing the first run's load.
        t.file("ext.xml", "<ext>E2</ext>");
        // With the parameters cleared the defaults apply: who is 'nobody' and n is 0, so m:max(0,
        // 7) gives 7.
        s.clearParameters();
        // Empties the shared stream so the second assertion sees only the second run's output.
        out.reset();
        String b = t.file("b.xml", "<doc><item id='b'>BB</item></doc>");
        // The source is parsed through the stylesheet's strip list. count becomes 1 and
        // key('k','b') gives BB, which shows that the top-level variable and the key table were
        // rebuilt for the new source.
        s.processStripped(t.parse(b, s), new URL(b));
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                     + "<out count=\"1\" ext=\"E2\" key=\"BB\" max=\"7\" n=\"0\" who=\"nobody\"/>", out.toString("UTF-8"));
    }

    @Test
    public void resultHandlersReceiveTheResult() throws Exception
    {
        Transform t = new Transform();
        String src = t.file("source.xml", "<doc><a>1</a><a>2</a></doc>");
        Document source = t.parse(src, null);
        Stylesheet s = t.load(Transform.xsl("<xsl:param name='p'/><xsl:template match='/'>"
            + "<r><xsl:copy-of select='$p'/><xsl:for-each select='//a'><v><xsl:value-of select='.'/></v></xsl:for-each></r>"
            + "</xsl:template>"));
        Document dom = DocumentImpl.newDocument();
        s.setResultHandler(new DOMResultHandler(dom));
        // Passes the source's first a element as a node parameter, so copy-of $p puts <a>1</a>
        // ahead of the two v elements.
        s.setParameter("p", (Object)source.getDocumentElement().getFirstChild());
        s.process(source, null);
        assertEquals("<r><a>1</a><v>1</v><v>2</v></r>", dump(dom));

        // With neither a handler nor a stream the result is built as a DOM.
        Stylesheet d = t.load(Transform.xsl("<xsl:template match='/'><r/></xsl:template>"));
        d.process(source, null);
        assertEquals("<r/>", dump(((DOMResultHandler)d.getResultHandler()).getDocument()));

        Stylesheet text = t.load(Transform.xsl(
            "<xsl:template match='/'><xsl:value-of select='count(//a)'/>-<xsl:value-of select='//a[2]'/></xsl:template>"));
        TextResultHandler th = new TextResultHandler();
        text.setResultHandler(th);
        text.process(source, null);
        assertEquals("2-2", th.getText());

        // A stylesheet that was never loaded runs the built-in rules only.
        Stylesheet none = new Stylesheet();
        th = new TextResultHandler();
        none.setResultHandler(th);
        none.process(source, null);
        // With no templates, the built-in rules walk the tree and output only the text nodes "1"
        // and "2", joined as "12".
        assertEquals("12", th.getText());

        // A FragmentHandler keeps the result in its fragment and leaves its node factory alone.
        Document factory = DocumentImpl.newDocument();
        // The factory gets its own content so that the second assertion can show that the fragment
        // was not added to it.
        factory.appendChild(factory.createElement("keep"));
        FragmentHandler fh = new FragmentHandler(factory);
        Stylesheet f = t.load(Transform.xsl("<xsl:template match='/'><x/>t<y/></xsl:template>"));
        f.setResultHandler(fh);
        f.process(source, null);
        assertEquals("<x/>t<y/>", dump(fh.getFragment()));
        assertEquals("<keep/>", dump(factory));
    }

    @Test
    public void callerHandlersAndHookSeeErrorsMessagesAndLoadedDocuments() throws Exception
    {
        Transform t = new Transform();
        t.file("inc.xsl", Transform.xsl("<xsl:template name='inc'><i/></xsl:template>"));
        t.file("ext.xml", "<ext/>");
        String style = t.file("style.xsl", Transform.xsl(
            "<xsl:include href='inc.xsl'/><xsl:param name='p' select='1'/><xsl:template match='/'>"
            + "<r a='}' p='{$p}'><xsl:value-of select='1 +'/><xsl:copy-of select=\"document('ext.xml')\"/>"
            + "<e xsl:use-attribute-sets='none'/><xsl:message>hi <xsl:value-of select='count(//*)'/></xsl:message>"
            + "<xsl:call-template name='inc'/><xsl:call-template name='missing'/></r></xsl:template>"));
        Log log = new Log();
        // The handlers and the base URI are set before load. That way, the load-time warning for
        // the lone "}" reaches the log first, and the relative href of xsl:include resolves.
        Stylesheet s = new Stylesheet(getClass().getClassLoader(), new HashMap());
        s.setErrorHandler(log);
        s.setMessageHandler(log);
        s.setXmlHook(log);
        s.setBaseURI(style);
        s.load(t.parse(style, null));
        // "((" is not a valid expression. It produces the "E:Stylesheet parameter" line, and the
        // result keeps the default, p="1".
        s.setParameter("p", "((");
        s.setResultHandler(new DOMResultHandler(DocumentImpl.newDocument()));
        s.process(t.parse(t.file("source.xml", "<d/>"), null), null);
        // The hook sees the included inc.xsl, whose root is xsl:stylesheet, and then ext.xml
        // loaded by document(); style.xsl and the source were parsed by Transform.parse and never
        // pass through it.
        assertEquals("[xsl:stylesheet, ext]", log.seen.toString());
        String text = log.text.toString();
        assertTrue(text, text.matches("(?s)W:Unmatched \"}\".*\nE:file:.*style.xsl \\(1\\): <xsl:value-of>: .*"
            + "\nE:Stylesheet parameter.*\nW:Attribute set none not found\nM:hi 1\n"
            + "E:.*<xsl:call-template>: Named template missing not found\n"));
        // The transformation goes on after each reported problem. The failed value-of and the
        // missing template add nothing, the unknown attribute set leaves e bare, and ext and inc's
        // i still appear.
        assertEquals("<r a=\"}\" p=\"1\"><ext/><e/><i/></r>",
                     dump(((DOMResultHandler)s.getResultHandler()).getDocument()));

        // An error handler that throws stops the transformation.
        Stylesheet stop = t.load(Transform.xsl("<xsl:template match='/'><xsl:call-template name='missing'/></xsl:template>"));
        // This handler throws on the first error, which comes from the call to the missing
        // template, so process ends with an XSLException whose message contains "stop".
        stop.setErrorHandler(new ErrorHandler() {
            public void error(String message) throws XSLException { throw new XSLException("stop"); }
            public void warning(String message) {}
        });
        try {
            stop.process(t.parse(t.file("source.xml", "<d/>"), null), null);
            fail("not stopped");
        } catch (XSLException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("stop"));
        }
    }
}
