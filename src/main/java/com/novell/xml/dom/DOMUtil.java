package com.novell.xml.dom;

import com.novell.util.URIResolver;
import com.novell.xml.util.ExpandedQName;
import com.novell.xml.util.NamespaceName;
import com.novell.xml.util.StylesheetAssociation;
import com.novell.xml.util.XMLUtil;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Stack;

import org.w3c.dom.Attr;
import org.w3c.dom.CharacterData;
import org.w3c.dom.DOMException;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;

/**
 * This class contains selected utility routines for W3C DOM support
 * missing from the standard interface.
 */
public final class DOMUtil {
	/**
	 * Prints a DOM document.
	 * A <code>DOMWriter</code> is created to perform the operation.
	 *
	 * @param writer
	 *	Writer on which the document will be printed.
	 * @param doc
	 *	Document to be printed.
	 */
	public static void printDocument(Writer writer, Document doc) throws IOException {
		DOMWriter dw = new DOMWriter(doc, writer);
		dw.write();
		writer.flush();
	}

	/**
	 * Pretty-prints a DOM document with indentation enabled.
	 * A <code>DOMWriter</code> is created to perform the operation.
	 *
	 * @param writer
	 *	Writer on which the document will be printed.
	 * @param doc
	 *	Document to be printed.
	 */
	public static void printDocumentWithFormat(Writer writer, Document doc) throws IOException {
		DOMWriter dw = new DOMWriter(doc, writer);
		dw.setIndent(true);
		dw.write();
		writer.flush();
	}

	/**
	 * Prints a fragment of a DOM document.
	 * A <code>DOMWriter</code> is created to perform the operation.
	 *
	 * @param writer
	 *	Writer on which the fragment will be printed.
	 * @param fragment
	 *	Node to be printed.
	 */
	public static void printFragment(Writer writer, Node fragment) throws IOException {
		DOMWriter dw = new DOMWriter(fragment, writer);
		dw.write();
		writer.flush();
	}

	/**
	 * Strips nodes from the DOM tree that constitute extraneous whitespace.
	 * Nodes are only stripped if they are text nodes containing no
	 * non-whitespace characters.  For a definition of whitespace, see
	 * {@link XMLUtil#isXMLWhitespace XMLUtil.isXMLWhitespace}.
	 * This function does a depth-first traversal of the DOM tree and strips
	 * relevant nodes from it.
	 * <p>
	 * Whitespace is not stripped from beneath elements with an
	 * <code>'xml:space'</code> attribute set to <code>'preserve'</code>.
	 *
	 * @param node Root node below which whitespace will be stripped.
	 */
	public static void stripWhitespace(Node node) {
		if (node == null) {
			return;
		}

		boolean stripSpace = true;

		// Find the nearest 'xml:space' setting on the node or its ancestors.

		for (Node n2 = node; n2 != null; n2 = n2.getParentNode()) {
			if (n2.getNodeType() == Node.ELEMENT_NODE) {
				String xmlSpace = ((Element)n2).getAttribute("xml:space");

				// An empty attribute value is treated as no setting, so the search continues
				// outward.
				if (xmlSpace.length() > 0) {
					// Any value other than "preserve", including "default", turns stripping on.
					stripSpace = !xmlSpace.equals("preserve");
					break;
				}
			}
		}

		// Now do a depth-first traversal of the DOM tree starting with `node'.
		// Strip whitespace nodes where appropriate, and set stripSpace
		// correctly when 'xml:space' is encountered.

		Stack restoreSpace = new java.util.Stack();

		// The walk is iterative rather than recursive, so deep trees cost stack entries only for
		// elements, not call frames.
		for (Node thisNode = node; thisNode != null; ) {
			boolean removeIt = false;
			int nodeType = thisNode.getNodeType();

			// Save the current setting before an element's 'xml:space'
			// changes it, so it can be restored when the element is left.

			if (nodeType == Node.ELEMENT_NODE) {
				restoreSpace.push(stripSpace  ? Boolean.TRUE
									: Boolean.FALSE);
				String xmlSpace = ((Element)thisNode).getAttribute("xml:space");

				// The new setting applies to this element and its descendants until the saved
				// value is popped on leaving it.
				if (xmlSpace.length() > 0) {
					stripSpace = !xmlSpace.equals("preserve");
				}
			}
			else if (nodeType == Node.TEXT_NODE) {

				// Join the contiguous text nodes following this one, so the
				// whole run of text is tested for whitespace at once.

				Node next = thisNode.getNextSibling();

				// Adjacent text nodes are merged into this one before testing, so a run split
				// across several nodes, such as "  " followed by "x", is kept rather than partly
				// stripped.
				while (next != null) {
					if (next.getNodeType() == Node.TEXT_NODE) {
						((CharacterData)thisNode).appendData(next.getNodeValue());
						// After each removal the next sibling is read again from this node, since
						// the removed sibling no longer links onward.
						thisNode.getParentNode().removeChild(next);
						next = thisNode.getNextSibling();
					}
					else {
						next = null;	// terminate the while loop
					}
				}

				// CDATA sections are not TEXT_NODE here, so they are never merged or stripped.
				if (stripSpace == true &&
						XMLUtil.isXMLWhitespace(thisNode.getNodeValue()) == true) {
					removeIt = true;
				}
			}

			// Now find the next node in the depth-first traversal.

			Node visited = thisNode;

			// The visited node is recorded before moving on and removed only afterwards, because
			// removing it first would lose its next sibling and parent needed to continue the
			// walk.
			if (thisNode.hasChildNodes() == false) {

				// Climb up until a node with a next sibling is found.

				while (thisNode != null && thisNode != node) {

					// If we're leaving an element, restore stripSpace to
					// what it was before the element was encountered.

					if (thisNode.getNodeType() == Node.ELEMENT_NODE) {
						// Every element pushes one entry on entry, and each is popped exactly once
						// when the climb leaves it, so the stack stays balanced; an element with
						// children pops later, when the climb passes back through it.
						stripSpace =
						  ((Boolean)restoreSpace.pop()).booleanValue();
					}

					if (thisNode.getNextSibling() != null) {
						thisNode = thisNode.getNextSibling();
						break;
					}

					thisNode = thisNode.getParentNode();
				}

				// If we've worked our way back to the start, the traversal
				// is complete.

				thisNode = thisNode == node ? null : thisNode;
			}
			else {
				thisNode = thisNode.getFirstChild();
			}

			// The next node has been found, so the visited node can be
			// removed safely if it should be stripped.

			if (removeIt == true) {
				// Removal happens after the next node is chosen; the next node is never the
				// removed one, since a whitespace text node has no children and the walk has
				// already moved past it.
				visited.getParentNode().removeChild(visited);
			}
		}
	}

