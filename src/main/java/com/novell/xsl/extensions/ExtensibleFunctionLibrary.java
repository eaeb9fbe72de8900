package com.novell.xsl.extensions;

import com.novell.xml.util.ExpandedQName;
import com.novell.xml.xpath.ExpressionContext;
import com.novell.xml.xpath.Function;
import com.novell.xml.xpath.FunctionLibraryImpl;
import com.novell.xml.xpath.FunctionSignature;
import com.novell.xml.xpath.XPathParserException;
import com.novell.xml.xpath.functions.XPathBuiltIns;
import com.novell.xsl.extensions.functions.NxslBuiltIns;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * The ExtensibleFunctionLibrary is a FunctionLibraryimpl with the addition of
 * a getFunction that knows how to handle extension functions.  It first looks 
 * for built-in extension functions and returns them.  If not built-in, it looks
 * for a Java class of the same name (everything after the Java extension namespace
 * prefix is the class name and the local name is either "new" for constructors,
 * or the name of a method).
 * If it's not Java, it looks for an ECMAScript, Python, Nashorn, Ruby or Groovy
 * script extension.  Other prefixed names
 * yield a bad function; unprefixed unknown names raise a parse exception.
 */
 
 public class ExtensibleFunctionLibrary extends FunctionLibraryImpl
 	{
 	// An ExtensibleFunctionLibrary has a ClassLoader that it
 	// initializes to null by default
 	protected ClassLoader loader = null;
 	
 	/**
 	 * Create a new library, adding the built-in XPath Functions and extensions
 	 * The library has a null ClassLoader in this default case
 	 */
 	public ExtensibleFunctionLibrary()
 		{
		// Built-ins are registered first, so findFunction returns them before any extension lookup
		// is tried.
		XPathBuiltIns.addBuiltIns(this);
		NxslBuiltIns.addBuiltIns(this);
 		}
 	
 	/**
 	 * Create a new library, adding the built-in XPath Functions and extensions
 	 * The specified ClassLoader is set on the created library.
 	 */
 	public ExtensibleFunctionLibrary(ClassLoader loader)
 		{
		XPathBuiltIns.addBuiltIns(this);
		NxslBuiltIns.addBuiltIns(this);
		this.loader = loader;
 		}
 	
 	/**
 	 * Define the ClassLoader for this library
 	 *
 	 * @param loader	the classloader associated with this library
 	 */
 	public void setClassLoader(ClassLoader loader)
 		{
 		this.loader = loader;
 		}
 		
 	/**
 	 * Retrieve the ClassLoader associated with this library
 	 *
 	 * @return the classloader associated with this library
 	 */
 	public ClassLoader getClassLoader()
 		{
 		return loader;
 		}
 		
 	/**
 	 * Get the function with the given name from this function library.
	 * <br>
	 * This Library does the following two things to help the De-Muxing:
	 * <br>
	 * 1. Add support to handle Java and ECMAScript. It can check to see 
	 *    if the name space begins with nxsl/java/ then it is a java call,
	 *    If it is equal to nxsl/ecmascript, then it is an ECMAScript call.
	 *    If it is neither and the caller specifies a prefix then treat
	 *    it as a bad function.
	 * <br>
	 * 2. If there is no prefix specified, the function is reported as unknown.
	 *
	 * @param	name		The expanded name of the function to return.
 	 * @return	the Function, or a BadFunction in the case the caller specifies a function
 	 *			name with a namespace that is invalid
 	 * @throws	XPathParserException if the function can not be found and no prefix was specified
 	 *
 	 * @see		com.novell.xml.xpath.FunctionLibrary#getFunction
	 */
	public Function getFunction(ExpandedQName name) throws XPathParserException
		{
		// First check to see if there is a builtin extension.
		Function function = findFunction(name);
		// Functions created by earlier calls are cached here, so each extension name is resolved
		// only once per library.
		if (function != null) return function;
		
		// If it isn't built in, then check if it's a Java Object
		try 
			{
			// If this is Java code, then the name is { Java-namespace-uri } constructor/method-name
			// If the final name of the xsl function = new() then we create a new instance of the
			// class and it's constructors
			// If it's any other name then it's a method.  
			// The class must be public or this will fail below
			// The method must also be public
			String namespaceURI = name.getNamespaceURI();
			// Everything after the Java prefix is the class name. For example,
			// ".../nxsl/java/java.util.Date" loads java.util.Date.
			if (namespaceURI.startsWith("http://www.novell.com/nxsl/java/"))
				{
				String className = namespaceURI.substring("http://www.novell.com/nxsl/java/".length(), namespaceURI.length());
				// With no loader set, Class.forName uses the loader of this class.
				Class objClass = (loader == null) ? Class.forName(className) : loader.loadClass(className);
				String memberName = name.getLocalPart(); 
			
				// Check for a constructor call
				if (memberName.equals("new"))
					{
					Constructor[] constructors = objClass.getConstructors();
					if (constructors.length != 0) 
						{
						// All public constructors are passed along. Choosing by argument count
						// happens later in JavaConstructor.getInstance.
						function = doConstructors(constructors, name, objClass);
						}
					}
				else
					{
					// It is not a constructor. Do the method lookup
					Method[] methods = objClass.getMethods();
					if (methods.length != 0) 
						{
						function = doMethods(methods, name, objClass);
						}
					}
					
				// Add the function to the library and return a reference to it
				if (function != null)
					{
					// Cached so that later lookups for the same name hit findFunction.
					addFunction(function);
					return function;
					}

				// The class exists but has no matching public member, so resolution falls back to
				// the base library.
				return super.getFunction(name);
				}
			
			// If not Java, check for an ECMAScript call { ECMAScript-namespace-uri } function-name
			if (namespaceURI.equals(ECMAScriptFunctionImpl.ECMASCRIPT_EXTENSION_FUNCTION_NAMESPACE))
				{
				// There is no check here that any script defines the name. That is checked at call
				// time or by available.
				function = ECMAScriptFunction.create(name, loader);
				
				// Add the function to the library and return a reference to it
				addFunction(function);
				return function;
				}
			
			// Then check for a Python, Nashorn, Ruby or Groovy script call { script-namespace-uri } function-name
			ScriptType scriptType = CommonScriptFunction.getScriptType(namespaceURI);
			if (scriptType != null)
				{
				function = CommonScriptFunction.create(scriptType, name, loader);
				addFunction(function);
				return function;
				}
			
			// The namespace is not a script language, but it is there and has a prefix
			// so we will return a bad function with an error that states that the function
			// can not be found
			if (name.getPrefix() != null && name.getPrefix().length() > 0)
				{
				// A prefixed name in an unknown namespace does not fail parsing. The BadFunction
				// carries the pe12 message instead.
				try { throw new XPathParserException("pe12", name.getQName()); }
				catch (XPathParserException e) { return new BadFunction(e.getMessage()); }
				}				
			
			// Without a prefix the function is unknown
			throw new XPathParserException("pe12", name.getQName());
			}
			
		// The extension is for Java, but we can't find the class in the classpath
		// Return a bad function that indicates that the class can not be found
		catch (ClassNotFoundException cnfe)
			{
			// A missing Java class also becomes a BadFunction, not a parse error.
			try { throw new XPathParserException("pe12", name.getQName()); }
			catch (XPathParserException e) { return new BadFunction(e.getMessage()); }
			}				
		}

	/**
	 *	Create the function for the constructors of a Java class
	 */	
	private Function doConstructors(Constructor[] constructorList, ExpandedQName name, Class clazz)
		{
		// Build the function signature using the name object and corresponding return type
		// from the java object that we are building
		FunctionSignature signature = new FunctionSignature(name, clazz);
		
		// We have at least one constructor.  Construct and return the JavaConstructor
		return new JavaConstructor(signature, constructorList);
		}

	/**
	 *	Create the function for the methods of a Java class,
	 *  dropping any method whose name doesn't match
	 */
	private Function doMethods(Method[] methodList, ExpandedQName name, Class clazz)
		{
		// Trim the method list to the appropriate method types
		String methodName = name.getLocalPart();
		List list = new ArrayList();
		for (int i = 0; i < methodList.length; ++i)
			{
			// Overloads are kept by name only. Argument count and types are left to JavaMethod.
			if (methodName.equals(methodList[i].getName())) list.add(methodList[i]);
			}

		// If no methods were found, continue looking for this function's
		// definition
		if (list.size() == 0) return null;
		
		// Copy to the list of appropriate methods
		methodList = new Method[list.size()];
		list.toArray(methodList);
		

		// Build the method signature using the name object and corresponding return type
		Class retType = methodList[0].getReturnType();
		// The return type comes from the first matching method. Overloads with other return types
		// share this signature.
		FunctionSignature signature = new FunctionSignature(name, retType);
		// We have at least one method.  Construct and return the JavaMethod
		return new JavaMethod(signature, methodList, clazz);
		}

	/**
	 * Overridden version of isFunctionAvailable.
	 * Check for ECMAScript functions not defined in this scripting engine's reference 
	 * to avoid incorrectly reporting existing functions if the signatures are (accidentally) the same.
	 */
	public boolean isFunctionAvailable(ExpressionContext context, ExpandedQName name)
		{
		Function function = findFunction(name);
		if (function == null)
			{
			// Function *not* in library for this context--it's definitely not available
			return false;
			}
		// A cached script function may not be defined in this context's scope, so the function
		// itself is asked.
		if (function instanceof ECMAScriptFunction)
			{
			// If the function was found in the library, make sure it's valid by asking the function itself
			return ((ECMAScriptFunction)function).available(context);
			}
		else if (function instanceof CommonScriptFunction)
			{
			return ((CommonScriptFunction)function).available(context);
			}
		else 
			{
			// Otherwise check to see if the function exists in the library.
			return findFunction(name) != null;
			}
		}
	}
