package com.novell.xsl.util;

import com.novell.xml.dom.DOMUtil;
import com.novell.xml.util.ExpandedQName;
import com.novell.xml.util.XMLUtil;
import com.novell.xml.xpath.WildcardName;
import com.novell.xml.xpath.XPathUtil;
import com.novell.xsl.Stylesheet;

import java.io.PrintWriter;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This class contains various utility methods that are not suitable for
 * some other class.
 */
public final class Util
{
  static public final String SPACE_DEFAULT  = "default";
  static public final String SPACE_PRESERVE = "preserve";

  private Util()
  {
  }

  /**
   * Returns the XSL string-value of a node. For elements, documents and
   * document fragments this is the concatenation of the values of their
   * descendants; for any other node it is the XPath node value.
   */
  static public String getXSLStringValue(Node node)
  {
    switch (node.getNodeType()) {
    case Node.DOCUMENT_NODE:
    case Node.DOCUMENT_FRAGMENT_NODE:
    case Node.ELEMENT_NODE:
      return getElementStringValue(node);      

      default:
	  return XPathUtil.getNodeValue(node);
    }
  }

    /** Concatenates the values of the children of a node, recursing into elements and documents. */
    static private String getElementStringValue(Node node)
    {
	Node firstChild = node.getFirstChild();
	if (firstChild == null) {
	    return "";
	}

	StringBuffer b = new StringBuffer(256);
	Node n = firstChild;
	do {
	    // Element, document and entity reference children recurse; text and CDATA children add
	    // their node value; any other child adds nothing.
	    switch (n.getNodeType()) {
	    case Node.TEXT_NODE:
	    case Node.CDATA_SECTION_NODE:
		b.append(n.getNodeValue());
		break;
	    case Node.ELEMENT_NODE:
	    case Node.DOCUMENT_NODE:
	    case Node.ENTITY_REFERENCE_NODE:
		b.append(getElementStringValue(n));
		break;
	    }
	    n = n.getNextSibling();
	} while (n != null);

	return b.toString();
    }

    static public String getXSLStringValue(List nodeList) {
	if (nodeList.isEmpty()) {
	    return "";
	}
	else {
	    // Only the first node in the list counts; an empty list yields an empty string.
	    return getXSLStringValue((Node) nodeList.get(0));
	}
    }

  /**
   * Parses a language tag represented by a string. This method only accepts
   * the tag formats <code>xx</code>, <code>xx-XX</code> or
   * <code>xx-XX-<i>variant</i></code>.
   * A null or empty string yields the default locale.
   *
   * @param str the tag as a string.
   * @return the corresponding Locale.
   * @throws IllegalArgumentException if a syntax error occurs.
   */
  static public Locale parseLang(String str) throws IllegalArgumentException
  {
    if (str != null && str.length() > 0) {
      String country = "";
      String variant = "";

      switch (str.length()) {
        default:
          // Only lengths of seven or more reach here, so indexes 5 and 6 exist. Any break leaves
          // the switch and throws below.
          if (str.charAt(5) != '-' || str.charAt(6) == '-') {
            // Doesn't match xx-XXxx...
            break;
          }
          // The variant runs from index 6 to the next hyphen and anything after it is dropped,
          // e.g. "en-US-ab-cd" gives variant "ab".
          int pos = str.indexOf('-', 7);
          if (pos > 0) {
            variant = str.substring(6, pos);
          } else {
            variant = str.substring(6);
          }
          // Fall through to next case

        case 5:
          // Cases fall through, so a longer tag also has its country, then its language, checked.
          if (str.charAt(2) != '-' || str.charAt(3) == '-' ||
              str.charAt(4) == '-') {
            // Doesn't match xx-XX...
            break;
          }
          country = str.substring(3, 5);
          // Fall through to next case

        case 2:
          if (str.charAt(0) == '-' || str.charAt(1) == '-') {
            // Need at least two non-hyphens at the beginning.
            break;
          }
          
          return new Locale(str.substring(0, 2), country, variant);
        
        case 0:
        case 1:
        case 3: 
        case 4: 
        case 6:
          // fall through
      }
      throw new IllegalArgumentException();
    } 

    return Locale.getDefault();
  }

  /**
   * Converts a character to a Java escaped Unicode string. That is, a
   * character <i>c</i> becomes backslash '\', 'u', followed by the
   * hexadecimal character code for <i>c</i>. These code points are padded
   * on the left with 0's if needed to make four hexadecimal digits.
   */
  static public String unicodeEscape(char ch)
  {
    final String s = Integer.toHexString(ch);
    // A char is at most 0xFFFF, so the hex form has one to four digits and the padding substring
    // is never negative; 'A' gives "41", padded to "0041".
    return "\\u" + "0000".substring(s.length()) + s;
  }

  /**
   * Decides if a text node should be stripped from a document. A text or
   * CDATA node is stripped if it is whitespace-only, its parent is an element
   * other than <code>xsl:text</code>, and the nearest ancestor element with
   * an <code>xml:space</code> attribute does not have the value
   * <code>preserve</code>.
   * @param node a DOM node.
   * @return <code>true</code> if and only if the node is a text node that 
   *         the XSL processor should silently delete from the input document.
   */
  static public boolean stripWhitespaceNode(Node node) 
  {
    switch (node.getNodeType()) {
      case Node.TEXT_NODE:
      case Node.CDATA_SECTION_NODE:
        if (XMLUtil.isXMLWhitespace(node.getNodeValue())) {
          Node parent = node.getParentNode();
          if (parent != null && parent.getNodeType() == Node.ELEMENT_NODE) {
            ExpandedQName type = DOMUtil.getExpandedName(parent);
            if (!type.localPartEquals("text") || 
                !type.namespaceNameEquals(Stylesheet.NAMESPACE)) {
                  // The search starts at the parent itself. The nearest xml:space of preserve or
                  // default decides, other values are passed over, and finding none means strip.
                  for (; parent != null; parent = parent.getParentNode()) {
                    if (parent.getNodeType() == Node.ELEMENT_NODE) {
                      Attr spaceAttr = 
                          ((Element) parent).getAttributeNode("xml:space");
                      if (spaceAttr != null) {
                        String spaceValue = spaceAttr.getNodeValue();
                        if (spaceValue.equals(SPACE_PRESERVE)) {
                            return false;
                        }
                        if (spaceValue.equals(SPACE_DEFAULT)) {
                          return true;
                        }
                      }
                    }
                  }
                  return true;
            }
          }
        }
      
      // Whitespace that is kept falls through to here and yields false.
      default: 
          break;
    }
    return false;
  }

  static public double getWildcardNamePriority(WildcardName wn)
  {
    // These match the XSLT default priorities: * is -0.5, prefix:* is -0.25, a plain name 0.
    if (wn.isFullWild()) {
      return -0.5;
    }
    if (wn.isLocalWild()) {
      return -0.25;
    }
    return 0.0;
  }

  static public void indent(PrintWriter out, int n)
  {
    for (int i = 0; i < n; i++) {
      out.print("\t");
    }
  }
}
