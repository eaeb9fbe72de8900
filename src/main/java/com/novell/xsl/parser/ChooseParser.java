/*
 * Builds a ChooseTemplate from an xsl:choose element by walking its children once, in document
 * order. Each xsl:when is parsed by WhenParser and collected in order, and a single xsl:otherwise
 * is parsed by OtherwiseParser. Any other element, non-whitespace text or unexpected node type is
 * reported as spe4. At least one xsl:when is required, and the template is still returned after
 * errors have been reported.
 */
package com.novell.xsl.parser;

import com.novell.xml.dom.DOMUtil;
import com.novell.xml.util.ExpandedQName;
import com.novell.xml.util.XMLUtil;
import com.novell.xsl.Stylesheet;
import com.novell.xsl.process.ChooseTemplate;
import com.novell.xsl.process.OtherwiseTemplate;
import com.novell.xsl.process.Template;
import com.novell.xsl.process.WhenTemplate;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Parse xsl:choose
 */

public class ChooseParser
{
    /**
     * xsl:choose takes no attributes, so its definition table is empty.
     */
    private static AttrDef[] chooseAttr = {
    };

    public static Template parse(StylesheetParser parser, Element el)
        throws XSLTParserException
    {
        AttrDef.parseAttributes(parser, el, chooseAttr);

        List        whenList = new ArrayList();
        WhenTemplate[]      when;
        OtherwiseTemplate   otherwise = null;

        for (Node child = el.getFirstChild(); child != null; child = child.getNextSibling())
        {
            switch (child.getNodeType())
            {
            case Node.ELEMENT_NODE:
                {
                    Element     cel = (Element)child;
                    ExpandedQName   qname = DOMUtil.getExpandedName(cel);

                    if (qname.namespaceNameEquals(Stylesheet.NAMESPACE))
                    {
                        // The child's namespace context is pushed before it is parsed and popped
                        // after whichever branch ran, so the when and otherwise parsers resolve
                        // prefixes in the child's own scope.
                        parser.pushNSContext(cel);

                        if (qname.localPartEquals("when"))
                        {
                            // A when that comes after an otherwise is out of order, so it is
                            // reported and not added; for example, when, otherwise, when keeps
                            // only the first when.
                            if (otherwise == null)
                                whenList.add(WhenParser.parse(parser, cel));
                            else
                            {
                                parser.reportError(cel, "spe4");
                            }
                        }
                        else if (qname.localPartEquals("otherwise"))
                        {
                            // Only the first otherwise is kept, and a second one is reported.
                            if (otherwise == null)
                                otherwise = (OtherwiseTemplate)OtherwiseParser.parse(parser, cel);
                            else
                                parser.reportError(el, cel, "spe4");
                        }
                        else
                        {
                            parser.reportError(el, cel, "spe4");
                        }

                        parser.popNSContext();
                    }
                    else
                    {
                        // Elements outside the XSLT namespace are not allowed directly inside
                        // xsl:choose.
                        parser.reportError(el, "spe4");
                    }

                    break;
                }

            case Node.TEXT_NODE:
            case Node.CDATA_SECTION_NODE:
                // Text that is only whitespace between children is allowed and skipped.
                if (!XMLUtil.isXMLWhitespace(child.getNodeValue()))
                    parser.reportError(child, "spe4");
                break;

            // Comments and processing instructions are ignored.
            case Node.COMMENT_NODE:
            case Node.PROCESSING_INSTRUCTION_NODE:
                break;

            default:
                parser.reportError(child, "spe4");
                break;
            }
        }

        when = new WhenTemplate[whenList.size()];

        // With no when children, spe14 is reported, but an empty array is still passed to
        // ChooseTemplate.
        if (whenList.size() > 0)
            whenList.toArray(when);
        else
            parser.reportError(el, "spe14", "xsl:when");

        return new ChooseTemplate(when, otherwise, el);
    }
}
