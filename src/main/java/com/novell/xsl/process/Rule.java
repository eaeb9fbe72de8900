package com.novell.xsl.process;

import com.novell.xml.util.ExpandedQName;
import com.novell.xml.xpath.XPathEvaluationException;
import com.novell.xsl.XSLException;
import com.novell.xsl.debug.Trace;
import com.novell.xsl.pattern.Pattern;

import java.io.PrintWriter;

import org.w3c.dom.Node;

/** A template-matching rule. */
public abstract class Rule implements Comparable {
    private Pattern pattern;
    private ExpandedQName name;
    private Mode mode;
    private int importance;
    private Priority priority;
    /** True when the priority was given, not taken from the pattern's default. */
    private boolean priorityGiven;
    private int number;
    private Node nsContext;

    public Rule(Pattern pattern,
                ExpandedQName name,
                Mode mode,
                int importance,
                Priority priority,
                int number,
                Node nsContext)
    {
        this.pattern = pattern;
        this.name = name;
        this.mode = mode;
        this.importance = importance;
        // Without an explicit priority the pattern's default is used; name-only rules get 0.0.
        if (priority == null) {
            if (pattern != null)
                this.priority = Priority.create(pattern.getDefaultPriority());
            else
                this.priority = Priority.create(0.0);
        } else
            this.priority = priority;
        this.priorityGiven = (priority != null);
        this.number = number;
        this.nsContext = nsContext;
    }

    /** For creation of a unioned rule.
    */
    protected Rule(Rule rule, Pattern pattern) {
        // Everything except the pattern is shared with the source rule; without a given priority
        // each union part takes its own pattern's default, as a rule of its own would (XSLT 5.5).
        this.pattern = pattern;
        this.name = rule.name;
        this.mode = rule.mode;
        this.importance = rule.importance;
        this.priorityGiven = rule.priorityGiven;
        this.priority = priorityGiven ? rule.priority : Priority.create(pattern.getDefaultPriority());
        this.number = rule.number;
        this.nsContext = rule.nsContext;
    }

    public abstract Rule cloneForUnion(Pattern pattern);

    /** For debugging. */
    public abstract void dump(PrintWriter out, int indentLevel);

    public Pattern getPattern() { return pattern; }

    public ExpandedQName getName() { return name; }

    public Mode getMode() { return mode; }

    public int getImportance() { return importance; }

    public Priority getPriority() { return priority; }

    public int getNumber() { return number; }

    /** Compare two rules: higher importance sorts first, then higher
        priority, then higher number.
    */
    public int compareTo(Object obj) {
        Rule rule = (Rule) obj;
        if (importance != rule.importance)
            return rule.importance - importance;
        else {
            int i = rule.priority.compareTo(priority);
            if (i != 0)
                return i;
            else
                return rule.number - number;
        }
    }

    /** Returns <code>true</code> iff the node matches the rule.
        An error evaluating the pattern is reported and counts as no match.
    */
    public boolean matches(Node source, ProcessingEnv pe, Mode mode)
        throws XSLException
    {
        // Modes are compared by identity; ANY_MODE rules match in every mode.
        if (this.mode == mode || this.mode == com.novell.xsl.process.Mode.ANY_MODE) {
            Trace.traceMatch(" mode+");
            try {
                return pattern.match(source, pe.getContext());
            }
            catch (XPathEvaluationException e) {
                // Reported against the rule's namespace-context node. If reportError returns, the
                // code falls through to the trace and returns false.
                pe.reportError(getNamespaceContext(), "pe2", e.getMessage());
            }
        }
        Trace.traceMatch(" mode-");
        return false;
    }

    public Node getNamespaceContext() { return nsContext; }

    /** Aid for debugging. */
    protected static void indent(PrintWriter out, int indentLevel) {
        for (int i = 0 ; i < indentLevel ; i++)
            out.print("\t");
    }
}
