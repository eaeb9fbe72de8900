package com.novell.xml.xpath;

/**
 * The <code>ContextListMark</code> interface marks a saved position of a
 * <code>ContextNodeList</code>. Each list returns its own kind of mark from
 * <code>getMark</code> and takes it back in <code>returnToMark</code>.
 *
 * @see ContextNodeList
 */
public interface ContextListMark {
}
