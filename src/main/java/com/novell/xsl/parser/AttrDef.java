package com.novell.xsl.parser;

import com.novell.xml.dom.DOMUtil;
import com.novell.xml.util.ExpandedQName;
import com.novell.xml.util.NamespaceName;
import com.novell.xml.util.XMLUtil;
import com.novell.xml.xpath.Expression;
import com.novell.xml.xpath.NodeSet;
import com.novell.xml.xpath.Token;
import com.novell.xml.xpath.VariableReference;
import com.novell.xml.xpath.XPathParserException;
import com.novell.xsl.Stylesheet;
import com.novell.xsl.debug.Assert;
import com.novell.xsl.process.Mode;
import com.novell.xsl.process.Priority;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * This class is used during parsing of elements to get definitions
 * of each attribute, its type and so on.
 * <p>
 * To get the attribute values for an element, create an array
 * of AttrDef objects and call the static parseAttributes() passing
 * the array.  The corresponding values will be returned in an
 * array in the same order.
 *
 */
public class AttrDef {

    /**
     * Create an attribute definition for an attribute with the indicated
     * name, of the indicated type, as optional and if its missing, use
     * the default value given.
     */
    public AttrDef(String name, int optRequired, Object defaultValue, int type) {
        // optRequired should be OPTIONAL or REQUIRED; type should be one of the type constants
        // below.
        this.name = name;
        optOrReq = optRequired;
        this.defaultValue = defaultValue;
        this.type = type;
    }

    /**
     * Create a definition for an enumerated attribute.  An enumerated
     * attribute can be optional with the default value passed or required.
     * They have a number of legal values in a list of strings.  The index
     * of the matched string in the list passed is returned in an Integer
     * object for the attribute value.
     */
    public AttrDef(String name, int optRequired, int defaultValue, String[] legalValues) {
        this.name = name;
        optOrReq = optRequired;
        this.type = ENUM;
        // -1 means no default; otherwise the default index must be less than INTEGERS.length (3).
        if (defaultValue != -1) {
            this.defaultValue = INTEGERS[defaultValue];
        }
        else {
            this.defaultValue = null;
        }

        this.legalValues = legalValues;

        // Enum values are returned as shared Integer objects, so at most three legal values are
        // supported.
        Assert.assertCondition(legalValues.length <= INTEGERS.length, "INTEGERS[] needs to be bigger");
    }

    public boolean isRequired() { return optOrReq == REQUIRED; }

    /**
     * <p>Parse all attributes of the passed element and return the
     * corresponding attribute values strongly typed in an array in
     * proper order.</p>
     *
     * <p>If an invalid value is reported, then the returned value for
     * the attribute that erred is normally left at the default.</p>
     */
    public static Object[] parseAttributes(    StylesheetParser stylesheetParser, 
                                            Element elt, 
                                            AttrDef[] attrDefs)
                throws XSLTParserException 
    {
        // Results are indexed like attrDefs; during the first pass they hold raw strings and are
        // then replaced by typed values.
        Object[] result = new Object[attrDefs.length];

        //
        // For each XSL attribute on the element:
        // - Find its AttrDef that it matches and store it in the result.
        //
        NamedNodeMap attrs = elt.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++) {
            int j;
            Node attr = attrs.item(i);
            String nodeName;

            nodeName = attr.getNodeName();
            // Namespace declarations are never treated as element attributes.
            if (nodeName.startsWith("xmlns")) {
                continue;
            }
            NamespaceName attrNS = DOMUtil.getNamespaceName(attr);

            // Only unqualified or XSLT-namespace attributes are matched; attributes in other
            // namespaces are ignored.
            if (attrNS == null || attrNS.isEmpty() || (attrNS.equals(Stylesheet.NAMESPACE) && ! attrNS.equals(NamespaceName.XML_NAMESPACE))) {
                // Find its definition.
                for (j = 0; j < attrDefs.length; j++) {
                    if (nodeName.equals(attrDefs[j].name)) {
                        // Definitions are matched by the full node name, including any prefix.
                        result[j] = attr.getNodeValue();
                        break;
                    }
                }

                //
                // Report attributes without a definition, unless in
                // forwards-compatible mode.
                //
                if (j >= attrDefs.length) {
                    if (!stylesheetParser.isForwardsCompatibleMode()) {
                        stylesheetParser.reportError(attr, "spe6", (attr.getNodeName()));
                    }
                }
            }
        }

