package com.novell.xsl.parser;

import com.novell.xml.util.ExpandedQName;
import com.novell.xml.xpath.Expression;
import com.novell.xsl.process.Template;
import com.novell.xsl.process.WithParamTemplate;

import org.w3c.dom.Element;

public class WithParamParser
  {

  // The name and select attributes of the "xsl:with-param" element.
  private static AttrDef[] withParamAttr =
    {
    new AttrDef("name", 0, null, 6),
    new AttrDef("select", 0, null, 11)
    };


  /**
   * Parses an XSLT <code>xsl:with-param</code> element:
   *
   *<pre><code>
   *  &lt;xsl:with-param
   *   name = qname
   *   select? = expression&gt;
   *     &lt;!-- Template --&gt;
   *  &lt;/xsl:with-param&gt;
   *</code></pre>
   *
   * Returns <code>null</code> if the element has no name.
   */
   public static Template parse(StylesheetParser p, Element e)
   throws XSLTParserException
     {
     // Parse the parameters from the element.
     Object[]        o      = AttrDef.parseAttributes(p, e, withParamAttr);
     // name is optional in the AttrDef, so the null check below is the only guard.
     ExpandedQName name   = (ExpandedQName) o[0];
     Expression    select = (Expression) o[1];

     // The casts above already ran, which is harmless because casting null succeeds.
     if (o[0] == null)
     return(null);

     // The value comes either from the select expression or the template body.
     Template[] t = p.parseTemplates(e.getFirstChild(), false);

     // select and body may both be present; nothing here checks that.
     return(new WithParamTemplate(name, select, t, e));
     }

  } // class WithParamParser
