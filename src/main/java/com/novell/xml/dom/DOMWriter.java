package com.novell.xml.dom;

import com.novell.io.EncodingStreamWriter;
import com.novell.xml.util.XMLUtil;
import com.novell.xml.util.XmlWriter;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.Collection;
import java.util.Stack;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Serializes a DOM node tree as XML text. Instances keep per-write state (indent level, xml:space,
 * CDATA scope, state stack), so one instance should not run two writes at once.
 */
public class DOMWriter implements XmlWriter {
	/**
	 * XML node tree to write out
	 */
	protected Node root;

	/**
	 * Writer to write out the document
	 */
	protected Writer writer;

	/**
	 * Encoding for writing text
	 */
	protected String encoding = null;

	/**
	 * Add indentation and new lines for easier reading
	 */
	protected boolean indent = false;

	/**
	 * whether to write the XML declaration
	 */
	protected boolean writeDeclaration = false;

	/**
	 * standalone value for XML declaration
	 */
	protected boolean standalone = false;

	/**
	 * DOCTYPE public identifier.
	 */
	protected String doctypePublic = null;

	/**
	 * DOCTYPE system identifier.  If this value is set, a DOCTYPE
	 * declaration will be written using either the name of the DOCTYPE
	 * first element, or the doctype node's name
	 */
	protected String doctypeSystem = null;

	/**
	 * current indentation level
	 */
	protected int indentLevel = 0;

	/**
	 * if set no text escaping will be performed of characters like < >
	 */
	protected boolean disableTextEscaping = false;

	/**
	 * Collection of qualified names of elements whose content nodes
	 * will be output as CDATA sections
	 */
	protected Collection cdataSectionElements = null;

	/**
	 * Used while writing an element to indicate if text of its 
	 * children nodes should be output as CDATA
	 */
	protected boolean cdataOutput;

	/**
	 * Used to push and pop the output state
	 */
	protected Stack stack = new Stack();

	protected static final int XML_SPACE_DEFAULT  = 0;
	/**
	 * Only these two values are used; pushState maps 0 to the default token and anything else to
	 * preserve.
	 */
	protected static final int XML_SPACE_PRESERVE = (XML_SPACE_DEFAULT+1); 

	/**
	 * Shared boxed values, so pushState pushes the same two objects every time instead of
	 * allocating.
	 */
	protected static final Integer xmlSpaceDefault  = new Integer(XML_SPACE_DEFAULT);
	protected static final Integer xmlSpacePreserve = new Integer(XML_SPACE_PRESERVE);

	/**
	 * Used to calculate xml:space value
	 */
	protected int xmlSpace = XML_SPACE_DEFAULT;

	/**
	 * String to output for one level of indentation
	 */
	protected String indentString = "\t";

	/**
	 * The base indentation level
	 */
	protected int baseIndentLevel = 0;

	/**
	 * First child of the root document or fragment; when no DTD was
	 * written it is output without a preceding line break.
	 */
	protected Node firstDocChild = null;	

	/**
	 * Passes in the root node of the XML tree to process and a writer to
	 * output the document to.
	 * 
	 * @param root
	 * @param writer
	 */
	public DOMWriter(Node root, Writer writer) {
		super();

		this.root = root;
		this.writer = writer;
	}

	/**
	 * Passes in the root node of the XML tree to process and a writer to
	 * output the document to.  The output will be encoded with
	 * encoding.
	 * 
	 * @param root
	 * @param out
	 */
	public DOMWriter(Node root, OutputStream out, String encoding)
		throws UnsupportedEncodingException {
		super();

		this.root = root;
		this.encoding = encoding;

		// Tries EncodingStreamWriter first; if it rejects the encoding, the platform
		// OutputStreamWriter is used, which throws UnsupportedEncodingException to the caller when
		// the JVM cannot encode it either.
		try {
			writer = new EncodingStreamWriter(out, encoding);
		} catch (UnsupportedEncodingException uee) {
			writer = new OutputStreamWriter(out, encoding);
		}
	}

	/**
	 * Initiates the write method processing.
	 *
	 * @exception IOException
	 */
	public void write() throws IOException {
		// Resets depth so repeated calls to write start from the configured base level and not
		// from a leftover value.
		indentLevel = baseIndentLevel;

		if (writeDeclaration)
			writeDeclaration();

		writeTree(root);

		flush();
	}

	/**
	 * Flush the output writer
	 */
	public void flush() throws IOException {
		writer.flush();
	}

