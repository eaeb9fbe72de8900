/*
 * Instantiates a rule's child templates in order, inside a pushed context state, setting each
 * child's namespace context before it runs. A RecursionCounter counts how many instantiations of
 * the rule are active. When the rule is entered again while already active, the current values of
 * its variables are saved first and restored afterwards, so the outer instantiation gets its own
 * values back. Union clones share the counter, templates and variables of the rule they copy.
 */
package com.novell.xsl.process;

import com.novell.xml.util.ExpandedQName;
import com.novell.xml.xpath.ExpressionValue;
import com.novell.xsl.XSLException;
import com.novell.xsl.pattern.Pattern;
import com.novell.xsl.result.ResultHandler;

import java.io.PrintWriter;
import java.util.Collection;
import java.util.Iterator;

import org.w3c.dom.Node;

/**
 * Basic implementation for a rule which can instantiate a template.
 * 
 */
public class TemplateRule extends Rule
{
  /**
   * Create a TemplateRule.
   *
   */
  public TemplateRule(Pattern pattern,
                      ExpandedQName name,
                      Template[] templates,
                      Collection variables,
                      Mode mode,
                      int importance,
                      Priority priority,
                      int number,
                      Node nsContext)
  {
    super(pattern,name,mode,importance,priority,number,nsContext);
    // Each rule built here gets its own counter, starting at level 0.
    recursionLevel = new RecursionCounter();
    this.templates = templates;
    this.variables = variables;
  }

  protected TemplateRule(TemplateRule original,Pattern pattern)
  {
    super(original,pattern);
    // The counter is shared rather than copied because the clone also shares the variables.
    // Re-entry through any branch of a union pattern must therefore count as recursion of the same
    // rule.
    this.recursionLevel = original.recursionLevel;
    this.templates = original.templates;
    this.variables = original.variables;
  }

  public Template[] getTemplates()
  {
    return templates;
  }

  /**
   * Create a copy of this rule for one branch of a union pattern.
   */
  public Rule cloneForUnion(Pattern pattern)
  {
    return new TemplateRule(this,pattern);
  }

  /**
   * Tell the template to start creating results.
   */
  public void instantiate(ProcessingEnv env, Node currentNode, Mode currentMode, ResultHandler result)
    throws XSLException
  {
    if (templates != null)
    {
      env.getContext().pushState();
      // pushVariables runs before increment. The outermost entry sees level 0 and saves nothing; a
      // nested entry sees level 1 or more and saves values.
      ExpressionValue[] previousValues = pushVariables();
      recursionLevel.increment();
      try {
        for (int i=0; i<templates.length; i++) {
          env.getContext().setNamespaceContext(templates[i].getNamespaceContext());
          templates[i].instantiate(env,currentNode,result);
        }
      }
      finally {
        // These steps undo the setup in reverse order and also run when a child template throws,
        // so the level and bindings never drift.
        recursionLevel.decrement();
        popVariables(previousValues);
        env.getContext().popState();
      }
    }
  }

  protected ExpressionValue[] pushVariables()
  {
    // For example, the first call sees level 0 and returns null, while a recursive call sees level
    // 1 and returns one saved value per variable, in iteration order.
    if (recursionLevel.getLevel() > 0 && variables != null) {
      ExpressionValue[] previousValues = new ExpressionValue[variables.size()];
      Iterator i=variables.iterator();
      int count=0;
      while (i.hasNext()) {
        VariableTemplate var = (VariableTemplate)(i.next());
        previousValues[count++] = var.getCurrentValue();
      }
      
      return previousValues;
    }
    return null;
  }
  
  protected void popVariables(ExpressionValue[] previousValues)
  {
    // The values are restored by position, so the collection must iterate in the same order here
    // as it did in pushVariables.
    if (previousValues != null) {
      Iterator i=variables.iterator();
      int count=0;
      while (i.hasNext()) {
        VariableTemplate var = (VariableTemplate)(i.next());
        var.setCurrentValue(previousValues[count++]);
      }
    }
  }
  
  public void dump(PrintWriter out, int indent)
  {
    indent(out,indent);
    out.println(new StringBuffer("(").append(getNumber()).append(") mode=").append(getMode().getName()).append(" importance=").append(getImportance()).append(" priority=").append(getPriority()).toString());
    indent(out,indent);
    out.println("    match pattern");
    getPattern().dump(out,indent+1);
    indent(out,indent);
    out.println("    templates");
    if (templates != null) {
      for (int i=0;i<templates.length;i++) {
        templates[i].dump(out,indent+1);
      }
    }
  }
  
  /**
   * A class used to track non-zero recursion levels, where there is a variable binding
   * or two which needs to be saved somehow.
   *
   */
  protected static class RecursionCounter
  {
    private int level = 0;
    
    void increment()
    {
      level++;
    }

    void decrement()
    {
      level--;
    }

    int getLevel()
    {
      return level;
    }
  }
  
  protected RecursionCounter recursionLevel;

  private Template[] templates;
  private Collection variables;
}
