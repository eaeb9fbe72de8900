/*
 * Registers an xsl:key declaration with the stylesheet by bundling the name, match pattern and use
 * expression into a Key together with the source element; nothing is returned.
 */
package com.novell.xsl.parser;

import com.novell.xml.util.ExpandedQName;
import com.novell.xml.xpath.Expression;
import com.novell.xsl.pattern.Pattern;
import com.novell.xsl.process.Key;

import org.w3c.dom.Element;

/**
 * Parse xsl:key
 */

public class KeyParser
{
    private static AttrDef[] keyAttr = {
        new AttrDef("name",  1, null, 6),
        new AttrDef("match", 1, null, 2),
        new AttrDef("use",   1, null, 10),
    };

    public static void parse(StylesheetParser parser, Element el)
        throws XSLTParserException
    {
        Object[]      attFields = AttrDef.parseAttributes(parser, el, keyAttr);
        ExpandedQName name;
        Pattern       match;
        Expression    use;
        Key           key;

        // All three attributes are required; if any one is missing, the key is not registered.
        if (attFields[0] == null ||
            attFields[1] == null ||
            attFields[2] == null)
        {
            return;
        }

        name = (ExpandedQName)attFields[0];
        match = (Pattern)attFields[1];
        use = (Expression)attFields[2];
        
        key = new Key(name, match, use, el);

        parser.getStylesheet().setKey(key);
    }
}
