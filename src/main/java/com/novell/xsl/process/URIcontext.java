package com.novell.xsl.process;

import java.net.URL;

import org.w3c.dom.Node;

/**
 * Keeps the base URI of each document taking part in a transformation,
 * so that relative URIs found in its nodes can be resolved.
 */
public interface URIcontext {

   /**
    * Returns the base URI of the document holding the given node, or null
    * if none was recorded.
    */
    public URL getBaseURI(Node node);

   /**
    * Records the base URI of the document holding the given node.
    */
    public void addBaseURI(Node node, URL baseURI);
}
