package com.novell.xsl.parser;

import org.w3c.dom.Element;

public class PreserveSpaceParser
  {
  // The sole attribute we look for.
  private static AttrDef[] preserveSpaceAttr =
    {
    new AttrDef("elements", 1, null, 9)
    };


  /*
   * Parses an "xsl:preserve-space" element and adds its element names to
   * the stylesheet's stripping list as preserved.
   */
  public static void parse(StylesheetParser p, Element e)
  throws XSLTParserException
    {
    // Slot 0 holds the "elements" value; the AttrDef marks it as required, so null means it was
    // missing.
    Object[] o = AttrDef.parseAttributes(p, e, preserveSpaceAttr);

    // Nothing to do without the attribute.
    if (o[0] == null)
     return;

    // false marks the listed names as preserved, unlike StripSpaceParser which passes true.
    p.parseStrippingList(e, (String) o[0], false);
    }

  } // class PreserveSpaceParser
