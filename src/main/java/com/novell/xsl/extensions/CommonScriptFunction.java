/*
 * Provides the fallback and entry point for script-function extensions in Python, Nashorn, Ruby
 * and Groovy. Each static entry point first checks, per script type, whether a javax.script engine
 * can be found by name. If one can, work goes to ScriptEngineFactory or CommonScriptFunctionImpl.
 * If not, create returns an instance of this class, which reports itself unavailable and fails
 * when invoked. Each engine probe runs at most once, and its result is cached in a pair of static
 * flags.
 */
package com.novell.xsl.extensions;

import com.novell.xml.util.CommonScriptingConstants;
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

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

import org.w3c.dom.Element;

/**
 * The class that implements the <code>nxsl:script-function</code> extension
 * for Python/Nashorn/Ruby/Groovy.
 **/

public class CommonScriptFunction extends Function
{
    // Default parameter types for the function signature: every optional
    // argument accepts any object, so a script function can be called with
    // any number of arguments.
    protected static final Class defaultParameterType =
        XPathUtil.doGetClass("java.lang.Object");
    /**
     * Script functions declared without their own signature are typed as returning a NodeSet.
     */
    protected static final Class defaultReturnType =
        XPathUtil.doGetClass("com.novell.xml.xpath.NodeSet");
    /**
     * Holds 50 entries, so the default signature has that many optional slots.
     */
    protected static final Class[] optArgs = new Class[50];

    /**
     * Fills every optional slot with the Object type, before any default signature is built from
     * optArgs.
     */
    static
    {
        for (int i = 0; i < optArgs.length; i++)
            optArgs[i] = defaultParameterType;
    }

    /**
     * Lets subclasses supply their own signature instead of the default one.
     */
    protected CommonScriptFunction(FunctionSignature signature)
    {
        super(signature);
    }

    /**
     * Builds the default signature from the function name, the NodeSet return type, the context
     * argument types and the 50 optional Object slots.
     */
    private CommonScriptFunction(ExpandedQName name)
    {
        super(new FunctionSignature(name, defaultReturnType,
            FunctionSignature.getContextArgTypes(), optArgs)
        );
    }

    /**
     * Creates a new instance for the specified function.
     *
     * @param name  the name of the function
     * @param cl    optional class loader
     **/
    public static CommonScriptFunction create (ScriptType scriptType,
                                               ExpandedQName name, ClassLoader cl)
    {
        // An engine that can be found yields a working function from the factory. Otherwise the
        // caller still gets a function object, but calling it fails and available reports false.
        if (isScriptEngineAvailable(scriptType))
            return ScriptEngineFactory.getScriptFunctionImpl(scriptType,name,cl);
        else
            return new CommonScriptFunction(name);
    }

    /**
     * Returns the script type whose extension function namespace is the given URI, or null.
     **/
    public static ScriptType getScriptType (String namespaceURI)
    {
        // Each check calls equals on the namespace constant, so an unknown namespace falls through
        // to null.
        if (CommonScriptingConstants.PYTHON_EXTENSION_FUNCTION_NAMESPACE.equals(namespaceURI))
            return ScriptType.PYTHON;
        if (CommonScriptingConstants.NASHORN_EXTENSION_FUNCTION_NAMESPACE.equals(namespaceURI))
            return ScriptType.NASHORN;
        if (CommonScriptingConstants.RUBY_EXTENSION_FUNCTION_NAMESPACE.equals(namespaceURI))
            return ScriptType.RUBY;
        if (CommonScriptingConstants.GROOVY_EXTENSION_FUNCTION_NAMESPACE.equals(namespaceURI))
            return ScriptType.GROOVY;
        return null;
    }

    /**
     * This method overrides the base Function class behavior.  It is only
     * reached when the ScriptEngine for this script type is not available,
     * and reports that as an error.
     *
     */
    public ExpressionValue invoke (Object[] args)
        throws XPathEvaluationException
    {
        // The message carries getType(), which is m_type. This class sets m_type to PYTHON and
        // never changes it.
        ExtensionException ex = new ExtensionException("ee5", getType().toString());
        throw new XPathEvaluationException(ex.getMessage());
    }

    public boolean available (ExpressionContext context)
    {
        // Always false, so callers can tell this fallback has no engine behind it.
        return false;
    }

    /**
     * This does the parsing of the <code>nxsl:script-function</code> element and its
     * declarations.
     */
    public static void parse (ScriptType scriptType, StylesheetParser parser,
                              Element elem, URL baseURL, ClassLoader cl)
        throws XSLTParserException
    {
        // Without an engine, the element is skipped silently, with no error raised at parse time.
        if (isScriptEngineAvailable(scriptType))
            CommonScriptFunctionImpl.parse(scriptType, parser,elem,baseURL,cl);
    }

