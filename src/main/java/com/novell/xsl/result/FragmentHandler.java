package com.novell.xsl.result;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;

/**
*
* FragmentHandler is a DOMResultHandler that builds its output into a new
* DocumentFragment instead of a document, as needed for the result tree
* fragment of a variable, parameter or message.  The nodes are created by
* the given document.  startDocument and endDocument do nothing, so the
* document is left as it is and the result stays in the fragment.
*
***
**/
public class FragmentHandler extends DOMResultHandler
{
	/**
	*
	* Create a handler that builds into a new fragment of the given document.
	*
	***
	* @param nodeFactory document that creates the nodes
	*
	**/
	public
	FragmentHandler(Document nodeFactory)
	{
		super(nodeFactory);
		// The fragment belongs to the given document but is not placed in it.
		fragment = nodeFactory.createDocumentFragment();
		// Output starts at the fragment, so every node built lands in it and not in the document.
		currentNode = fragment;
	}

	/**
	 * Left empty so the shared document is never reset by a fragment's start.
	 */
	public void
	startDocument()
	{
	}

	public void
	endDocument()
	{
	}

	/**
	*
	* Get the fragment built so far.
	*
	***
	* @return the fragment
	*
	**/
	public DocumentFragment
	getFragment()
	{
		return fragment;
	}

	/****
	****
	**** private data
	****
	****/

	private DocumentFragment fragment;
}
