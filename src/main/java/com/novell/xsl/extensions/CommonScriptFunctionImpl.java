/*
 * Connects XSLT extension functions to script engines through the javax.script API. Each script
 * type keeps its own engine manager, engine and engine-scope bindings, created on demand and
 * stored as properties of an ExpressionContext. Later calls that share that context therefore
 * reuse the engine and globals. parse evaluates a stylesheet script element, either inline text or
 * an href, into that cached engine. invoke later converts the XPath arguments, calls the script
 * function with the local name of its signature, and wraps the result back into an
 * ExpressionValue. evaluateCommandLineScripts loads a list of script URLs into one engine built on
 * a new context.
 */
package com.novell.xsl.extensions;

import com.novell.xml.dom.NodeImpl;
import com.novell.xml.util.ExpandedQName;
import com.novell.xml.xpath.ExpressionContext;
import com.novell.xml.xpath.ExpressionValue;
import com.novell.xml.xpath.FunctionSignature;
import com.novell.xml.xpath.XPathConversionException;
import com.novell.xml.xpath.XPathEvaluationException;
import com.novell.xml.xpath.XPathParserException;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.script.Bindings;
import javax.script.Invocable;
import javax.script.ScriptContext;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

import org.w3c.dom.Comment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.ProcessingInstruction;

/**
 * An XPath function whose body is a named function defined by earlier script evaluation. It has no
 * state of its own beyond the script type and the class loader; the engine and bindings are looked
 * up from the evaluation context on every call.
 */
public class CommonScriptFunctionImpl extends CommonScriptFunction {

    /**
     * Passed on to getScriptEngineManager when no manager is cached; null there means the default
     * ScriptEngineManager constructor is used.
     */
    protected ClassLoader classLoader = null;
     
    /**
     * Leaves classLoader null, so any manager created for this function uses the default
     * ScriptEngineManager constructor.
     */
    protected CommonScriptFunctionImpl(FunctionSignature signature) {
        super(signature);
    }
    
    /**
     * The local part of name is the script function that invoke calls, so it must match a function
     * defined by an evaluated script of the same type.
     */
    public CommonScriptFunctionImpl(ScriptType type, ExpandedQName name, ClassLoader classLoader) {
        super(new FunctionSignature(name, defaultReturnType, FunctionSignature.getContextArgTypes(), optArgs));
        this.classLoader=classLoader;
        this.m_type = type;
    }
    
    /* (non-Javadoc)
     * @see com.novell.xml.xpath.Function#invoke(java.lang.Object[])
     */
    public ExpressionValue invoke(Object[] args) throws XPathEvaluationException {
        try {
            // Only the context at index 1 is read from the leading slots; user arguments start at
            // index 2. With fewer than two entries this throws ArrayIndexOutOfBoundsException,
            // which is reported as pe9.
            ExpressionContext context = (ExpressionContext) args[1];
            ScriptEngine engine = getScriptEngine(m_type,context,classLoader);
            Bindings scope = getScope(m_type,context,engine);
            // Installs the cached scope as the engine's global bindings, so the call sees
            // definitions left by earlier evaluations in the same context.
            engine.setBindings(scope, ScriptContext.ENGINE_SCOPE);

            String functionName = getSignature().getName().getLocalPart();

            // Drops the two leading slots, so args of length 5 gives three script arguments taken
            // from args[2], args[3] and args[4].
            Object[] funcArgs = new Object[args.length - 2];
            for (int i = 0; i < funcArgs.length; i++) {
                funcArgs[i] = expressionValueToScript((ExpressionValue) args[i+2], scope);
            }
            
            return invokeFunction(engine, functionName, funcArgs);
        }
        catch (ClassCastException e) {
            String message = new XPathParserException("pe12", getSignature().getName().getQName()).getMessage(); 
            throw new XPathEvaluationException(message);
        }
        catch (ArrayIndexOutOfBoundsException e) {
            // Raised when the argument array is shorter than the two leading slots.
            throw new XPathEvaluationException("pe9");
        }
        catch (NoClassDefFoundError ncdfe) {
            String message = new XPathParserException("pe12", getSignature().getName().getQName()).getMessage(); 
            throw new XPathEvaluationException(message);
        }
        catch (NoSuchMethodException e) {
            String message = new XPathParserException("pe12", getSignature().getName().getQName()).getMessage(); 
            throw new XPathEvaluationException(message);
        }
        catch (ScriptException e) {
            String message = new XPathParserException("pe12", getSignature().getName().getQName()).getMessage(); 
            throw new XPathEvaluationException(message);
        }
    }

