package com.novell.xsl.parser;

import com.novell.xsl.process.Template;
import com.novell.xsl.process.VariableTemplate;

import org.w3c.dom.Element;

public class TemplateVariableParser
  {
  /*
   * Parses an "xsl:variable" element inside a template and binds it as a
   * template variable.
   */
  public static Template parse(StylesheetParser p, Element e)
  throws XSLTParserException
    {
    // Null means the variable had no name and nothing is bound.
    VariableTemplate t
      = (VariableTemplate) VariableParser.parse(p, e);

    if (t == null)
     return null;

    ParserVariables pv = p.getVariables();

    // May not shadow another template variable.
    if (pv.haveTemplateVariable(t.getName()))
     {
     // The shadowing variable is dropped entirely, so it gets no template and no binding.
     p.reportError(e, XSLTParserException.ILLEGAL_SHADOW, t.getName().getQName());
     return null; // abandon
     }
    else
     pv.bindTemplateVariable(t.getName(), t);

    return t;
    }

  } // class TemplateVariableParser
