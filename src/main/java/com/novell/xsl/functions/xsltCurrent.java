package com.novell.xsl.functions;

import com.novell.xml.util.ExpandedQName;
import com.novell.xml.xpath.ExpressionContext;
import com.novell.xml.xpath.ExpressionValue;
import com.novell.xml.xpath.Function;
import com.novell.xml.xpath.FunctionSignature;
import com.novell.xml.xpath.NodeSet;
import com.novell.xml.xpath.XPathEvaluationException;

import org.w3c.dom.Node;

/**
 *  Implements the XSLT current() function.
 */
public class xsltCurrent extends Function
{
	/**
	 * The two required entries are the context argument types, supplied by the evaluator rather
	 * than written in the stylesheet.
	 */
	private static FunctionSignature createSignature()
	{
		Class[] reqArgs = new Class[2];
		reqArgs[0] = FunctionSignature.getContextArgTypes()[0];
		reqArgs[1] = FunctionSignature.getContextArgTypes()[1];

		return (new FunctionSignature(new ExpandedQName("", "current"),
									  NodeSet.getArgType(),
									  reqArgs));
	}


	/**
	 *  Constructs a new current() XSLT function.
	 */
	public xsltCurrent()
	{
		super(createSignature());
	}


	/**
	 *  Returns the current node or an empty node set, if none.
	 *
	 * @param  args  the function arguments; the expression context is at index 1
	 * @exception  com.novell.xml.xpath.XPathEvaluationException  if there are too many, too few, or wrongly typed parameter values
	 * @return  the value of the function as a node-set.
	 */
	public ExpressionValue invoke(Object[] args) throws XPathEvaluationException
	{
		ExpressionContext context = null;


		try
		{
			// Index 1 holds the expression context; index 0 is the other context argument.
			context = (ExpressionContext) args[1];

			Node n = context.getCurrentNode();

			NodeSet result = new NodeSet();

			// With no current node the result is an empty node-set rather than an error.
			if (n != null)
			{
				result.add(n);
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


	/**
	 *  Returns the name of this function.
	 *
	 * @return  "current"
	 */
	public String toString()
	{
		return ("current");
	}
}
// end xsltCurrent class
