/*
 * Stand-in for com.jclark.xml.sax.CommentDriver, the SAX1 driver of James Clark's XP parser,
 * which is an outside library that no package registry serves. It is written over the JDK's own
 * SAX parser and gives SAXParserImpl, which loads this class by name, what it relied on: a SAX1
 * org.xml.sax.Parser that reports comments as processing instructions with a null target, and
 * the document under the system id it was given.
 */
package com.jclark.xml.sax;

import java.io.IOException;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.DocumentHandler;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.ext.LexicalHandler;
import org.xml.sax.helpers.XMLReaderAdapter;

/**
 * A SAX1 parser over the JDK's namespace-unaware, non-validating SAX2 reader. A comment outside
 * the DTD goes to the DocumentHandler as processingInstruction(null, text); comments inside the
 * DTD are dropped. A fatal error is reported to the ErrorHandler only, as the original did: when
 * the handler returns, parse returns too instead of throwing the error a second time.
 */
public class CommentDriver extends XMLReaderAdapter implements LexicalHandler
{
    public CommentDriver()
        throws SAXException
    {
        this(newReader());
    }


    private CommentDriver(XMLReader reader)
    {
        super(reader);

        this.reader = reader;
    }


    //=========================================================================
    // org.xml.sax.Parser
    //=========================================================================
    /**
     * Does nothing: messages come in the JDK's default locale.
     */
    public void setLocale(Locale locale)
    {
    }


    public void setDocumentHandler(DocumentHandler handler)
    {
        super.setDocumentHandler(handler);

        documentHandler = handler;
    }


    /**
     * The handler is wrapped so that parse knows when a fatal error has reached it.
     */
    public void setErrorHandler(final ErrorHandler handler)
    {
        super.setErrorHandler(new ErrorHandler()
        {
            public void warning(SAXParseException e)
                throws SAXException
            {
                handler.warning(e);
            }

            public void error(SAXParseException e)
                throws SAXException
            {
                handler.error(e);
            }

            public void fatalError(SAXParseException e)
                throws SAXException
            {
                handler.fatalError(e);

                fatalErrorReported = true;
            }
        });
    }


    public void parse(InputSource input)
        throws IOException, SAXException
    {
        fatalErrorReported = false;
        inDTD              = false;
        systemId           = input.getSystemId();

        reader.setProperty("http://xml.org/sax/properties/lexical-handler", this);

        try
        {
            super.parse(input);
        }
        catch(SAXParseException e)
        {
            // The JDK throws after the handler's fatalError has returned.
            if(!fatalErrorReported)
            {
                throw e;
            }
        }
    }


    //=========================================================================
    // org.xml.sax.ContentHandler
    //=========================================================================
    /**
     * The locator reports the document entity under the system id given to parse, which SAXtoDOM
     * keeps as the base URI; the JDK's reports the id it made absolute against the working
     * directory.
     */
    public void setDocumentLocator(final Locator locator)
    {
        final String documentId = locator.getSystemId();

        super.setDocumentLocator(new Locator()
        {
            public String getPublicId()
            {
                return locator.getPublicId();
            }

            public String getSystemId()
            {
                String id = locator.getSystemId();

                return (id != null && id.equals(documentId)) ? systemId : id;
            }

            public int getLineNumber()
            {
                return locator.getLineNumber();
            }

            public int getColumnNumber()
            {
                return locator.getColumnNumber();
            }
        });
    }


    //=========================================================================
    // org.xml.sax.ext.LexicalHandler
    //=========================================================================
    public void comment(char ch[], int start, int length)
        throws SAXException
    {
        if(!inDTD && documentHandler != null)
        {
            documentHandler.processingInstruction(null, new String(ch, start, length));
        }
    }


    public void startDTD(String name, String publicId, String systemId)
    {
        inDTD = true;
    }


    public void endDTD()
    {
        inDTD = false;
    }


    public void startEntity(String name)
    {
    }


    public void endEntity(String name)
    {
    }


    public void startCDATA()
    {
    }


    public void endCDATA()
    {
    }


    //=========================================================================
    // Private methods
    //=========================================================================
    private static XMLReader newReader()
        throws SAXException
    {
        try
        {
            return SAXParserFactory.newInstance().newSAXParser().getXMLReader();
        }
        catch(ParserConfigurationException e)
        {
            throw new SAXException(e);
        }
    }


    //=========================================================================
    // Private instance variables
    //=========================================================================
    private final XMLReader reader;
    private DocumentHandler documentHandler    = null;
    private boolean         fatalErrorReported = false;
    private boolean         inDTD              = false;
    private String          systemId           = null;
}
