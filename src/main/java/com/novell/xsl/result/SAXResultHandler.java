package com.novell.xsl.result;

import com.novell.xml.dom.DocumentImpl;
import com.novell.xml.parser.SAXParserImpl;
import com.novell.xml.parser.XMLParser;
import com.novell.xml.parser.XMLParserFactory;
import com.novell.xml.sax.DocumentCommentHandler;
import com.novell.xml.util.ExpandedQName;
import com.novell.xml.util.NamespaceName;
import com.novell.xml.util.NamespaceStack;
import com.novell.xml.util.XMLUtil;
import com.novell.xsl.DefaultErrorHandler;
import com.novell.xsl.DefaultMessageHandler;
import com.novell.xsl.SAXtoDOMStrip;
import com.novell.xsl.Stylesheet;
import com.novell.xsl.XSLException;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Stack;

import org.w3c.dom.Document;
import org.xml.sax.DTDHandler;
import org.xml.sax.DocumentHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Parser;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributeListImpl;

/**
 * 
 * SAXResultHandler is a class for generating output to a SAX event stream. A
 * stylesheet can be registered with the handler,and then when the parse(String
 * uri) method is called, an internal SAXtoDOM converter will be registered
 * with the parser, the XML file uri will be parsed, and when the
 * conversion is complete, the process() method will be called on the
 * stylesheet.
 * 
 * ***
 **/
public class SAXResultHandler implements ResultHandler, Parser {
    /****
     ****
     **** property methods
     ****
     ****/

    public void setUsePIComment(boolean doPIComments) {
        this.doPIComments = doPIComments;
    }

    /****
     ****
     **** ResultHandler interface methods
     ****
     ****/

    /**
     * 
     * Receive notification of the start of the document.
     * 
     * ***
     * 
     * @exception com.novell.xsl.result.ResultException
     *                general result processing exception
     * 
     **/
    public void
    startDocument()
            throws ResultException {
        if (documentHandler != null) {
            try {
                documentHandler.startDocument();
            } catch (SAXException e) {
                throw new ResultException(e);
            }
        }
    }

    /**
     * 
     * Receive notification of the end of the document.
     * 
     * ***
     * 
     * @exception com.novell.xsl.result.ResultException
     *                general result processing exception
     * 
     **/
    public void
    endDocument()
            throws ResultException {
        if (documentHandler != null) {
            try {
                documentHandler.endDocument();
            } catch (SAXException e) {
                throw new ResultException(e);
            }
        }
    }

    /**
     * 
     * Receive notification of the beginning of an element.
     * 
     * ***
     * 
     * @param name
     *            element name
     * @param nameSpaceURI
     *            namespace URI
     * 
     * @exception com.novell.xsl.result.IllegalNameException
     *                an illegal character sequence was included in a name
     * @exception com.novell.xsl.result.IllegalNodeException
     *                a node of the specified type cannot be created at the
     *                current point
     * @exception com.novell.xsl.result.ResultException
     *                general result processing exception
     * 
     **/
    public void
    startElement(String name, String nameSpaceURI)
            throws com.novell.xsl.result.IllegalNameException,
                    com.novell.xsl.result.IllegalNodeException,
                    com.novell.xsl.result.ResultException {
        // A start tag is held open until its attributes are known. A new child element ends the
        // parent's attribute phase, so the parent's startElement is sent first.
        closeStartTag(); // callback for previous element

        if (!XMLUtil.isQName(name))
            throw new IllegalNameException();

        // The parent's elementName is saved here and restored by popState in endElement. The
        // outermost element saves null.
        pushState();
        elementName = name;
        startTagOpen = true;
        // These lists can be reused because closeStartTag has already copied the previous
        // element's attributes into attrList.
        attributeNames.clear();
        attributeValues.clear();
        // The element is written in its own namespace: its prefix is declared where the scope
        // binds it to another, as xmlns="" for an element in no namespace inside a default one.
        String prefix = XMLUtil.getPrefix(name);
        NamespaceName inScope = currentNamespaces.getNamespaceName(prefix);
        if (inScope == null || !inScope.equals(new NamespaceName(nameSpaceURI)))
            namespace(prefix, new NamespaceName(nameSpaceURI));
    }

