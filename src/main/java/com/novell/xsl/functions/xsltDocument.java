package com.novell.xsl.functions;

import com.novell.xml.dom.NodeImpl;
import com.novell.xml.parser.XMLParser;
import com.novell.xml.parser.XMLParserFactory;
import com.novell.xml.util.ExpandedQName;
import com.novell.xml.xpath.ExpressionValue;
import com.novell.xml.xpath.Function;
import com.novell.xml.xpath.FunctionSignature;
import com.novell.xml.xpath.NodeSet;
import com.novell.xml.xpath.XPathEvaluationException;
import com.novell.xml.xpath.XPathResetCache;
import com.novell.xml.xpath.XPathResetRegistrar;
import com.novell.xml.xpath.XPathUtil;
import com.novell.xsl.process.Context;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * XSLT document() function.
 */
public class xsltDocument extends Function implements XPathResetCache
{
private XMLParser	xmlParser;
private StringBuffer errorBuffer;
private Map documentMap;

	/**
	 * Required: the two context arguments plus the URI value; optional: a node-set giving the base
	 * for relative URIs.
	 */
	private static FunctionSignature createSignature()
	{
		Class[] reqArgs = new Class[3];
		reqArgs[0] = FunctionSignature.getContextArgTypes()[0];
		reqArgs[1] = FunctionSignature.getContextArgTypes()[1];

		try
		{
			reqArgs[2] = Class.forName("com.novell.xml.xpath.ExpressionValue");

			Class[] optArgs = new Class[1];
			optArgs[0] = NodeSet.getArgType();

			return (new FunctionSignature(new ExpandedQName("", "document"),
										  NodeSet.getArgType(),
										  reqArgs,
										  optArgs));
		}
		catch (ClassNotFoundException e)
		{
			throw new Error(e.getLocalizedMessage());
		}
	}


	public xsltDocument()
	{
		// Parser, cache and error buffer are created lazily on the first call.
		super(createSignature());
		xmlParser = null;
		errorBuffer = null;
		documentMap = null;
	}


