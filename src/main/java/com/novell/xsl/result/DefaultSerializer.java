package com.novell.xsl.result;

import com.novell.xml.util.NamespaceName;
import com.novell.xml.util.XMLUtil;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Node;

/**
*
* This class is a serializer that sniffs the data to decide if the output
* should use HTML syntax or XML syntax.  Nodes are buffered until the
* decision can be made, and are then passed on to an HTMLSerializer or an
* XMLSerializer.  Namespace nodes are only accepted after the first element
* has started.
*
***
**/
public class DefaultSerializer implements ResultHandler, Serializer
{
	/**
	*
	* Create a serializer without an output stream.
	*
	**/
	public
	DefaultSerializer()
	{
	}

	/**
	*
	* Create a serializer writing to the given output stream.
	*
	***
	* @param stream output stream to use
	*
	**/
	public
	DefaultSerializer(OutputStream stream)
	{
		this.stream = stream;
	}

	/**
	*
	* Receive notification of the start of the document.  Output is buffered
	* until it can be decided which serializer to use.
	*
	***
	* @exception com.novell.xsl.result.ResultException general result processing
	*	exception
	*
	**/
	public void
	startDocument()
		throws ResultException
	{
		// Before any serializer is chosen, a new document resets the buffering state. The stream
		// and options are kept.
		if (impl != null)
			impl.startDocument();
		else
			initState();
	}

	/**
	*
	* Receive notification of the end of the document.  If no serializer has
	* been chosen yet, the buffered input is sniffed at this point and sent
	* to the chosen serializer.
	*
	***
	* @exception com.novell.xsl.result.ResultException general result processing
	*	exception
	*
	**/
	public void
	endDocument()
		throws ResultException
	{	
		// When nothing has forced the choice yet, for example an output of only whitespace text,
		// the choice is made here.
		if (impl == null)
			startForReal();
		impl.endDocument();
	}

	/**
	*
	* Receive notification of the beginning of an element.
	*
	***
	* @param name element name
	* @param nameSpaceURI namespace URI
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
	startElement(String name, String nameSpaceURI)
		throws com.novell.xsl.result.IllegalNameException,
		com.novell.xsl.result.IllegalNodeException,
		com.novell.xsl.result.ResultException
	{
		if (impl != null)
			impl.startElement(name, nameSpaceURI);
		else {
			// Names are checked when a node is buffered, so the error reaches the call that caused
			// it rather than the later replay.
			if (!XMLUtil.isQName(name))
				throw new IllegalNameException();
			bufferNode(name, nameSpaceURI, Node.ELEMENT_NODE);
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
		if (impl != null)
			impl.endElement(name);
		else {
			// An end tag always forces the choice, because only the current serializer can receive
			// it.
			startForReal();
			impl.endElement(name);
		}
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
		if (impl != null)
			impl.attribute(name, value);
		else {
			// Attributes and namespace nodes need an owner element. Once firstElement is set, any
			// other node type forces the choice, so a buffered attribute always follows an
			// element, attribute or namespace node.
			if (!firstElement)
				throw new IllegalNodeException();
			if (!XMLUtil.isQName(name))
				throw new IllegalNameException();
			bufferNode(name, value, Node.ATTRIBUTE_NODE);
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
		if (impl != null)
			impl.characters(data);
		else
			bufferNode(null, data, Node.TEXT_NODE);	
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
		if (impl != null)
			impl.processingInstruction(target, value);
		else {
			if (!XMLUtil.isPITarget(target))
				throw new IllegalNameException();
			bufferNode(target, value, Node.PROCESSING_INSTRUCTION_NODE);	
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
		if (impl != null)
			impl.comment(value);
		else
			bufferNode(null, value, Node.COMMENT_NODE);	
	}

	/**
	*
	* Receive notification of a namespace node.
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
		if (impl != null)
			impl.namespace(prefix, name);
		else {
			if (!firstElement)
				throw new IllegalNodeException();
			// The prefix is stored as the name and the URI string as the value. Replay rebuilds
			// the NamespaceName from these.
			bufferNode(prefix, name.getString(), NAMESPACE_NODE);	
		}
	}

	/****
	****
	**** output options methods
	****
	****/

