package com.novell.xml.xpath;

import com.novell.xml.util.ExpandedQName;

/**
 * Describes the signature for a given function.  Subclasses of <code>Function</code>
 * must describe their signature by creating an appropriate instance of this class.
 *
 */
public class FunctionSignature
{
    /**
     * Creates a new FunctionSignature object using the specified
     * qualified name. No arguments are specified.
     *
     * @param name the expanded name of the function.
     * @param returnType the return type of the function.
     */
    public FunctionSignature(ExpandedQName name, Class returnType)
    {
        this.name = name;
        this.returnType = returnType;
        // Empty arrays, never null, let callers take the length without checking.
        requiredArguments = new Class[0];
        optionalArguments = new Class[0];
    }

    /**
     * Creates a new FunctionSignature object using the specified
     * qualified name. No optional arguments are specified.
     *
     * @param name the expanded name of the function.
     * @param returnType the return type of the function.
     * @param requiredArguments the argument types.
     */
    public FunctionSignature(ExpandedQName name, Class returnType,
                             Class requiredArguments[])
    {
        this.name = name;
        this.returnType = returnType;
        // The caller's array is stored as given and returned by getRequiredArgs, so changing it
        // later changes this signature.
        this.requiredArguments = requiredArguments;
        optionalArguments = new Class[0];
    }

    /**
     * Creates a new FunctionSignature object using the specified
     * qualified name.
     *
     * @param name the expanded name of the function.
     * @param returnType the return type of the function.
     * @param requiredArguments the required types.
     * @param optionalArguments the optional types.
     */
    public FunctionSignature(ExpandedQName name, Class returnType,
                             Class requiredArguments[], Class optionalArguments[])
    {
        this.name = name;
        this.returnType = returnType;
        this.requiredArguments = requiredArguments;
        this.optionalArguments = optionalArguments;
    }

    /**
     * Returns the expanded name of the function signature.
     *
     * @return name expanded name of the function.
     */
    public ExpandedQName getName()
    {
        return name;
    }

    /**
     * Returns the array of formal argument types of the function
     * signature.
     *
     * @return required formal argument types.
     */
    public Class[] getRequiredArgs()
    {
        return requiredArguments;
    }

    /**
     * Returns the array of optional formal argument types of the function
     * signature.
     *
     * @return optional formal argument types.
     */
    public Class[] getOptionalArgs()
    {
        return optionalArguments;
    }

    /**
     * Returns the <code>Class</code> of the function's return type.
     *
     * @return return type of function signature.
     */
    public Class getReturnType()
    {
        return returnType;
    }

    /**
     * Returns the parameter types that give a function access to the
     * context node and context: <code>Node</code> and
     * <code>com.novell.xml.xpath.ExpressionContext</code>.  A function
     * whose required arguments start with these two types is passed the
     * context node and the context in front of its other arguments.
     *
     * @return class array for context parameters.
     */
    public static Class[] getContextArgTypes()
    {
        try {
            // The two context types are created once and shared. Callers receive the same array,
            // so they must not change it.
            if (contextArgs == null) {
                contextArgs = new Class[2];
                contextArgs[0] = Class.forName("org.w3c.dom.Node");
                contextArgs[1] = Class.forName("com.novell.xml.xpath.ExpressionContext");
            }

            return contextArgs;
        }
        catch (ClassNotFoundException e) {
            // These types belong to the runtime and this package, so a lookup failure is treated
            // as fatal.
            throw new Error(e.getLocalizedMessage());
        }
    }

    //-------------------------------------------------------------------------

    private ExpandedQName name;
    private Class returnType;
    private Class requiredArguments[];
    private Class optionalArguments[];
    private static Class contextArgs[] = null;
}
