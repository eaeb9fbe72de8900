/*
 * Turns an xsl:output declaration into SerializerOptions and hands them to the stylesheet with the
 * current import precedence. Each option is set only when its attribute yields a value, so any
 * other option keeps whatever the new SerializerOptions starts with. The encoding is checked as an
 * XML encoding name before use, and cdata-section-elements is expanded into a Collection of names.
 */
package com.novell.xsl.parser;

import com.novell.xml.util.ExpandedQName;
import com.novell.xml.util.XMLUtil;
import com.novell.xsl.result.SerializerOptions;

import java.util.Collection;

import org.w3c.dom.Element;

/**
 * Parse xsl:output
 */

public class OutputParser
{
    /**
     * indent, omit-xml-declaration and standalone are limited to the listed words and yield
     * Integers that parse compares against zero.
     */
    private static AttrDef[] outputAttr = {
        new AttrDef("method", 0, null, 6),
        new AttrDef("version", 0, null, 9),
        new AttrDef("indent", 0, -1, new String[] {"no", "yes"}),
        new AttrDef("encoding", 0, null, 9),
        new AttrDef("media-type", 0, null, 9),
        new AttrDef("doctype-system", 0, null, 9),
        new AttrDef("doctype-public", 0, null, 9),
        new AttrDef("omit-xml-declaration", 0, -1, new String[] {"no", "yes"}),
        new AttrDef("standalone", 0, -1, new String[] {"no", "yes"}),
        new AttrDef("cdata-section-elements", 0, null, 9),
    };

    public static void parse(StylesheetParser parser, Element el)
        throws XSLTParserException
    {
        Object[]            attFields = AttrDef.parseAttributes(parser, el, outputAttr);
        SerializerOptions   sOpts = new SerializerOptions();

        if (attFields[0] != null)
            sOpts.setMethod((ExpandedQName)attFields[0]);

        if (attFields[1] != null)
            sOpts.setVersion((String)attFields[1]);

        if (attFields[2] != null)
            sOpts.setIndent(((Integer)attFields[2]).intValue() != 0);

        if (attFields[3] != null)
        {
            // An invalid encoding name is reported and left unset.
            if (!XMLUtil.isXMLEncName((String)attFields[3]))
                parser.reportInvalidAttributeValue(el, "encoding", false, (String)attFields[3]);
            else
                sOpts.setEncoding((String)attFields[3]);
        }

        if (attFields[4] != null)
            sOpts.setMediaType((String)attFields[4]);

        if (attFields[5] != null)
            sOpts.setDoctypeSystem((String)attFields[5]);

        if (attFields[6] != null)
            sOpts.setDoctypePublic((String)attFields[6]);

        // The attribute asks for the declaration to be omitted, so the flag is inverted: a zero
        // value turns the declaration on, and a nonzero value turns it off.
        if (attFields[7] != null)
            sOpts.setDeclaration(((Integer)attFields[7]).intValue() == 0);

        if (attFields[8] != null)
            sOpts.setStandalone(((Integer)attFields[8]).intValue() != 0);

        if (attFields[9] != null)
        {
            // The names are parsed together with the attribute node.
            Collection  cdata = parser.parseQNames(el.getAttributeNode("cdata-section-elements"),
                                                   (String)attFields[9]);
    
            sOpts.setCdataSectionElements(cdata);
        }

        // The options are passed with the import precedence of the stylesheet being parsed.
        parser.getStylesheet().setSerializerOptions(sOpts, parser.getImportPrecedence());
    }
}
