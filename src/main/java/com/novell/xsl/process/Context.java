package com.novell.xsl.process;

import com.novell.xml.util.XMLUtil;
import com.novell.xml.xpath.ExpressionContext;
import com.novell.xml.xpath.FunctionLibrary;
import com.novell.xml.xpath.XPathUtil;
import com.novell.xsl.Stylesheet;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A Context object is used to hold information that spans across
 * expressions being evaluated.
 */
public class Context extends ExpressionContext implements URIcontext {

    //-------------------------------------------------------------------------
    // Constructors
    //-------------------------------------------------------------------------

    public Context(Stylesheet stylesheet,
                   FunctionLibrary library,
                   Map variableMap) {
        super(variableMap);
        this.stylesheet = stylesheet;
        this.library = library;
    }

    /**
    * Copy constructor.
    */
    public Context(ExpressionContext newContext) {
        // Base URIs are copied into this context's own map, while the strip list, stylesheet and
        // library are shared by reference. A plain ExpressionContext source leaves all three null.
        super(newContext);
        if (newContext instanceof Context) {
            uriMap.putAll(((Context)newContext).uriMap);
            stripList = ((Context)newContext).stripList;
            stylesheet = ((Context)newContext).stylesheet;
            library = ((Context)newContext).library;
        }
        else {
            stylesheet = null;
            library = null;
            stripList = null;
        }
    }

    //-------------------------------------------------------------------------
    // Public methods
    //-------------------------------------------------------------------------

   /**
    * Returns the stylesheet associated with this context.
    */
    public Stylesheet getStylesheet() {
        return stylesheet;
    }

   /**
    * Returns the function library associated with this context.
    */
    public FunctionLibrary getFunctionLibrary() {
        return library;
    }

   /**
    * Returns the current stylesheet node.  This is defined to be the node
    * corresponding to the current template rule.
    */
    public Node getCurrentStylesheetNode() {
        return getNamespaceContext();
    }

   /**
    * Clears all base URI references.
    */
    public void clearBaseURIs() {
        uriMap.clear();
    }

    public void setStripList(StripList stripList) {
        this.stripList = stripList;
    }

    //-------------------------------------------------------------------------
    // URIcontext interface
    //-------------------------------------------------------------------------

    public URL getBaseURI(Node node) {
        // Base URIs are keyed by owning document, so every node of one document shares one URI. A
        // node without an owner document is assumed to be the Document itself; any other ownerless
        // node fails the cast.
        Document document = node.getOwnerDocument();
        if (document == null) document = (Document)node; // node is a document
        return (URL)uriMap.get(document);
    }

    public void addBaseURI(Node node, URL baseURI) {
        Document document = node.getOwnerDocument();
        if (document == null) document = (Document)node; // node is a document
        uriMap.put(document, baseURI);
    }

    //-------------------------------------------------------------------------
    // Stripping support
    //-------------------------------------------------------------------------

   /**
    * Returns true if this node should be stripped from the source tree, in
    * accordance with any strip/preserve space specifications from the
    * stylesheet.
    */
    public boolean stripNode(Node node) {
        // An absent or empty strip list means nothing is ever stripped.
        if (stripList == null || stripList.size() == 0) {
            return false;
        }
        else {
            // Only nodes with a value and an all-whitespace value are candidates; element nodes
            // have a null value and are kept.
            String value = node.getNodeValue();
            if (value == null)
                return false;
            else if (XMLUtil.isXMLWhitespace(value)) {
                // Check whether node is in strip list
                Node parent = node.getParentNode();
                // The parent must be named in the strip list before xml:space is even considered.
                if (!stripList.checkStrip(parent)) {
                    return false;
                }
                // Check for xml:space attribute
                parent = node.getParentNode();
                // The nearest ancestor with xml:space decides: "preserve" keeps the node and
                // "default" strips it at once, skipping the sibling checks below. Other values are
                // passed over and the search goes on upward.
                while (parent != null) {
                    if (parent.getNodeType() == Node.ELEMENT_NODE) {
                        Attr attr = ((Element)parent).getAttributeNode("xml:space");
                        if (attr != null) {
                            String xmlSpace = attr.getNodeValue();
                            if (xmlSpace.equals("preserve")) {
                                return false;
                            }
                            else if (xmlSpace.equals("default")) {
                                return true;
                            }
                        }
                    }
                    parent = parent.getParentNode();
                }

                // Don't strip if adjacent preceding text is not whitespace
                Node sibling = node.getPreviousSibling();
                // Whitespace that is part of a longer run of adjacent text with real characters is
                // kept, so text split across several DOM nodes is judged as a whole.
                while (sibling != null && XPathUtil.getNodeType(sibling) == Node.TEXT_NODE) {
                   if (!XMLUtil.isXMLWhitespace(sibling.getNodeValue())) {
                       return false;
                    }
                    sibling = sibling.getPreviousSibling();
                }

                // Don't strip if adjacent following text is not whitespace
                sibling = node.getNextSibling();
                while (sibling != null && XPathUtil.getNodeType(sibling) == Node.TEXT_NODE) {
                   if (!XMLUtil.isXMLWhitespace(sibling.getNodeValue())) {
                       return false;
                    }
                    sibling = sibling.getNextSibling();
                }
                return true;
            }
            else {
                return false;
            }
        }
    }

    //-------------------------------------------------------------------------
    // Protected variables
    //-------------------------------------------------------------------------

    protected Map uriMap = new HashMap();        // Maps document to base URI
    protected StripList stripList;               // List of nodes to be stripped
    protected Stylesheet stylesheet;             // The stylesheet
    protected FunctionLibrary library;           // Function library, including built-ins
}
