/*
 * One location step: an Axis produces candidate nodes and a NodeTest filters them, so first() and
 * next() return only matching nodes in axis order. setup() must be called before first(), which
 * resets the position counter and starts the axis at the stored context node. Marks capture the
 * step's counters together with the axis's own mark, and count() uses them to read ahead and then
 * rewind. Namespace prefixes resolve against the context node.
 */
package com.novell.xml.xpath;

import com.novell.xml.dom.DOMUtil;
import com.novell.xml.util.ExpandedQName;
import com.novell.xml.util.NamespaceName;

import org.w3c.dom.Node;

public class Basis implements ContextNodeList
{
    /**
     * A WildcardName test is given the axis's principal node type, so what the wildcard matches
     * depends on the axis.
     */
    public Basis (Axis axis, NodeTest nodeTest)
    {
	this.axis = axis;
	this.nodeTest = nodeTest;
	// principalNodeType must be updated for wildcards
	if (this.nodeTest instanceof WildcardName) {
	    ((WildcardName)(this.nodeTest)).setPrincipalNodeType
		(this.axis.principalNodeType ());
	}
    }

    public Basis (AxisNameToken axisName, NodeTest nodeTest)
    {
	createAxis (axisName);
	this.nodeTest = nodeTest;
	// principalNodeType must be updated for wildcards
	if (this.nodeTest instanceof WildcardName) {
	    ((WildcardName)nodeTest).setPrincipalNodeType
		(axis.principalNodeType ());
	}
    }

    public Basis (AxisNameToken axisName, NodeTypeToken nodeType)
    {
	createAxis (axisName);
	nodeTest = new NodeType (nodeType);
    }

    public Basis (AxisNameToken axisName, 
		  NodeTypeToken nodeType, 
		  String literal)
	throws Exception, XPathException
    {
	createAxis (axisName);
	// 3 is the node type of pi()
	if (nodeType.getNodeType () != 3)
	    throw new Exception ("Only pi() may have a literal argument");
	// The literal is passed to NodeTypePI; any other node type with a literal throws before a node
	// test is set, so the Basis stays unusable.
	nodeTest = new NodeTypePI (literal);
    }

    public Basis (AxisNameToken axisName, 
		  WildcardNameToken wildcardName,
		  NamespaceContext nsContext)
	throws XPathException
    {
	createAxis (axisName);
	nodeTest = new WildcardName (wildcardName, nsContext);
	((WildcardName)nodeTest).setPrincipalNodeType (axis.principalNodeType ());
    }

    public String toString ()
    {
	return axis.toString () + "::" + nodeTest.toString ();
    }

    public void setup (Node contextNode, ExpressionContext context)
    {
	this.contextNode = contextNode;
	this.context = context;
    }

    public void done ()
    {
	contextNode = null;
	context = null;
	axis.done ();
    }

    /**
     * Returns null without touching the axis if setup() gave no context node; otherwise it re-runs
     * axis.setup each time, so first() can restart the step.
     */
    public Node first () throws XPathEvaluationException
    {
	init ();
	if (contextNode == null) return null;
	axis.setup (contextNode, context);
	currentNode = axis.first ();
	if (currentNode != null) {
	    // Pulls axis nodes until one passes the node test or the axis runs out; non-matching nodes
	    // are not counted in the position.
	    while (currentNode != null && !nodeTest.evaluate (currentNode))
		currentNode = axis.next ();
	}
	return incPosition (currentNode);
    }
    
    /**
     * Continues from the axis's current place; calling it before first() leaves the axis without
     * its setup.
     */
    public Node next () throws XPathEvaluationException
    {
	currentNode = axis.next ();
	while (currentNode != null && !nodeTest.evaluate (currentNode))
	    currentNode = axis.next ();
	return incPosition (currentNode);
    }

