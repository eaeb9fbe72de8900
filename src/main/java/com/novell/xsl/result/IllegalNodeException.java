package com.novell.xsl.result;

/**
*
* IllegalNodeException is thrown by a result handler when a node of the
* specified type cannot be created at the current point.
*
***
**/
public class IllegalNodeException extends ResultException {
    /**
     * Carries no message, so the exception type alone gives the cause.
     */
    public IllegalNodeException() {
        super();
    }
}
