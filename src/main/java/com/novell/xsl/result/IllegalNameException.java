package com.novell.xsl.result;

/**
*
* IllegalNameException is thrown by a result handler when an illegal
* character sequence was included in a name.
*
***
**/
public class IllegalNameException extends ResultException {
    /**
     * Carries no message, so the exception type alone gives the cause.
     */
    public IllegalNameException() {
        super();
    }
}
