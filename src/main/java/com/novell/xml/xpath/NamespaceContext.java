package com.novell.xml.xpath;

import com.novell.xml.util.ExpandedQName;
import com.novell.xml.util.NamespaceName;

/**
 * The <code>NamespaceContext</code> interface resolves the namespace prefixes
 * used in an expression.
 */
public interface NamespaceContext {
    /**
     * Returns the namespace bound to a prefix.
     *
     * @param prefix the prefix; null or empty for no prefix.
     * @return the namespace name; the null namespace when the prefix is empty or not bound.
     */
    NamespaceName getNamespaceName(String prefix);

    /**
     * Returns the expanded name of a qualified name, resolving its prefix.
     *
     * @param qName the qualified name.
     * @return the expanded name.
     */
    ExpandedQName getExpandedName(String qName);
}
