package com.novell.xsl.debug;

/**
 * A runtime exception thrown when an assertion is found to be false.
 */
public class AssertionException extends RuntimeException {
    
    /**
     * Create an AssertionException with the specified description.
     * @param description the desription of the assertion
     */
    public AssertionException(String description) {
        // This is unchecked, so an assertion can fail inside methods that declare no exceptions.
        super(description);
    }
}
