/*
 * Answers element-available(name) by resolving the name string into an expanded name through the
 * context's namespace bindings and checking it against known elements. In the XSLT namespace a
 * name is available only if its local part is in a fixed set of instruction names. In the NXSL
 * namespace only assign-variable and trace-message count, and names in any other namespace are
 * reported as unavailable.
 */
package com.novell.xsl.functions;

import com.novell.xml.util.ExpandedQName;
import com.novell.xml.util.NamespaceName;
import com.novell.xml.xpath.BooleanValue;
import com.novell.xml.xpath.ExpressionContext;
import com.novell.xml.xpath.ExpressionValue;
import com.novell.xml.xpath.Function;
import com.novell.xml.xpath.FunctionSignature;
import com.novell.xml.xpath.StringValue;
import com.novell.xml.xpath.XPathEvaluationException;
import com.novell.xsl.Stylesheet;

import java.util.HashSet;
import java.util.Set;

public class xsltElementAvailable extends Function
{
	/**
	 * The set is static, so it is filled once when the class loads and shared by every instance;
	 * adding a name here makes element-available report it as true.
	 */
	private static Set xsltInstructions = new HashSet();
	static
	{
		xsltInstructions.add("apply-templates");
		xsltInstructions.add("call-template");
		xsltInstructions.add("apply-imports");
		xsltInstructions.add("for-each");
		xsltInstructions.add("value-of");
		xsltInstructions.add("copy-of");
		xsltInstructions.add("number");
		xsltInstructions.add("choose");
		xsltInstructions.add("if");
		xsltInstructions.add("text");
		xsltInstructions.add("copy");
		xsltInstructions.add("variable");
		xsltInstructions.add("message");
		xsltInstructions.add("fallback");
		xsltInstructions.add("processing-instruction");
		xsltInstructions.add("comment");
		xsltInstructions.add("element");
		xsltInstructions.add("attribute");
	}

	private static FunctionSignature createSignature()
	{
		// The first two slots take the context values the engine supplies; the third is the
		// caller's name argument, converted to a string.
		Class[] reqArgs = new Class[3];
		reqArgs[0] = FunctionSignature.getContextArgTypes()[0];
		reqArgs[1] = FunctionSignature.getContextArgTypes()[1];
		reqArgs[2] = StringValue.getArgType();

		return (new FunctionSignature(new ExpandedQName("", "element-available"),
									  BooleanValue.getArgType(),
									  reqArgs));
	}


	public xsltElementAvailable()
	{
		super(createSignature());
	}


	public ExpressionValue invoke(Object[] args) throws XPathEvaluationException
	{
		ExpressionContext context = null;


		try
		{
			context = (ExpressionContext) args[1];

			String qNameStr = ((ExpressionValue) args[2]).getStringValue();

			// The prefix is resolved against the context. For example, "xsl:if" with xsl bound to
			// the XSLT namespace gives local part "if", which is in the set, so the result is
			// true.
			ExpandedQName eqName = context.getExpandedName(qNameStr);

			boolean available = false;

			NamespaceName namespace = eqName.getNamespaceName();

			if (namespace.equals(Stylesheet.NAMESPACE))
			{
				available = xsltInstructions.contains(eqName.getLocalPart());
			}
			else
			if (namespace.equals(Stylesheet.NXSL_NAMESPACE))
			{
				String name = eqName.getLocalPart();

				// Only these two local names are recognised in the NXSL namespace; every other
				// NXSL name stays false.
				if (name.equals("assign-variable") || name.equals("trace-message"))
				{
					available = true;
				}
			}

			// A name in any other namespace never reaches a branch, so it keeps the default false.
			return (new BooleanValue(available));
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
		return ("element-available");
	}
}
// end xsltElementAvailable class
