package com.novell.xsl.extensions;

import com.novell.xml.xpath.ArgumentList;
import com.novell.xml.xpath.Expression;
import com.novell.xml.xpath.Function;
import com.novell.xml.xpath.FunctionSignature;
import com.novell.xml.xpath.XPathParserException;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/** Representation of a Java method.  */
public class JavaMethod extends JavaMember
    {
    /**
     * Create a JavaMethod corresponding to the specified Java methods.
     * @param signature the signature of the extension function.
     * @param methods the Java methods; all must have the same name.
     * @param clazz the class used to look up the most derived method.
     */
    public JavaMethod(final FunctionSignature signature,
                      final Method[] methods,
                      final Class clazz)
        {
        super(signature);
        this.methods = methods;
        _class = clazz;
        }

    //Choose among the methods given by the constructor based on the
    //values of the arguments.
    public Function getInstance(final ArgumentList args)
        throws XPathParserException
        {
        //Find the methods that can take the arguments given.
        final List list = new ArrayList();
        // Argument 0 serves as the 'this' target for instance methods; it is read before the loop
        // because every candidate uses the same one.
        final Expression thisArg = args.getArgument(0);

        for (int i = 0; i < this.methods.length; i++)
            {
            //Loop over all methods in the list and find the ones with
            //a matching number of arguments.

            //If the method is not static, we need to match it
            //with the first argument as the 'this' object.

            final Class[] methodParams =
                this.methods[i].getParameterTypes();

            int startArg = 0;

            // Instance methods need a first argument whose type can hold the declaring class; a
            // negative weight drops the candidate.
            if (!Modifier.isStatic(this.methods[i].getModifiers()))
                {
                if (args.count() < 1)
                    continue;

                if (weightParam(methods[i].getDeclaringClass(),
                                thisArg) < 0)
                    {
                    continue;
                    }

                startArg = 1;
                }

            // Only methods whose parameter count equals the arguments left after the target are
            // kept; for example two arguments fit a static f(a, b) or an instance f(a).
            if (args.count() - startArg == methodParams.length)
                list.add(this.methods[i]);
            }

        // A single candidate is chosen without weighing.
        if (list.size() == 1)
            {
            return new JavaMethodInstance(getSignature(),
                                          (Method)list.get(0));
            }

        if (list.size() > 1)
            {
            //method chosen because of weighting
            int bestPick = 0;
            int maxWeight = Integer.MIN_VALUE;

            boolean equalWeight = false;

            for (int i = 0; i < list.size(); i++)
                {
                final Class[] params =
                    ((Method)list.get(i)).getParameterTypes();
                final boolean isStatic =
                    Modifier.isStatic(((Method)list.get(i)).getModifiers());
                // Instance methods start at 2 to reflect the target match already checked; static
                // methods start at 0.
                int weight = isStatic ? 0: 2; //we should get something!
                final int startArg = isStatic ? 0 : 1;

                for (int j = 0; j < params.length; j++)
                    {
                    weight += weightParam(params[j],
                                          args.getArgument(j +
                                                           startArg));
                    }

                if (weight > maxWeight)
                    {
                    maxWeight = weight;
                    bestPick = i;
                    // A strictly higher weight clears any earlier tie.
                    equalWeight = false;
                    }
                else if (weight == maxWeight)
                    {
                    // Equal weights count as ambiguous only when the parameter types differ; the
                    // same signature found on several classes is not a tie.
                    if (!methodsEqual((Method)list.get(bestPick),
                                      (Method)list.get(i)))
                        {
                        equalWeight = true;
                        }
                    }
                }

            // A tie at the best weight, not later broken, reports error ee2.
            if (equalWeight)
                {
                //No best match: ambiguous
                return new BadFunction(
                    ExtensionException.constructMessage(
                        "ee2",
                        new String[]
                        {
                            getSignature().getName().getQName() +
                                "(" + args.toString() + ")"
                        }));
                }

            // The chosen method is looked up again by name and parameter types on the configured
            // class, so an override is the one invoked.
            final Method deriv =
                getMostDerivedMethod((Method)list.get(bestPick));
            if (deriv == null)
                {
                return new BadFunction(
                    ExtensionException.constructMessage(
                        "ee3",
                        new String[]
                        {
                            getSignature().getName().getQName() +
                                "(" + args.toString() + ")"
                        }));
                }

            return new JavaMethodInstance(getSignature(), deriv);
            }

        // No candidate took this argument count or target, so error ee3 is reported.
        return new BadFunction(
            ExtensionException.constructMessage(
                "ee3",
                new String[]
                    {
                        getSignature().getName().getQName() + "(" +
                            args.toString() + ")"
                    }));
        }




    /**
     * Compares only parameter type names, not method names or declaring classes.
     */
    protected static boolean methodsEqual(final Method m1,
                                          final Method m2)
        {
        final Class[] m1Params = m1.getParameterTypes();
        final Class[] m2Params = m2.getParameterTypes();

        if (m1Params.length != m2Params.length)
            return false;

        for (int i = 0; i < m1Params.length; i++)
            {
            if (!(m1Params[i].getName()).equals(m2Params[i].getName()))
                return false;
            }

        return true;
        }


    protected Method getMostDerivedMethod(final Method method)
        throws XPathParserException
        {
        try
            {
            // getMethod finds public members only, including inherited ones; an absent match gives
            // null so the caller can report ee3.
            return this._class.getMethod(method.getName(),
                                         method.getParameterTypes());
            }
        catch (final NoSuchMethodException ex)
            {
            return null;
            }
        }


    private Method[] methods;
    private Class _class;
    }
