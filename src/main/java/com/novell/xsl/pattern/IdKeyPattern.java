package com.novell.xsl.pattern;

import com.novell.xml.util.ExpandedQName;
import com.novell.xml.xpath.Axis;
import com.novell.xml.xpath.AxisAncestor;
import com.novell.xml.xpath.AxisParent;
import com.novell.xml.xpath.AxisSelf;
import com.novell.xml.xpath.ExpressionContext;
import com.novell.xml.xpath.FunctionCall;
import com.novell.xml.xpath.NodeSet;
import com.novell.xml.xpath.XPathEvaluationException;

import java.io.PrintWriter;

import org.w3c.dom.Node;

/** 
 * For XSLT an IdKeyPattern is 
 *   id(obj) or key(name, obj) optionally followed by '//' or '/' RelativePathPattern
 *
 * <p>Objects of this class are immutable.</p>
 */
public class IdKeyPattern implements Pattern
{
  /**
   * Construct a new pattern
   *
   * @param fc the idKey function call.
   */
  public IdKeyPattern(FunctionCall fc)
  {
    functionCall = fc;
    rhs = null;
    // With no trailing path the node itself must be in the id/key result.
    axis = new AxisSelf();
  }

  /**
   * Construct a new pattern
   *
   * @param fc the idKey function call.
   * @param op operator, OPR_PATH('/') or OPR_DESC ('//')
   * @param rhs pattern that must match when evaluated from idKey results
   */
  public IdKeyPattern(FunctionCall fc, int op, RelativePathPattern rhs)
  {
    functionCall = fc;
    this.rhs = rhs;
    // Operator codes match the parser's '/' (5) and '//' (6); any other value is rejected.
    if (op == OPR_PATH)
	axis = new AxisParent();
    else if (op == OPR_DESC)
	axis = new AxisAncestor();
    else
	throw new IllegalArgumentException("IdKeyPattern: invalid operator parameter");
  }

  // Override Pattern.match()
  /**
   * Evaluates the function call.  The result must be a NodeSet.
   * The NodeSet is checked for containment of the node.
   * @param node The node to match.
   * @param context The context in which to do the evaluation.
   * @return true if the node is a member of the NodeSet returned by
   *  the function call. false if it is not.
   */
  public boolean match(Node node, ExpressionContext context)
	throws XPathEvaluationException
  {
    //  For there to be a match node must first match the relative path. 
    if (rhs != null)
    {
	// Rebinding node: the membership check then starts from the node the relative path resolved
	// to, not the original node.
	if ((node = rhs.performMatch(node, context)) == null)
	    return false;
    }

    // evaluate the function call and check for membership
    NodeSet nSet =  functionCall.evaluate(node, context).getNodeSetValue();
    // Walks self, parent or ancestors of that node; the first one found in the function's node-set
    // makes the pattern match.
    for (axis.setup(node, context), node = axis.first(); node != null; node = axis.next())
    {
      if (nSet.contains(node))
        return true;
    }
    return false;         
  }

  /**
   * Returns a fixed 0.5 as the default priority for an IdKeyPattern
   * @see Pattern#getDefaultPriority()
   * @return The default priority for an IdKeyPattern
   */
  public double getDefaultPriority()
  {
      return 0.5;
  }

  /**
   * Returns the node type of the target node document(9)
   */
  public int getTarget()
  {
      // Reports document (9), meaning the target kind cannot be narrowed.
      return Node.DOCUMENT_NODE;
  }

  /*
   * Element or attribute name of rhs    
   */
  public ExpandedQName getTargetName()
  {
      return null;
  }


  /**
   * @see Pattern#dump(PrintWriter, int)
   */
  public void dump(PrintWriter ps, int indent)
  {
    functionCall.dump(ps, indent);
  }

  // Internal Details

  private final FunctionCall functionCall;
  private final RelativePathPattern rhs;
  private final Axis axis;

  private static final int OPR_PATH = 5;
  private static final int OPR_DESC = 6;
}
