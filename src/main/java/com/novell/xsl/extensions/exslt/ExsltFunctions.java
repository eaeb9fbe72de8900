package com.novell.xsl.extensions.exslt;

import com.novell.xml.util.NamespaceName;

/*
 * This constants class holds the namespace names of the EXSLT modules whose functions are
 * implemented in this package.
 */
public abstract class ExsltFunctions
{
    /**
     * Namespace of the EXSLT common module (exsl:object-type and others).
     */
    public static final NamespaceName EXSL_COMMON_NAMESPACE =
        new NamespaceName("http://exslt.org/common");


    // never instantiate.
    private ExsltFunctions() {}
}
