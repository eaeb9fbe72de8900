/*
 * Holds the evaluation state that expressions read: the current node, the context node list for
 * position and size, the node used to resolve namespace prefixes, and a map of properties.
 * ContextNodeList calls are delegated to the current list, with fixed defaults when none is set.
 * pushState and popState save and restore just the list and namespace node, so nested evaluation
 * such as predicates can swap lists and put them back. Properties are created on first set and
 * shared with contexts copied from this one.
 */
package com.novell.xml.xpath;

import com.novell.xml.dom.DOMUtil;
import com.novell.xml.util.ExpandedQName;
import com.novell.xml.util.NamespaceName;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.w3c.dom.Node;

public class ExpressionContext implements NamespaceContext, ContextNodeList, WhitespaceStripper
{
    public ExpressionContext () {}

    public ExpressionContext (Map properties)
    {
        this.properties = properties;
    }

    /**
     * Create a new context, based on another.
     */
    public ExpressionContext (ExpressionContext context)
    {
	// The properties map is shared, not copied, so a property set through either context is seen
	// by both; the state stack and current node are not copied.
	namespaceContext    = context.namespaceContext;
	contextNodeList     = context.contextNodeList;
        properties = context.properties;
    }

    public ExpressionValue evaluate (Node currentNode, Expression expression)
	throws XPathEvaluationException
    {
	// The current node is set only while the expression runs and is cleared in finally, so
	// getCurrentNode() returns null outside evaluate, even after an exception.
	this.currentNode = currentNode;
	try {
	    return expression.evaluate (currentNode, this);
	} finally {
	    this.currentNode = null;
	}
    }

    /**
     * Saves only the context node list and namespace node; the current node and properties are not
     * part of the saved state.
     */
    public void pushState ()
    {
	stack.push (new State (this));
    }

    /**
     * Each pop must match an earlier push; the most recent saved state is restored.
     */
    public void popState ()
    {
	((State) stack.pop ()).restoreState (this);
    }

    public void setContextNodeList (ContextNodeList contextNodeList)
    {
	this.contextNodeList = contextNodeList;
    }

    public void setNamespaceContext (Node namespaceContext)
    {
	this.namespaceContext = namespaceContext;
    }

    public Node getCurrentNode ()
    {
	return currentNode;
    }

    public NamespaceName getNamespaceName (String prefix)
    {
	Node nsContext = getNamespaceContext ();
	if (prefix != null && prefix.length() > 0 && nsContext != null) {
	    // A prefix with no URI in scope gives the null namespace, the same as an empty prefix or
	    // no namespace node.
	    String uri = DOMUtil.getURIforNSPrefix (prefix, nsContext);
	    if (uri == null)
	    	return NamespaceName.NULL_NAMESPACE;
	    else
            	return new NamespaceName (uri);
	} else
	    return NamespaceName.NULL_NAMESPACE;
    }

    public ExpandedQName getExpandedName (String qName)
    {
	return new ExpandedQName (qName, getNamespaceContext ());
    }

    // Implementation of ContextNodeList interface
    public Node first () throws XPathEvaluationException
    {
	return contextNodeList == null ? null : contextNodeList.first ();
    }

    public Node next () throws XPathEvaluationException
    {
	return contextNodeList == null ? null : contextNodeList.next ();
    }

    public int count () throws XPathEvaluationException
    {
	// We need to document this.  It *could* cause problems
	return contextNodeList == null ? 0 : contextNodeList.count ();
    }

    public int position ()
    {
	// We need to document this.  It *could* cause problems
	return contextNodeList == null ? 0 : contextNodeList.position ();
    }

    public int order ()
    {
	// With no list the order is 1, and first() and next() give null.
	return contextNodeList == null ? 
	    1 : contextNodeList.order ();
    }

    public ContextListMark getMark ()
    {
	return contextNodeList == null ? null : contextNodeList.getMark ();
    }

    public Node returnToMark (ContextListMark mark)
    {
	return contextNodeList != null ? 
	    contextNodeList.returnToMark (mark) : null;
    }


    // Implementation of WhitespaceStripper
    public boolean stripNode (Node node) { return false; }


    // implementation

    protected Node getNamespaceContext ()
    {
	return namespaceContext;
    }


    // A way to attach properties/objects global to the expression
    public void setProperty(String property, Object value)
    {
        // The map is created lazily, so getProperties() returns null until a property is set.
        if( properties == null )
        {
            properties = new HashMap();
        }
        properties.put(property, value);
    }

    /**
     * Only the property name is used to remove the entry; the value argument has no effect.
     */
    public void removeProperty(String property, Object value)
    {
        if( properties != null )
        {
            properties.remove( property );
        }
    }

    public Object getProperty(String property)
    {
        if( properties == null )
        {
            return null;
        }
        else
        {
            return properties.get(property);
        }
    }

    public Map getProperties()
    {
        return properties;
    }


    /**
     * Snapshot of the two fields that pushState and popState save.
     */
    protected class State
    {
	public State (ExpressionContext context)
	{
	    contextNodeList     = context.contextNodeList;
	    namespaceContext    = context.namespaceContext;
	}

	public void restoreState (ExpressionContext context)
	{
	    context.contextNodeList     = contextNodeList;
	    context.namespaceContext    = namespaceContext;
	}

	private ContextNodeList contextNodeList;
	private Node namespaceContext;
    }

    /**
     * Holds the State objects pushed by pushState.
     */
    private Stack stack = new Stack ();
    private Node currentNode;
    private ContextNodeList contextNodeList;
    private Node namespaceContext;
    private Map properties = null;
}
