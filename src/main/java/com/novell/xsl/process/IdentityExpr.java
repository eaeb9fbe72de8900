/*
 * An XPath expression that yields a node set holding only the context node, the equivalent of
 * self::node(). It reports itself as non-constant and as having a node-set result type. It keeps
 * no cached state, so it registers nothing for reset, and dump delegates to XPathUtil.
 */
package com.novell.xsl.process;

import com.novell.xml.xpath.Expression;
import com.novell.xml.xpath.ExpressionContext;
import com.novell.xml.xpath.ExpressionValue;
import com.novell.xml.xpath.NodeSet;
import com.novell.xml.xpath.XPathEvaluationException;
import com.novell.xml.xpath.XPathResetRegistrar;
import com.novell.xml.xpath.XPathUtil;

import java.io.PrintWriter;

import org.w3c.dom.Node;

/**
 This expr returns the context node, self::node().  There is no XPath
 syntax for this operation, but it is sometimes needed internally.
 */
public class IdentityExpr implements Expression
{
  public String toString ()
  {
    return "self::node()";
  }

  public ExpressionValue evaluate (Node context,
                                   ExpressionContext ec)
    throws XPathEvaluationException
  {
    // A new NodeSet is built on each call, so a caller that changes the result does not affect
    // other evaluations.
    NodeSet nodeset = new NodeSet();
    nodeset.add (context);
    return  nodeset;
  }

  public boolean isConstant ()
  {
    // The result depends on the context node, so the expression must not be folded into a
    // constant.
    return false;
  }

  public Class getResultType ()
  {
    return NodeSet.getArgType();
  }

  public void registerForReset (XPathResetRegistrar reg)
  {
  }

  public void dump (PrintWriter writer,
                    int level)
  {
    XPathUtil.dump (this, writer, level);
  }
}
