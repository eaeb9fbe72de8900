/*
 * Records an xsl:namespace-alias with the stylesheet. Each of the two prefix attributes is
 * resolved against the element to namespace names, and the pair is stored with the result prefix
 * and the current import precedence.
 */
package com.novell.xsl.parser;

import com.novell.xml.util.NamespaceName;

import org.w3c.dom.Element;

/**
 * Parse xsl:namespace-alias
 */

public class NamespaceAliasParser
{
    private static AttrDef[] namespaceAliasAttr = {
        new AttrDef("stylesheet-prefix", 1, null,   9),
        new AttrDef("result-prefix", 1, null,   9),
    };

    public static void parse(StylesheetParser parser, Element el)
        throws XSLTParserException
    {
        Object[]        attFields = AttrDef.parseAttributes(parser, el, namespaceAliasAttr);
        NamespaceName[] slnn;
        NamespaceName[] rsnn;
        String          prefix;

        // Both attributes are required; if either is missing, nothing is recorded.
        if (attFields[0] == null ||
            attFields[1] == null)
        {
            return;
        }

        slnn = parser.parseElementPrefixes(el, (String)attFields[0]);

        // Each prefix value must resolve to exactly one namespace name; otherwise spe10 is
        // reported on that attribute node.
        if (slnn.length != 1)
            parser.reportError(el.getAttributeNode("stylesheet-prefix"), "spe10");

        rsnn = parser.parseElementPrefixes(el, (String)attFields[1]);

        if (rsnn.length != 1)
            parser.reportError(el.getAttributeNode("result-prefix"), "spe10");

        // "#default" as result prefix means the empty prefix
        prefix = ((String)attFields[1]).equals("#default") ? "" : (String)attFields[1];

        // The first resolved name of each list is used, together with the import precedence of the
        // stylesheet being parsed.
        parser.getStylesheet().setNamespaceAlias(slnn[0], rsnn[0], prefix, parser.getImportPrecedence());
    }
}
