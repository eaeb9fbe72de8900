package com.novell.xsl.result;

import java.io.OutputStream;

/**
*
* Serializer is implemented by result handlers that write the result tree
* to a byte stream, controlled by a set of SerializerOptions.
*
***
**/
public interface Serializer
{
	/**
	*
	* Get the options being used with serialization.  The options can be
	* modified and placed back into the serializer.
	*
	***
	* @return serializer options being used
	*
	**/
	public SerializerOptions
	getOptions();

	/**
	*
	* Set the options to use with serialization.
	*
	***
	* @param options serializer options to use
	*
	**/
	public void
	setOptions(SerializerOptions options);

	/**
	*
	* Get the document stream being serialized.
	*
	***
	* @return current output stream
	*
	**/
	public OutputStream
	getStream();

	/**
	*
	* Set the document stream to be serialized.  This is required before
	* any of the SAX-style methods are called.
	*
	***
	* @param stream output stream being used
	*
	**/
	public void
	setStream(OutputStream stream);

	/**
	*
	* Specify whether the character data passed after this call has already
	* been escaped and must not be escaped again.
	*
	***
	* @param raw true if subsequent text is already escaped
	*
	**/
	public void
	noTextEscaping(boolean raw);
}