    /**
     * The result is cached in count, with -1 meaning not yet computed; init() in first() clears
     * the cache.
     */
    public int count () throws XPathEvaluationException
    {
	if (count == -1) {
	    // When the test is for attribute nodes, the axis's own count is used instead of walking
	    // the step.
	    if (nodeTest instanceof NodeType && 
		((NodeType)nodeTest).getNodeType () == 
		Node.ATTRIBUTE_NODE) {
		count = axis.count ();
	    } else {
		// Reads to the end, takes the final position as the total, then rewinds. If first()
		// returned 3 matches and the caller is at position 1, next() runs to position 3, the count
		// becomes 3, and the position goes back to 1.
		ContextListMark mark = getMark ();
		while (next () != null) ;
		int temp = position ();
		returnToMark (mark);
		count = temp;
	    }
	}
	return count;
    }

    public int position ()
    {
	return index;
    }

    public int order ()
    {
	return axis.order ();
    }

    public ContextListMark getMark ()
    {
	return new Mark (this);
    }

    public Node returnToMark (ContextListMark mark)
    {
	((Mark) mark).restoreState (this);
	return currentNode;
    }

    /**
     * A null or empty prefix, or no context node yet, gives the null namespace.
     */
    public NamespaceName getNamespaceName (String prefix)
    {
	if (prefix != null && prefix.length() > 0 && contextNode != null) {
	    return new NamespaceName 
		(DOMUtil.getURIforNSPrefix (prefix, contextNode));
	} else {
	    return NamespaceName.NULL_NAMESPACE;
	}
    }

    public ExpandedQName getExpandedName (String qName)
    {
	return new ExpandedQName (qName, contextNode);
    }

    /**
     * Ids 1 to 13 select the axis classes below; 4 and any other id fall to the default and build
     * an AxisChild.
     */
    protected void createAxis (AxisNameToken axisName)
    {
	switch (axisName.getId ()) {
	case 1:
	    axis = new AxisAncestor ();
	    break;
	case 2:
	    axis = new AxisAncestorOrSelf ();
	    break;
	case 3:
	    axis = new AxisAttribute ();
	    break;
	case 5:
	    axis = new AxisDescendant ();
	    break;
	case 6:
	    axis = new AxisDescendantOrSelf ();
	    break;
	case 7:
	    axis = new AxisFollowing ();
	    break;
	case 8:
	    axis = new AxisFollowingSibling ();
	    break;
	case 9:
	    axis = new AxisNamespace ();
	    break;
	case 10:
	    axis = new AxisParent ();
	    break;
	case 11:
	    axis = new AxisPreceding ();
	    break;
	case 12:
	    axis = new AxisPrecedingSibling ();
	    break;
	case 13:
	    axis = new AxisSelf ();
	    break;
	default:
	    axis = new AxisChild ();
	    break;
	}
    }

    /**
     * count -1 marks the cached count as invalid.
     */
    protected void init ()
    {
	index = 0;
	count = -1;
    }

    /**
     * Advances the 1-based position only for a real node, so after the last match position() stays
     * at the number of matches.
     */
    protected Node incPosition (Node node)
    {
	if (node != null) {
	    index++;
	}
	return node;
    }

    /**
     * Saves the step's fields along with a mark of its axis, so restoring rewinds the axis to the
     * same node as well.
     */
    private class Mark implements ContextListMark
    {
	public Mark (Basis basis)
	{
	    contextNode = basis.contextNode;
	    currentNode = basis.currentNode;
	    axisMark = basis.axis.getMark ();
	    index = basis.index;
	    count = basis.count;
	}

	public void restoreState (Basis basis)
	{
	    basis.contextNode = contextNode;
	    basis.currentNode = currentNode;
	    basis.axis.returnToMark (axisMark);
	    basis.index = index;
	    basis.count = count;
	}

	private Node contextNode;
	private Node currentNode;
	private ContextListMark axisMark;
	private int index;
	private int count;
    }


    private Node contextNode    = null;
    private ExpressionContext context = null;
    private Node currentNode    = null;
    private Axis axis;
    private NodeTest nodeTest;
    private int index;
    private int count;
}
