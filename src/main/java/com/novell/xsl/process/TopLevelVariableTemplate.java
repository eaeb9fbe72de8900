/*
 * Turns a parsed variable or param into a global one: it copies that template's name, select,
 * child templates and param flag, and adds an importance and a number. Its value is computed
 * lazily. evaluate returns the cached current value; when that is null, it either evaluates a
 * replacement expression or instantiates the variable against a new ProcessingEnv built from the
 * env given to setLazyEnv. So setLazyEnv must be called before evaluate needs to instantiate. An
 * evalLevel counter catches a definition that re-enters itself. resetCache, registered through
 * registerForReset, clears the cached value so that it is computed again.
 */
package com.novell.xsl.process;

import com.novell.xml.xpath.Expression;
import com.novell.xml.xpath.ExpressionContext;
import com.novell.xml.xpath.ExpressionValue;
import com.novell.xml.xpath.StringValue;
import com.novell.xml.xpath.XPathEvaluationException;
import com.novell.xml.xpath.XPathResetCache;
import com.novell.xml.xpath.XPathResetRegistrar;
import com.novell.xsl.XSLException;
import com.novell.xsl.debug.Trace;
import com.novell.xsl.result.ResultHandler;

import org.w3c.dom.Node;

public class TopLevelVariableTemplate extends VariableTemplate implements XPathResetCache {

    public TopLevelVariableTemplate(VariableTemplate variable,
                                    int importance,
                                    int number,
                                    Node nsContext)
    {
        super(variable.getName(),
              variable.getSelect(),
              variable.getTemplates(),
              variable.isParam(),
              nsContext);
        this.importance = importance;
        this.number = number;
    }

    private final int importance;
    private final int number;
    /**
     * Counts how deeply instantiate is nested on this object. For example, a select that refers to
     * this variable reaches evaluate while currentValue is still null, and that re-enters
     * instantiate.
     */
    private int evalLevel = 0;

    /**
     * The base environment from which a separate ProcessingEnv is built for each lazy
     * instantiation in evaluate.
     */
    private ProcessingEnv lazyEnv;

    public void setLazyEnv(ProcessingEnv lazyEnv) {
        this.lazyEnv = lazyEnv;
        // Clearing the cached value makes the next evaluate recompute it against the new
        // environment.
        setCurrentValue(null);
    }

    /**
     * When set, evaluate computes the value from this expression instead of the variable's own
     * select or templates; instantiate ignores it.
     */
    private Expression replacement = null;

    public void replace(Expression replacement) {
        this.replacement = replacement;
    }

    public int getImportance() {
        return importance;
    }

    public int getNumber() {
        return number;
    }

    public void instantiate(ProcessingEnv env,
                            Node currentNode,
                            ResultHandler result)
        throws XSLException
    {
        Trace.traceTemplate("top-level variable");
        try {
            // Worked trace: on the first entry the level becomes 1 and the normal instantiation
            // runs. A re-entry makes it 2, binds an empty string and reports pe13 with the
            // variable's QName. The finally block lowers the counter on every path, including
            // thrown errors.
            if (++evalLevel > 1) {
                setCurrentValue(new StringValue());
                env.reportError(getNamespaceContext(), "pe13", 
				getName().getQName());
            }
            else
                super.instantiate(env, currentNode, result);
        }
        finally {
            evalLevel--;
        }
    }

    public ExpressionValue evaluate(Node contextNode,
                                    ExpressionContext context)
        throws XPathEvaluationException
    {
        if (getCurrentValue() == null) {
            if (replacement == null) {
                try {
                    // The lazy value is computed with the first node of the copied environment's
                    // context as the current node and its top-level result handler as output. The
                    // value is then read back from currentValue, which the superclass instantiate
                    // sets.
                    ProcessingEnv tempLazyEnv = new ProcessingEnv(lazyEnv);
                    instantiate(tempLazyEnv, 
                                tempLazyEnv.getContext().first(),
                                tempLazyEnv.getTopLevelResultHandler());
                }
                catch (XSLException e) {
                    // Rewrapped so that a failed lazy instantiation fits the
                    // XPathEvaluationException that evaluate declares; only the message is kept.
                    throw new XPathEvaluationException(e.getMessage());
                }
            }
            else {
                // Unlike the lazy path, the replacement is evaluated with the caller's context
                // node and context, and its result is then cached.
                setCurrentValue(replacement.evaluate(contextNode, context));
            }
        }
        return getCurrentValue();
    }

    public void registerForReset(XPathResetRegistrar registrar) {
        // The superclass registers the select expression, and this object registers itself so that
        // resetCache is called to drop the cached value.
        super.registerForReset(registrar);
        registrar.registerResetCache(this);
    }

    public void resetCache() {
        setCurrentValue(null);
    }
}
