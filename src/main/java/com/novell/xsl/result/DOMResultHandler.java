package com.novell.xsl.result;

import com.novell.xml.dom.AttrImpl;
import com.novell.xml.dom.DOMUtil;
import com.novell.xml.util.ExpandedQName;
import com.novell.xml.util.NamespaceName;
import com.novell.xml.util.NamespaceStack;
import com.novell.xml.util.XMLUtil;
import com.novell.xml.xpath.XPathAttributeNode;
import com.novell.xsl.debug.Assert;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
*
* DOMResultHandler is a class for generating output to a XML Document
* Object Model data structure.
*
***
**/
public class DOMResultHandler implements ResultHandler, DOMResult
{
	/**
	*
	* Receive notification of the start of the document.
	*
	***
	* @exception com.novell.xsl.result.ResultException general
	*	result processing exception
	*
	**/
	public void
	startDocument()
		throws ResultException
	{
		// Every existing child is removed first, so a document reused for a second run starts
		// empty.
		Node child;
		
		while ((child = document.getFirstChild()) != null)
			document.removeChild(child);

		// Building starts at the document node, and endDocument checks that balanced calls have
		// brought it back here.
		currentNode = document;
	}

	/**
	*
	* Receive notification of the end of the document.
	*
	***
	* @exception com.novell.xsl.result.ResultException general
	*	result processing exception
	*
	**/
	public void
	endDocument()
		throws ResultException
	{
		// Each endElement moves up exactly one parent, so this holds only when every startElement
		// was matched.
		Assert.assertCondition(currentNode == document,
			"too few calls to endElement");
	}

	/**
	*
	* Receive notification of the beginning of an element.
	*
	***
	* @param name element name
	* @param namespaceURI namespace URI
	*
	* @exception com.novell.xsl.result.IllegalNameException an illegal character
	*	sequence was included in a name
	* @exception com.novell.xsl.result.IllegalNodeException a node of the specified
	*	type cannot be created at the current point
	* @exception com.novell.xsl.result.ResultException general result processing
	*	exception
	*
	**/
	public void
	startElement(String name, String namespaceURI)
		throws com.novell.xsl.result.IllegalNameException,
		com.novell.xsl.result.IllegalNodeException,
		com.novell.xsl.result.ResultException
	{
		Node newElement = null;
		
		try {
			// This flag is fixed in the constructor and decides between namespace-aware and plain
			// DOM creation for every node.
			if (isLevel2DOM) {
				/* unprefixed names without a namespace are created
				 * with a null namespace URI */
				if ((namespaceURI.length() == 0) && (name.indexOf(':') == -1))
					namespaceURI = null;
				// A prefixed name keeps whatever URI it was given. Only the unprefixed case with
				// an empty URI is changed to null.
				newElement = document.createElementNS(namespaceURI, name);
			} else
				newElement = document.createElement(name);
			// appendChild returns the appended node, so the new element becomes current. The
			// namespace scope is pushed only after the append succeeds, which keeps the stack and
			// the tree in step when the append throws.
			currentNode = currentNode.appendChild(newElement);
			currentNamespaces.push();
			// The element is written in its own namespace: its prefix is declared where the scope
			// binds it to another, as xmlns="" for an element in no namespace inside a default one.
			String prefix = XMLUtil.getPrefix(name);
			NamespaceName inScope = currentNamespaces.getNamespaceName(prefix);
			if (inScope == null || !inScope.equals(new NamespaceName(namespaceURI)))
				namespace(prefix, new NamespaceName(namespaceURI));
		} catch (org.w3c.dom.DOMException e) {
			// HIERARCHY_REQUEST_ERR means the element is not allowed at this point, for example a
			// second element directly under the document.
			if (e.code == org.w3c.dom.DOMException.HIERARCHY_REQUEST_ERR)
				throw new IllegalNodeException();
			else
			if (e.code == org.w3c.dom.DOMException.INVALID_CHARACTER_ERR)
				throw new IllegalNameException();
			else
				throw new ResultException(e);
		}
	}