	/**
	 * Creates a short textual description of a node.
	 * The description contains an XML representation of the node,
	 * with node values limited to the first 50 characters.
	 *
	 * @param node The node about which a description is desired.
	 * @return String containing a textual description of a node.
	 */
	public static String describeNode(Node node) {
		// Attribute values are not shortened to 50 characters, unlike comments, instructions and
		// text.
		switch (node.getNodeType()) {
		case Node.ATTRIBUTE_NODE:
			return "@" + node.getNodeName() + " = \"" + node.getNodeValue() + "\"";
		case Node.COMMENT_NODE:
			return "<!--" + XMLUtil.escape(node.getNodeValue(), 50) + "-->";
		case Node.DOCUMENT_NODE:
			return "/";
		case Node.ELEMENT_NODE: {
			String rep = "<" + node.getNodeName() + ">";
			NamedNodeMap atts = node.getAttributes();

			if (atts != null) {
				for (int i = 0; i < atts.getLength(); i++) {
					rep += " " + describeNode(atts.item(i));
				}
			}

			return rep;
		}
		case Node.PROCESSING_INSTRUCTION_NODE:
			return "<?" + node.getNodeName()
			       + " " + XMLUtil.escape(node.getNodeValue(), 50) + "?>";
		case Node.TEXT_NODE:
		case Node.CDATA_SECTION_NODE:
			return XMLUtil.quote(node.getNodeValue(), 50);
		default:
			return "?? node(" + node.getNodeType() + ")";
		}
	}

	/**
	 * Extracts the expanded name from a DOM node.
	 * If a DOM extension is being used, the expanded name will be extracted
	 * efficiently.  If a standard DOM is being used, the namespace prefix
	 * in the node name is used to generate the expanded name.
	 *
	 * @param node  DOM node for which an expanded name is desired.
	 * @return      The expanded name of the node.
	 */
	public static ExpandedQName getExpandedName(Node node) {
		// This DOM stores expanded names on its nodes, so no prefix lookup is needed.
		if (node instanceof NodeImpl) {
			return ((NodeImpl)node).getExpandedName();
		}

		int nodeType = node.getNodeType();
		String nodeName = node.getNodeName();

		// Namespace declarations are named without a namespace, since their prefix is not a bound
		// namespace prefix.
		if (nodeType == Node.ELEMENT_NODE
				|| nodeType == Node.ATTRIBUTE_NODE && !XMLUtil.isNamespaceDecl(nodeName)) {
			return new ExpandedQName(node);
		}
		else {
			return new ExpandedQName("", nodeName, "");
		}
	}

