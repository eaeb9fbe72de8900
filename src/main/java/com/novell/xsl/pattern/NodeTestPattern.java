package com.novell.xsl.pattern;

import com.novell.xml.util.ExpandedQName;
import com.novell.xml.xpath.ExpressionContext;
import com.novell.xml.xpath.NodeTest;
import com.novell.xml.xpath.NodeType;
import com.novell.xml.xpath.NodeTypePI;
import com.novell.xml.xpath.WildcardName;
import com.novell.xml.xpath.XPathEvaluationException;
import com.novell.xml.xpath.XPathUtil;
import com.novell.xsl.util.Util;

import java.io.PrintWriter;

import org.w3c.dom.Node;

/**
 *
 * NodeTestPattern
 * 
 * The rule implemented here is
 * 
 * NodeTestPattern ::= NodeTest
 * 
 *
 * <p>Objects of this class are immutable.</p>
 */
public class NodeTestPattern implements Pattern
{
  /*
   * Construct a node pattern from a node test and node type.  The node type
   * is used to select the principal node type of the node test.  Only nodes
   * of the principal type can be true.
   */
  public NodeTestPattern(NodeTest nTest)
  {
    nodeTest = useNodeTest(nTest);
    // A wildcard test needs its principal node type so '*' matches elements here.
    if (nodeTest instanceof WildcardName)
    {
      ((WildcardName)nodeTest).setPrincipalNodeType(NODETYPE_ELEMENT);
    }
    nodeType = NODETYPE_ELEMENT;
  }

  public NodeTestPattern(NodeTest nTest, int nType)
  {
    nodeTest = useNodeTest(nTest);
    if (nodeTest instanceof WildcardName)
    {
      ((WildcardName)nodeTest).setPrincipalNodeType(nType);
    }
    nodeType = nType;
  }

  public String toString()
  {
    // Attribute patterns print with a leading '@' so toString round-trips the syntax.
    return nodeType == NODETYPE_ATTRIBUTE ?
	"@" + nodeTest.toString() : nodeTest.toString();
  }

  /**
   * Match the node with the contained NodeTest
   *
   * @param node the node to match
   */
  public boolean match(Node node, ExpressionContext context)
	throws XPathEvaluationException
  {
    return nodeTest.evaluate(node);
	
  }

  /**
   * Returns the default priority for the NodeTestPattern.
   * @see Pattern#getDefaultPriority()
   */
  public double getDefaultPriority()
  {
    // Name tests and wildcards get their priority from the shared helper; a processing-instruction
    // test gets 0.
    if (nodeTest instanceof WildcardName)
	return Util.getWildcardNamePriority((WildcardName) nodeTest);
    else if (nodeTest instanceof NodeTypePI)
	return 0.0;

    // If none of the weaker tests apply, and the production matches only a 
    // single node type, the priority is <-0.5> (unless more specific keys and 
    // templates override this)

    return -0.5;
  }

  /*
   * Return the target kind of the pattern, 9 when it cannot be
   * narrowed down.
   */
  public int getTarget()
  {
    // Maps the node-type test code to a target kind; for example type 1 becomes 5 and an
    // unrecognised type falls to 9.
    if (nodeTest instanceof NodeType)
    {
	int nType = ((NodeType) nodeTest).getNodeType();
	switch (nType) 
	{
	    case 1:
		nType = 5;
		break;
	    case 3:
		nType = 6;
		break;
	    case 4:
		nType = 7;
		break;
	    default:
		nType = 9;
		break;
	}
	return nType;
    }
    else if (nodeTest instanceof WildcardName)
    {
      WildcardName wn = (WildcardName) nodeTest;
      boolean nsFull = wn.getPrefix().equals("*");
      // Any wildcard form yields the broader kind (2 or 4); an exact name yields the named kind (1
      // or 3).
      if (wn.isFullWild() || nsFull || wn.isLocalWild())
      {
	int nType;
	switch (nodeType)
	{
	    case NODETYPE_ELEMENT:
		nType = 2;
		break;
	    case NODETYPE_ATTRIBUTE:
		nType = 4;
		break;
	    default:
		throw new Error("Illegal type for NodeTestPattern.nodeType");
	}
	return nType;
      }
      else
      {
	int nType;
	switch (nodeType)
	{
	    case NODETYPE_ELEMENT:
		nType = 1;
		break;
	    case NODETYPE_ATTRIBUTE:
		nType = 3;
		break;
	    default:
		throw new Error("Illegal type for NodeTestPattern.nodeType");
	}
	return nType;
      }
    } 
    else
    {
	return 9;
    }

  }

  /*
   * Element or attribute name of rhs    
   */
  public ExpandedQName getTargetName()
  {
    if (nodeTest instanceof WildcardName)
    {
      return ((WildcardName) nodeTest).getName();
    }
    else
    {
      return null;
    }
  }


  /**
   * @see Pattern#dump(PrintWriter, int)
   *
   * Handled by XPathUtil dump.
   */
  public void dump(PrintWriter ps, int indent)
  {
    XPathUtil.dump(this, ps, indent);
  }

  /**
   * Use an alternate object for nodeType when the nodetest is
   * is true for attributes but uses the default type for elements.
   */
  protected static NodeTest useNodeTest(NodeTest nTest)
  {
    // A node-type test with code 2 is replaced by a PatternNodeType so it also covers attributes.
    return (nTest instanceof NodeType)
		&& (((NodeType) nTest).getNodeType() == 2)
		? new PatternNodeType() : nTest;
  }

  // Internal Details
  private NodeTest nodeTest;
  private int nodeType;

  private static final int NODETYPE_ELEMENT = 1;
  private static final int NODETYPE_ATTRIBUTE = 2;

}
