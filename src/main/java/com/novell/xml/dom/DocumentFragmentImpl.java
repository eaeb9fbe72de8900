package com.novell.xml.dom;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Node;

public class DocumentFragmentImpl
	extends NodeImpl
	implements DocumentFragment
{
	/**
		* Get the name of this node.
		* @return The node name.
		*/
	public String getNodeName()
	{
		return "#document-fragment";
	}

	/**
		* Get the type code for this node.
		* @return The node type.
		*/
	public short getNodeType()
	{
		return Node.DOCUMENT_FRAGMENT_NODE;
	}

	/**
	 * Get whether the document order assigned to nodes is current
	 */
	public boolean isOrderCurrent() {
		// The order is current while the change count recorded at the last numbering still
		// matches. The value -1 forces renumbering.
		return (orderChangeCount == changeCount);
	}

	/**
	 * Set whether the document order assigned to nodes is current
	 */		
	public void setOrderCurrent(boolean curr) {
		if (curr)
			orderChangeCount = changeCount;		
		else
			orderChangeCount = -1;
	}

	/**
	 * Update the document order of all the nodes in the subtree
	 */
	public void updateDocumentOrder() {
		// Numbers the fragment and its nodes in preorder starting from 0. Element attributes are
		// numbered through ElementImpl, which returns the next free number.
		int count = 0;

		if (orderChangeCount == changeCount)
			return;

		NodeImpl curr = this;

		while (curr != null) {
			curr.setDocumentOrder(count++);

			if (curr.getNodeType() == ELEMENT_NODE)
				count = ((ElementImpl) curr).updateDocumentOrder(count);

			if (curr.hasChildNodes())
				curr = (NodeImpl) curr.getFirstChild();
			else if (curr.getNextSibling() != null)
				curr = (NodeImpl) curr.getNextSibling();
			else {
				// Climbs ancestors until one has a next sibling. Reaching null ends the walk. The
				// climb can pass above this fragment if the fragment has a parent.
				while (true)
				{
					curr = (NodeImpl) curr.getParentNode();

					if (curr != null && curr.getNextSibling() != null)
					{
						curr = (NodeImpl) curr.getNextSibling();
						break;
					}

					if (curr == null)
						break;
				}
			}
		}

		setOrderCurrent(true);
	}

	/**
	 *  Constructs a document fragment node.
	 */
	protected DocumentFragmentImpl(DocumentImpl owner)
	{
		super(owner, null, null);
	}

	/**
	 * Set when document-order is set to the node and all its descendants
	 */
	private int orderChangeCount = -1;
}
