package com.novell.xml.xpath;

import java.io.PrintWriter;
import java.math.BigDecimal;

import org.w3c.dom.Node;

/**
 * Implements an XPath function call expression. An function invocation always knows the
 * function being called and the arguments required by the function. All calls to Functions
 * must go through a <code>FunctionCall</code> object.
 *
 * @see Function for details on how functions calls are made.
 * @see FunctionSignature for details on how new functions are defined.
 *
 */
public class FunctionCall implements Expression
{
    /**
     * Creates a new FunctionCall instance.
     *
     * @param function the Function to invoke.
     *
     * @throws XPathParserException if parameter is not an argument
     * of type expected by this function.
     * @see Function
     */
    public FunctionCall(Function function) throws XPathParserException
    {
        // With no argument list, an empty list is checked against the signature, so the frame still
        // holds the context slots when the function needs them.
        args = new ArgumentList();
        this.function = function.getInstance(args);
        setupArgs();
    }

    /**
     * Creates a new FunctionCall instance.
     *
     * @param function the Function to invoke.
     * @param argList list of argument expressions.
     *
     * @throws XPathParserException if parameter is not an argument
     * of type expected by this function.
     * @see Function
     */
    public FunctionCall(Function function, ArgumentList argList)
            throws XPathParserException
    {
        if (argList == null) {
            args = new ArgumentList();
        }
        else {
            args = argList;
        }
        // getInstance receives the final argument list, never null, so a stateful function can
        // inspect it before the frame is laid out.
        this.function = function.getInstance(args);
        setupArgs();
    }

    /**
     * Returns the Function invoked.
     *
     * @return Function invoked.
     */
    public Function getFunction()
    {
        return function;
    }

    /**
     * Returns the name of the function to be invoked plus the
     * arguments between parentheses.
     *
     * @return name of the function to be invoked plus the
     * arguments between parentheses.
     */
    public String toString()
    {
        return new StringBuffer().append(function.toString()).append("(")
                .append(args.toString()).append(")")
                .toString();
    }

    /**
     * Evaluate the function invocation by call the parameter expressions
     * and invoking the Function.
     *
     * @param contextNode current context node.
     * @param context any other state kept by an XPath expression.
     * @return ExpressionValue result of the evaluation.
     *
     * @see Function#invoke
     */
    public ExpressionValue evaluate(Node contextNode, ExpressionContext context)
            throws XPathEvaluationException
    {
        ExpressionValue args[];

        if (this.args.count() > 0) {
            args = this.args.evaluate(contextNode, context);
        }
        else {
            // The shared empty array lets frameArguments loop zero times without evaluating the
            // list. The context slots are still filled when passContext is set.
            args = nullArgs;
        }

        frameArguments(args, contextNode, context);
        // The same argFrame array is passed on every call, so a function must copy any argument it
        // keeps past the call.
        return function.invoke(argFrame);
    }

    /**
     * Defers to the underlying function's <code>isConstant()</code> method.
     * 
     * @see Function#isConstant()
     * @return <code>true</code> if the underlying function is constant
     */
    public boolean isConstant()
    {
        return function.isConstant();
    }

    /**
     * Return the <code>Class</code> of the return type of the function.
     *
     * @return <code>Class</code> of the return type of the function.
     *
     * @see FunctionSignature
     */
    public Class getResultType()
    {
        return function.getSignature().getReturnType();
    }

    /**
     * Calls the underlying function's <code>registerForReset()</code> method, and the
     * arguments' ones.
     *
     * @see Function#registerForReset(XPathResetRegistrar)
     */
    public void registerForReset(XPathResetRegistrar registrar)
    {
        function.registerForReset(registrar);
        for (int i = 0; i < args.count(); i++) {
            args.getArgument(i).registerForReset(registrar);
        }
    }

    /**
     * Prints out an indented representation of itself, followed
     * by representations of its sub-expressions.
     * 
     * 
     * @param writer output stream
     * @param indent indent level
     */
    public void dump(PrintWriter writer, int indent)
    {
        XPathUtil.dump(this, writer, indent);
    }


    //-------------------------------------------------------------------------

