/*
 * Lists the scripting languages the factory can build extension functions for.
 */
package com.novell.xsl.extensions;

public enum ScriptType {
    PYTHON,
    NASHORN,
    RUBY,
    GROOVY
}
