package com.novell.xsl.extensions;

import com.novell.xml.util.ExpandedQName;
import com.novell.xml.xpath.ExpressionValue;
import com.novell.xml.xpath.FunctionSignature;
import com.novell.xml.xpath.XPathEvaluationException;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 *  A <code>JavaConstructorInstance</code> calls a single Java constructor
 *  from an XPath function call.
 */
public class JavaConstructorInstance extends JavaInstance
	{
	// The Java Constructor associated with the XPath Function name
	private Constructor constructor; 
	private Class constructorClass;
	
	// The arguments passed to the constructor
	private Object[] frame;
	
	/**
	 * Construct a <code>JavaConstructorInstance</code>.  This creates the Function signature
	 * for the Java Object and keeps a reference to the <code>Constructor</code> for future calls. 
	 */
	public JavaConstructorInstance(FunctionSignature baseSignature, Constructor constructor)
		{
		// The super receives the constructor-specific signature
		super(constructSignature(baseSignature.getName(), constructor));
		
		this.constructor = constructor;
		
		// If the return type is not an expression value, wrap it in a class that is an expression value
		Class wrappedReturn = getReturnType(constructor.getDeclaringClass());
		try
			{			
			// When the declaring class is itself an ExpressionValue, returnWrapper stays null and
			// invoke casts the result directly.
			if (wrappedReturn != constructor.getDeclaringClass())
				{
				// Kept only as a prototype. invoke creates a fresh instance of the same class for
				// every call.
				returnWrapper = (ExpressionValue) wrappedReturn.newInstance();
				// Records the constructed class so that getWrappedResultType reports it.
				if (returnWrapper instanceof JavaObject) ((JavaObject)returnWrapper).setWrappedType(constructor.getDeclaringClass());
				}
			}
		catch (Exception e)
			{
			throw new RuntimeException(e.getMessage());
			}
		
		this.constructorClass = constructor.getDeclaringClass();
		// The frame is sized to the constructor's parameter count and reused for every call.
		this.frame = new Object[getSignature().getRequiredArgs().length];	
		}
		
	/**
	 * Calls the Java constructor and instantiates a new Java Object
	 */
	public ExpressionValue invoke(Object[] args)
	throws XPathEvaluationException
		{
		String errorMessage;
		// Fill the frame with the arguments to pass to the constructor,
		// unwrapping JavaObjects into the objects they hold.
		try 
			{
			for (int i = 0; i < frame.length; i++) {
                // JavaObject arguments are unwrapped so the constructor receives the held Java
                // object, not the XPath wrapper.
                if (args[i] instanceof JavaObject) {
                    frame[i] = ((JavaObject)args[i]).getObject(); 
                    }
                else {
                    frame[i] = args[i];
                    }
			}                  
			// construct the new object
			Object ret = constructor.newInstance(frame);

			// If we're wrapped, we need to convert, into a new wrapper so each call's value is its own
			if (returnWrapper != null)
				{
				// A new wrapper for each call keeps values from separate calls independent.
				ExpressionValue value = (ExpressionValue) returnWrapper.getClass().newInstance();
				value.castFrom(ret);
				return value;
				}
				
			// Here we have a non-wrapped return value.
			return (ExpressionValue)ret;
			}
		
		
		catch (InstantiationException e)    {errorMessage = e.getMessage();}
		catch (InvocationTargetException e) {errorMessage = e.getTargetException().toString();} 
		catch (IllegalAccessException e)    {errorMessage = e.toString();}			
		catch (IllegalArgumentException e)   {errorMessage = e.toString();}		

		// Something has gone wrong in the creation of the Java object here
		String[] parms = new String[2];
		parms[0] =  getSignature().getName().getQName();
		parms[1] = errorMessage;
		// The parameters are the function's qualified name and the failure text.
		throw new XPathEvaluationException(ExtensionException.MULTIPLE_JAVA_METHODS, parms);
		}


	/**
	 * Constructs the XPathFunction call and the parameter list for the constructor
	 */
	private static FunctionSignature constructSignature(ExpandedQName name, Constructor constructor)
		{
		Class wrappedReturn = getReturnType(constructor.getDeclaringClass());
		Class[] types = constructor.getParameterTypes();
		// The return type is the XPath wrapper type, and the parameter types are the constructor's
		// Java types.
		FunctionSignature signature = new FunctionSignature(name, wrappedReturn, types);
		return signature;
		}						
	}
