/*
 * Ties the shared script-function base to the Nashorn type, setting it in both constructors.
 */
package com.novell.xsl.extensions;

import com.novell.xml.util.ExpandedQName;
import com.novell.xml.xpath.FunctionSignature;

public class NashornFunctionImpl extends CommonScriptFunctionImpl {
    /**
     * The base gets no type from this call, so it is assigned after super returns.
     */
    protected NashornFunctionImpl(FunctionSignature signature) {
        super(signature);
        m_type = ScriptType.NASHORN;
    }

    public NashornFunctionImpl(ExpandedQName name, ClassLoader loader) {
        super(ScriptType.NASHORN, name, loader);
        m_type = ScriptType.NASHORN;
    }
}
