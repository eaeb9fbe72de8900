/*
 * Drives the nxsl command line end to end. Most tests call nxsl.main through main, which swaps
 * System.out, System.err and, optionally, System.in for in-memory streams and restores them
 * afterwards. The captured text is then compared with messages built by the same constructMessage
 * lookups. Options whose path calls System.exit run through exit instead, which starts nxsl in a
 * child process using the current java binary and class path. Transform supplies the temporary
 * source and stylesheet files, and the trace test resets the static trace level that -d1 to -d4
 * set.
 */
package com.novell.xsl;

import static org.junit.Assert.*;

import com.novell.xsl.debug.Trace;
import com.novell.xsl.parser.XSLTParserException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Every nxsl option, through nxsl.main with System.out and System.err captured; the paths that
 * end in System.exit run in a child JVM.
 */
public class NxslOptionsTest
{
    /**
     * The &amp; checks that copied text is escaped again in the output.
     */
    private static final String SRC = "<doc><a>1</a><b>x &amp; y</b></doc>";
    private static final String DECL = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
    /**
     * Copies doc's children into out. Most expected results are DECL followed by out holding a and
     * b.
     */
    private static final String COPY = Transform.xsl("<xsl:template match=\"/\"><out><xsl:copy-of select=\"doc/*\"/></out></xsl:template>");

    /** Runs nxsl.main in this JVM with the standard streams replaced; returns {stdout, stderr}, a char a byte. */
    private static String[] main(String stdin, String... args) throws Exception
    {
        // The original streams are saved so finally can restore them even when main throws;
        // otherwise later tests would write into these buffers.
        PrintStream o = System.out, e = System.err;
        InputStream i = System.in;
        ByteArrayOutputStream out = new ByteArrayOutputStream(), err = new ByteArrayOutputStream();
        try {
            System.setOut(new PrintStream(out, true, "UTF-8"));
            System.setErr(new PrintStream(err, true, "UTF-8"));
            if (stdin != null)
                System.setIn(new ByteArrayInputStream(stdin.getBytes("UTF-8")));
            nxsl.main(args);
        } finally {
            System.out.flush();
            System.err.flush();
            System.setOut(o);
            System.setErr(e);
            System.setIn(i);
        }
        // Decoding as ISO-8859-1 maps each byte to one char, so the bytes of nxsl's chosen
        // encoding stay visible. CRLF becomes LF so the expectations hold on any platform.
        return new String[] {out.toString("ISO-8859-1").replace("\r\n", "\n"), err.toString("ISO-8859-1").replace("\r\n", "\n")};
    }

    /** Runs nxsl in a child JVM; returns "exit code:" and stdout and stderr together. */
    private static String exit(String... args) throws Exception
    {
        // Uses the running JVM's java binary and class path, so the child process loads the same
        // classes as the test.
        List<String> cmd = new ArrayList<String>(Arrays.asList(
            Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
            "-cp", System.getProperty("java.class.path"), "com.novell.xsl.nxsl"));
        cmd.addAll(Arrays.asList(args));
        // Stderr is merged into stdout, so messages and usage text are checked as one string. All
        // output is read before waitFor, so the child never blocks on a full pipe.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String text = new String(p.getInputStream().readAllBytes(), "UTF-8");
        return p.waitFor() + ":" + text.replace("\r\n", "\n");
    }

    private static String msg(String key, Object... parms)
    {
        // constructMessage gets null instead of an empty array when there are no parameters.
        return nxsl.constructMessage(key, parms.length == 0 ? null : parms);
    }

    @Test
    public void sourceOnlyFindsTheStylesheetThroughItsPi() throws Exception
    {
        Transform t = new Transform();
        t.file("copy.xsl", COPY);
        // Given only a source, nxsl follows its xml-stylesheet PI of type text/xml to copy.xsl,
        // which is created in the same directory as the source.
        assertArrayEquals(new String[] {DECL + "<out><a>1</a><b>x &amp; y</b></out>", ""},
                          main(null, t.file("pi.xml", "<?xml-stylesheet type=\"text/xml\" href=\"copy.xsl\"?>" + SRC)));
        // another type, or only an alternate: spe23, and the built-in rules run
        for (String pi : new String[] {"type=\"text/css\" href=\"x.css\"", "type=\"text/xml\" href=\"copy.xsl\" alternate=\"yes\""}) {
            String[] r = main(null, t.file("other.xml", "<?xml-stylesheet " + pi + "?>" + SRC));
            assertEquals(DECL + "1x &amp; y", r[0]);
            assertTrue(r[1], r[1].endsWith(XSLTParserException.constructMessage("spe23", null) + "\n"));
        }
    }

