package com.novell.xml.parser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Parses XML into a DOM Document. Parse errors do not throw: the parse returns null after a fatal
 * error, and the messages are kept until the next parse.
 */
public interface XMLParser
{
    /**
     * Parses the document at uri, which is resolved against the current directory and becomes
     * the context URI.
     */
    public Document parse(String uri)
    throws IOException;


    /**
     * Parses a stream, with the context URI as its system id.
     */
    public Document parse(InputStream input);


    /**
     * Parses from the source's byte stream, else its character stream, else its system id.
     */
    public Document parse(InputSource inputSource)
    throws IOException;


    /**
     * Sets the URI that relative references in the parsed documents are resolved against.
     */
    public void setContextURI(String uri) throws MalformedURLException;


    /**
     * @return whether the last parse recorded any error
     */
    public boolean anyErrors();


    /**
     * @return the error messages of the last parse, one a line, or "" if there were none
     */
    public String getErrorMsgString();


    /**
     * Prints the error messages of the last parse to out, one a line.
     */
    public void reportErrorMsgs(OutputStream out);
}
