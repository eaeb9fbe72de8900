/*
 * Evaluates number(). With an explicit argument it returns that value's number conversion.
 * Otherwise it wraps the context node in a one-node NodeSet, so the conversion in
 * NodeSet.getNumberValue applies to it.
 */
package com.novell.xml.xpath.functions;

import com.novell.xml.util.ExpandedQName;
import com.novell.xml.xpath.ExpressionValue;
import com.novell.xml.xpath.Function;
import com.novell.xml.xpath.FunctionSignature;
import com.novell.xml.xpath.NodeSet;
import com.novell.xml.xpath.NumberValue;
import com.novell.xml.xpath.XPathEvaluationException;

import org.w3c.dom.Node;

/**
* Implements the XPath number() function.
*
*/
public class xpathNumber extends Function
{
	public xpathNumber()
	{
		super( createSignature() );
	}

	public ExpressionValue invoke(Object[] args) throws XPathEvaluationException
	{
		try
		{
			if (args.length > 2) // there are explicit args
				return new NumberValue(((ExpressionValue)args[2]).getNumberValue());
			// default to context node
			NodeSet tempSet = new NodeSet();
			tempSet.add((Node)args[0]);
			return new NumberValue(tempSet.getNumberValue());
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
		return "number";
	}

	private static FunctionSignature createSignature()
	{
		try
		{
			Class[] optArgs = new Class[1];
			// The optional argument is typed as the ExpressionValue base class, so any value kind
			// is accepted, not only node-sets.
			optArgs[0] = Class.forName("com.novell.xml.xpath.ExpressionValue");
			return new FunctionSignature(
					new ExpandedQName("", "number"),
					NumberValue.getArgType(),
					FunctionSignature.getContextArgTypes(),
					optArgs);
		}
		catch (ClassNotFoundException cnfe)
		{
			// shouldn't happen; ExpressionValue is part of this package.
			throw new Error(cnfe.getLocalizedMessage());
		}
	}
}