	/**
	*
	* Receive notification of the end of an element.
	*
	***
	* @param name element name
	*
	* @exception com.novell.xsl.result.ResultException general result processing
	*	exception
	*
	**/
	public void
	endElement(String name)
		throws ResultException
	{
		// This guard stops getParentNode from climbing above the document, where it would return
		// null.
		Assert.assertCondition(currentNode != document,
			"too many calls to endElement");
		
		currentNode = currentNode.getParentNode();

		// This pops the scope pushed by the matching startElement.
		currentNamespaces.pop();
	}

	/**
	*
	* Receive notification of an attribute.
	*
	***
	* @param name attribute name
	* @param value attribute value
	*
	* @exception com.novell.xsl.result.AttributeAfterChildException attribute nodes
	*	cannot be added after a child has been added
	* @exception com.novell.xsl.result.IllegalNameException an illegal character
	*	sequence was included in a name
	* @exception com.novell.xsl.result.IllegalNodeException a node of the specified
	*	type cannot be created at the current point
	* @exception com.novell.xsl.result.ResultException general result processing
	*	exception
	*
	**/
	public void
	attribute(String name, String value)
		throws com.novell.xsl.result.AttributeAfterChildException,
		com.novell.xsl.result.IllegalNameException,
		com.novell.xsl.result.IllegalNodeException,
		com.novell.xsl.result.ResultException
	{
		try {
			// The cast fails when the current node is the document. That failure is reported as
			// IllegalNodeException below.
			Element element = (Element)currentNode;
			// Attributes must come before any child of the element.
			if (element.hasChildNodes())
				throw new AttributeAfterChildException();
			String namespaceURI = null;
			int index = name.indexOf(':');
			// A prefixed, non-xmlns attribute is compared by expanded name, so a:x and b:x bound
			// to the same URI count as one attribute. The earlier one is removed, and the later
			// name and value take its place.
			if ((index != -1) && !name.startsWith("xmlns:")) {
				NamedNodeMap attrs = element.getAttributes();
				int len = attrs.getLength();
				ExpandedQName newName  = new ExpandedQName(name, element);
				namespaceURI = newName.getNamespaceURI();
				if (len > 0) {
					for (int i = 0; i < len; i++) {
						Attr attr = (Attr)attrs.item(i);
						Node nsAttr = attr;
						// Attributes from other DOM implementations are wrapped together with
						// their owner element before their expanded name is taken.
						if (!(attr instanceof AttrImpl))
							nsAttr = new XPathAttributeNode(attr, element);
						if (newName.equals(DOMUtil.getExpandedName(nsAttr))) {
							element.removeAttributeNode(attr);
							// At most one matching attribute is removed.
							break;
						}
					}
				}
			}
			// namespaceURI is still null here for unprefixed names and for xmlns: names.
			if (isLevel2DOM)
				element.setAttributeNS(namespaceURI, name, value);
			else
				element.setAttribute(name, value);
		} catch (ClassCastException e) {
			throw new IllegalNodeException();
		} catch (org.w3c.dom.DOMException e) {
			if (e.code == org.w3c.dom.DOMException.INVALID_CHARACTER_ERR)
				throw new IllegalNameException();
			else
				throw new ResultException(e);
		}
	}

	/**
	*
	* Receive notification of character data.
	*
	***
	* @param data character data
	*
	* @exception com.novell.xsl.result.IllegalNodeException a node of the specified
	*	type cannot be created at the current point
	* @exception com.novell.xsl.result.ResultException general result processing
	*	exception
	*
	**/
	public void
	characters(String data)
		throws com.novell.xsl.result.IllegalNodeException,
		com.novell.xsl.result.ResultException
	{
		try {
			Node prevSibling = currentNode.getLastChild();
			if ((prevSibling != null) &&
				(prevSibling.getNodeType() == Node.TEXT_NODE))
				((Text)prevSibling).appendData(data);
			else
				currentNode.appendChild(document.createTextNode(data));
		} catch (org.w3c.dom.DOMException e) {
			if (e.code == org.w3c.dom.DOMException.HIERARCHY_REQUEST_ERR)
				throw new IllegalNodeException();
			else
				throw new ResultException(e);
		}
	}

