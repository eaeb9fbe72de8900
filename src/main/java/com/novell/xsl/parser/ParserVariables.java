package com.novell.xsl.parser;

import com.novell.xml.util.ExpandedQName;
import com.novell.xml.xpath.Expression;
import com.novell.xml.xpath.VariableBindings;
import com.novell.xsl.process.VariablePlaceholder;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * Stores information about variables that are bound during the reading
 * and parsing of the XSLT stylesheet. This information, in turn, is used to
 * parse any XPath expressions that reference these variables. <p>
 *
 * Variables may be global (top-level) or template variables. Template
 * variables are looked up first, then global variables. <p>
 *
 * A global variable may be referenced before it is declared. In that case
 * <code>getVariable()</code> binds a <code>VariablePlaceholder</code> for the
 * name; when the real variable is later bound with
 * <code>bindTopLevelVariable()</code>, the placeholder is pointed at it and
 * the real variable replaces it in the bindings.
 *
 * @see VariablePlaceholder
 */
public class ParserVariables implements VariableBindings
  {

  /**
   * Fetches a named variable. Template variables are checked first, then
   * global variables. If neither holds the name, a
   * <code>VariablePlaceholder</code> is bound as a global variable and
   * returned.
   * @param varName The qualified name of the variable to fetch.
   * @return The expression bound to the variable.
   */
  public Expression getVariable(ExpandedQName varName)
    {
    // Check the template bindings first.
    if (templateVariables != null)
      {
      // A template variable shadows a global one of the same name, because this lookup returns
      // before the globals are consulted.
      Expression variable = (Expression) templateVariables.get(varName);
      if (variable != null)
        {
        return(variable);
        }
      }

    // Then check the global bindings.
    ensureGlobals();
    Expression variable = (Expression) globalVariables.get(varName);
    if (variable != null)
      {
      // Found it. Return its value.
      return(variable);
      }

    // Not found. Since XPath expressions might refer to variables before
    // they're declared, bind a placeholder that is resolved once the
    // variable is declared.
    variable = new VariablePlaceholder(varName);
    // The placeholder stays bound, so later references to the same name get this same object and
    // are all resolved by one setVariable() call.
    globalVariables.put(varName, variable);
    return(variable);
    }

  /**
   * Binds a named global variable. If a placeholder was bound for the name
   * earlier, the placeholder is set to refer to the new variable.
   * @param name The qualified name of the variable.
   * @param variable The value of the global variable.
   */
  public void bindTopLevelVariable(ExpandedQName name, Expression variable)
    {
    // Fetch the old binding, if any.
    ensureGlobals();
    // Only a placeholder is redirected; a real earlier binding is simply overwritten by the put
    // below.
    Expression oldBinding = (Expression) globalVariables.get(name);

    // Resolve a placeholder that stood in for this variable.
    if (oldBinding != null)
     if (oldBinding instanceof VariablePlaceholder)
      {
      VariablePlaceholder placeholder = (VariablePlaceholder) oldBinding;
      // Expressions parsed earlier still hold the placeholder, so pointing it at the variable is
      // what makes those forward references see the value.
      placeholder.setVariable(variable);
      }

    // Put it into place no matter what.
    globalVariables.put(name, variable);
    }

  /**
   * Binds a template (local) variable. If the current set of template
   * variables is the one saved by <code>pushTemplateVariables()</code>, it is
   * copied first so that the saved set stays unchanged.
   * @param name The qualified name of the variable.
   * @param variable The value of the template variable.
   */
  public void bindTemplateVariable(ExpandedQName name, Expression variable)
    {
    if (templateVariables == null)
      {
      templateVariables = new HashMap();
      }
     else if (stack != null && !stack.empty() && templateVariables == stack.peek())
      {
      // The pushed map is shared with the stack, so writing into it would leak this binding into
      // the set restored by popTemplateVariables().
      templateVariables = new HashMap(templateVariables); // inherit prior var's
      }

    // Put it into place.
    templateVariables.put(name, variable);
    }


  /**
   * Only template variables are checked; a global of the same name does not count, so shadowing a
   * global is allowed.
   */
  public boolean haveTemplateVariable(ExpandedQName name)
    {
    return templateVariables != null && templateVariables.containsKey(name);
    }


  /**
   * The map is cleared in place, so a stack entry that is this same map is emptied as well.
   */
  public void resetTemplateVariables()
    {
    if (templateVariables != null)
      {
      templateVariables.clear();
      }
    }


  /**
   * The active map itself is pushed, not a copy; bindTemplateVariable() copies it on the next
   * write so the pushed state stays as it was.
   */
  public void pushTemplateVariables()
    {
    if (stack == null)
      {
      stack = new Stack();
      }

    // Put currently active set to stack.
    stack.push(templateVariables);

    // Don't clear currently active set.
    }


  /**
   * A pop with nothing pushed does nothing, leaving the current set active.
   */
  public void popTemplateVariables()
    {
    // Set current set to that pushed before.
    if (stack != null && !stack.empty())
      {
      templateVariables = (Map) stack.pop();
      }
    }


  /**
   * Returns a live view of the map, or null when no template variable was ever bound; callers that
   * keep it must copy it.
   */
  public Collection getTemplateVariables()
    {
    return templateVariables != null ? templateVariables.values() : null;
    }


  /**
   * Includes placeholders still bound for names that were referenced but not yet declared.
   */
  public Collection getTopLevelVariables()
    {
    return globalVariables != null ? globalVariables.values() : null;
    }


  private void ensureGlobals()
    {
    if (globalVariables == null)
      {
      globalVariables = new HashMap();
      }
    }

  /**
   * Shared by all templates; reset only by replacing it, never cleared here.
   */
  private Map globalVariables = null; // lazy initialization
  private Map templateVariables = null; // lazy initialization
  private Stack stack = null; // lazy initialization
  }
