/*
 * Declares a script function tied to the Groovy engine type; both constructors leave m_type set to
 * ScriptType.GROOVY.
 */
package com.novell.xsl.extensions;

import com.novell.xml.util.ExpandedQName;
import com.novell.xml.xpath.FunctionSignature;

/**
 * Script function backed by the Groovy engine type.
 */
public class GroovyFunctionImpl extends CommonScriptFunctionImpl {
    protected GroovyFunctionImpl(FunctionSignature signature) {
        super(signature);
        // The superclass call above passes no script type, so the Groovy type is set here.
        m_type = ScriptType.GROOVY;
    }

    public GroovyFunctionImpl(ExpandedQName name, ClassLoader loader) {
        super(ScriptType.GROOVY, name, loader);
        m_type = ScriptType.GROOVY;
    }
}
