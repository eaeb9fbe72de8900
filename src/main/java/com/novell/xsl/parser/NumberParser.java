/*
 * Builds one of three numbering templates from xsl:number, chosen by the level attribute. count
 * and from are patterns, the formatting attributes are Expressions, and value is an optional
 * Expression. The element must be empty. An XSLException from a template constructor is reported
 * and turns into a null result.
 */
package com.novell.xsl.parser;

import com.novell.xml.xpath.Expression;
import com.novell.xml.xpath.StringValue;
import com.novell.xsl.XSLException;
import com.novell.xsl.debug.Assert;
import com.novell.xsl.pattern.Pattern;
import com.novell.xsl.process.AnyNumberTemplate;
import com.novell.xsl.process.MultiNumberTemplate;
import com.novell.xsl.process.SingleNumberTemplate;
import com.novell.xsl.process.Template;

import org.w3c.dom.Element;

/**
 * Parse xsl:number
 */

public class NumberParser
{
    /**
     * level is given as a list of allowed words with a default of 0, and parse treats the
     * resulting Integer as 0, 1 or 2; format defaults to the string value "1".
     */
    private static AttrDef[] numberAttr = {
        new AttrDef("level", 0, 0,
                        new String[] {"single", "multiple", "any" }),
        new AttrDef("count", 0, null, 3),
        new AttrDef("from", 0, null, 3),
        new AttrDef("format", 0, new StringValue("1"), 0),
        new AttrDef("lang", 0, null, 0),
        new AttrDef("letter-value", 0, null, 0),
        new AttrDef("grouping-separator", 0, null, 0),
        new AttrDef("grouping-size", 0, null, 0),
        new AttrDef("value",   0, null, 11),
    };

    public static Template parse(StylesheetParser parser, Element el)
        throws XSLTParserException
    {
        Object[]        attFields = AttrDef.parseAttributes(parser, el, numberAttr);
        int             level;
        Pattern         count;
        Pattern         from;
        Expression      format;
        Expression      lang;
        Expression      letterValue;
        Expression      groupingSeparator;
        Expression      groupingSize;
        Expression      value;

        level = (Integer)attFields[0];
        count = (Pattern)attFields[1];
        from = (Pattern)attFields[2];
        format = (Expression)attFields[3];
        lang = (Expression)attFields[4];
        letterValue = (Expression)attFields[5];
        groupingSeparator = (Expression)attFields[6];
        groupingSize = (Expression)attFields[7];
        value = (Expression)attFields[8];

        // Children are reported as an error, but building continues.
        if (el.hasChildNodes())
            parser.reportError(el, "spe4");

        try
        {
            // a value attribute always means single-level numbering
            if (value != null)
                level = 0;

            // Level 0 falls through to SingleNumberTemplate below, 1 builds MultiNumberTemplate
            // and 2 builds AnyNumberTemplate. For example, level 2 without value yields
            // AnyNumberTemplate, while level 2 with value is reset to 0 and yields
            // SingleNumberTemplate.
            switch (level)
            {
            case 0:
                break;

            case 1:
                return new MultiNumberTemplate(count, from, format, lang, letterValue, groupingSeparator, groupingSize, el);

            case 2:
                return new AnyNumberTemplate(count, from, format, lang, letterValue, groupingSeparator, groupingSize, el);

            default:
                // Any other level fails the assertion and then falls through to the single-level
                // template.
                Assert.assertCondition(false, "unexpected number level");
                break;
            }

            // Only SingleNumberTemplate receives the value expression.
            return new SingleNumberTemplate(count, from, format, lang, letterValue, groupingSeparator, groupingSize, value, el);
        }
        catch (XSLException e)
        {
            // The exception's message is reported on the element, and null is returned in place of
            // a template.
            parser.reportError(el, e.getMessage());
            return null;
        }
    }
}
