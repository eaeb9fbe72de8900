package com.novell.xsl.parser;

import com.novell.xml.xpath.Expression;
import com.novell.xsl.process.AttributeTemplate;
import com.novell.xsl.process.Template;

import org.w3c.dom.Element;

/**
 * <p>This static class is responsible for parsing &lt;attribute&gt;
 * elements.</p>
 *
 *
 */
public class AttributeParser {

    /**
     * Parse an &lt;Attribute&gt; element
     *
     * <pre>
     *   &lt;!-- Category: instruction --&gt;
     *   &lt;xsl:attribute
     *     name = { qname }
     *     namespace = { uri-reference }&gt;
     *   &lt;!-- Content: template --&gt;
     *   &lt;/xsl:attribute&gt;
     * </pre>
     *
     * @param    atttributeElement the element to parse.
     * @return   the AttributeTemplate resulting from parsing the element,
     *           or null if the name attribute is missing or invalid.
     * @exception    XSLTParserException A problem occurred parsing the element.
     */
    public static Template parse(StylesheetParser stylesheetParser, Element atttributeElement)
            throws
                XSLTParserException
    {
        // A null name means the required attribute was missing or failed to parse, so the
        // instruction is dropped.
        Object[] attr = AttrDef.parseAttributes(stylesheetParser, atttributeElement, attributeAttr);
        if (attr[0] == null) {
            return null;
        }

        Expression name = (Expression)attr[0];
        Expression namespace = (Expression)attr[1];

        // Parse any children.
        Template children[];
        // The content is parsed as child templates; the false flag is passed unchanged to
        // parseTemplates.
        children = stylesheetParser.parseTemplates(  atttributeElement.getFirstChild(), false);

        // Import precedence and element number are recorded now, at the state the parser is in for
        // this element.
        return new AttributeTemplate( name, namespace, children, stylesheetParser.getImportPrecedence(), stylesheetParser.getElementNumber(), atttributeElement );
    }

    /**
     * Both attributes are AVTs, so name and namespace may be computed at run time.
     */
    private static AttrDef[] attributeAttr = { new AttrDef("name", AttrDef.REQUIRED, (String)null, AttrDef.AVT_EXPR),
                                               new AttrDef("namespace", AttrDef.OPTIONAL, (String)null, AttrDef.AVT_EXPR),
                                             };
}
