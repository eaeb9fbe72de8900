package com.novell.xsl.pattern;

import com.novell.xml.util.ExpandedQName;
import com.novell.xml.xpath.ContextNodeList;
import com.novell.xml.xpath.ExpressionContext;
import com.novell.xml.xpath.Predicate;
import com.novell.xml.xpath.XPathEvaluationException;
import com.novell.xml.xpath.XPathUtil;

import java.io.PrintWriter;

import org.w3c.dom.Node;

/**
  * A single step in an XSLT PathPattern.  This consists of a node test
  * optionally followed by one or more predicates.
  */

public class StepPattern implements Pattern
{
    /**
     * Node test the step applies before any predicates. It is shared with every StepPattern built
     * from this one.
     */
    private NodeTestPattern pattern;

    /**
      * Create a StepPattern which represents the passed in NodeTestPattern
    */
    public StepPattern(NodeTestPattern pattern)
    {
        this.pattern = pattern;
    }

    /**
      * Construct a StepPattern that is identical to an existing StepPattern
      * but adds the given predicate to the list.
    */
    public StepPattern(StepPattern left, Predicate right)
    {
        // Shares the node test of left but builds a new predicate array, so left keeps its own
        // predicates.
        pattern = left.pattern;

        if (left.predicates != null)
        {
            // The array is one longer than left's. For example, two predicates on left give length
            // 3, with right at index 2.
            predicates = new Predicate[left.predicates.length + 1];

            int i;
            for (i = 0; i < left.predicates.length; i++)
            {
                predicates[i] = left.predicates[i];
            }

            // After the loop, i equals left.predicates.length, so right always takes the last
            // slot.
            predicates[i] = right;
        }
        else
        {
            predicates = new Predicate[1];
            predicates[0] = right;
        }
    }


    public String toString()
    {
        String res;

        // Renders the node test followed by each predicate in order.
        if ((predicates == null) || (predicates.length == 0))
        {
            return pattern.toString();
        }
        else
        {
            res = pattern.toString();

            for (int i = 0; i < predicates.length; i++)
            {
                res = res + predicates[i];
            }

            return res;
        }
    }

    /**
      * returns whether the given node matches this pattern.
      *
      * @return true if the given node matches the pattern represented
      * by the path pattern.
    */
    public boolean match(Node node, ExpressionContext enclosingContext)
     throws XPathEvaluationException
    {
        ExpressionContext context;
        ContextNodeList list;

        // A failed node test returns false without touching the context.
        if (pattern.match(node, enclosingContext))
        {
            if (predicates == null)
            {
                return true;
            }
            else
            {
                // Must first evaluate the rest of the pattern, which can
                // include matching ancestors of "node".  The way this is
                // done is to generate a NodeList accordingly and then
                // see if "node" is a member of that context NodeList.
                // This is an expensive thing to do for every step and
                // the evaluation should really be done by the PathPattern
                // so there won't be redundancy.

                context = enclosingContext;

                // Paired with popState in finally, so the context node list set below never
                // outlives this call, even if a predicate throws.
                context.pushState();
                try
                {
                    // Set the context node list

                    switch(node.getNodeType())
                    {
                    // Attribute nodes get an AttributeList; every other node type gets a
                    // SiblingList built from the same node test.
                    case Node.ATTRIBUTE_NODE:
                        list = new AttributeList(node, pattern, context);
                        break;

                    default:
                        list = new SiblingList(node, pattern, context);
                        break;
                    }

                    context.setContextNodeList(list);

                    // Confirm that node is a member of the new context
                    // node list and satisfies all predicates

                    return evaluatePredicate(0, node, context);
                }
                finally
                {
                    context.popState();
                }
            }
        }
        else
        {
            return false;
        }
    }

    public double getDefaultPriority()
    {
        if ((predicates == null) || (predicates.length == 0))
        {
            return pattern.getDefaultPriority();
        }
        else
        {
            // Any step with at least one predicate gets 0.5, whatever its node test.
            return 0.5;
        }
    }

    /**
      * The target of the pattern.
      * PatternNodeType values are node types from org.w3c.dom.Node.
    */
    public int getTarget()
    {
        return pattern.getTarget();
    }

    /**
      * Return the name of the element or attribute that this pattern
      * can target.
    */
    public ExpandedQName getTargetName()
    {
        return pattern.getTargetName();
    }

    /**
      * Write a representation of the pattern suitable for debugging.
    */
    public void dump(PrintWriter out, int indent)
    {
        XPathUtil.dump(this, out, indent);
    }

    /**
     * Runs predicates[number] on the current context node list. It succeeds only if node is among
     * the nodes that predicate yields, then recurses to the next predicate.
     */
    private boolean evaluatePredicate(int     number,
                                      Node             node,
                                      ExpressionContext context)
      throws XPathEvaluationException
    {
        // The context is set by the caller of the method.

        Node nl;
        predicates[number].setup(context);

        for (nl = predicates[number].first();
             nl != null;
             nl = predicates[number].next())
        {
            // Attribute nodes are compared with equals(); all other nodes are compared by
            // reference.
            if (node.getNodeType() == Node.ATTRIBUTE_NODE)
            {
                if (node.equals(nl))
                {
                    break;
                }
            }
            else
            {
                if (nl == node)
                {
                    break;
                }
            }
        }

        // The loop ran out without meeting node, so this predicate filtered it out.
        if (nl == null)
        {
            return false;   // predicate not matched
        }
        else
        {
            // node survived the last predicate, which means the whole step matched.
            if (number+1 >= predicates.length)
            {
                return true;    // last predicate
            }
            else
            {
                ExpressionContext context2 = new ExpressionContext(context);

                // Set predicate context
                context2.setContextNodeList(predicates[number]);   // rhs context

                // Recursion depth equals the number of predicates. A later predicate is only tried
                // once node passed every earlier one.
                return evaluatePredicate(number+1,
                                         node,
                                         context2);
            }
        }
    }

    /**
     * Null means no predicates. The predicate-adding constructor always leaves at least one
     * element.
     */
    private Predicate[] predicates = null;
}