    @Test
    public void outputGoesToTheFileOfDashO() throws Exception
    {
        Transform t = new Transform();
        // The result file goes in Transform's directory; deleteOnExit removes it when the JVM
        // ends.
        File f = new File(t.dir, "result.xml");
        f.deleteOnExit();
        // With -o, nothing reaches stdout or stderr.
        assertArrayEquals(new String[] {"", ""}, main(null, "-o", f.getPath(), t.file("s.xml", SRC), t.file("c.xsl", COPY)));
        assertEquals(DECL + "<out><a>1</a><b>x &amp; y</b></out>", new String(Files.readAllBytes(f.toPath()), "UTF-8"));
    }

    @Test
    public void dashPSetsTopLevelParametersAndReportsBadExpressions() throws Exception
    {
        Transform t = new Transform();
        String src = t.file("s.xml", SRC), xsl = t.file("p.xsl", Transform.xsl(
            "<xsl:param name=\"n\" select=\"1\"/><xsl:param name=\"s\" select=\"'def'\"/>"
            + "<xsl:template match=\"/\"><out n=\"{$n * 2}\" s=\"{$s}\"/></xsl:template>"));
        // -p values are XPath expressions. 3 is a number, so n * 2 gives 6, and 'text' needs its
        // own quotes to be a string.
        assertArrayEquals(new String[] {DECL + "<out n=\"6\" s=\"text\"/>", ""},
                          main(null, "-p", "n", "3", "-p", "s", "'text'", src, xsl));
        assertArrayEquals(new String[] {DECL + "<out n=\"4\" s=\"def\"/>", ""},
                          main(null, "-p", "n", "count(/doc/*)", src, xsl));
        // An unparsable value reports e3 on stderr, and n falls back to its select default 1,
        // giving 2.
        String[] r = main(null, "-p", "n", "1 +", src, xsl);
        assertEquals(DECL + "<out n=\"2\" s=\"def\"/>", r[0]);
        assertTrue(r[1], r[1].startsWith("Error: " + XSLException.constructMessage("e3", new String[] {""})));
    }

    @Test
    public void dashRBuildsADomOrGoesThroughSax() throws Exception
    {
        Transform t = new Transform();
        String src = t.file("s.xml", SRC), xsl = t.file("o.xsl", Transform.xsl(
            "<xsl:output standalone=\"yes\" indent=\"yes\" doctype-system=\"o.dtd\" cdata-section-elements=\"b\" encoding=\"ISO-8859-1\"/>"
            + "<xsl:template match=\"/\"><out><xsl:copy-of select=\"doc/*\"/>\u00e9\u263a</out></xsl:template>"));
        // Under -r DOM every output setting shows: ISO-8859-1 with standalone, the doctype, tab
        // indentation and b's text as CDATA. é becomes one byte, while the smiley, which
        // ISO-8859-1 cannot encode, becomes a character reference.
        assertArrayEquals(new String[] {"<?xml version=\"1.0\" encoding=\"ISO-8859-1\" standalone=\"yes\"?>"
                                        + "<!DOCTYPE out SYSTEM \"o.dtd\" >\n<out>\n\t<a>1</a>\n\t<b><![CDATA[x & y]]></b>\u00e9&#x263a;</out>", ""},
                          main(null, "-r", "DOM", src, xsl));
        // SAX writes what the serializer writes, here the README example
        String[] sax = main(null, "-r", "SAX", "example/source.xml", "example/style.xsl");
        assertArrayEquals(main(null, "example/source.xml", "example/style.xsl"), sax);
        assertTrue(sax[0], sax[0].startsWith(DECL + "\n<catalog count=\"2\">\n\t<entry ref=\"#b1\""));
    }

