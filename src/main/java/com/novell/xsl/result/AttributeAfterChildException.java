package com.novell.xsl.result;

/**
*
* AttributeAfterChildException is thrown by a result handler when an
* attribute is added after a child has been added to the element.
*
***
**/
public class AttributeAfterChildException extends ResultException {
    /**
     * Carries no message, so the exception type alone gives the cause.
     */
    public AttributeAfterChildException() {
        super();
    }
}
