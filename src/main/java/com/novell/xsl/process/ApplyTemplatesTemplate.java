package com.novell.xsl.process;

import com.novell.xml.xpath.AxisChild;
import com.novell.xml.xpath.ContextNodeList;
import com.novell.xml.xpath.Expression;
import com.novell.xml.xpath.ExpressionValue;
import com.novell.xml.xpath.XPathEvaluationException;
import com.novell.xsl.XSLException;
import com.novell.xsl.debug.Trace;
import com.novell.xsl.result.ResultHandler;
import com.novell.xsl.util.Util;

import java.io.PrintWriter;

import org.w3c.dom.Node;

/**
  * Executable representation of xsl:apply-templates.
*/
public class ApplyTemplatesTemplate implements Template
{
    private final Expression     select;
    /**
     * Not final: BuiltInTemplateRule switches this per call through setMode on a shared instance.
     */
    private       Mode           mode;
    private final SortCriteria   sortCriteria;
    private final Template[]     params;
    private final Node           nsContext;

    /**
      * Construct an ApplyTemplatesTemplate for a given mode.
      * @param mode the mode to use
      * @param nsContext a DOM node representing the namespace context
      */
    public ApplyTemplatesTemplate(Mode mode, Node nsContext)
    {
        // A null select means the children of the current node are processed.
        this.select       = null;
        this.mode         = mode;
        this.sortCriteria = null;
        this.params       = null;
        this.nsContext    = nsContext;
    }

    /**
    * Construct an ApplyTemplatesTemplate
    *
    * @param select the expression to select nodes to process
    * @param mode the mode to apply templates in
    * @param sortCriteria the sort criteria e.g. xsl:sort elements
    * @param params the list of xsl:param elements
    * @param nsContext A DOM node representing the namespace context
    */
    public ApplyTemplatesTemplate(Expression   select,
                                  Mode         mode,
                                  SortCriteria sortCriteria,
                                  Template[]   params,
                                  Node nsContext)
    {
        this.select       = select;
        this.mode         = mode;
        this.sortCriteria = sortCriteria;
        this.params       = params;
        this.nsContext    = nsContext;
    }

    /**
    * get the select expression for this apply templates template
    *
    * @return the select expression
    */
    public Expression getSelect()
    {
      return select;
    }

    /**
    * get the mode for this apply templates template
    * @return the mode
    */
    public Mode getMode()
    {
      return mode;
    }

    /**
    * get the xsl:sort elements for this apply templates template
    * @return the sort criteria
    */
    public SortCriteria getSortCriteria()
    {
      return sortCriteria;
    }

    /**
    * Set the mode to apply templates in
    * @param mode the mode to use
    */
    public void setMode (Mode mode)
    {
        this.mode = mode;
    }

    public void instantiate(ProcessingEnv env,
                            Node          currentNode,
                            ResultHandler result) throws XSLException
    {
        ContextNodeList list;
        Node            nl;

        Trace.traceTemplate("apply-templates", mode);
        // With no select and no children there is nothing to process; without select an attribute
        // as current node is skipped too.
        if ((select == null) && (!currentNode.hasChildNodes() ||
             (currentNode.getNodeType() == Node.ATTRIBUTE_NODE)))
        {
            return;
        }

        // Context state, parameters and variables are pushed in that order and popped in reverse
        // by the finally blocks.
        env.getContext().pushState();
        try
        {
            env.pushParameters();
            env.pushVariables();
            try
            {
                // with-param values are instantiated into the parameter frame just pushed, each
                // under its own namespace context, before select is evaluated.
                if (params != null)
                {
                    for (int i = 0; i < params.length; i++)
                    {
                        env.getContext().setNamespaceContext(params[i].getNamespaceContext());
                        params[i].instantiate(env, currentNode, result);
                    }
                }

                if (select != null)
                {
                    // Restores this instruction's namespace context, which the parameter loop
                    // changed.
                    env.getContext().setNamespaceContext(getNamespaceContext());
                    list = env.getContext().evaluate(currentNode,
                                                     select).getNodeSetValue();
                    Trace.traceSelect(select, (ExpressionValue) list);
                }
                else
                {
                    // AxisChild set up on currentNode yields its children in document order.
                    list = new AxisChild();
                    ((AxisChild)list).setup(currentNode, env.getContext());
                }

                if (sortCriteria != null)
                {
                    // Sorting returns a new list that replaces the selected one.
                    list = sortCriteria.sort(env, currentNode, list);
                }

                // Processed nodes then see this list, sorted if sort criteria exist, as their
                // context node list.
                env.getContext().setContextNodeList(list);

                for (nl = list.first(); nl != null; nl = list.next())
                {
                    env.process(nl, mode, result);
                }
            }
            catch (XPathEvaluationException e)
            {
                // Evaluation errors are reported, not thrown. The pops in finally still run.
                env.reportError(getNamespaceContext(), "pe2", e.getMessage());
            }
            finally
            {
                env.popVariables();
                env.popParameters();
            }
        }
        finally
        {
            env.getContext().popState();
        }
    }

    public Node getNamespaceContext()
    {
        return nsContext;
    }

    public void dump(PrintWriter out, int indent)
    {
        Util.indent(out, indent);
        out.print("apply-templates");
        // Mode is compared by reference with DEFAULT_MODE.
        if (mode != Mode.DEFAULT_MODE)
        {
            out.print(" mode="+mode.getName());
        }
        out.println();

        if (select != null)
        {
            Util.indent(out, indent+1);
            out.println("select");

            select.dump(out, indent+2);
        }

        if (sortCriteria != null)
        {
            sortCriteria.dump(out, indent+1);
        }
    }
}
