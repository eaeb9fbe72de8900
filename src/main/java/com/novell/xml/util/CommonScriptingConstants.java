/*
 * Holds only string constants: for each of four scripting languages, a namespace URI, three dotted
 * property keys (function scope, script engine and script engine manager) and a short lowercase
 * language tag, plus four engine metadata keys that belong to no single language. The class is
 * abstract and its only constructor is private, so its members are reached statically.
 */
package com.novell.xml.util;

/*
 * This constants class is jointly used in the context of the Python, Nashorn, Ruby, and Groovy external Java method calls
 * as an implementation and compatibility helper class
 */
public abstract class CommonScriptingConstants
{
    /**
     * Each of these four metadata keys is spelled exactly like its own constant name, so the
     * constant name and the stored string can be used interchangeably.
     */
    public static final String SCRIPT_ENGINE_NAME = "SCRIPT_ENGINE_NAME";
	public static final String SCRIPT_ENGINE_VERSION = "SCRIPT_ENGINE_VERSION";
	public static final String SCRIPT_ENGINE_LANG = "SCRIPT_ENGINE_LANG";
	public static final String SCRIPT_ENGINE_LANG_VERSION = "SCRIPT_ENGINE_LANG_VERSION";

    /**
     * Every namespace URI differs from the others only in its last path segment, which matches the
     * SCRIPT_LANG tag of the same language, for example python here and in SCRIPT_LANG_PYTHON.
     */
    public static final String PYTHON_EXTENSION_FUNCTION_NAMESPACE =
        "http://www.novell.com/nxsl/python";
    
	/**
	 * All three property keys of a language share the prefix com.novell.xsl.extensions.<lang>.,
	 * and the manager key is the engine key plus .manager, so the two must remain distinct if
	 * renamed.
	 */
	public static final String PYTHON_SCOPE_PROPERTY =
	    "com.novell.xsl.extensions.python.function.scope";

	public static final String PYTHON_SCRIPT_ENGINE_PROPERTY =
	    "com.novell.xsl.extensions.python.script.engine";

	public static final String PYTHON_SCRIPT_ENGINE_MANAGER_PROPERTY =
	    "com.novell.xsl.extensions.python.script.engine.manager";

	public static final String SCRIPT_LANG_PYTHON = "python"; 	
	
    public static final String NASHORN_EXTENSION_FUNCTION_NAMESPACE =
            "http://www.novell.com/nxsl/nashorn";
        
	public static final String NASHORN_SCOPE_PROPERTY =
	    "com.novell.xsl.extensions.nashorn.function.scope";

	public static final String NASHORN_SCRIPT_ENGINE_PROPERTY =
	    "com.novell.xsl.extensions.nashorn.script.engine";

	public static final String NASHORN_SCRIPT_ENGINE_MANAGER_PROPERTY =
	    "com.novell.xsl.extensions.nashorn.script.engine.manager";
    
    /**
     * Each language tag is lowercase and equals the segment used in that language's namespace URI
     * and property keys.
     */
    public static final String SCRIPT_LANG_NASHORN = "nashorn"; 


    public static final String RUBY_EXTENSION_FUNCTION_NAMESPACE =
        "http://www.novell.com/nxsl/ruby";
    
	public static final String RUBY_SCOPE_PROPERTY =
	    "com.novell.xsl.extensions.ruby.function.scope";

	public static final String RUBY_SCRIPT_ENGINE_PROPERTY =
	    "com.novell.xsl.extensions.ruby.script.engine";

	public static final String RUBY_SCRIPT_ENGINE_MANAGER_PROPERTY =
	    "com.novell.xsl.extensions.ruby.script.engine.manager";	
	
	public static final String SCRIPT_LANG_RUBY = "ruby";


    public static final String GROOVY_EXTENSION_FUNCTION_NAMESPACE =
        "http://www.novell.com/nxsl/groovy";
    
	public static final String GROOVY_SCOPE_PROPERTY =
	    "com.novell.xsl.extensions.groovy.function.scope";

	public static final String GROOVY_SCRIPT_ENGINE_PROPERTY =
	    "com.novell.xsl.extensions.groovy.script.engine";

	public static final String GROOVY_SCRIPT_ENGINE_MANAGER_PROPERTY =
	    "com.novell.xsl.extensions.groovy.script.engine.manager";	
	
	public static final String SCRIPT_LANG_GROOVY = "groovy";


    // never instantiate.
    private CommonScriptingConstants() {}	
}
