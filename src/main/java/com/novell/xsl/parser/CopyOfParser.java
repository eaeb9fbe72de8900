/*
 * Builds a CopyOfTemplate from xsl:copy-of, whose required select attribute becomes the Expression
 * to copy.
 */
package com.novell.xsl.parser;

import com.novell.xml.xpath.Expression;
import com.novell.xsl.process.CopyOfTemplate;
import com.novell.xsl.process.Template;

import org.w3c.dom.Element;

/**
 * Parse xsl:copy-of
 */

public class CopyOfParser
{
    private static AttrDef[] copyOfAttr = {
        new AttrDef("select", 1, null, 11),
    };

    public static Template parse(StylesheetParser parser, Element el)
        throws XSLTParserException
    {
        Object[]  attFields = AttrDef.parseAttributes(parser, el, copyOfAttr);
        Expression  select;

        // Without a select value no template is built and null is returned, so the caller must
        // handle null.
        if (attFields[0] == null)
        {
            return null;
        }
        else
        {
            select = (Expression)attFields[0];
        }

        // xsl:copy-of must be empty; children are reported, but the template is still built.
        if (el.hasChildNodes())
            parser.reportError(el, "spe4");

        return new CopyOfTemplate(select, el);
    }
}
