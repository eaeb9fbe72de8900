/*
 * Evaluates name() the same way as local-name(): it picks the first node of an explicit node-set,
 * or else the context node. It returns Node.getNodeName(), which for a DOM element or attribute is
 * the qualified name with any prefix, for example "x:item".
 */
package com.novell.xml.xpath.functions;

import com.novell.xml.util.ExpandedQName;
import com.novell.xml.xpath.ExpressionValue;
import com.novell.xml.xpath.Function;
import com.novell.xml.xpath.FunctionSignature;
import com.novell.xml.xpath.NodeSet;
import com.novell.xml.xpath.StringValue;
import com.novell.xml.xpath.XPathEvaluationException;

import org.w3c.dom.Node;

/**
* Implements the XPath name() function.
*
*/
public class xpathName extends Function
{
	public xpathName()
	{
		super( createSignature() );
	}

	public ExpressionValue invoke(Object[] args) throws XPathEvaluationException
	{
		try
		{
			Node contextNode;
			if (args.length > 2) // there are explicit args
				contextNode = ((NodeSet)args[2]).first(); // first node
			else
				contextNode = (Node)args[0]; // default to context node

			// A null node falls through to the empty string, as do node types outside the listed
			// cases, such as text and comments.
			if (contextNode != null)
			{
				switch (contextNode.getNodeType())
				{
					case Node.ELEMENT_NODE:
					case Node.ATTRIBUTE_NODE:
					case -1:
					case Node.PROCESSING_INSTRUCTION_NODE:
						return new StringValue(contextNode.getNodeName());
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
		return "name";
	}

	private static FunctionSignature createSignature()
	{
		Class[] optArgs = new Class[1];
		optArgs[0] = NodeSet.getArgType();
		return new FunctionSignature(
				new ExpandedQName("", "name"),
				StringValue.getArgType(),
				FunctionSignature.getContextArgTypes(),
				optArgs);
	}
}
