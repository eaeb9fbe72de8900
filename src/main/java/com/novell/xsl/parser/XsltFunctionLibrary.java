package com.novell.xsl.parser;

import com.novell.xsl.extensions.ExtensibleFunctionLibrary;
import com.novell.xsl.functions.XSLTBuiltIns;

/**
 * The function library of a stylesheet: an ExtensibleFunctionLibrary
 * (XPath and NXSL built-ins, Java and ECMAScript extension functions)
 * with the XSLT built-in functions added.
 */
public class XsltFunctionLibrary extends ExtensibleFunctionLibrary
{
	/**
	 * Create a new library with a null ClassLoader.
	 */
	public XsltFunctionLibrary ()
	{
		super ();
		// Runs after the superclass constructor, so the XSLT built-ins are added to a library that
		// already holds its own functions.
		XSLTBuiltIns.addBuiltIns (this);
	}

	/**
	 * Create a new library whose extension functions are loaded with
	 * the specified ClassLoader.
	 */
	public XsltFunctionLibrary (ClassLoader loader)
	{
		// The loader is handed to the superclass before any built-in is added.
		super (loader);
		XSLTBuiltIns.addBuiltIns (this);
	}
}