	/**
	 * Return the local name of a DOM <code>Node</code>, i.e. its node name
	 * less the namespace prefix.
	 *
	 * @param node DOM <code>Node</code> for which the local name is desired.
	 * @return The name of the <code>Node</code> less the namespace prefix.
	 *
	 * @see #getExpandedName getExpandedName
	 * @see XMLUtil#getLocalName XMLUtil.getLocalName
	 * @see org.w3c.dom.Node#getNodeName Node.getNodeName
	 */
	public static String getLocalName(Node node) {
		return XMLUtil.getLocalName(node.getNodeName());
	}

	/**
	 * Return the namespace name of a DOM <code>Node</code>.  The
	 * <code>Node</code> should be an element, attribute, processing
	 * instruction or namespace declaration.
	 *
	 * @param node DOM node for which the namespace name is desired.
	 * @return The namespace name of the <code>Node</code>.
	 *
	 * @see #getExpandedName getExpandedName
	 * @see NamespaceName
	 */
	public static NamespaceName getNamespaceName(Node node) {
		if (node instanceof NodeImpl) {
			return ((NodeImpl)node).getExpandedName().getNamespaceName();
		}

		String prefix = XMLUtil.getPrefix(node.getNodeName());

		// An attribute without a prefix is in no namespace, unlike an element, which takes the
		// default namespace.
		if (prefix.length() == 0 && node.getNodeType() == Node.ATTRIBUTE_NODE) {
			return NamespaceName.NULL_NAMESPACE;
		}
		else {
			// The prefix may be unbound, in which case a null URI is passed on.
			return new NamespaceName(getURIforNSPrefix(prefix, node));
		}
	}

	/**
	 * Returns the namespace URI associated with the specified prefix.
	 * If the prefix is the empty string, then the default namespace is
	 * used, i.e., the function will return the namespace URI bound to the
	 * <code>xmlns</code> attribute.  If there is no such attribute, the
	 * return value is the empty string.  The special prefix
	 * <code>"xml"</code> is always bound to <code>
	 * "http://www.w3.org/XML/1998/namespace"</code>.
	 *
	 * @param prefix The specified namespace prefix.
	 * @param nd	 The node search should be rooted at
	 * @return String namespace URI, or null if the prefix is undefined.
	 */
	public static String getURIforNSPrefix(String prefix, Node nd) {
		String uri;

		// The xml prefix is answered before any lookup because it needs no declaration in the
		// document.
		if (prefix.equals("xml")) {

			// Namespace prefix xml is always bound in XML documents
			uri = NamespaceName.XML_NAMESPACE.getString();

			return uri;
		}

		// Find the element whose namespace declarations in scope for this node.

		Element e = null;
		boolean novellNodeImpl = false;

		if (nd instanceof NodeImpl) {
			novellNodeImpl = true;
		}

		String nsprefix = prefix.length() == 0 ? "xmlns"
											   : "xmlns:" + prefix;

		for ( ; nd != null; nd = nd.getParentNode()) {
			if (nd.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}

			// For this DOM the first element found answers the query outright, with null when the
			// prefix is absent from its namespace map, so outer elements are not searched.
			if (novellNodeImpl) {
				NamedNodeMap namespaces = ((ElementImpl)nd).getNamespaces();

				Node namespace = namespaces.getNamedItem(prefix);

				return namespace != null ? namespace.getNodeValue() : null;
			}
			else {
				e = (Element)nd;
			}

			// Plain DOM nodes are searched outward element by element, and the innermost
			// declaration of the prefix wins.
			Attr a = e.getAttributeNode(nsprefix);

			if (a != null) {
				uri = a.getValue();

				return uri;
			}
		}

		// Reference comparison works because nsprefix is the literal "xmlns" only when the prefix
		// was empty; the concatenated form is always a distinct string.
		if (nsprefix == "xmlns") {
			// An unbound default namespace yields the empty string, while an unbound named prefix
			// yields null.
			return "";
		}
		else {
			return null;
		}
	}