        //
        // For each AttrDef:
        // - check the required & optional flags
        // - set the default value if not provided
        // - parse each attribute, its attribute string must be of
        //   the its defined type: an enumerated string, a
        //   qualified name or a string enclosed in curly braces.
        //
        for (int i = 0; i < result.length; i++) {
            // The raw string is taken out first and the slot reset to the default, so a value that
            // fails validation leaves the default in place.
            String attr = (String)result[i];
            result[i] = attrDefs[i].defaultValue;
            if (attr == null) {
                // A missing required attribute is reported, and the slot keeps its default, often
                // null, which callers test.
                if (attrDefs[i].optOrReq == REQUIRED) {
                    stylesheetParser.reportError(elt, "spe5", attrDefs[i].name);
                }
                continue;
            }
            switch (attrDefs[i].type) {

            /*
             * Attribute is an AVT.
             */
            case AVT_EXPR:
                try {
                    // Change result to an Expression object.
                    result[i] = AVT.parse(attr, stylesheetParser.getXPathParser(),
                             stylesheetParser.getStylesheet().getErrorHandler());

                    // Register it as used by the stylesheet for reseting.
                    ((Expression)result[i]).registerForReset(stylesheetParser.getStylesheet());
                }
                catch (XPathParserException e)
                {
                    // Change result to an Expression object.
                    result[i] = stylesheetParser.reportAttributeExpressionError(elt, attrDefs[i].name, e);
                }
                break;

            /*
             * Attribute is an enumerated type.  The result object
             * is the Integer index of the enumerated value passed
             * to the constructor.
             */
            case ENUM:
                int j;
                for (j = 0; j < attrDefs[i].legalValues.length; j++) {
                    if (attr.equals(attrDefs[i].legalValues[j])) {
                        // The result is the index of the first matching legal value, so "a" in
                        // {"a","b"} gives Integer 0.
                        result[i] = INTEGERS[j];
                        break;
                    }
                }
                if (j >= attrDefs[i].legalValues.length) {
                    stylesheetParser.reportInvalidAttributeValue(elt, attrDefs[i].name, attrDefs[i].isRequired(),
                                                XMLUtil.quote(attr));
                }
                break;

            case TOP_PATTERN:
            case PATTERN:
                try {
                    // Change result to a pattern object.
                    result[i] = stylesheetParser.getPatternParser().parsePattern(attr,
                                     attrDefs[i].type == TOP_PATTERN);
                }
                catch (XPathParserException e)
                {
                    // Change result to an Expression object.
                    result[i] = stylesheetParser.reportAttributeExpressionError(elt, attrDefs[i].name, e);
                }
                break;

            /*
             * Attribute is a mode name.  The result is the Mode object
             * created for the ExpandedQName of the mode.
             */
            case MODE:
                // This handles both unqualified QNames and CNames.
                if (XMLUtil.isQName(attr)) {
                    ExpandedQName modeName;

                    modeName = stylesheetParser.getExpandedName(attr);
                    result[i] = Mode.create(modeName);
                }
                else {
                    stylesheetParser.reportInvalidAttributeValue(elt, attrDefs[i].name, attrDefs[i].isRequired(), XMLUtil.quote(attr));
                }
                break;

            case NAME:
                if (XMLUtil.isXMLName(attr)) {
                    result[i] = attr;
                }
                else {
                    stylesheetParser.reportInvalidAttributeValue(elt, attrDefs[i].name, attrDefs[i].isRequired(), XMLUtil.quote(attr));
                }
                break;

            case QNAME:
                // This resolves the prefixes and the results are in an
                // ExpandedQName.
                if (XMLUtil.isQName(attr)) {
                    ExpandedQName attrName = stylesheetParser.getExpandedName(attr);
                    result[i] = attrName;
                }
                else {
                    stylesheetParser.reportInvalidAttributeValue(elt, attrDefs[i].name, attrDefs[i].isRequired(), XMLUtil.quote(attr));
                }
                break;

            case PRIORITY:
                try {
                    result[i] = Priority.create(attr);

                }
                catch (NumberFormatException e) {
                    stylesheetParser.reportInvalidAttributeValue(elt, attrDefs[i].name, attrDefs[i].isRequired(), XMLUtil.quote(attr));
                }
                break;

            case SELECT_EXPR:
                try {
                    // Change result to an Expression object.
                    result[i] = stylesheetParser.getXPathParser().parse(attr);

                    // Register it as used by the stylesheet for reseting.
                    ((Expression)result[i]).registerForReset(stylesheetParser.getStylesheet());

                    // Select must yield a node set; a variable reference is allowed because its
                    // type is known only at run time.
                    if (((Expression)result[i]).getResultType() != NodeSet.getArgType() && !(result[i] instanceof VariableReference)) {
                        stylesheetParser.reportError(elt, "spe16", attrDefs[i].name);
                    }
                }
                catch (XPathParserException e)
                {
                    // Change result to an Expression object.
                    result[i] = stylesheetParser.reportAttributeExpressionError(elt, attrDefs[i].name, e);
                }
                break;

            case STRING:
                result[i] = attr;
                break;

            case TOP_EXPR:
                try {
                    //
                    // Top-level expressions can't contain '|'s;
                    // search the token stream for them and if found
                    // throw an exception.
                    //
                    stylesheetParser.getXPathParser().tokenize(attr);
                    Token[] tokens = stylesheetParser.getXPathParser().getTokens();
                    for (int ti = 0; ti < tokens.length; ti++) {
                        // Token type 17 is rejected here, and the error is raised as a parser
                        // exception so the shared catch block reports it.
                        if (tokens[ti].getType() == 17) {
                            throw new XPathParserException(                          
                                XSLTParserException.constructMessage("spe21", null));
                        }
                    }

                    // Change result to an Expression object.
                    result[i] = stylesheetParser.getXPathParser().parse(tokens);

                    // Register it as used by the stylesheet for reseting.
                    ((Expression)result[i]).registerForReset(stylesheetParser.getStylesheet());
                }
                catch (XPathParserException e)
                {
                    // Change result to an Expression object.
                    result[i] = stylesheetParser.reportAttributeExpressionError(elt, attrDefs[i].name, e);
                }
                break;

            case EXPR:
                try {
                    // Change result to an Expression object.
                    result[i] = stylesheetParser.getXPathParser().parse(attr);

                    // Register it as used by the stylesheet for reseting.
                    ((Expression)result[i]).registerForReset(stylesheetParser.getStylesheet());
                }
                catch (XPathParserException e)
                {
                    // Change result to an Expression object.
                    result[i] = stylesheetParser.reportAttributeExpressionError(elt, attrDefs[i].name, e);
                }
                break;

            case CHAR:
                // Only strings of exactly one character are accepted; others are reported and keep
                // the default.
                if (attr.length() != 1) {
                    stylesheetParser.reportInvalidAttributeValue(elt, attrDefs[i].name, attrDefs[i].isRequired(), XMLUtil.quote(attr));
                }
                else {
                    result[i] = new Character(attr.charAt(0));
                }
                break;

            default:
                stylesheetParser.reportError(elt, "internal error: unknown attribute type");
                break;
            }

        }

        return result;
    }

    /**
     * Shared boxed indices for enum results; their size limits legal values to three.
     */
    private static final Integer[] INTEGERS = { new Integer(0),
                                        new Integer(1),
                                        new Integer(2) };

    private String name;
    private int optOrReq;
    private Object defaultValue;
    private int type;
    private String[] legalValues;

    public static final int OPTIONAL = 0;
    public static final int REQUIRED = 1;

    public static final int AVT_EXPR = 0;                       // Attribute Value Template
    public static final int ENUM = 1;
    public static final int TOP_PATTERN = 2;                    // Top-level pattern
    public static final int PATTERN = 3;                        // Non-top-level pattern
    public static final int MODE = 4;
    public static final int NAME = 5;                           // CName
    public static final int QNAME = 6;                          // QName
    public static final int PRIORITY = 7;
    public static final int SELECT_EXPR = 8;
    public static final int STRING = 9;
    public static final int TOP_EXPR = 10;
    public static final int EXPR = 11;
    public static final int CHAR = 12;

}
