/*
 * Builds a MessageTemplate from xsl:message, whose children form the message content and whose
 * terminate attribute becomes a boolean.
 */
package com.novell.xsl.parser;

import com.novell.xsl.process.MessageTemplate;
import com.novell.xsl.process.Template;

import org.w3c.dom.Element;

/**
 * Parse xsl:message 
 */

public class MessageParser
{
    private static AttrDef[] messageAttr = {
        new AttrDef("terminate", 0, 0, new String[] {"no", "yes"}),
    };

    public static Template parse(StylesheetParser parser, Element el)
        throws XSLTParserException
    {
        Object[]        attFields = AttrDef.parseAttributes(parser, el, messageAttr);
        // terminate comes back as an Integer, and any nonzero value sets the flag; the table gives
        // 0 as its default.
        boolean         terminate = (((Integer)attFields[0]).intValue() != 0);
        Template        content[];

        content = parser.parseTemplates(el.getFirstChild(), false);

        return new MessageTemplate(content, terminate, el);
    }
}
