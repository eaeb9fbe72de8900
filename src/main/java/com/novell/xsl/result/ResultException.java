/*
 * Reports failures while producing results, either as a message looked up by key in the
 * Result_errors resource bundle and formatted with any arguments, or as a wrapped exception whose
 * text becomes the message.
 */
package com.novell.xsl.result;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
*
* ResultException is general exception class for any problem while processing the
* result handing portion of a transformation.
*
***
**/
public class ResultException extends Exception {
    public ResultException() {
        exception = null;
    }

    public ResultException(String key) {
        super(constructMessage(key, null));
        exception = null;
    }

    public ResultException(String key, String parm) {
        super(constructMessage(key, new String[] { parm }));
        exception = null;
    }

    public ResultException(Exception exception) {
        super(exception.toString());
        this.exception = exception;
    }

    public Exception getException() {
        return exception;
    }

    public static String constructMessage(String key, Object[] args) {
        ResourceBundle msgRes = ResourceBundle.getBundle("com.novell.xsl.result.Result_errors");
        try {
            key = msgRes.getString(key);
        } catch (MissingResourceException e) {
            // Only a key missing from the bundle falls back here; the key itself becomes the
            // message and any arguments are dropped.
            return key;
        }
        // Arguments fill numbered placeholders, so a pattern "bad {0}" with parm "x" yields "bad
        // x".
        return ((args == null) ? key : MessageFormat.format(key, args));
    }

    public static final String CANT_ENCODE_CHARACTER = "re1";

    private Exception exception;
}
