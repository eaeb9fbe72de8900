package com.novell.xsl.parser;

import com.novell.xml.dom.DOMUtil;
import com.novell.xml.util.ExpandedQName;
import com.novell.xsl.Stylesheet;
import com.novell.xsl.pattern.OrPattern;
import com.novell.xsl.pattern.Pattern;
import com.novell.xsl.process.Mode;
import com.novell.xsl.process.Priority;
import com.novell.xsl.process.Rule;
import com.novell.xsl.process.RuleCollection;
import com.novell.xsl.process.Template;
import com.novell.xsl.process.TemplateRule;
import com.novell.xsl.process.VariableTemplate;
import com.novell.xsl.util.Util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class TemplateParser
  {
  // The attributes appearing in the "xsl:template" element.
  private static AttrDef[] templateAttr =
    {
    new AttrDef("match", 0, null, 2),
    new AttrDef("mode", 0, null, 4),
    new AttrDef("name", 0, null, 6),
    new AttrDef("priority", 0, null, 7)
    };


  /**
   * Parses an XSLT <code>xsl:template name="Name"
   * match="Pattern" priority="PriorityVal" mode="ModeVal"
   * >templateBody</code> element. It has the following definition:
   *
   * <pre><code>
   *  &lt;xsl:template
   *   match? = pattern
   *   name? = qname
   *   priority? = number
   *   mode? = qname>
   *     &lt;!-- Template --&gt;
   *   &lt;/xsl:template>
   * </code></pre>
   *
   * Any "xsl:param" elements in the body of the template must come before
   * the others. <p>
   *
   * The parsed template is added as a <code>TemplateRule</code> to the
   * stylesheet's template rules. A match pattern that is a union gets one
   * rule per alternative.
   */
  public static void parse(StylesheetParser p, Element e)
  throws XSLTParserException
    {
    // Needed both to detect duplicate names and to add the new rules.
    RuleCollection rc = p.getStylesheet().getTemplateRules();
    // to compare names
    int importance = p.getImportPrecedence();

    // First order of business: Parse the attributes of the XSLT element.
    Object[] o = AttrDef.parseAttributes(p, e, templateAttr);

    // Missing both the name and the match attributes is an error.
    Pattern match = null;
    ExpandedQName name = null;

    // Indexes follow templateAttr: 0 match, 1 mode, 2 name, 3 priority.
    if (o[0] == null && o[2] == null)
     {
     p.reportError(e, XSLTParserException.TEMPLATE_NO_NAME_OR_MATCH);
     return; // abandon this parse
     }

    if (o[0] != null)
    match = (Pattern) o[0];
    if (o[2] != null)
     {
     // verify the name is not already used at the same import precedence
     name = (ExpandedQName) o[2];
     // A clash with a name at another import precedence is not reported; precedence decides
     // between them.
     Rule rtest = rc.getNamedRule(name);

     if (rtest != null && rtest.getImportance() == importance)
     p.reportError(e, XSLTParserException.DUPLICATE_NAME, name.getQName());
     }

    // A mode is only allowed together with a match attribute. Without a mode
    // attribute, the default mode is used.
    Mode mode;

    if (o[1] != null)
     {
     // The error is reported but the mode is still used, so parsing carries on.
     if (match == null)
     p.reportError(e, XSLTParserException.TEMPATE_MODE_NO_MATCH);
     mode = (Mode) o[1];
     }
    else
     mode = Mode.DEFAULT_MODE;

    // May be null when no priority attribute was given.
    Priority p1 = (Priority) o[3]; // we wish to use this later

    // Second order of business: Get the body of the xsl:template element.
    Node n = e.getFirstChild();
    Template[] params = null;

    // Unless of course, we don't have a body.
    if (n != null)
     {
     // A one-element array lets parseParams() hand back the first node it did not consume.
     Node[] no = new Node[]
       {n};

     params = parseParams(p, no); // do the parse
     n = no[0]; // pull out the next non-param node
     }

    // Parsing starts after the params, so a later xsl:param is not handled as a param here.
    Template[] b = p.parseTemplates(n, false); // now parse the rest
    if (params != null && params.length > 0)
     // Concatenate if necessary.
     if (b != null && b.length > 0)
      {
      // Params come first, then the body; for example 2 params and 3 body templates give 5 in that
      // order.
      Template[] tt = new Template[params.length + b.length];
      System.arraycopy(params, 0, tt, 0, params.length);
      System.arraycopy(b, 0, tt, params.length, b.length);
      b = tt;
      }
    // replace if necessary
     else
      b = params;

    // Get the variables local to the <xsl:template> element. Note that these
    // are not global variables.
    Collection c = p.getVariables().getTemplateVariables();
    // Copied because the next step clears the live map behind this view.
    if (c != null) // make copy of variables
    c = new ArrayList(c);

    // Each alternative of a union becomes its own rule; all share the body, name, mode and a given
    // priority, and without one each takes its own pattern's default.
    if (match instanceof OrPattern) // extract union patterns
     {
     Pattern[]      patterns = ((OrPattern) match).getPatterns();
     // main rule for the first pattern
     Rule r = new TemplateRule(patterns[0], name, b, c, mode, importance, p1,
       p.getElementNumber(), e);
     // Only this first rule is added under the template's name; the others are clones for the
     // other patterns.
     rc.add(r); // add it to the list

     for (int i = 1; i < patterns.length; ++i)
      rc.add(r.cloneForUnion(patterns[i]));
     }
    else
     rc.add(new TemplateRule(match, name, b, c, mode, importance, p1,
       p.getElementNumber(), e));

    // Clear the template variables before the next template is parsed.
    p.getVariables().resetTemplateVariables();
    }


  /**
   * Parses the leading <code>xsl:param</code> elements of an
   * <code>xsl:template</code> body and binds each one as a template variable.
   * Whitespace-only text, comments and processing instructions between them
   * are skipped. A param that shadows an existing template variable is
   * reported and left out. <p>
   *
   * On return, <code>n[0]</code> holds the first node that was not consumed.
   * @return The parsed params, or <code>null</code> if there are none.
   */
  private static Template[] parseParams(StylesheetParser p, Node[] n)
  throws XSLTParserException
    {
    // Simple list of parameters.
    List v = new ArrayList();

    Node      t = n[0];
    Template   t1;

    // Params are bound as template variables so XPath in the body can refer to them.
    ParserVariables pv = p.getVariables(); // name-value pairs go here

    scan:
    for (; t != null; t = t.getNextSibling())
     switch (t.getNodeType())
      {
      case Node.ELEMENT_NODE:
       {
       Element e = (Element) t;

       /*
        * Is this element an XSLT parameter?
        */
       ExpandedQName eq = DOMUtil.getExpandedName(e);

       // The first element that is not xsl:param ends the param section.
       if (!eq.namespaceNameEquals(Stylesheet.NAMESPACE)
         || !eq.localPartEquals("param"))
        break scan;

       // Namespace declarations on the param must be in scope while its attributes are parsed.
       p.pushNSContext(e);
       t1 = ParamParser.parse(p, e); // get the template
       p.popNSContext();

       // A param that failed to parse is skipped and the scan goes on.
       if (t1 == null)
        break;

       // A param may not shadow another template variable.
       if (pv.haveTemplateVariable(((VariableTemplate) t1).getName()))
        {
        p.reportError(e, XSLTParserException.ILLEGAL_SHADOW,
          ((VariableTemplate) t1).getName().getQName());
        }
       else
        {
        pv.bindTemplateVariable(((VariableTemplate) t1).getName(),
          (VariableTemplate) t1);
        v.add(t1); // add it in
        }
       break;
       }

      case Node.TEXT_NODE:
      case Node.CDATA_SECTION_NODE:
       // Whitespace-only text between params is skipped; any other text ends the scan.
       if (!Util.stripWhitespaceNode(t))
        break scan;
       break;

      case Node.PROCESSING_INSTRUCTION_NODE:
      case Node.COMMENT_NODE:
       break;

      default:
       break scan;
      } // switch

    // null when the whole body was params, so the later parseTemplates call gets no nodes.
    n[0] = t; // set next non-param node

    if (v.size() == 0)
    return(null);

    Template[] templates = new Template[v.size()];
    v.toArray(templates);

    return(templates);
    } // parseParams
  } // class TemplateParser
