package com.novell.xml.dom;

import com.novell.xml.util.NamespaceName;

import org.w3c.dom.Node;

/**
 * A node on the XPath namespace axis: its name is the prefix ("" for the default namespace) and
 * its value the namespace URI.
 */
public interface Namespace extends Node
{
    /**
     * Returns the namespace URI of this binding as a NamespaceName.
     */
    public NamespaceName getNamespaceName();
}
