/*
 * Walks the attributes of the given node's parent and yields, in turn, only those that the pattern
 * matches, as a ContextNodeList. first() and next() advance one shared cursor: the AxisAttribute
 * iterator plus the current match and its 1-based position. count() looks ahead to the end and
 * then rewinds through a Mark, so counting leaves the cursor where it was.
 */
package com.novell.xsl.pattern;

import com.novell.xml.xpath.AxisAttribute;
import com.novell.xml.xpath.ContextListMark;
import com.novell.xml.xpath.ContextNodeList;
import com.novell.xml.xpath.ExpressionContext;
import com.novell.xml.xpath.XPathEvaluationException;

import org.w3c.dom.Node;

/**
 * ContextList that manages the attribute pattern iterator
 */
class AttributeList implements ContextNodeList 
{
  private Pattern pattern;
  private ExpressionContext context;
  public AttributeList(Node node, Pattern pattern, ExpressionContext context)
  {
    this.pattern = pattern;
    this.context = context;
    attributes = new AxisAttribute();
    // The axis is set up once here, so the list always walks this one attribute set.
    attributes.setup(node.getParentNode(), context);
  }

  // From enumerator interface
  public Node first() throws XPathEvaluationException
  {
    sibling = attributes.first();
    while (sibling != null && !pattern.match(sibling, context))
	sibling = attributes.next();
    // position grows only when a match is found; a null result leaves it unchanged.
    return incPosition(sibling);
  }
  public Node next() throws XPathEvaluationException
  {
    sibling = attributes.next();
    while (sibling != null && !pattern.match(sibling, context))
	sibling = attributes.next();
    return incPosition(sibling);
  }
  public int count() throws XPathEvaluationException
  {
    if (count == -1)
    {
      // The total is found by walking to the end and reading position. With matches X and Y, first
      // gives 1, next gives 2, the final next gives null, so the total is 2.
      ContextListMark mark = getMark();
      if (position() < 1) first();
      while (this.next() != null);
      int iCount = position();
      returnToMark(mark);
      // Set after returnToMark, because restoring the mark puts count back to the value it held
      // when the mark was taken, which here is -1.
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
    {
	++position;
    }
    return node;
  }

  private Node sibling = null;
  private int position = 0;
  private int count = -1;
  private class Mark implements ContextListMark 
  {
    public Mark(AttributeList siblingList)
    {
	sibling = siblingList.sibling;
	position = siblingList.position;
	count = siblingList.count;
	// The axis keeps its own cursor, so its mark is stored too; without it a restore would rewind
	// the counters but not the underlying iterator.
	attrMark = siblingList.attributes.getMark();
    }
    public void restoreState(AttributeList siblingList)
    {
	siblingList.sibling = sibling;
	siblingList.position = position;
	siblingList.count = count;
	siblingList.attributes.returnToMark(attrMark);
    }
    private Node sibling;
    private int position;
    private int count;
    private ContextListMark attrMark;
  };
  private AxisAttribute attributes;
}