	/**
	*
	* Get the options being used with serialization.  The options (i.e. an instance
	* of SerializerOptions) can be modified and placed back into the serializer.
	*
	***
	* @return serializer options being used
	*
	**/
	public SerializerOptions
	getOptions()
	{
		// After the choice, the chosen serializer holds the options, so changes made through the
		// returned object reach it.
		if (impl != null)
			return ((Serializer)impl).getOptions();
		else
			return options;
	}

	/**
	*
	* Set the options to use with serialization.
	*
	***
	* @param options serializer options to use
	*
	**/
	public void
	setOptions(SerializerOptions options)
	{
		// Null is rejected only while buffering. After the choice, the value goes straight to the
		// serializer.
		if (impl != null) {
			((Serializer)impl).setOptions(options);
			/* We might eventually be calling impl when it is null, so we
			 * want to set up options state when impl is created */
			this.options = options;
		} else {
			if (options == null)
				throw new IllegalArgumentException("DefaultSerializer.setOptions: null options");
			this.options = options;
		}
	}

	/****
	****
	**** document stream methods
	****
	****/

	/**
	*
	* Get the document stream being serialized.
	*
	***
	* @return current output stream
	*
	**/
	public OutputStream
	getStream()
	{
		if (impl != null)
			return ((Serializer)impl).getStream();
		else
			return stream;
	}

	/**
	*
	* Set the document stream to be serialized.  This is required before
	* any of the SAX-style methods are called.
	*
	***
	* @param stream output stream being used
	*
	**/
	public void
	setStream(OutputStream stream)
	{
		if (impl != null)
			((Serializer)impl).setStream(stream);
		else
			this.stream = stream;
	}

	/**
	*
	* adaptor functions for stylesheet
	*
	**/
	public void
	noTextEscaping(boolean b)
	{
		// While buffering, the flag is copied into each text node as it is buffered, so a later
		// change does not alter text already held.
		if (impl != null)
			((Serializer)impl).noTextEscaping(b);
		else
			noEscape = b;
	}

	/****
	****
	**** private methods
	****
	****/

	private void
	bufferNode(String name, String value, int type)
		throws ResultException
	{
		if (bufferedStuff == null)
			bufferedStuff = new ArrayList(8);
		
		// noEscape is recorded per node because it can change before the replay happens.
		bufferedStuff.add(new NodeBuffer(name, value, type, noEscape));
		
		/* Values that trigger evaluation:
			1) any node after the first element that isn't an attribute
				or namespace node.
			2) non-white space text.
		 */
			
		if ((firstElement &&
			(type != Node.ATTRIBUTE_NODE) &&
			(type != NAMESPACE_NODE)) ||
			((type == Node.TEXT_NODE) && !XMLUtil.isXMLWhitespace(value)))
			startForReal();
		else {
			// The first element never forces the choice itself. The next node that is not an
			// attribute or namespace node does, so the first element's attributes and namespace
			// nodes are still buffered.
			if (type == Node.ELEMENT_NODE)
				firstElement = true;
		}
	}

