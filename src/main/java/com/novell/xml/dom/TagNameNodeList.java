package com.novell.xml.dom;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Lazy-evaluated nodelist. Used by tag name searchers.
 */
public class TagNameNodeList implements NodeList
{

    public Node item(int index)
    {
	// Any change under the root makes the cached matches stale, so they are dropped and found
	// again from scratch.
	if (rootState != rootNode.getChangeCount())
	{
	    nodeList.clear();
	    rootState = rootNode.getChangeCount();
	}
	// May have to seek more nodes.
	int curSize = nodeList.size();
	if (index >= curSize)
	{
	    Node currentNode;
	    // The search resumes after the last match found, so each item call only walks as far as
	    // the requested index.
	    currentNode = (curSize > 0) ? (Node)nodeList.get(curSize-1) : null;
	    if (currentNode == null) currentNode = rootNode;
	
	    // Walk the document looking for new ones.
	    while (currentNode != null && index >= curSize)
	    {
		currentNode = next(currentNode);
		if (currentNode != null)
		{
		    nodeList.add( currentNode );
		    curSize++;
		}
	    }
	}
	// Give 'em what we can
	return (index < curSize) ? (Node) (nodeList.get(index)) : null;
    }

    public int getLength()
    {
	// Forces a full walk of the subtree so the size counts every match.
	item(Integer.MAX_VALUE);
	return nodeList.size();
    }

    // Construct a TagName list
    protected TagNameNodeList(NodeImpl rootNode, String tagName)
    {
	this.tagName = tagName;
	this.rootNode = rootNode;
	// The tag name "*" matches every element.
	wild = tagName.equals("*");
	nodeList = new ArrayList();
	// The change count at creation marks when the cache was last valid.
	rootState = rootNode.getChangeCount();
    }

    //---------------------------------------------------------------------------------------
    // Global members.
    private final NodeImpl	rootNode;
    private final String	tagName;
    private final boolean	wild;
    private List		nodeList;
    private int			rootState;

    //---------------------------------------------------------------------------------------
    // Implementation

    // Iterate and return the next matching element after the current one,
    // in document order within the subtree of rootNode.
    protected Node next(Node currentNode)
    {
	// Walks depth first in pre-order and never leaves the subtree of rootNode.
	Node nextNode;
	
	for (; currentNode != null; currentNode = nextNode)
	{
	    // Look into the children.
	    nextNode = currentNode.getFirstChild();
	    
	    // If no children, look for siblings.
	    if (nextNode == null)
	    {
	        // If we're the rootNode, return.
	        if (currentNode == rootNode) return null;
	        
	        // Else look for siblings.
	        nextNode = currentNode.getNextSibling();
	    }
	    
	    // Got any siblings?
	    while (nextNode == null)
	    {
	        // Climb the tree, looking for parents siblings
	        currentNode = currentNode.getParentNode();
	        // If that node is the rootNode, we're done
	        if (currentNode == rootNode) return null;
	        // Else look for its siblings
	        nextNode = currentNode.getNextSibling();
	    }
	    
	    // Is this Element name acceptable? If so, return it.
	    if (nextNode.getNodeType() == Node.ELEMENT_NODE)
	    {
	        // Names are compared to the full qualified node name, prefix included.
	        if (wild || tagName.equals(nextNode.getNodeName()))
	    	    return nextNode;
	    }
	}
	
	return null;
    }
}
