/*
 * A built-in template rule that matches in any mode and, when instantiated, applies templates to
 * the current node's children in the mode it was invoked with. It keeps one ApplyTemplatesTemplate
 * without a select, and clones made for union patterns share that same object.
 */
package com.novell.xsl.process;

import com.novell.xsl.XSLException;
import com.novell.xsl.pattern.Pattern;
import com.novell.xsl.result.ResultHandler;

import org.w3c.dom.Node;

/**
  * The built-in template rules in XSLT.
  */
public class BuiltInTemplateRule extends TemplateRule
{
    private ApplyTemplatesTemplate applyTemplates;

    public BuiltInTemplateRule(Pattern pattern,
                               int     importance,
                               Priority    priority,
                               int     position,
                               Node nsContext)
    {
        super(pattern, null, null, null, Mode.ANY_MODE,
              importance, priority, position, nsContext);

        applyTemplates = new ApplyTemplatesTemplate(Mode.DEFAULT_MODE, nsContext);
    }

    protected BuiltInTemplateRule(BuiltInTemplateRule cloneFrom, Pattern myPattern)
    {
        super(cloneFrom, myPattern);
        applyTemplates = cloneFrom.applyTemplates;
    }

    public Rule cloneForUnion(Pattern myPattern)
    {
        return new BuiltInTemplateRule(this, myPattern);
    }

    public void instantiate(ProcessingEnv   env,
                            Node            currentNode,
                            Mode            currentMode,
                            ResultHandler   result) throws XSLException
    {
        env.getContext().pushState();
        try
        {
            // The namespace context is set inside a pushed state, so the caller's context returns
            // after popState.
            env.getContext().setNamespaceContext(applyTemplates.getNamespaceContext());

            Mode saveMode = applyTemplates.getMode();
            // The shared template's mode is switched to the caller's mode for this call and set
            // back after it returns.
            applyTemplates.setMode(currentMode);

            applyTemplates.instantiate(env, currentNode, result);

            applyTemplates.setMode(saveMode);
        }
        finally
        {
            env.getContext().popState();
        }
    }
}