	/**
	 * @return whether to write out the XML declaration
	 */
	public boolean getWriteDeclaration() {
		return writeDeclaration;
	}

	/**
	 * @param writeDeclaration whether to write out the XML declaration
	 */
	public void setWriteDeclaration(boolean writeDeclaration) {
		this.writeDeclaration = writeDeclaration;
	}

	/**
	 * @return the character encoding to use when writing characters
	 */
	public String getEncoding() {
		return encoding;
	}

	/**
	 * @param encoding the character encoding to use when writing characters
	 */
	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	/**
	 * @return whether whitespace should be injected to make the document
	 * easier to read manually
	 */
	public boolean getIndent() {
		return indent;
	}

	/**
	 * @param indent whether whitespace should be injected to make the document
	 * easier to read manually
	 */
	public void setIndent(boolean indent) {
		this.indent = indent;
	}

	/**
	 * @param indentString the string to output for one level of indentation when
	 * indenting the output
	 */
	public void setIndentString(String indentString) {
		this.indentString = indentString;
	}

	/**
	 * @param level the base indentation level.  Indented lines
	 * will be preceded by this many levels plus their tree depth levels
	 */
	public void setBaseIndentLevel(int level) {
		baseIndentLevel = level;
	}

	/**
	 * @return whether to write out a standalone value of yes in the XML declaration
	 */
	public boolean getStandalone() {
		return standalone;
	}

	/**
	 * @param standalone whether to write out a standalone value of yes in the XML
	 * declaration
	 */
	public void setStandalone(boolean standalone) {
		this.standalone = standalone;
	}

	/**
	 * @return the doctype public identifier to use when writing out the doc type
	 */
	public String getDoctypePublic() {
		return doctypePublic;
	}

	/**
	 * @param doctypePublic the doctype public identifier to use when writing out the doc type
	 */
	public void setDoctypePublic(String doctypePublic) {	
		this.doctypePublic = doctypePublic;	
	}

	/**
	 * @return the doctype system identifier to use in the document type declaration.
	 * If this value is set, a DOCTYPE declaration will be written using either the
	 * name of the DOCTYPE first element, or the doctype node's name
	 */
	public String getDoctypeSystem() {
		return doctypeSystem;
	}

	/**
	 * @param doctypeSystem the doctype system identifier to use in the document type
	 * declaration.
	 */
	public void setDoctypeSystem(String doctypeSystem) {	
		this.doctypeSystem = doctypeSystem;	
	}

	/**
	 * @return whether character escaping is disabled 
	 */
	public boolean getDisableTextEscaping() {
		return disableTextEscaping;
	}

	/**
	 * @param disable whether to disable character escaping of &gt; &lt; etc in
	 * the written document
	 */
	public void setDisableTextEscaping(boolean disable) {	
		this.disableTextEscaping = disable;	
	}

	/**
	 * @return the fully qualifier names of the elements that should use CDATA sections
	 * for writing out child text content
	 */
	public Collection getCdataSectionElements() {
		return cdataSectionElements;
	}

	/**
	 * @param cdataSectionElements the fully qualifier names of the elements that should
	 * use CDATA sections for writing out child text content
	 */
	public void setCdataSectionElements(Collection cdataSectionElements) {
		this.cdataSectionElements = cdataSectionElements;
	}

	/**
	 * Writes the XML declaration
	 */
	protected void writeDeclaration() throws IOException {
		writer.write("<?xml version=\"1.0\"");

		// An empty encoding is treated as absent, so no encoding attribute is written.
		if (encoding != null && encoding.length() > 0)
			writer.write(" encoding=\"" + encoding + '\"');

		if (standalone)
			writer.write(" standalone=\"yes\"");

		writer.write("?>");
	}

