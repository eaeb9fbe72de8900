/*
 * Holds the compiled parts of a number-formatting instruction and parses its format string once,
 * at construction, when that is possible. If the format, language and letter-value expressions are
 * each constant or absent, the constructor evaluates them with no context node and keeps the
 * result in preparsedFormat; otherwise that field stays null. ParsedFormat splits a format into a
 * start string, alternating formatters and separators, and an end string. A list is written by
 * calling formatStart, then formatNumber once per number with its zero-based position, then
 * formatEnd. dump writes the parts as a tree for debugging.
 */
package com.novell.xsl.process;

import com.novell.xml.dom.DOMUtil;
import com.novell.xml.util.XMLUtil;
import com.novell.xml.xpath.Expression;
import com.novell.xml.xpath.XPathEvaluationException;
import com.novell.xml.xpath.XPathUtil;
import com.novell.xsl.XSLException;
import com.novell.xsl.debug.Assert;
import com.novell.xsl.number.NumberFormatter;
import com.novell.xsl.number.NumberFormatters;
import com.novell.xsl.pattern.Pattern;
import com.novell.xsl.result.IllegalNodeException;
import com.novell.xsl.result.ResultException;
import com.novell.xsl.result.ResultHandler;
import com.novell.xsl.util.Util;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;

public abstract class NumberTemplate
    implements Template 
{
    /**
     * formatExpr must not be null because it is always tested; the patterns and the other
     * expressions may be null. Evaluating with a null node and context is tried only when every
     * part the format needs is constant.
     */
    public NumberTemplate(Pattern countPattern,
                          Pattern fromPattern,
                          Expression formatExpr,
                          Expression langExpr,
                          Expression letterValueExpr,
                          Expression digitGroupSepExpr,
                          Expression digitsPerGroupExpr,
                          Expression valueExpr,
                          Node nsContext) throws XSLException {
        this.countPattern = countPattern;
        this.fromPattern = fromPattern;
        this.formatExpr = formatExpr;
        this.langExpr = langExpr;
        this.letterValueExpr = letterValueExpr;
        this.digitGroupSepExpr = digitGroupSepExpr;
        this.digitsPerGroupExpr = digitsPerGroupExpr;
        this.valueExpr = valueExpr;
        this.nsContext = nsContext;

        if (formatExpr.isConstant() &&
            (langExpr == null || langExpr.isConstant()) &&
            (letterValueExpr == null || letterValueExpr.isConstant())) {
            try {
                String format =
                    formatExpr.evaluate(null, null).getStringValue();
                String lang =
                    langExpr == null ? null : langExpr.evaluate(null, null).getStringValue();
                String letterValue =
                    letterValueExpr == null ?
                    null : letterValueExpr.evaluate(null, null).getStringValue();

                preparsedFormat = new ParsedFormat(format, lang, letterValue);
            } catch (XPathEvaluationException e) {
                // An XPath error during preparsing becomes an XSLException whose message starts
                // with the prologue built from nsContext.
                StringBuffer prologue = ProcessingEnv.buildMsgPrologue(null, nsContext);
                prologue.append(e.getMessage());
                throw new XSLException(prologue.toString());
            }
            
        } else {
            preparsedFormat = null;
        }
    }
    
    public Node getNamespaceContext() {
        return nsContext;
    }

    /**
     * The default count pattern: true when node has the current node's type and, if it has one,
     * its expanded-name (XSLT 7.7).
     */
    protected static boolean matchesDefaultCount(Node node, Node currentNode) {
        // Text nodes match any other text node without a name comparison; every other node type
        // also needs equal expanded names.
        return XPathUtil.getNodeType(node) == XPathUtil.getNodeType(currentNode)
            && (XPathUtil.getNodeType(node) == Node.TEXT_NODE
                || DOMUtil.getExpandedName(node).equals(DOMUtil.getExpandedName(currentNode)));
    }

    protected Pattern countPattern;        // 0 or 1
    protected Pattern fromPattern;         // 0 or 1
    protected Expression formatExpr;
    protected Expression langExpr;         // null allowed
    protected Expression letterValueExpr;  // null allowed
    protected Expression digitGroupSepExpr;        // null allowed
    protected Expression digitsPerGroupExpr;       // null allowed
    protected Expression valueExpr;                // null allowed
    /**
     * Null when the format, language or letter value depends on the context; see the constructor.
     */
    protected ParsedFormat preparsedFormat;

    protected static final class ParsedFormat
    {
        /**
         * Scans the format once, alternating runs of alphanumeric and non-alphanumeric characters.
         * For "(1.a)", "(" becomes start, "1" the first formatter, "." a separator, "a" the second
         * formatter and ")" the end, giving formatters [1, a] and separators [".", "."]. The first
         * separator is the default "." added before parsing, which keeps separators[k] paired with
         * formatters[k].
         */
        public ParsedFormat(String format, String lang, String letterValue)
            throws XSLException
        {
            List formatterList = new ArrayList();
            List separatorList = new ArrayList();
            char[] c = format.toCharArray();
            int i=0;
            int tokenStart = 0;

            // Skip any leading non-alphanumeric characters
            while (i<c.length && !isAlphanumeric(c[i])) {
                i++;
            }

            // With no leading punctuation start stays null, so formatStart writes nothing.
            if (i == tokenStart) {
                start = null;
            } else {
                start = format.substring(tokenStart, i);
                tokenStart = i;
            }

            // Add default separator
            separatorList.add(".");
       
            if (i == c.length) {
                // If there are no alphanumeric characters in the pattern,
                // the spec says to use 1 for the formatter.  Use the
                // start as the end so that it is repeated as necessary.
                formatterList.add(NumberFormatters.get("1", lang, letterValue));
                // For "*" the text moves from start to end, so "*" is written after the numbers;
                // for an empty format both stay null and only the "1" formatter remains.
                end = start;
                start = null;
            } else {
                for (;;) {
                    // Skip alphanumeric characters
                    while (i<c.length && isAlphanumeric(c[i])) {
                        i++;
                    }

                    // Store the formatter
                    formatterList.add(NumberFormatters.get(format.substring(tokenStart, i), lang, letterValue));
                    tokenStart = i;

                    // Skip any non-alphanumeric characters
                    while (i<c.length && !isAlphanumeric(c[i])) {
                        i++;
                    }

                    if (i == c.length) {
                        // Store any trailing characters as the end string.
                        if (i == tokenStart) {
                            end = null;
                        } else {
                            end = format.substring(tokenStart, i);
                        }

                        // Done parsing
                        break;
                    }

                    // Store this separator
                    separatorList.add(format.substring(tokenStart, i));
                    tokenStart = i;
                }
            }

            formatters = new NumberFormatter[formatterList.size()];
            formatterList.toArray(formatters);
            
            separators = new String[separatorList.size()];
            separatorList.toArray(separators);

            // Holds because one separator is added up front and one more for each formatter after
            // the first.
            Assert.assertCondition(formatters.length == separators.length,
                                   "formatters and separators out-of-sync");
        }
        
        /**
         * Unicode letters and numbers of every listed category form format tokens; punctuation,
         * spaces and symbols are separator text.
         */
        private static boolean isAlphanumeric(char ch)
        {
            switch (Character.getType(ch)) {
            case Character.UPPERCASE_LETTER:
            case Character.LOWERCASE_LETTER:
            case Character.TITLECASE_LETTER:
            case Character.MODIFIER_LETTER:
            case Character.OTHER_LETTER:
            case Character.DECIMAL_DIGIT_NUMBER:
            case Character.LETTER_NUMBER:
            case Character.OTHER_NUMBER:
                return true;
                
            default:
                return false;
            }
        }

        public void formatStart(ResultHandler result)
            throws IllegalNodeException, ResultException
        {
            if (start != null) {
                result.characters(start);
            }
        }

        /**
         * Position 0 gets no leading separator. Positions past the last parsed token reuse the
         * last separator and the last formatter, so "1.a" with numbers 2, 3, 4, 5 writes
         * "2.c.d.e". A format with one token, such as "1", uses the default "." for 3 then 2,
         * giving "3.2".
         */
        public void formatNumber(int number,
                                 int index,
                                 String digitGroupSep,
                                 int digitsPerGroup,
                                 ResultHandler result)
            throws IllegalNodeException, ResultException
        {
            if (index > 0) {
                // The clamped index also selects formatters[index] below, so the last formatter
                // repeats too.
                if (index >= separators.length) {
                    // Use the last separator for all subsequent numbers
                    index = separators.length - 1;
                }
                result.characters(separators[index]);
            }

            // The formatters take positive numbers only; a value below 1 is written as it is
            // (XSLT 1.0 erratum to 7.7).
            if (number < 1) {
                // The separator has already been written; 0 is written as "0" and -3 as "-3".
                result.characters(Integer.toString(number));
                return;
            }

            String formattedNumber = formatters[index].format(number);

            // Grouping happens only when a separator is given and the text is longer than one
            // group. digitsPerGroup must be positive for grouping because it is used as a modulus.
            if (digitGroupSep != null && digitsPerGroup > 0 && formattedNumber.length() > digitsPerGroup) {
                char[] digits = formattedNumber.toCharArray();
                int numDigits = formattedNumber.length();
                StringBuffer buf = new StringBuffer();

                // Output the initial digits, which are not grouped together.  If the number
                // of digits is a multiple of the groupSize, then there will be groupSize
                // digits initially.
                int i = (numDigits - 1) % digitsPerGroup + 1;
                buf.append(digits, 0, i);

                // Runs at least once, which the length check above makes valid: a full group
                // always follows the leading part, and i ends exactly at numDigits. Grouping
                // applies to whatever characters the formatter produced.
                do {
                    // Output the remaining digits in groups.
                    buf.append(digitGroupSep).append(digits, i, digitsPerGroup);
                    i += digitsPerGroup;
                } while (i < numDigits);
                formattedNumber = buf.toString(); 
            }

            result.characters(formattedNumber);
        }

        public void formatEnd(ResultHandler result)
            throws IllegalNodeException, ResultException {
            if (end != null) {
                result.characters(end);
            }
        }
        
        /**
         * Not final because the constructor may move its text to end and then clear it.
         */
        private String start;
        private final String end;
        private final NumberFormatter[] formatters;  // start.formatter(separator.formatter)*.end
        private final String[] separators;
        
        /**
         * Writes start, then each formatter's class name followed by the separator after it, then
         * the last formatter and end; separators[0] is skipped because no text precedes the first
         * token.
         */
        public void dump(PrintWriter out, int indent) {
            if (start != null) {
                Util.indent(out, indent);
                out.println(XMLUtil.quote(start));
            }
            for (int i=1; i<separators.length; i++) {
                Util.indent(out, indent);
                out.println(formatters[i-1].getClass().getName());
                Util.indent(out, indent);
                out.println(XMLUtil.quote(separators[i]));
            }
            Util.indent(out, indent);
            out.println(formatters[formatters.length-1].getClass().getName());
            if (end != null) {
                Util.indent(out, indent);
                out.println(XMLUtil.quote(end));
            }
        }
    }
    
    private Node nsContext;
    
    /**
     * Writes each part that is present under a label and dumps the part one level deeper; format
     * is always written because formatExpr is required.
     */
    public void dump(PrintWriter out, int indent) {
        if (countPattern != null) {
            out.println(indent + "count");
            countPattern.dump(out, indent+1);
        }
        if (fromPattern != null) {
            out.println(indent + "from");
            fromPattern.dump(out, indent+1);
        }
        out.println(indent + "format");
        formatExpr.dump(out, indent+1);
        if (langExpr != null) {
            out.println(indent + "xml:lang");
            langExpr.dump(out, indent+1);
        }
        if (letterValueExpr != null) {
            out.println(indent + "letterValue");
            letterValueExpr.dump(out, indent+1);
        }
        if (digitGroupSepExpr != null) {
            out.println(indent + "digitGroupSep");
            digitGroupSepExpr.dump(out, indent+1);
        }
        if (digitsPerGroupExpr != null) {
            out.println(indent + "digitsPerGroup");
            digitsPerGroupExpr.dump(out, indent+1);
        }
        if (valueExpr != null) {
            out.println(indent + "value");
            valueExpr.dump(out, indent+1);
        }
        if (preparsedFormat != null) {
            out.println(indent + "preparsedFormat");
            preparsedFormat.dump(out, indent+1);
        }
    }
}
