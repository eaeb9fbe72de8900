package com.novell.xsl.process;

import com.novell.xml.xpath.Expression;
import com.novell.xml.xpath.XPathEvaluationException;
import com.novell.xml.xpath.XPathUtil;
import com.novell.xsl.XSLException;
import com.novell.xsl.debug.Trace;
import com.novell.xsl.pattern.Pattern;
import com.novell.xsl.result.IllegalNodeException;
import com.novell.xsl.result.ResultException;
import com.novell.xsl.result.ResultHandler;
import com.novell.xsl.util.Util;

import java.io.PrintWriter;

import org.w3c.dom.Node;

/**
 * Implements xsl:number with level="single".
 */
public class SingleNumberTemplate extends NumberTemplate
{
  /**
   * Template constructor.
   */
  public SingleNumberTemplate(Pattern countPattern,
                              Pattern fromPattern,
                              Expression formatExpr,
                              Expression langExpr,
                              Expression letterValueExpr,
                              Expression digitGroupSepExpr,
                              Expression digitsPerGroupExpr,
                              Expression valueExpr,
                              Node nsNode)
          throws XSLException
  {
      // The pattern and expression checks and any format preparsing happen in NumberTemplate.
      super(countPattern, fromPattern, formatExpr, langExpr, letterValueExpr,
            digitGroupSepExpr, digitsPerGroupExpr, valueExpr, nsNode);
  }

  /* (non-Javadoc)
   * @see com.novell.xsl.process.Template#instantiate()
   */
  public void instantiate(ProcessingEnv env, Node currentNode, ResultHandler result)
          throws XSLException
  {
    Trace.traceTemplate("number");
    int value;

    // Use the preparsed format if there is one, otherwise the format
    // is parsed below.
    ParsedFormat format = preparsedFormat;

    try {

      // A null preparsed format means format, lang or letter-value was dynamic, so it is parsed
      // again on every instantiation.
      if (format == null) {
        // If the format is a dynamic attribute, then we need to patch
        // together the pieces and parse the format every execution.
        String formatValue = env.getContext().evaluate(currentNode, formatExpr).getStringValue();
        String langValue = null;
        if (langExpr != null) {
          langValue = env.getContext().evaluate(currentNode, langExpr).getStringValue();
        }
        String letterValue = null;
        if (letterValueExpr != null) {
          letterValue = env.getContext().evaluate(currentNode, letterValueExpr).getStringValue();
        }
        format = new ParsedFormat(formatValue,langValue,letterValue);
      }

      // The remainder of the current template state is dynamic, and
      // always re-evaluated.
      String digitGroupSep = null;
      if (digitGroupSepExpr != null) {
        digitGroupSep = env.getContext().evaluate(currentNode, digitGroupSepExpr).getStringValue();
      }

      // Zero digits per group is passed when the attribute is absent.
      int digitsPerGroup = 0;
      if (digitsPerGroupExpr != null) {
        // The number value is truncated toward zero by the cast; NaN becomes 0.
        digitsPerGroup = (int)env.getContext().evaluate(currentNode, digitsPerGroupExpr).getNumberValue();
      }
      // Now do the real work, figure out
      // the integer to be displayed!
      // First, see if the "value" attribute was used.
      if (valueExpr != null) {
        // Value was specified, get it and round to nearest integer.
        value = (int)Math.round(env.getContext().evaluate(currentNode, valueExpr).getNumberValue());
      }
      else {
        // Value was not specified, figure it out by walking
        // up the tree from the current node.
        Node walkNode = currentNode;
        // Value stays 0 if the walk reaches the root or a from match without counting anything;
        // no number is then formatted.
        value = 0;
        while (walkNode != null) {
          // If fromPattern is not null, then we need to stop if we hit
          // it, otherwise keep going up.

          if (fromPattern != null) {
            // The from test runs before the count test, so a node matching both stops the walk
            // with value 0.
            if (fromPattern.match(walkNode, env.getContext())) {
              // It matched, so we have to stop even if nothing was
              // matched at this node.
              // Value should be zero, may as well keep it that way.
              break;
            }
            // Otherwise fall through, try other tests
          }

          if (countPattern != null) {
            // First, see if the current node frame node matches
            // the count pattern if one is specified.
            if (countPattern.match(walkNode, env.getContext())) {
              // Compute position value at this node
              value = 1;
              // The position is one plus the matching preceding siblings; for example, two
              // matching elements before it give 3.
              Node prevSibling = XPathUtil.getPreviousSibling(walkNode);
              while (prevSibling != null) {
                if (countPattern.match(prevSibling, env.getContext())) {
                  value++;
                }
                prevSibling = XPathUtil.getPreviousSibling(prevSibling);
              }
              // We found the count pattern match, and finished the count,
              // so we now break out of the loop.
              break;
            }
            // This search goes until either a) we match the fromPattern or
            // b) we match the countPattern. So in a sense, a non-match
            // at this point is a non-match during this iteration, but
            // really means "keep looking".
            // Fall through, which will walk the walkNode up the parents list.
          }
          else {
            // No count pattern was specified, so compute the position
            // value based on counting matching siblings, where the
            // matching is of the same node type and expanded-name.
            if (matchesDefaultCount(walkNode, currentNode))
            {
              // Compute position value at this node
              value = 1;
              Node prevSibling = XPathUtil.getPreviousSibling(walkNode);
              while (prevSibling != null) {
                if (matchesDefaultCount(prevSibling, currentNode)) {
                  value++;
                }
                prevSibling = XPathUtil.getPreviousSibling(prevSibling);
              }
              // We found a match to the currentNode (by node name)
              // and finished computing the value, so we can break out now
              break;
            }
          }
          // Since we didn't match anything yet, walk to the parent node,
          // then repeat.
          walkNode = walkNode.getParentNode();
        }
      }

      // We got the starting value, now get busy with the formatting.
      // Start the format context
      format.formatStart(result);

      // Now do the main formatNumber() operation, unless nothing was counted.
      if (value != 0 || valueExpr != null)
        format.formatNumber(value, 0, digitGroupSep, digitsPerGroup, result);
      // End the format context.
      format.formatEnd(result);
    }
    catch(XPathEvaluationException e) {
      // Errors are reported here rather than thrown, and nothing is written for this number.
      env.reportError(getNamespaceContext(), "pe2", e.getMessage());
    }
    catch(IllegalNodeException e) {
      env.reportError(getNamespaceContext(), "pe7");
    }
    catch(ResultException e) {
      env.reportError(getNamespaceContext(), "pe8",e.getMessage());
    }
  }

  /* (non-Javadoc)
   * @see com.novell.xsl.process.Template#dump()
   */
  public void dump(PrintWriter out, int indent)
  {
    Util.indent(out,indent);
    out.println("number level=single");

    super.dump(out,indent+1);
  }
}