	/**
	 * Returns the namespace prefix associated with the specified namespace
	 * URI, or the empty string if there is no prefix.
	 * If there are multiple namespaces declared, then the innermost
	 * definition is returned.  If the URI is not declared at all,
	 * <code>null</code> is returned.  Note that if the prefix has been
	 * rebound to another URI, the outer declaration is shadowed and is
	 * not returned.
	 *
	 * @param namespaceURI The namespace URI.
	 * @param nd	 The node search should be rooted at
	 * @return String namespace prefix.
	 */
	public static String getPrefixforNSURI(String namespaceURI, Node nd) {
		String prefix = null;

		if (namespaceURI.equals(NamespaceName.XML_NAMESPACE.getString())) {

			// Namespace prefix xml is always bound in XML documents
			return "xml";
		}

		boolean novellNodeImpl = nd instanceof NodeImpl;

		// Prefixes found are checked against the scope of the starting node.

		Node scopeNode = nd;

		// Go up the chain of elements until we find one with the namespace
		// name declared.

		while (nd != null) {
			if (nd.getNodeType() == Node.ELEMENT_NODE) {
				if (novellNodeImpl) {
					ElementImpl e = (ElementImpl)nd;
					NamedNodeMap namespaces = e.getNamespaces();
					Node namespace;
					boolean found = false;

					//find the node within the hashtable
					//which has the innermost declaration
					for (int i = 0; (namespace = namespaces.item(i)) != null;
							i++) {
						// A declaration counts only if it is still the one returned for its own
						// prefix, so a prefix rebound to another URI is skipped.
						if (namespace.getNodeValue().equals(namespaceURI)
								&& namespace == namespaces.getNamedItem(namespace.getNodeName())) {
							found = true;
							break;
						}
					}

					// For this DOM the nearest element decides the result; no outer element is
					// consulted.
					if (found == true) {
						return namespace.getNodeName();
					}
					else {
						return null;
					}
				}
				else {
					Element e = (Element)nd;
					NamedNodeMap attrs = e.getAttributes();
					Node nsnode;
					boolean found = false;

					//find the node within the hashtable
					//which has the innermost declaration
					for (int i = 0; (nsnode = attrs.item(i)) != null; i++) {
						String name = nsnode.getNodeName();

						if (XMLUtil.isNamespaceDecl(name) == true
								 && nsnode.getNodeValue().equals(namespaceURI)) {

							//check it's not in a different scope
							prefix = name.indexOf(':') >= 0 ? XMLUtil.getLocalName(name) : "";

							// Each candidate prefix is resolved again from the starting node, so a
							// prefix shadowed by an inner rebinding is rejected.
							String uri = getURIforNSPrefix(prefix, scopeNode);

							// getURIforNSPrefix may return null for an unbound prefix, hence the
							// null check before comparing.
							if (uri != null && uri.equals(namespaceURI)) {

								//we found a definition in scope
								found = true;

								break;
							}
						}
					}

					if (found == true) {
						return prefix;
					}
				}
			}

			nd = nd.getParentNode();
		}

		return null;
	}

	/**
	 * Uses the ID attribute of an element to find that element.
	 * This function calls the <code>DocumentImpl.findElementById</code>
	 * function.
	 *
	 * @param doc  Document the element is contained within.
	 * @param name Value of the ID attribute of the element.
	 * @return  The element associated with that ID.
	 * @see com.novell.xml.dom.DocumentImpl#findElementById DocumentImpl.findElementById
	 */
	public static Element getElementByID(Document doc, String name) {
		// Only this DOM's documents can look up IDs; any other document yields null.
		if (doc != null && doc instanceof DocumentImpl) {
			return ((DocumentImpl)doc).findElementById(name);
		}
		else {
			return null;
		}
	}

	/**
	 * Returns all the stylesheet associations defined in the document prolog.
	 * These are the <code>xml-stylesheet</code> processing instructions.  A
	 * {@link com.novell.xml.util.StylesheetAssociation} object is constructed
	 * for each stylesheet association encountered in the prolog.  The
	 * stylesheet associations are returned in an array, which is empty if
	 * no stylesheets are associated with the document.
	 * <p>
	 * The base represents the resource within the context of which URIs
	 * to the stylesheet should be resolved.  If the base is null, the
	 * document's own base URI is used where available.
	 *
	 * @param document  The document of interest.
	 * @param base      The base to use for the URI resolution, if possible.
	 *
	 * @return the stylesheet associations defined in the document prolog.
	 *
	 * @see com.novell.xml.util.StylesheetAssociation
	 */
	public static StylesheetAssociation[] getStylesheetAssociations(Document document, String base) {
		Node current = document.getFirstChild();
		List result = new ArrayList();

		// Only the prolog is scanned; the loop stops at the document element, so instructions
		// after it are ignored.
		while (current != null && current.getNodeType() != Node.ELEMENT_NODE) {

			// We are only interested in processing instructions that
			// associate a stylesheet with the document.

			if (current.getNodeType() != Node.PROCESSING_INSTRUCTION_NODE
					 || !((ProcessingInstruction)current).getTarget().
					 equals("xml-stylesheet")) {
				current = current.getNextSibling();
				continue;
			}

			// We know we have an xml-stylesheet PI, so get the options.

			ProcessingInstruction spi = (ProcessingInstruction)current;
			String opt = spi.getData();
			String href, type, title, media, chset, alt;

			href = XMLUtil.getPseudoAttribute(opt, "href");
			type = XMLUtil.getPseudoAttribute(opt, "type");
			title = XMLUtil.getPseudoAttribute(opt, "title");
			media = XMLUtil.getPseudoAttribute(opt, "media");
			chset = XMLUtil.getPseudoAttribute(opt, "charset");
			alt = XMLUtil.getPseudoAttribute(opt, "alternate");
			// Any value other than exactly "yes" is treated as "no".
			alt = alt.equals("yes") ? "yes" : "no";

			// Take a stab at resolving the URI relative to its base.
			String baseURI = null;

			// An explicit base overrides the document's own base URI; a foreign DOM without a base
			// passes null to the resolver.
			if (base != null) {
				baseURI = base;
			}
			else if (document instanceof NodeImpl) {
				baseURI = ((NodeImpl)document).getBaseURI();
			}

			href = URIResolver.resolveURI(href, baseURI);

			StylesheetAssociation stylesheet =
			  new StylesheetAssociation(href, type, title, media, chset,
										alt.equals("yes"));

			result.add(stylesheet);

			// Only keep processing if there are more PIs to check.

			current = current.getNextSibling();
		}

		StylesheetAssociation[] stylesheets =
		  new StylesheetAssociation[result.size()];

		result.toArray(stylesheets);

		return stylesheets;
	}

