package com.novell.xml.xpath;

import com.novell.xml.util.ExpandedQName;

/**
 * The <code>FunctionLibrary</code> interface is used to distinguish
 * a class as a container for functions.  When a function is
 * needed, an object that implements this interface must be able to return the
 * function, if it exists in the library.
 *
 */
public interface FunctionLibrary {
    /**
     * Gets the specified function. The function must be a subclass of
     * <code>com.novell.xml.xpath.Function</code>.
     *
     * @param name the expanded name of the function to look for.
     * @return the function.
     * @throws XPathParserException if there is a problem in finding the function.
     *
     * @see Function
     */
    Function getFunction(ExpandedQName name) throws XPathParserException;

    /**
     * Returns true if the named function exists in this library.
     *
     * @param context the expression context.
     * @param name the expanded name of the function to check for.
     * @return true if exists, false else.
     */
    boolean isFunctionAvailable(ExpressionContext context, ExpandedQName name);

    /**
     * Adds a function to the function library.
     *
     * @param function the function to add or override.
     */
    void addFunction(Function function);

}
