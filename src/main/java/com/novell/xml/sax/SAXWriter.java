/*
 * Serialises a SAX1 event stream back into XML text. write makes this object the parser's document
 * handler, and each callback then appends markup to the writer. An open start tag is held back
 * until content or the end event shows whether to finish it with ">" or "/>". When indenting, tabs
 * are added before elements, processing instructions and comments, except after text or under
 * xml:space="preserve". An optional declaration and DOCTYPE are written, and CDATA sections are
 * used for configured expanded names. Per-element flags and the namespace scope are pushed in
 * startElement and popped in endElement, so the two calls must pair.
 */
package com.novell.xml.sax;

import com.novell.io.EncodingStreamWriter;
import com.novell.xml.util.ExpandedQName;
import com.novell.xml.util.NamespaceName;
import com.novell.xml.util.NamespaceStack;
import com.novell.xml.util.XMLUtil;
import com.novell.xml.util.XmlWriter;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.Collection;
import java.util.Stack;

import org.w3c.dom.Node;
import org.xml.sax.AttributeList;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.Parser;
import org.xml.sax.SAXException;

public class SAXWriter implements XmlWriter, DocumentCommentHandler
{
    /**
     * The writer is used as given; encoding stays null, so the declaration names no encoding
     * unless setEncoding is called.
     */
    public SAXWriter(Parser parser, InputSource inputSource, Writer writer)
    {

        this.parser = parser;
        this.inputSource = inputSource;
        this.writer = writer;
    }

    /**
     * EncodingStreamWriter is tried first; if it rejects the name, OutputStreamWriter is tried,
     * and its own UnsupportedEncodingException leaves the constructor.
     */
    public SAXWriter(Parser parser, InputSource inputSource, OutputStream outputStream, String encoding)
    throws UnsupportedEncodingException
    {
        this.parser = parser;
        this.inputSource = inputSource;
        this.encoding = encoding;
        try
        {
            writer = new EncodingStreamWriter(outputStream, encoding);
        }
        catch (UnsupportedEncodingException e)
        {
            writer = new OutputStreamWriter(outputStream, encoding);
        }
    }

    public void flush()
    throws IOException
    {
        writer.flush();
    }

    /**
     * A SAXException flushes the partial output and is rethrown as an IOException holding its
     * text; an IOException from parse propagates without that flush.
     */
    public void write()
    throws IOException
    {
        indentLevel = 0;

        try
        {
            parser.setDocumentHandler(this);
            parser.parse(inputSource);
            flush();
        }
        catch(SAXException e)
        {
            flush();
            throw new IOException(e.toString());
        }
    }

    public boolean getWriteDeclaration()
    {
        return writeDeclaration;
    }

    public void setWriteDeclaration(boolean writeDeclaration)
    {
        this.writeDeclaration = writeDeclaration;
    }

    public String getEncoding()
    {
        return encoding;
    }

    /**
     * Changes only the text of the declaration, not the encoding of a writer that already exists.
     */
    public void setEncoding(String encoding)
    {
        this.encoding = encoding;
    }

    public boolean getIndent()
    {
        return indent;
    }

    public void setIndent(boolean indent)
    {
        this.indent = indent;
    }

    public boolean getStandalone()
    {
        return standalone;
    }

    public void setStandalone(boolean standalone)
    {
        this.standalone = standalone;
    }

    public String getDoctypePublic()
    {
        return doctypePublic;
    }

    public void setDoctypePublic(String doctypePublic)
    {
        this.doctypePublic = doctypePublic;
    }

    public String getDoctypeSystem()
    {
        return doctypeSystem;
    }

    public void setDoctypeSystem(String doctypeSystem)
    {
        this.doctypeSystem = doctypeSystem;
    }

    public boolean getDisableTextEscaping()
    {
        return this.disableTextEscaping;
    }

    public void setDisableTextEscaping(boolean disableTextEscaping)
    {
        this.disableTextEscaping = disableTextEscaping;
    }

    public Collection getCdataSectionElements()
    {
        return this.cdataSectionElements;
    }

