package com.novell.xsl.extensions.functions;

import com.novell.xml.xpath.FunctionLibrary;
import com.novell.xsl.extensions.exslt.exslObjectType;

/**
 * Holds the shared registration of the built-in extension functions: the NXSL is-null and
 * node-set functions and EXSLT's object-type.
 */
public final class NxslBuiltIns
{
	private NxslBuiltIns()
	{
		// This is a top-level, non-instantiable class.
	}


	/**
	 * Adds every built-in extension function to the given library; a new built-in must be added
	 * here to be callable.
	 */
	public static final void addBuiltIns(FunctionLibrary destLib)
	{
		destLib.addFunction(new nxslIsNull());
		destLib.addFunction(new nxslNodeSet());
		// exslObjectType lives in the exslt package but is registered here with the NXSL
		// extensions.
		destLib.addFunction(new exslObjectType());
	}
}
