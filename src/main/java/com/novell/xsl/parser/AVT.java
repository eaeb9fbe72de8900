/*
 * Turns an attribute value template string into an expression whose value is its literal text and
 * embedded XPath results joined in order. parse runs AVTScanner over the input, then splits the
 * token stream. Each literal becomes a StringValue, and each run of other tokens is handed to the
 * supplied XPath Parser. A template that is one literal comes back as a bare StringValue rather
 * than an AVT. evaluate, isConstant, registerForReset and toString all walk the same operands
 * array in template order.
 */
package com.novell.xsl.parser;

import com.novell.xml.xpath.Expression;
import com.novell.xml.xpath.ExpressionContext;
import com.novell.xml.xpath.ExpressionValue;
import com.novell.xml.xpath.Parser;
import com.novell.xml.xpath.StringValue;
import com.novell.xml.xpath.Token;
import com.novell.xml.xpath.XPathEvaluationException;
import com.novell.xml.xpath.XPathParserException;
import com.novell.xml.xpath.XPathResetRegistrar;
import com.novell.xml.xpath.XPathUtil;
import com.novell.xsl.ErrorHandler;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;

/**
 * This class represents an attribute value template, ie. a string containing
 * embedded xpath expressions surrounded by braces, for example:
 * <pre>
 *    "value={ concat(foo, ':', bar) }"
 * </pre>
 *
 */
public class AVT
    implements
        Expression 
{
    /**
     * Parse a string into an AVT or StringValue.  If there are no
     * expressions in the string then a StringValue is returned
     * otherwise an AVT is returned.
     */
    public static Expression parse( 
    String                  input, 
    Parser                  xPathParser, 
    ErrorHandler            errorHandler )
    throws 
        XPathParserException 
    {
        AVTScanner            avtScanner;
        Token[]               tokens;

        // A scan problem, such as a lone '}', only produces a warning; parsing continues with
        // whatever tokens the scanner returned.
        avtScanner = new AVTScanner(input);
        tokens = avtScanner.scan();
        if (avtScanner.getScanException() != null) {
            errorHandler.warning(avtScanner.getScanException().getMessage());
        }

        //
        // First check if a simple StringValue will do.
        //

        if (tokens.length == 1 && tokens[0] instanceof AVTLiteralToken) {
            // For input "abc" the scanner yields one literal token, so the result is
            // StringValue("abc") with no AVT wrapper.
            return new StringValue(((AVTLiteralToken)tokens[0]).getValue());
        }

        //
        // Otherwise we've got some expressions.
        //

        List<Expression> expressions = new ArrayList<Expression>(8);
        List<Token> expTokens = new ArrayList<Token>(32);

        // An empty token array skips this loop and yields an AVT with no operands.
        for (int i = 0; i < tokens.length; i++) {
            // A literal or separator closes the expression tokens gathered so far. The scanner
            // inserts a separator between adjacent expressions, so "x{a}{b}" yields operands "x",
            // a and b rather than one merged expression.
            if (tokens[i] instanceof AVTLiteralToken || tokens[i] instanceof AVTSeparatorToken) {
                if (expTokens.size() > 0) {
                    Token[] tempTokens = new Token[expTokens.size()];
                    expTokens.toArray(tempTokens);
                    expTokens.clear();
                    expressions.add(xPathParser.parse(tempTokens));
                }
                if (tokens[i] instanceof AVTLiteralToken) {
                    expressions.add(new StringValue(((AVTLiteralToken)tokens[i]).getValue()));
                }
            } else {
                expTokens.add(tokens[i]);
            }
        }

        // Flushes an expression that ends the template, e.g. the a in "x{a}", since no literal or
        // separator follows it to trigger the flush in the loop.
        if (expTokens.size() > 0) {
            tokens = new Token[expTokens.size()];
            expTokens.toArray(tokens);
            expressions.add(xPathParser.parse(tokens));
        }

        Expression[] operands = new Expression[expressions.size()];
        expressions.toArray(operands);

        return new AVT(operands);
    }

    protected AVT(Expression[] operands) {
        this.operands = operands;
    }

    /**
     * Returns the internal array itself, so changes by the caller affect this AVT.
     */
    public Expression[] getOperands() {
        return operands;
    }

    public String toString() {
        String result = new String();

        for (int i = 0; i < operands.length; i++) {
            if (!(operands[i] instanceof StringValue)) {
                result = result + "{" + operands[i].toString() + "}";
            }
            else {
                result = result + operands[i].toString();
            }
        }
        return result;
    }

    /**
     * Each operand goes through context.evaluate and its string value is appended. For operands
     * "x" and a, where a evaluates to "1", the result is "x1"; with no operands it is "".
     */
    public ExpressionValue evaluate(Node contextNode,
                                    ExpressionContext context)
                                    throws XPathEvaluationException
    {
        StringBuffer sb = new StringBuffer(128);
        for (int i = 0; i < operands.length; i++) {
            sb.append(context.evaluate(contextNode, operands[i]).getStringValue());
        }
        return new StringValue(sb.toString());
    }

    /**
     * The AVT is constant only if every operand is; with no operands it counts as constant.
     */
    public boolean isConstant() {
        for (int i = 0; i < operands.length; i++) {
            if (!operands[i].isConstant()) {
                return false;
            }
        }
        return true;
    }

    /**
     * The result is a string whatever the operand types are.
     */
    public Class getResultType() {
        return StringValue.getArgType();
    }

    /**
     * Forwards registration so every nested XPath expression is registered with the same
     * registrar.
     */
    public void registerForReset(XPathResetRegistrar reset) {
        for (int i = 0; i < operands.length; i++) {
            operands[i].registerForReset(reset);
        }
    }

    public void dump(PrintWriter stream,
                     int level)
    {
        XPathUtil.dump(this, stream, level);
    }

    /**
     * Literal text is stored as StringValue and embedded expressions as parsed XPath, in template
     * order.
     */
    private Expression[] operands;

}
