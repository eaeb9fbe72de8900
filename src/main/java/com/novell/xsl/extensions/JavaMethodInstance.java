/*
 * Adapts one reflected Java method into an XPath function instance. The constructor builds the
 * XPath signature from the method, with the declaring class as an extra first argument for
 * instance methods. It sizes a reusable argument frame and, when the return type needs converting,
 * makes a sample wrapper. invoke unwraps JavaObject arguments into that frame, picks the target
 * object for instance methods, calls the method reflectively and wraps the result. Failures of the
 * call are reported as an XPath evaluation error naming the function.
 */
package com.novell.xsl.extensions;

import com.novell.xml.util.ExpandedQName;
import com.novell.xml.xpath.ExpressionValue;
import com.novell.xml.xpath.FunctionSignature;
import com.novell.xml.xpath.XPathConversionException;
import com.novell.xml.xpath.XPathEvaluationException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/** Instance of a Java method.
 * The argument frame is reused between invocations.
 */
public class JavaMethodInstance extends JavaInstance
    {
    /**
     * Construct a Java method with the parameter types specified.
     * @param baseSignature the signature
     * @param method the method
     */
    public JavaMethodInstance(final FunctionSignature baseSignature,
                              final Method method)
        {
        // The signature must exist before the frame sizes below read it through getSignature();
        // for an instance method it has one more required argument than the Java parameter list.
        super(constructSignature(baseSignature.getName(), method));

        this.method = method;
        this.methodClass =  method.getDeclaringClass();
        isStatic = Modifier.isStatic(method.getModifiers());

        //Create arrays based on size of arguments.
        if (!isStatic)
            {
            // leave out the 'this' argument
            this.frame =
                new Object[getSignature().getRequiredArgs().length - 1];
            }
        else
            {
            // Example: a static method taking (int, String) has two required arguments and a
            // two-slot frame, while an instance method with the same parameters has three required
            // arguments (target first) and still a two-slot frame.
            this.frame = new Object[getSignature().getRequiredArgs().length];
            }

        //handle return types
        final Class wrappedReturn = getReturnType(method.getReturnType());

        try
            {
            // A wrapper instance is made only when the return type must be converted to an XPath
            // value; each call fills a new wrapper of its class.
            if (wrappedReturn != method.getReturnType())
                {
                // newInstance needs the wrapper class to have an accessible no-argument
                // constructor, as JavaObject and JavaVoid do.
                returnWrapper = (ExpressionValue)wrappedReturn.newInstance();
                if (returnWrapper instanceof JavaObject)
                    ((JavaObject)returnWrapper).setWrappedType(
                        method.getReturnType());
                }
            }
        catch (final Exception e)
            {
            // Any failure here aborts construction and keeps only the cause's message.
            throw new RuntimeException(e.getMessage());
            }
        }




    //Invoke the method.
    public ExpressionValue invoke(final Object[] args)
        throws XPathEvaluationException
        {
        String errorMessage;

        try
            {
            Object ret;

            if (!isStatic)
                {
                //Copy arguments into frame.
                for (int i = 0; i < this.frame.length; i++)
                    {
                    // args[0] holds the target, so Java parameter i comes from args[i+1]; a
                    // JavaObject argument is unwrapped so the method receives the held object,
                    // which may be null.
                    if (args[i+1] != null &&
                        args[i+1] instanceof JavaObject)
                        frame[i] = ((JavaObject)args[i+1]).getObject();
                    else
                        frame[i] = args[i+1];
                    }

                // A target of the declaring class is used directly; otherwise a JavaObject holding
                // such an object is unwrapped, so a JavaObject holding null falls through to the
                // error branch.
                if (args[0] != null && methodClass.isInstance(args[0]))
                    {
                    //ordinary non static
                    ret = this.method.invoke(args[0], this.frame);
                    }
                else if (args[0] != null &&
                         args[0] instanceof JavaObject &&
                         methodClass.isInstance(((JavaObject)args[0])
                                                    .getObject()))
                    {
                    //non-static method taking a JavaObject
                    ret = method.invoke(((JavaObject)args[0]).getObject(),
                                        frame);
                    }
                else
                    {
                    //no suitable target object
                    final String[] parms = new String[2];

                    // The error names the target's actual class, or null when there is no target
                    // or the JavaObject holds nothing, followed by the class the method needs.
                    if (args[0] == null)
                        parms[0] = null;
                    else if (args[0] instanceof JavaObject)
                        {
                        final Object wrapped = ((JavaObject)args[0]).getObject();
                        parms[0] = (wrapped == null) ? null
                            : wrapped.getClass().getName();
                        }
                    else
                        {
                        parms[0] = args[0].getClass().getName();
                        }

                    parms[1] = methodClass.getName();

                    throw new XPathConversionException("vce6", parms);
                    }
                }
            else
                {
                //Static method.
                //Copy arguments into frame.
                for (int i = 0; i < this.frame.length; i++)
                    {
                    if (args[i] != null &&
                        args[i] instanceof JavaObject)
                        frame[i] = ((JavaObject)args[i]).getObject();
                    else
                        frame[i] = args[i];
                    }

                //Static method. No object required.
                ret = this.method.invoke(null, this.frame);
                }

            // Each call fills a new wrapper of the return type, so a value returned earlier is kept.
            if (returnWrapper != null)
                {
                final ExpressionValue value =
                    (ExpressionValue)returnWrapper.getClass().newInstance();
                if (value instanceof JavaObject)
                    ((JavaObject)value).setWrappedType(method.getReturnType());
                value.castFrom(ret);
                return value;
                }

            // Without a wrapper the raw result is cast to ExpressionValue, and a null result is
            // returned as null.
            return (ExpressionValue)ret;
            }
        catch (final InvocationTargetException ex)
            {
                // When the Java method itself throws, the reported text is that of its own
                // exception rather than the reflective wrapper.
                errorMessage = ex.getTargetException().toString();
            }
        catch (final IllegalAccessException ex)
            {
                errorMessage = ex.toString();
            }
        catch (final InstantiationException ex)
            {
                errorMessage = ex.toString();
            }
        catch (final IllegalArgumentException ex)
            {
                errorMessage = ex.toString();
            }

        // Each caught failure ends here, with the qualified function name and the failure text as
        // the two message parameters.
        final String[] parms = new String[2];
        parms[0] = getSignature().getName().getQName();
        parms[1] = errorMessage;

        throw new XPathEvaluationException("ee2", parms);
        }

    /**
     * The return type is the converted one from getReturnType; for an instance method the
     * declaring class becomes required argument 0 and each Java parameter shifts one place right,
     * so m(int, Node) in class C gives [C, int, Node].
     */
    private static FunctionSignature constructSignature(
                                        final ExpandedQName name,
                                        final Method method)
        {
        final Class wrappedReturn = getReturnType(method.getReturnType());
        final Class[] types = method.getParameterTypes();

        final boolean isStatic = Modifier.isStatic(method.getModifiers());

        final Class[] reqArgs = new Class[types.length + (isStatic ? 0 : 1)];

        if (!isStatic)
            {
            reqArgs[0] = method.getDeclaringClass();
            for (int i = 1; i < reqArgs.length; i++)
                reqArgs[i] = types[i - 1];
            }
        else
            {
            for (int i = 0; i < reqArgs.length; i++)
                reqArgs[i] = types[i];
            }

        return new FunctionSignature(name,
                wrappedReturn,
                reqArgs);
        }



    private Method method;
    private Class methodClass;

    private boolean isStatic;
    /**
     * Overwritten by each call and passed to Method.invoke as the argument array, so calls on one
     * instance must not overlap.
     */
    private Object[] frame;
    }
