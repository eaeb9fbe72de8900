package com.novell.xml.xpath;

import com.novell.xml.util.XMLUtil;

import java.util.Vector;

// Scanner is a simple base class that splits an XPath expression
// string into tokens.  Standard XML whitespace between tokens is
// skipped; further characters can be discarded through the use
// of prescanChar().
//
public class Scanner
{

    /**
     * The input string and the current index into the string.
     */
    //
    private String input;
    private int index;


    /**
     * The vector of tokens being accumulated.
     */
    //
    private Vector tokens;

    // ***********************************************************************
    // Constructor and primary methods
    // ***********************************************************************

    /**
     * Constructs the scanner object.
     * The constructor stores the input
     * for later use.  The input string is <b>not</b> parsed.  The
     * main worker routine is {@link #scan}, which returns an array
     * of tokens.  The tokens, however, are not available before
     * the call to scan(), because the input string is held but
     * not parsed.
     * @param   input a non-expanded xpath expression string.
     */
    //
    public Scanner(String input)
    {
        this.input  = input;
        this.index  = 0;
        this.tokens = new Vector(8, 8);
    }


    /**
     * Upon being called, this method performs the main job of scanning
     * and tokenizing the xpath expression string into an array of
     * tokens.  This method, as well as its derived forms,
     * relies on the existence of overridable methods:
     * {@link #handleQName(QName)},
     * {@link #handleChar(char)},
     * {@link #handleLiteral(char)} and
     * {@link #handleNumber(char)}.  Standard XML whitespace is
     * skipped by {@link #getNextXMLChar()}.  Other characters can be
     * discarded by overriding {@link #prescanChar(char)} so that it
     * returns {@link #EAT_CHAR}, which {@link #handleChar(char)} ignores.
     * <p>
     * Scanning stops when the end of the string is reached.
     * @exception XPathParserException if the expression contains an
     * invalid character, axis name or variable reference
     * @return the array of tokens
     */
    //
    public Token[] scan()
	throws XPathParserException
    {
        // initialize the scanner
        reset();

        // loop until we run out of input
        char ch;
        // getNextXMLChar returns 0 at end of input, and also for a literal NUL that prescanChar
        // passes through, so either one ends the scan.
        while ((ch = getNextXMLChar()) != 0)
        {
            // handle QNames
            if (XMLUtil.isNCName(ch))
                handleQName(scanQName(ch));	// pass scanQName's decoded Qname along

            // handle literals
            else if (ch == '"' || ch == '\'')
                handleLiteral(ch);

            // handle numbers
            else if (isDigit(ch))
                handleNumber(ch);

            // handle operator characters that are not part of QNames or literals
            else
                handleChar(ch);
        }

        // done() runs before the tokens are copied out, so an override can still inspect or append
        // to the token vector.
        done();
        return returnTokens();
    }

    /**
     * Scans a double-precision number.  According to XPath, a
     * valid number contains any number of digits, optionally
     * containing a '.'.
     * @param num the non-expanded xpath number expression string.
     * @return the numeric conversion of the number string, or
     * NaN on error.
     */
    //
    public static double scanNumber(String num)
    {
        // Only digits and at most one '.' pass this check. For example "1.5" gives 1.5, while
        // "1.2.3", "-1" or "1e3" give NaN before Double.valueOf is ever reached.
        boolean seenPoint=false;
        char ch;
        for (int i = 0; i < num.length(); i++)
        {
            ch=num.charAt(i);
            if (ch=='.')
		if (seenPoint)
			return Double.NaN;
		else
			seenPoint=true;
	    else if (ch < '0' || ch > '9')
		return Double.NaN;
        }
	// Strings that pass the loop but that Double.valueOf still rejects, such as an empty string,
	// are turned into NaN here.
	try
	{
    	    return Double.valueOf(num).doubleValue();
	}
	catch (NumberFormatException nfe)
	{
	    return Double.NaN;
	}
    }


    // ***********************************************************************
    // Overridables and callbacks
    // ***********************************************************************
    /**
     * The default implementation of this method is trivial,
     * simply returning the passed character.  Derived classes can
     * return EAT_CHAR for characters that should be discarded, or
     * a NULL character to skip a character entirely.  This
     * method is always called prior to any processing of characters,
     * so filtering can be made very general.
     * @see #EAT_CHAR
     */
    //
    protected char prescanChar(char ch)
    {
        return ch;
    }

    /**
     * A default implementation of this method is provided to indicate to
     * derived classes that scanning has finished.  A derived
     * class could use this, for example, to verify that the last
     * token is reasonable.
     */
    //
    protected void done()
    {
    }

