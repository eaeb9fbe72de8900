package com.novell.xsl.parser;

import com.novell.xsl.process.ApplyImportsTemplate;
import com.novell.xsl.process.Template;

import org.w3c.dom.Element;

/**
 * This class is responsible for parsing &lt;apply-imports&gt;
 * elements.
 *
 */
public final class ApplyImportsParser {

    /**
     * Apply-imports takes no attributes, so any non-namespace attribute is reported unless in
     * forwards-compatible mode.
     */
    public static Template parse(StylesheetParser stylesheetParser, Element applyImportsElement) throws XSLTParserException {
        AttrDef.parseAttributes(stylesheetParser, applyImportsElement, applyImportsAttr);

        //
        // There must not be any child nodes for this element.
        //
        if (applyImportsElement.getFirstChild() != null) {
            // Any child, even whitespace or a comment, counts as content and is reported.
            stylesheetParser.reportError(applyImportsElement, "spe4");
        }

        return new ApplyImportsTemplate(applyImportsElement);
    }

    private static AttrDef[] applyImportsAttr = new AttrDef[0];

};
