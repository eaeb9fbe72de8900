package com.novell.xsl.result;

import org.w3c.dom.Document;

/**
*
* DOMResult is implemented by result handlers that build the result tree
* into a DOM document.
*
***
**/
public interface DOMResult
{
	/**
	*
	* Get the DOM document the result is built into.
	*
	***
	* @return document being built
	*
	**/
	public Document
	getDocument();
}