	/**
	 * Return a deep copy of a document's document node.
	 * This method creates a new document, copies the doctype with its
	 * notations and entities, and then imports all other children of the
	 * source document deeply.
	 *
	 * @param doc      The source document to clone.
	 * @return Document A deep clone of doc's document node.
	 */
	public static Document cloneDocument(Document doc) throws DOMException {
		if (doc == null) {
			return null;
		}

		Node tmp;
		DocumentType doctype = null;
		DocumentImpl newDoc = null;
		DocumentType oldDoctype;
		DOMImplementation domImpl =
		  DOMImplementationImpl.getDOMImplementation();

		// Clone doctype

		oldDoctype = doc.getDoctype();

		if (oldDoctype != null) {
			doctype = domImpl.createDocumentType(oldDoctype.getName(),
												 oldDoctype.getPublicId(),
												 oldDoctype.getSystemId());
			// The new document is created with the copied doctype so the notation and entity maps
			// can be filled before other children are imported.
			newDoc = (DocumentImpl)domImpl.createDocument(null, null, doctype);
			// Smart namespace handling is enabled on the new document in both branches.
			newDoc.setSmartNS(true);

			// process notations
			NamedNodeMap oldMap = oldDoctype.getNotations();
			NamedNodeMap newMap = doctype.getNotations();

			for (int i = 0; (tmp = oldMap.item(i)) != null; i++) {
				newMap.setNamedItem(newDoc.importNode(tmp, true));
			}

			// process entites
			oldMap = oldDoctype.getEntities();
			newMap = doctype.getEntities();

			for (int i = 0; (tmp = oldMap.item(i)) != null; i++) {
				newMap.setNamedItem(newDoc.importNode(tmp, true));
			}
		}
		else {
			newDoc =
			  (DocumentImpl)domImpl.createDocument(null, null, null);
			newDoc.setSmartNS(true);
		}

		// Clone the rest of the document
		for (Node kid = doc.getFirstChild(); kid != null;
				kid = kid.getNextSibling()) {
			// The doctype is skipped here because it was already recreated above.
			if (kid.getNodeType() != Node.DOCUMENT_TYPE_NODE) {
				newDoc.appendChild(newDoc.importNode(kid, true));
			}
		}

		return newDoc;
	}