	/**
	 * Writes the document type declaration
	 */
	protected void writeDTD(Document docNode) throws IOException {
		DocumentType docType = docNode.getDoctype();
		// The first element child gives the DOCTYPE name when the document has no doctype node.
		Node firstElement = docNode.getFirstChild();

		while (firstElement != null && firstElement.getNodeType() != Node.ELEMENT_NODE)
			firstElement = firstElement.getNextSibling();

		// Don't write DTD if there is no doctype and there is no element
		if (docType == null && firstElement == null)
			return;

		writer.write("<!DOCTYPE ");

		if (docType != null)
			writer.write(docType.getName());
		else
			writer.write(firstElement.getNodeName());
		
		if (doctypePublic != null && doctypePublic.length() > 0) {
			writer.write(" PUBLIC ");

			// A value containing a double quote is wrapped in single quotes. A value holding both
			// quote characters would still produce an invalid literal.
			char quote = (doctypePublic.indexOf('\"') != -1) ? 
				'\'' : '\"';

			writer.write(quote);
			writer.write(doctypePublic);
			writer.write(quote);
			writer.write(' ');

			// This branch assumes doctypeSystem is non-null. writeTree guarantees that, but a
			// subclass calling writeDTD directly with only a public id would hit a
			// NullPointerException here.
			quote = (doctypeSystem.indexOf('\"') != -1) ? 
				'\'' : '\"';

			writer.write(quote);
			writer.write(doctypeSystem);
			writer.write(quote);
		} else {
			writer.write(" SYSTEM ");

			// writeTree only calls this when doctypeSystem is set
			char quote = (doctypeSystem.indexOf('\"') != -1) ? 
				'\'' : '\"';

			writer.write(quote);
			writer.write(doctypeSystem);
			writer.write(quote);
		}

		// Nothing follows the DTD on this line; later nodes supply their own line breaks through
		// injectWhitespace.
		writer.write(" >");
	}
	
	/**
	 * Recurses down an XML tree, writing the nodes as it goes
	 *
	 * @param nodeToWrite
	 * @exception IOException
	 */
	protected void writeTree(Node nodeToWrite) throws IOException {
		boolean doWriteDTD = false;

		// Sanity check for children
		if (nodeToWrite == null)
			return;

		switch (nodeToWrite.getNodeType()) {
		case Node.DOCUMENT_NODE:
			// A DTD is written only for a Document root with a non-empty system id; fragments
			// never get one.
			if (doctypeSystem != null && doctypeSystem.length() > 0) {
				writeDTD((Document) nodeToWrite);

				doWriteDTD = true;
			}
			// fall through
		case Node.DOCUMENT_FRAGMENT_NODE:
		// Entity references are not written themselves; their expanded children are written instead.
		case Node.ENTITY_REFERENCE_NODE:
		{
			Node child = nodeToWrite.getFirstChild();

			// if this is the root of the tree being written and no
			// DTD was written, remember the first child so that it
			// is written without a preceding line break
			if (nodeToWrite == root && !doWriteDTD)
				firstDocChild = child;

			while (child != null) {
				writeTree(child);
				child = child.getNextSibling();
			}

			break;
		}

		case Node.ELEMENT_NODE:
		{
			// If not the root node or document's first child, inject a line break
			if (nodeToWrite != root && nodeToWrite != firstDocChild) {
				injectWhitespace(nodeToWrite);
			}

			// State is saved before xmlSpace and cdataOutput are changed for this element, so
			// popState restores the parent's values after its children are written.
			pushState();

			// A missing attribute returns an empty string in DOM, so the element then inherits the
			// parent's xml:space. Any value other than "preserve" resets it to default.
			String xmlSpaceValue = ((Element) nodeToWrite).getAttribute("xml:space");

			if (xmlSpaceValue != null && xmlSpaceValue.length() > 0)			
				xmlSpace = xmlSpaceValue.equals("preserve") ?  XML_SPACE_PRESERVE : XML_SPACE_DEFAULT;

			cdataOutput = useCdataOutput((Element) nodeToWrite);

			writer.write("<");
			writer.write(nodeToWrite.getNodeName());
			
			NamedNodeMap attribs = nodeToWrite.getAttributes();

			// Attributes are written through writeTree's ATTRIBUTE_NODE case, which adds the
			// leading space.
			for (int index = 0; index < attribs.getLength(); index++) {
				Node attNode = attribs.item(index);
				writeTree(attNode);
			}

			Node child = nodeToWrite.getFirstChild();
			
			if (child != null) {
				writer.write(">");

				Node lastChild = child;

				while (child != null) {
					// Depth is raised only around each child, so the closing tag below is indented
					// at this element's own level.
					indentLevel++;
					writeTree(child);
					indentLevel--;

					lastChild = child;
					child = child.getNextSibling();
				}

				// We don't indent if this started with xml:space="preserve"
				if (indent && xmlSpace != XML_SPACE_PRESERVE)
				{
					// A closing tag that directly follows text or CDATA gets no newline, so no
					// whitespace is added inside mixed content.
					switch (lastChild.getNodeType()) {
					case Node.TEXT_NODE:
					case Node.CDATA_SECTION_NODE:
						break;
					default:
						writer.write('\n');

						for (int i = 0; i < indentLevel; i++)
							writer.write(indentString);

						break;
					}
				}
				
				writer.write("</");
				writer.write(nodeToWrite.getNodeName());
				writer.write(">");
			} else {   
				// Elements with no children are written in empty-tag form.
				writer.write("/>");   
			}

			popState();

			break;
		}

		case Node.TEXT_NODE:
			injectWhitespace(nodeToWrite);

			// CDATA scope comes from the nearest enclosing element, because useCdataOutput is
			// recomputed for every element and is not inherited.
			if (cdataOutput) {
				XMLUtil.encodeAsCData(writer, nodeToWrite.getNodeValue());
			} else if (disableTextEscaping) {
				writer.write(nodeToWrite.getNodeValue());
			} else {
				XMLUtil.encodeText(writer, nodeToWrite.getNodeValue());
			}

			break;

		case Node.CDATA_SECTION_NODE:
			injectWhitespace(nodeToWrite);			

			XMLUtil.encodeAsCData(writer, nodeToWrite.getNodeValue());

			break;

		case Node.COMMENT_NODE:
			injectWhitespace(nodeToWrite);
			writer.write("<!--");
			// Comment text is written raw; a value containing "--" gives malformed output.
			writer.write(nodeToWrite.getNodeValue());
			writer.write("-->");
			break;

		case Node.PROCESSING_INSTRUCTION_NODE:
			injectWhitespace(nodeToWrite);
			writer.write("<?");
			writer.write(nodeToWrite.getNodeName());

			String pvalue = nodeToWrite.getNodeValue();

			if (pvalue != null && pvalue.length() > 0)
			{
				writer.write(" ");
				writer.write(nodeToWrite.getNodeValue());
			}

			writer.write("?>");
			break;

		case Node.ATTRIBUTE_NODE:
			writer.write(" ");
			writer.write(nodeToWrite.getNodeName());
			writer.write("=");
			XMLUtil.encodeAttribute(writer, nodeToWrite.getNodeValue());
			break;
		}
	}

