/*
 * Registers an xsl:decimal-format declaration with the stylesheet as a
 * java.text.DecimalFormatSymbols object. Each symbol comes from its attribute or from the default
 * in the definition table. A named format may be declared more than once only with identical
 * symbols. For the unnamed default format, that check starts with its second declaration, which is
 * tracked through a flag stored on the parser under FOUND_NAME.
 */
package com.novell.xsl.parser;

import com.novell.xml.util.ExpandedQName;

import java.text.DecimalFormatSymbols;

import org.w3c.dom.Element;

/**
 * Parse xsl:decimal-format
 */

public class DecimalFormatParser
{
    /**
     * Single-character symbols carry Character defaults, and infinity and NaN carry String
     * defaults; parse reads the results by position, so this order must match the index used for
     * each assignment below.
     */
    private static AttrDef[] decimalFormatAttr = {
        new AttrDef("name",             0, null,        6),
        new AttrDef("decimal-separator",0, new Character('.'),  12),
        new AttrDef("grouping-separator",0, new Character(','), 12),
        new AttrDef("infinity",         0, "Infinity",      9),
        new AttrDef("minus-sign",       0, new Character('-'), 12),
        new AttrDef("NaN",              0, "NaN",           9),
        new AttrDef("percent",          0, new Character('%'), 12),
        new AttrDef("per-mille",        0, new Character('\u2030'),  12),
        new AttrDef("zero-digit",       0, new Character('0'),  12),
        new AttrDef("digit",            0, new Character('#'),  12),
        new AttrDef("pattern-separator",0, new Character(';'),  12),
    };

    /**
     * Key of the parser-wide named object that records that an unnamed decimal-format has already
     * been seen.
     */
    private static final String FOUND_NAME = "dec-fmt-found";

    public static void parse(StylesheetParser parser, Element el)
        throws XSLTParserException
    {
        Object[]        attFields = AttrDef.parseAttributes(parser, el, decimalFormatAttr);
        char            decimalSeparator;
        char            groupingSeparator;
        String          infinity;
        char            minusSign;
        String          NaN;
        char            percent;
        char            perMille;
        char            zeroDigit;
        char            digit;
        char            patternSeparator;
        ExpandedQName   name = null;

        // A null name stands for the default format, both here and in the getDecimalFormat and
        // setDecimalFormat calls.
        if (attFields[0] != null)
            name = (ExpandedQName)attFields[0];

        decimalSeparator = ((Character)attFields[1]).charValue();
        groupingSeparator = ((Character)attFields[2]).charValue();
        infinity = (String)attFields[3];
        minusSign = ((Character)attFields[4]).charValue();
        NaN = (String)attFields[5];
        percent = ((Character)attFields[6]).charValue();
        perMille = ((Character)attFields[7]).charValue();
        zeroDigit = ((Character)attFields[8]).charValue();
        digit = ((Character)attFields[9]).charValue();
        patternSeparator = ((Character)attFields[10]).charValue();

        DecimalFormatSymbols dfs = new DecimalFormatSymbols();
        dfs.setDecimalSeparator(decimalSeparator);
        dfs.setGroupingSeparator(groupingSeparator);
        dfs.setInfinity(infinity);
        dfs.setMinusSign(minusSign);
        dfs.setNaN(NaN);
        dfs.setPercent(percent);
        dfs.setPerMill(perMille);
        dfs.setZeroDigit(zeroDigit);
        dfs.setDigit(digit);
        dfs.setPatternSeparator(patternSeparator);

        Boolean defaultFormatFound = (Boolean)parser.getNamedObject(FOUND_NAME);

        // Example: the first unnamed declaration skips the comparison because the flag is not yet
        // set, while a second unnamed one with a different minus-sign differs from the stored
        // symbols and reports spe8. A named declaration is compared every time.
        if (name != null ||
            (defaultFormatFound != null && defaultFormatFound.booleanValue()))
        {
            DecimalFormatSymbols    old;

            old = parser.getStylesheet().getDecimalFormat(name);

            // Redeclaring with equal symbols is allowed.
            if (old != null && !old.equals(dfs))
            {
                if (name != null)
                    parser.reportError(el, "spe7", name.getQName());
                else
                    parser.reportError(el, "spe8");
            }
        }

        if (name == null)
            parser.setNamedObject(FOUND_NAME, Boolean.TRUE);

        // The new symbols are stored even when a conflict has been reported.
        parser.getStylesheet().setDecimalFormat(name, dfs);
    }
}