    /**
     * A subclass may override this to implement a different way
     * of setting the contents of the parameter frame before a
     * function call.
     *
     * @param args arguments to the function call
     * @param contextNode context node of the function call
     * @param context full context information
     *
     * @throws XPathEvaluationException thrown if framing the argments causes
     * an evaluation exception.
     */
    protected void frameArguments(ExpressionValue args[],
                                  Node contextNode,
                                  ExpressionContext context)
            throws XPathEvaluationException
    {
        int arg0 = 0;
        
        // The context node and context always take frame slots 0 and 1, and the expression
        // arguments are shifted by two.
        if (passContext) {
            argFrame[0] = contextNode;
            argFrame[1] = context;
            arg0 = 2;
        }
        for (int i = 0; i < args.length; i++) {
            if (argType[i+arg0] == TYPE_CORRECT) {
                argFrame[i+arg0] = args[i];
            }
            else if (argType[i+arg0] == TYPE_EXPRESSION_VALUE) {
                ((ExpressionValue) argFrame[i+arg0]).castFrom(args[i]);
            }
            else if (argType[i+arg0] == TYPE_BOOLEAN) {
                // XPath boolean conversion is used here, so any value type is accepted.
                argFrame[i+arg0] = new Boolean(args[i].getBooleanValue());
            }
            else if (argType[i+arg0] == TYPE_NUMBER) {
                // The number is narrowed by the caster chosen for the formal type. Example: 3.7
                // passed to an int parameter becomes 3, because Java truncates toward zero.
                argFrame[i+arg0] = argCaster[i+arg0].cast(args[i].getNumberValue());
            }
            else if (argType[i+arg0] == TYPE_STRING) {
                argFrame[i+arg0] = args[i].getStringValue();
            }
            else if (argType[i+arg0] == TYPE_NATIVE) {
                argFrame[i+arg0] = args[i].getNativeValue();
            }
        }
    }

    /**
     * Checks the types of the argument expressions against the types in
     * the function signature and records how each argument is converted
     * into its formal parameter type. If the signature starts with
     * <code>Node</code> and <code>ExpressionContext</code>, the context
     * node and the context are passed in front of the arguments.
     * <p>
     * The object frame is allocated once and reused during any
     * FunctionCall object's evaluate calls. If any function retains
     * references to some of the parameters passed to it, it needs to keep
     * a clone of any such parameter.
     *
     * @throws XPathParserException thrown if argument list
     * does not match function signature.
     */
    protected void setupArgs() throws XPathParserException
    {
        int argConv = 0;
        
        try {
            FunctionSignature signature = function.getSignature();
            
            Class requiredArgs[] = signature.getRequiredArgs();
            Class optionalArgs[] = signature.getOptionalArgs();
            Class contextArgs[] = FunctionSignature.getContextArgTypes();

            int arg0 = 0;
            
            // Context passing is chosen only when the first two required types are exactly Node
            // and ExpressionContext. Subtypes or supertypes do not count.
            if (requiredArgs.length >= 2 &&
                requiredArgs[0] == contextArgs[0] &&
                requiredArgs[1] == contextArgs[1]) {
                arg0 = 2;
                passContext = true;
            }
            // The frame is sized from the argument count, not the signature, so it matches
            // whichever overload invoke will select.
            argFrame = new Object[args.count()+((passContext) ? 2:0)];
            argCaster = new DoubleCaster[argFrame.length];
            argType = new int[argFrame.length];
            if (passContext) {
                argType[0] = TYPE_CORRECT;
                argType[1] = TYPE_CORRECT;
            }
            // argConv counts signature positions, including the two context positions, while
            // argConv-arg0 indexes the expression arguments.
            for (argConv = arg0; argConv < requiredArgs.length && (argConv-arg0) < args.count(); argConv++) {
                if (!requiredArgs[argConv].isAssignableFrom(args.getArgument(argConv-arg0).getResultType())) {
                    argConversion(argFrame, argCaster, argType, argConv, requiredArgs, argConv);
                }
                else {
                    argType[argConv] = TYPE_CORRECT;
                }
            }
            // Fewer arguments than required types is reported as pe9.
            if (argConv < requiredArgs.length) {
                throw new XPathParserException("pe9");
            }

            // Optional types fill the frame left to right. Any surplus argument after the optional
            // types are used up is reported as pe10.
            if ((argConv - arg0) < args.count() && optionalArgs.length != 0) {
                for (int opt = 0; opt < optionalArgs.length && (argConv-arg0) < args.count(); opt++, argConv++) {
                    if (!optionalArgs[opt].isAssignableFrom(args.getArgument(argConv-arg0).getResultType())) {
                        argConversion(argFrame, argCaster, argType, argConv, optionalArgs, opt);
                    }
                    else {
                        argType[argConv] = TYPE_CORRECT;
                    }
                }
            }
            if ((argConv - arg0) < args.count()) {
                throw new XPathParserException("pe10");
            }
            return;
        }
        catch (InstantiationException e)
        {
            /* throw 11 */
        }
        catch (IllegalAccessException e)
        {
            /* throw 11 */
        }
        catch (IllegalArgumentException e)
        {
            /* throw 11 */            
        }
        
        // Conversion setup failures report the one-based signature position, which counts the
        // context parameters when passContext is set.
        String []parms = new String[2];
        parms[0] = Integer.toString(argConv+1);
        parms[1] = function.getSignature().getName().getQName();
        throw new XPathParserException("pe11", parms);
    }

