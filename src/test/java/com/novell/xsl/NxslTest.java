/*
 * Checks two complete runs through Transform. The example stylesheet and source, read from the
 * example directory, must give a fixed catalog. A stylesheet whose select expression cannot be
 * parsed must log an error that names the stylesheet file and the line.
 */
package com.novell.xsl;

import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

/**
 * The processor's main job: the README's example transformed through the classes nxsl joins.
 */
public class NxslTest
{
    @Test
    public void transformsTheReadmeExample() throws Exception
    {
        Transform t = new Transform();
        String out = t.run(new String(Files.readAllBytes(Paths.get("example/style.xsl")), "UTF-8"),
                           new String(Files.readAllBytes(Paths.get("example/source.xml")), "UTF-8"));
        // Line endings are changed to "\n" first, so the expected text holds on a platform that
        // writes "\r\n".
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<catalog count=\"2\">\n"
                     + "\t<entry ref=\"#b1\" year=\"1851\">Moby Dick by Herman Melville</entry>\n"
                     + "\t<entry ref=\"#b2\" year=\"1813\">Pride and Prejudice by Jane Austen</entry>\n"
                     + "</catalog>", out.replace("\r\n", "\n"));
    }

    @Test
    public void expressionErrorNamesStylesheetAndLine() throws Exception
    {
        Transform t = new Transform();
        t.load(Transform.xsl("\n<xsl:template match=\"/\">\n<xsl:value-of select=\"count((\"/>"
                             + "</xsl:template>"));
        assertTrue(t.log.toString(), t.log.toString().matches(
            "(?s)Error: file:.*style.xsl \\(3\\): <xsl:value-of>: Error in the expression of attribute select: .*"));
    }
}
