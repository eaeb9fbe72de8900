/*
 * Builds an ElementTemplate from xsl:element. The name and namespace are kept as Expressions,
 * use-attribute-sets becomes a Collection of names, and the children become the content templates.
 */
package com.novell.xsl.parser;

import com.novell.xml.xpath.Expression;
import com.novell.xsl.process.ElementTemplate;
import com.novell.xsl.process.Template;

import java.util.Collection;

import org.w3c.dom.Element;

/**
 * Parse xsl:element
 */

public class ElementParser
{
    private static AttrDef[] elementAttr = {
        new AttrDef("name",  1, null, 0),
        new AttrDef("namespace", 0, null, 0),
        new AttrDef("use-attribute-sets", 0, null, 9),
    };

    public static Template parse(StylesheetParser parser, Element el)
        throws XSLTParserException
    {
        Object[]    attFields = AttrDef.parseAttributes(parser, el, elementAttr);
        Expression  name;
        Expression  namespace;
        Collection  useAttributeSets;
        Template    content[] = null;

        // name is required; without it, null is returned and no content is parsed.
        if (attFields[0] == null)
        {
            return null;
        }
        else
            name = (Expression )attFields[0];

        namespace = (Expression )attFields[1];
        // namespace stays null when the attribute is absent.
        useAttributeSets = null;

        // The list is expanded by parseQNames, which is also given the attribute node for that
        // attribute; otherwise the collection stays null.
        if (attFields[2] != null)
            useAttributeSets = parser.parseQNames(el.getAttributeNode("use-attribute-sets"),
                                            (String)attFields[2]);

        content = parser.parseTemplates(el.getFirstChild(), false);

        return new ElementTemplate(name, namespace, useAttributeSets, content, el);
    }
}