    /**
     * This overridable method is provided to handle QNames.
     * A QName is either a NCName, a NCName:NCName, or a NCName:* expression.
     * Unfortunately, there is some ambiguity between the operator
     * names and wildcard names.  Specifically, when the asterisk
     * is used with a namespace (i.e., prefix:*), the asterisk
     * means wildcard.  As a regular character, it means multiply.
     * <p>
     * Also, NCName can be the name of a function or an axis.
     * The scanner handles axes by looking for an axis name,
     * followed by "::".  So:
     *   <code> abc::cd </code>
     * is an axis name followed by a wildcard.
     * Functions and wildcards are more problematic.  A function name
     * is an NCName followed by a left paren.  But, a wildcard name
     * is just an NCName.  So:
     *   <code> abc ( </code>
     * is a function if the left parenthesis follows or a
     * wildcard name
     *   <code> abc </code>
     * if it does <code> not </code> follow.
     * In either case, the scanner needs to do some looking ahead.
     * <p>
     * Operators, while not part of QNames, have a similar but
     * opposite condition to wildcards.
     * A NCName is an operator if it is one of: and, or, div, mod,
     * but can also be a wildcard.
     * So, add this to the mix:
     *   <code> div * </code>,
     * where the asterisk should be a multiplier that is clearly
     * immediately after an operand.  Whereas in
     *   <code> div / * </code>
     * the asterisk is another wildcard, like the _div_.
     * We always return an operator or symbol if appropriate,
     * but the parser will have to properly map the token into
     * a wildcard, simple name or function.
     * @param qname The decoded qname that was scanned
     * @exception XPathParserException if an unknown axis name is found
     * @see XMLUtil#isNCName
     * @see XMLUtil#isNCNameChar
     */
    //
    protected void handleQName(QName qname)
	throws XPathParserException
    {
        char ch;
        // An axis name or prefix:* can only follow an unprefixed name, since scanQName has already
        // taken any prefix.
        if (qname.getPrefix().length() == 0)
        {
            // This saved position is always restored or dropped on every path below, so the
            // position stack stays balanced.
            pushPos();
            ch = getNextXMLChar();
            if (ch == ':')
            {
                // getNextChar is used rather than getNextXMLChar, so "abc: :" with whitespace
                // between the colons is not taken as an axis.
                ch = getNextChar();
                if (ch == '*')
                {
                    // The input stays after "ns:*", so the wildcard consumes both the colon and
                    // the asterisk.
                    tossPos();
                    appendToken(new WildcardNameToken(qname.getName(), "*"));
                    return;
                }
                if (ch == ':')
                {
                    // The position goes back to before "::", so handleChar emits COLON_COLON as a
                    // separate token after the axis name.
                    popPos();
                    int axisId = AxisNameToken.getAxisIdentifier(qname.getName());
                    if (axisId == 0)
                        throw new XPathParserException("pe1");
	            appendToken(new AxisNameToken(axisId));
                    return;
                }
            }
            // A single ':' followed by anything other than '*' or ':' is put back for handleChar,
            // which then reports "pe3".
            popPos();
        }

        // now handle wildcards and functions, but
        // also look for left paren
        pushPos();
        // This is a peek only; the parenthesis itself is left for handleChar to emit as
        // LEFT_PAREN.
        ch = getNextXMLChar();
        popPos();

        if (qname.getPrefix().length() == 0)
        {
                    // check for operator
            int opType;
            // An operator name such as "div" becomes an operator only when an operand precedes it.
            // Otherwise it falls through and becomes a name test.
            if ((opType = OperatorToken.getOpType(qname.getName())) != 0 &&
                    checkOpNameMulOpState())
            {
                appendToken(new OperatorToken(opType));
                return;
            }

                    // check for node type
            else if ((opType = NodeTypeToken.getTypeFromName(qname.getName())) != 0 &&
                    ch == '(')
            {
                appendToken(new NodeTypeToken(opType));
                return;
            }
        }
                    // check for left paren
        if (ch == '(')
            appendToken(new FunctionNameToken(qname.getPrefix(), qname.getName()));
        else
            appendToken(new WildcardNameToken(qname.getPrefix(), qname.getName()));
    }


