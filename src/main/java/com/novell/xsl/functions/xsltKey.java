package com.novell.xsl.functions;

import com.novell.xml.util.ExpandedQName;
import com.novell.xml.xpath.ExpressionValue;
import com.novell.xml.xpath.Function;
import com.novell.xml.xpath.FunctionSignature;
import com.novell.xml.xpath.NodeSet;
import com.novell.xml.xpath.StringValue;
import com.novell.xml.xpath.XPathEvaluationException;
import com.novell.xml.xpath.XPathUtil;
import com.novell.xsl.process.Context;
import com.novell.xsl.process.Key;

import org.w3c.dom.Node;

/**
 * This class implements the XPath extension function key().
 */
public class xsltKey extends Function
{
/**
 * Construct a xsltKey function.
 */
public xsltKey ()
{
	super (createSignature ());
}

/**
 * Evaluate this function.
 */
public ExpressionValue invoke (Object[] args) throws XPathEvaluationException
{
	try {
		// The first two arguments are the context node and context; the signature places them
		// ahead of the declared key name and value.
		Node contextNode = (Node) args[0];
		Context context = (Context) args[1];

		// Resolve key name within the namespace context
		ExpandedQName keyName =
			context.getExpandedName (((ExpressionValue) args[2]).getStringValue ());
		// An unknown key name is an evaluation error rather than an empty result.
		Key key = context.getStylesheet ().getKey (keyName);
		if (key == null) {
			throw new XPathEvaluationException
				(toString () + ": " +
				 XSLTBuiltIns.constructMessage ("fe2",
					new String[]{keyName.getQName ()}));
		}

		// Node set for the return value
		NodeSet result = null;

		// Get the key value and process it
		ExpressionValue object = (ExpressionValue) args[3];
		// Value type 3 is a node-set
		if (object.getValueType () == 3) {
			// Get each value in the NodeSet
			NodeSet valueSet = object.getNodeSetValue ();
			// Each node's string value is looked up separately and the matches are merged, so a
			// node-set argument selects the union over all its values.
			Node valueNode = valueSet.first ();
			while (valueNode != null) {
				// Look up the value in each key node
				NodeSet temp =
					key.evaluate (XPathUtil.getNodeValue (valueNode), contextNode, context);
				if (result == null) {
					result = temp;
				}
				else {
					// Later results are merged into the first lookup's node set, which becomes the
					// returned object.
					result.union (temp);
				}
				valueNode = valueSet.next ();
			}
			// An empty node-set argument yields an empty node set, never null.
			if (result == null) {
				result = new NodeSet ();
			}
		}
		else {
			// Look up the string value
			String value = object.getStringValue ();
			result = key.evaluate (value, contextNode, context);
		}
		return result;
	}
	catch (ClassCastException e) {
		// A wrong argument type or too few arguments surface as XPath errors instead of runtime
		// exceptions.
		throw new XPathEvaluationException ("pe11");
	}
	catch (ArrayIndexOutOfBoundsException e) {
		throw new XPathEvaluationException ("pe9");
	}
}

/**
 * Convert this element to printable form.
 */
public String toString ()
{
	return "key";
}

/**
 * Build the correct function signature.
 */
private static FunctionSignature createSignature ()
{
	try {
		Class[] reqArgs = new Class[4];
		reqArgs[0] = FunctionSignature.getContextArgTypes ()[0];
		reqArgs[1] = FunctionSignature.getContextArgTypes ()[1];
		reqArgs[2] = StringValue.getArgType ();
		// The value argument accepts any expression type, since invoke handles node-sets and
		// strings differently.
		reqArgs[3] = Class.forName ("com.novell.xml.xpath.ExpressionValue");
		return new FunctionSignature
			(new ExpandedQName ("", "key"), NodeSet.getArgType (), reqArgs);
	}
	catch (ClassNotFoundException e) {
		throw new Error (e.getLocalizedMessage ());
	}
}
}
