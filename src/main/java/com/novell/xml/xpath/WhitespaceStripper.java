package com.novell.xml.xpath;

import org.w3c.dom.Node;

/**
 * The <code>WhitespaceStripper</code> interface decides which whitespace-only
 * text nodes the axes skip.
 */
public interface WhitespaceStripper {
    /**
     * Returns true if the text node is to be stripped, i.e. skipped.
     *
     * @param node the text node.
     */
    boolean stripNode(Node node);
}
