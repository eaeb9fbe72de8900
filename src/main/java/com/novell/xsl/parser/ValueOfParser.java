package com.novell.xsl.parser;

import com.novell.xml.xpath.Expression;
import com.novell.xsl.process.Template;
import com.novell.xsl.process.ValueOfTemplate;

import org.w3c.dom.Element;

/*
 * Parses the "xsl:value-of" element, whose "select" expression supplies
 * the text to output.
 */
public class ValueOfParser
  {
  // The attributes that may appear in the "xsl:value-of" XSLT element.
  private static AttrDef[] valueOfAttr =
    {
    new AttrDef("select", 1, null, 11),
    new AttrDef("disable-output-escaping", 0, new Integer(0), new
    String[]
      {"no", "yes"})
    };


  /**
   * Parses an XSLT <code>xsl:value-of select="expression"
   * disable-output-escaping="YorN"></code> element. It has the following
   * definition:
   *
   * <pre><code>
   *  &lt;xsl:value-of
   *   select = expression
   *   disable-output-escaping? = "yes" | "no" /&gt;
   *
   * </code></pre>
   *
   * The element must be empty; content is reported as invalid. A
   * <code>ValueOfTemplate</code> is created for the select expression. <br> <br>
   *
   * Here is an example of an <code>xsl:value-of</code> element:
   *
   * <pre><code>
   *  &lt;h1>&lt;xsl:value-of select="//Item/Title"/&gt;&lt;/h1&gt;
   *
   * </code></pre>
   */
  public static Template parse(StylesheetParser p, Element e)
  throws XSLTParserException
    {
    // Parse the instance's attributes, which contain what we're looking for.
    Object[] o = AttrDef.parseAttributes(p, e, valueOfAttr);

    // select is required; without it there is no template.
    if (o[0] == null)
    return(null);

    Expression select = (Expression) o[0];
    // o[1] defaults to 0, the index of "no" in the allowed values, so escaping stays on unless
    // "yes" is given.
    boolean    doe
      = ((Integer) o[1]).intValue() != 0 ? true : false;

    // Any child counts, whitespace included; it is reported and otherwise ignored.
    if (e.hasChildNodes())
     p.reportError(e, "spe4");

    return(new ValueOfTemplate(select, doe, e));
    }

  } // class ValueOfParser
