/*
 * Turns a top-level xsl:param element into a TopLevelVariableTemplate and registers it with the
 * stylesheet. It then binds the variable in the parser's variables so that XPath expressions can
 * refer to it.
 */
package com.novell.xsl.parser;

import com.novell.xsl.XSLException;
import com.novell.xsl.process.TopLevelVariableTemplate;
import com.novell.xsl.process.VariableTemplate;

import org.w3c.dom.Element;

public class TopLevelParamParser
  {
  public static void parse(StylesheetParser p, Element e)
  throws XSLTParserException
    {
    VariableTemplate template
      = (VariableTemplate) ParamParser.parse(p, e);

    if (template != null)
     {
     TopLevelVariableTemplate tlt = new TopLevelVariableTemplate(
       template, p.getImportPrecedence(), p.getElementNumber(), e);

     try
      {
      p.getStylesheet().setTopLevelVariable(tlt);
      }
     catch (XSLException xe)
      {
      p.reportError(e, xe.getMessage());
      }

     // This runs even when the stylesheet rejected the variable. Expressions that used this name
     // before its declaration then have their placeholder pointed at tlt.
     p.getVariables().bindTopLevelVariable(template.getName(), tlt);
     } // if

    } // parse()
  } // class TopLevelParamParser
