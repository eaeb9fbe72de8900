package com.novell.xsl.process;

import com.novell.xml.xpath.Expression;
import com.novell.xml.xpath.ExpressionContext;
import com.novell.xml.xpath.XPathEvaluationException;
import com.novell.xml.xpath.XPathUtil;
import com.novell.xsl.XSLException;
import com.novell.xsl.debug.Assert;
import com.novell.xsl.debug.Trace;
import com.novell.xsl.pattern.Pattern;
import com.novell.xsl.result.IllegalNodeException;
import com.novell.xsl.result.ResultException;
import com.novell.xsl.result.ResultHandler;
import com.novell.xsl.util.Util;

import java.io.PrintWriter;

import org.w3c.dom.Node;

/**
  * Number template for level="any"
*/
public class AnyNumberTemplate extends NumberTemplate
{
    public AnyNumberTemplate(Pattern    countPattern,
                             Pattern    fromPattern,
                             Expression formatExpr,
                             Expression langExpr,
                             Expression letterValueExpr,
                             Expression digitGroupSepExpr,
                             Expression digitsPerGroupExpr,
                             Node nsContext)
        throws XSLException
    {
        super(countPattern,
              fromPattern,
              formatExpr,
              langExpr,
              letterValueExpr,
              digitGroupSepExpr,
              digitsPerGroupExpr,
              null,
              nsContext);
    }

    public void instantiate(ProcessingEnv env,
                            Node          currentNode,
                            ResultHandler result) throws XSLException
    {
        ParsedFormat       pf;
        String             digitGroupSep = null;
        int                digitsPerGroup = 0;

        Trace.traceTemplate("number");
        // A non-null preparsedFormat means the format was fixed in advance. Otherwise format, lang
        // and letter-value are evaluated against currentNode on every call.
        pf = preparsedFormat;
        try
        {
            if (pf == null)
            {
                String   format, lang, letterValue;
                format = env.getContext().evaluate(currentNode, formatExpr).getStringValue();
                lang = null;
                if (langExpr != null)
                {
                    lang = env.getContext().evaluate(currentNode, langExpr).getStringValue();
                }
                letterValue = null;
                if (letterValueExpr != null)
                {
                    letterValue = env.getContext().evaluate(currentNode, letterValueExpr).getStringValue();
                }
                pf = new ParsedFormat(format, lang, letterValue);
            }

            if (digitGroupSepExpr != null)
            {
                digitGroupSep = env.getContext().evaluate(currentNode, digitGroupSepExpr).getStringValue();
            }
            if (digitsPerGroupExpr != null)
            {
                // The cast truncates toward zero, so 3.7 gives 3 and NaN gives 0. When the
                // expression is absent the value stays 0.
                digitsPerGroup = (int)env.getContext().evaluate(currentNode, digitsPerGroupExpr).getNumberValue();
            }

            // getOwnerDocument returns null when currentNode is itself the Document, so it serves
            // as the root.
            Node root = currentNode.getOwnerDocument();
            if (root == null)
            {
                // we have only one document
                root = currentNode;
            }
            // Counting walks down from root, so root must have no parent or earlier nodes would be
            // missed.
            Assert.assertCondition(root.getParentNode() == null, "document node is not the root");

            // A one-element array lets the recursive count share one counter.
            int[] count = new int[1];

            count(root, currentNode, env.getContext(), count);
            pf.formatStart(result);
            // Nothing counted gives an empty number.
            if (count[0] != 0)
                pf.formatNumber(count[0], 0, digitGroupSep, digitsPerGroup, result);
            pf.formatEnd(result);
        }
        catch (XPathEvaluationException e)
        {
            env.reportError(getNamespaceContext(), "pe2", e.getMessage());
        }
        catch (IllegalNodeException e)
        {
            env.reportError(getNamespaceContext(), "pe7");
        }
        catch (ResultException e)
        {
            env.reportError(getNamespaceContext(), "pe8", e.getMessage());
        }
    }

    public void dump(PrintWriter out, int indent)
    {
        Util.indent(out, indent);
        out.println("number level=any");
        super.dump(out, indent+1);
    }

    /**
      * Walk the tree below 'node' in document order and add each matching
      * node before 'currentNode' to count[0]; a node matching the from
      * pattern resets the count.
      *
      * Return 'true' when 'currentNode' is reached.
      *
      * <pre>
      * Note: The count algorithm can be made much more efficient.
      * The use of countPattern.match() and fromPattern.match() during
      * a sequential scan suggests that a backward pattern matcher
      * should be used here, that matches patterns against context
      * in reverse (right to left) mode and precompute the set of matching
      * nodes when starting to 'count' from the beginning of the sequence
      * of nodes to be counted (instead of doing backward axes stepping).
      * </pre>
    */
    private boolean count(Node                      node,
                          Node                      currentNode,
                          ExpressionContext context,
                          int[]                     count)
        throws XSLException
    {
        // Walks in document order (preorder) and stops at currentNode, which is counted when it
        // matches. A from match resets the counter to 0. Example with count matching a and from
        // matching section: a, section, a, then a as the current node gives 2.
        Node child;

        try
        {
            if (node == currentNode)
            {
                // The current node always matches the default count pattern.
                if (countPattern == null || countPattern.match(node, context))
                {
                    count[0]++;
                }
                return true;
            }

            // A node matching the from pattern resets the count and is not itself tested against
            // the count pattern.
            if ((fromPattern != null) && fromPattern.match(node, context))
            {
              count[0] = 0;
            }
            else
            {
              if (countPattern != null)  // "level="any" count="pattern""
              {
                  if (countPattern.match (node, context))
                  {
                    count[0]++;
                  }
              }
              else  // "level="any"" without count pattern
              {
                  if (matchesDefaultCount(node, currentNode))
                  {
                      count[0]++;
                  }
              }
            }

            // An attribute or namespace current node is no child; it is reached from its element.
            short type = XPathUtil.getNodeType (currentNode);
            if ((type == Node.ATTRIBUTE_NODE || type == -1) && currentNode.getParentNode () == node)
            {
                return count (currentNode, currentNode, context, count);
            }

            child = node.getFirstChild ();     // descend one level
            while (child != null)
            {
                if (count (child, currentNode, context, count))
                {
                    return true;            // self found
                }

                child = XPathUtil.getNextSibling (child);
            }

            return false;
        }
        catch (XPathEvaluationException err)
        {
            // XPath errors from pattern matching are rethrown as XSLException carrying only the
            // message.
            throw new XSLException (err.getMessage());
        }
    }
}
