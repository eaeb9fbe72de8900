/*
 * Evaluates local-name() for the XPath engine. invoke takes the first node of an explicit node-set
 * argument, or the context node when none is given, and returns that node's local name through
 * DOMUtil. Node types outside the listed cases, and a missing node, give the empty string. A cast
 * or index failure on the arguments becomes an XPathEvaluationException.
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
* Implements the XPath local-name() function.
*
*/
public class xpathLocalName extends Function
{
	public xpathLocalName()
	{
		super( createSignature() );
	}

	public ExpressionValue invoke(Object[] args) throws XPathEvaluationException
	{
		try
		{
			Node contextNode;
			// The caller puts the context node at index 0 and the expression context at index 1,
			// so an explicit argument sits at index 2.
			if (args.length > 2) // there are explicit args
				contextNode = ((NodeSet)args[2]).first(); // first node
			else
				contextNode = (Node)args[0]; // default to context node

			if (contextNode != null)
			{
				switch (contextNode.getNodeType())
				{
					case Node.ELEMENT_NODE:
					case Node.ATTRIBUTE_NODE:
					case -1:
					case Node.PROCESSING_INSTRUCTION_NODE:
						return new StringValue(DOMUtil.getLocalName(contextNode));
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
		return "local-name";
	}

	private static FunctionSignature createSignature()
	{
		Class[] optArgs = new Class[1];
		optArgs[0] = NodeSet.getArgType();
		return new FunctionSignature(
				new ExpandedQName("", "local-name"),
				StringValue.getArgType(),
				FunctionSignature.getContextArgTypes(),
				optArgs);
	}
}
