package com.novell.xml.xpath;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * XPath function superclass.
 * <p>
 * Subclasses of <code>Function</code> implement specific functions as
 * public methods named after the local part of the function name. Their
 * parameter types are described by a <code>FunctionSignature</code>. These
 * methods are looked up by reflection and called from
 * <code>invoke(Object[])</code>.
 * <p>
 * A <code>FunctionCall</code> object is created for every use of a
 * <code>Function</code> at parse time.  When the <code>FunctionCall</code>
 * is evaluated, the argument expressions are evaluated first, and their
 * <code>ExpressionValue</code> results are cast into Java objects appropriate
 * for the parameters of the function.  The frame of Java objects is
 * allocated once in each <code>FunctionCall</code> object and reused
 * every time the <code>Function</code> is evaluated.
 *
 */
public abstract class Function
{
    /**
     * Creates a new Function object using the specified signature.
     *
     * @param signature function signature for this function.
     */
    protected Function(FunctionSignature signature)
    {
        this.signature = signature;
    }

    /**
     * Returns a Function instance for use in a particular expression.
     * If the class backing a function wishes to maintain any state such
     * as cached values, the implementing class should create a new
     * instance of itself using the passed in <code>ArgumentList</code>
     * and return it. If no state needs to be maintained, the function can
     * return a reference to <code>this</code>. The default implementation
     * returns <code>this</code>.
     *
     * @param args The arguments to the function.
     * @throws XPathParserException if parameter is not an argument
     *                              of type expected by this function.
     */
    public Function getInstance(ArgumentList args)
            throws XPathParserException
    {
        return this;
    }

    /**
     * Calls the method of this function that matches the number of
     * arguments given.
     * The arguments must be available as their Java object equivalents,
     * such as <code>String</code> and <code>Number</code>.
     *
     * @param args the evaluated arguments for this function call.
     *
     * @return the ExpressionValue representing the result of the function call.
     *
     * @throws com.novell.xml.xpath.XPathEvaluationException is thrown if there is a problem during evaluation.
     */
    public ExpressionValue invoke(Object[] args) throws XPathEvaluationException
    {
        // The method table is filled on the first call only and reused by every later invoke on
        // this instance.
        if (methods == null) {
            findMethods();
        }

        // The index is the count of optional arguments supplied, so findMethods must place the
        // required-only method at 0 and the method taking k optional arguments at k. Example: two
        // required and one optional type, called with three arguments, selects methods[1].
        int method = args.length - signature.getRequiredArgs().length;
        String m = null;
        try {
            // A ClassCastException here comes from a method whose result is not an
            // ExpressionValue, and it is reported as a conversion failure, not as an evaluation
            // error.
            return (ExpressionValue) methods[method].invoke(this, args);
        }
        catch (ClassCastException e) {
            throw new XPathConversionException(e.getMessage());
        }
        catch (InvocationTargetException e) {
            m = e.getMessage();
        }
        catch (IllegalAccessException e) {
            m = e.getMessage();
        }

        // Both reflection failures end here with the function's qualified name and the exception
        // message as the two message parameters.
        String []parms = new String[2];
        parms[0] = getSignature().getName().getQName();
        parms[1] = m;
        throw new XPathEvaluationException("ee2", parms);
    }

    /**
     * Override this function to implement a function that is constant
     * while evaluating the same XPath expression. The default
     * implementation returns false.
     *
     * @return false
     */
    public boolean isConstant()
    {
        return false;
    }

    /**
     * Registers this Function with the given registrar. The default
     * implementation does nothing.
     *
     * @param registrar to register this function with.
     */
    public void registerForReset(XPathResetRegistrar registrar)
    {
    }

    /**
     * Return the FunctionSignature of this function.
     *
     * @return the FunctionSignature of this function.
     */
    protected FunctionSignature getSignature()
    {
        return signature;
    }

    //-------------------------------------------------------------------------

    /**
     * Looks up one method for the required arguments and one more for
     * each additional optional argument.
     */
    private void findMethods() throws XPathEvaluationException
    {
        try {
            Class thisClass = this.getClass();
            Class[] opt;
            Class[] parms;
            Class[] req;

            // One slot for the required-only overload plus one slot per optional type, because
            // optional arguments can only be left off from the end.
            methods = new Method[1+signature.getOptionalArgs().length];

            req = signature.getRequiredArgs();
            methods[0] = thisClass.getMethod(signature.getName().getLocalPart(), req);
            opt = signature.getOptionalArgs();
            for (int opti = 1; opti < methods.length; opti++) {
                // Overload opti takes every required type followed by the first opti optional
                // types, in signature order. Example: required {String}, optional {Number,
                // Boolean} gives (String), (String, Number) and (String, Number, Boolean).
                parms = new Class[req.length+opti];
                int i = 0;
                for (; i < req.length; i++) {
                    parms[i] = req[i];
                }
                for (int j = 0; j <= opti-1; j++) {
                    parms[i++] = opt[j];
                }
                methods[opti] = thisClass.getMethod(signature.getName().getLocalPart(), parms);
            }        
        }
        catch (NoSuchMethodException e) {
            // A missing overload for any arity fails the whole lookup, and methods stays partly
            // filled, so the next invoke skips the search.
            throw new XPathEvaluationException("pe12", signature.getName().toString());
        }
    }


    private FunctionSignature signature;
    private Method []methods  = null;
}
