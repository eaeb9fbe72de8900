import com.novell.xml.parser.XMLParser;
import com.novell.xml.parser.XMLParserFactory;
import com.novell.xsl.Stylesheet;

import java.io.File;
import java.net.URL;

/**
 * The README's library example. README.md quotes the lines between the two marker comments
 * verbatim; ReadmeExampleTest runs this class and checks what it prints.
 */
public class ReadmeExample
{
    public static void main(String[] args) throws Exception
    {
        // README begin
        XMLParser parser = XMLParserFactory.newParser();
        // The second argument is the stylesheet's URI, which relative references in it resolve
        // against.
        Stylesheet stylesheet = new Stylesheet(parser.parse("example/style.xsl"), "example/style.xsl");
        // With this value the test expects only the 1851 entry.
        stylesheet.setParameter("after", "1850");
        stylesheet.setSerializerStream(System.out);
        URL source = new File("example/source.xml").toURI().toURL();
        // The URL goes with the parsed source as its base URI.
        stylesheet.process(parser.parse(source.toString()), source);
        // README end
    }
}
