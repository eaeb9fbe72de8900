package com.novell.xsl.pattern;

import com.novell.xml.util.ExpandedQName;
import com.novell.xml.xpath.ExpressionContext;
import com.novell.xml.xpath.XPathEvaluationException;

import java.io.PrintWriter;

import org.w3c.dom.Node;

/**
 * A compiled XSLT pattern, as used in the match attribute of a template
 * rule or key and in the count and from attributes of xsl:number.
 */
public interface Pattern
{
  /**
   * Evaluates the pattern.
   * @param node The node to match.
   * @param context The context in which to do the evaluation.
   * @return true if the node is matched by the pattern; false otherwise.
   */
  public boolean match(Node node, ExpressionContext context)
	throws XPathEvaluationException;

  /**
   * Returns the default priority of a template rule with this pattern.
   */
  public double getDefaultPriority();

  /**
   * Returns the kind of node the pattern can match: 0 root, 1 named
   * element, 2 any element, 3 named attribute, 4 any attribute, 5 to 7
   * other kinds of node; any other value when it cannot be narrowed down.
   */
  public int getTarget();

  /**
   * Returns the element or attribute name matched, for the named targets.
   */
  public ExpandedQName getTargetName();

  /**
   * Writes a description of the pattern for debugging.
   */
  public void dump(PrintWriter out, int indent);
}