    /**
     * Holds ExpandedQName values, matched with contains against each element's resolved name.
     */
    public void setCdataSectionElements(Collection cdataSectionElements)
    {
        this.cdataSectionElements = cdataSectionElements;
    }

    public void setDocumentLocator(Locator locator)
    {
        this.locator = locator;
    }

    /**
     * Resets per-document state so one writer can serialise several documents; lastNode -1 means
     * nothing has been written yet.
     */
    public void startDocument()
    throws SAXException
    {
        try
        {
            indentLevel = 0;
            firstElement = true;
            lastNode = -1;
            startTagOpen = false;
            children = false;
            cdataOutput = false;

            if( writeDeclaration)
                writeDeclaration();
        }
        catch (IOException e)
        {
            throw new SAXException(e);
        }
    }

    public void endDocument()
    throws SAXException
    {
        try
        {
            writer.flush();
        }
        catch (IOException e)
        {
            throw new SAXException(e);
        }
    }

    public void startElement(String name, AttributeList atts)
    throws SAXException
    {
        try
        {
            // The DOCTYPE is written only before the first element, which supplies the root name,
            // and only when a system id is set.
            if (firstElement && doctypeSystem != null && doctypeSystem.length() > 0)
                writeDTD(name);

            firstElement = false;
            // children is set true before pushState so the saved parent state records that it has
            // content, and the parent is closed with an end tag later.
            children = true;

            pushState();

            // Finishes the parent's start tag with ">" because children is now true.
            closeStartTag();
            injectWhitespace(Node.ELEMENT_NODE);

            // Set xml:space attribute for this tag and then check output method
            String xmlSpaceValue = atts.getValue("xml:space");
            if (xmlSpaceValue != null)
                xmlSpace = xmlSpaceValue.equals("preserve") ?
                           XML_SPACE_PRESERVE : XML_SPACE_DEFAULT;

            // Reset for the new element: if endElement follows with no content, closeStartTag
            // writes "/>".
            children = false;
            lastNode = Node.ELEMENT_NODE;
            // Incremented after injectWhitespace, so the root gets no tab, its children one tab,
            // and so on.
            indentLevel++;
            startTagOpen = true;

            writer.write('<');
            writer.write(name);

            for (int i=0; i < atts.getLength(); i++)
            {
                String attName = atts.getName(i);

                writer.write(' ');
                writer.write(attName);
                writer.write('=');
                String attValue = atts.getValue(i);
                XMLUtil.encodeAttribute(writer, attValue);

                // If namespace declaration, update namespaceStack
                if (XMLUtil.isNamespaceDecl(attName))
                {
                    // A prefixed declaration binds its local name; a plain one binds the default namespace
                    String prefix = XMLUtil.getPrefix(attName);
                    String nsPrefix;
                    if (prefix.length() > 0)
                        nsPrefix = XMLUtil.getLocalName(attName);
                    else
                        nsPrefix = "";

                    String resolvedURI = attValue;
                    // Added after pushState, so the binding belongs to this element's scope, which
                    // popState drops at its end.
                    namespaceStack.add(nsPrefix, new NamespaceName(resolvedURI));
                }
            }

            // Determine whether to use CDATA section output for character data of this element,
            // once its own namespace declarations are in the namespaceStack
            cdataOutput = useCdataOutput(name);
        }
        catch (IOException e)
        {
            throw new SAXException(e);
        }
    }

    public void endElement(String name)
    throws SAXException
    {
        try
        {
            // An element with no content becomes <name .../>; otherwise the end tag goes on its
            // own line indented one less than its content, for example one tab for an element at
            // depth 1.
            if (! children)
                closeStartTag();
            else
            {
                if (indent && xmlSpace != XML_SPACE_PRESERVE && lastNode != Node.TEXT_NODE)
                {
                    writer.write('\n');
                    for (int i=0; i < indentLevel-1; i++)
                        writer.write('\t');
                }
                writer.write("</");
                writer.write(name);
                writer.write('>');
            }
            // popState restores the parent's children flag, which was true, so the parent later
            // gets a full end tag.
            indentLevel--;
            popState();
            // Marks element output so a following sibling or the parent's end tag still starts a
            // new indented line.
            lastNode = Node.ELEMENT_NODE;
        }
        catch (IOException e)
        {
            throw new SAXException(e);
        }
    }

