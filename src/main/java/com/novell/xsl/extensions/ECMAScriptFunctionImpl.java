package com.novell.xsl.extensions;

import com.novell.xml.dom.NodeImpl;
import com.novell.xml.util.ExpandedQName;
import com.novell.xml.xpath.ExpressionContext;
import com.novell.xml.xpath.ExpressionValue;
import com.novell.xml.xpath.FunctionSignature;
import com.novell.xml.xpath.XPathConversionException;
import com.novell.xml.xpath.XPathEvaluationException;
import com.novell.xml.xpath.XPathParserException;
import com.novell.xml.xpath.XPathUtil;
import com.novell.xsl.XSLException;
import com.novell.xsl.parser.AttrDef;
import com.novell.xsl.parser.StylesheetParser;
import com.novell.xsl.parser.XSLTParserException;
import com.novell.xsl.util.Util;

import java.awt.datatransfer.DataFlavor;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.ImporterTopLevel;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Wrapper;
import org.w3c.dom.Comment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.ProcessingInstruction;

/**
 * An extension function that executes ECMAScript in the Rhino
 * ECMAScript engine.  The script is a standard <code>Function</code> implemented
 * in script and defined in the stylesheet.  The arguments are converted into
 * JavaScript values.  The result of the JavaScript function is converted back
 * into an Expression Value and returned to the caller.
 */
