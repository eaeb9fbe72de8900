/*
 * Builds a VariableTemplate for xsl:param from the required name, the optional select Expression
 * and the children as content, and marks it as a parameter.
 */
package com.novell.xsl.parser;

import com.novell.xml.util.ExpandedQName;
import com.novell.xml.xpath.Expression;
import com.novell.xsl.process.Template;
import com.novell.xsl.process.VariableTemplate;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Parse xsl:param
 */

public class ParamParser
{
    private static AttrDef[] paramAttr = {
        new AttrDef("name",  1,  null, 6),
        new AttrDef("select", 0, null, 11),
    };

    /**
     * Parsing an xsl:param is almost the same as parsing an xsl:variable;
     * the resulting VariableTemplate is marked as a parameter.
     */
    public static Template parse(StylesheetParser parser, Element el)
        throws XSLTParserException
    {
        Object[]      attFields = AttrDef.parseAttributes(parser, el, paramAttr);
        ExpandedQName name;
        Expression    select;
        Node          child;
        Template      content[];

        // Without a name, null is returned.
        if (attFields[0] == null)
        {
            return null;
        }

        name = (ExpandedQName)attFields[0];
        select = (Expression)attFields[1];
        child = el.getFirstChild();

        // A param may take its value from select or from content, but not both; having both
        // reports spe15, yet parsing continues and both are kept.
        if (select != null && child != null)
            parser.reportError(el, "spe15");

        content = parser.parseTemplates(child, false);

        return new VariableTemplate(name, select, content, true, el);
    }
}
