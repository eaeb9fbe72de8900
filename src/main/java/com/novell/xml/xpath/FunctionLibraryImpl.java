package com.novell.xml.xpath;

import com.novell.xml.util.ExpandedQName;

import java.util.HashMap;
import java.util.Map;

/**
 * A <code>FunctionLibrary</code> that keeps its functions in a map
 * keyed by their expanded names.
 *
 */
public class FunctionLibraryImpl implements FunctionLibrary {

    //-------------------------------------------------------------------------

    /**
     * Gets the specified function.
     *
     * @param name the expanded name of the function to look for.
     * @return the function.
     * @throws XPathParserException if the function is not found.
     */
    public Function getFunction(ExpandedQName name) throws XPathParserException
    {
        try {
            Function function = findFunction(name);

            // A missing name and a lookup that fails with an exception are both reported as pe12,
            // which carries the qualified name.
            if (function == null) {
                throw new XPathParserException("pe12", name.getQName());
            }

            return function;
        }
        catch (ClassCastException e) {
        }
        catch (NullPointerException e) {
        }

        throw new XPathParserException("pe12", name.getQName());
    }

    /**
     * Returns true if the named function exists in this library.
     *
     * @param context the expression context.
     * @param name the expanded name of the function to check for.
     * @return true if exists, false else.
     */
    public boolean isFunctionAvailable(ExpressionContext context, ExpandedQName name) 
    {
        return findFunction(name) != null;
    }

    /**
     * Adds a function to the function library.
     *
     * @param function the function to add or override.
     */
    public void addFunction(Function function)
    {
        // Adding a function under an existing name replaces the older entry, so the last one added
        // wins.
        functions.remove(function.getSignature().getName());
        functions.put(function.getSignature().getName(), function);
    }

    //-------------------------------------------------------------------------

    /**
     * Finds and returns the specified function
     * @param name the expanded name of the function to look for.
     * @return the function if found, null else.
     */
    protected Function findFunction(ExpandedQName name)
    {
        // Lookup relies on ExpandedQName equality and hash code, and returns null when the name is
        // unknown.
        Function function = (Function) functions.get(name);
        return function;
    }

    //-------------------------------------------------------------------------

    private Map functions = new HashMap();
}
