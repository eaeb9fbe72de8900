/*
 * Replays an existing DOM document as SAX 1 events, standing in for a parser. parse ignores its
 * argument and, when a document handler is set, walks the tree depth-first from the Document node,
 * emitting startDocument, element starts and ends with attribute lists, character data, processing
 * instructions and, for handlers implementing DocumentCommentHandler, comments. For the project's
 * own DocumentImpl, the doctype is visited first so unparsed entities and notations reach the DTD
 * handler. Handlers must be set before parse is called.
 */
package com.novell.xml.dom;

import com.novell.xml.sax.DocumentCommentHandler;

import java.io.IOException;
import java.util.Locale;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.Entity;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.Notation;
import org.w3c.dom.ProcessingInstruction;
import org.xml.sax.DTDHandler;
import org.xml.sax.DocumentHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Parser;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributeListImpl;

/**
 * DOMtoSAX translates a DOM tree into calls to the handlers set with setDTDHandler
 * and setDocumentHandler, simulating a SAX parser.
 */
public class DOMtoSAX implements Parser
{
	/**
	 * The DOMtoSAX is constructed with a pointer to the Document node.
	 */
	public DOMtoSAX(Document document)
	{
		if (document == null) {
			throw new IllegalArgumentException("Null document to DOMtoSAX constructor");
		}

		this.document = document;
		// Decides both whether the doctype gets walked and whether attributes may be cast to
		// AttrImpl to query their ID status.
		novellDOM = document instanceof DocumentImpl;
	}

	public void setLocale(Locale locale) throws SAXException {}

	/** (not implemented) */
	public void setEntityResolver(EntityResolver resolver) {}

	public void setDTDHandler(DTDHandler handler)
	{
		dtdHandler = handler;
	}

	public void setDocumentHandler(DocumentHandler handler)
	{
		documentHandler = handler;
	}

	/** (not implemented) */
	public void setErrorHandler(ErrorHandler handler) {}

	public void parse(InputSource source) throws SAXException, IOException
	{
		// The InputSource is ignored; the tree given to the constructor is always the source of
		// events.
		parse((String) null);
	}

	public void parse(String systemID) throws SAXException, IOException
	{
		// With no document handler, nothing is sent at all, DTD events included.
		if (documentHandler == null)
			return;
		
		parseSubTree(document);
	}


	//////////////////////////////////////////////////////////////////////
	// Internal
	//////////////////////////////////////////////////////////////////////


	/**
	 * Match a node to the document handlers
	 * @param child the child node
	 */
	private void parseSubTree(Node child) throws SAXException {
		if (child == null)
			return;

		switch (child.getNodeType()) {
		case Node.DOCUMENT_NODE:
			documentHandler.startDocument();
			// The project's DOM keeps its doctype in a field, not among the children.
			if (novellDOM)
				parseSubTree(((Document)child).getDoctype());
			// The doctype is walked before the children, so DTD events come before the first
			// startElement.
			parseChildNodes(child);
			documentHandler.endDocument();
			break;
			
		case Node.ELEMENT_NODE:
			sendElement((Element)child);
			break;
			
		case Node.ENTITY_REFERENCE_NODE:
			parseChildNodes(child);
			break;
			
		case Node.TEXT_NODE:
		case Node.CDATA_SECTION_NODE:
			{
				// Text and CDATA are both sent as plain characters in one call, so CDATA section
				// boundaries are not visible to the handler.
				char [] ca = child.getNodeValue().toCharArray();
				documentHandler.characters(ca, 0, ca.length);
				break;
			}
		case Node.PROCESSING_INSTRUCTION_NODE:
			documentHandler.processingInstruction(
					((ProcessingInstruction)child).getTarget(),
					((ProcessingInstruction)child).getData());
			break;

		case Node.COMMENT_NODE:
			if (documentHandler instanceof DocumentCommentHandler)
			{
				((DocumentCommentHandler)documentHandler).comment(child.getNodeValue());
			}
			break;
			
		case Node.DOCUMENT_TYPE_NODE:
			// Entities are reported before notations, in each map's own order.
			parseNodeMap(((DocumentType)child).getEntities());
			parseNodeMap(((DocumentType)child).getNotations());
			break;
			
		case Node.ENTITY_NODE:
			// Only unparsed entities, those with a notation name, are reported; parsed entities
			// produce no event.
			if (dtdHandler != null && ((Entity)child).getNotationName() != null)
				dtdHandler.unparsedEntityDecl(
					child.getNodeName(),
					((Entity)child).getPublicId(),
					((Entity)child).getSystemId(),
					((Entity)child).getNotationName());
			break;
			
		case Node.NOTATION_NODE:
			if (dtdHandler != null)
				dtdHandler.notationDecl(
					child.getNodeName(),
					((Notation)child).getPublicId(),
					((Notation)child).getSystemId());
			break;
		}
	}

	// parse child nodes
	private void parseChildNodes(Node parent) throws SAXException
	{
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
			parseSubTree(child);
		}
	}
	
	// send an ELEMENT node and its children
	private void sendElement(Element parent) throws SAXException
	{
		// One list is reused and cleared per element, and child elements clear it again before the
		// parent's endElement, so a handler must copy any attributes it needs beyond startElement.
		if (attList == null)
			attList = new AttributeListImpl();
		else
			attList.clear();

		// collect attribute data to send with startElement
		NamedNodeMap attr = parent.getAttributes();
		for (int loop = 0; loop < attr.getLength(); loop++)
		{
			Attr att = (Attr)attr.item(loop);

			// ID attributes are only known in the Novell DOM
			if ( novellDOM && ((AttrImpl) att).isId() ) {
				// An attribute is typed ID only when the project DOM marks it so; every other
				// attribute, and every attribute of a foreign DOM, is reported as CDATA.
				attList.addAttribute(att.getNodeName(), "ID", att.getNodeValue());
			} else {
				attList.addAttribute(att.getNodeName(), "CDATA", att.getNodeValue());
			}
		}

		documentHandler.startElement(parent.getNodeName(), attList);

		parseChildNodes(parent);

		documentHandler.endElement(parent.getNodeName());
	}

	// parse each node of the map
	private void parseNodeMap(NamedNodeMap list) throws SAXException
	{
		for (int loop=0; loop<list.getLength(); loop++) {
			parseSubTree(list.item(loop));
		}
	}


	//////////////////////////////////////////////////////////////////////
	// State
	//////////////////////////////////////////////////////////////////////

	private final Document document;
	private final boolean novellDOM;

	private DTDHandler dtdHandler;
	private DocumentHandler documentHandler;

	/**
	 * Created on the first element and reused afterwards.
	 */
	private AttributeListImpl attList = null;
}