    /**
     * 
     * Receive notification of the end of an element.
     * 
     * ***
     * 
     * @param name
     *            element name
     * 
     * @exception com.novell.xsl.result.ResultException
     *                general result processing exception
     * 
     **/
    public void
    endElement(String name)
            throws ResultException {
        try {
            // For an element with no content, the start tag is sent here, just before the end tag.
            closeStartTag(); // might have been only empty contents
            if (documentHandler != null) {
                try {
                    documentHandler.endElement(name);
                } catch (SAXException e) {
                    throw new ResultException(e);
                }
            }
        } finally {
            // The pop happens even if a handler throws, so the element and namespace state stays
            // balanced.
            popState();
        }
    }

    /**
     * 
     * Receive notification of an attribute.
     * 
     * ***
     * 
     * @param name
     *            attribute name
     * @param value
     *            attribute value
     * 
     * @exception com.novell.xsl.result.AttributeAfterChildException
     *                attribute nodes cannot be added after a child has been
     *                added
     * @exception com.novell.xsl.result.IllegalNameException
     *                an illegal character sequence was included in a name
     * @exception com.novell.xsl.result.IllegalNodeException
     *                a node of the specified type cannot be created at the
     *                current point
     * @exception com.novell.xsl.result.ResultException
     *                general result processing exception
     * 
     **/
    public void
    attribute(String name, String value)
            throws com.novell.xsl.result.AttributeAfterChildException,
                    com.novell.xsl.result.IllegalNameException,
                    com.novell.xsl.result.IllegalNodeException,
                    com.novell.xsl.result.ResultException {
        // elementName is null outside any element, either before the root starts or after it ends.
        if (elementName == null)
            throw new IllegalNodeException();

        // startTagOpen is cleared by any child content, which marks the attribute as coming after
        // a child.
        if (startTagOpen) {
            if (!XMLUtil.isQName(name))
                throw new IllegalNameException();

            // Duplicates are found by expanded name. A second attribute with the same name
            // replaces the first in its original position, taking the newer prefix and value.
            ExpandedQName expandedName = getExpandedName(name, true);

            /* check if already defined, and overwrite */
            for (int i = 0; i < attributeNames.size(); i++)
                if (expandedName.equals((ExpandedQName)attributeNames.get(i))) {
                    attributeNames.set(i, expandedName);
                    attributeValues.set(i, value);
                    return;
                }

            attributeNames.add(expandedName);
            attributeValues.add(value);
        } else
            throw new AttributeAfterChildException();
    }

    /**
     * 
     * Receive notification of character data.
     * 
     * ***
     * 
     * @param data
     *            character data
     * 
     * @exception com.novell.xsl.result.IllegalNodeException
     *                a node of the specified type cannot be created at the
     *                current point
     * @exception com.novell.xsl.result.ResultException
     *                general result processing exception
     * 
     **/
    public void
    characters(String data)
            throws com.novell.xsl.result.IllegalNodeException,
                    com.novell.xsl.result.ResultException {
        // Empty data is still passed on, as a zero-length characters call.
        closeStartTag(); // might have been only empty contents

        if (documentHandler != null) {
            try {
                char[] chars = data.toCharArray();
                documentHandler.characters(chars, 0, chars.length);
            } catch (SAXException e) {
                throw new ResultException(e);
            }
        }
    }

    /**
     * 
     * Receive notification of a processing instruction.
     * 
     * ***
     * 
     * @param target
     *            processing instruction target
     * @param value
     *            processing instruction data
     * 
     * @exception com.novell.xsl.result.IllegalNameException
     *                an illegal character sequence was included in a name
     * @exception com.novell.xsl.result.IllegalNodeException
     *                a node of the specified type cannot be created at the
     *                current point
     * @exception com.novell.xsl.result.ResultException
     *                general result processing exception
     * 
     **/
    public void
    processingInstruction(String target, String value)
            throws com.novell.xsl.result.IllegalNameException,
                    com.novell.xsl.result.IllegalNodeException,
                    com.novell.xsl.result.ResultException {
        // The target is checked before the start tag is closed, so an invalid target leaves the
        // tag open.
        if (!XMLUtil.isPITarget(target))
            throw new IllegalNameException();

        closeStartTag();

        if (documentHandler != null) {
            try {
                documentHandler.processingInstruction(target, value);
            } catch (SAXException e) {
                throw new ResultException(e);
            }
        }
    }

