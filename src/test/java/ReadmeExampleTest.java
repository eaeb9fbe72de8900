/*
 * Runs the README example with standard output redirected into a buffer and compares what it
 * printed with the expected catalog. It then checks that README.md contains the example's source
 * lines, re-indented from eight spaces to four. Both files are read by relative path, so the
 * working directory must be the project root.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

/**
 * Runs the README's library example (ReadmeExample, compiled with the tests) and checks that
 * README.md quotes the example's lines as they are.
 */
public class ReadmeExampleTest
{
    @Test
    public void readmeExampleTransformsWithAParameter() throws Exception
    {
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The finally block puts the original stream back even if main throws, so later tests
        // still print to the console.
        System.setOut(new PrintStream(bytes, true, "UTF-8"));
        try {
            ReadmeExample.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // Line endings are normalised to \n first, so the comparison holds whatever line separator
        // was written.
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<catalog count=\"1\">\n"
                     + "\t<entry ref=\"#b1\" year=\"1851\">Moby Dick by Herman Melville</entry>\n"
                     + "</catalog>", bytes.toString("UTF-8").replace("\r\n", "\n"));

        String java = new String(Files.readAllBytes(Paths.get("src/test/java/ReadmeExample.java")), "UTF-8");
        // Takes the text from just after the begin-marker line up to the indentation of the end
        // marker, so the slice is exactly the example statements with their newlines.
        String lines = java.substring(java.indexOf('\n', java.indexOf("// README begin")) + 1,
                                      java.indexOf("        // README end"));
        String readme = new String(Files.readAllBytes(Paths.get("README.md")), "UTF-8");
        // Each eight-space indent becomes four: the first line by replaceFirst, the rest through
        // newline plus eight spaces. So "        XMLParser parser" is looked for as "    XMLParser
        // parser".
        assertTrue("README.md must quote ReadmeExample.java",
                       readme.replace("\r\n", "\n").contains(lines.replace("\r\n", "\n").replace("\n        ", "\n    ")
                                                             .replaceFirst("^        ", "    ")));
    }
}