    public void characters(char[] ch, int start, int length)
    throws SAXException
    {
        try
        {
            children = true;
            // Text forces the start tag to end with ">"; then CDATA mode takes precedence over
            // disabled escaping, which precedes normal escaping.
            closeStartTag();

            String buffer = new String(ch, start, length);

            if (cdataOutput)
                XMLUtil.encodeAsCData(writer, buffer);
            else if (disableTextEscaping)
                writer.write(buffer);
            else
                XMLUtil.encodeText(writer, buffer);

            // Recording text suppresses the newline and tabs before the next tag, so indentation
            // never adds whitespace next to character data.
            lastNode = Node.TEXT_NODE;
        }
        catch (IOException e)
        {
            throw new SAXException(e);
        }
    }

    public void ignorableWhitespace(char[] ch, int start, int length)
    throws SAXException
    {
        characters(ch, start, length);
    }

    public void processingInstruction(String target, String data)
    throws SAXException
    {
        try
        {
            // A null or empty target sends the data to comment instead of writing a processing
            // instruction.
            if (target == null || target.length() == 0)
                comment(data);
            else
            {
                children = true;
                closeStartTag();
    
                injectWhitespace(Node.PROCESSING_INSTRUCTION_NODE);

                writer.write("<?");
                writer.write(target);
                // Data is preceded by a space only when non-empty: <?t?> versus <?t d?>.
                if (data != null && data.length() > 0)
                {
                    writer.write(' ');
                    writer.write(data);
                }
                writer.write("?>");
                lastNode = Node.PROCESSING_INSTRUCTION_NODE;
            }
        }
        catch (IOException e)
        {
            throw new SAXException(e);
        }
    }

    public void comment(String data)
    throws SAXException
    {
        try
        {
            children = true;
            closeStartTag();

            injectWhitespace(Node.COMMENT_NODE);

            // The comment data is written exactly as received.
            writer.write("<!--");
            writer.write(data);
            writer.write("-->");

            lastNode = Node.COMMENT_NODE;
        }
        catch (IOException e)
        {
            throw new SAXException(e);
        }
    }

    /**
     * Example with encoding UTF-8 and standalone set: <?xml version="1.0" encoding="UTF-8"
     * standalone="yes"?>, with no newline after it.
     */
    protected void writeDeclaration()
    throws IOException
    {

        writer.write("<?xml version=\"1.0\"");

        if (encoding != null && encoding.length() > 0)
        {
            writer.write(" encoding=\"");
            writer.write(encoding);
            writer.write('"');
        }

        if (standalone)
        {
            writer.write(" standalone=\"yes\"");
        }

        writer.write("?>");
    }

    /**
     * Each literal is wrapped in single quotes if it contains a double quote, otherwise in double
     * quotes; for example, <!DOCTYPE doc SYSTEM "doc.dtd" >. Both branches read doctypeSystem,
     * which startElement has checked is non-empty.
     */
    protected void writeDTD(String name)
    throws IOException
    {

        if (name != null && name.length() != 0)
        {
            injectWhitespace(Node.ELEMENT_NODE);

            writer.write("<!DOCTYPE ");
            writer.write(name);
            if (doctypePublic != null && doctypePublic.length() > 0)
            {
                writer.write(" PUBLIC ");
                char quote = (doctypePublic.indexOf('"') >= 0) ? '\'' : '"';
                writer.write(quote);
                writer.write(doctypePublic);
                writer.write(quote);
                writer.write(' ');
                quote = (doctypeSystem.indexOf('"') >= 0) ? '\'' : '"';
                writer.write(quote);
                writer.write(doctypeSystem);
                writer.write(quote);
            }
            else
            {
                writer.write(" SYSTEM ");
                char quote = (doctypeSystem.indexOf('"') >= 0) ? '\'' : '"';
                writer.write(quote);
                writer.write(doctypeSystem);
                writer.write(quote);
            }
            writer.write(" >");
        }
    }

