package com.novell.xsl.parser;

import com.novell.xml.util.ExpandedQName;
import com.novell.xml.xpath.Expression;
import com.novell.xsl.process.Template;
import com.novell.xsl.process.VariableTemplate;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Parses an XSLT <code>xsl:variable</code> element into a
 * <code>VariableTemplate</code>. Here is an example:
 * <pre><code>
 *  &lt;xsl:variable name="FIELDNAME"
 *   select="child::node()"/&gt;
 *
 * </code></pre>
 *
 * The value is given either by the <code>select</code> attribute or by the
 * content of the element, not both.
 */
public class VariableParser
  {
  // The attributes that are acceptable in the "xsl:variable" XSLT element.
  private static AttrDef[] variableAttr =
    {
    new AttrDef("name", 1, null, 6),
    new AttrDef("select", 0, null, 11)
    };


  /*
   * Returns null if the variable has no name.
   */
  public static Template parse(StylesheetParser p, Element e)
  throws XSLTParserException
    {
    // Slot 0 is the required name, slot 1 the optional select expression.
    Object[] o = AttrDef.parseAttributes(p, e, variableAttr);

    // Going to scratch the variable if we don't have a name.
    if (o[0] == null)
    return(null);

    ExpandedQName  name   = (ExpandedQName) o[0];
    Expression    select = (Expression) o[1]; // may be null

    // A "select" attribute and content are mutually exclusive.
    Node n = e.getFirstChild();

    // Only reported; both are kept and passed to the VariableTemplate.
    if (select != null && n != null)
    p.reportError(e, XSLTParserException.VARIABLE_SELECT_AND_CONTENT);

    // Parse the templates in the element's body.
    Template[]     t = p.parseTemplates(n, false);
    // Binding is left to the caller, which decides between template and global scope.
    VariableTemplate vt = new VariableTemplate(name, select, t, e);

    return(vt);
    }

  } // class VariableParser