    /**
     * 
     * Receive notification of a comment.
     * 
     * ***
     * 
     * @param value
     *            comment text
     * 
     * @exception com.novell.xsl.result.IllegalNodeException
     *                a node of the specified type cannot be created at the
     *                current point
     * @exception com.novell.xsl.result.ResultException
     *                general result processing exception
     * 
     **/
    public void
    comment(String value)
            throws com.novell.xsl.result.IllegalNodeException,
                    com.novell.xsl.result.ResultException {
        closeStartTag();

        if (documentHandler != null) {
            try {
                // Comments go to a DocumentCommentHandler if there is one. Otherwise they become a
                // PI with a null target when doPIComments is set, and are dropped when it is not.
                if (documentHandler instanceof DocumentCommentHandler)
                    ((DocumentCommentHandler)documentHandler).comment(value);
                else if (doPIComments)
                    documentHandler.processingInstruction(null, value);
            } catch (SAXException e) {
                throw new ResultException(e);
            }
        }
    }

    /**
     * 
     * Receive notification of a namespace.
     * 
     * ***
     * 
     * @param prefix
     *            namespace prefix
     * @param name
     *            namespace URI
     * 
     * @exception com.novell.xsl.result.IllegalNodeException
     *                a node of the specified type cannot be created at the
     *                current point
     * @exception com.novell.xsl.result.ResultException
     *                general result processing exception
     * 
     **/
    public void
    namespace(String prefix, NamespaceName name)
            throws com.novell.xsl.result.IllegalNodeException,
                    com.novell.xsl.result.ResultException {
        // Namespace nodes are accepted only while the start tag is still open.
        if (startTagOpen) {
            if (currentNamespaces.add(prefix, name)) {
                String attrName;
                if (prefix.length() > 0)
                    attrName = "xmlns:" + prefix;
                else
                    attrName = "xmlns";

                // An xmlns or xmlns: name never goes through prefix lookup in getExpandedName, so
                // the declaration is stored as an attribute with no namespace.
                attribute(attrName, name.getString());
            }
        } else
            throw new IllegalNodeException();
    }

    /****
     ****
     **** Parser interface methods
     ****
     ****/

    public void setLocale(Locale locale) throws SAXException {
    }

    /**
     * The resolver and DTD handler are not kept.
     */
    public void setEntityResolver(EntityResolver resolver) {
    }

    public void setDTDHandler(DTDHandler handler) {
    }

    public void setDocumentHandler(DocumentHandler handler) {
        this.documentHandler = handler;
    }

    public void setErrorHandler(ErrorHandler handler) {
        this.errorHandler = handler;
    }

    /**
     * parse always needs a stylesheet. The no-argument constructor leaves it null.
     */
    public void parse(InputSource source) throws SAXException, IOException {
        if (stylesheet == null)
            throw new SAXException("SAXResultHandler: no stylesheet associated with object");

        Document document;
        boolean preStripped = false;

        // The source is, in order of preference, the preset document, then the supplied parser,
        // then a parser from the factory.
        if (sourceDocument == null) {
            if (parser == null) {
                XMLParser xmlParser = XMLParserFactory.newParser();
                // preStripped records whether the stylesheet's strip list was applied while the
                // DOM was built, and it is passed to process.
                if (xmlParser instanceof SAXParserImpl) {
                    /*
                     * parse directly into a DOM with whitespace stripped
                     * according to the stylesheet
                     */
                    ((SAXParserImpl)xmlParser).setConverter(new SAXtoDOMStrip(
                            DocumentImpl.newDocument(),
                            stylesheet.getStripList()));
                    preStripped = true;
                }
                document = xmlParser.parse(source);
                if (xmlParser.anyErrors())
                    throw new SAXException(xmlParser.getErrorMsgString());
            } else {
                SAXtoDOMStrip converter = new SAXtoDOMStrip(DocumentImpl.newDocument(),
                        stylesheet.getStripList());
                // The converter receives both document and DTD events from the supplied parser.
                parser.setDocumentHandler(converter);
                parser.setDTDHandler(converter);
                parser.parse(source);
                document = converter.getResult();
                preStripped = true;
            }
        } else
            document = sourceDocument;

        // The transformation's output is sent to this handler, which passes it on to
        // documentHandler.
        stylesheet.setResultHandler(this);

        URL sourceURL = null;
        String systemId = source.getSystemId();
        // With no system id there is no base URL. A system id that is not a valid URL makes new
        // URL throw MalformedURLException, which is an IOException.
        if (systemId != null)
            sourceURL = new URL(systemId);

        try {
            stylesheet.process(document, sourceURL, preStripped);
        } catch (XSLException e) {
            throw new SAXException(e);
        }
    }

    public void parse(String systemId) throws SAXException, IOException {
        parse(new InputSource(systemId));
    }

