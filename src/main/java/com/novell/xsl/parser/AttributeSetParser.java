package com.novell.xsl.parser;

import com.novell.xml.dom.DOMUtil;
import com.novell.xml.util.ExpandedQName;
import com.novell.xml.util.XMLUtil;
import com.novell.xsl.Stylesheet;
import com.novell.xsl.XSLException;
import com.novell.xsl.process.AttributeSet;
import com.novell.xsl.process.Template;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * <p>This static class is responsible for parsing &lt;attribute-set&gt;
 * elements by actually adding one to the stylesheet.</p>
 *
 *
 */
public class AttributeSetParser {

    /**
     * <p>Parse an &lt;xsl:attribute-set&gt; element</p>
     *
     * <pre>
     * 	&lt;!-- Category: top-level-element --&gt;
     * 	&lt;xsl:attribute-set
     * 		name = qname
     * 		use-attribute-sets = qnames&gt;
     * 	&lt;!-- Content: xsl:attribute* --&gt;
     * 	&lt;/xsl:attribute-set&gt;
     * </pre>
     *
     * <p>All elements are expected to be &lt;xsl:attribute&gt; elements.</p>
     *
     * @param    attributeSetElement the element to parse.
     * @exception    XSLTParserException A problem occurred parsing the element.
     */
    public static void parse( StylesheetParser stylesheetParser, Element attributeSetElement)
            throws
                XSLTParserException
    {
        // Get the name and use-attribute-sets attributes.
        Object[] attr = AttrDef.parseAttributes(stylesheetParser, attributeSetElement, attributeSetAttr);
        // Without a valid name there is nothing to register, so the whole set is skipped.
        if (attr[0] == null) {
            return;
        }
        ExpandedQName name = (ExpandedQName)attr[0];
        Collection attributeSets = null;
        if (attr[1] != null) {
            // The attribute node is passed with its value so prefixes resolve in its scope and
            // errors point at it.
            attributeSets = stylesheetParser.parseQNames(attributeSetElement.getAttributeNode("use-attribute-sets"), (String)attr[1]);
        }

        // Parse each element.
        List attributeList = new ArrayList();

        ExpandedQName attributeName = new ExpandedQName(Stylesheet.NAMESPACE, "attribute");
        for (Node child = attributeSetElement.getFirstChild();  child != null;  child = child.getNextSibling()) {
            int nodeType = child.getNodeType();
            if (nodeType == Node.ELEMENT_NODE) {
                ExpandedQName elementName = DOMUtil.getExpandedName(child);
                if (attributeName.equals(elementName)) {
                    // Each child attribute resolves prefixes in its own namespace scope.
                    stylesheetParser.pushNSContext(child);
                    Template attribute = AttributeParser.parse(stylesheetParser, (Element)child);
                    stylesheetParser.popNSContext();

                    // A child whose name fails to parse gives null, which is still added to the
                    // list.
                    attributeList.add(attribute);
                }
                else {
                    stylesheetParser.reportError(attributeSetElement, child, "spe4");
                }
            }
	    else
	    {
		// Comments and processing instructions are silently skipped; only non-whitespace text is
		// reported.
		if ((nodeType == Node.TEXT_NODE || nodeType == Node.CDATA_SECTION_NODE) && !XMLUtil.isXMLWhitespace(child.getNodeValue())) {
		    stylesheetParser.reportError(child, "spe4");
		}
	    }
        }
        Template[] attributes = new Template[attributeList.size()];
        attributeList.toArray(attributes);

        // Add the attribute-set to the stylesheet.
        try
        {
            // The stylesheet may refuse the set, for example a duplicate; that failure is reported
            // rather than thrown.
            stylesheetParser.getStylesheet().setAttributeSet(new AttributeSet(name, attributeSets, attributes, stylesheetParser.getImportPrecedence(), attributeSetElement));
        }
        catch (XSLException e)
        {
            stylesheetParser.reportError(attributeSetElement, e.getMessage());
        }
    }

    private static AttrDef[] attributeSetAttr = { new AttrDef("name", AttrDef.REQUIRED, (String)null, AttrDef.QNAME),
                                                  new AttrDef("use-attribute-sets", AttrDef.OPTIONAL, (String)null, AttrDef.STRING),
                                                };
}
