package com.novell.xml.xpath;

import org.w3c.dom.Node;

/**
 * The <code>NodeTest</code> interface is implemented by the node tests of a
 * location step: name tests and node type tests.
 */
public interface NodeTest {
    /**
     * Returns true if the node passes the test.
     *
     * @param node the node to test.
     */
    boolean evaluate(Node node);
}
