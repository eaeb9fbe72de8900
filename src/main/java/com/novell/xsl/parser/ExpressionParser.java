/*
 * Extends the XPath Parser so that, in forwards-compatible mode, a stylesheet may contain function
 * calls this parser cannot handle. Only parseFunctionCall is overridden. The variable bindings,
 * function library and namespace context passed to the constructor are handled by the base Parser.
 */
package com.novell.xsl.parser;

import com.novell.xml.xpath.Expression;
import com.novell.xml.xpath.FunctionCall;
import com.novell.xml.xpath.FunctionLibrary;
import com.novell.xml.xpath.NamespaceContext;
import com.novell.xml.xpath.Parser;
import com.novell.xml.xpath.VariableBindings;
import com.novell.xml.xpath.XPathParserException;
import com.novell.xsl.extensions.BadFunction;

/**
 * XPath parser that, in forwards-compatible mode, turns a function call
 * it cannot parse into a call to a BadFunction instead of failing.
 */

public class ExpressionParser extends Parser
{
    /**
     * Consulted each time a function call fails to parse, to see whether forwards-compatible mode
     * is on.
     */
    protected StylesheetParser  stylesheetParser;

    public ExpressionParser(StylesheetParser sParser,
                            VariableBindings vBinds,
                            FunctionLibrary fLib,
                            NamespaceContext nsCtx)
    {
        super(vBinds, fLib, nsCtx);
        stylesheetParser = sParser;
    }

    protected Expression parseFunctionCall()
        throws XPathParserException
    {
        Expression      exp;

        try
        {
            exp = super.parseFunctionCall();
        }
        catch (XPathParserException e)
        {
            // Outside forwards-compatible mode, the original exception propagates unchanged;
            // inside it, the error message is carried into the BadFunction instead.
            if (stylesheetParser.isForwardsCompatibleMode())
            {
                exp = new FunctionCall(new BadFunction(e.getMessage()));
            }
            else
                throw e;
        }

        return exp;
    }
}
