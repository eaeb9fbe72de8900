package com.novell.xsl.pattern;

import com.novell.xml.xpath.XPathParserException;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Exception that is thrown for syntactical errors encountered during pattern parsing.
 */
public class PatternParserException extends XPathParserException
{
  // Error key constants used for internationalization
  public static String NO_VARIABLE_REFS	= "ppe1";
  public static String NO_CURRENT_FUNC	= "ppe2";
  public static String BAD_ID_KEY		= "ppe3";
  public static String BAD_AXIS			= "ppe4";


  /**
   * Constructor given a error message key.
   * The resource bundle com.novell.xsl.pattern.Pattern_errors
   * is used to look up an error message for the key.
   *
   * @param errorKey Key used to look up error message.
   */
  public PatternParserException(String errorKey)
  {
    super(constructMessage(errorKey, null));
  }

  public PatternParserException(String errorKey, String element)
  {
    super(constructMessage(errorKey, new String[] { element }));
  }

  public PatternParserException(String errorKey, String[] elements)
  {
    super(constructMessage(errorKey, elements));
  }

  public PatternParserException(String errorKey, char ch)
  {
    super(constructMessage(errorKey, new String[] { String.valueOf(ch) }));
  }

  /**
   * Helper method that looks up the message for the given error
   * key of the message and formats it, if needed, with the
   * supplied message elements.
   *
   * @param errorKey Key used to look up error message.
   * @param messageElements Message elements to insert in the message text.
   */
  public static String constructMessage(String errorKey, Object[] messageElements)
  {
    // Pattern-specific keys are looked up first; a key missing here falls back to the general
    // XPath messages.
    ResourceBundle bundle = ResourceBundle.getBundle("com.novell.xsl.pattern.Pattern_errors");
    try
    {
      String baseMessage = bundle.getString(errorKey);
      return MessageFormat.format(baseMessage, messageElements);
    }
    catch (MissingResourceException e)
    {
      return XPathParserException.getString(errorKey, messageElements);
    }
  }
}
