/*
 * Converts any XPath value into a node-set. A result tree fragment becomes a one-node set holding
 * the fragment's root, and an existing node-set is returned as it is. Any other value becomes a
 * single text node in a new temporary document. The public constructor registers the function in
 * the NXSL namespace; the protected one lets a subclass register the same behaviour under another
 * namespace URI.
 */
package com.novell.xsl.extensions.functions;

import com.novell.xml.dom.DocumentFactory;
import com.novell.xml.dom.DocumentFragmentImpl;
import com.novell.xml.util.ExpandedQName;
import com.novell.xml.util.NamespaceName;
import com.novell.xml.xpath.ExpressionValue;
import com.novell.xml.xpath.Function;
import com.novell.xml.xpath.FunctionSignature;
import com.novell.xml.xpath.NodeSet;
import com.novell.xml.xpath.XPathEvaluationException;
import com.novell.xsl.Stylesheet;
import com.novell.xsl.process.ResultTreeFragment;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

public class nxslNodeSet extends Function
{
	protected static FunctionSignature createSignature(NamespaceName uri)
	{
		try
		{
			Class[] reqArgs = new Class[1];
			reqArgs[0] = Class.forName("com.novell.xml.xpath.ExpressionValue");

			return (new FunctionSignature(new ExpandedQName(uri, "node-set"),
										  NodeSet.getArgType(),
										  reqArgs));
		}
		catch (ClassNotFoundException e)
		{
			throw new Error(e.getLocalizedMessage());
		}
	}


	public nxslNodeSet()
	{
		super(createSignature(Stylesheet.NXSL_NAMESPACE));
	}


	/**
	 * The namespace passed here becomes part of the function's expanded name, so the same
	 * conversion can be exposed as node-set in more than one namespace.
	 */
	protected nxslNodeSet(NamespaceName uri)
	{
		super(createSignature(uri));
	}


	public ExpressionValue invoke(Object[] args) throws XPathEvaluationException
	{
		ExpressionValue value = null;


		try
		{
			value = (ExpressionValue) args[0];

			NodeSet result;

			// Fragments are checked before node-sets, so a fragment always goes through the
			// wrapping branch.
			if (value instanceof ResultTreeFragment)
			{
				ResultTreeFragment rtf = (ResultTreeFragment) value;

				result = new NodeSet();

				Node root = rtf.getRoot();

				// Only roots from this DOM implementation get their document order updated; any
				// other root is added unchanged.
				if (root instanceof DocumentFragmentImpl)
				{
					((DocumentFragmentImpl) root).updateDocumentOrder();
				}

				result.add(root);
			}
			else
			if (value instanceof NodeSet)
			{
				// The incoming set is returned as the same object, not copied.
				result = (NodeSet) value;
			}
			else
			{	// Create a new temporary Document to use for the text node.
				// For example, the string "abc" yields a set holding one text node with data
				// "abc". Each call builds a new document, so two calls give two distinct nodes.
				Document tempDoc = DocumentFactory.newDocument();
				Text textNode = tempDoc.createTextNode(value.getStringValue());

				result = new NodeSet();
				result.add(textNode);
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
	}


	public String toString()
	{
		return ("node-set");
	}
}