    /**
     * Spreads the array into explicit varargs for 0 to 15 arguments; larger arrays go to the
     * default branch, which hands the array itself over as the varargs array. The cast fails with
     * ClassCastException when the engine is not Invocable.
     */
    ExpressionValue invokeFunction(ScriptEngine engine, String functionName, Object[] args)
            throws NoSuchMethodException, ScriptException {
        Invocable invocable = (Invocable) engine;
        Object result = null;
        switch (args.length) {
            case 0:
                result = invocable.invokeFunction(functionName);
                break;
            case 1:
                result = invocable.invokeFunction(functionName, args[0]);
                break;
            case 2:
                result = invocable.invokeFunction(functionName, args[0],
                        args[1]);
                break;
            case 3:
                result = invocable.invokeFunction(functionName, args[0],
                        args[1], args[2]);
                break;
            case 4:
                result = invocable.invokeFunction(functionName, args[0],
                        args[1], args[2], args[3]);
                break;
            case 5:
                result = invocable.invokeFunction(functionName, args[0],
                        args[1], args[2], args[3], args[4]);
                break;
            case 6:
                result = invocable.invokeFunction(functionName, args[0],
                        args[1], args[2], args[3], args[4], args[5]);
                break;
            case 7:
                result = invocable.invokeFunction(functionName, args[0],
                        args[1], args[2], args[3], args[4], args[5], args[6]);
                break;
            case 8:
                result = invocable.invokeFunction(functionName, args[0],
                        args[1], args[2], args[3], args[4], args[5], args[6],
                        args[7]);
                break;
            case 9:
                result = invocable.invokeFunction(functionName, args[0],
                        args[1], args[2], args[3], args[4], args[5], args[6],
                        args[7], args[8]);
                break;
            case 10:
                        result = invocable.invokeFunction(functionName,
                                args[0], args[1], args[2], args[3], args[4],
                                args[5], args[6], args[7], args[8], args[9]);
                        break;
            case 11:
                result = invocable.invokeFunction(functionName,
                        args[0], args[1], args[2], args[3], args[4],
                        args[5], args[6], args[7], args[8], args[9],
                        args[10]);
                break;
            case 12:
                result = invocable.invokeFunction(functionName,
                        args[0], args[1], args[2], args[3], args[4],
                        args[5], args[6], args[7], args[8], args[9],
                        args[10], args[11]);
                break;
            case 13:
                result = invocable.invokeFunction(functionName,
                        args[0], args[1], args[2], args[3], args[4],
                        args[5], args[6], args[7], args[8], args[9],
                        args[10], args[11], args[12]);
                break;
            case 14:
                result = invocable.invokeFunction(functionName,
                        args[0], args[1], args[2], args[3], args[4],
                        args[5], args[6], args[7], args[8], args[9],
                        args[10], args[11], args[12], args[13]);
                break;
            case 15:
                result = invocable.invokeFunction(functionName,
                        args[0], args[1], args[2], args[3], args[4],
                        args[5], args[6], args[7], args[8], args[9],
                        args[10], args[11], args[12], args[13],
                        args[14]);
                break;
            default:
                result = invocable.invokeFunction(functionName, args);
                break;
        }
        // A null result comes back as a JavaObject wrapping null, not as an empty value.
        return scriptToExpressionValue(result);
    }

