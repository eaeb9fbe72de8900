package com.novell.xml.xpath;

import com.novell.xml.dom.DOMUtil;

import java.io.PrintWriter;

import org.w3c.dom.Node;

/**
*	Utility: A collection of handy utilities used by this toolkit.<p><hr>
*/
public final class XPathUtil
{
	/**
	* Returns the type of the node, treating CDATA sections as text nodes.
	*/
	public static short getNodeType(Node node)
	{
		short type = node.getNodeType();
		// CDATA is folded into TEXT so that callers treat both kinds as one contiguous text run.
		return type == Node.CDATA_SECTION_NODE ? Node.TEXT_NODE : type;
	}

	/**
	* Returns the string value of the node, with special treatment for Text nodes.
	*
	* @param node The node whose value should be determined.
	*/
	public static String getNodeValue(Node node)
	{
		// A null node yields "".
		if (node == null)  return "";

		String result;

		switch (getNodeType(node)) {
			case Node.DOCUMENT_NODE:
			case Node.DOCUMENT_FRAGMENT_NODE:
			case Node.ELEMENT_NODE:
				result = getStringValue(node);
				break;

			case Node.TEXT_NODE:
				// When a text node has adjacent text nodes as siblings
				// the node value is the concatenation of the sequence
				// of such nodes:
				
				Node temp = node.getPreviousSibling();
				while (temp != null && getNodeType(temp) == Node.TEXT_NODE) {
					node = temp;
					temp = node.getPreviousSibling();
				}
				temp = node.getNextSibling();
				// A single text node with no text sibling after it skips the buffer and returns
				// its own value.
				if (temp != null && getNodeType(temp) == Node.TEXT_NODE) {
					StringBuffer sb = new StringBuffer();
					do {
						sb.append(node.getNodeValue());
						node = node.getNextSibling();
					}
					while (node != null && getNodeType(node) == Node.TEXT_NODE);

					result = sb.toString();
				}
				else result = node.getNodeValue();

				break;
			
			default:
				result = node.getNodeValue();			
		}
		return result != null ? result : "";
	}

	private static String getStringValue(Node node)
	{
		Node childNode = node.getFirstChild();
		// This is a fast path for childless nodes, which avoids allocating the buffer.
		if (childNode == null)  return "";

		StringBuffer buffer = new StringBuffer(256);
		getStringValue(node, buffer);
		return buffer.toString();
	}

	private static void getStringValue(Node node, StringBuffer buffer)
	{
		Node childNode = node.getFirstChild();

		while (childNode != null) {
			// Only element and text descendants add to the value; comments and processing
			// instructions are skipped.
			switch (getNodeType(childNode)) {
				case Node.ELEMENT_NODE:
					getStringValue(childNode, buffer);
					break;

				case Node.TEXT_NODE:
					buffer.append(childNode.getNodeValue());
			}

			childNode = childNode.getNextSibling();
		}
	}

	/**
	* Obtains the next sibling of the given node; for a text node, the
	* text nodes directly following it are skipped.
	*/
	public static Node getNextSibling(Node node)
	{
		short type = getNodeType(node);
		node = node.getNextSibling();
		// A run of text nodes counts as one node, so stepping from any text node leaves the whole
		// run.
		if (type == Node.TEXT_NODE)
			while (node != null && getNodeType(node) == Node.TEXT_NODE)
				node = node.getNextSibling();
		return node;
	}

	/**
	* Obtains the previous sibling of the given node, treating a run of
	* adjacent text nodes as one node starting at its first text node.
	*/
	public static Node getPreviousSibling(Node node)
	{
		short type = getNodeType(node);
		node = node.getPreviousSibling();
		if (type == Node.TEXT_NODE)
			while (node != null && getNodeType(node) == Node.TEXT_NODE)
				node = node.getPreviousSibling();
		else if (node != null && getNodeType(node) == Node.TEXT_NODE)
			while (node.getPreviousSibling() != null
				&& getNodeType(node.getPreviousSibling()) == Node.TEXT_NODE)
				node = node.getPreviousSibling();
		return node;
	}

	/**
	* Wraps a call to <code>Class.forName()</code> and returns the resulting
	* <code>Class</code> object.
	* <p>
	* A <code>ClassNotFoundException</code> is rethrown as a
	* <code>RuntimeException</code>.
	*
	* @param	className	The name of the class to load.
	*
	* @see	java.lang.Class
	*/
	public static Class doGetClass(String className)
	{
		try {
			return Class.forName(className);
		}
		catch (ClassNotFoundException e) {
			// Only the message is kept; the original exception is not chained as the cause.
			throw new RuntimeException(e.getMessage());
		}
	}

	/**
	* Given the specified node, returns a text description of the node.
	*
	* @param node The node to describe.
	*/
	public static String describeNode(Node node)
	{
		// Node type -1 marks a namespace node
		if (node.getNodeType() == -1) {
			return "<xmlns"
				+ (node.getNodeName().length() > 0 ? ":" : "")
				+ node.getNodeName()
				+ "=\""
				+ node.getNodeValue()
				+ "\">";
		}
		else return DOMUtil.describeNode(node);
	}

	/**
	 * Dumps an object to a writer at the given indent level, for trace/debugging purposes.
	 *
	 * @see	Expression#dump
	 */
	public static void dump(Object obj, PrintWriter writer, int indent)
	{
		for (int i = 0; i < indent; i++)
			writer.print("\t");
		writer.println(obj.toString());
	}

	private XPathUtil(){}
}