    protected void injectWhitespace(int nodeType)
    throws IOException
    {
        // Only elements, processing instructions and comments are indented: a newline plus one tab
        // per indentLevel, skipped under preserve or right after text.
        if (indent && xmlSpace != XML_SPACE_PRESERVE)
        {
            switch(nodeType)
            {
            case(Node.ELEMENT_NODE):
            case(Node.PROCESSING_INSTRUCTION_NODE):
            case(Node.COMMENT_NODE):
                if (lastNode != Node.TEXT_NODE)
                {
                    writer.write('\n');
                    for (int i=0; i < indentLevel; i++)
                        writer.write('\t');
                }
                break;
            }
        }
    }

    /**
     * Called before any content is written; children decides between ending the pending tag with
     * ">" or closing it as empty with "/>".
     */
    protected void closeStartTag()
    throws IOException
    {
        if (startTagOpen)
        {
            startTagOpen = false;
            if (children)
                writer.write('>');
            else
                writer.write("/>");
        }
    }

    /**
     * Splits at the first colon only when it is past index 0, looks up the prefix, and returns
     * false for an unbound prefix; "x:item" yields prefix "x" and local name "item".
     */
    protected boolean useCdataOutput(String elementName)
    {
        if (cdataSectionElements == null || cdataSectionElements.isEmpty())
            return false;

        // Convert node name to ExpandedQName
        String localName;
        String prefix;
        int    index;

        if ((index = elementName.indexOf(':')) > 0)
        {
            prefix = elementName.substring(0, index);
            localName = elementName.substring(index + 1, elementName.length());
        }
        else
        {
            prefix = "";
            localName = elementName;
        }

        // Get namespace name assigned to this prefix
        NamespaceName nsName;
        if ((nsName = namespaceStack.getNamespaceName(prefix)) == null)
            return false;

        // Check if expanded name is in collection of element names.
        ExpandedQName elementNameExpanded = new ExpandedQName(nsName, localName, prefix);
        return cdataSectionElements.contains(elementNameExpanded);
    }

    /**
     * Pushes children, cdataOutput, then xmlSpace, plus a namespace scope; popState must pop them
     * in exactly the reverse order.
     */
    protected void pushState()
    {
        stateStack.push(children ? Boolean.TRUE : Boolean.FALSE);
        stateStack.push(cdataOutput? Boolean.TRUE : Boolean.FALSE);
        stateStack.push(xmlSpace == XML_SPACE_DEFAULT ? xmlSpaceDefault : xmlSpacePreserve);
        namespaceStack.push();
    }

    protected void popState()
    {
        namespaceStack.pop();
        xmlSpace = ((Integer)stateStack.pop()).intValue();
        cdataOutput = ((Boolean)stateStack.pop()).booleanValue();
        children = ((Boolean)stateStack.pop()).booleanValue();
    }

    private Parser parser;

    private Locator locator = null;
    private Writer writer;
    private InputSource inputSource;
    private String encoding = null;
    private boolean indent = false;
    private boolean writeDeclaration = false;
    private boolean standalone = false;
    private String doctypePublic = null;
    private String doctypeSystem = null;
    private boolean disableTextEscaping = false;
    private Collection cdataSectionElements = null;
    protected int indentLevel;
    protected boolean firstElement;
    /**
     * Either -1 before any output or the DOM node type of the last item written.
     */
    protected int lastNode;
    /**
     * True while "<name attrs" has been written without its closing ">" or "/>".
     */
    protected boolean startTagOpen;
    /**
     * Whether the current element has received any content so far.
     */
    protected boolean children;
    private boolean cdataOutput;
    protected Stack stateStack = new Stack();
    protected NamespaceStack namespaceStack = new NamespaceStack();
    protected static final int XML_SPACE_DEFAULT = 0;
    protected static final int XML_SPACE_PRESERVE = 1;
    /**
     * Shared boxed values pushed on stateStack for the xml:space mode.
     */
    protected static final Integer xmlSpaceDefault = new Integer(XML_SPACE_DEFAULT);
    protected static final Integer xmlSpacePreserve = new Integer(XML_SPACE_PRESERVE);
    protected int xmlSpace = XML_SPACE_DEFAULT;
}
