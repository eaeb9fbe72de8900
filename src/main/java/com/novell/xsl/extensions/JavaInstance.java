package com.novell.xsl.extensions;

import com.novell.xml.xpath.BooleanValue;
import com.novell.xml.xpath.ExpressionValue;
import com.novell.xml.xpath.Function;
import com.novell.xml.xpath.FunctionSignature;
import com.novell.xml.xpath.NodeSet;
import com.novell.xml.xpath.NumberValue;
import com.novell.xml.xpath.StringValue;
import com.novell.xml.xpath.XPathUtil;

/**
 * Base for functions bound to a single Java member. getReturnType maps Java result types onto
 * XPath value types.
 */
public abstract class JavaInstance extends Function
	{

	/**
	 * Construct the instance with the given function signature.
	 */
	protected JavaInstance(FunctionSignature signature)
		{
		super(signature);	
		}
		
	/**
	 * Return the qualified name of the function.
	 */
	public String toString()
		{
		return getSignature().getName().getQName();
		}
		
	/**
	 * Retrieve the wrapped result type that will be returned by the function.
	 * For a JavaObject wrapper this is the type it wraps, otherwise the
	 * signature's return type.
	 */
	public Class getWrappedResultType()
		{
		// A JavaObject wrapper reports the Java class it holds. Otherwise the XPath return type of
		// the signature is used.
		if (returnWrapper != null && returnWrapper instanceof JavaObject)
			return ((JavaObject)returnWrapper).getWrappedType();
		else return getSignature().getReturnType(); 
		}
	
	/**
	 * Returns the XPath wrapper type that encapsulates a Java value of the
	 * given type when it is returned back to XPath.
	 */
	public static Class getReturnType(Class baseRetType)
 		{
 		// An ExpressionValue is the only return type
 		// for which we return the same class
 		if (interfaceExpressionValue.isAssignableFrom(baseRetType)) return baseRetType;
 		
 		// If the return type is void, return the JavaVoid type
 		if (void.class.isAssignableFrom(baseRetType)) { return JavaVoid.getArgType(); }
 		
 		// If the return type is boolean, return an XPath boolean type
 		if (boolean.class.isAssignableFrom(baseRetType) || classBoolean.isAssignableFrom(baseRetType))
 			{
 			// Covers both the primitive boolean and Boolean. This check must come before the
 			// isPrimitive test, which is also true for boolean.
 			return BooleanValue.getArgType();
			}
		
		// If the return type is one of the Java numeric types, return an XPath number type
 		if (baseRetType.isPrimitive() || classNumber.isAssignableFrom(baseRetType))
			{
 			// isPrimitive is true for every remaining primitive, so int and char both map to
 			// number. void and boolean are already handled above.
 			return NumberValue.getArgType();
 			}
 		
 		// If it is a String, return the XPath string handler
 		if (classString.isAssignableFrom(baseRetType))
 			{
 			// Covers String and its subclasses, if any.
 			return StringValue.getArgType();
 			}
 			
 		// If it is a W3C Node, we can convert it to 
 		// an XPath nodeset and return that
 		if (interfaceNode.isAssignableFrom(baseRetType))
 			{
  			// Any DOM Node subtype, such as Element or Text, becomes a node-set.
  			return NodeSet.getArgType();
 			}
 			 		 
 		// All other types are OBJECTS
 		return JavaObject.getArgType();
 		}

	// This wrapper type has the object encapsulated inside it
	protected ExpressionValue returnWrapper = null;	
    /**
     * These classes are looked up by name once, when the class loads, and are then shared by all
     * instances.
     */
    protected static final Class interfaceExpressionValue = XPathUtil.doGetClass("com.novell.xml.xpath.ExpressionValue");
    protected static final Class interfaceNode = XPathUtil.doGetClass("org.w3c.dom.Node");
    protected static final Class classString = XPathUtil.doGetClass("java.lang.String");
    protected static final Class classNumber = XPathUtil.doGetClass("java.lang.Number");
    protected static final Class classBoolean = XPathUtil.doGetClass("java.lang.Boolean");
	}
