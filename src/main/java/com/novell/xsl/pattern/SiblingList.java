/*
 * Lists, in sibling order, the children of a node's parent that the pattern matches, as a
 * ContextNodeList; the node itself is included if it matches. The current DOM sibling acts as the
 * cursor, so first() and next() only walk getNextSibling, and the 1-based position counts matches
 * returned. count() walks to the end and rewinds through a Mark.
 */
package com.novell.xsl.pattern;

import com.novell.xml.xpath.ContextListMark;
import com.novell.xml.xpath.ContextNodeList;
import com.novell.xml.xpath.ExpressionContext;
import com.novell.xml.xpath.XPathEvaluationException;

import org.w3c.dom.Node;

/**
 * ContextList that manages a sibling nodeset
 */
class SiblingList implements ContextNodeList 
{
  private Node contextNode;
  private Pattern pattern;
  private ExpressionContext context;
  public SiblingList(Node node, Pattern pattern, ExpressionContext context)
  {
    contextNode = node;
    this.pattern = pattern;
    this.context = context;
  }

  // From enumerator interface
  public Node first() throws XPathEvaluationException
  {
    Node parent = contextNode.getParentNode();
    // A node without a parent gives an empty list: first returns null and position stays 0.
    sibling = parent != null ? parent.getFirstChild() : null;
    while (sibling != null && !pattern.match(sibling, context))
	sibling = sibling.getNextSibling();
    return incPosition(sibling);
  }
  public Node next() throws XPathEvaluationException
  {
    // Once the walk has returned null, further calls keep returning null without moving position.
    if (sibling != null)
    {
      do
      {
	sibling = sibling.getNextSibling();
      } while (sibling != null && !pattern.match(sibling, context)) ;
    }
    return incPosition(sibling);
  }
  public int count() throws XPathEvaluationException
  {
    if (count == -1)
    {
      // With matching siblings B and C, first gives 1, next gives 2, and the last next gives null,
      // so the total is 2. The cursor is then restored.
      ContextListMark mark = getMark();
      if (position() < 1) first();
      while (this.next() != null);
      int iCount = position();
      returnToMark(mark);
      // Assigned after the restore, since returnToMark puts back the count saved in the mark,
      // which is -1 the first time.
      count = iCount;
    }
    return count;
  }

  // From ContextList interface
  public int position()
  {
    return position;
  }
  public int order()
  {
    return 1;
  }
  public ContextListMark getMark()
  {
    return new Mark(this);
  }
  public Node returnToMark(ContextListMark mark)
  {
    // We know it's a 'Mark', let it do the work.
    ((Mark) mark).restoreState(this);
    return sibling;
  }

  private Node incPosition(Node node)
  {
    if (node != null)
	++position;
    return node;
  }

  private Node sibling = null;
  private int position = 0;
  private int count = -1;
  private class Mark implements ContextListMark 
  {
    public Mark(SiblingList siblingList)
    {
	// The sibling node, position and count are the whole cursor state, so copying these three is
	// enough for a restore.
	sibling = siblingList.sibling;
	position = siblingList.position;
	count = siblingList.count;
    }
    public void restoreState(SiblingList siblingList)
    {
	siblingList.sibling = sibling;
	siblingList.position = position;
	siblingList.count = count;
    }
    private Node sibling = null;
    private int position = 0;
    private int count = -1;
  };
}
