/*
 * Implements unparsed-entity-uri() by searching the DOCTYPE entities of the context node's
 * document for one named by the string argument. It returns that entity's system identifier
 * resolved to an absolute URI. If there is no doctype, no matching entity, or the match has no
 * system identifier, it returns an empty string.
 */
package com.novell.xsl.functions;

import com.novell.util.URIResolver;
import com.novell.xml.dom.NodeImpl;
import com.novell.xml.util.ExpandedQName;
import com.novell.xml.xpath.ExpressionValue;
import com.novell.xml.xpath.Function;
import com.novell.xml.xpath.FunctionSignature;
import com.novell.xml.xpath.StringValue;
import com.novell.xml.xpath.XPathEvaluationException;
import com.novell.xsl.process.Context;

import java.net.URL;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Entity;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * This class implements the XPath extension function unparsed-entity-uri().
 */
public class xsltUnparsedEntityURI extends Function
{
/**
 * Construct a xsltUnparsedEntityURI function.
 */
public xsltUnparsedEntityURI ()
{
	super (createSignature ());
}

/**
 * Evaluate this function.
 */
public ExpressionValue invoke (Object[] args) throws XPathEvaluationException
{
	try {
		Node contextNode = (Node) args[0];
		Context context = (Context) args[1];
		String name = ((ExpressionValue) args[2]).getStringValue ();
		Document doc = contextNode.getOwnerDocument ();
		// getOwnerDocument returns null when the context node is itself the Document, so the node
		// is cast instead.
		if (doc == null) {
			doc = (Document) contextNode;
		}
		DocumentType docType = doc.getDoctype ();
		if (docType != null) {
			NamedNodeMap map = docType.getEntities ();
			for (int i = 0, len = map.getLength (); i < len; i++) {
				Node node = map.item (i);
				// Entries that are not Entity nodes are skipped.
				if (node instanceof Entity) {
					Entity entity = (Entity) node;
					String entityName = entity.getNodeName ();
					if (name != null && name.equals (entityName)) {
						String systemId = entity.getSystemId ();
						if (systemId != null) {
							// A NodeImpl entity carries its own base URI; any other entity falls
							// back to the context's base URI for the context node.
							if (entity instanceof NodeImpl) {
								systemId = URIResolver.resolveURI
									(systemId, ((NodeImpl) entity).getBaseURI ());
							}
							else {
								// The base may be null, and then null is passed to the resolver.
								URL baseURL = context.getBaseURI (contextNode);
								systemId = URIResolver.resolveURI
									(systemId, baseURL != null ? baseURL.toString () : null);
							}
							return new StringValue (systemId);
						}
						// The first entity with a matching name ends the search even when it has
						// no system identifier.
						break;
					}
				}
			}
		}
		return new StringValue ();
	}
	catch (ClassCastException e) {
		throw new XPathEvaluationException ("pe11");
	}
	catch (ArrayIndexOutOfBoundsException e) {
		throw new XPathEvaluationException ("pe9");
	}
	catch (IllegalArgumentException e) {
		// Any IllegalArgumentException from the lookup is reported with the function name
		// prefixed.
		throw new XPathEvaluationException (toString () + ": " + e.getMessage ());
	}
}

/**
 * Convert this element to printable form.
 */
public String toString ()
{
	return "unparsed-entity-uri";
}

/**
 * Build the correct function signature.
 */
private static FunctionSignature createSignature ()
{
	Class[] reqArgs = new Class[3];
	reqArgs[0] = FunctionSignature.getContextArgTypes ()[0];
	reqArgs[1] = FunctionSignature.getContextArgTypes ()[1];
	reqArgs[2] = StringValue.getArgType ();
	return new FunctionSignature
		(new ExpandedQName ("", "unparsed-entity-uri"), StringValue.getArgType (), reqArgs);
}
}
