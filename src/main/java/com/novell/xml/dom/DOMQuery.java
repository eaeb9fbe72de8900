package com.novell.xml.dom;

import com.novell.xml.xpath.Expression;
import com.novell.xml.xpath.ExpressionContext;
import com.novell.xml.xpath.NamespaceContext;
import com.novell.xml.xpath.NodeSet;
import com.novell.xml.xpath.Parser;
import com.novell.xml.xpath.SingleNodeList;
import com.novell.xml.xpath.XPathEvaluationException;
import com.novell.xml.xpath.XPathParserException;
import com.novell.xml.xpath.XPathResetCache;
import com.novell.xml.xpath.XPathResetRegistrar;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Node;

/**
 * Evaluates a parsed node-set XPath expression against DOM nodes.
 * <p>
 * This class is NOT thread-safe.
 */
public class DOMQuery implements XPathResetRegistrar {
    /** Evaluate an XPath expression.
     * 
     *  <p>
     *  For each call to this method, the expression is parsed and then
     *  evaluated.  Significant performance can be gained if an object is
     *  instantiated with the expression and then this object evaluates
     *  the expression.
     *  <p>
     *  Namespace prefixes are resolved using the namespaces in scope at
     *  the context node.
     *  
     *
     * @param   expr String representation of an XPath expression to parse.
     *
     * @param   contextNode The node against which all node tests and paths
     *                are executed.
     *
     * @throws  IllegalArgumentException The expression is not a valid
     *                                   XPath expression for the purposes of this
     *                             evaluator.
     * @throws XPathEvaluationException
     */
    public static NodeSet query(Node contextNode, String expr)
    throws XPathEvaluationException {
        // Prefixes resolve against the namespaces in scope at the context node itself.
        ExpressionContext nsContext = new ExpressionContext();
        nsContext.setNamespaceContext(contextNode);
        // A new instance on each call means the static methods share no nodeList or cache state.
        DOMQuery query = new DOMQuery(expr, nsContext);
        return query.evaluate(contextNode);
    }


    /** Evaluate an XPath expression.
     * 
     *  <p>
     *  For each call to this method, the expression is parsed and then
     *  evaluated.  Significant performance can be gained if an object is
     *  instantiated with the expression and then this object evaluates
     *  the expression.
     *  
     *
     * @param   expr String representation of an XPath expression to parse.
     *
     * @param   contextNode The node against which all node tests and paths
     *                are executed.
     *
     * @throws  IllegalArgumentException The expression is not a valid
     *                                   XPath expression for the purposes of this
     *                             evaluator.
     * @throws XPathEvaluationException
     */
    public static NodeSet query(Node contextNode, String expr, List nsContext)
    throws XPathEvaluationException {
        // Prefix bindings come from the caller's list, not from the context node; the list layout
        // is whatever StringNamespaceContext accepts.
        StringNamespaceContext namespaceContext = 
                                new StringNamespaceContext(nsContext);
        DOMQuery query = new DOMQuery(expr, namespaceContext);
        return query.evaluate(contextNode);
    }


    /** Evaluate an XPath expression.
     * 
     *  <p>
     *  For each call to this method, the expression is parsed and then
     *  evaluated.  Significant performance can be gained if an object is
     *  instantiated with the expression and then this object evaluates
     *  the expression.
     *  
     *
     * @param   expr String representation of an XPath expression to parse.
     *
     * @param   contextNode The node against which all node tests and paths
     *                are executed.
     *
     * @throws  IllegalArgumentException The expression is not a valid
     *                                   XPath expression for the purposes of this
     *                             evaluator.
     * @throws XPathEvaluationException
     */
    public static NodeSet query(Node contextNode, String expr, String[] nsContext)
    throws XPathEvaluationException {
        // Same as the list form, with the bindings given as an array.
        StringNamespaceContext namespaceContext = 
                                        new StringNamespaceContext(nsContext);
        DOMQuery query = new DOMQuery(expr, namespaceContext);
        return query.evaluate(contextNode);
    }


    /** Evaluate an XPath expression and return the first selected node.
     * 
     *  <p>
     *  For each call to this method, the expression is parsed and then
     *  evaluated.  Significant performance can be gained if an object is
     *  instantiated with the expression and then this object evaluates
     *  the expression.
     *  
     *
     * @param   expr String representation of an XPath expression to parse.
     *
     * @param   contextNode The node against which all node tests and paths
     *                are executed.
     *
     * @throws  IllegalArgumentException The expression is not a valid
     *                                   XPath expression for the purposes of this
     *                             evaluator.
     * @throws XPathEvaluationException
     */
    public static Node queryFirst(Node contextNode, String expr)
                                  throws XPathEvaluationException {
        // The whole expression is parsed and evaluated, and then only the first node of the result
        // is kept.
        return query(contextNode, expr).first();
    }


