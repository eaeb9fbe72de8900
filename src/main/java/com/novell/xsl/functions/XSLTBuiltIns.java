package com.novell.xsl.functions;

import com.novell.xml.xpath.FunctionLibrary;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Holds the shared registration of the XSLT built-in functions and their message lookup.
 */
public final class XSLTBuiltIns
{
/**
 * Message IDs looked up in the Functions_errors resource bundle.
 */
static final String DECIMAL_FORMAT_NOT_FOUND = "fe1";
static final String KEY_NOT_FOUND = "fe2";

	private XSLTBuiltIns()
	{
		// This is a top-level, non-instantiable class.
	}


	/**
	 * Adds every XSLT built-in function to the given library; a new built-in must be added here to
	 * be callable.
	 */
	public static final void addBuiltIns(FunctionLibrary destLib)
	{
		destLib.addFunction(new xsltCurrent());
		destLib.addFunction(new xsltDocument());
		destLib.addFunction(new xsltElementAvailable());
		destLib.addFunction(new xsltFunctionAvailable());
		destLib.addFunction(new xsltFormatNumber());
		destLib.addFunction(new xsltGenerateId());
		destLib.addFunction(new xsltKey());
		destLib.addFunction(new xsltSystemProperty());
		destLib.addFunction(new xsltUnparsedEntityURI());
	}


	// Construct error/warning message from resource bundle message. If the
	// message isn't found, then return the specified message.
	static String constructMessage(String messageID, Object[] replaceArgs)
	{
		ResourceBundle messages = ResourceBundle.getBundle("com.novell.xsl.functions.Functions_errors");

		try
		{
			// On success the ID is replaced by the message text.
			messageID = messages.getString(messageID);
		}
		catch (MissingResourceException e)
		{
			// Message not found, return the message ID.
			return (messageID);
		}

		// With no arguments the text is returned unformatted, so quote characters in it are not
		// processed by MessageFormat.
		if (replaceArgs == null)
		{
			return (messageID);
		}
		else
		{
			return (MessageFormat.format(messageID, replaceArgs));
		}
	}
}