	public ExpressionValue invoke(Object[] args) throws XPathEvaluationException
	{
		Context context = null;


		try
		{
			context = (Context) args[1];

			ExpressionValue uriArg = (ExpressionValue) args[2];

			NodeSet relativeTo = null;

			// The optional fourth argument gives the base URI; otherwise the URI's own node or the
			// current stylesheet node does.
			if (args.length > 3)
			{
				relativeTo = ((ExpressionValue) args[3]).getNodeSetValue();
			}

			NodeSet result = new NodeSet();


			if (documentMap == null)
			{
				documentMap = new HashMap();
			}

			if (xmlParser == null)
			{
				xmlParser = XMLParserFactory.newParser();
			}

			// Errors from an earlier call are cleared so only this call's parse errors are
			// reported.
			if (errorBuffer != null)
			{
				errorBuffer.setLength(0);
			}


			// Value type 3 is a node-set.
			if (uriArg.getValueType() == 3)
			{
				NodeSet uriSet = uriArg.getNodeSetValue();

				// Each node of a node-set argument is a separate URI, resolved against that node's
				// own base, and each loaded document is added to the result.
				for (Node n = uriSet.first(); n != null; n = uriSet.next())
				{
					String uri = XPathUtil.getNodeValue(n);
					// An empty URI refers to the document at the base URL itself; it is cached by
					// that URL like any other.
					URL resolvedURL = getURL(uri, relativeTo, n, context);
					Document doc;

					// A cache hit by URL skips parsing; a miss falls through to a parse.
					if ((doc = (Document) documentMap.get(resolvedURL.toString())) == null)
					{
						xmlParser.setContextURI(resolvedURL.toString());

						doc = xmlParser.parse(resolvedURL.openStream());

						// A document with parse errors is not added or cached; the errors are
						// reported after all URIs are processed.
						if (xmlParser.anyErrors())
						{
							packageErrors(xmlParser);
						}
						else
						{
							// Apply the stylesheet's XML hook.
							if ((context.getStylesheet().getXmlHook()) != null)
							{
								doc = context.getStylesheet().getXmlHook().processDocument(doc);
							}

							result.add(doc);

							// Records where the document came from so document() calls relative to
							// its nodes resolve against it.
							context.addBaseURI(doc, resolvedURL);

							documentMap.put(resolvedURL.toString(), doc);
						}
					}
					else
					{
						result.add(doc);
					}
				}
			}
			else
			{
				String uri = uriArg.getStringValue();
				// A string URI is resolved against the stylesheet node currently being processed.
				URL resolvedURL = getURL(uri, relativeTo, context.getCurrentStylesheetNode(), context);
				Document doc;

				if ((doc = (Document) documentMap.get(resolvedURL.toString())) == null)
				{
					xmlParser.setContextURI(resolvedURL.toString());

					doc = xmlParser.parse(resolvedURL.openStream());

					if (xmlParser.anyErrors())
					{
						packageErrors(xmlParser);
					}
					else
					{
						// Apply the stylesheet's XML hook.
						if ((context.getStylesheet().getXmlHook()) != null)
						{
							doc = context.getStylesheet().getXmlHook().processDocument(doc);
						}

						result.add(doc);

						context.addBaseURI(doc, resolvedURL);

						documentMap.put(resolvedURL.toString(), doc);
					}
				}
				else
				{
					result.add(doc);
				}
			}

			// Any parse error makes the whole call fail, even if other documents loaded.
			if (errorBuffer != null && errorBuffer.length() > 0)
			{
				// Return any parsing errors/warnings as an XPathEvaluationException.
				throw new XPathEvaluationException(toString() + "(): " + errorBuffer.toString());
			}

			return (result);
		}
		catch (ClassCastException e)
		{
			throw new XPathEvaluationException("pe11");
		}
		catch (ArrayIndexOutOfBoundsException e)
		{
			throw new XPathEvaluationException("pe9");
		}
		catch (MalformedURLException e)
		{
			throw new XPathEvaluationException(toString() + "(): " + e.toString());
		}
		catch (IOException e)
		{
			throw new XPathEvaluationException(toString() + "(): " + e.toString());
		}
		catch (Exception e)
		{
			throw new XPathEvaluationException(toString() + "(): " + e.toString());
		}
	}


	/**
	 * Returns an absolute URL for the specified URI string relative to a node
	 * set, specified node, or the current stylesheet document.
	 */
	private URL getURL(String uri, NodeSet nodes, Node contextNode, Context context) throws MalformedURLException
	{
		// Only the first node of the base node-set decides the base URI.
		Node sourceNode = (nodes == null) ? contextNode : nodes.first();

		String baseString = null;
		URL baseURL = null;

		if (sourceNode instanceof NodeImpl)
		{
			baseString = ((NodeImpl) sourceNode).getBaseURI();
		}

		// A non-empty xml:base wins; otherwise the base the context recorded for the node is used.
		if (baseString != null && baseString.length() > 0)
		{
			baseURL = new URL(baseString);
		}
		else
		{	// If there is no xml:base, then get the base URL for the node
			// from the context, if possible.
			baseURL = context.getBaseURI(sourceNode);
		}

		if (uri.length() > 0)
		{
			if (baseURL != null)
			{
				return (new URL(baseURL, uri));
			}
			else
			{
				return (new URL(uri));
			}
		}
		else
		{
			// An empty URI yields the base URL itself, which may be null.
			return (baseURL);
		}
	}


	/**
	 * Appends the parser's errors and warnings to the error buffer.
	 */
	private void packageErrors(XMLParser p)
	{
		if (errorBuffer == null)
		{
			errorBuffer = new StringBuffer(128);
		}

		errorBuffer.append(p.getErrorMsgString());
	}


	/**
	 *  Returns the name of this function.
	 *
	 * @return  "document"
	 */
	public String toString()
	{
		return ("document");
	}


	/**
	 *  Registers this function so its cache is reset.
	 */
	public void registerForReset(XPathResetRegistrar resetRegistrar)
	{
		resetRegistrar.registerResetCache(this);
	}


	/**
	 * Drops the cached documents.
	 */
	public void resetCache()
	{
		this.documentMap = null;
	}
}
// end xsltDocument class
