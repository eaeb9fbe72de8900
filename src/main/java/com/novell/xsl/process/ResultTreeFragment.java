package com.novell.xsl.process;

import com.novell.xml.xpath.ExpressionValue;
import com.novell.xml.xpath.NodeSet;
import com.novell.xml.xpath.NumberValue;
import com.novell.xml.xpath.XPathConversionException;
import com.novell.xml.xpath.XPathUtil;

import java.io.PrintWriter;

import org.w3c.dom.Node;

/** The {@link ExpressionValue} for result tree fragments.
    Internally, a fragment is represented by (a copy of) an entire tree
    to accomodate tricky scenarios such as
    <code>&lt;xsl:value-of select="\."/&gt;</code>.
*/
public class ResultTreeFragment implements ExpressionValue {
    private Node root;

    public ResultTreeFragment(Node n) {
        root = n;
    }

    /**
     * Class is looked up once and cached; access is synchronized on gate so the cache is filled
     * only once across threads.
     */
    private static Class argType = null;
    private static final Object gate = new Object();
    /** Needed by function implementations.
        The internal representation of this class for function parameters.
        For the XSLT implementation, this is {@link ResultTreeFragment}.
    */
    public static Class getArgType() {
        synchronized(gate) {
            if (argType == null)
                argType = XPathUtil.doGetClass(
                    "com.novell.xsl.process.ResultTreeFragment");
        }
        return argType;
    }

    public int getValueType() {
        // Type code for this value kind, as read through ExpressionValue.
        return 4;
    }

    public void castFrom(Object obj) throws XPathConversionException {
        if (! (obj instanceof ResultTreeFragment))
            throw new XPathConversionException(
                ProcessException.constructMessage(
                    "ce1",
                    null));
        // Deep copy, so later changes to the source fragment do not reach this one.
        root = ((ResultTreeFragment) obj).root.cloneNode(true);
    }

    public boolean getBooleanValue() throws XPathConversionException {
        // A fragment is a node-set of one root node, so it is true even when empty.
        return true;
    }

    public double getNumberValue() throws XPathConversionException {
        // An empty fragment converts to NaN instead of converting the empty string.
        if (root != null && root.getFirstChild() != null)
            return NumberValue.convertToNumber(getStringValue());
        else
            return Double.NaN;
    }

    public String getStringValue() {
        if (root != null && root.getFirstChild() != null)
            return XPathUtil.getNodeValue(root);
        else
            return "";
    }

    public NodeSet getNodeSetValue() throws XPathConversionException {
        // Not permitted for result-tree fragments.
        throw new XPathConversionException("vce1");
    }

    public Object getNativeValue() {
        return this;
    }

    public void dump(PrintWriter out) {
        if (root != null && root.getFirstChild() != null)
            out.println("Result tree fragment: " + getStringValue());
        else
            out.println("Empty result tree fragment");
    }

    public Node getRoot() { return root; }
}
