package com.novell.xml.xpath.functions;

import com.novell.xml.xpath.FunctionLibrary;

/**
 * Holds the shared registration of the XPath 1.0 core function library.
 */
public final class XPathBuiltIns
{
	/**
	 * The constructor is private so the class only serves as the holder of addBuiltIns.
	 */
	private XPathBuiltIns()
	{
		// This is a top-level, non-instantiable class.
	}


	/**
	 * Adds every XPath core function to the given library; a new built-in must be added here to
	 * be callable.
	 */
	public static final void addBuiltIns(FunctionLibrary destLib)
	{
		// These 27 calls cover the whole XPath 1.0 core library, listed alphabetically by class.
		// Each call adds a new instance, so every library gets its own function objects.
		destLib.addFunction(new xpathBoolean());
		destLib.addFunction(new xpathCeiling());
		destLib.addFunction(new xpathConcat());
		destLib.addFunction(new xpathContains());
		destLib.addFunction(new xpathCount());
		destLib.addFunction(new xpathFalse());
		destLib.addFunction(new xpathFloor());
		destLib.addFunction(new xpathId());
		destLib.addFunction(new xpathLang());
		destLib.addFunction(new xpathLast());
		destLib.addFunction(new xpathLocalName());
		destLib.addFunction(new xpathName());
		destLib.addFunction(new xpathNamespaceUri());
		destLib.addFunction(new xpathNormalizeSpace());
		destLib.addFunction(new xpathNot());
		destLib.addFunction(new xpathNumber());
		destLib.addFunction(new xpathPosition());
		destLib.addFunction(new xpathRound());
		destLib.addFunction(new xpathStartsWith());
		destLib.addFunction(new xpathString());
		destLib.addFunction(new xpathStringLength());
		destLib.addFunction(new xpathSubstring());
		destLib.addFunction(new xpathSubstringAfter());
		destLib.addFunction(new xpathSubstringBefore());
		destLib.addFunction(new xpathSum());
		destLib.addFunction(new xpathTranslate());
		destLib.addFunction(new xpathTrue());
	}
}
