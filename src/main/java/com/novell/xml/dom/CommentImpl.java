package com.novell.xml.dom;

import org.w3c.dom.Comment;

/**
 * Comment node; its data handling comes from CharacterDataImpl, and only its name and type differ.
 */
public class CommentImpl
  extends CharacterDataImpl
  implements Comment
{
  public String getNodeName()
  {
    return "#comment";
  }

  public short getNodeType()
  {
    return NodeImpl.COMMENT_NODE;
  }

  /* DOM-Level 1 methods follow */
  // Methods are handled by superclasses

  /* Methods internal to DOM follow */

  protected CommentImpl(DocumentImpl doc, String value)
  {
    super(doc, value);
  }

}
