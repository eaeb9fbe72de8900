/*
 * Implements system-property() by resolving the name argument against the caller's namespace
 * context and returning the value it names. A name with no namespace reads a Java system property
 * as a string. A name in the stylesheet namespace or the NXSL namespace is read from one of two
 * static tables that are built lazily, and anything not found yields an empty string.
 */
package com.novell.xsl.functions;

import com.novell.xml.util.ExpandedQName;
import com.novell.xml.util.NamespaceName;
import com.novell.xml.xpath.ExpressionContext;
import com.novell.xml.xpath.ExpressionValue;
import com.novell.xml.xpath.Function;
import com.novell.xml.xpath.FunctionSignature;
import com.novell.xml.xpath.NumberValue;
import com.novell.xml.xpath.StringValue;
import com.novell.xml.xpath.XPathEvaluationException;
import com.novell.xsl.Stylesheet;

import java.util.HashMap;
import java.util.Map;

/**
 * This class implements the XPath extension function system-property().
 */
public class xsltSystemProperty extends Function
{
/**
 * Both tables stay null until init runs, so invoke calls init before every table read.
 */
private static Map xsltMap = null;
private static Map nxslMap = null;
private static Object gate = new Object ();
/**
 * Construct a xsltSystemProperty function.
 */
public xsltSystemProperty ()
{
	super (createSignature ());
}

/**
 * Evaluate this function.
 */
public ExpressionValue invoke (Object[] args) throws XPathEvaluationException
{
	try {
		ExpressionValue result = null;
		ExpressionContext context = (ExpressionContext) args[1];
		String qName = ((ExpressionValue) args[2]).getStringValue ();
		ExpandedQName name = context.getExpandedName (qName);
		NamespaceName nsName = name.getNamespaceName ();
		// An unprefixed name such as "user.dir" maps to the JVM property of the same name.
		if (nsName.isEmpty ()) {
			String prop = System.getProperty (name.getLocalPart ());
			if (prop != null) {
				result = new StringValue (prop);
			}
		}
		else {
			if (nsName.equals (Stylesheet.NAMESPACE)) {
				init ();
				result = (ExpressionValue) xsltMap.get (name.getLocalPart ());
			}
			else {
				if (nsName.equals (Stylesheet.NXSL_NAMESPACE)) {
					init ();
					result = (ExpressionValue) nxslMap.get (name.getLocalPart ());
				}
			}
		}
		// This covers a missing Java property, an unknown local name, or a namespace that matches
		// neither table.
		if (result == null) {
			// Unknown properties yield an empty string
			result = new StringValue ();
		}
		return result;
	}
	catch (ClassCastException e) {
		// The signature fixes the argument types, so a wrong type here becomes error code pe11.
		throw new XPathEvaluationException ("pe11");
	}
	catch (ArrayIndexOutOfBoundsException e) {
		throw new XPathEvaluationException ("pe9");
	}
}

/**
 * Convert this element to printable form.
 */
public String toString ()
{
	return "system-property";
}

/**
 * Initialize the known system properties.
 */
private static void init ()
{
	// Locking on gate lets concurrent first calls build each table only once; each map is checked
	// separately.
	synchronized (gate) {
		if (xsltMap == null) {
			xsltMap = new HashMap ();
			// The version is stored as a number, so the function returns a NumberValue for it and
			// not a string.
			xsltMap.put
				("version", new NumberValue
					(NumberValue.convertToNumber ("1.0")));
			xsltMap.put ("vendor", new StringValue ("Example Vendor, Inc."));
			xsltMap.put ("vendor-url", new StringValue ("http://vendor.example"));
		}
		if (nxslMap == null) {
			nxslMap = new HashMap ();
			// The string "2.0" is built from two ints and then converted to the number 2.
			nxslMap.put
				("version", new NumberValue (NumberValue.convertToNumber
					(Integer.toString (2) +
					 "." + Integer.toString (0))));
			nxslMap.put
				("build", new NumberValue
					(NumberValue.convertToNumber (Integer.toString (10))));
		}
	}
}

/**
 * Build the correct function signature.
 */
private static FunctionSignature createSignature ()
{
	try {
		Class[] reqArgs = new Class[3];
		reqArgs[0] = FunctionSignature.getContextArgTypes ()[0];
		reqArgs[1] = FunctionSignature.getContextArgTypes ()[1];
		reqArgs[2] = StringValue.getArgType ();
		// The return type is the general ExpressionValue because a result may be either a number
		// or a string.
		return new FunctionSignature
			(new ExpandedQName ("", "system-property"),
			 Class.forName ("com.novell.xml.xpath.ExpressionValue"), reqArgs);
	}
	catch (ClassNotFoundException e) {
		throw new Error (e.getLocalizedMessage ());
	}
}
}
