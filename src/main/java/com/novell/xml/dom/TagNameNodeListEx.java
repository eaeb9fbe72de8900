package com.novell.xml.dom;

import com.novell.xml.util.ExpandedQName;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A live, lazily filled list of the elements below a root whose expanded name equals a given
 * ExpandedQName, in document order.
 */
public class TagNameNodeListEx implements NodeList
{
	/**
	* getLength
	*
	* Count all the child nodes and compare the expanded names to the name
	* that was passed in the constructor.
	*
	* @param none
	*
	* @return int size of the list
	*
	* @see org.w3c.dom.NodeList#getLength
	*/
	public int getLength()
	{
		// Populate the node list. This causes everything to get done.
		item( Integer.MAX_VALUE );
		// The Integer.MAX_VALUE request forces a full walk, so the cached size is the total count.
		return nodeList.size();
	}

	/**
	* constructor
	*
	* @param rootNode the starting point for the list
	*
	* @param qName the expanded name to match
	*
	* @return none
	*/
	protected TagNameNodeListEx( NodeImpl rootNode, ExpandedQName qName )
	{
		this.qName = qName;
		this.rootNode = rootNode;
		nodeList = new ArrayList();
		// The change count seen now is the baseline; a different count in item() means the cache
		// is stale.
		rootState = rootNode.getChangeCount();
	}


	/**
	* next
	*
	* Given a node, find the next matching element in document order.
	*
	* @param currentNode the node to start from
	*
	* @return NodeImpl
	*/
	protected NodeImpl next( NodeImpl currentNode )
	{
		NodeImpl nextNode;
		// Pre-order walk bounded by rootNode; the start node itself is skipped, and only nodes
		// after it are tested.
		while( currentNode != null )
		{
			nextNode = (NodeImpl) currentNode.getFirstChild();
			if( nextNode == null )
			{
				// No children.
				if( currentNode == rootNode )
					return null;

				nextNode = (NodeImpl) currentNode.getNextSibling();
			}
			// Go back up through the ancestors; reaching rootNode ends the walk rather than moving
			// into the root's siblings.
			while( nextNode == null )
			{
				// Last sibling at the current level.
				currentNode = (NodeImpl) currentNode.getParentNode();
				if( currentNode == rootNode )
					return null;

				nextNode = (NodeImpl) currentNode.getNextSibling();
			}
			currentNode = nextNode;
			if( currentNode.getNodeType() == Node.ELEMENT_NODE )
			{
				// Matching uses ExpandedQName.equals against the element's expanded name, not its
				// tag text.
				if( currentNode.getExpandedName().equals( qName ) )
					return currentNode;
			}
		}

		return null;
	}

	/**
	* item
	*
	* If the index is greater then the size of the currently found list then
	* go looking for more nodes that match the expanded name. If the index is less
	* then the size of the list then we hit the cache, otherwise if its
	* equal to the size of the list then return null.
	*
	* @param index	int index into the list to get the node
	*
	* @return Node
	*
	* @see org.w3c.dom.NodeList#item
	*/
	public Node item( int index )
	{
		// Were there any changes below this point. If there were
		// just re-get the list.
		if( rootState != rootNode.getChangeCount() )
		{
			// A changed count means the subtree was edited, so all cached matches are dropped
			// before anything is looked up.
			nodeList.clear();
			rootState = rootNode.getChangeCount();
		}

		NodeImpl currentNode;

		// Compute the size if needed, we could do so for just one item().
		int curSize = nodeList.size();
		if( index >= curSize )
		{
			// Get to where we left off (instead of starting at the root again).
			currentNode = ( curSize > 0 )
				? (NodeImpl) nodeList.get( curSize - 1 )
				: null;

			if( currentNode == null )
				currentNode = rootNode;

			// Each call to next() resumes after the last cached match, so earlier nodes are never
			// walked twice.
			while( ( currentNode != null ) && ( index >= curSize ) )
			{
				currentNode = next( currentNode );
				if( currentNode != null )
				{
					nodeList.add( currentNode );
					curSize++;
				}
			}
		}

		// Out-of-range and negative indexes give null instead of throwing.
		return ( index < curSize ) ? (Node)nodeList.get( index ) : null;
	}

	private final NodeImpl rootNode;
	private List nodeList;
	private int rootState;
	private final ExpandedQName qName;
}
