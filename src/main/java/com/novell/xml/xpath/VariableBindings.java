package com.novell.xml.xpath;

import com.novell.xml.util.ExpandedQName;

/**
 * The <code>VariableBindings</code> interface gives the parser the variables
 * that an expression may refer to.
 */
public interface VariableBindings {
    /**
     * Returns the expression bound to a variable.
     *
     * @param name the expanded name of the variable.
     * @return the variable's expression, or null if there is no such variable.
     */
    Expression getVariable(ExpandedQName name);
}
