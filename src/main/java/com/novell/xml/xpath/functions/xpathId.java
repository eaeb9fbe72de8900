package com.novell.xml.xpath.functions;

import com.novell.xml.dom.DOMUtil;
import com.novell.xml.util.ExpandedQName;
import com.novell.xml.util.XMLUtil;
import com.novell.xml.xpath.ExpressionValue;
import com.novell.xml.xpath.Function;
import com.novell.xml.xpath.FunctionSignature;
import com.novell.xml.xpath.NodeSet;
import com.novell.xml.xpath.XPathEvaluationException;
import com.novell.xml.xpath.XPathUtil;

import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
* Implementation of the ID function according to
* <a href='http://www.w3.org/TR/xpath#function-id'>XPath</a>.<br>
* <i>NodeSet id(Object)</i>
* <p>
* The argument is converted to a string.  If it is a <code>NodeSet</code>
* then each node in the set is converted to a string individually.
* The resulting string is then split into whitespace separated ID tokens.
* Each token is looked up in the <code>Document</code> to find elements
* with the same ID.
* <p>
* For any elements found, the returned value contains those elements.
*/
public class xpathId extends Function
{
	public xpathId()
	{
		super(createSignature());
	}

	public ExpressionValue invoke(Object[] args)
		throws XPathEvaluationException
	{
		try {
			Node contextNode = (Node)args[0];
			// args[0] and args[1] are the context arguments from the signature, and the real
			// argument is args[2].
			ExpressionValue arg = (ExpressionValue)args[2];
			Vector sList = new Vector(8, 8);

			// Value type 3 is a node-set
			if (arg.getValueType() == 3) {
				NodeSet set = (NodeSet)arg;
				for (Node node = set.first(); node != null; node = set.next()) {
					String s = XPathUtil.getNodeValue(node);
					// Nodes with an empty string value are dropped here, and only whole strings
					// are kept before tokenizing.
					if (s != null && s.length() > 0)
						sList.addElement(s);
				}
			}
			else sList.addElement(arg.getStringValue());

			NodeSet result = new NodeSet();
			if (sList.size() != 0) {
				Vector list = new Vector(8, 8);
				StringBuffer sb = new StringBuffer(16);

				//Tokenize against XML whitespace
				for (int i = 0, len = sList.size(); i < len; i++) {
					sb.setLength(0);

					// The string is consumed one char at a time; each whitespace char ends the
					// current token, and runs of whitespace produce no empty tokens. For example,
					// " a  b" gives "a" and "b".
					for (String s = (String)sList.elementAt(i), c; s.length() > 0; ) {
						c = s.substring(0, 1);
						s = s.substring(1, s.length());

						if (XMLUtil.isXMLWhitespace(c.charAt(0))) {
							if (sb.length() != 0) {
								list.addElement(sb.toString());
								sb.setLength(0);
							}
						}
						else sb.append(c);
					}
					if (sb.length() != 0)
						list.addElement(sb.toString());
				}

				//For each token look for the element
				Document document = contextNode.getOwnerDocument();
				// A Document has no owner document, so the context node itself must be the
				// document; any other detached node fails the cast and gives pe11.
				if (null == document)
					document = (Document)contextNode;

				Element e;
				for (int i = 0; i < list.size(); i++) {
					// Duplicate tokens look up the same element twice, and whether that repeats in
					// the result depends on NodeSet.add.
					e = DOMUtil.getElementByID(document, (String)list.elementAt(i));
					if (e != null)
						result.add(e);
				}
			}

			return result;
		}
		catch (ClassCastException e) {
			throw new XPathEvaluationException("pe11");
		}
		catch (ArrayIndexOutOfBoundsException e) {
			throw new XPathEvaluationException("pe9");
		}
	}
	
	public String toString()
	{
		return "id";
	}

	private static FunctionSignature createSignature()
	{
		try {
			Class[] reqArgs = new Class[] {
				FunctionSignature.getContextArgTypes()[0],
				FunctionSignature.getContextArgTypes()[1],
				Class.forName("com.novell.xml.xpath.ExpressionValue")
			};

			return new FunctionSignature(
				new ExpandedQName("", "id"),
				NodeSet.getArgType(),
				reqArgs);
		}
		catch (ClassNotFoundException e) {
			throw new Error(e.getLocalizedMessage());
		}
	}
}
