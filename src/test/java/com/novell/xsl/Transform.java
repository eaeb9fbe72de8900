package com.novell.xsl;

import com.novell.xml.dom.DocumentImpl;
import com.novell.xml.parser.SAXParserImpl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.nio.file.Files;

import org.w3c.dom.Document;

/**
 * Test helper: writes files into a temporary folder and joins the parser, Stylesheet and
 * serializer as nxsl does (stylesheet parsed and loaded first, the source parsed through the
 * stylesheet's strip list, the result serialized to a stream).
 */
public class Transform
{
    public final File dir;
    /** What the DefaultErrorHandler wrote: errors and warnings. */
    public final StringWriter log = new StringWriter();

    public Transform() throws Exception
    {
        // Each Transform gets its own folder. deleteOnExit removes paths in reverse order of
        // registration, so files registered later are removed before this folder.
        dir = Files.createTempDirectory("nxsl").toFile();
        dir.deleteOnExit();
    }

    /** Writes a file into the folder and returns its URI. */
    public String file(String name, String text) throws Exception
    {
        File f = new File(dir, name);
        // Writing an existing name replaces its content; tests rely on this to change a file
        // between runs.
        Files.write(f.toPath(), text.getBytes("UTF-8"));
        f.deleteOnExit();
        return f.toURI().toString();
    }

    /** Parses a file of the folder with the project's parser, stripping by the stylesheet when given. */
    public Document parse(String uri, Stylesheet stylesheet) throws Exception
    {
        SAXParserImpl parser = new SAXParserImpl();
        // The source is stripped by the stylesheet's strip list only when a stylesheet is given;
        // stylesheets themselves are parsed with all whitespace kept.
        if (stylesheet != null)
            parser.setConverter(new SAXtoDOMStrip(DocumentImpl.newDocument(), stylesheet.getStripList()));
        Document doc = parser.parse(uri);
        // Parser errors become an exception, so a malformed test input fails at once instead of
        // producing a partial document.
        if (parser.anyErrors())
            throw new IllegalArgumentException(parser.getErrorMsgString());
        return doc;
    }

    /** Loads style.xsl from the given text, as nxsl's constructStylesheet does. */
    public Stylesheet load(String xsl) throws Exception
    {
        // Every load overwrites style.xsl, which is why error reports always name style.xsl.
        String uri = file("style.xsl", xsl);
        // The cast picks the Map constructor for the null argument.
        Stylesheet stylesheet = new Stylesheet((java.util.Map) null);
        // Autoflush makes each report visible in log as soon as it is written, so tests can read
        // it right after a run.
        stylesheet.setErrorHandler(new DefaultErrorHandler(new PrintWriter(log, true)));
        stylesheet.setMessageHandler(new DefaultMessageHandler());
        stylesheet.setBaseURI(uri);
        stylesheet.load(parse(uri, null));
        return stylesheet;
    }

    /** Runs a loaded stylesheet on source.xml made of the given text; returns the serialized result. */
    public String run(Stylesheet stylesheet, String xml) throws Exception
    {
        String uri = file("source.xml", xml);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        stylesheet.setSerializerStream(out);
        stylesheet.process(parse(uri, stylesheet), new URL(uri), true);
        return out.toString("UTF-8");
    }

    /** Loads the stylesheet and runs it on the source. */
    public String run(String xsl, String xml) throws Exception
    {
        return run(load(xsl), xml);
    }

    /** A whole stylesheet around the given top-level elements. */
    public static String xsl(String body)
    {
        return "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
            + body + "</xsl:stylesheet>";
    }
}
