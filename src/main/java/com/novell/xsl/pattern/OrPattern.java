package com.novell.xsl.pattern;

import com.novell.xml.util.ExpandedQName;
import com.novell.xml.xpath.ExpressionContext;
import com.novell.xml.xpath.XPathEvaluationException;
import com.novell.xml.xpath.XPathUtil;

import java.io.PrintWriter;

import org.w3c.dom.Node;

/**
 * A pattern for the following syntax:
 * UnionPattern	::=	LocationPathPattern ('|' LocationPathPattern)*
 *
 * <p>Objects of this class are immutable.</p>
 */
public class OrPattern implements Pattern
{
  /**
   * Construct a pattern consisting of two "or"ed patterns.
   * If one of the two sub-patterns is an OrPattern, it is merged into
   * the result.
   */
  public OrPattern(Pattern pattern1, Pattern pattern2)
  {
    // count the number of patterns
    int n = 0;
    // Nested OrPatterns are flattened, so (a|b)|c holds three entries, not two; n counts them to
    // size the array.
    if (pattern1 instanceof OrPattern)
      n += ((OrPattern) pattern1).patterns.length;
    else
      n++;
    if (pattern2 instanceof OrPattern)
      n += ((OrPattern) pattern2).patterns.length;
    else
      n++;
    // allocate array
    patterns = new Pattern[n];
    // initialize
    n = 0;
    if (pattern1 instanceof OrPattern)
    {
      int c = ((OrPattern) pattern1).patterns.length;
      for (int i = 0; i < c; i++)
        patterns[n++] = ((OrPattern) pattern1).patterns[i];
    }
    else
      patterns[n++] = pattern1;

    if (pattern2 instanceof OrPattern)
    {
      int c = ((OrPattern) pattern2).patterns.length;
      for (int i = 0; i < c; i++)
        patterns[n++] = ((OrPattern) pattern2).patterns[i];
    }
    else
      patterns[n++] = pattern2;

  }

  public String toString()
  {
    // The array always has at least two entries, so element 0 exists.
    String result = patterns[0].toString();
    for (int i = 1; i < patterns.length; i++)
        result = result + " | " + patterns[i].toString();
    return result;
  }

  /**
   * Evaluates the pattern.
   * @param node The node to match.
   * @param context The context in which to do the evaluation.
   * @return true if the node is matched by the "or" pattern; false
   *  otherwise.
   */
  public boolean match(Node node, ExpressionContext context)
	throws XPathEvaluationException
  {
    for (int i = 0; i < patterns.length; i++)
    {
      if (patterns[i].match(node, context))
        return true;
    }
    return false;
  }


  /*
   * The default priority is the highest priority of the subexpressions.
   */
  public double getDefaultPriority()
  {
    // Starts below any real priority so the highest subpattern priority wins, for example
    // max(-0.5, 0.5) = 0.5.
    double defPri = -Double.MAX_VALUE;

    for (int i = 0; i < patterns.length; i++)
    {
      defPri = Math.max(defPri, patterns[i].getDefaultPriority());
    }

    return defPri;
  }

  /*
   * Return type of all subpatterns
   */
  public int getTarget()
  {
    boolean same = true;
    // Returns the common target only if every neighbour pair agrees; any mismatch gives document
    // (9).
    for (int i = 0; i < patterns.length - 1 && same; i++)
    {
      same = patterns[i].getTarget() == patterns[i+1].getTarget();
    }
    return same ? patterns[0].getTarget() : Node.DOCUMENT_NODE;
  }

  /*
   * Element or attribute name of rhs    
   */
  public ExpandedQName getTargetName()
  {
    // A name is reported only when all subpatterns share one target; the first subpattern's name
    // is then used.
    return getTarget() == Node.DOCUMENT_NODE
	? null : patterns[0].getTargetName(); 
  }

  /*
   * @see Pattern#dump(PrintWriter, int)
   */
  public void dump(PrintWriter ps, int indent)
  {
    XPathUtil.dump(this, ps, indent);
  }

  public Pattern[] getPatterns()
  {
    // Returns the internal array itself; changes through it alter this pattern.
    return patterns;
  }

  // Internal Details
  private Pattern[] patterns;

}
