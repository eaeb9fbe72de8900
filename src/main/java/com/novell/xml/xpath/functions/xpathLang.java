/*
 * Implements XPath lang(). invoke reads the requested language from the third argument, and
 * findLang walks from the context node up through its ancestors to the nearest xml:lang attribute.
 * The two are then compared case-insensitively, either whole or against the part of the attribute
 * before a hyphen.
 */
package com.novell.xml.xpath.functions;

import com.novell.xml.util.ExpandedQName;
import com.novell.xml.xpath.BooleanValue;
import com.novell.xml.xpath.ExpressionValue;
import com.novell.xml.xpath.Function;
import com.novell.xml.xpath.FunctionSignature;
import com.novell.xml.xpath.StringValue;
import com.novell.xml.xpath.XPathEvaluationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
* Implementation of the LANG function according to
* <a href='http://www.w3.org/TR/xpath#function-lang'>XPath</a>.
*/
public class xpathLang extends Function
{
	public xpathLang()
	{
		super(createSignature());
	}
	
	/**
	* Each passed argument is an <i>ExpressionValue</i>.
	*/
	public ExpressionValue invoke(Object[] args)
		throws XPathEvaluationException
	{
		try {
			// The first two slots hold the context arguments declared by createSignature; the
			// string argument comes third.
			Node contextNode = (Node)args[0];
			String langString = ((ExpressionValue)args[2]).getStringValue();
			String xmlLang = findLang(contextNode);
			if (langString.equalsIgnoreCase(xmlLang))
				return new BooleanValue(true);

			// Every sub-language matches: "en-US-x" matches "en-US" and "en". With no xml:lang
			// found, xmlLang is "", and only lang("") is true.
			int index = langString.length();
			// With xml:lang "en-US" and lang("EN"), index is 2 and charAt(2) is '-', so "en" is
			// compared and matches; lang("en-U") checks charAt(4), which is 'S', and fails.
			if (index < xmlLang.length() && xmlLang.charAt(index) == '-')
				return new BooleanValue(langString.equalsIgnoreCase(xmlLang.substring(0, index)));

			return new BooleanValue(false);
		}
		catch (ClassCastException e) {
			throw new XPathEvaluationException("pe11");
		}
		catch (ArrayIndexOutOfBoundsException e) {
			throw new XPathEvaluationException("pe9");
		}
	}

	private String findLang(Node node)
	{
		while (node != null) {
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				Element e = (Element)node;
				Attr attr = e.getAttributeNode("xml:lang");
				// The nearest element carrying the attribute wins even if its value is empty,
				// which stops the search.
				if (attr != null)
					return attr.getValue();
			}
			node = node.getParentNode();
		}
		return "";
	}

	private static FunctionSignature createSignature()
	{
		Class[] reqArgs = new Class[] {
			FunctionSignature.getContextArgTypes()[0],
			FunctionSignature.getContextArgTypes()[1],
			StringValue.getArgType()
		};

		return new FunctionSignature(
			new ExpandedQName("", "lang"),
			BooleanValue.getArgType(),
			reqArgs);
	}
}
