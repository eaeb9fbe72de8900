/*
 * Maps a script type to its script-function subclass, built from the given name and class loader.
 */
package com.novell.xsl.extensions;

import com.novell.xml.util.ExpandedQName;

public class ScriptEngineFactory {
    public static CommonScriptFunctionImpl getScriptFunctionImpl(ScriptType type, ExpandedQName name, ClassLoader loader) {
        // A null type throws NullPointerException when the switch reads it.
        switch (type) {
            case PYTHON:
                return new PythonFunctionImpl(name, loader);
            case NASHORN:
                return new NashornFunctionImpl(name, loader);
            case RUBY:
                return new RubyFunctionImpl(name, loader);
            case GROOVY:
                return new GroovyFunctionImpl(name, loader);
       }

       // All four current constants return above, so this Python default runs only for a constant
       // with no case.
       return new PythonFunctionImpl(name, loader);
    }
}
