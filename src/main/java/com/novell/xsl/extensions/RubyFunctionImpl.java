/*
 * Ties the shared script-function base to the Ruby type, setting it in both constructors.
 */
package com.novell.xsl.extensions;

import com.novell.xml.util.ExpandedQName;
import com.novell.xml.xpath.FunctionSignature;

public class RubyFunctionImpl extends CommonScriptFunctionImpl {
    /**
     * The signature carries no type to the base, so it is assigned after super.
     */
    protected RubyFunctionImpl(FunctionSignature signature) {
        super(signature);
        m_type = ScriptType.RUBY;
    }

    public RubyFunctionImpl(ExpandedQName name, ClassLoader loader) {
        super(ScriptType.RUBY, name, loader);
        m_type = ScriptType.RUBY;
    }
}
