/*
 * Builds an ApplyTemplatesTemplate from an xsl:apply-templates element. Attributes are read
 * through AttrDef.parseAttributes with applyTemplatesAttr, then each child is dispatched by node
 * type. xsl:sort children become SortKeys and xsl:with-param children become parameter templates,
 * each parsed between pushNSContext and popNSContext on the StylesheetParser. Other children that
 * are not comments, processing instructions or strippable text are reported with spe4 and dropped.
 */
package com.novell.xsl.parser;

import com.novell.xml.dom.DOMUtil;
import com.novell.xml.util.ExpandedQName;
import com.novell.xml.xpath.Expression;
import com.novell.xsl.Stylesheet;
import com.novell.xsl.process.ApplyTemplatesTemplate;
import com.novell.xsl.process.Mode;
import com.novell.xsl.process.SortCriteria;
import com.novell.xsl.process.SortKey;
import com.novell.xsl.process.Template;
import com.novell.xsl.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This class is responsible for parsing &lt;apply-templates&gt;
 * elements.
 *
 */
public final class ApplyTemplatesParser {

    public static Template parse(StylesheetParser stylesheetParser, Element applyTemplatesElement) throws XSLTParserException {
        Expression select;
        Mode mode;
        List sortTemplates = new ArrayList();
        List paramTemplates = new ArrayList();
        AttrDef[] attrDefs = applyTemplatesAttr;
        Object[] attrValues;
        Element childElement;
        SortCriteria sortCriteria = null;       // Optimize for no children.
        ExpandedQName applyTemplatesName;

        // Indices follow applyTemplatesAttr: 0 is mode, 1 is select. A missing mode gives
        // Mode.DEFAULT_MODE and a missing select gives null.
        attrValues = AttrDef.parseAttributes(stylesheetParser, applyTemplatesElement, attrDefs);
        mode = (Mode)attrValues[0];
        select = (Expression)attrValues[1];

        //
        // There might be any combination of <sort> and <with-param>
        // children elements.
        //

        for (Node child = applyTemplatesElement.getFirstChild(); child != null; child = child.getNextSibling()) {
            switch (child.getNodeType()) {
            case Node.PROCESSING_INSTRUCTION_NODE:
            case Node.COMMENT_NODE:
                // Ignored.
                break;

            case Node.TEXT_NODE:
            case Node.CDATA_SECTION_NODE:
                // Only text that stripWhitespaceNode rejects is reported; other text children are
                // passed over.
                if (!Util.stripWhitespaceNode(child)) {
                    stylesheetParser.reportError(child, "spe4");
                }
                break;

            case Node.ELEMENT_NODE:
                childElement = (Element)child;
                applyTemplatesName = DOMUtil.getExpandedName(childElement);
                // Only elements in the XSLT namespace are examined; any other element is reported
                // with the parent as context.
                if (applyTemplatesName.namespaceNameEquals(Stylesheet.NAMESPACE)) {
                    Template paramTemplate;

                    if (applyTemplatesName.localPartEquals("sort")) {
                        //
                        // QNames in the sort's attributes are bound in the
                        // namespace scope of the sort element they occur on,
                        // as xsl:for-each does.
                        //
                        stylesheetParser.pushNSContext(childElement);
                        SortKey sortKey = stylesheetParser.parseSortElement(childElement);
                        // Each push must be matched by this pop before the next child, or later
                        // children would resolve prefixes in the sort element's scope.
                        stylesheetParser.popNSContext();
                        sortTemplates.add(sortKey);
                    }
                    else if (applyTemplatesName.localPartEquals("with-param")) {
                        // Parsed in its own namespace scope, as xsl:sort above.
                        stylesheetParser.pushNSContext(childElement);
                        paramTemplate = WithParamParser.parse(stylesheetParser, childElement);
                        stylesheetParser.popNSContext();
                        // A null from WithParamParser is dropped, so it does not reach the params
                        // array.
                        if (paramTemplate != null) {
                            paramTemplates.add(paramTemplate);
                        }
                     }
                    else {
                        // Unknown XSLT children are reported with both the parent and the
                        // offending child.
                        stylesheetParser.reportError(applyTemplatesElement, child, "spe4");
                    }
                }
                else {
                    stylesheetParser.reportError(applyTemplatesElement, child, "spe4");
                }
                break;

            // Other node types, such as entity references, are reported as not allowed content.
            default:
                stylesheetParser.reportError(child, "spe4");
                break;
            }
        }

        // Sort keys keep document order, so the first xsl:sort child is first in the array.
        if (sortTemplates.size() > 0) {
            SortKey[] sortKeys = new SortKey[sortTemplates.size()];
            sortTemplates.toArray(sortKeys);
            sortCriteria = new SortCriteria(sortKeys, applyTemplatesElement);
        }

        Template[] params = null;
        // params is never null; it is empty when there are no with-param children.
        params = new Template[paramTemplates.size()];
        paramTemplates.toArray(params);

        return new ApplyTemplatesTemplate(select, mode,
                              sortCriteria, params,
                              applyTemplatesElement);
    }

    /**
     * Order here fixes the indices read from attrValues above.
     */
    private static AttrDef[] applyTemplatesAttr = {
        new AttrDef("mode", AttrDef.OPTIONAL, Mode.DEFAULT_MODE, AttrDef.MODE),
        new AttrDef("select", AttrDef.OPTIONAL, (String)null, AttrDef.SELECT_EXPR),
    };

};
