/*
 * Builds a CopyTemplate from xsl:copy by pairing the optional use-attribute-sets names with the
 * content parsed from the element's children.
 */
package com.novell.xsl.parser;

import com.novell.xsl.process.CopyTemplate;
import com.novell.xsl.process.Template;

import java.util.Collection;

import org.w3c.dom.Element;

/**
 * Parse xsl:copy
 */

public class CopyParser
{
    private static AttrDef[] copyAttr = {
        new AttrDef("use-attribute-sets", 0, null, 9),
    };

    public static Template parse(StylesheetParser parser, Element el)
        throws XSLTParserException
    {
        Object[]    attFields = AttrDef.parseAttributes(parser, el, copyAttr);
        Collection  useAttributeSets = null;
        Template    content[];

        // parseQNames turns the list into a Collection of names and is also given the attribute
        // node; when the attribute is absent, the collection stays null.
        if (attFields[0] != null)
            useAttributeSets = parser.parseQNames(el.getAttributeNode("use-attribute-sets"), (String)attFields[0]);

        content = parser.parseTemplates(el.getFirstChild(), false);

        return new CopyTemplate(useAttributeSets, content, el);
    }
}