	/**
	 * Writes a newline plus indentLevel copies of indentString before an element, comment or
	 * processing instruction. This happens only when indenting and xml:space is not preserve. Text
	 * and CDATA nodes never get whitespace here.
	 */
	protected void injectWhitespace(Node nodeToWrite) throws IOException {
		// blow out if not indenting, or xml:space="preserve" is in effect
		if (!indent ||
		    xmlSpace == XML_SPACE_PRESERVE)
			return;

		switch (nodeToWrite.getNodeType()) {
		case Node.PROCESSING_INSTRUCTION_NODE:
		case Node.COMMENT_NODE:
		case Node.ELEMENT_NODE:

			// Don't inject a new line if its part of mixed content following CData/Text
			Node prevNode = nodeToWrite.getPreviousSibling();
			// prevType is assigned inside the condition; it is read only after the assignment
			// runs.
			int prevType = 0;

			if (prevNode != null &&
				((prevType = prevNode.getNodeType()) == Node.TEXT_NODE ||
				 prevType == Node.CDATA_SECTION_NODE))
				break;

			writer.write('\n');

			for (int i = 0; i < indentLevel; i++)
				writer.write(indentString);

			break;

		default:
			break;
		};
	}

	// check if the element's expanded name is in our set
	protected boolean useCdataOutput(Element elem) {
		if (cdataSectionElements == null || cdataSectionElements.isEmpty())
			return false;

		// Membership is tested against DOMUtil.getExpandedName, so the collection must hold names
		// in that same form.
		return cdataSectionElements.contains(DOMUtil.getExpandedName(elem));
	}

	/**
	 * Pushes the cdataOutput and xmlSpace values onto a stack so they
	 * can be restored after this element is written
	 */
	protected void pushState() {
		// We must store the cdata scope info
		stack.push(cdataOutput ? Boolean.TRUE : Boolean.FALSE);

		// We need to take a copy of the current xml:space value
		stack.push(xmlSpace == 0 ? xmlSpaceDefault : xmlSpacePreserve);
	}

	/**
	 * Pops the previous cdataOutput and xmlSpace values off the stack
	 */
	protected void popState()
	{
		// Pops in the reverse order of pushState: xmlSpace first, then cdataOutput. Changing one
		// order without the other would corrupt both values.
		xmlSpace = ((Integer) stack.pop()).intValue();

		// We also need to restore our cdata scope
		cdataOutput = ((Boolean) stack.pop()).booleanValue();
	}
}
