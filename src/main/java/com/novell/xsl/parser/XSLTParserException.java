package com.novell.xsl.parser;

import com.novell.xsl.XSLException;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class XSLTParserException extends XSLException
  {
  /**
   * The values are keys into the StylesheetParser_errors bundle; renaming one breaks its message
   * lookup.
   */
  public static final String VARIABLE_NOT_DEFINED                       = "spe1";
  public static final String NO_DOCUMENT_ELEMENT                         = "spe2";
  public static final String MUST_OCCUR_FIRST                            = "spe3";
  public static final String INVALID_CONTENT                             = "spe4";
  public static final String MISSING_REQUIRED_ATTRIBUTE                  = "spe5";
  public static final String INVALID_ATTRIBUTE                           = "spe6";
  public static final String DUPLICATE_NAME                              = "spe7";
  public static final String DUPLICATE_DEFAULT                           = "spe8";
  public static final String CIRCULAR_REFERENCE                          = "spe9";
  public static final String ONE_PREFIX_ALLOWED                         = "spe10";
  public static final String TEMPLATE_NO_NAME_OR_MATCH                       = "spe11";
  public static final String TEMPATE_MODE_NO_MATCH                       = "spe12";
  public static final String ILLEGAL_SHADOW                              = "spe13";
  public static final String MISSING                                     = "spe14";
  public static final String VARIABLE_SELECT_AND_CONTENT                 = "spe15";
  public static final String MUST_BE_NODE_SET_EXPR                       = "spe16";
  public static final String NO_NAMESPACE_URI                            = "spe17";
  public static final String INVALID_QNAME                               = "spe18";
  public static final String INVALID_ATTRIBUTE_VALUE                     = "spe19";
  public static final String ATTRIBUTE_EXPR_ERROR                         = "spe20";
  public static final String NO_VARIABLES_ALLOWED                         = "spe21";
  public static final String NO_STYLESHEET_PI                            = "spe22";
  public static final String NO_STYLESHEET_TYPE                          = "spe23";
  public static final String SCRIPT_HREF_AND_CONTENT                     = "spe24";

  /**
   * Creates an exception with the message for the given key.
   */
  public XSLTParserException(String key)
    {
    // A null parameter array makes the bundle text be used without formatting.
    super(constructMessage(key, null));
    }

  /**
   * Creates an exception with the message for the given key and parameter.
   */
  public XSLTParserException(String key, String parm0)
    {
    super(constructMessage(key, new String[]{parm0}));
    }

  /**
   * Creates an exception with the message for the given key and parameters.
   */
  public XSLTParserException(String key, String parm0, String parm1)
    {
    super(constructMessage(key, new String[] {parm0, parm1}));
    }

  /**
   * Creates an exception with the message for the given key and parameters.
   */
  public XSLTParserException(String key, Object[] parms)
    {
    super(constructMessage(key, parms));
    }

  /**
   * Looks up the message for the key in the parser's error bundle and
   * formats it with the parameters. Keys not found there are passed on to
   * <code>XSLException.constructMessage()</code>.
   */
  public static String constructMessage(String key, Object[] parms)
    {
    // Looked up on every call using the default locale.
    ResourceBundle rb
      = ResourceBundle.getBundle("com.novell.xsl.parser.StylesheetParser_errors");
    try
     {
     // The key is replaced by its message text, which is then used as the format pattern.
     key = rb.getString(key);
     }
    catch (MissingResourceException e)
     {
     // note the superclass method of the same name
     return XSLException.constructMessage(key, parms);
     }
    // MessageFormat treats single quotes and braces in the message as syntax, e.g. {0} becomes
    // parms[0].
    return parms == null ? key : MessageFormat.format(key, parms);
    }

  } // class XSLTParserException