    /**
     * Succeeds when an engine and a scope can be obtained. If a scope is already cached in the
     * context, getScope returns it without touching the engine. Otherwise a null engine, for
     * example one that no factory provides, makes getScope throw, and this returns false after
     * printing the trace.
     */
    public boolean available(ExpressionContext eContext) {
        try {
            ScriptEngine engine = getScriptEngine(m_type,eContext,classLoader);
            getScope(getType(),eContext,engine);

            // this will throw exception if fn name is not valid
            getSignature().getName().getLocalPart();

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    
    /**
     * Chooses the Java form from getValueType: 0 is a boxed boolean, 1 a boxed double, 2 a string,
     * and 3 the node-set value. Any other type passes its native value through. The scope
     * parameter is not read.
     */
    public static Object expressionValueToScript(ExpressionValue expressionValue,
            Bindings scope)
            throws XPathConversionException {
        int valueType = expressionValue.getValueType();
        switch (valueType) {
            case 0:
                return new Boolean(expressionValue.getBooleanValue());

            case 1:
                return new Double(expressionValue.getNumberValue());

            case 2:
                return expressionValue.getStringValue();

            case 3:
                return expressionValue.getNodeSetValue();

            default:
                // Lets wrapped Java objects and other extension values reach the script as the
                // objects they hold.
                return expressionValue.getNativeValue();
        }
    }

    /**
     * JavaInstance.getReturnType picks an ExpressionValue class for the runtime class of the
     * value. When it picks a different class, that class is built through its no-argument
     * constructor and filled with castFrom. When it returns the same class, the value is taken to
     * be an ExpressionValue already and is cast.
     */
    public static ExpressionValue scriptToExpressionValue(Object value) {
        if (value != null) {
            Class baseRetType = value.getClass();
            Class wrappedReturn = JavaInstance.getReturnType(baseRetType);

            try {
                if (wrappedReturn != baseRetType) {
                    ExpressionValue returnWrapper = (ExpressionValue) wrappedReturn.newInstance();
                    returnWrapper.castFrom(value);
                    // Records the original runtime class, so the wrapper knows which Java type it
                    // holds.
                    if (returnWrapper instanceof JavaObject) {
                        ((JavaObject) returnWrapper).setWrappedType(baseRetType);
                    }
                    return returnWrapper;
                } else {
                    // Throws ClassCastException, wrapped below, if the value is not an
                    // ExpressionValue.
                    return (ExpressionValue) value;
                }
            } 
            catch (Exception e) {
                // wrap instantiation, access and cast failures
                throw new RuntimeException(e.getMessage());
            }
        } else {
            return new JavaObject(value);
        }
    }

    /**
     * Parses and runs an embedded script.
     * @param type type of the script engine to be used
     * @param stylesheetParser The stylesheet parser
     * @param element The script element
     * @param baseURI The base URI for this function
     * @param classLoader the class loader to use for the script engine
     * @throws XSLTParserException
     */
    public static void parse(ScriptType type,StylesheetParser stylesheetParser, Element element,
            URL baseURI, ClassLoader classLoader) throws XSLTParserException {

        // The positions follow scriptAttr: index 0 holds the href and index 1 the encoding; either
        // may be null.
        Object[] attr = AttrDef.parseAttributes(stylesheetParser, element,
                scriptAttr);
        String href = (String) attr[0];
        String encoding = (String) attr[1];

        // Any child, even whitespace text, makes this an inline script.
        Node child = element.getFirstChild();

        /* Check for error condition of both content and an href */
        if (href != null && child != null) {
            // Reports the conflict and evaluates nothing, so none of this element's functions get
            // defined.
            stylesheetParser.reportError(element, "spe24");
            return;
        }

        try {
            if (child != null) {

                int line = 1;
                // For inline scripts, href is reused to hold the base URI as a label, or an empty
                // string when there is none.
                href = baseURI != null ? baseURI.toString() : "";

                if (element instanceof NodeImpl) {
                    line = ((NodeImpl) element).getLineNumber();
                }
                // Get the script
                StringBuffer buf = new StringBuffer();
                // Collects the children in document order into one script text.
                while (child != null) {
                    switch (child.getNodeType()) {
                        case Node.ELEMENT_NODE:
                            // A nested element is reported, but the loop goes on and the remaining
                            // text is still evaluated.
                            stylesheetParser.reportError(element, child, "spe4");
                            break;
                        case Node.TEXT_NODE:
                        case Node.CDATA_SECTION_NODE:
                            /* output nodes, no parsing needed */
                            buf.append(child.getNodeValue());
                            break;
                        case Node.ENTITY_REFERENCE_NODE:
                            // Inserts the resolved string value of the entity in its place.
                            buf.append(Util.getXSLStringValue(child));
                            break;
                        case Node.PROCESSING_INSTRUCTION_NODE:
                            // Keeps only the newline characters of the data, so the script keeps
                            // its line count; comment data a\nb adds a single newline.
                            buf.append(((ProcessingInstruction) child).getData().replaceAll(
                                    "[^\n]", ""));
                            break;
                        case Node.COMMENT_NODE:
                            buf.append(((Comment) child).getData().replaceAll(
                                    "[^\n]", ""));
                            break;
                        default:
                            stylesheetParser.reportError(element, child, "spe4");
                    }
                    child = child.getNextSibling();
                }
                // Evaluates against the stylesheet context, so definitions land in the engine and
                // scope that invoke finds later.
                evaluate(type, stylesheetParser.getStylesheet().getContext(),
                        buf.toString(), href, line, classLoader);

            } else {

                URL externalScript = null;
                if (baseURI != null) {
                    // Resolves the href against the base; base file:/a/b.xsl with href f.py gives
                    // file:/a/f.py.
                    externalScript = new URL(baseURI, href);
                }
                else {
                    externalScript = new URL(href);
                }

                evaluate(type, stylesheetParser.getStylesheet().getContext(),externalScript, encoding, classLoader);
            }
        }
        catch (Exception e) {
            // Any failure, including a malformed URL or a script error, is reported through the
            // parser and does not propagate.
            stylesheetParser.reportError(element, e.toString());
        }
    }

    /**
     * Gets the scope
     * @param type type of the script engine
     * @param eContext context
     * @param engine the script engine to get the scope
     */
    public static Bindings getScope(ScriptType type, ExpressionContext eContext, ScriptEngine engine) {
        // The scope is cached under a context property chosen per script type; an unlisted type
        // falls back to the same property as PYTHON.
        String property = null;
        // each type of script uses its own scope property
        switch (type) {
        case PYTHON:
            property = "com.novell.xsl.extensions.python.function.scope";
            break;
        case NASHORN:
            property = "com.novell.xsl.extensions.nashorn.function.scope";
            break;
        case RUBY:
            property = "com.novell.xsl.extensions.ruby.function.scope";
            break;
        case GROOVY:
            property = "com.novell.xsl.extensions.groovy.function.scope";
            break;
         default:
             property = "com.novell.xsl.extensions.python.function.scope";
             break;

        }
        // A cached scope is returned as is; the engine is not consulted then and may even be null.
        Bindings scope = (Bindings)(null != eContext ? eContext.getProperty(property) : null);

        if (scope == null) {
            // On first use the engine's own global bindings become the shared scope, tagged with
            // four entries describing the engine factory.
            scope = engine.getContext().getBindings(ScriptContext.ENGINE_SCOPE);
            if (null != scope) {
                scope.put("SCRIPT_ENGINE_NAME", engine.getFactory()
                        .getEngineName());
                scope.put("SCRIPT_ENGINE_VERSION", engine.getFactory()
                        .getEngineVersion());
                scope.put("SCRIPT_ENGINE_LANG", engine.getFactory()
                        .getLanguageName());
                scope.put("SCRIPT_ENGINE_LANG_VERSION", engine.getFactory()
                        .getLanguageVersion());
            }
            if (null != eContext) {
                // With a null context nothing is cached, so each call returns the engine's current
                // bindings and writes the tags again.
                eContext.setProperty(property, scope);
            }
        }

        return scope;
    }
    
    /**
     * Returns the script engine manager to be used by a particular script engine 
     * @param type type of the script engine to be used
     * @param eContext context
     */
    public static ScriptEngineManager getScriptEngineManager(ScriptType type,ExpressionContext eContext, ClassLoader classLoader)
    {
        // The manager is cached per script type under a context property, next to the scope
        // property of the same type.
        String property = null;
        String scopeProp = null;
        // each type of script uses its own scope and manager properties
        switch (type) {
        case PYTHON:
            scopeProp = "com.novell.xsl.extensions.python.function.scope";
            property = "com.novell.xsl.extensions.python.script.engine.manager";
            break;
        case NASHORN:
            scopeProp = "com.novell.xsl.extensions.nashorn.function.scope";
            property = "com.novell.xsl.extensions.nashorn.script.engine.manager";
            break;
        case RUBY:
            scopeProp = "com.novell.xsl.extensions.ruby.function.scope";
            property = "com.novell.xsl.extensions.ruby.script.engine.manager";
            break;
        case GROOVY:
            scopeProp = "com.novell.xsl.extensions.groovy.function.scope";
            property = "com.novell.xsl.extensions.groovy.script.engine.manager";
            break;
         default:
             scopeProp = "com.novell.xsl.extensions.python.function.scope";
             property = "com.novell.xsl.extensions.python.script.engine.manager";
             break;
        }
        ScriptEngineManager scriptEngineManager = null;
        // The cached manager is looked up only when a scope is already stored; before that a new
        // manager is built on every call.
        if (null != eContext) {
            // get the script engine manager from the scope
            Bindings scope = (Bindings)eContext.getProperty(scopeProp);
            if (null != scope) {
                // An entry placed in the scope bindings, for example by a script, takes priority
                // over the one cached in the context.
                scriptEngineManager = (ScriptEngineManager)scope.get(property);
                if(null == scriptEngineManager) {// not in scope, try evaluation context
                    scriptEngineManager = (ScriptEngineManager)eContext.getProperty(property);
                }
            }
        }
        if(scriptEngineManager == null) {// no manager defined, define one
            // A new manager uses the supplied class loader to find engine factories, or the
            // default one when none is given, and is cached in the context when one exists.
            scriptEngineManager = (classLoader == null) ? new ScriptEngineManager() : new ScriptEngineManager(classLoader);
            if(null != eContext) // keep it in the context
            { 
                eContext.setProperty(property, scriptEngineManager);
            }
        }
        
        return scriptEngineManager;
    }
    
    /**
     * Returns the engine to be used 
     * @param type type of the script engine to be used
     * @param eContext context
     * @param classLoader
     */
    public static ScriptEngine getScriptEngine(ScriptType type,ExpressionContext eContext, ClassLoader classLoader)
    {
        // Same lookup order as for the manager: the scope bindings first, then the context
        // property, and both only once a scope exists for this type.
        String property = null;
        String scopeProp = null;
        // each type of script uses its own scope and engine properties
        switch (type) {
        case PYTHON:
            scopeProp = "com.novell.xsl.extensions.python.function.scope";
            property = "com.novell.xsl.extensions.python.script.engine";
            break;
        case NASHORN:
            scopeProp = "com.novell.xsl.extensions.nashorn.function.scope";
            property = "com.novell.xsl.extensions.nashorn.script.engine";
            break;
        case RUBY:
            scopeProp = "com.novell.xsl.extensions.ruby.function.scope";
            property = "com.novell.xsl.extensions.ruby.script.engine";
            break;
        case GROOVY:
            scopeProp = "com.novell.xsl.extensions.groovy.function.scope";
            property = "com.novell.xsl.extensions.groovy.script.engine";
            break;
         default:
             scopeProp = "com.novell.xsl.extensions.python.function.scope";
             property = "com.novell.xsl.extensions.python.script.engine";
             break;
        }
        ScriptEngine scriptEngine = null;
        // In invoke, the first call finds no scope, so it creates and caches an engine before
        // getScope stores the scope. Later calls find the scope and, unless the bindings hold
        // their own entry, fall back to that cached engine.
        if (null != eContext) {
            // get the script engine from the scope
            Bindings scope = (Bindings)eContext.getProperty(scopeProp);
            if (null != scope) {
                scriptEngine = (ScriptEngine)scope.get(property);
                if(null == scriptEngine) {// not in scope, try evaluation context
                    scriptEngine = (ScriptEngine)eContext.getProperty(property);
                }
            }
        }
        if(scriptEngine == null) {// no engine defined, define one
            ScriptEngineManager scriptEngineManager = 
                    getScriptEngineManager(type, eContext,classLoader);
            // Uses the lower-cased enum name as the engine name, so NASHORN asks for nashorn. The
            // result is null when no factory answers to that name.
            scriptEngine =
                    scriptEngineManager.getEngineByName(
                            type.toString().toLowerCase());
            
            if(null != eContext) // keep it in the context
            { 
                // Whatever the lookup returned is stored, even null.
                eContext.setProperty(property, scriptEngine);
            }                
        }
        return scriptEngine;
    }
    
    /**
     * The uri and line arguments are not passed to the engine.
     */
    public static  Object evaluate(ScriptType type,ExpressionContext eContext, String script,
            String uri, int line, ClassLoader classLoader) throws ScriptException {

        ScriptEngine engine = getScriptEngine(type,eContext,classLoader);
        // Called for its side effect: it creates and caches the scope in the context before the
        // script runs.
        getScope(type,eContext,engine);

        // Runs in the engine's own context, whose global bindings are the ones getScope cached on
        // first use.
        Object result = engine.eval(script);
        return result;
    }

    /**
     * Runs a script read from a URL with the cached scope as its global bindings. A
     * ScriptException is rethrown as an IOException, and the stream is closed in every case.
     */
    public static Object evaluate(ScriptType type, ExpressionContext eContext,
           URL externalScript, String encoding, ClassLoader classLoader) throws IOException {
        InputStream inStream = null;

        try {
            ScriptEngine engine = getScriptEngine(type,eContext,classLoader);
            Bindings scope = getScope(type,eContext,engine);

            URLConnection connection = externalScript.openConnection();
            inStream = connection.getInputStream();

            // If an encoding is not specified, look at the mime content.
            if (encoding == null) {
                String contentType = connection.getContentType();
                if (contentType != null) {
                    try {
                        DataFlavor flavor = new DataFlavor(contentType);
                        encoding = flavor.getParameter("charset");
                    }
                    catch (ClassNotFoundException e) {
                    }
                }
            }

            Reader reader = null;
            if (encoding != null) {
                reader = new InputStreamReader(inStream, encoding);
            }
            else {
                reader = new InputStreamReader(inStream);
            }

            // Passes the scope explicitly, so the script's top-level definitions go into the
            // shared bindings.
            Object result = engine.eval(reader, scope);
            return result;
        }
        catch (ScriptException e) {
            throw new IOException(e);
        }
        finally {
            if (inStream != null) {
                inStream.close();
            }
        }
    }
    

    /**
     * Builds a new context backed by an empty map, evaluates each script URL in list order into
     * one scope, and returns that scope. An IOException propagates unchanged; any other failure
     * becomes an XSLException carrying its toString text.
     */
    public static Object evaluateCommandLineScripts(ScriptType type, List scripts, ClassLoader classLoader)
            throws XSLException, IOException {
        Bindings scope = null;
        InputStream inStream = null;

        try {
            Map valMap = new HashMap();
            ExpressionContext eContext = new ExpressionContext(valMap);
            
            // The engine is cached in the new context, which lives only for this call.
            ScriptEngine engine = getScriptEngine(type,eContext,classLoader);
            // Passing a null context returns the engine's global bindings without caching them.
            scope = getScope(type,null,engine);

            for (int i = 0; i < scripts.size(); i++) {
                try {
                    // Each entry must be an absolute URL string; no base is applied.
                    URL externalScript = new URL((String) scripts.get(i));
                    URLConnection connection = externalScript.openConnection();
                    inStream = connection.getInputStream();

                    // Unlike the single-URL evaluate, no explicit encoding can be given here; only
                    // the charset of the content type is used.
                    String encoding = null;
                    // look at the mime content.
                    {
                        String contentType = connection.getContentType();
                        if (contentType != null) {
                            try {
                                DataFlavor flavor = new DataFlavor(contentType);
                                encoding = flavor.getParameter("charset");
                            }
                            catch (ClassNotFoundException e) {
                            }
                        }
                    }

                    Reader reader = null;
                    if (encoding != null) {
                        reader = new InputStreamReader(inStream, encoding);
                    }
                    else {
                        reader = new InputStreamReader(inStream);
                    }
                    engine.eval(reader, scope);
                    // transfer context values set in script to scope
                    valMap = eContext.getProperties();
                    if(null != valMap) {
                        scope.putAll(valMap);
                    }
                }
                finally {
                    if (inStream != null) {
                        inStream.close();
                        // Clearing the field keeps a later failure from closing this stream a
                        // second time in the same finally block.
                        inStream = null;
                    }
                }
            }
        }
        catch (IOException ioe) {
            // Rethrown as is, so that the general handler below does not wrap it.
            throw ioe;
        }
        catch (Exception e) {
            throw new XSLException(e.toString());
        }

        return scope;
    }
}
