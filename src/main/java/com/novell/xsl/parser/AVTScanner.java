package com.novell.xsl.parser;

import com.novell.xml.xpath.Scanner;
import com.novell.xml.xpath.XPathParserException;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * AVTScanner tokenizes an attribute value template.  Literal text is
 * returned as AVTLiteralToken tokens, '{{' and '}}' are collapsed into a
 * single brace of the literal, and text between '{' and '}' is scanned
 * as an XPath expression.
 */
class AVTScanner
    extends 
        Scanner 
{
    /**
     * Scanning state lives in this instance, so one scanner handles one input string.
     */
    AVTScanner(String xPathExpr) { super(xPathExpr); }

    public XPathParserException getScanException() { return scanException; }

    /**
     * Inside an expression prescanChar just returns the char so the base
     * class scans it.  Outside an expression the char is appended to the
     * literal buffer; a single '{' starts an expression and a single '}'
     * records a scan exception.
     */
    protected char prescanChar(char current) {
        // Inside braces every character passes to the XPath scanner except the closing brace,
        // which ends the expression and is returned as a marker value.
        if (inExpression) {
            if (current == '}') {
                inExpression = false;
                return '\ufffd';
            }
            return current;
        }
        if (current == '{') {
            // The position is saved so one character of lookahead can be undone if the brace is
            // not doubled.
            pushPos();
            if (getNextChar() == '{') {
                // "{{" is a literal brace: the lookahead is kept consumed and one brace goes into
                // the literal buffer.
                tossPos();
                buffer.append(current);
                return '\0';
            }
            popPos();

            // Output any pending literal; otherwise, if a token precedes
            // the current '{', output a separator token so that the
            // previous expression is ended.
            if (buffer.length() > 0) {
                // Emitting the literal here keeps literal and expression tokens in source order.
                appendToken(new
                    AVTLiteralToken(buffer.toString()));
                buffer.setLength(0);
            }
            else {
                // Two adjacent expressions with nothing between them would otherwise merge into
                // one token run in AVT.parse; the separator keeps them apart.
                if (lastToken() != null && lastToken().getType() != 18) {
                    appendToken(new
                        AVTSeparatorToken());
                }
            }
            inExpression = true;
            return '\0';
        }

        if (current == '}') {
            pushPos();
            // "}}" outside an expression is a literal brace, mirroring the "{{" case.
            if (getNextChar() == '}') {
                tossPos();
                buffer.append(current);
                return '\0';
            }
            popPos();

            ResourceBundle resources;
            String message;

            resources = ResourceBundle.getBundle("com.novell.xsl.parser.StylesheetParser_errors");

            // The message key is used as the text itself when the bundle lacks it.
            message = "ae1";
            try {
                message = resources.getString(message);
            }
            catch (MissingResourceException e) {
            }

            // A lone closing brace is recorded and kept as literal text rather than stopping the
            // scan; only the last such error is retained.
            scanException = new XPathParserException(message);
            buffer.append(current);
        }
        else {
            buffer.append(current);
        }
        return '\0';
    }

    /**
     * Flushes trailing literal text, which no brace follows to emit it.
     */
    protected void done() {
        if (buffer.length() > 0) {
            appendToken(new AVTLiteralToken(buffer.toString()));
        }
    }

    protected void reset() {
        super.reset();
        inExpression = false;
    }

    /**
     * The expression flag is saved alongside the base position so popPos can restore it;
     * stateStack allows at most eight nested saves.
     */
    protected void pushPos() {
        super.pushPos();
        stateStack[stackTop++] = inExpression;
    }

    protected void tossPos() {
        super.tossPos();
        --stackTop;
    }

    protected void popPos() {
        super.popPos();
        inExpression = stateStack[--stackTop];
    }

    private boolean inExpression = false;
    private StringBuffer buffer = new StringBuffer(128);
    private final boolean[] stateStack = new boolean[8];
    private int stackTop;
    private XPathParserException scanException = null;
}
