package com.novell.xsl.debug;

import com.novell.xml.xpath.Expression;
import com.novell.xml.xpath.ExpressionValue;
import com.novell.xml.xpath.XPathUtil;
import com.novell.xsl.process.Mode;
import com.novell.xsl.process.Rule;

import java.io.PrintWriter;

import org.w3c.dom.Node;

/**
 * Provides a trace method that is only implemented
 * when tracing is enabled.
 */
public final class Trace {
    private Trace() {}

    /**
     * Tracing is enabled.
     */
    public static final boolean ENABLED = true;
    
    // trace flags
    public static final int TRACE_OFF = 0;
    /**
     * Levels are cumulative. Each trace method prints when traceLevel is at least its flag, so a
     * higher level includes all lower-level output.
     */
    public static final int TRACE_SOURCE_PROCESSING = 1;
    public static final int TRACE_RULE_INSTANTIATIONS = 2;
    public static final int TRACE_TEMPLATE_INSTANTIATIONS = 3;
    public static final int TRACE_RULE_MATCHING = 4;


    private static PrintWriter printWriter = null;
    /**
     * Starts at TRACE_OFF, so no trace method writes until setTraceLevel succeeds.
     */
    private static int traceLevel = 0;

    
    /**
     * Set the PrintWriter to be used for output.  This must be called
     * before setTraceLevel.
     */
    public static void setPrintWriter(PrintWriter pw) {
        // Once traceLevel is above TRACE_OFF, the trace methods write to this writer without
        // checking it for null.
        printWriter = pw;
    }

    /**
     * Return the current trace level.
     * @return the current trace level.
     */
    public static int getTraceLevel() {
        return traceLevel;
    }

    /**
     * Set the trace level
     * @param l the new trace level
     */
    public static void setTraceLevel(int l) {
        // Checked first, so a level can never be set while no writer exists.
        if (printWriter == null) throw new IllegalStateException("PrintWriter is not set");

        // Only 0 through 4 are accepted. An out-of-range value leaves the current level unchanged.
        if (l < TRACE_OFF || l > TRACE_RULE_MATCHING) {
            throw new IllegalArgumentException("illegal trace level: " + l);
        }
        traceLevel = l;
    }
    
    /**
     * Trace source document processing.
     * @param node the source node
     */
    public static void traceSource(Node node, Mode mode) {
        if (traceLevel >= TRACE_SOURCE_PROCESSING) {
            printWriter.print("Processing source node ");
            printWriter.print(XPathUtil.describeNode(node));
            // Modes are compared by identity, so only the DEFAULT_MODE instance leaves out the
            // mode suffix.
            if (mode != Mode.DEFAULT_MODE) {
                printWriter.print(" mode=");
                printWriter.print(mode.getName());
            }
            printWriter.println();
        }
    }
     
    /**
     * Trace the rule starting
     *
     * @param rule the rule being traced
     *
     */
    public static void traceRuleBegin(Rule rule) {
        if (traceLevel >= TRACE_RULE_MATCHING) {
            printWriter.print("   Testing rule (" + rule.getNumber() +
                                    ") pattern=\"" +
                                    rule.getPattern().toString() +
                                    "\" :");
            // The line is left open so traceMatch and traceRuleBuiltIn can append to it, and
            // traceRuleEnd ends it. The flush makes the partial line visible before matching
            // proceeds.
            printWriter.flush();
        }
    }
    
    /** 
     * Trace the end of a rule instantiation
     *
     * @param rule the rule being traced
     **/
    public static void traceRuleEnd(Rule rule) {
        if (traceLevel >= TRACE_RULE_MATCHING) {
            printWriter.println();
            printWriter.flush();
        }
        // At TRACE_RULE_MATCHING both blocks run: the newline closes the "Testing rule" line, and
        // the instantiation line follows. A null rule gets only the newline.
        if (traceLevel >= TRACE_RULE_INSTANTIATIONS && rule != null) {
            printWriter.println("   Instantiating rule " + rule.getNumber());
            printWriter.flush();
        }
    }

    /**
     * Trace matching of the built-in rule.
     * Has the same format as a stylesheet rule.
     *
     * @param rule the actual rule (if matching instead of the built-in rules)
     *          or null.
     */
    public static void traceRuleBuiltIn(Rule rule) {
        if (traceLevel >= TRACE_RULE_INSTANTIATIONS) {
            if (rule != null) {
                traceRuleBegin(rule);
                // Appended to the open "Testing rule" line before traceRuleEnd ends it.
                if (traceLevel >= TRACE_RULE_MATCHING) {
                    printWriter.print(" builtin+");
                }
                traceRuleEnd(rule);
            }
            else {
                // A null rule means nothing matched. This is only reported at TRACE_RULE_MATCHING.
                if (traceLevel >= TRACE_RULE_MATCHING) {
                    printWriter.println("   NO MATCHING RULE"); 
                }
            } 
        }
    }

    /**
     * Trace an XSL template being entered.
     * @param msg a desription of the template being entered
     */
    public static void traceTemplate(String msg) {
        traceTemplate(msg, Mode.DEFAULT_MODE);
    }

    public static void traceTemplate(String msg, Mode mode) {
        if (traceLevel >= TRACE_TEMPLATE_INSTANTIATIONS) {
            printWriter.print("      Instantiating ");
            printWriter.print(msg);
            if (mode != Mode.DEFAULT_MODE) {
                printWriter.print(" mode=");
                printWriter.print(mode.getName());
            }
            printWriter.println();
        }
    }

    /**
     * Trace the processing of a single rule.
     */
    public static void traceMatch(String msg) {
        if (traceLevel >= TRACE_RULE_MATCHING) {
            printWriter.print(msg);
        }
    }
    
    /**
     * Trace a select expression while it is being evaluated.
     * @param expr the expression being evaluated
     * @param result the result that is being selected
     */
    public static void traceSelect(Expression expr, ExpressionValue result) {
        // xxx need to write trace messages to individual streams.
        if (traceLevel >= TRACE_RULE_MATCHING) {
            printWriter.println("      Select expression: \""+expr.toString()+"\"");
            printWriter.print("      Result: ");
            // The result dumps itself to the same writer, so its text follows "Result: " on the
            // same line.
            result.dump(printWriter);
            printWriter.println();
        }
    }
 
    public static void traceSortKey(String key) {
        if (traceLevel >= TRACE_RULE_MATCHING) {
            printWriter.print("Sort key: ");
            printWriter.println(key);
        }
    }
}