    @Test
    public void dashDDumpsTheStylesheetWithoutTransforming() throws Exception
    {
        Transform t = new Transform();
        // -d prints the compiled stylesheet as a tree, one node per line indented with tabs, and
        // does not transform, so no markup appears.
        String[] r = main(null, "-d", t.file("s.xml", SRC), t.file("c.xsl", COPY));
        assertTrue(r[0], r[0].startsWith("stylesheet id=null\n\ttemplate rules\n"));
        assertTrue(r[0], r[0].contains("\t\t\tliteral element out\n\t\t\t\tcopy-of\n\t\t\t\t\tselect:\n"
                                       + "\t\t\t\t\t\tchild::doc/child::*\n"));
        assertFalse(r[0], r[0].contains("<"));
        assertEquals("", r[1]);
        r = main(null, "-d", t.file("s.xml", SRC), t.file("n.xsl", Transform.xsl(
            "<xsl:template match=\"/\"><xsl:number value=\"3\" format=\"(1.a)\"/></xsl:template>")));
        // The format (1.a) is split into quoted separator strings and one formatter class per
        // numbering token.
        assertTrue(r[0], r[0].contains("\"(\"\n\t\t\t\t\tcom.novell.xsl.number.DecimalNumberFormatter\n\t\t\t\t\t\".\"\n"
                                       + "\t\t\t\t\tcom.novell.xsl.number.AlphabeticNumberFormatter\n\t\t\t\t\t\")\"\n"));
    }

    @Test
    public void dashD1ToD4TraceToStandardError() throws Exception
    {
        Transform t = new Transform();
        String src = t.file("s.xml", SRC), xsl = t.file("c.xsl", COPY);
        // marks[k-1] is a line that trace level k must print. Each level below 4 must not yet
        // print the next level's mark, so detail grows level by level.
        String[] marks = {"Processing source node /\n", "   Instantiating rule ", "      Instantiating <out>\n",
                          "   Testing rule ("};
        try {
            for (int level = 1; level <= 4; level++) {
                String[] r = main(null, "-d" + level, src, xsl);
                assertEquals(DECL + "<out><a>1</a><b>x &amp; y</b></out>", r[0]);
                assertTrue(level + r[1], r[1].startsWith(marks[0]) && r[1].contains(marks[level - 1]));
                if (level < 4)
                    assertFalse(level + r[1], r[1].contains(marks[level]));
            }
            assertTrue(main(null, "-d4", src, xsl)[1].contains("      Select expression: \"child::doc/child::*\"\n"));
        } finally {
            // -dN sets a static trace level, which is reset here so later tests in the same JVM
            // run without tracing.
            Trace.setTraceLevel(0);
        }
    }

    @Test
    public void dashTPrintsTheTimingBlock() throws Exception
    {
        Transform t = new Transform();
        String src = t.file("s.xml", SRC), xsl = t.file("c.xsl", COPY);
        String[] r = main(null, "-t", src, xsl);
        // Each timing is matched as digits with exactly three decimals.
        String n = "\\d+\\.\\d{3}";
        // Pattern.quote wraps each message in \Q...\E; replacing @ with \E, the number pattern and
        // \Q breaks out of the quote at the timing. The block follows the result on stdout: tm1, a
        // tm2 line for each file, then three labelled timings.
        assertTrue(r[0], r[0].matches("(?s)" + java.util.regex.Pattern.quote(DECL + "<out><a>1</a><b>x &amp; y</b></out>" + msg("tm1"))
                                      + "\n" + java.util.regex.Pattern.quote(msg("tm2", "@", src)).replace("@", "\\E" + n + "\\Q")
                                      + "\n" + java.util.regex.Pattern.quote(msg("tm2", "@", xsl)).replace("@", "\\E" + n + "\\Q")
                                      + "\n  \\S.*: " + n + "\n  \\S.*: " + n + "\n  \\S.*: " + n + "\n"));
        assertEquals("", r[1]);
    }

