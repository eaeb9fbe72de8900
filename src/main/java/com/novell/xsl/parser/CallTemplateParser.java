/*
 * Builds a CallTemplate from an xsl:call-template element. The required name attribute is read as
 * a QName through AttrDef, and only xsl:with-param children are collected, each parsed in its own
 * namespace scope. Comments, processing instructions and strippable text are ignored, and every
 * other child is reported with spe4.
 */
package com.novell.xsl.parser;

import com.novell.xml.dom.DOMUtil;
import com.novell.xml.util.ExpandedQName;
import com.novell.xsl.Stylesheet;
import com.novell.xsl.process.CallTemplate;
import com.novell.xsl.process.Template;
import com.novell.xsl.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This class is responsible for parsing &lt;call-template&gt;
 * elements.
 *
 */
public class CallTemplateParser {

    public CallTemplateParser() {
    }

    public static Template parse(StylesheetParser stylesheetParser, Element callTemplateElement) throws XSLTParserException {
        AttrDef[] attrDefs = callTemplateAttr;
        Object[] attrValues;
        ExpandedQName callAttrName;
        List paramTemplates = new ArrayList();
        Element childElement;

        attrValues = AttrDef.parseAttributes(stylesheetParser, callTemplateElement, attrDefs);
        // A missing name leaves callAttrName null; it is reported and no CallTemplate is built.
        callAttrName = (ExpandedQName)attrValues[0];

        for (Node child = callTemplateElement.getFirstChild(); child != null; child = child.getNextSibling()) {
            switch (child.getNodeType()) {
            case Node.PROCESSING_INSTRUCTION_NODE:
            case Node.COMMENT_NODE:
                // Ignored.
                break;

            case Node.TEXT_NODE:
            case Node.CDATA_SECTION_NODE:
                if (!Util.stripWhitespaceNode(child)) {
                    stylesheetParser.reportError(child, "spe4");
                }
                break;

            case Node.ELEMENT_NODE:
                childElement = (Element)child;
                ExpandedQName childName = DOMUtil.getExpandedName(childElement);
                // The break below applies only to with-param; any other element, in the XSLT
                // namespace or not, falls through to the report.
                if (childName.namespaceNameEquals(Stylesheet.NAMESPACE)) {
                    if (childName.localPartEquals("with-param")) {
                        // Parsed in its own namespace scope, as in xsl:apply-templates.
                        stylesheetParser.pushNSContext(childElement);
                        Template paramTemplate = WithParamParser.parse(stylesheetParser, childElement);
                        stylesheetParser.popNSContext();
                        // A null from WithParamParser is dropped rather than stored.
                        if (paramTemplate != null) {
                            paramTemplates.add(paramTemplate);
                        }
                        break;
                    }
                }
                stylesheetParser.reportError(callTemplateElement, child, "spe4");
                break;

            default:
                stylesheetParser.reportError(child, "spe4");
                break;
            }
        }

        Template[] params = null;

        // params is never null; it is empty when there are no with-param children.
        params = new Template[paramTemplates.size()];
        paramTemplates.toArray(params);

        // Children are still checked and errors reported when the name is missing, so one pass
        // surfaces all problems before null is returned.
        return (callAttrName == null) ? null : new CallTemplate(callAttrName, params, callTemplateElement);
    }

    private WithParamParser withParamParser = new WithParamParser();

    /**
     * One entry only, so attrValues[0] is the name, resolved to an ExpandedQName by the QNAME
     * type.
     */
    private static AttrDef[] callTemplateAttr = {
        new AttrDef("name", AttrDef.REQUIRED, (String)null, AttrDef.QNAME),
    };

};
