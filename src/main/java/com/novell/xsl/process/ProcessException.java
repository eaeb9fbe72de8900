/*
 * An XSLException whose message comes from a resource bundle. Callers pass one of the "peN" keys
 * with up to two string arguments or an argument array; constructMessage looks the key up and
 * fills in the arguments.
 */
package com.novell.xsl.process;

import com.novell.xsl.XSLException;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class ProcessException extends XSLException {

    /**
     * Each constant is a key into the Process_errors bundle rather than the message text.
     */
    public static final String NO_CURRENT_TEMPLATE_RULE    = "pe1";
    public static final String EXPRESSION_ERROR            = "pe2";
    public static final String ATTRIBUTE_SET_CIRCULAR      = "pe3";
    public static final String ATTRIBUTE_SET_NOT_FOUND     = "pe4";
    public static final String INVALID_NAME                = "pe5";
    public static final String ATTRIBUTE_AFTER_CHILD       = "pe6";
    public static final String INVALID_PARENT              = "pe7";
    public static final String RESULT_HANDLER_ERROR        = "pe8";
    public static final String NOT_FOUND                   = "pe9";
    public static final String INVALID_VALUE               = "pe10";
    public static final String MESSAGE_TERMINATION         = "pe11";
    public static final String INFINITE_LOOP               = "pe12";
    public static final String CIRCULAR_DEFINITION         = "pe13";
    public static final String INVALID_SORT_ORDER          = "pe14";
    public static final String INVALID_SORT_DATATYPE       = "pe15";
    public static final String INVALID_SORT_CASEORDER      = "pe16";
    public static final String UNKNOWN_EXTENSION_ELEMENT   = "pe17";
    public static final String INVALID_LANGUAGE            = "pe18";
    public static final String UNSUPPORTED_SORT_DATATYPE   = "pe19";
    
    public ProcessException(String key) {

        super(constructMessage(key, null));
    }

    public ProcessException(String key, String parm0) {

        super(constructMessage(key, new String[] { parm0 }));
    }

    public ProcessException(String key, String parm0, String parm1) {

        super(constructMessage(key, new String[] { parm0, parm1 }));
    }

    public ProcessException(String key, Object[] parms) {

        super(constructMessage(key, parms));
    }

    /**
     * A key missing from the bundle falls back to XSLException.constructMessage with the raw key
     * and the same arguments. ResourceBundle.getBundle sits outside the try, so a missing bundle
     * is not handled here.
     */
    public static String constructMessage(String key, Object[] parms) {

        ResourceBundle bundle = ResourceBundle.getBundle("com.novell.xsl.process.Process_errors");

        try {
            key = bundle.getString(key);
        } catch (MissingResourceException e) {
            return XSLException.constructMessage(key, parms);
        }
        // Without arguments the pattern is returned as is, so MessageFormat does not process its
        // quotes or braces; with arguments, {0} and {1} take parms[0] and parms[1].
        return (parms == null) ? key : MessageFormat.format(key, parms);
    }
}
