package com.novell.xml.parser;

/**
 * Hands out the XMLParser in use, a SAXParserImpl.
 */
public class XMLParserFactory
{
    /**
     * @return a new parser
     */
    public static XMLParser newParser()
    {
        // Each call builds a new parser; none is cached or reused.
        return new SAXParserImpl();
    }
}