    /**
     * Checks the need for coercion and allocates the necessary frame item.
     *
     * @param frame the argument frame
     * @param casters the argument frame handling for each arg
     * @param flags the argument frame handling for each arg
     * @param i the index in the frame to be used.
     * @param argTypes the argument types of the function.
     * @param j the index into the argTypes array.
     *
     * @throws InstantiationException if unable to allocate any needed
     * ExpressionValue.
     * @throws IllegalAccessException if unable to allocate any needed
     * ExpressionValue.
     */
    private static void argConversion(Object frame[],
                                      DoubleCaster casters[],
                                      int flags[],
                                      int i,
                                      Class argTypes[],
                                      int j)
            throws InstantiationException, IllegalAccessException, IllegalArgumentException
    {
        // The order of these checks matters: boolean is primitive, so it must be tested before the
        // primitive and Number branch claims it.
        if (boolean.class.isAssignableFrom(argTypes[j]) ||
            classBoolean.isAssignableFrom(argTypes[j])) {
            flags[i] = TYPE_BOOLEAN;
        }
        else if (argTypes[j].isPrimitive() || classNumber.isAssignableFrom(argTypes[j])) {
            flags[i] = TYPE_NUMBER;
            casters[i] = new NumberCaster(argTypes[j]);
        }
        else if (classString.isAssignableFrom(argTypes[j])) {
            flags[i] = TYPE_STRING;
        }
        else if (interfaceExpressionValue.isAssignableFrom(argTypes[j])) {
            // This needs a public no-argument constructor. Otherwise the reflection exception
            // propagates and setupArgs reports it as pe11.
            frame[i] = argTypes[j].newInstance();
            flags[i] = TYPE_EXPRESSION_VALUE;
        }
        else {
            flags[i] = TYPE_NATIVE;
        }
    }

    protected static interface DoubleCaster
    {
        Number cast(double number);
    }
    
    protected static class NumberCaster implements DoubleCaster
    {
        public NumberCaster(Class formalType) throws IllegalArgumentException
        {
            // The test is whether formalType can hold the given type, so a parameter declared
            // Number or Object matches the first branch and receives a Double.
            if (formalType.isAssignableFrom(double.class) || 
                formalType.isAssignableFrom(classDouble)) {
                caster = new toDouble();
            }
            else if (formalType.isAssignableFrom(float.class) || 
                     formalType.isAssignableFrom(classFloat)) {
                caster = new toFloat();
            }
            else if (formalType.isAssignableFrom(long.class) || 
                     formalType.isAssignableFrom(classLong)) {
                caster = new toLong();
            }
            else if (formalType.isAssignableFrom(int.class) || 
                     formalType.isAssignableFrom(classInteger)) {
                caster = new toInteger();
            }
            else if (formalType.isAssignableFrom(short.class) || 
                     formalType.isAssignableFrom(classShort)) {
                caster = new toShort();
            }
            else if (formalType.isAssignableFrom(byte.class) ||
                     formalType.isAssignableFrom(classByte)) {
                caster = new toByte();
            }
            else if (formalType.isAssignableFrom(classBigDecimal)) {
                caster = new toBigDecimal();
            }
            else if (formalType.isAssignableFrom(classBigInteger)) {
                caster = new toBigInteger();
            }
            else {
                // An unsupported numeric formal type, such as char, ends up here and is reported
                // by setupArgs as pe11.
                throw new IllegalArgumentException();
            }
        }

