/*
 * Builds an IfTemplate from xsl:if by combining the required test Expression with the content
 * templates parsed from the element's children.
 */
package com.novell.xsl.parser;

import com.novell.xml.xpath.Expression;
import com.novell.xsl.process.IfTemplate;
import com.novell.xsl.process.Template;

import org.w3c.dom.Element;

/**
 * Parse xsl:if 
 */

public class IfParser
{
    private static AttrDef[] ifAttr = {
        new AttrDef("test", 1, null, 11),
    };

    public static Template parse(StylesheetParser parser, Element el)
        throws XSLTParserException
    {
        Object[]    attFields = AttrDef.parseAttributes(parser, el, ifAttr);
        Expression  test;
        Template    content[];

        // A missing test returns null without parsing the children.
        if (attFields[0] == null)
        {
            return null;
        }
        else
        {
            test = (Expression)attFields[0];
        }

        content = parser.parseTemplates(el.getFirstChild(), false);

        return new IfTemplate(test, content, el);
    }
}
