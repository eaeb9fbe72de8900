/*
 * Reports the type of one XPath value as a string, for the EXSLT common object-type function.
 * createSignature declares a single required argument of any ExpressionValue type and a string
 * result. invoke then tests the argument's runtime class and returns one of six names.
 */
package com.novell.xsl.extensions.exslt;

import com.novell.xml.util.ExpandedQName;
import com.novell.xml.xpath.BooleanValue;
import com.novell.xml.xpath.ExpressionValue;
import com.novell.xml.xpath.Function;
import com.novell.xml.xpath.FunctionSignature;
import com.novell.xml.xpath.NodeSet;
import com.novell.xml.xpath.NumberValue;
import com.novell.xml.xpath.StringValue;
import com.novell.xml.xpath.XPathEvaluationException;
import com.novell.xsl.process.ResultTreeFragment;

public class exslObjectType extends Function
{
	protected static FunctionSignature createSignature()
	{
		try
		{
			Class[] reqArgs = new Class[1];
			// Loading the class by name can throw ClassNotFoundException, which is rethrown as an
			// Error because the function cannot be built without its signature.
			reqArgs[0] = Class.forName("com.novell.xml.xpath.ExpressionValue");

			return (new FunctionSignature(new ExpandedQName(ExsltFunctions.EXSL_COMMON_NAMESPACE, "object-type"),
										  StringValue.getArgType(),
										  reqArgs));
		}
		catch (ClassNotFoundException e)
		{
			throw new Error(e.getLocalizedMessage());
		}
	}


	public exslObjectType()
	{
		super(createSignature());
	}


	public ExpressionValue invoke(Object[] args) throws XPathEvaluationException
	{
		ExpressionValue value = null;


		try
		{
			value = (ExpressionValue) args[0];

			String resultType;

			// The fragment test runs first, so a value that also matches a later test is still
			// reported as "RTF".
			if (value instanceof ResultTreeFragment)
			{
				resultType = "RTF";
			}
			else
			{
				if (value instanceof NodeSet)
				{
					resultType = "node-set";
				}
				else
				if (value instanceof StringValue)
				{
					resultType = "string";
				}
				else
				if (value instanceof NumberValue)
				{
					resultType = "number";
				}
				else
				if (value instanceof BooleanValue)
				{
					resultType = "boolean";
				}
				else
				{
					// Any value that matches none of the tests, such as a wrapped Java object, is
					// reported as "external".
					resultType = "external";
				}
			}

			return (new StringValue(resultType));
		}
		catch (ClassCastException e)
		{
			// A first argument that is not an ExpressionValue maps to error ID "pe11"; an empty
			// argument array maps to "pe9".
			throw new XPathEvaluationException("pe11");
		}
		catch (ArrayIndexOutOfBoundsException e)
		{
			throw new XPathEvaluationException("pe9");
		}
	}


	public String toString()
	{
		return ("object-type");
	}
}
