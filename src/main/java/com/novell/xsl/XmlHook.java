package com.novell.xsl;

import org.w3c.dom.Document;

/**
 * A hook a client can register with Stylesheet.setXmlHook to see, and
 * possibly replace, each document the processor parses: included and
 * imported stylesheet documents, and documents loaded by the document()
 * function.
 * <p>
 */
public interface XmlHook
{
	/**
	 * Process a newly parsed document.
	 *
	 * @param doc the parsed document.
	 * @return the document to use in its place (may be doc itself).
	 */
	public Document processDocument (Document doc);
}
