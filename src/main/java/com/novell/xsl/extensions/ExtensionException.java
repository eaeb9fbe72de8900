package com.novell.xsl.extensions;

import com.novell.xsl.process.ProcessException;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * An <code>ExtensionException</code> is a <code>ProcessException</code>
 * generated for an error in the extension module.  This exception will
 * carry an internal message code and optional parameters.  The class can
 * turn the internal error code and parameters into a localized message.
 *
 * @see		ProcessException
 */

public class ExtensionException extends ProcessException
	{
	
	/** Error Code definitions */
	public static final String MULTIPLE_JAVA_CONSTRUCTORS 				= "ee1";
	/**
	 * Each code is a key in the Extension_errors resource bundle.
	 */
	public static final String MULTIPLE_JAVA_METHODS 					= "ee2";
	public static final String NO_EXTENSION_FUNCTION_FOUND				= "ee3";
	public static final String NO_ECMASCRIPT_INTERPRETER				= "ee4";
	
	
	/**
	 *  create an <code>ExtensionException</code> using the
	 *  specified information.
	 *
	 *  @param key    the property key for the message
	 */
	public ExtensionException(String key)
		{
		// The cast selects the Object[] overload. Null parameters return the message pattern
		// unformatted.
		super(constructMessage (key, (Object[]) null));
		}

	/**
	 *  create an <code>ExtensionException</code> using the
	 *  specified information.
	 *
	 *  @param key    the property key for the message
	 *  @param parm0 param used in creating message
	 */
	public ExtensionException (String key, String parm0)
		{
		super(constructMessage(key, new String[] {parm0}));
		}

	/**
	 *  create an <code>ExtensionException</code> using the
	 *  specified information.
	 *
	 *  @param key    the property key for the message
	 *  @param parm0 param used in creating message
	 *  @param parm1 param used in creating message
	 */
	public ExtensionException (String key, String parm0, String parm1)
		{
		super(constructMessage (key, new String[] {parm0, parm1}));
		}

	/**
	 *  create an <code>ExtensionException</code> using the
	 *  specified information.
	 *
	 *  @param key    the property key for the message
	 *  @param parms  parms used in creating message
	 */
	public ExtensionException(String key, Object[] parms)
		{
		super(constructMessage(key, parms));
		}
	
	/*
	 * Constructs a localized message, given the locale-specific message string 
	 * from the Extension_errors resource bundle corresponding to the given 
	 * key, and substituting the applicable parameters.
	 */
	public static String constructMessage(String key, Object[] parms)
		{
		// The bundle is looked up on each call, for the default locale.
		ResourceBundle bundle = ResourceBundle.getBundle("com.novell.xsl.extensions.Extension_errors");
		try
			{
			key = bundle.getString(key);
			// When parms is null, the pattern is returned as is, so quotes and braces in it are
			// not processed.
			return (parms == null) ? key : MessageFormat.format(key, parms);
			}
			
		/* if the key is not in this bundle, fall back to the
		   process error messages. */
		catch (MissingResourceException ex)
			{
			// key still holds the original code here, because getString threw before the
			// assignment.
			return ProcessException.constructMessage(key, parms);
			}
		}
	}