    /**
     * The characters that can be handled above are as follows:
     * "!=", "$NCName", "$QName", "(", ")", "*", "+", ",", "-", "..",
     * ".", ".number", "/", "//", "::", "<", "<=", "=", ">", ">=", "@",
     * "[", "]", "|".
     * @exception XPathParserException if an invalid operator or QName can be returned
     * @see #handleQName(QName), #handleNumber(char)
     */
    //
    protected void handleChar(char ch)
	throws XPathParserException
    {
        switch (ch)
        {
            case EAT_CHAR:
                break;

            case '!':
                // '!' is valid only as part of "!=". The character after it is consumed even when
                // the error is thrown.
                if ((ch = getNextChar()) != '=')
                    throw new XPathParserException("pe4", "=");
                appendToken(new OperatorToken(1));
                break;

            case '$':
            {
                ch = getNextChar();
                QName q;
                // getNextChar is used, so "$ x" with a space is rejected. A first character that
                // is not an NCName start also yields "pe2" when scanQName returns an empty name.
                if (ch != 0 && !(q = scanQName(ch)).isEmpty())
                    appendToken(new VariableRefToken(q.getPrefix(), q.getName()));
                else
                    throw new XPathParserException("pe2");
                break;
            }
            case '(':
                appendToken(new Token(Token.LEFT_PAREN));
                break;

            case ')':
                appendToken(new Token(Token.RIGHT_PAREN));
                break;

            case '*':
                // The same rule as for operator names: '*' is multiplication only after an
                // operand, and a wildcard otherwise.
                if (checkOpNameMulOpState())
                    appendToken(new OperatorToken(2));
                else
                    appendToken(new WildcardNameToken("", "*"));
                break;

            case '+':
                appendToken(new OperatorToken(3));
                break;

            case ',':
                appendToken(new Token(Token.COMMA));
                break;

            case '-':
                appendToken(new OperatorToken(4));
                break;

            case '.':
                pushPos();
                ch = getNextChar();
                if (ch == '.')
                {
                    tossPos();
                    appendToken(new Token(Token.DOT_DOT));
                }
                else if (isDigit(ch))
                {
                    // The digit is put back so that handleNumber can rescan it after the leading
                    // '.'. For example ".5" yields 0.5.
                    popPos();
                    handleNumber('.');
                }
                else
                {
                    popPos();
                    appendToken(new Token(Token.DOT));
                }
                break;

            case '/':
                pushPos();
                ch = getNextChar();
                if (ch == '/')
                {
                    tossPos();
                    appendToken(new OperatorToken(6));
                }
                else
                {
                    popPos();
                    appendToken(new OperatorToken(5));
                }
                break;

            case ':':
                pushPos();
                ch = getNextChar();
                if (ch == ':')
                {
                    tossPos();
                    appendToken(new Token(Token.COLON_COLON));
                }
                else
			throw new XPathParserException("pe3", ':');
                break;

            case '<':
                pushPos();
                ch = getNextChar();
                if (ch == '=')
                {
                    tossPos();
                    appendToken(new OperatorToken(8));
                }
                else
                {
                    popPos();
                    appendToken(new OperatorToken(7));
                }
                break;

            case '=':
                appendToken(new OperatorToken(9));
                break;

            case '>':
                pushPos();
                ch = getNextChar();
                if (ch == '=')
                {
                    tossPos();
                    appendToken(new OperatorToken(11));
                }
                else
                {
                    popPos();
                    appendToken(new OperatorToken(10));
                }
                break;

            case '@':
                appendToken(new Token(Token.AT));
                break;

            case '[':
                appendToken(new Token(Token.LEFT_BRACKET));
                break;

            case ']':
                appendToken(new Token(Token.RIGHT_BRACKET));
                break;

            case '|':
                appendToken(new OperatorToken(16));
                break;

            default:
                throw new XPathParserException("pe3", ch);
                }
    }


    /**
     * Handles a literal.  The opening quote has been scanned,
     * and the scanner has the opening quote stored.  At this point
     * the scanner simply collects all characters until it finds
     * a matching quote character.  <b> No quote escaping is handled.</b>
     */
    //
    protected void handleLiteral(char quote)
    {
        StringBuffer lit = new StringBuffer(128);

        char ch;
        // An unterminated literal silently runs to end of input instead of raising an error.
        while ((ch = getNextChar()) != 0 && ch != quote)
            lit.append(ch);
        appendToken(new LiteralToken(lit.toString()));
    }


    /**
     * A number has a very sane syntax for XPath, which is
     * Digits [ .[Digits] ].  In this case, the first character
     * has already been read and must be either a digit or a dot.
     * The remaining digits and at most one dot are collected.
     * This scanner generates only NumberTokens.
     */
    //
    protected void handleNumber(char digit)
    {
        StringBuffer number = new StringBuffer(16);
        number.append(digit);
        boolean point = (digit == '.');

        while (true)
        {
            pushPos();
            // Whitespace ends the number, because getNextChar does no skipping and a space is not
            // a digit.
            digit = getNextChar();
            if (digit == '.')
            {
                if (point)
                {
                    // A second '.' is left in the input, so "1.2.3" scans as 1.2 followed by ".3".
                    popPos();
                    break;
                }
                point = true;
            }
            else if (!isDigit(digit))
            {
                popPos();
                break;
            }
            tossPos();
            number.append(digit);
        }
        // The collected text is digits with at most one '.', such as "5.", ".5" or "12".
        // Double.valueOf accepts all of these.
        appendToken(new NumberToken(Double.valueOf(number.toString()).doubleValue()));
    }


    // ***********************************************************************
    // Utilities
    // ***********************************************************************

