/*
 * Builds DOM Documents by driving a SAX1 Parser whose class is named by a system property. Each
 * stream or reader parse clears the error list, attaches a SAXtoDOM handler and parses. It returns
 * the handler's result, or null after a fatal error or an I/O or SAX failure, whose message is
 * recorded. The String, InputSource and File overloads first set the context URI, which then
 * becomes the system id of the stream parse they delegate to. Error messages stay in one shared
 * list until the next parse clears it.
 */
package com.novell.xml.parser;

import com.novell.util.URIResolver;
import com.novell.xml.dom.DocumentImpl;
import com.novell.xml.sax.SAXtoDOM;
import com.novell.xml.util.XMLUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;
import java.util.Vector;

import org.w3c.dom.Document;
import org.xml.sax.HandlerBase;
import org.xml.sax.InputSource;
import org.xml.sax.Parser;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class SAXParserImpl
        implements XMLParser
{

    // fields of SAXParserImpl

    // error handler used
    private static class eHandler extends HandlerBase
    {
        /**
         * Static nested class, so the parser instance is passed in explicitly for the handler to
         * write its error list and fatal flag.
         */
        private final SAXParserImpl outer;
        private eHandler(SAXParserImpl outer)
        {
            this.outer = outer;
        }
        /**
         * Recoverable errors and warnings add no message and do not stop parse from returning a
         * document.
         */
        public void error (SAXParseException e)
        {
        }
        /**
         * Builds a message such as 'file:/a.xml': (12): text, omitting the system id part when it
         * is null and the line part when it is -1.
         */
        public void fatalError (SAXParseException e)
        {
            StringBuffer msg = new StringBuffer();
            String systemId = e.getSystemId();
            if (systemId != null)
            {

                msg.append('\'');
                msg.append(systemId);
                msg.append("': ");
            }
            if (e.getLineNumber() != -1)
            {
                msg.append('(');
                msg.append(e.getLineNumber());
                msg.append("): ");
            }
            msg.append(e.getLocalizedMessage());
            outer.errorList.addElement(msg.toString());
            // parse checks this flag after the parser returns and discards the result when it is
            // set.
            outer.fatalErrorDetected = true;
        }

        public void warning (SAXParseException e)
        {
        }

    }

    // context (local) URI from which to resolve.
    private URL contextURI = null;
    /**
     * Holds String messages, starting with room for 2 and growing by 2.
     */
    private Vector errorList = new Vector(2, 2);
    private final eHandler errorHandler = new eHandler(this);
    /**
     * Created while the instance is initialised, so a parser class that cannot be loaded makes the
     * constructor throw.
     */
    private final Parser parser = constructParser();
    private boolean fatalErrorDetected = false;
    private SAXtoDOM useConverter = null;


    // private methods of SAXParserImpl

    private static Parser constructParser()
    {
        // Lookup order: the com.novell.xml.parser property, then org.xml.sax.parser, then the
        // built-in default class name.
        String parserName = System.getProperty("com.novell.xml.parser");
        if (parserName == null)
            parserName = System.getProperty("org.xml.sax.parser");
        if (parserName == null)
            parserName = "com.jclark.xml.sax.CommentDriver";

        try
        {
            Class parserClass = Class.forName(parserName);
            return ((Parser)parserClass.newInstance());
        }
        catch (Throwable e)
        {
            // Any failure, including a class that is not a Parser, becomes a RuntimeException
            // carrying only the original exception's text.
            throw new RuntimeException(e.toString());
        }
    }



    // public methods of SAXParserImpl ---------------------------------------

    public SAXParserImpl()
    {
        try
        {
            parser.setLocale(Locale.getDefault());
            parser.setErrorHandler(errorHandler);
        }
        catch (SAXException e)
        {
            // A locale or handler setup failure is kept as a message, but the next stream parse
            // clears it.
            errorList.addElement(e.getLocalizedMessage());
        }
    }


    // parse an input stream.


    public Document parse(InputStream input)
    {
        try
        {
            if (parser == null)
                return null;

            errorList.removeAllElements();
            fatalErrorDetected = false;

            InputSource inputSource = new InputSource(input);
            // Without a context URI the system id is set to an empty string.
            inputSource.setSystemId((contextURI != null) ? contextURI.toString() : "");

             SAXtoDOM handler;

             // A converter given to setConverter is reused for every parse; otherwise each parse
             // builds into a new document.
             if (useConverter != null)
             {   
                handler = useConverter;
             }
             else
             {
                 handler = new SAXtoDOM(DocumentImpl.newDocument());
             }

             // Handlers are set on every call because the converter may have changed since the
             // last parse.
             parser.setDocumentHandler(handler);
             parser.setDTDHandler(handler);

             parser.parse(inputSource);
             if (fatalErrorDetected)
                 return null;

             return (handler.getResult());

         }
         catch (IOException e)
         {
             errorList.addElement(e.getLocalizedMessage());
             return null;
         }
         catch (SAXException e)
         {
             errorList.addElement(e.getLocalizedMessage());
             return null;
         }
    }


    /**
     * Follows the same steps as the InputStream overload, but reads characters instead of bytes.
     */
    public Document parse(Reader input)
    {
        try
        {
            if (parser == null)
                return null;

            errorList.removeAllElements();
            fatalErrorDetected = false;

            InputSource inputSource = new InputSource(input);
            inputSource.setSystemId((contextURI != null) ? contextURI.toString() : "");

            SAXtoDOM handler;

            if (useConverter != null)
            {
                handler = useConverter;
            }
            else
            {
                handler = new SAXtoDOM(DocumentImpl.newDocument());
            }

            parser.setDocumentHandler(handler);
            parser.setDTDHandler(handler);

            parser.parse(inputSource);
            if (fatalErrorDetected)
                return null;

            return (handler.getResult());

        }
        catch (IOException e)
        {
            errorList.addElement(e.getLocalizedMessage());
            return null;
        }
        catch (SAXException e)
        {
            errorList.addElement(e.getLocalizedMessage());
            return null;
        }
    }


    /**
     * The uri is resolved against the current directory before opening, so relative names work and
     * the resolved URL serves as the system id.
     */
    public Document parse(String uri)
    throws FileNotFoundException, IOException, MalformedURLException
    {
        // handle resolving uri's using setContextURI method

        setContextURI(uri);

        return parse(contextURI.openStream());
    }


    /**
     * A byte stream is preferred over a character stream, and the system id is opened only when
     * neither is present.
     */
    public Document parse(InputSource inputSource)
    throws FileNotFoundException, IOException
    {
        // The context is set first so that the stream parse uses the input source's resolved
        // system id.
        setContextURI(inputSource.getSystemId());

        if (inputSource.getByteStream() != null)
        {
            return parse(inputSource.getByteStream());
        }
        else if (inputSource.getCharacterStream() != null)
        {
            return parse (inputSource.getCharacterStream());
        }
        else
        {
            return parse(inputSource.getSystemId());
        }
    }


    public Document parse(File file)
    throws FileNotFoundException
    {
        try
        {
            // The file's own URI is the context; a malformed one leaves the old context in place.
            setContextURI(file.toURI().toString());
        }
        catch (MalformedURLException e)
        {
        }

        // A file that cannot be opened throws FileNotFoundException before any parse state is
        // reset.
        return parse(new FileInputStream(file));
    }


    /**
     * Passing null returns to building a new document per parse.
     */
    public void setConverter(SAXtoDOM converter)
    {
        this.useConverter = converter;
    }


    /**
     * A MalformedURLException from the URL constructor propagates and leaves the previous context
     * unchanged.
     */
    public void setContextURI(String uri) throws MalformedURLException
    {
        // Do URI resolving here.
        URL fileBase = XMLUtil.filenameToURL(".");

        String resolvedURI = URIResolver.resolveURI(uri, fileBase.toString());

        contextURI = new URL(resolvedURI);
    }

    /**
     * True after a fatal parse error, an I/O or SAX failure, or a setup failure that no later
     * parse has cleared.
     */
    public boolean anyErrors()
    {
        return (!errorList.isEmpty());
    }

    public Vector getErrorMsgs()
    {
        // Returns the live list, so later parses change what the caller holds.
        return errorList;
    }

    /**
     * Joins messages with newlines and no trailing one, for example "a\nb" for two messages, or ""
     * when there are none.
     */
    public String getErrorMsgString()
    {
        if (anyErrors())
        {
            StringBuffer buffer = new StringBuffer();

            for (int i = 0; i < errorList.size(); i++)
            {
                buffer.append((String)errorList.elementAt(i));
                if (i < (errorList.size() - 1)) buffer.append('\n');
            }

            return buffer.toString();
        }
        else
        {
            return "";
        }
    }

    public void reportErrorMsgs (OutputStream out)
    {
        // The writer is flushed but not closed, so the caller's stream stays open.
        PrintWriter writer = new PrintWriter(out);

        for (int i=0; i < errorList.size(); i++)
        {
            String msg = (String)errorList.elementAt(i);

            writer.println(msg);
        }
        writer.flush();
    }

}