    /****
     ****
     **** initialization and constructor methods
     ****
     ****/

    public SAXResultHandler(String stylesheetURL) throws IOException,
            XSLException {
        XMLParser xmlParser = XMLParserFactory.newParser();
        // The stylesheet is parsed and loaded at construction, and parse errors surface as
        // XSLException.
        Document xslDoc = xmlParser.parse(stylesheetURL);
        if (xmlParser.anyErrors())
            throw new XSLException(xmlParser.getErrorMsgString());

        DefaultErrorHandler errorHandler = new DefaultErrorHandler();
        DefaultMessageHandler messageHandler = new DefaultMessageHandler();
        // create stylesheet
        stylesheet = new Stylesheet();
        stylesheet.setErrorHandler(errorHandler);
        stylesheet.setMessageHandler(messageHandler);
        stylesheet.setBaseURI(stylesheetURL);

        stylesheet.load(xslDoc);
    }

    public SAXResultHandler(Parser sourceParser, Stylesheet stylesheet) {
        parser = sourceParser;
        this.stylesheet = stylesheet;
    }

    public SAXResultHandler(Document sourceDocument, Stylesheet stylesheet) {
        this.sourceDocument = sourceDocument;
        this.stylesheet = stylesheet;
    }

    public SAXResultHandler(Stylesheet stylesheet) {
        this.stylesheet = stylesheet;
    }

    public SAXResultHandler() {
        this.stylesheet = null;
    }

    /****
     ****
     **** protected methods
     ****
     ****/

    protected void
    closeStartTag()
            throws ResultException {
        // The flag is cleared before the handler is called, so the start tag is never sent twice,
        // even if the handler throws.
        if (startTagOpen) {
            startTagOpen = false;

            if (documentHandler != null) {
                // All attributes are reported as "CDATA", in the order they were first added.
                attrList.clear();
                for (int i = 0; i < attributeNames.size(); i++) {
                    attrList.addAttribute(((ExpandedQName)attributeNames.get(i)).getQName(),
                            "CDATA", (String)attributeValues.get(i));
                }

                try {
                    documentHandler.startElement(elementName, attrList);
                } catch (SAXException e) {
                    throw new ResultException(e);
                }
            }
        }
    }

    /**
     * An unprefixed or xmlns attribute name gets no namespace. An unprefixed element name uses the
     * default namespace. For example, "p:x" splits into prefix "p" and local "x".
     */
    protected ExpandedQName
    getExpandedName(String qName, boolean isAttribute)
            throws IllegalNameException {
        String prefix;
        String local;

        int index = qName.indexOf(':');
        if ((index != -1) && (!isAttribute || !qName.startsWith("xmlns"))) {
            prefix = qName.substring(0, index);
            local = qName.substring(index + 1, qName.length());
        } else {
            if (isAttribute)
                return new ExpandedQName("", qName, "");

            prefix = "";
            local = qName;
        }

        // null means the prefix has no binding in scope, and that is reported as an illegal name.
        NamespaceName nsName = currentNamespaces.getNamespaceName(prefix);
        if (nsName == null)
            throw new IllegalNameException();

        return new ExpandedQName(nsName, local, prefix);
    }

    /**
     * push state on the stack
     */
    protected void
    pushState() {

        // push current qname and namespace definitions
        stateStack.push(elementName);
        currentNamespaces.push();
    }

    /**
     * Pop state off the stack
     */
    protected void
    popState() {
        // pop namespaces and qname
        currentNamespaces.pop();
        elementName = (String)stateStack.pop();
    }

    /****
     ****
     **** protected data
     ****
     ****/

    protected DocumentHandler documentHandler = null;
    protected ErrorHandler errorHandler = null;
    protected boolean doPIComments = false;

    // current state information
    protected String elementName;
    protected boolean startTagOpen = false;
    /**
     * attributeNames and attributeValues are parallel lists: entry i of one belongs with entry i
     * of the other.
     */
    protected List attributeNames = new ArrayList(16);
    protected List attributeValues = new ArrayList(16);

    // stack of state information
    protected NamespaceStack currentNamespaces = new NamespaceStack();
    /**
     * This holds the enclosing element names, one per open element.
     */
    protected Stack stateStack = new Stack();
    protected AttributeListImpl attrList = new AttributeListImpl();

    // stylesheet associated with handler
    protected Stylesheet stylesheet;

    // parser (if available), used for parse
    protected Parser parser = null;

    // source document (if available), used for parse
    protected Document sourceDocument = null;
}
