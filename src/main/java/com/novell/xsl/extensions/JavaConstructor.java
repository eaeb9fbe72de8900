package com.novell.xsl.extensions;

import com.novell.xml.xpath.ArgumentList;
import com.novell.xml.xpath.Function;
import com.novell.xml.xpath.FunctionSignature;
import com.novell.xml.xpath.XPathParserException;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/**
 *  A JavaConstructor creates JavaConstructorInstances which associate a Java 
 *  constructor with the XPath Function call that invokes the constructor.
 *  The getInstance function does much of the work here.  It looks at the 
 *  number of arguments coming in and searches the list for the constructor
 *  that best matches the passed in args.
 */
public class JavaConstructor extends JavaMember
	{
	// The Java Constructors of the class named by the XPath Function
	private Constructor[] constructors;
		
	/** 
	 * Construct the Java Constructor. It takes as arguments the XPathFunctionCall 
	 * signature and the list of Java constructors that match the Java object for
	 * the function.
	 */
	   
	public JavaConstructor(FunctionSignature signature, Constructor[] constructors)
		{
		super(signature);	
		this.constructors = constructors;
		}
		
	/**
	 * Make an XPath Function 'Instance' that is used to create the Java Object.
	 * Search the list of Java Constructors for ones that match the number of args.
	 * If exactly one matches, return a new <code>JavaConstructorInstance</code> for it.
	 * If more than one matches, weigh each against the arguments and pick the best weight.
	 */
	public Function getInstance(ArgumentList args)
	throws XPathParserException
		{
		List list = new ArrayList();
		// select which constructors match
		for (int i = 0; i < constructors.length; i++)
			{
			// Only the argument count is compared here. Types are weighed later, among
			// constructors of equal count.
			if (args.count() != constructors[i].getParameterTypes().length)
				continue;
			list.add(constructors[i]);
			}

		if (list.size() == 1)
			{
			return new JavaConstructorInstance(getSignature(),
											   (Constructor) list.get(0));
			}
		else if (list.size() > 1)
			{
			int bestPick = 0;
			// Starting at MIN_VALUE guarantees that the first candidate is picked before any
			// comparison.
			int maxWeight = Integer.MIN_VALUE;
			boolean equalWeight = false;
			for (int i = 0; i < list.size(); i++)
				{
				Class[] params;
				params = ((Constructor) list.get(i)).getParameterTypes();
				int weight = 0;
				for (int j = 0; j < params.length; j++)
					{
					// Sums the per-parameter weights from weightParam. A higher total is treated
					// as a closer match.
					weight += weightParam(params[j], args.getArgument(j)); 
					}

				// if we have multiple constructors with the same weight
				// then report an MULTIPLE_JAVA_CONSTRUCTORS error message. 
				if (weight > maxWeight)
					{
					maxWeight = weight;
					bestPick = i;
					// A strictly higher weight clears an earlier tie. Weights 5, 5, 7 pick the
					// third constructor, while 3, 5, 5 end tied.
					equalWeight = false;					
					}
				else if (weight == maxWeight)
					{
					equalWeight = true;
					}												
				}

			if (equalWeight)
				{
				// A tie at the top weight is returned as a BadFunction, so the error appears only
				// if the call is evaluated.
				return new BadFunction(ExtensionException.constructMessage(ExtensionException.MULTIPLE_JAVA_CONSTRUCTORS,
																		   new String[] { getSignature().getName().getQName()+"("+args.toString()+")"} ));			
				}
			else 
				{
				return new JavaConstructorInstance(getSignature(),
												   (Constructor) list.get(bestPick));
				}


			}
		// We were never able to find a constructor with this many arguments in the class
		// So we return a bad function that indicates that we had an error
		return new BadFunction(ExtensionException.constructMessage(ExtensionException.NO_EXTENSION_FUNCTION_FOUND,
																   new String[] { getSignature().getName().getQName()+"("+args.toString()+")"} ));			

		}	
	}
