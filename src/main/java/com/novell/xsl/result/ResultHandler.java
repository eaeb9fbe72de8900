package com.novell.xsl.result;

import com.novell.xml.util.NamespaceName;

/**
*
* ResultHandler receives the result tree of a transformation as a stream of
* SAX-like events.  startDocument and endDocument bracket a transformation;
* namespace is called right after startElement, and attribute before any
* child of the element has been added.  A namespace URI of "" means none.
*
***
**/
public interface ResultHandler
{
	/**
	*
	* Receive notification of the start of the document.
	*
	***
	* @exception com.novell.xsl.result.ResultException general
	*	result processing exception
	*
	**/
	public void
	startDocument()
		throws ResultException;

	/**
	*
	* Receive notification of the end of the document.
	*
	***
	* @exception com.novell.xsl.result.ResultException general
	*	result processing exception
	*
	**/
	public void
	endDocument()
		throws ResultException;

	/**
	*
	* Receive notification of the beginning of an element.
	*
	***
	* @param name element name
	* @param namespaceURI namespace URI
	*
	* @exception com.novell.xsl.result.IllegalNameException an illegal character
	*	sequence was included in a name
	* @exception com.novell.xsl.result.IllegalNodeException a node of the specified
	*	type cannot be created at the current point
	* @exception com.novell.xsl.result.ResultException general result processing
	*	exception
	*
	**/
	public void
	startElement(String name, String namespaceURI)
		throws com.novell.xsl.result.IllegalNameException,
		com.novell.xsl.result.IllegalNodeException,
		com.novell.xsl.result.ResultException;

	/**
	*
	* Receive notification of the end of an element.
	*
	***
	* @param name element name
	*
	* @exception com.novell.xsl.result.ResultException general result processing
	*	exception
	*
	**/
	public void
	endElement(String name)
		throws ResultException;

	/**
	*
	* Receive notification of an attribute.
	*
	***
	* @param name attribute name
	* @param value attribute value
	*
	* @exception com.novell.xsl.result.AttributeAfterChildException attribute nodes
	*	cannot be added after a child has been added
	* @exception com.novell.xsl.result.IllegalNameException an illegal character
	*	sequence was included in a name
	* @exception com.novell.xsl.result.IllegalNodeException a node of the specified
	*	type cannot be created at the current point
	* @exception com.novell.xsl.result.ResultException general result processing
	*	exception
	*
	**/
	public void
	attribute(String name, String value)
		throws com.novell.xsl.result.AttributeAfterChildException,
		com.novell.xsl.result.IllegalNameException,
		com.novell.xsl.result.IllegalNodeException,
		com.novell.xsl.result.ResultException;

	/**
	*
	* Receive notification of character data.
	*
	***
	* @param data character data
	*
	* @exception com.novell.xsl.result.IllegalNodeException a node of the specified
	*	type cannot be created at the current point
	* @exception com.novell.xsl.result.ResultException general result processing
	*	exception
	*
	**/
	public void
	characters(String data)
		throws com.novell.xsl.result.IllegalNodeException,
		com.novell.xsl.result.ResultException;

	/**
	*
	* Receive notification of a processing instruction.
	*
	***
	* @param target processing instruction target
	* @param value processing instruction data
	*
	* @exception com.novell.xsl.result.IllegalNameException an illegal character
	*	sequence was included in a name
	* @exception com.novell.xsl.result.IllegalNodeException a node of the specified
	*	type cannot be created at the current point
	* @exception com.novell.xsl.result.ResultException general result processing
	*	exception
	*
	**/
	public void
	processingInstruction(String target, String value)
		throws com.novell.xsl.result.IllegalNameException,
		com.novell.xsl.result.IllegalNodeException,
		com.novell.xsl.result.ResultException;

	/**
	*
	* Receive notification of a comment.
	*
	***
	* @param value comment text
	*
	* @exception com.novell.xsl.result.IllegalNodeException a node of the specified
	*	type cannot be created at the current point
	* @exception com.novell.xsl.result.ResultException general result processing
	*	exception
	*
	**/
	public void
	comment(String value)
		throws com.novell.xsl.result.IllegalNodeException,
		com.novell.xsl.result.ResultException;

	/**
	*
	* Receive notification of a namespace.
	*
	***
	* @param prefix namespace prefix
	* @param name namespace URI
	*
	* @exception com.novell.xsl.result.IllegalNodeException a node of the specified
	*	type cannot be created at the current point
	* @exception com.novell.xsl.result.ResultException general result processing
	*	exception
	*
	**/
	public void
	namespace(String prefix, NamespaceName name)
		throws com.novell.xsl.result.IllegalNodeException,
		com.novell.xsl.result.ResultException;
}
