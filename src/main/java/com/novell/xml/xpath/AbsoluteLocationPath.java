package com.novell.xml.xpath;

import org.w3c.dom.Node;

/**
 * Class 6.1 Location Paths
 *
 * module name="xpath"
 */
public class AbsoluteLocationPath extends NodeSetExpr implements Expression  {
    private RelativeLocationPath    relativeLocationPath;
    
    public AbsoluteLocationPath() {
        relativeLocationPath = null;
    }
    
    public AbsoluteLocationPath(RelativeLocationPath rlp) {
        relativeLocationPath = rlp;
    }
    
    public String toString() {
        return new StringBuffer().append('/').append(relativeLocationPath).toString();
    }
    
    //======================================================================================
    // Expression methods
    
    public ExpressionValue evaluate(Node contextNode, ExpressionContext context) throws XPathEvaluationException {
        // A Document node is the only node whose getOwnerDocument returns null, so in that case
        // the context node itself is the root.
        Node node = contextNode.getOwnerDocument();
        if (node == null)  // check for contextNode being the (root) document
            node = contextNode;
        
        // A bare "/" selects only the root, so with no relative path the result is a one-node set
        // holding the document.
        if (relativeLocationPath != null)
            return relativeLocationPath.evaluate(node, context);

        else {
            NodeSet nodeSet = new NodeSet();
            nodeSet.add(node);
            return nodeSet;
        }
    }
    
    //======================================================================================
    // XPathResetter methods

    /**
     * Nothing needs to be registered for reset.
     *
     * @param    registrar            an XPathResetRegistrar object that keeps track of
     *                                objects that have been registered for reset.
     */
    public void registerForReset(XPathResetRegistrar registrar) { }
}
