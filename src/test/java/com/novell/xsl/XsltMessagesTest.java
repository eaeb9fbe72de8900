/*
 * Checks xsl:message output and terminate, the text of load and run error reports, simplified
 * stylesheets, and forwards-compatible handling. A version above 1.0 makes unknown elements and
 * attributes tolerated. The same stylesheet at version 1.0 reports them as errors.
 */
package com.novell.xsl;

import static org.junit.Assert.*;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.Test;

/**
 * xsl:message and terminate, error reports, simplified stylesheets and xsl:fallback in
 * forwards-compatible mode.
 */
public class XsltMessagesTest
{
    @Test
    public void messagesReachTheHandlerAndTerminateEndsTheTransform() throws Exception
    {
        Transform t = new Transform();
        Stylesheet s = t.load(Transform.xsl("<xsl:template match='/'><xsl:message>plain</xsl:message>"
            + "<xsl:message><m a='1'>markup</m></xsl:message><xsl:apply-templates select='doc/item'/></xsl:template>"
            + "<xsl:template match='item'><xsl:if test=\"@id='i2'\"><xsl:message terminate='yes'>stop at "
            + "<xsl:value-of select='@id'/></xsl:message></xsl:if><xsl:message>at <xsl:value-of select='@id'/></xsl:message>"
            + "</xsl:template>"));
        StringWriter messages = new StringWriter();
        // Sends the messages to a StringWriter so that their order can be checked.
        s.setMessageHandler(new DefaultMessageHandler(new PrintWriter(messages)));
        try {
            // The item templates run in document order. i1 prints "at i1", and i2 prints "stop at
            // i2" and ends everything before its own "at" message and before i3.
            t.run(s, "<doc><item id='i1'/><item id='i2'/><item id='i3'/></doc>");
            fail("terminate='yes' did not end the transform");
        }
        catch (XSLException e) {
            assertEquals("Processing terminated by xsl:message", e.getMessage());
        }
        // The markup message is written as serialized XML without a line end. Replacing \r\n keeps
        // the comparison working where the line separator is \r\n.
        assertEquals("plain\n<m a=\"1\">markup</m>at i1\nstop at i2\n", messages.toString().replace("\r\n", "\n"));
    }

    @Test
    public void simplifiedStylesheetFallbackAndErrorReports() throws Exception
    {
        String src = "<doc><item type='x'>one</item><item type='y'>two</item></doc>";
        Transform t = new Transform();
        // A literal result element carrying xsl:version serves as the whole stylesheet. The XML
        // declaration is cut off before comparing.
        assertEquals("<r><p class=\"x\">one</p><p class=\"y\">two</p></r>", t.run("<r xsl:version='1.0'"
            + " xmlns:xsl='http://www.w3.org/1999/XSL/Transform'><xsl:for-each select='doc/item'>"
            + "<p class='{@type}'><xsl:value-of select='.'/></p></xsl:for-each></r>", src).replaceAll("<\\?xml.*?>", ""));

        String fc = "<xsl:stylesheet version='1.1' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
            + "<xsl:output method='text'/><xsl:future-top/><xsl:template match='/' new='1'>"
            + "<xsl:future><xsl:fallback>fallback</xsl:fallback></xsl:future>\n<xsl:future/>|"
            + "<xsl:if test='true()' new='1'>if</xsl:if></xsl:template></xsl:stylesheet>";
        t = new Transform();
        assertEquals("fallback|if", t.run(fc, src));
        assertEquals("Error: " + t.dir.toURI() + "style.xsl (2): <xsl:future>: Unsupported element xsl:future"
                     + " has no xsl:fallback\n", t.log.toString());

        t = new Transform();
        // The same text at version 1.0 makes the unknown top-level element and the unknown
        // attribute errors at load time.
        t.load(fc.replace("'1.1'", "'1.0'"));
        assertTrue(t.log.toString(), t.log.toString().startsWith("Error: " + t.dir.toURI() + "style.xsl (1): "
            + "<xsl:stylesheet>: <xsl:future-top>: Element or text not allowed here\n"));
        assertTrue(t.log.toString(), t.log.toString().contains("style.xsl (1): <xsl:template>: 'new': "
            + "Attribute new is not allowed here\n"));
    }
}
