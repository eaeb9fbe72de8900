package com.novell.xsl.debug;

/**
 * Provides an assert method that is only implemented
 * when assertions are enabled.
 */
public final class Assert {
    private Assert() {}

    /**
     * Assertions are enabled.
     */
    public static final boolean ENABLED = true;
    
    /**
     * Throw an AssertionException if the argument is false
     * @param assertion the assertion that should be true
     * @param description a description of the assertion
     */
    public static void assertCondition(boolean assertion, String description) {
        // This check runs whether or not ENABLED is set, so callers that want to skip a check must
        // test ENABLED themselves.
        if (!assertion) {
            throw new AssertionException(description);
        }
    }

    /**
     * Throw an AssertionException if a method is called that code 
     * thought should never be called.
     */
    public static void assertNotReached() {
        // Always throws. Place a call only where control flow must never arrive.
        throw new AssertionException("statement should never have been reached");
    }
}