    /** Evaluate an XPath expression and return the first selected node.
     * 
     *  <p>
     *  For each call to this method, the expression is parsed and then
     *  evaluated.  Significant performance can be gained if an object is
     *  instantiated with the expression and then this object evaluates
     *  the expression.
     *  
     *
     * @param   expr String representation of an XPath expression to parse.
     *
     * @param   contextNode The node against which all node tests and paths
     *                are executed.
     *
     * @throws  IllegalArgumentException The expression is not a valid
     *                                   XPath expression for the purposes of this
     *                             evaluator.
     * @throws XPathEvaluationException
     */
    public static Node queryFirst(Node contextNode, String expr, List nsContext)
                                  throws XPathEvaluationException {
        return query(contextNode, expr, nsContext).first();
    }


    /** Evaluate an XPath expression and return the first selected node.
     * 
     *  <p>
     *  For each call to this method, the expression is parsed and then
     *  evaluated.  Significant performance can be gained if an object is
     *  instantiated with the expression and then this object evaluates
     *  the expression.
     *  
     *
     * @param   expr String representation of an XPath expression to parse.
     *
     * @param   contextNode The node against which all node tests and paths
     *                are executed.
     *
     * @throws  IllegalArgumentException The expression is not a valid
     *                                   XPath expression for the purposes of this
     *                             evaluator.
     * @throws XPathEvaluationException
     */
    public static Node queryFirst(Node contextNode, String expr, String[] nsContext)
                                  throws XPathEvaluationException {
        return query(contextNode, expr, nsContext).first();
    }


    /** Constructor for an XPath expression without a namespace context.
     *
     * @param   expr String representation of an XPath expression to parse.
     *
     * @throws  IllegalArgumentException The expression is not a valid
     *                                   XPath expression for the purposes of this
     *                             evaluator.
     */
    public DOMQuery(String expr)
    throws IllegalArgumentException
    {
        // A null context makes the evaluation context resolve prefixes.
        this(expr, null);
    }


    /** Constructor for an XPath expression using a NamespaceContext to resolve
     *  namespace prefixes.
     *
     * @param   expr String representation of an XPath expression to parse.
     *
     * @param   nsContext Namespace context which will be referred to
     *                    for resolving namespace prefixes in
     *                    <code>expr</code> to URIs or null if no prefix
     *                    is used in <code>expr</code>.
     *
     * @throws  IllegalArgumentException The expression is not a valid
     *                                   node-set XPath expression.
     */
    public
    DOMQuery(String   expr,
                NamespaceContext nsContext)
    throws IllegalArgumentException
    {
        try
        {
            this.context = createContext();
            // The context shares nodeList, so position() sees the node that evaluate sets.
            this.context.setContextNodeList(nodeList);
            Parser xpathParser = new Parser(nsContext==null ? context : nsContext);
            this.expression = xpathParser.parse(expr);
            // The result type is checked once, at parse time, so evaluate only ever calls
            // getNodeSetValue on node-set expressions. This exception is not the caught parser
            // exception, so it passes straight out, and a rejected expression never registers for
            // reset.
            if (!NodeSet.getArgType().isAssignableFrom(expression.getResultType())) {
                throw new IllegalArgumentException(
                            "DOMQuery: expected a node-set expression");
            }
            this.expression.registerForReset(this);
        }
        catch(XPathParserException e)
        {
            // Parser errors become an unchecked exception that keeps only the message text.
            throw new IllegalArgumentException(new StringBuffer("DOMQuery parser error: ").
                                                   append(e.getMessage()).toString());
        }
    }

    /**
     * Execute this prepared query against the arguments.
     *
     * @param contextNode The node against which all node tests and paths
     *                    are executed.
     *
     * @return
     *                The selected DOM W3C Nodes.
     *
     * @throws       XPathEvaluationException
     */
    public NodeSet evaluate(Node contextNode) throws XPathEvaluationException {
        // The context node is set only for the length of this evaluation.
        nodeList.setNode(contextNode);
        try
        {
            // first() moves the list onto its node, so position() is 1 rather than 0.
            nodeList.first();
            return expression.evaluate(contextNode,
                        context).getNodeSetValue();
        }
        finally
        {
            // Cleared, and caches reset, even when evaluation throws, so every call starts from
            // the same state.
            nodeList.setNode(null);
            reset();
        }
    }

    /**
     * Constructors all funnel through here
     */
    private static ExpressionContext createContext()
    {
        return new ExpressionContext();
    }

    /**
     * Filled while the expression registers during construction; entries are only ever added.
     */
    public void registerResetCache(XPathResetCache reset)
    {
        resetList.add(reset);
    }

    private void reset()
    {
        Iterator iter = resetList.iterator();
        while (iter.hasNext()) {
            ((XPathResetCache)iter.next()).resetCache();
        }
    }

    private Expression       expression;
    private ExpressionContext context;
    /**
     * Per-instance state, which is why one DOMQuery must not be evaluated from two threads at
     * once.
     */
    private SingleNodeList nodeList = new SingleNodeList(); // assignment of nodes for position()
    private List resetList = new ArrayList();

    /**
     * Public nested name for StringNamespaceContext. Its constructors are package-private, so only
     * this package can create one.
     */
    public static class StringNSContext extends StringNamespaceContext {
        StringNSContext(List nsList) throws IllegalArgumentException {
            super(nsList);
        }

        StringNSContext(String[] nsArray) throws IllegalArgumentException {
            super(nsArray);
        }
    }


}
