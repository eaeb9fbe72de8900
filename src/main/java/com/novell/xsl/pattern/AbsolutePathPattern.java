package com.novell.xsl.pattern;

import com.novell.xml.util.ExpandedQName;
import com.novell.xml.xpath.ExpressionContext;
import com.novell.xml.xpath.XPathEvaluationException;

import org.w3c.dom.Node;

/**
 * AbsolutePathPattern
 *
 * The rule implemented here is:
 *
 *    LocationPathPattern ::= '/' RelativePathPattern?
 *
 */
public class AbsolutePathPattern extends RelativePathPattern implements Pattern
{
  public AbsolutePathPattern()
  {
  }

  public AbsolutePathPattern(RelativePathPattern rhs)
  {
    super (rhs);
  }

  public String toString()
  {
    if (rhs != null)
	return "/" + super.toString();
    else
	return "/";
  }

  /**
   * Find the node to match
   *  rhs - StepPattern(last step in relative path)
   *  lhs - RelativePathPattern(precedes rhs in relative patth)
   *  axis - Axis(either parent or ancestor based on rhs operator)
   *  node - node
   * For this call to be successful either:
   *   No rhs was given and node is root - return starting node
   *   The rhs matches, there is no axis and the parent is root - return starting node
   *   One of the nodes in axis matches lhs- and is preceded by root
   */
  protected Node performMatch(Node node, ExpressionContext context)
	throws XPathEvaluationException
  {
    // If there is no rhs, the node must be the root to return it.
    if (rhs == null)
    {
	// With no relative path, only a document or document-fragment node can match a bare "/".
	int nt = node.getNodeType();
	return (nt == Node.DOCUMENT_NODE || nt == Node.DOCUMENT_FRAGMENT_NODE)
		? node : null;
    }

    // For there to be a match node must match last step of relative path.
    if (!rhs.match(node, context))
	return null;

    // Single-step path: the step must sit directly under the root, so a document node's direct
    // child matches "/x" but a grandchild does not.
    if (axis == null || lhs == null)
    {
	// The node is already known to match.  If the parent is the
	// root, the node is good- return it.
	Node parent = node.getParentNode();
	if (parent != null)
	{
	    int pt = parent.getNodeType();
	    if (pt == Node.DOCUMENT_NODE || pt == Node.DOCUMENT_FRAGMENT_NODE)
		return node;
	}
    }
    else
    {
      // This completes the test of both R & L but more precisely
      // Walk the appropriate axis a matching node that is not the
      // top node.  The matching lhs constitutes a match.
       axis.setup(node, context);
       // Each node on the parent or ancestor axis is tried as the end of lhs; the first hit whose
       // own parent is the root decides the match.
       for (Node chk = axis.first(); chk != null; chk = axis.next())
       {
	   chk = lhs.performMatch(chk, context);
	   if (chk != null)
	   {
	      // A match of lhs alone is not enough; the node it resolves to must hang directly off the
	      // root for the absolute path to hold.
	      Node par = chk.getParentNode();
	      if (par != null)
	      {
		int pt = par.getNodeType();
		if (pt == Node.DOCUMENT_NODE || pt == Node.DOCUMENT_FRAGMENT_NODE)
		  return chk;
	      }
	   }
       }
    }
    // Reached when rhs matched but no chain could be anchored at the root.
    return null;
  }

  /**
   * Returns the default priority for the LocationPathPattern,
   * which is always 0.5.
   */
  public double getDefaultPriority()
  {
      return 0.5;
  }

  /**
   * Returns the target of the pattern, 0 for the document itself
   */
  public int getTarget()
  {
      // Returns 0 for a bare "/", otherwise defers to the last step's target kind.
      return rhs == null ? 0 : rhs.getTarget();
  }

  /*
   * Element or attribute name of rhs    
   */
  public ExpandedQName getTargetName()
  {
      return rhs == null ? null : rhs.getTargetName();
  }
}
