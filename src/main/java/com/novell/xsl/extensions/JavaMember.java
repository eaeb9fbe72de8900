package com.novell.xsl.extensions;

import com.novell.xml.xpath.BooleanValue;
import com.novell.xml.xpath.Expression;
import com.novell.xml.xpath.Function;
import com.novell.xml.xpath.FunctionCall;
import com.novell.xml.xpath.FunctionSignature;
import com.novell.xml.xpath.NodeSetExpr;
import com.novell.xml.xpath.NumberValue;
import com.novell.xml.xpath.StringValue;
import com.novell.xml.xpath.VariableReference;
import com.novell.xml.xpath.XPathUtil;

/** Common functionality for Java extension members. */
public abstract class JavaMember extends Function
    {
    public JavaMember(final FunctionSignature signature)
    	{
        super(signature);
    	}

    /**
     * Determine the weight of a parameter.
     * @param formalType the type of parameter expected by Java.
     * @param argument the Value representing the actual argument.
     * @return the weight of the type match. Higher values indicate a
     * better match. -1 means that there is no match.
     */
    protected int weightParam(final Class formalType, final Expression argument)
        {
        // weight 6 means good match, 2 is ambiguous.
        final Class actualType;

        // An argument that is itself a Java extension call is weighed by the Java type it wraps,
        // not by its XPath result type, so chained calls can match exact parameter types.
        if (argument instanceof FunctionCall &&
            ((FunctionCall)argument).getFunction() instanceof JavaInstance)
            {
            actualType =
                ((JavaInstance)((FunctionCall)argument).getFunction()).
                    getWrappedResultType();
            }
        else
            {
            actualType = argument.getResultType();
            }

        //directly assignable
        if (formalType.isAssignableFrom(actualType))
            {
            // Assignable with the same class name scores 6; a subclass or implementor scores only
            // 4, so an exact overload is preferred.
            if (formalType.getName().equals(actualType.getName()))
                return 6;
            return 4;
            }

        //boolean
        if ((boolean.class).isAssignableFrom(formalType) ||
            classBoolean.isAssignableFrom(formalType))
            {
            // Any formal type reaches this branch only when it is boolean or Boolean; a
            // non-boolean XPath value still scores 2 because it can be converted.
            if (BooleanValue.getArgType().isAssignableFrom(actualType))
                return 6;
            return 2;
            }

        //int, long, double, float, short, byte, etc.
        if (formalType.isPrimitive() ||
            classNumber.isAssignableFrom(formalType))
            {
            if (NumberValue.getArgType().isAssignableFrom(actualType))
                {
                // With a numeric argument, double scores 6, long 5, int 4 and other numeric types
                // 3, so for f(double) versus f(int) the double overload wins by 2.
                if ((double.class).isAssignableFrom(formalType))
                    return 6;

                if ((long.class).isAssignableFrom(formalType))
                    return 5;
                if ((int.class).isAssignableFrom(formalType))
                    return 4;
                return 3;
                }

            // A primitive or Number formal with a non-numeric argument is convertible but
            // ambiguous.
            return 2;
            }

        //String
        if (classString.isAssignableFrom(formalType))
            {
            if (StringValue.getArgType().isAssignableFrom(actualType))
                return 6;
            return 2;
            }

        //interfaces are ambiguous
        if (formalType.isAssignableFrom(interfaceExpressionValue))
            return 2;

        //expression value
        if (interfaceExpressionValue.isAssignableFrom(actualType) &&
            interfaceExpressionValue.isAssignableFrom(formalType))
            return 2;

        //Java Object
        if (actualType.isAssignableFrom(JavaObject.getArgType()))
            return 1;

        // Extension may be expecting node set
        if (argument instanceof VariableReference)
            return 0;

        //nodes
        if ((argument instanceof NodeSetExpr) &&
            interfaceNode.isAssignableFrom(formalType))
            {
            // A node-set expression can satisfy a DOM Node parameter only ambiguously.
            return 2;
            }

        //no match
        return -1;
        }

    /**
     * Classes are resolved once, when the class is loaded, and shared by all weighings.
     */
    protected static final Class interfaceExpressionValue =
        XPathUtil.doGetClass("com.novell.xml.xpath.ExpressionValue");
    protected static final Class classString =
        XPathUtil.doGetClass("java.lang.String");
    protected static final Class classNumber =
        XPathUtil.doGetClass("java.lang.Number");
    protected static final Class classBoolean =
        XPathUtil.doGetClass("java.lang.Boolean");
    protected static final Class interfaceNode =
        XPathUtil.doGetClass("org.w3c.dom.Node");
    }