        public Number cast(double number)
        {
            return caster.cast(number);
        }
        
        private static class toDouble implements DoubleCaster
        {
            public Number cast(double number)
            {
                return new Double(number);
            }
        }
        private static class toFloat implements DoubleCaster
        {
            public Number cast(double number)
            {
                return new Float((float) number);
            }
        }
        private static class toLong implements DoubleCaster
        {
            public Number cast(double number)
            {
                // A Java narrowing cast maps NaN to 0 and clamps infinities to the type's range.
                return new Long((long) number);
            }
        }
        private static class toInteger implements DoubleCaster
        {
            public Number cast(double number)
            {
                return new Integer((int) number);
            }
        }
        private static class toShort implements DoubleCaster
        {
            public Number cast(double number)
            {
                // The value goes through int first, so it can wrap. Example: 70000.0 becomes 4464.
                return new Short((short) number);
            }
        }
        private static class toByte implements DoubleCaster
        {
            public Number cast(double number)
            {
                return new Byte((byte) number);
            }
        }
        private static class toBigDecimal implements DoubleCaster
        {
            public Number cast(double number)
            {
                // This gives the exact binary value of the double, and NaN or infinity throws
                // NumberFormatException.
                return new BigDecimal(number);
            }
        }
        private static class toBigInteger implements DoubleCaster
        {
            public Number cast(double number)
            {
                return new BigDecimal(number).toBigInteger();
            }
        }
        
        protected DoubleCaster caster;
    }
    
    private ExpressionValue nullArgs[] = new ExpressionValue[0];
    private Function function;
    private ArgumentList args;
    private int argType[];
    private Object argFrame[];
    private DoubleCaster argCaster[];
    /**
     * Set only by setupArgs, when the signature starts with the context types.
     */
    boolean passContext = false;
    
    // commonly used class objects
    private static final Class interfaceExpressionValue =
            XPathUtil.doGetClass("com.novell.xml.xpath.ExpressionValue");
    private static final Class classString = XPathUtil.doGetClass("java.lang.String");
    private static final Class classNumber = XPathUtil.doGetClass("java.lang.Number");
    private static final Class classBigDecimal = XPathUtil.doGetClass("java.math.BigDecimal");
    private static final Class classBigInteger = XPathUtil.doGetClass("java.math.BigInteger");
    private static final Class classDouble = XPathUtil.doGetClass("java.lang.Double");
    private static final Class classFloat = XPathUtil.doGetClass("java.lang.Float");
    private static final Class classLong = XPathUtil.doGetClass("java.lang.Long");
    private static final Class classInteger = XPathUtil.doGetClass("java.lang.Integer");
    private static final Class classShort = XPathUtil.doGetClass("java.lang.Short");
    private static final Class classByte = XPathUtil.doGetClass("java.lang.Byte");
    private static final Class classBoolean = XPathUtil.doGetClass("java.lang.Boolean");

    /**
     * Indicates the argument is of the the correct type and unmodified when passed to the function.
     */
    private static final int TYPE_CORRECT = 0;

    /**
     * Indicates the argument must be cast into a preallocated ExpressionValue.
     */
    private static final int TYPE_EXPRESSION_VALUE = 1;

    /**
     * Indicates the argument type is supposed to be a boolean.
     */
    private static final int TYPE_BOOLEAN = 2;
  
    /**
     * Indicates the argument type is supposed to be a number.
     */
    private static final int TYPE_NUMBER = 3;
  
    /**
     * Indicates the argument type is supposed to be a string.
     */
    private static final int TYPE_STRING = 4;

    /**
     * Indicates the argument type is supposed to be a native java object.
     */
    private static final int TYPE_NATIVE = 5;
    
}
