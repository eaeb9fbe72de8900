package com.novell.xml.xpath;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The base class for all XPath exceptions, thrown while parsing or evaluating
 * an expression. The reason is a message key looked up in the resource bundle
 * com.novell.xml.xpath.XPath_errors; a reason that is not a key is the message itself.
 */
public class XPathException
	extends Exception
{
	public XPathException(String reason)
	{
		// The one-argument form passes null params, so the stored text is returned unformatted.
		super(getString(reason, null));
	}

	public XPathException(String reason, String sub)
	{
		// The single substitution fills {0} in the message.
		super(getString(reason, new String[] { sub }));
	}

	public XPathException(String reason, String[] subs)
	{
		super(getString(reason, subs));
	}

	/**
	 * Looks up the message for the given key and formats it with the parameters.
	 *
	 * @param key Key used to look up the message.
	 * @param params Values to insert in the message text, or null.
	 * @return The message, or the key itself when the bundle has no such key.
	 */
	public static String getString(String key, Object[] params)
	{
		// The bundle is looked up on every call, using the default locale.
		ResourceBundle bundle = ResourceBundle.getBundle("com.novell.xml.xpath.XPath_errors");
		// The bundle lookup above is outside the try. A missing bundle therefore throws
		// MissingResourceException out of the constructor instead of falling back to the key.
		String msg;
		try
		{
			msg = bundle.getString(key);
		}
		catch (MissingResourceException e)
		{
			// A missing key becomes the message itself, so ready-made text passes through.
			return key;
		}
		// Without parameters the text is returned as stored, so quotes and braces in it are not
		// processed by MessageFormat.
		return (params == null) ? msg : MessageFormat.format(msg, params);
	}
}