	/**
	*
	* Decide between HTML and XML output, then send the buffered nodes to
	* the chosen serializer.
	*
	**/
	private void
	startForReal()
		throws ResultException
	{
		int use;

		/* scan forwards for first element name - nodes of
		 * any other type won't care */
		if (bufferedStuff != null) {
			Iterator it = bufferedStuff.iterator();
			boolean allWhite = true;
			boolean htmlElement = false;
			while (it.hasNext()) {
				NodeBuffer node = (NodeBuffer)it.next();
				if (node.getType() == Node.TEXT_NODE) {
					// Any non-whitespace text before the first element rules out HTML.
					if (!XMLUtil.isXMLWhitespace(node.getValue())) {
						allWhite = false;
						break;
					}
				} else {
					if (node.getType() == Node.ELEMENT_NODE) {
						/* Should this be the same kind of name check that
						 * HTMLOutput does? */
						String nodeName = node.getName();
						// The match ignores case, so "HTML" and "Html" also count.
						if (nodeName.equalsIgnoreCase("html")) {
							/* scan forward to see if a match can rule out
							 * sniffing "html"; if we don't hit a conflict
							 * namespace node, sniffing rules state to use HTML */
							htmlElement = true;
							while (it.hasNext()) {
								node = (NodeBuffer)it.next();
								// A namespace node with an empty prefix is a default namespace
								// declaration. Finding one rules out HTML, even as the last
								// node buffered.
								if ((node.getType() == NAMESPACE_NODE) &&
									node.getName().equals("")) {
							 		/* we could make this smarter to handle DTDs,
									 * etc, but that will require following
							 		 * the way HTMLOutput works */
									htmlElement = false;
									break;
								}
							}
						}

						// Only the first element is examined. Later elements never affect the
						// choice.
						break;
					}
				}
			}
			// HTML is used only when the first element is named html, no default namespace
			// declaration was found, and no non-whitespace text came before it. Everything else,
			// including an empty buffer, uses XML.
			use = allWhite && htmlElement ? USE_HTML : USE_XML;
		} else
			use = USE_XML;
		
		if (use == USE_HTML)
			impl = new HTMLSerializer(stream);		
		else
			impl = new XMLSerializer(stream);

		// Options are passed on only if they were set. Otherwise the serializer keeps its own
		// defaults.
		if (options != null)
			((Serializer)impl).setOptions(options);

		/* send the document creation notifications */
		impl.startDocument();
		
		/* now send all real nodes to the serializer */
		if (bufferedStuff != null) {
			Iterator it = bufferedStuff.iterator();
			
			while (it.hasNext()) {
				NodeBuffer node = (NodeBuffer)it.next();
				int type = node.getType();
				
				if (type == Node.TEXT_NODE) {
					// Unescaped output is switched on for this single node and then back off, so
					// buffered nodes do not affect each other.
					if (node.getNoEscape()) {
						((Serializer)impl).noTextEscaping(true);
						impl.characters(node.getValue());
						((Serializer)impl).noTextEscaping(false);
					} else
						impl.characters(node.getValue());
				} else if (type == Node.COMMENT_NODE)
					impl.comment(node.getValue());
				else if (type == Node.PROCESSING_INSTRUCTION_NODE)
					impl.processingInstruction(node.getName(), node.getValue());
				else if (type == Node.ELEMENT_NODE)
					impl.startElement(node.getName(), node.getValue());
				else if (type == Node.ATTRIBUTE_NODE)
					impl.attribute(node.getName(), node.getValue());
				else if (type == NAMESPACE_NODE)
					impl.namespace(node.getName(), new NamespaceName(node.getValue()));
			}
			
			// After the replay the buffer is dropped, and every later call goes straight to impl.
			bufferedStuff.clear();
			bufferedStuff = null;
		}
	}
	
	/**
	 * This resets the per-document state only. The stream and options carry over to the next
	 * document.
	 */
	private void
	initState()
	{
		if (bufferedStuff != null)
			bufferedStuff.clear();
		impl = null;
		noEscape = false;
		firstElement = false;
	}

	/****
	****
	**** private data
	****
	****/

	private ResultHandler impl = null;				// serializer we found

	private OutputStream stream = null;				// I/O stream for data
	private SerializerOptions options = null;		// serializer options
	private List bufferedStuff = null;				// set of nodes we have buffered
	
	private boolean noEscape = false;				// no-escaping for buffered text nodes
	/**
	 * This becomes true once an element has been buffered, and startDocument resets it.
	 */
	private boolean firstElement = false;

	private static final int USE_XML = 0;
	private static final int USE_HTML = 1;

	// node type used when buffering namespace nodes
	private static final int NAMESPACE_NODE = -1;
	
	/****
	****
	**** temporary class for buffering nodes
	****
	****/
	
	static class NodeBuffer
	{
		/**
		 * name and value depend on type. For an element they hold the name and URI. For an
		 * attribute or PI they hold the name and value. For a namespace node they hold the prefix
		 * and URI. Text and comments have no name.
		 */
		private final int type;
		private final String name;
		private final String value;
		private final boolean noEscape;
		
		public NodeBuffer(String name, String value, int type, boolean noEscape)
		{
			this.name = name;
			this.value = value;
			this.type = type;
			this.noEscape = noEscape;
		}
		
		public int getType() { return type; }
		
		public String getName() { return name; }
		
		public String getValue() { return value; }
		
		public boolean getNoEscape() { return noEscape; }
	}
}