	/**
	*
	* Receive notification of a processing instruction.
	*
	***
	* @param target processing instruction target
	* @param value processing instruction data
	*
	* @exception com.novell.xsl.result.IllegalNameException an illegal character
	*	sequence was included in a name
	* @exception com.novell.xsl.result.IllegalNodeException a node of the specified
	*	type cannot be created at the current point
	* @exception com.novell.xsl.result.ResultException general result processing
	*	exception
	*
	**/
	public void
	processingInstruction(String target, String value)
		throws com.novell.xsl.result.IllegalNameException,
		com.novell.xsl.result.IllegalNodeException,
		com.novell.xsl.result.ResultException
	{
		try {
			currentNode.appendChild(document.createProcessingInstruction(target,
				value));
		} catch (org.w3c.dom.DOMException e) {
			if (e.code == org.w3c.dom.DOMException.HIERARCHY_REQUEST_ERR)
				throw new IllegalNodeException();
			else
			if (e.code == org.w3c.dom.DOMException.INVALID_CHARACTER_ERR)
				throw new IllegalNameException();
			else
				throw new ResultException(e);
		}
	}

	/**
	*
	* Receive notification of a comment.
	*
	***
	* @param value comment text
	*
	* @exception com.novell.xsl.result.IllegalNodeException a node of the specified
	*	type cannot be created at the current point
	* @exception com.novell.xsl.result.ResultException general result processing
	*	exception
	*
	**/
	public void
	comment(String value)
		throws com.novell.xsl.result.IllegalNodeException,
		com.novell.xsl.result.ResultException
	{
		try {
			currentNode.appendChild(document.createComment(value));
		} catch (org.w3c.dom.DOMException e) {
			if (e.code == org.w3c.dom.DOMException.HIERARCHY_REQUEST_ERR)
				throw new IllegalNodeException();
			else
				throw new ResultException(e);
		}
	}

	/**
	*
	* Receive notification of a namespace.
	*
	***
	* @param prefix namespace prefix
	* @param name namespace URI
	*
	* @exception com.novell.xsl.result.IllegalNodeException a node of the specified
	*	type cannot be created at the current point
	* @exception com.novell.xsl.result.ResultException general result processing
	*	exception
	*
	**/
	public void
	namespace(String prefix, NamespaceName name)
		throws com.novell.xsl.result.IllegalNodeException,
		com.novell.xsl.result.ResultException
	{
		try {
			// An xmlns attribute is written only when currentNamespaces.add returns true.
			if (currentNamespaces.add(prefix, name)) {
				Element element = (Element)currentNode;
				String attrName;
				// An empty prefix gives the default declaration "xmlns". Any other prefix gives
				// "xmlns:prefix".
				if (prefix.length() > 0)
					attrName = "xmlns:" + prefix;
				else
					attrName = "xmlns";
				// In a Level 2 DOM, namespace declarations are set in the XMLNS namespace.
				if (isLevel2DOM)
					element.setAttributeNS(NamespaceName.XMLNS_NAMESPACE.getString(),
						attrName, name.getString());
				else
					element.setAttribute(attrName, name.getString());
			}
		} catch (ClassCastException e) {
			throw new IllegalNodeException();
		} catch (org.w3c.dom.DOMException e) {
			if (e.code == org.w3c.dom.DOMException.INVALID_CHARACTER_ERR)
				throw new IllegalNameException();
			else
				throw new ResultException(e);
		}
	}

	/****
	****
	**** DOM methods
	****
	****/

	/**
	*
	* Get the DOM document for result handler.
	*
	***
	* @return document builder is using
	*
	**/
	public Document
	getDocument()
	{
		return document;
	}

	/****
	****
	**** initialization methods
	****
	****/

	/**
	*
	* Create new document handler that builds into the given DOM document.
	*
	***
	* @param document document to build into
	*
	**/
	public
	DOMResultHandler(Document document)
	{
		this.document = document;
		// The "XML" feature at version "2.0" decides whether the namespace-aware DOM methods are
		// used.
		isLevel2DOM = document.getImplementation().hasFeature("XML", "2.0");
	}

	/****
	****
	**** protected data
	****
	****/

	protected Node currentNode;

	/****
	****
	**** private data
	****
	****/

	private Document document;

	/**
	 * This holds one scope per open element. startElement pushes and endElement pops.
	 */
	private NamespaceStack currentNamespaces = new NamespaceStack();
	
	private boolean isLevel2DOM;
}