	/**
	 * Verify that namespace prefix, URI and DOM node info all agree.
	 * Elements and attributes are checked, as are the attributes and
	 * descendants of elements, entities, entity references, documents
	 * and document fragments.
	 *
	 * @param node The node to check.
	 * @return <code>true</code> if the namespace information agrees,
	 *		<code>false</code> otherwise or if an error occurs.
	 */
	public static boolean checkNamespacesAgree(Node node) {
		// Any exception, such as a cast or null failure on an unusual node, makes the result false
		// rather than propagating.
		try {
			int nodeType = node.getNodeType();

			// Start with any element/attribute bindings at this node

			if (nodeType == Node.ATTRIBUTE_NODE ||
					 nodeType == Node.ELEMENT_NODE) {

				String nodeLocalName = node.getLocalName();

				// Nodes created without namespace support have no local name and fail the check.
				if (nodeLocalName == null) {
					return false;
				}

				// Namespace declarations themselves are not checked.

				if (nodeType != Node.ATTRIBUTE_NODE
						|| !XMLUtil.isNamespaceDecl(node.getNodeName())) {
					// The URI the prefix is bound to by the declarations in scope.
					NamespaceName nsName = new ExpandedQName(node).getNamespaceName();

					// A mismatch is tolerated only when the DOM has no URI and the prefix resolved
					// to the unknown-namespace marker.
					if (!nsName.equals(new NamespaceName(node.getNamespaceURI()))) {

						// A null namespace URI is accepted for an unknown namespace
						if (node.getNamespaceURI() != null
								|| !nsName.equals("#{Unknown}#")) {
							return false;
						}
					}
				}
			}

			switch (nodeType) {
				case Node.ELEMENT_NODE:

					// Check any namespace bindings on this element's list of
					// attributes, then fall through to check the children.
					NamedNodeMap attributes = node.getAttributes();
					Node attribute;

					// The index is advanced inside the item call, and the loop ends when item
					// returns null past the last attribute.
					for (int i = 0; (attribute = attributes.item(i++)) != null; ) {
						if (!checkNamespacesAgree(attribute)) {
							return false;
						}
					}
				// Elements fall through into this case on purpose, so their children are checked
				// after their attributes.
				case Node.ENTITY_REFERENCE_NODE:
				case Node.ENTITY_NODE:
				case Node.DOCUMENT_NODE:
				case Node.DOCUMENT_FRAGMENT_NODE:
					for (Node child = node.getFirstChild(); child != null;
							child = child.getNextSibling()) {
						if (!checkNamespacesAgree(child)) {
							return false;
						}
					}
					break;
				default:
					break;
			}
		}
		catch (Exception e) {

			// Any failure means the namespaces cannot be shown to agree

			return false;
		}

		return true;
	}

	/**
	 * Adds namespace declarations so that the namespace prefixes of
	 * elements and attributes resolve to their DOM namespace URIs.
	 * Where a prefix for the URI is already in scope, the node's prefix is
	 * set to it; otherwise a declaration is added to the owning element.
	 * Attributes and descendants of elements, entities, entity references,
	 * documents and document fragments are processed as well.
	 *
	 * @param node The node to update.
	 * @return <code>true</code> if namespaces were set, <code>false</code>
	 * 		otherwise
	 */
	public static boolean addNamespaceDecls(Node node) {
		boolean changeMade = false;
		int nodeType = node.getNodeType();

		// Start with any element/attribute bindings at this node

		if (nodeType == Node.ATTRIBUTE_NODE ||
				 nodeType == Node.ELEMENT_NODE) {

			String namespaceURI = node.getNamespaceURI();

			// Namespace declarations themselves are left alone.

			if (namespaceURI != null
					&& (nodeType != Node.ATTRIBUTE_NODE
						|| !XMLUtil.isNamespaceDecl(node.getNodeName()))) {

				// Does the prefix->uri binding for this element/attribute
				// agree with the DOM namespace URI?

				NamespaceName NSName = new ExpandedQName(node).getNamespaceName();

				if (!NSName.equals(new NamespaceName(node.getNamespaceURI()))) {

					// For an attribute, prefix lookup and any new declaration belong to its owner
					// element.
					Element decl = nodeType == Node.ATTRIBUTE_NODE
									? ((Attr)node).getOwnerElement()
									: (Element)node;
					String prefix =
					  getPrefixforNSURI(namespaceURI,
										decl);

					// An existing in-scope prefix for the URI is reused instead of adding a
					// declaration; the default namespace does not apply to an attribute.
					if (prefix != null
							&& (prefix.length() > 0 || nodeType != Node.ATTRIBUTE_NODE)) {

						// An empty prefix means no prefix
						node.setPrefix(prefix.length() > 0 ? prefix
														   : null);
					}
					else {

						/* we need to add a namespace declaration:
						   use the current prefix, made unique for
						   attributes whose owner already declares it */
						prefix = node.getPrefix();

						if (nodeType == Node.ATTRIBUTE_NODE) {
							String origPrefix = prefix;
							Element owner = ((Attr)node).getOwnerElement();
							int fub = 1;

							// A suffix is added until the owner has no declaration for the prefix;
							// for prefix "p" the tries are "p", "p-1", "p-2", and so on.
							while (owner.getAttribute("xmlns:" + prefix).length()
									> 0) {
								prefix = origPrefix + '-' + String.valueOf(fub++);
							}

							decl = owner;
						}
						else {
							decl = (Element)node;
						}

						String attr = "xmlns";

						// A null prefix declares the default namespace with a plain "xmlns"
						// attribute.
						if (prefix != null) {
							attr += ":" + prefix;
						}

						decl.setAttributeNS(NamespaceName.XMLNS_NAMESPACE.getString(),
											attr,
											namespaceURI);
					}

					changeMade = true;
				}
			}
		}

		switch (nodeType) {
			case Node.ELEMENT_NODE:

				// Check any namespace bindings on this element's list of
				// attributes, then fall through to process the children.
				NamedNodeMap attributes = node.getAttributes();
				Node attr;

				for (int i = 0; (attr = attributes.item(i++)) != null; ) {
					// The non-short-circuit or makes every attribute and child processed even
					// after a change is recorded.
					changeMade = addNamespaceDecls(attr) | changeMade;
				}
			// Elements fall through so their children are processed after their attributes.
			case Node.ENTITY_REFERENCE_NODE:
			case Node.ENTITY_NODE:
			case Node.DOCUMENT_NODE:
			case Node.DOCUMENT_FRAGMENT_NODE:

				// Pass the buck
				for (Node child = node.getFirstChild(); child != null;
						child = child.getNextSibling()) {
					changeMade = addNamespaceDecls(child) | changeMade;
				}
				break;
			default:
				break;
		}

		return changeMade;
	}

