package com.novell.xsl.extensions;

import com.novell.xml.util.ExpandedQName;
import com.novell.xml.xpath.ExpressionValue;
import com.novell.xml.xpath.Function;
import com.novell.xml.xpath.FunctionSignature;
import com.novell.xml.xpath.XPathEvaluationException;

/**
 * This is a placeholder for a Function, that will be returned instead of an actual function if a known error occurs,
 * thus allowing parsing to continue (and possibly identify more known errors).  If an attempt is made to invoke the
 * function, the function throws an error.
 */
public class BadFunction extends Function
{
    private final String message;

    public BadFunction(String message) {
        // signature is static and initialized when the class loads, so it is set before any
        // constructor runs.
        super(signature);
        this.message = message;
    }

    /**
     * Invoke the function with the given arguments.
     * @param args an array of arguments.
     * @return the function return value
     * @throws XPathEvaluationException if the function encounters an error
     */
    public ExpressionValue invoke(Object[] args) throws XPathEvaluationException {
        throw new XPathEvaluationException(message);
    }

    // Optional parameter types accepting any object, so any call matches the signature
    private static Class[] bogusParms()  {
    	try {
	    	Class clazz = Class.forName("java.lang.Object");
	    	// Sixteen optional Object slots let a call with up to 16 arguments of any type fit the
	    	// signature.
	    	Class[] specs = new Class[16];
	    	for (int j=0; j < 16; j++) {
	    		specs[j] = clazz;
	    	}
	    	return specs;
    	} catch (ClassNotFoundException e) {
			// java.lang.Object is always loadable. The checked exception is wrapped so the static
			// initializer can compile.
			throw new Error(e.getMessage());
		}
    }
    
    /**
     * There are no required parameters, only the optional ones above.
     */
    private static final FunctionSignature signature =
        new FunctionSignature(new ExpandedQName("", ""), void.class, new Class[0], bogusParms());
}