public class ECMAScriptFunctionImpl extends ECMAScriptFunction
	{
	/**
	 * Namespace that ExtensibleFunctionLibrary.getFunction compares for an exact match to create
	 * an ECMAScript function. A trailing slash or a different case will not match.
	 */
	public static final String ECMASCRIPT_EXTENSION_FUNCTION_NAMESPACE = "http://www.novell.com/nxsl/ecmascript";
	/**
	 * Key under which one Rhino scope is stored on an ExpressionContext. Inline scripts, external
	 * scripts and function calls that share a context also share their global definitions.
	 */
	public static final String ECMASCRIPT_SCOPE_PROPERTY = "com.novell.xsl.extensions.ECMAScriptFunction.scope";

	/**
	 * Construct the ECMAScript function object with the given name and an
	 * optional class loader for the script engine.
	 */
	public ECMAScriptFunctionImpl(ExpandedQName name, ClassLoader classLoader)
		{
		// The context argument types come first in the signature. invoke therefore reads the
		// ExpressionContext from arglist[1] and the script arguments from index 2 onward.
		super(new FunctionSignature(name, defaultReturnType,
			FunctionSignature.getContextArgTypes(), optArgs));
		this.classLoader = classLoader;
		}

	/**
	 * Invoke the function.  The second argument is the ExpressionContext, the
	 * remaining ones are the arguments to the ECMAScript function.
	 */
	public ExpressionValue invoke(Object[] arglist)
		throws XPathEvaluationException
		{
		// The function invocation is done in the Mozilla Rhino ECMAScript Interpreter

			try {
					// Get the expression context
					ExpressionContext context = (ExpressionContext)arglist[1];

					// Put the current thread in ECMAScript context
					Context jsContext = Context.enter();

					// Override the default application classloader if one was provided
					if (classLoader != null) jsContext.setApplicationClassLoader(classLoader);

					// Find the ECMAScript scope
					Scriptable scope = getScope(context, jsContext);

					// Get the ECMAScript function to invoke
					String functionName = getSignature().getName().getLocalPart();
					// The lookup is by local name only, in the shared scope. If the name is not
					// defined, Rhino returns NOT_FOUND, which is not a Function, so the cast fails
					// and the caller gets pe12.
					Function function = (Function)ScriptableObject.getProperty(scope, functionName);

					// Setup the ECMAScript arguments
					Object[] jsArgs = new Object[arglist.length-2];
					// Script arguments skip the first two slots. For example, 5 entries in arglist
					// pass 3 arguments to the script.
					for (int i = 0; i < jsArgs.length; ++i)
						{
						jsArgs[i] = expressionValueToECMAScript((ExpressionValue)arglist[i+2], scope);
						}

					// Invoke the ECMAScript function
					Object result = null;
					// If the eval() ECMAScript function is invoked, we
					// will convert the first argument from an XPath
					// string to a string in ECMAScript format and evaluate it
					if(functionName.equals("eval"))
					{
						// A call to eval runs the first argument's text as script in the shared
						// scope, with source name "nxsl". If eval is called with no argument,
						// jsArgs[0] throws ArrayIndexOutOfBoundsException and the caller gets pe9.
						result = jsContext.evaluateString(scope,jsArgs[0].toString(),"nxsl",0,null);
					}
					else
					{
						// The shared scope is passed as both the scope and the "this" object, so
						// "this" inside the script refers to the global scope.
						result = function.call(jsContext, scope, scope, jsArgs);
					}
					// Convert the ECMAScript result to an ExpressionValue
					return ECMAScriptToExpressionValue(result);
				}
			catch (ClassCastException ce)
				{
				// Covers a bad cast of the context and a name that is not bound to a function. The
				// XPathParserException is built only to obtain its formatted pe12 message.
				String message = new XPathParserException("pe12", getSignature().getName().getQName()).getMessage();
				throw new XPathEvaluationException(message);
				}
			catch (ArrayIndexOutOfBoundsException aioobe)
				{
				// Raised when arglist or jsArgs has fewer entries than the code indexes.
				throw new XPathEvaluationException("pe9");
				}
			catch (NoClassDefFoundError classDefErr)// The javascript engine has not loaded
				// but a function call was made; return a catchable exception.
				{
				// When the Rhino classes cannot be loaded, the call becomes an evaluation error
				// the stylesheet can handle, not an Error.
				String message = new XPathParserException("pe12", getSignature().getName().getQName()).getMessage();
				throw new XPathEvaluationException(message);
				}
			catch (RhinoException re)
				{
				// Script errors keep only Rhino's message text.
				throw new XPathEvaluationException(re.getMessage());
				}
			finally
				{
				// Unstack the current ECMAScript Context from this thread
				Context.exit();
				}
		}

	/**
	 * Determines if the function associated with this ECMAScript function
	 * is available in the defined scope.
	 */
	public boolean available(ExpressionContext eContext)
		{
			// Any Exception, including the cast failure for an undefined name, reports the
			// function as unavailable instead of propagating.
			try
				{
					// Put the current thread in ECMAScript context
					Context jsContext = Context.enter();
					// Set the Application Classloader if defined
					if (classLoader != null) jsContext.setApplicationClassLoader(classLoader);
					// Get the script scope
					Scriptable scope = getScope(eContext, jsContext);

					// Get the function to invoke
					String functionName = getSignature().getName().getLocalPart();
					Function function = (Function)ScriptableObject.getProperty(scope, functionName);
					return function != null;
				}
			catch (Exception te)
				{
				return false;
				}
			finally
				{
				// Unstack the current ECMAScript Context from this thread
				Context.exit();
				}
		}

	/**
	 * Convert an ExpressionValue into an ECMAScript value.
	 */
	public static Object expressionValueToECMAScript(ExpressionValue expressionValue, Scriptable scope)
		throws XPathConversionException
		{
		// The type codes map as follows: 0 boolean, 1 number, 2 string, 3 node-set. Every other
		// code goes through the native Java value.
		int valueType = expressionValue.getValueType();
		switch (valueType)
			{
			case 0: // boolean
				return Context.javaToJS(expressionValue.getBooleanValue(), scope);
			case 1: // number
				// The number is boxed as a Double so that Rhino treats it as a script number.
				return Context.javaToJS(new Double(expressionValue.getNumberValue()), scope);
			case 2: // string
				return Context.javaToJS(expressionValue.getStringValue(), scope);
			case 3: // node-set
				return Context.javaToJS(expressionValue.getNodeSetValue(), scope);
			default:
				// All other types get converted to java types first, then to ECMAScript
				return Context.javaToJS(expressionValue.getNativeValue(), scope);
			}
		}

	/**
	 * Convert an ECMAScript Value into an ExpressionValue type.
	 */
	public static ExpressionValue ECMAScriptToExpressionValue(Object value)
		{
		// A null result skips unwrapping and becomes JavaObject(null) at the end of the method.
		if (value != null)
			{
			// Test to see if this is a wrapping object.  If it is, unwrap it.
			while (value instanceof Wrapper)
				{
				// Loops because a wrapper may hold another wrapper. It stops at the first value
				// that is not a Wrapper.
				value = ((Wrapper)value).unwrap();
				}

			// Get the type of the unwrapped value
			Class baseRetType = value.getClass();
			
			// If it is undefined, return the JavaVoid Object 
			if (baseRetType == undefinedReturnType)
				{
				// A script function that returns nothing yields Rhino's Undefined. That maps to
				// JavaVoid.
				return new JavaVoid();
				}
			 
			// Get the corresponding ExpressionValue type for this value's type
			final Class wrappedReturn = JavaInstance.getReturnType(baseRetType);
			
			// If the return type is not an expression value, wrap it in a class that is an expression value
			try 
				{
				// The value is already an ExpressionValue, so it is returned without a wrapper.
				if (wrappedReturn == baseRetType)
					{
					return (ExpressionValue) value;
					}
					
				// Wrap the value in an instance of the return type
				ExpressionValue returnWrapper = (ExpressionValue) wrappedReturn.newInstance();
				// A new wrapper is made for every result, so results never share state. This
				// requires the wrapper type to have a public no-argument constructor.
				returnWrapper.castFrom(value);
				// Records the unwrapped Java class so that getWrappedType reports the real type,
				// not Object.
				if (returnWrapper instanceof JavaObject) ((JavaObject)returnWrapper).setWrappedType(baseRetType);
				return returnWrapper;
				}
			catch (Exception e)
				{
				// Reflection and conversion failures become unchecked. Only the message is kept.
				throw new RuntimeException(e.getMessage());
				}	
			}
		
		// If the value is null, wrap it in a JavaObject
		return new JavaObject(value);
		}
		
	/**
	 * Parse the ecmascript element (in stylesheet namespace) 
	 * to get an external script URL or inline script
	 */
	public static void parse(StylesheetParser stylesheetParser, Element element, 
			URL baseURI, ClassLoader classLoader)
		throws XSLTParserException
		{
		// Get the script element attributes: the script location and its encoding
		Object[] attr = AttrDef.parseAttributes(stylesheetParser, element, scriptAttr);
		// The index order follows scriptAttr: 0 is the script location and 1 is its encoding.
		String href = (String)attr[0];
		String encoding = (String)attr[1];
		Node child = element.getFirstChild();
		
		// If the element has a script location AND content, report a spe24 error
		if (href != null && child != null)
			{
			// A location and inline content are mutually exclusive. The error is reported and
			// neither script runs.
			stylesheetParser.reportError(element, "spe24");
			return;
			}
			
		try {	
			// If the element has content, evaluate it immediately
			if (child != null)
				{
				// Get the baseURL and starting line number (if available) of the script
				int line = 1;
				// For inline scripts, href is reused as the source name for error messages. It is
				// empty when there is no base URI.
				href = (baseURI != null ? baseURI.toString() : "");
				if (element instanceof NodeImpl)
					{
					NodeImpl e = (NodeImpl) element;
					line = e.getLineNumber();
					}
				
				// Collect the inline content and evaluate it
				StringBuffer buf = new StringBuffer();
				while (child != null)
					{
					switch (child.getNodeType())
						{
						case Node.ELEMENT_NODE:
							// The error is reported, but the loop continues, so the remaining text
							// is still collected and evaluated.
							stylesheetParser.reportError(element, child, "spe4");
							break;
						case Node.TEXT_NODE:
						case Node.CDATA_SECTION_NODE:
							buf.append(child.getNodeValue());
							break;
						case Node.ENTITY_NODE:
							buf.append(Util.getXSLStringValue(child));
							break;
						case Node.PROCESSING_INSTRUCTION_NODE:
							// Eliminate everything but CRs to keep line numbering consistent.
							buf.append(((ProcessingInstruction)child).getData().replaceAll("[^\n]", ""));
							break;
						case Node.COMMENT_NODE:
							// Eliminate everything but CRs to keep line numbering consistent.
							buf.append(((Comment)child).getData().replaceAll("[^\n]", ""));
							break;
						default:
							stylesheetParser.reportError(element, child, "spe4");
							break;
						}
					// Siblings are read in document order, so line offsets follow the source.
					child = child.getNextSibling();
					}
						
				// Evaluate the inline contents
				evaluate(stylesheetParser.getStylesheet().getContext(),
						 buf.toString(), href, line, classLoader);
				}
			else
				// Execute the script immediately.  
				// This executes the script during parsing, 
				// not evaluation of the page.
				{
				// Get the script URL
				URL externalScript;
				// A relative href is resolved against the stylesheet base. Without a base, the
				// href must be absolute, or MalformedURLException is reported below.
				if (baseURI != null)
					externalScript = new URL(baseURI, href);
				else
					externalScript = new URL(href);
					
				// Evaluate the URL content
				evaluate(stylesheetParser.getStylesheet().getContext(),
						 externalScript, encoding, classLoader);
				}
			}
		catch(Exception e)
			{
			// All failures, including I/O and script errors, are reported on the element instead
			// of being thrown.
			stylesheetParser.reportError(element, e.toString());
			}
		}

	/**
	 * Create a Rhino Importer Top Level scope
	 */
	public static Scriptable createScope(Context jsContext)
		{
		// ImporterTopLevel gives scripts importPackage and importClass, so they can reach Java
		// classes through the application class loader.
		return new ImporterTopLevel(jsContext);
		}
		
	/**
	 * Get or create the ECMAScript scope
	 */
	public static Scriptable getScope(ExpressionContext eContext, Context jsContext)
		{
		// If we can't find a scope on the expression context, create a new one and save it
		Scriptable scope = (Scriptable) eContext.getProperty(ECMASCRIPT_SCOPE_PROPERTY);
		// The scope is created on first use and stored, so later lookups on the same context find
		// what earlier scripts defined.
		if (scope == null)
			{
			scope = createScope(jsContext);
			eContext.setProperty(ECMASCRIPT_SCOPE_PROPERTY, scope);
			}
		return scope;
		}

	/**
	 * Evaluate inline ECMAScript code.  This evaluates the script in the scope of the expression context.
	 *
	 * @param 	eContext	The expression context associated with this evaluation
	 * @param	script		The inline ECMAScript code
	 * @param	line		The source line where this code is located
	 */
	public static Object evaluate(ExpressionContext eContext, String script, String uri, int line, ClassLoader classLoader)
		{
			try 
				{
				// Enter the Javascript context for this thread
				Context jsContext = Context.enter();
				// Setup the application classloader if a non-null reference is provided
				if (classLoader != null) jsContext.setApplicationClassLoader(classLoader);
				// Lookup or create the ECMAScript scope
				Scriptable scope = getScope(eContext, jsContext);
				// Evaluates directly in the current scope
				Object result = jsContext.evaluateString(scope, script, uri, line, null);
				// Returns the value of the last statement in the script.
				return result;
				}
			finally
				{
				// Unstack the current ECMAScript Context from this thread
				Context.exit();
				}
		}

	/**
	 * Evaluate external ECMAScript code.  Give the external code access to the
	 * current ECMAScript scope.
	 */
	public static Object evaluate(ExpressionContext eContext, URL externalScript, String encoding, ClassLoader classLoader)
		throws IOException
		{
		InputStream inStream = null;
		try {
				// Enter the Javascript context for this thread
				Context jsContext = Context.enter();
				// Setup the application classloader if a non-null reference is provided
				if (classLoader != null) jsContext.setApplicationClassLoader(classLoader);
				// Lookup or create the ECMAScript scope
				Scriptable scope = getScope(eContext, jsContext);
				// Evaluate the contents of the ecmascript file
				URLConnection connection = externalScript.openConnection();
				inStream = connection.getInputStream();
				// An explicit encoding attribute takes priority. Next comes the charset of the
				// Content-Type. Otherwise the platform default is used.
				if (encoding == null)
					{
					// If the encoding is not already defined,
					// find out if the server provided encoding
					// information and use it
					String contentType = connection.getContentType();
					if (contentType != null) try {
						// use DataFlavor to construct a mime-type and get the "charset" info
						DataFlavor flavor = new DataFlavor(contentType);
						// Stays null when the Content-Type has no charset parameter. For example,
						// "text/javascript; charset=UTF-8" gives "UTF-8".
						encoding = flavor.getParameter("charset");
						} catch(ClassNotFoundException never) {}
					}
					
				// Open a reader on the stream with the specified
				// or determined encoding
				Reader reader = null;
				if(encoding != null)
					reader  = new InputStreamReader(inStream,encoding);
				else
					reader  = new InputStreamReader(inStream);
				// Evaluate directly in the current scope
				Object result = jsContext.evaluateReader(scope,reader, externalScript.toString(), 1, null);
				return result;
				}
			finally
				{
				// Unstack the current ECMAScript Context from this thread
				Context.exit();
				// The stream is closed after the context is exited, whether evaluation succeeded
				// or failed.
				if (inStream != null) inStream.close();
				}
		}

	/**
	 * Evaluate external scripts.  This runs the input files as scripts in a new scope.
	 * This is evaluated as a command-line processor extension, without an
	 * expression context.
	 */
	public static Object evaluateCommandLineScripts(List scripts, ClassLoader classLoader)
		throws XSLException, IOException
		{
		// Every script in the list runs, in order, in one new scope. That scope is returned so
		// that later code can see their definitions.
		Scriptable scope = null;		
		InputStream inStream = null;
		try {
			// Enter a javascript context for this thread
			Context jsContext = Context.enter();
			// Setup the application classloader if a non-null reference is provided
			if (classLoader != null) jsContext.setApplicationClassLoader(classLoader);
			// Create a new scope
			scope = createScope(jsContext);
			// Evaluate each input file as a javascript file
			for (int i = 0; i < scripts.size(); ++i)
				{
				try {
					// Open an input stream on the file
					URL externalScript = new URL((String)scripts.get(i));
					
					URLConnection connection = externalScript.openConnection();
					inStream = connection.getInputStream();
					
					String encoding = null;	
					String contentType = connection.getContentType();
					if (contentType != null)  try {
						// use DataFlavor to construct a mime-type and get the "charset" info
						DataFlavor flavor = new DataFlavor(contentType);
						encoding = flavor.getParameter("charset");
						} catch (ClassNotFoundException never) {}
					
					// Open a reader on the stream with the specified
					// or determined encoding
					Reader reader = null;
					if(encoding != null)
						reader  = new InputStreamReader(inStream,encoding);
					else
						reader  = new InputStreamReader(inStream);
					// Evaluate the contents
					jsContext.evaluateReader(scope,reader, externalScript.toString(), 1, null);
					}
				finally
					{
					if (inStream != null)
						{
						inStream.close();
						// Reset so that a failure on the next script does not close this stream a
						// second time.
						inStream = null;
						}
					}
				}
			}
		catch (IOException eIO) {throw eIO;}
		catch (Exception e) {throw new XSLException(e.toString());}
		finally 
			{
			// Exit the ECMAScript context for this thread
			Context.exit();		
			}
		return scope;
		}		
 	
 	// Script engine classes, looked up by name
  	protected static final Class undefinedReturnType = XPathUtil.doGetClass("org.mozilla.javascript.Undefined");
   	/**
   	 * Looked up by name like undefinedReturnType, whose class is compared by identity with
   	 * unwrapped script results.
   	 */
   	protected static final Class nativeReturnType = XPathUtil.doGetClass("org.mozilla.javascript.NativeJavaObject");
 	
 	// Classloader for the scripting engine
 	protected ClassLoader classLoader = null;
	}