    @Test
    public void dashEDashWAndDashE1SteerMessages() throws Exception
    {
        Transform t = new Transform();
        // The stylesheet draws one error, from the unclosed count(( select, and one warning; out
        // is still written, empty.
        String src = t.file("s.xml", SRC), xsl = t.file("w.xsl",
            "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\""
            + " xmlns:p=\"http://www.novell.com/nxsl/java/java.lang.String\" exclude-result-prefixes=\"p\">"
            + "<xsl:output method=\"p:x\"/><xsl:template match=\"/\"><out><xsl:value-of select=\"count((\"/></out>"
            + "</xsl:template></xsl:stylesheet>");
        String result = DECL + "<out/>";
        String[] r = main(null, src, xsl);
        assertEquals(result, r[0]);
        assertTrue(r[1], r[1].matches("(?s)Error: .*\nWarning: .*\n"));
        // -e silences errors, -w silences warnings, and the two together leave stderr empty.
        assertTrue(main(null, "-e", src, xsl)[1].matches("(?s)Warning: [^\n]*\n"));
        assertTrue(main(null, "-w", src, xsl)[1].matches("(?s)Error: [^\n]*\n"));
        assertArrayEquals(new String[] {result, ""}, main(null, "-e", "-w", src, xsl));
        // -e1 sends both messages to stdout, ahead of the result, and leaves stderr empty.
        r = main(null, "-e1", src, xsl);
        assertEquals("", r[1]);
        assertTrue(r[0], r[0].matches("(?s)Error: .*\nWarning: .*\n" + java.util.regex.Pattern.quote(result)));
    }

    @Test
    public void dashDebugWaitsForANewline() throws Exception
    {
        Transform t = new Transform();
        // -debug prompts on stdout and waits on stdin before transforming, so a newline is
        // supplied.
        assertArrayEquals(new String[] {"Press enter to continue\n" + DECL + "<out><a>1</a><b>x &amp; y</b></out>", ""},
                          main("\n", "-debug", t.file("s.xml", SRC), t.file("c.xsl", COPY)));
    }

    @Test
    public void dashUsebrokenNegatesEqualsForNotEquals() throws Exception
    {
        Transform t = new Transform();
        String src = t.file("s.xml", SRC), xsl = t.file("b.xsl", Transform.xsl(
            "<xsl:template match=\"/\"><out none=\"{doc/zz != 'x'}\" some=\"{doc/* != '1'}\"/></xsl:template>"));
        // != against a node-set holds if any node differs. There are no zz nodes, so none is
        // false, and b differs from '1', so some is true. -usebroken computes not(=) instead,
        // which flips both.
        assertEquals(DECL + "<out none=\"false\" some=\"true\"/>", main(null, src, xsl)[0]);
        assertEquals(DECL + "<out none=\"true\" some=\"false\"/>", main(null, "-usebroken", src, xsl)[0]);
    }

    @Test
    public void versionAndHarmlessMistakesExit() throws Exception
    {
        Transform t = new Transform();
        String src = t.file("s.xml", SRC), xsl = t.file("c.xsl", COPY), usage = msg("u1") + "\n";
        // -v prints e5 with the processor name and version and exits 0 without transforming.
        assertEquals("0:" + msg("e5", "Novell XSLT Processor", "2.00.10") + "\n", exit("-v", src, xsl));
        // Each faulty command line exits 1, printing its message and then the u1 usage: e6 for an
        // unknown option, e3 for an extra file, e4 for -o without a value, e7 for options without
        // files, and Bad -p syntax for a -p with one argument.
        assertTrue(exit("-zz", src, xsl).startsWith("1:" + msg("e6", "-zz") + "\n" + usage));
        assertTrue(exit(src, xsl, xsl).startsWith("1:" + msg("e3") + "\n" + usage));
        assertTrue(exit(src, xsl, "-o").startsWith("1:" + msg("e4") + "\n" + usage));
        assertTrue(exit("-t", "-w").startsWith("1:" + msg("e7") + "\n" + usage));
        assertTrue(exit(src, xsl, "-p", "n").startsWith("1:Bad -p syntax\n" + usage));
        String bad = t.file("bad.xml", "<doc><a></doc>"), r = exit(bad, xsl);
        // A malformed source exits 1 with e2 naming the file, and the output also mentions the
        // element a.
        assertTrue(r, r.startsWith("1:" + msg("e2", bad) + "\n") && r.contains("\"a\""));
        String nopi = t.file("nopi.xml", SRC);
        r = exit(nopi);
        // A lone source without an xml-stylesheet PI reports spe22 against the file and "(1)",
        // then e1 and the usage, and exits 1.
        assertTrue(r, r.startsWith("1:Error: " + nopi + " (1): "
                                   + XSLTParserException.constructMessage("spe22", null) + "\n" + msg("e1") + "\n" + usage));
    }
}
