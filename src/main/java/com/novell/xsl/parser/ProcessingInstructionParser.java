package com.novell.xsl.parser;

import com.novell.xml.xpath.Expression;
import com.novell.xsl.process.PITemplate;
import com.novell.xsl.process.Template;

import org.w3c.dom.Element;

public class ProcessingInstructionParser
  {
  // The "name" attribute of the "xsl:processing-instruction" that we seek.
  private static AttrDef[] piAttr =
    {
    new AttrDef("name", 1, null, 0)
    };


  /**
   * Parses an XSLT <code>xsl:processing-instruction name="Name">templateBody
   * </code> element. It has the following definition:
   *
   * <pre><code>
   *  &lt;xsl:processing-instruction
   *   name = { NCName }>
   *     &lt;!-- Template --&gt;
   *   &lt;/xsl:processing-instruction>
   *
   * </code></pre>
   *
   * The name of the processing instruction is defined in the
   * <code>name</code> attribute; the body of the element supplies its value.
   * See <code>PITemplate</code> for more info.<p>
   *
   * Here is an example of an XSLT <code>xsl:processing-instruction</code>
   * element:
   *
   * <pre><code>
   *  &lt;xsl:processing-instruction name="gofer">download()&lt;/xsl:processing-instruction>
   *
   * </code></pre>
   *
   * Producing:
   *
   * <pre><code>
   *  &lt;?gofer download()?&gt;
   *
   * </code></pre>
   */
  public static Template parse(StylesheetParser xp, Element e)
  throws XSLTParserException
    {
    // Slot 0 is the "name" attribute, held as an Expression so it can be an attribute value
    // template.
    Object[] o = AttrDef.parseAttributes(xp, e, piAttr);

    // Without a name no template is produced; the caller receives null.
    if (o[0] == null)
    return(null);

    // Get the name of the processing instruction.
    Expression name = (Expression) o[0];

    // Obtain the body of the element.
    Template[] t = xp.parseTemplates(e.getFirstChild(), false);
    // The element is passed along so errors at run time can point back to it.
    return(new PITemplate(name, t, e));
    }

  } // class ProcessingInstructionParser