	/**
	 * Utility function for null-tolerant string equality test.
	 * This function tests the equivalence of two strings for equality,
	 * by leaping over the introductory hurdle of having to check if
	 * a string is null before calling <code>equals</code> on it.
	 *
	 * @param s1	First string to compare, may be null.
	 * @param s2	Second string to compare, may be null.
	 * @return		<code>true</code> if two strings are both null or
	 *			are have identical values.
	 */
	public static boolean stringsEqual(String s1, String s2) {
		// Two nulls are equal; a null never equals a non-null string.
		return s1 == s2 || s1 != null && s2 != null && s1.equals(s2);
	}

	/**
	 * Utility function for null-tolerant string comparison.
	 * This function provides all the functionality of
	 * <code>String.compareTo</code>, with added provisions for handling
	 * <code>null</code> strings, which sort before non-null strings.
	 *
	 * @param s1	First string to compare, may be null.
	 * @param s2	Second string to compare, may be null.
	 * @return		zero if the strings are both null or equal, a
	 *			negative value if s1 sorts before s2, and a
	 *			positive value otherwise.
	 */
	public static int stringCompare(String s1, String s2) {
		// Null sorts before any non-null string, and two nulls compare equal.
		return s1 == s2 ? 0 : s2 == null ? 1 : s1 == null ? -1 : s1.compareTo(s2);
	}

	/** This class cannot be instantiated. */
	private DOMUtil() {

	}

	/**
	 * Compares two nodes.
	 * This method does a "shallow" comparison of nodes; this means that
	 * it does not compare child nodes, only individual nodes.  Equality
	 * of two nodes indicates that they have the same type and, where
	 * applicable, the same node name, namespace URI/local name and
	 * node value.
	 *
	 * @param node1	First node to compare.
	 * @param node2	Second node to compare.
	 * @return 	An integer less than zero if node1 sorts before node2,
	 *		zero if they are equal, or a value greater than zero
	 *		otherwise.
	 */
	public static int compareNodes(Node node1, Node node2) {

		// Compare type only if they aren't
		// the same object.

		if (node1 == node2) {
			return 0;
		}

		int retVal;
		int nodeType = node1.getNodeType();

		// Nodes of different types order by their DOM type code.
		if ((retVal = nodeType - node2.getNodeType()) != 0) {
			return retVal;
		}

		// Compare names if dealing with named node types.

		switch (nodeType) {
		case Node.ENTITY_NODE:
		case Node.ENTITY_REFERENCE_NODE:
		case Node.NOTATION_NODE:
		// Named types fall through to also compare namespace URI and local name, which are
		// normally null for these types.
		case Node.PROCESSING_INSTRUCTION_NODE: {
			// Names are compared before values, so a name difference always decides the order.
			if ((retVal = stringCompare(node1.getNodeName(), node2.getNodeName())) != 0) {
				return retVal;
			}
		}
		case Node.ELEMENT_NODE:
		case Node.ATTRIBUTE_NODE:

			// Compare the namespace URIs and local names.
			if ((retVal = stringCompare(node1.getNamespaceURI(), node2.getNamespaceURI())) != 0) {
				return retVal;
			}

			if ((retVal = stringCompare(node1.getLocalName(), node2.getLocalName())) != 0) {
				return retVal;
			}
		}

		// Compare values if dealing with valued node types.

		switch (nodeType) {
		// Only these types compare values; an element with equal names compares equal regardless
		// of content.
		case Node.ATTRIBUTE_NODE:
		case Node.CDATA_SECTION_NODE:
		case Node.COMMENT_NODE:
		case Node.PROCESSING_INSTRUCTION_NODE:
		case Node.TEXT_NODE:

			// Compare node values.

			if ((retVal = stringCompare(node1.getNodeValue(), node2.getNodeValue())) != 0) {
				return retVal;
			}
		}

		return 0;
	}

