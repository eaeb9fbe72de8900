/*
 * Implements the XPath last() function, returning the count reported by the expression context as
 * a number value. The constructor registers a signature that returns a number and takes the
 * standard context arguments, and invoke unpacks those arguments before delegating to last.
 */
package com.novell.xml.xpath.functions;

import com.novell.xml.util.ExpandedQName;
import com.novell.xml.xpath.ExpressionContext;
import com.novell.xml.xpath.ExpressionValue;
import com.novell.xml.xpath.Function;
import com.novell.xml.xpath.FunctionSignature;
import com.novell.xml.xpath.NumberValue;
import com.novell.xml.xpath.XPathEvaluationException;

import org.w3c.dom.Node;

/**
 *
 *  Represents: last();
 */
public class xpathLast extends Function
{
    public xpathLast()
    {
        super(createSignature());
    }

    @Override
    public ExpressionValue invoke(Object[] args) throws XPathEvaluationException {
        try
        {
            // Arguments must be ordered node first, context second; a wrong type surfaces as
            // "pe11" and an array shorter than two as "pe9".
            return last((Node)args[0], (ExpressionContext)args[1]);
        }
        catch (ClassCastException cce)
        {
            throw new XPathEvaluationException("pe11");
        }
        catch (ArrayIndexOutOfBoundsException e)
        {
            throw new XPathEvaluationException("pe9");
        }
    }

    /** Returns the number of nodes in the current context */
    public NumberValue last(Node contextNode, ExpressionContext exprContext) throws XPathEvaluationException {
        // The context node is not consulted; only the context's count determines the result.
        return new NumberValue (exprContext.count());

    }
    @Override
    public String toString()
    {
        return "last";
    }

    private static FunctionSignature createSignature()
    {
        // The argument list comes from the shared context argument types.
        return new FunctionSignature(new ExpandedQName("", "last"),
                                               NumberValue.getArgType(),
                                               FunctionSignature.getContextArgTypes());
    }
}
