package com.novell.xsl.functions;

import com.novell.xml.util.ExpandedQName;
import com.novell.xml.xpath.ExpressionValue;
import com.novell.xml.xpath.Function;
import com.novell.xml.xpath.FunctionSignature;
import com.novell.xml.xpath.NodeSet;
import com.novell.xml.xpath.StringValue;
import com.novell.xml.xpath.XPathEvaluationException;

import org.w3c.dom.Node;

/**
 * XSLT generate-id() function.
 */
public class xsltGenerateId extends Function
{
	private static FunctionSignature createSignature()
	{
		Class[] reqArgs = new Class[2];
		reqArgs[0] = FunctionSignature.getContextArgTypes()[0];
		reqArgs[1] = FunctionSignature.getContextArgTypes()[1];

		Class[] optArgs = new Class[1];
		optArgs[0] = NodeSet.getArgType();

		return (new FunctionSignature(new ExpandedQName("", "generate-id"),
									  StringValue.getArgType(),
									  reqArgs,
									  optArgs));
	}


	public xsltGenerateId()
	{
		super(createSignature());
	}


	public ExpressionValue invoke(Object[] args) throws XPathEvaluationException
	{
		Node node = null;


		try
		{
			// Without the optional node-set, generate-id() uses the context node in args[0].
			if (args.length < 3)
			{
				// Use current node from context.
				node = (Node) args[0];
			}
			else
			{
				// Only the first node of the argument is used; an empty set yields an empty
				// string.
				node = ((NodeSet) args[2]).first();
			}

			if (node != null)
			{
				// Build the id from the hash codes of the owner document and the node.
				StringBuffer id = new StringBuffer(32);
				id.append("id");

				Node owner = node.getOwnerDocument();

				// A node without an owner document, such as a Document, uses itself as owner.
				if (owner == null)
				{
					owner = node;
				}

				// Example: owner hash 0x1a and node hash 0x2b give "id0000001a0000002b". Each hex
				// part is padded to its full width, so two pairs cannot run together into one ID.
				id.append(String.format("%08x%08x", owner.hashCode(), node.hashCode()));

				return (new StringValue(id.toString()));
			}
			else
			{ // Returns an empty string if there is no current node
				return (new StringValue());
			}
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
		return ("generate-id");
	}
}
// end xsltGenerateId class
