/*
 * Ties the shared script-function base to the Python type, setting it in both constructors.
 */
package com.novell.xsl.extensions;

import com.novell.xml.util.ExpandedQName;
import com.novell.xml.xpath.FunctionSignature;

public class PythonFunctionImpl extends CommonScriptFunctionImpl {
    /**
     * The signature-only super call passes no type, so the Python type is set afterward.
     */
    protected PythonFunctionImpl(FunctionSignature signature) {
        super(signature);
        m_type = ScriptType.PYTHON;
    }

    public PythonFunctionImpl(ExpandedQName name, ClassLoader loader) {
        super(ScriptType.PYTHON, name, loader);
        m_type = ScriptType.PYTHON;
    }
}
