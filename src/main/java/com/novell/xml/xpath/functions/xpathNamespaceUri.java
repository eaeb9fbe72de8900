/*
 * Evaluates namespace-uri(): it takes the first node of an explicit node-set argument, or else the
 * context node, and returns the namespace name DOMUtil reports for it. Only element and attribute
 * nodes reach that lookup. Any other node type, and a missing node, yields the empty string.
 */
package com.novell.xml.xpath.functions;

import com.novell.xml.dom.DOMUtil;
import com.novell.xml.util.ExpandedQName;
import com.novell.xml.xpath.ExpressionValue;
import com.novell.xml.xpath.Function;
import com.novell.xml.xpath.FunctionSignature;
import com.novell.xml.xpath.NodeSet;
import com.novell.xml.xpath.StringValue;
import com.novell.xml.xpath.XPathEvaluationException;

import org.w3c.dom.Node;

/**
* Implements the XPath namespace-uri() function.
*
*/
public class xpathNamespaceUri extends Function
{
	public xpathNamespaceUri()
	{
		super( createSignature() );
	}

	public ExpressionValue invoke(Object[] args) throws XPathEvaluationException
	{
		try
		{
			Node contextNode;
			// Index 2 is the first explicit argument, after the context node at 0 and the
			// expression context at 1. With a shorter array the context node is used instead.
			if (args.length > 2) // there are explicit args
				contextNode = ((NodeSet)args[2]).first(); // first node
			else
				contextNode = (Node)args[0]; // default to context node

			if (contextNode != null)
			{
				switch(contextNode.getNodeType())
				{
					case Node.ELEMENT_NODE:
					case Node.ATTRIBUTE_NODE:
						return new StringValue(DOMUtil.getNamespaceName(contextNode).getString());
				}
			}
			return new StringValue("");
		}
		catch (ClassCastException cce)
		{
			throw new XPathEvaluationException("pe11");
		}
		catch (ArrayIndexOutOfBoundsException aioobe)
		{
			throw new XPathEvaluationException("pe9");
		}
	}

	public String toString()
	{
		return "namespace-uri";
	}

	private static FunctionSignature createSignature()
	{
		Class[] optArgs = new Class[1];
		optArgs[0] = NodeSet.getArgType();
		return new FunctionSignature(
				new ExpandedQName("", "namespace-uri"),
				StringValue.getArgType(),
				FunctionSignature.getContextArgTypes(),
				optArgs);
	}
}
