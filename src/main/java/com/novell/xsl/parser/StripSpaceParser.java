package com.novell.xsl.parser;

import org.w3c.dom.Element;

public class StripSpaceParser
  {
  // The only attribute we seek.
  private static AttrDef[] stripSpaceAttr =
    {
    new AttrDef("elements", 1, null, 9)
    };


  /*
   * Parses an "xsl:strip-space" element and adds its element names to the
   * stylesheet's stripping list as stripped.
   */
  public static void parse(StylesheetParser p, Element e)
  throws XSLTParserException
    {
    // Slot 0 holds the required "elements" attribute value as a String.
    Object[] o = AttrDef.parseAttributes(p, e, stripSpaceAttr);

    // Nothing to do without the attribute.
    if (o[0] == null)
     return;

    // true marks the listed names as stripped, unlike PreserveSpaceParser which passes false.
    p.parseStrippingList(e, (String) o[0], true);
    }

  } // class StripSpaceParser
