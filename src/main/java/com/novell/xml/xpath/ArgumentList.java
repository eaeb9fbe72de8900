/*
 * Holds the argument expressions of a function call. It prints them comma-separated and evaluates
 * each one, left to right, against the same context node into a parallel array of values.
 */
package com.novell.xml.xpath;

import org.w3c.dom.Node;

/**
 * Represents the Arguments of a function.
 *
 * module name="xpath"
 */
public class ArgumentList
{
    private Expression[]  expressions;
    
    public ArgumentList(Expression[] expressions) {
        this.expressions = expressions;
    }
    
    public ArgumentList() {
        this.expressions = null;
    }
    
    public String toString() {
        if (expressions != null) {
            // A non-null array is read from index 0 on, so it is expected to hold at least one
            // expression; having no arguments is shown by a null array, which prints as "".
            StringBuffer buf = new StringBuffer(expressions[0].toString());
            for (int i = 1; i < expressions.length; i++) {
                buf.append(',').append(expressions[i].toString());
            }
            return buf.toString();
        }
        return "";
    }
    
    /**
     * Works only on an instance built with an array: the result has one slot per expression,
     * filled in order.
     */
    ExpressionValue[] evaluate(Node contextNode, ExpressionContext context) throws XPathEvaluationException {
        ExpressionValue[]  result = new ExpressionValue[expressions.length];
        
        for (int i = 0; i < expressions.length; i++) {
            result[i] = expressions[i].evaluate(contextNode, context);
        }
        return result;
    }
    
    public int count() {
        return ((expressions != null) ? expressions.length : 0);
    }
    
    /**
     * With no arguments, every index gives null.
     */
    public Expression getArgument(int index) {
        return ((expressions != null) ? expressions[index] : null);
    }
}
