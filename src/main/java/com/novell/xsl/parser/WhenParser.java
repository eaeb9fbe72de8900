/*
 * Parses an xsl:when element into a WhenTemplate that holds its test expression and the templates
 * parsed from the element's children.
 */
package com.novell.xsl.parser;

import com.novell.xml.xpath.Expression;
import com.novell.xsl.process.Template;
import com.novell.xsl.process.WhenTemplate;

import org.w3c.dom.Element;

public class WhenParser
  {
  // The only attribute that is acceptable in the "xsl:when" XSLT element.
  private static AttrDef[] whenAttr =
    {
    new AttrDef("test", 1, null, 11)
    };

  public static Template parse(StylesheetParser p, Element e)
  throws XSLTParserException
    {
    Object[] o = AttrDef.parseAttributes(p, e, whenAttr);

    // Without the required test attribute, no WhenTemplate is built and the caller gets null.
    if (o[0] == null)
    return null;

    Expression test = (Expression) o[0];
    Template[]   t
    = p.parseTemplates(e.getFirstChild(), false);

    return new WhenTemplate(test, t, e);
    }

  } // class WhenParser
