package com.novell.xsl.pattern;

import com.novell.xml.util.ExpandedQName;
import com.novell.xml.xpath.Axis;
import com.novell.xml.xpath.AxisAncestor;
import com.novell.xml.xpath.AxisParent;
import com.novell.xml.xpath.ExpressionContext;
import com.novell.xml.xpath.XPathEvaluationException;
import com.novell.xml.xpath.XPathUtil;

import java.io.PrintWriter;

import org.w3c.dom.Node;

/**
 * RelativeLocationPathPattern
 *
 * The rule implemented here is:
 *
 *    RelativeLocationPathPattern ::= StepPattern
 *                          		| RelativePathPattern '/' StepPattern
 *                          		| RelativePathPattern '//' StepPattern
 * ...But with the matching moved to do a left to right match
 */
public class RelativePathPattern implements Pattern
{
  /*
   * A single pattern for a single StepPattern
   */
  public RelativePathPattern(StepPattern sPattern)
  {
    rhs = sPattern;
  }

  /*
   * A compound pattern for where two RelativePathPatterns (lhs and rhs)
   * are separated by a PATH('/') or DESC('//') separator.
   */
  public RelativePathPattern(RelativePathPattern relPattern, int op,
			  StepPattern sPattern)
  {
    lhs = relPattern;
    rhs = sPattern;
    // Operator '/' (5) walks only to the parent; '//' (6) walks all ancestors.
    if (op == OPR_PATH)
	axis = new AxisParent();
    else if (op == OPR_DESC)
	axis = new AxisAncestor();
    else
	throw new IllegalArgumentException("RelativePathPattern: Invalid operator parameter");
  }

  /**
   * Common ctor for AbsolutePathPattern
   */
  protected RelativePathPattern()
  {
    rhs = null;
    lhs = null;
    axis = null;
  }

  /**
   * Ctor for re-use of subpatterns for abs path pattern
   */
  protected RelativePathPattern(RelativePathPattern reuse)
  {
    // Shares the sub-pattern objects with the source; nothing is copied.
    rhs = reuse.rhs;
    lhs = reuse.lhs;
    axis = reuse.axis;
  }

  public String toString()
  {
    return lhs == null ? rhs.toString()
	: lhs.toString() + "/" + rhs.toString();
  }

  /**
   * Find the node to match
   *  rhs - StepPattern(last step in relative path)
   *  lhs - RelativePathPattern(precedes rhs in relative patth)
   *  axis - Axis(either parent or ancestor based on rhs operator)
   *  node - node
   * For this call to be successful either:
   *   The rhs matches and there is no lhs/axis
   *   One of the nodes in axis matches lhs
   */
  protected Node performMatch(Node node, ExpressionContext context)
	throws XPathEvaluationException
  {
    // For there to be a match node must match last step of relative path.
    if (!rhs.match(node, context))
	return null;

    // A single step has no lhs, so matching rhs is the whole test.
    if (axis == null || lhs == null)
      return node;


    // This completes the test of both R & L but more precisely
    // Walk the appropriate axis a matching node
    axis.setup(node, context);
    // Matching runs right to left: rhs is checked on the node, then lhs on its parent or
    // ancestors; the first lhs match is returned.
    for (Node chk = axis.first(); chk != null; chk = axis.next())
    {
      chk = lhs.performMatch(chk, context);
      if (chk != null)
	  return chk;
    }
    return null;
  }

  /**
   * Evaluates the pattern.
   * @param node The node to match.
   * @param context The context in which to do the evaluation.
   * @return true if the node is matched by the pattern; false otherwise.
   */
  public boolean match(Node node, ExpressionContext context)
	throws XPathEvaluationException
  {
    return performMatch(node, context) != null;
  }

  /**
   * Returns the default priority for the StepPattern.
   * @see Pattern#getDefaultPriority()
   */
  public double getDefaultPriority()
  {
    // A single step takes the priority of that step; a path of
    // several steps has a fixed priority of 0.5.
    if (lhs == null && axis == null && rhs != null)
	return rhs.getDefaultPriority();
    else
	return .5;
  }

  /**
   * Returns the resolved node type for the pattern.
   */
  public int getTarget()
  {
    // With no steps the target is the document (9).
    return rhs != null ? rhs.getTarget() : Node.DOCUMENT_NODE; 
  }

  /*
   * Element or attribute name of rhs    
   */
  public ExpandedQName getTargetName()
  {
    return rhs != null ? rhs.getTargetName() : null;
  }

  /**
   * @see Pattern#dump(PrintWriter, int)
   */
  public void dump(PrintWriter ps, int indent)
  {
    XPathUtil.dump(this, ps, indent);
  }

  // Internal Details

  // rhs - StepPattern(last step in relative path)
  protected StepPattern rhs = null;
  // lhs - RelativePathPattern (path to node(s) preceding the rhs)
  protected RelativePathPattern lhs = null;
  // axis - one of parent or ancestor telling how lhs relates to rhs
  protected Axis axis = null;

  private static final int OPR_PATH = 5;
  private static final int OPR_DESC = 6;
}
