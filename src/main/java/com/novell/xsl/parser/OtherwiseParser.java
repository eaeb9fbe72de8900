/*
 * Builds an OtherwiseTemplate for xsl:otherwise, which declares no attributes; its children are
 * parsed as the fallback content of the enclosing xsl:choose.
 */
package com.novell.xsl.parser;

import com.novell.xsl.process.OtherwiseTemplate;
import com.novell.xsl.process.Template;

import org.w3c.dom.Element;

/**
 * Parse xsl:otherwise 
 */

public class OtherwiseParser
{
    private static AttrDef[] otherwiseAttr = {
    };

    public static Template parse(StylesheetParser parser, Element el)
        throws XSLTParserException
    {
        Template            otherwise[];
        AttrDef.parseAttributes(parser, el, otherwiseAttr);
        otherwise = parser.parseTemplates(el.getFirstChild(), false);

        return new OtherwiseTemplate(otherwise, el);
    }
}
