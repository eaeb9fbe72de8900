/*
 * Builds a ForEachTemplate from xsl:for-each. parseSort parses the leading xsl:sort children into
 * SortCriteria and reports, through a one-element array, the node where it stopped. The remaining
 * children, starting at that node, become the loop body. select is required.
 */
package com.novell.xsl.parser;

import com.novell.xml.dom.DOMUtil;
import com.novell.xml.util.ExpandedQName;
import com.novell.xml.xpath.Expression;
import com.novell.xsl.Stylesheet;
import com.novell.xsl.process.ForEachTemplate;
import com.novell.xsl.process.SortCriteria;
import com.novell.xsl.process.SortKey;
import com.novell.xsl.process.Template;
import com.novell.xsl.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Parse xsl:for-each
 */

public class ForEachParser
{
    private static AttrDef[] forEachAttr = {
        new AttrDef("select", 1, null, 8),
    };

    public static Template parse(StylesheetParser parser, Element el)
        throws XSLTParserException
    {
        Object[]        attFields = AttrDef.parseAttributes(parser, el, forEachAttr);
        Expression      select;
        SortCriteria    sortCriteria;
        Template        content[];

        // Without select, null is returned before any children are looked at.
        if (attFields[0] == null)
        {
            return null;
        }
        else
            select = (Expression)attFields[0];

        // The one-element array lets parseSort hand back the first node after the sorts while it
        // returns the SortCriteria.
        Node[]      sCont = new Node[1];
        sCont[0] = el.getFirstChild();
        sortCriteria = parseSort(parser, sCont);
        // The body is parsed from the node where sort parsing stopped, and true is passed as the
        // second argument here, unlike the other parsers in these files.
        content = parser.parseTemplates(sCont[0], true);

        return new ForEachTemplate(select, content, sortCriteria, el);
    }

    /**
     * Parses the leading xsl:sort elements; on return sortContent[0] holds
     * the first node after them.
     */
    private static SortCriteria parseSort(StylesheetParser parser, Node[] sortContent)
        throws XSLTParserException
    {
        List            sortKeyList = new ArrayList();
        Node            first = sortContent[0];
        Node            child;

        // Scanning stops at the first element that is not xsl:sort, at the first text node that
        // stripWhitespaceNode does not accept, or at any other node type; comments and processing
        // instructions are passed over. For example, the children sort, whitespace, comment, sort,
        // p end the loop at p with two keys.
        loop:
        for (child = sortContent[0]; child != null; child = child.getNextSibling())
        {
            switch (child.getNodeType())
            {
            case Node.ELEMENT_NODE:
                {
                    Element     cel = (Element)child;
                    ExpandedQName   qname = DOMUtil.getExpandedName(cel);

                    if (qname.namespaceNameEquals(Stylesheet.NAMESPACE) &&
                        qname.localPartEquals("sort"))
                    {
                        // Each sort is parsed within its own namespace context.
                        parser.pushNSContext(cel);
                        sortKeyList.add(parser.parseSortElement(cel));
                        parser.popNSContext();
                    }
                    else
                        break loop;
                    break;
                }

            case Node.TEXT_NODE:
            case Node.CDATA_SECTION_NODE:
                if (!Util.stripWhitespaceNode(child))
                    break loop;
                break;

            case Node.COMMENT_NODE:
            case Node.PROCESSING_INSTRUCTION_NODE:
                break;

            default:
                break loop;
            }
        }

        // If the loop ran off the end, child is null and the body starts from nothing.
        sortContent[0] = child;

        // No sort keys gives null criteria rather than an empty SortCriteria.
        if (sortKeyList.size() == 0)
            return null;
        else
        {
            SortKey[]  sks = new SortKey[sortKeyList.size()];

            sortKeyList.toArray(sks);
            // first cannot be null here, because a key was found among its siblings, and its
            // parent is the for-each element.
            return new SortCriteria(sks, first.getParentNode());
        }
    }

}
