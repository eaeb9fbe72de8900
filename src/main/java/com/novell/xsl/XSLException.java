package com.novell.xsl;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class XSLException extends java.lang.Exception
{
	public static final String ERROR_PROLOGUE = "e1";
	public static final String WARNING_PROLOGUE = "e2";
	public static final String STYLESHEET_PARM_ERROR = "e3";
	public static final String INVALID_RESULT_HANDLER = "e4";

	/**
	 * XSLException is used to report errors.
	 *
	 * The ControlFlow class used during stylesheet construction throws
	 * an exception to abort the construction.
	 *
	 * The XSLErrorHandler uses it to report Errors from a missing or corrupt
	 * stylesheet application.
	 */
	public XSLException ()
	{
		super ();
		// An exception built without arguments counts as an error.
		noError = false;
	}

	/**
	 * Construct an XSLException with a message key
	 */
	public XSLException (String msgkey)
	{
		super (constructMessage (msgkey, null));
		noError = false;
	}
	/**
	 * Construct an XSLException with a message key and one parameter
	 */
	public XSLException (String msgkey, String parm1)
	{
		super (constructMessage (msgkey, new String[]{parm1}));
		noError = false;
	}
	/**
	 * Construct a non-Error XSLException with a message key
	 */
	public XSLException (String msgkey, boolean noError)
	{
		super (constructMessage (msgkey, null));
		this.noError = noError;
	}
	/**
	 * "isError" is the reverse of "noError".
	 */
	public boolean isError ()
	{
		return !noError;
	}

	public static String constructMessage (String msgkey, Object [] parms)
	{
		// The bundle is looked up on every call, using the default locale.
		ResourceBundle bundle = ResourceBundle.getBundle ("com.novell.xsl.Stylesheet_errors");
		String msg;
		try
		{
			msg = bundle.getString (msgkey);
		}
		catch (MissingResourceException e)
		{
			// A missing key becomes the message itself, so callers always get a non-null string.
			return msgkey;
		}
		// Without parameters the text is returned as stored, so quotes and braces in it are not
		// processed by MessageFormat.
		return (parms == null) ? msg : MessageFormat.format (msg, parms);
	}

	private boolean noError;
}
