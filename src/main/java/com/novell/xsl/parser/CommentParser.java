/*
 * Builds a CommentTemplate for xsl:comment, which declares no attributes; all of its children are
 * parsed as the content that the CommentTemplate holds.
 */
package com.novell.xsl.parser;

import com.novell.xsl.process.CommentTemplate;
import com.novell.xsl.process.Template;

import org.w3c.dom.Element;

/**
 * Parse xsl:comment
 */

public class CommentParser
{
    private static AttrDef[] commentAttr = {
    };

    public static Template parse(StylesheetParser parser, Element el)
        throws XSLTParserException
    {
        Template            comment[];
        AttrDef.parseAttributes(parser, el, commentAttr);
        comment = parser.parseTemplates(el.getFirstChild(), false);

        return new CommentTemplate(comment, el);
    }
}
