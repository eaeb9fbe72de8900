package com.novell.xsl;

import com.novell.xml.sax.SAXtoDOM;
import com.novell.xml.util.XMLUtil;
import com.novell.xsl.process.StripList;

import java.util.Stack;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.AttributeList;
import org.xml.sax.SAXException;

/**
 * Converts SAX events to DOM nodes.
 * <p>
 */
public class SAXtoDOMStrip extends SAXtoDOM
{

  /**
   * Construct using the given document and strip list.
   */
  public SAXtoDOMStrip (Document document, StripList stripList)
  {
    super (document);
    this.stripList = stripList;
  }

  /**
   * Receive notification of the end of a document.
   */
  public void endDocument () throws SAXException
  {
    super.endDocument ();
    strip ();
  }

  /**
   * Receive notification of the beginning of an element.
   */
  public void startElement (String name, AttributeList atts) throws SAXException
  {
    // A new element ends the pending text run, so it is judged before the element is added.
    strip ();
    super.startElement (name, atts);
    // After the element is created, the parent's state is pushed.
    pushState ();

    // and then new state is based on the xml:space attribute.
    String value = ((Element)currentNode).getAttribute ("xml:space");
    // An absent attribute gives an empty string and leaves the inherited flag; values other than
    // preserve and default leave it too.
    if (value.length () > 0)
    {
      if (value.equals ("preserve"))
        xmlSpacePreserve = true;
      else if (value.equals ("default"))
        xmlSpacePreserve = false;
    }

  }

  /**
   * Receive notification of the end of an element.
   */
  public void endElement (String name) throws SAXException
  {
    // Text is judged before popState so the element's own xml:space setting still applies to its
    // last text child.
    strip ();
    super.endElement (name);
    popState ();
  }

  /**
   * Receive notification of character data, possibly in chunks.
   *
   * Chunking in turn is an artifact of the parser.
   */
  public void characters (char[] ch , int start , int length) throws SAXException
  {
    super.characters (ch, start, length);
    // Remembers the text node the chunk landed in; it is judged only at the next boundary event,
    // once all chunks have arrived.
    currentText = currentNode.getLastChild ();
  }

  /**
   * Receive notification of a processing instruction.
   */
  public void processingInstruction (String target, String data) throws SAXException
  {
    strip ();
    super.processingInstruction (target, data);
  }

  /**
   * Receive notification of a comment.
   */
  public void comment (String data) throws SAXException
  {
    strip ();
    super.comment (data);
  }

  //------------------------------------------------------
  // helper methods
  //------------------------------------------------------

  //
  // strip "currentText" if it should be stripped
  //
  // currentText can only ever be a Node.TEXT_NODE
  //
  protected void strip ()
  {
    if (currentText != null)
    {
      if (stripNode (currentText))
      {
        currentText.getParentNode().removeChild (currentText);
      }
    }
    // Cleared whether or not the node was removed, so no node is tested twice.
    currentText = null;
  }

  //
  // stripNode
  //
  // given a node, using the current state of assement of the document,
  // and the strip list, determine whether node can be stripped.
  //
  public boolean stripNode (Node node)
  {
    boolean result;

    if ((stripList == null) || (stripList.size () == 0))
    {
      result = false;
    }
    else
    {
      String nodeValue = node.getNodeValue ();
      if (nodeValue == null)
        result = false;
      else if (XMLUtil.isXMLWhitespace (nodeValue))
      {
        // Whitespace-only text is stripped only when the strip list selects its parent and
        // xml:space="preserve" is not in effect.
        if (!stripList.checkStrip (node.getParentNode ()))
          result = false;
        else
          result = (xmlSpacePreserve) ? false : true;
      }
      else
        result = false;
    }

    return result;
  }

  protected Node currentText  = null;
  protected final StripList stripList;
  protected boolean xmlSpacePreserve  = false;

  //------------------------------------------------------
  //
  // For saving stacking state for strip space and xml:space.
  //------------------------------------------------------

  protected void pushState ()
  {
    stack.push(xmlSpacePreserve?Boolean.TRUE:Boolean.FALSE);
  }

  protected void popState ()
  {
    xmlSpacePreserve = ((Boolean)(stack.pop())).booleanValue();
  }
  protected Stack stack = new Stack();
}