    public static Object evaluateCommandLineScripts (ScriptType scriptType,
                                                     List scripts,
                                                     ClassLoader cl)
        throws XSLException, IOException
    {
        // Unlike parse, a missing engine here is reported at once as an ExtensionException with
        // code ee5.
        if (isScriptEngineAvailable(scriptType))
            return CommonScriptFunctionImpl.evaluateCommandLineScripts(scriptType,scripts,cl);
        else
            throw new ExtensionException("ee5", scriptType.toString());
    }

    //-----------------------------------------------------
    // The list of allowed parameters in the
    // nxsl:script-function attribute.
    //------------------------------------------------------

    protected static final AttrDef[] scriptAttr =
    {
        new AttrDef("href", 0, null, 9),
        new AttrDef("encoding", 0, null, 9),
    };

    /**
     * Each language has a pair of flags: whether its probe has run, and what the probe found. The
     * found flag stays false unless the engine lookup returns non-null.
     */
    private static boolean checkedPythonAvailable = false;
    private static boolean pythonAvailable = false;
    private static boolean checkedNashornAvailable = false;
    private static boolean nashornAvailable = false;
    private static boolean checkedRubyAvailable = false;
    private static boolean rubyAvailable = false;
    private static boolean checkedGroovyAvailable = false;
    private static boolean groovyAvailable = false;

    /**
     * A script type not listed leaves rc false. Because this is a switch on an enum, a null
     * scriptType throws NullPointerException.
     */
    public static boolean isScriptEngineAvailable (ScriptType scriptType)
    {
        boolean rc = false;
        switch( scriptType )
        {
            case PYTHON:
                rc = isPythonAvailable();
                break;
            case NASHORN:
                rc = isNashornAvailable();
                break;
            case RUBY:
                rc = isRubyAvailable();
                break;
            case GROOVY:
                rc = isGroovyAvailable();
                break;
        }
        return rc;
    }

    // These are expensive calls, let's not call more than once.
    public static boolean isGroovyAvailable()
    {
        // The checked flag is set before probing, so a probe that throws is not retried and the
        // engine stays reported as unavailable. Catching Throwable also absorbs class-loading
        // errors raised while the engine manager scans for engines.
        if( !checkedGroovyAvailable )
        {
            checkedGroovyAvailable = true;
            try
            {
                ScriptEngineManager mgr = new ScriptEngineManager();
                ScriptEngine engine = mgr.getEngineByName("groovy");
                if( engine != null )
                    groovyAvailable = true;
            }
            catch( Throwable e )
            {
                // Do nothing.
            }
        }
        return groovyAvailable;
    }

    public static boolean isRubyAvailable()
    {
        // Same probe-once pattern as the Groovy check, with the engine looked up under the name
        // "ruby".
        if( !checkedRubyAvailable )
        {
            checkedRubyAvailable = true;
            try
            {
                ScriptEngineManager mgr = new ScriptEngineManager();
                ScriptEngine engine = mgr.getEngineByName("ruby");
                if( engine != null )
                    rubyAvailable = true;
            }
            catch( Throwable e )
            {
                // Do nothing.
            }
        }
        return rubyAvailable;
    }

    public static boolean isNashornAvailable()
    {
        // Same probe-once pattern, with the engine looked up under the name "nashorn".
        if( !checkedNashornAvailable )
        {
            checkedNashornAvailable = true;
            try
            {
                ScriptEngineManager mgr = new ScriptEngineManager();
                ScriptEngine engine = mgr.getEngineByName("nashorn");
                if( engine != null )
                    nashornAvailable = true;
            }
            catch( Throwable e )
            {
                // Do nothing.
            }
        }
        return nashornAvailable;
    }

    public static boolean isPythonAvailable()
    {
        // Same probe-once pattern, with the engine looked up under the name "python". Later calls
        // return the cached flag without creating a new ScriptEngineManager.
        if( !checkedPythonAvailable )
        {
            checkedPythonAvailable = true;
            try
            {
                ScriptEngineManager mgr = new ScriptEngineManager();
                ScriptEngine engine = mgr.getEngineByName("python");
                if( engine != null )
                    pythonAvailable = true;
            }
            catch( Throwable e )
            {
                // Do nothing.
            }
        }
        return pythonAvailable;
    }

    public ScriptType getType()
    {
        return m_type;
    }

    /**
     * Defaults to PYTHON. Instances built by the private constructor keep this value whatever
     * script type they were created for.
     */
    protected ScriptType m_type = ScriptType.PYTHON;
}