    /**
     * Checks the current parse state to see if the next
     * symbol, if an operator name or asterisk, <b> is </b> an operator.
     * Returns false if there is no previous token or the last
     * token is '@', '(', '[', ',', '::' or an operator; otherwise true.
     */
    //
    protected boolean checkOpNameMulOpState()
    {
        // With no previous token, a leading "*" or "div" is treated as a name and not an operator.
        if (tokens.isEmpty())
            return false;
        Token prevToken = (Token) tokens.lastElement();
        switch (prevToken.getType())
        {
            case Token.AT:             // @ foo * bar, where *=mul
            case Token.LEFT_PAREN:     // foo  (  *  3,
            case Token.LEFT_BRACKET:   // foo [ *  3
            case Token.COMMA:          // foo ( 3 , *
            case Token.OPERATOR:       // * * *  * *
            case Token.COLON_COLON:    // child:: *
                return false;
        }
        return true;
    }


    /**
     * Returns a QName using the explicit namespace prefix.
     */
    //
    protected QName scanQName(char ch)
    {
        String s = scanNCName(ch);

        pushPos();
        // The prefix split happens only when an NCName character follows the ':' directly. "a:*"
        // and "a::" therefore leave the colon for handleQName.
        if (getNextChar() != ':' ||
            !XMLUtil.isNCNameChar(ch = getNextChar()))
        {
            popPos();
            return new QName("", s);
        }
        tossPos();
        return new QName(s, scanNCName(ch));
    }

    /**
     * Scans an NCName.  Returns all consecutive characters
     * starting with ch that are valid XML NCName chars.
     * The first character that is not part of the name is
     * put back into the input.
     */
    //
    protected String scanNCName(char ch)
    {
        StringBuffer buf = new StringBuffer(32);
        buf.append(ch);
        while (true)
        {
            pushPos();
            ch = getNextChar();
            if (!XMLUtil.isNCNameChar(ch))
            {
                popPos();
                break;
            }
            buf.append(ch);
            tossPos();
        }
        return buf.toString();
    }

    /**
     * Gets the next "real" XML character in the input.
     * Calls prescanChar and skips NULL characters and
     * XML whitespace.  Returns a NULL character at the end of input.
     * @see #prescanChar
     */
    //
    protected char getNextXMLChar()
    {
        char ch;
        while (index < input.length())
            if ((ch = prescanChar(input.charAt(index++))) != 0 && !XMLUtil.isXMLWhitespace(ch))
                return ch;
	return 0;
    }

    /**
     * Gets the next character in the input.
     */
    //
    protected char getNextChar()
    {
        return index < input.length() ? input.charAt(index++) : 0;
    }

    /**
     * Returns true if c is a digit.
     */
    //
    protected boolean isDigit(char c)
    {
        return c >= '0' && c <= '9';
    }

    /**
     * Resets the state to its beginning condition.
     * Clears the tokens vector and the position stack.
     */
    //
    protected void reset()
    {
        tokens.removeAllElements();
        // Clearing the stack top keeps a scan that threw an exception from leaving stale positions
        // behind.
        stackTop = 0;
        index = 0;
    }

    // so-called "private" mechanisms that should be heaven-protected,
    // but aren't, to allow for tinkering.

    /**
     * Pushes the position onto the internal position stack.
     */
    //
    protected void pushPos()
    {
        // The stack holds 8 positions. Nesting deeper than that throws
        // ArrayIndexOutOfBoundsException, so each push must be matched by a toss or a pop before
        // the next level.
        posStack[stackTop++] = index;
    }

    /**
     * Removes the position from the stack but keeps the input pointer
     * where it is.
     */
    //
    protected void tossPos()
    {
        stackTop--;
    }

    /**
     * Restores the input pointer to its previous position and
     * removes the position from the stack.
     */
    //
    protected void popPos()
    {
        index = posStack[--stackTop];
    }

    /**
     * Appends a token onto the tokens Vector.
     * @param token the token to append
     */
    //
    protected final void appendToken(Token token)
    {
        tokens.addElement(token);
    }


    /**
     * Returns the last token stored in the tokens Vector;
     * or NULL if none.
     */
    //
    protected final Token lastToken()
    {
        if (tokens.isEmpty())
            return null;
        return (Token) tokens.lastElement();
    }

    /**
     * Returns the vector of tokens as an array.
     */
    //
    protected Token[] returnTokens()
    {
        Token[] t = new Token[tokens.size()];
        for (int i=0; i<t.length; i++) t[i] = (Token) tokens.elementAt(i);
        return t;
    }


   /**
    * A character that prescanChar can return to have the
    * current character discarded; handleChar ignores it.
    */
    //
    protected static final char EAT_CHAR = (char) 0xfffd;

    private final int posStack[] = new int[8];
    private int stackTop;
}
