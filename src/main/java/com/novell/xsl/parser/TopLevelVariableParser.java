package com.novell.xsl.parser;

import com.novell.xsl.XSLException;
import com.novell.xsl.process.TopLevelVariableTemplate;
import com.novell.xsl.process.VariableTemplate;

import org.w3c.dom.Element;

/**
 * Creates and binds a new variable at top-level, <i>(that is, outside
 * all templates in the stylesheet)</i>.
 */
public class TopLevelVariableParser
  {
  public static void parse(StylesheetParser p, Element e)
  throws XSLTParserException
    {
    // Null means no name; nothing is registered or bound.
    VariableTemplate template
      = (VariableTemplate) VariableParser.parse(p, e);

    if (template != null)
     {
     TopLevelVariableTemplate tlt = new TopLevelVariableTemplate(
       template, p.getImportPrecedence(), p.getElementNumber(), e);

     try
      {
      // A rejection from the stylesheet becomes a reported error; the parse continues.
      p.getStylesheet().setTopLevelVariable(tlt);
      }
     catch (XSLException xe)
      {
      p.reportError(e, xe.getMessage());
      }

     // Must run even after an error, so that placeholders for this name are resolved.
     p.getVariables().bindTopLevelVariable(template.getName(), tlt);
     } // if

    } // parse()
  } // class TopLevelVariableParser
