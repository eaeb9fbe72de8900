package com.novell.xsl.extensions;

import com.novell.xml.util.ExpandedQName;
import com.novell.xml.xpath.ExpressionContext;
import com.novell.xml.xpath.ExpressionValue;
import com.novell.xml.xpath.Function;
import com.novell.xml.xpath.FunctionSignature;
import com.novell.xml.xpath.XPathEvaluationException;
import com.novell.xml.xpath.XPathUtil;
import com.novell.xsl.XSLException;
import com.novell.xsl.parser.AttrDef;
import com.novell.xsl.parser.StylesheetParser;
import com.novell.xsl.parser.XSLTParserException;

import java.io.IOException;
import java.net.URL;
import java.util.List;

import org.w3c.dom.Element;

/**
 * ECMAScript extension functions.  This version implements some of the functionality, by binding
 * the decleration without a linking the implementation.  The actual implementation and linking is
 * done if org.mozilla.javascript is present in the path.
 */

public class ECMAScriptFunction extends Function {

	/**
	 * The namespace URI for the ECMAScript extension function namespace.
	 */
	public static final String ECMASCRIPT_EXTENSION_FUNCTION_NAMESPACE =
		"http://www.novell.com/nxsl/ecmascript";

	/*
	 * The property used by the ECMAScript function to store the Scope object on the
	 * ExpressionContext.
	 */
	public static final String ECMASCRIPT_SCOPE_PROPERTY =
		"com.novell.xsl.extensions.ECMAScriptFunction.scope";

	/**
	 * Create this ECSMAScriptFunction.  This method should only be called if
	 * org.mozilla.javascript classes are in the class path.
	 * @param signature the signature of the function
	 */
	protected ECMAScriptFunction(FunctionSignature signature) {
		super(signature);
	}

    /**
     * Create a new ECMAScript function
     * @param name the name of the function.
     */
    private ECMAScriptFunction(ExpandedQName name) {
    	// Stub signature with context arguments plus up to 50 optional Object arguments, returning
    	// a NodeSet. Calls to script functions can then be bound even without the script engine.
    	super(new FunctionSignature(
    		name,
    		defaultReturnType,
    		FunctionSignature.getContextArgTypes(),
    		optArgs));
    }

    /**
     * Create an ECMAScript function
     * @param name the name of the function.
     * @param classLoader the ClassLoader for loading ECMAScript classes
     */
    public static ECMAScriptFunction create(ExpandedQName name, ClassLoader classLoader)
    {
    	// ECMAScriptFunctionImpl is only constructed after the engine class has been found.
    	if (isECMAScriptAvailable())
    	{
	    	return new ECMAScriptFunctionImpl(name, classLoader);
    	}
    	// Fallback stub: invoke throws ee4 and available returns false.
    	return new ECMAScriptFunction(name);
    }

    /**
	 * Invoke the function with the given arguments.
	 * This should only be called if this subclass not actually linked to the ECMAScript support.
	 * @param args an array of arguments.
	 * @return the function return value
	 * @throws XPathEvaluationException if the function encounters an error
	 */
	public ExpressionValue invoke(Object args[]) throws XPathEvaluationException {
		// The ExtensionException only supplies the ee4 message text. The exception actually thrown
		// is the type that invoke declares.
		String msg = new ExtensionException("ee4").getMessage();
		throw new XPathEvaluationException(msg);
	}
	
    /**
     * Return true if this function is available within the passed ExpressionContext.
	 * This should only be called if this subclass not actually linked to the ECMAScript support.
     */
    public boolean available(ExpressionContext context) {
    	// Without the engine, any availability test on this function is false.
    	return false;
    }

    /**
     * <script> element parsing for ECMAScript.
     */
    public static void parse(StylesheetParser parser, Element e, URL stylesheetLocation, ClassLoader classLoader)
        throws XSLTParserException
    {
        // The actual parsing and linking must be performed by the isolating class.
    	if (isECMAScriptAvailable()) {
    		// Without the engine, a script element is ignored here and no error is raised.
    		ECMAScriptFunctionImpl.parse(parser, e, stylesheetLocation, classLoader);
    	}
    }

    /**
     * Evaluate scripts passed via command line parameters.
     */
    public static Object evaluateCommandLineScripts(List scripts, ClassLoader classLoader)
    	throws XSLException, IOException {
    	if (!isECMAScriptAvailable()) {
    		// Unlike parse, command-line scripts fail with ee4 when the engine is absent.
    		throw new ExtensionException("ee4");
    	}
    	return ECMAScriptFunctionImpl.evaluateCommandLineScripts(scripts, classLoader);
    }

    /**
     * Determine if the package "org.mozilla.javascript" is available
     * in the class path.
     * @return true if this library was able to load the class
     */
    public static boolean isECMAScriptAvailable() {
    	// The class lookup runs only once. Later calls return the cached result.
    	if (!checkedRhinoAvailable) {
    		checkedRhinoAvailable = true;
    		try {
    		    // Class.forName throws rather than returning null when the class is absent. Any
    		    // Throwable, including linkage errors, leaves rhinoAvailable false.
    		    if (Class.forName("org.mozilla.javascript.Context") != null) {
    		    	rhinoAvailable = true;
    		    }
    		}
    		catch (Throwable t) {
    			// Ignore all throwable classes, its not here.
    		}
    	}
    	return rhinoAvailable;
    }

	/**
	 * Has the org.mozilla.javascript.* library been checked?
	 */
	private static boolean checkedRhinoAvailable = false;

	/**
	 * Is org.mozilla.javascript library available?
	 * Note that after isECMAScriptAvailable is called, checkedRhinoAvailable will be true
	 * and rhinoAvailable will accurately describe the availability of the
	 * library.
	 */
	private static boolean rhinoAvailable = false;


	/*
	 * The functions signature for: com.novell.xml.xpath.NodeSet function ([java.lang.Object [, java.lang.Object ...]])
	 */
    protected static final Class defaultParameterType = XPathUtil.doGetClass("java.lang.Object");
    protected static final Class defaultReturnType = XPathUtil.doGetClass("com.novell.xml.xpath.NodeSet");

    /**
     * Fifty slots set the most arguments a stub signature accepts. defaultParameterType is
     * initialized above, so it is set before the loop below reads it.
     */
    protected static final Class[] optArgs = new Class[50];

    static {
    	for (int i = 0; i < optArgs.length; i++) {
    		optArgs[i] = defaultParameterType;
    	}
    }

	/*
	 * The attributes on the nxsl:script element.
	 */
	protected static final AttrDef[] scriptAttr = {
		new AttrDef("href", 0, null, 9),
		new AttrDef("encoding", 0, null, 9) };
}