	/**
	 * Compares two nodes together with their attributes and children.
	 * The outer nodes and their attributes are compared as by
	 * {@link #compareNodes compareNodes}, and the children are compared
	 * shallowly pair by pair.
	 *
	 * @param node1	First node to compare.
	 * @param node2	Second node to compare.
	 * @return 	An integer less than zero if node1 sorts before node2,
	 *		zero if they are equal, or a value greater than zero
	 *		otherwise.
	 */
	public static int deepCompareNodes(Node node1, Node node2) {
		int retVal;

		// Do shallow comparison on outer nodes.

		if ((retVal = compareNodes(node1, node2)) != 0) {
			return retVal;
		}

		// If both are elements, check their attributes.

		if (node1.getNodeType() == Node.ELEMENT_NODE) {
			Element el1 = (Element)node1;
			Element el2 = (Element)node2;
			NamedNodeMap attrs1 = el1.getAttributes();
			NamedNodeMap attrs2 = el2.getAttributes();
			int cnt = attrs1.getLength();

			// If counts are not the same then nodes' element attributes
			// differ.

			if ((retVal = cnt - attrs2.getLength()) != 0) {
				return retVal;
			}

			for (int i = 0; i < cnt; i++) {

				// Match attributes by namespace URI and local name.
				Node child1 = attrs1.item(i);
				// Attributes are paired by name rather than position, since attribute map order is
				// not significant.
				Node child2 = attrs2.getNamedItemNS(child1.getNamespaceURI(), child1.getLocalName());

				if (child2 == null) {
					child2 = attrs2.item(i);
				}

				if ((retVal = compareNodes(child1, child2)) != 0) {
					return retVal;
				}
			}
		}

		NodeList children1 = node1.getChildNodes();
		NodeList children2 = node2.getChildNodes();
		// Child counts are compared first, and children are compared shallowly,
		// not recursively.
		int count = children1.getLength();

		if ((retVal = count - children2.getLength()) != 0) {
			return retVal;
		}

		for (int i = 0; i < count; i++) {
			if ((retVal = compareNodes(children1.item(i), children2.item(i))) != 0) {
				return retVal;
			}
		}

		return 0;
	}

	/**
	 * Concrete class to compare two DOM nodes shallowly.
	 *
	 * @see DOMUtil#compareNodes compareNodes
	 */
	private static class NodeComparator implements Comparator {

		/**
		 * Compare two DOM nodes for ordering purposes.  The
		 * parameters must be DOM Node objects.  The nodes are only
		 * compared with one another; child nodes are not compared.
		 *
		 * @param o1 First parameter to compare.
		 * @param o2 Second parameter to compare.
		 * @return   An int less than zero if the first object sorts
		 *		before the second object, zero if they are equal,
		 *		or a value greater than zero otherwise.
		 */
		public int compare(Object o1, Object o2) {
			// Non-Node arguments fail with a ClassCastException.
			return compareNodes((Node)o1, (Node)o2);
		}
	}

	/**
	 * Concrete class to compare two DOM nodes deeply.
	 *
	 * @see DOMUtil#deepCompareNodes deepCompareNodes
	 */
	private static class DeepNodeComparator implements Comparator {

		/**
		 * Compare two DOM nodes for ordering purposes.  The
		 * parameters must be DOM Node objects.
		 *
		 * @param o1 First parameter to compare.
		 * @param o2 Second parameter to compare.
		 * @return   An int less than zero if the first object sorts
		 *		before the second object, zero if they are equal,
		 *		or a value greater than zero otherwise.
		 */
		public int compare(Object o1, Object o2) {
			return deepCompareNodes((Node)o1, (Node)o2);
		}
	}

	/**
	 * Retrieves the <code>Node</code> comparator.
	 *
	 * @return An implementation of the <code>Node</code> <code>Comparator
	 *		</code>.
	 */
	public static Comparator getNodeComparator() {
		// One shared instance is returned; the comparator holds no state.
		return nodeComparator;
	}

	/**
	 * Retrieves the deep <code>Node</code> comparator.
	 *
	 * @return The deep <code>Node</code> <code>Comparator</code>.
	 */
	public static Comparator getDeepNodeComparator() {
		return deepNodeComparator;
	}

	/** Shared shallow node comparator. */
	private static final NodeComparator nodeComparator = new NodeComparator();

	/** Shared deep node comparator. */
	private static final DeepNodeComparator deepNodeComparator =
	  new DeepNodeComparator();
}
