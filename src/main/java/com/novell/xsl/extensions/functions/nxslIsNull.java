/*
 * Implements the NXSL is-null function, which returns true when the Java object wrapped by its
 * single extension-object argument holds a null reference.
 */
package com.novell.xsl.extensions.functions;

import com.novell.xml.util.ExpandedQName;
import com.novell.xml.xpath.BooleanValue;
import com.novell.xml.xpath.ExpressionValue;
import com.novell.xml.xpath.Function;
import com.novell.xml.xpath.FunctionSignature;
import com.novell.xml.xpath.XPathEvaluationException;
import com.novell.xsl.Stylesheet;
import com.novell.xsl.extensions.JavaObject;

public class nxslIsNull extends Function
{
	private static FunctionSignature createSignature()
	{
		Class[] reqArgs = new Class[1];
		// The only accepted argument type is JavaObject, so callers must pass an extension object
		// rather than an ordinary XPath value.
		reqArgs[0] = JavaObject.getArgType();

		return (new FunctionSignature(new ExpandedQName(Stylesheet.NXSL_NAMESPACE, "is-null"),
									  BooleanValue.getArgType(),
									  reqArgs));
	}


	public nxslIsNull()
	{
		super(createSignature());
	}


	public ExpressionValue invoke(Object[] args) throws XPathEvaluationException
	{
		JavaObject extensionObj = null;


		try
		{
			extensionObj = (JavaObject) args[0];

			// The test is on the wrapped reference, so a wrapper around null gives true and any
			// real object gives false.
			return (new BooleanValue(extensionObj.getObject() == null));
		}
		catch (ClassCastException e)
		{
			// A wrong argument type maps to "pe11" and a missing argument to "pe9".
			throw new XPathEvaluationException("pe11");
		}
		catch (ArrayIndexOutOfBoundsException e)
		{
			throw new XPathEvaluationException("pe9");
		}
	}


	public String toString()
	{
		return ("is-null");
	}
}
