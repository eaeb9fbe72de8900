package com.novell.xsl.parser;

import com.novell.xsl.process.Template;
import com.novell.xsl.process.TextTemplate;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class TextParser
  {
  // The attributes that appear in an "xsl:text" XSLT element.
  private static AttrDef[] textAttr =
    {
    new AttrDef("disable-output-escaping", 0, new Integer(0), new
    String[]
      {"no", "yes"})
    };
  

  /**
   * Parses an XSLT <code>xsl:text disable-output-escaping="YorN">
   * XSLText</code> element. It has the following definition:
   *
   * <pre><code>
   *  &lt;xsl:text disable-output-escaping? = "yes" | "no"&gt;
   *   XSLText
   *  &lt;/xsl:text&gt;
   *
   * XSLText := #PCDATA
   *
   * </code></pre>
   *
   * The text and CDATA children are concatenated into a
   * <code>TextTemplate</code>. Comments and processing instructions are
   * ignored; any other child is reported as invalid content.
   */
  public static Template parse
    (
    StylesheetParser  xp,
    Element     e
  )
  throws XSLTParserException
    {
    // Parse the instance's attributes, which contain what we're looking for.
    Object[] o = AttrDef.parseAttributes(xp, e, textAttr);

      // Get whether our output is to be escaped or unescaped.
    boolean doe
      = ((Integer) o[0]).intValue() != 0 ? true : false;

    // Keep running track of all our text nodes.
    StringBuffer sb = new StringBuffer();

    // Collect the text of the children, rejecting elements and other nodes.
    for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
     switch (n.getNodeType())
      {
     // elements are not allowed
      case Node.ELEMENT_NODE:
      // Only reported; the element is not added, so parsing continues with the next child.
      xp.reportError(e, n, "spe4");
       break;

     // text
      case Node.CDATA_SECTION_NODE:
      case Node.TEXT_NODE:
      // Adjacent text and CDATA join without a separator, e.g. "a" and "b" give "ab".
      sb.append(n.getNodeValue());
       break;

     // Ignored.
      case Node.PROCESSING_INSTRUCTION_NODE:
      case Node.COMMENT_NODE:
       break;

      default:
      xp.reportError(e, n, "spe4");
      } // switch

    return(new TextTemplate(sb.toString(), doe, e));
    }

  } // class TextParser
