package com.novell.xsl.process;

import com.novell.xsl.XSLException;
import com.novell.xsl.result.ResultHandler;

import java.io.PrintWriter;

import org.w3c.dom.Node;

/**
 * An abstract class for implementing Templates which are composed of
 * multiple templates, such as xsl:if and xsl:apply-templates.
 * 
 */
public abstract class TemplateCollection
                          implements Template
{
  /**
   * Create a Template which manages the given templates.
   *
   * @param templates     The templates to be instantiated by this Template.
   * @param nsContext     The namespace context.
   */
  public TemplateCollection(Template[] templates, Node nsContext)
  {
    // An empty array is stored as null, so every use checks for null; getTemplates gives back a
    // fresh empty array.
    this.templates = templates.length > 0 ? templates : null;
    this.nsContext = nsContext;
  }

  /**
   * Get the templates which this Template manages.
   */
  public Template[] getTemplates()
  {
    return (templates != null) ? templates : new Template[0];
  }

  public void dump(PrintWriter out, int indent)
  {
    if (templates != null) {
      for (int i=0;i<templates.length;i++) {
        templates[i].dump(out,indent+1);
      }
    }
  }

  /**
   * Tell all of the templates to instantiate.
   */
  protected void instantiateTemplates(ProcessingEnv env, Node currentNode, ResultHandler result)
          throws XSLException
  {
    if (templates != null) {
      // The state is pushed once for all children, because each child changes the namespace
      // context and popState in finally restores it.
      env.getContext().pushState();
      try {
        for (int i=0;i<templates.length;i++) {
          // Each child is evaluated in its own namespace context, not the collection's.
          env.getContext().setNamespaceContext(templates[i].getNamespaceContext());
          templates[i].instantiate(env, currentNode, result);
        }
      }
      finally {
        env.getContext().popState();
      }
    }
  }

  /**
   * Get the namespace context to evaluate within.
   */
  public Node getNamespaceContext()
  {
    return nsContext;
  }

  /**
   * The templates to be instantiated.
   */
  private Template[] templates;

  /**
   * The namespace context.
   */
  private Node nsContext;
}
