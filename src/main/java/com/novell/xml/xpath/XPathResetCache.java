package com.novell.xml.xpath;

/**
 * The <code>XPathResetCache</code> interface is implemented by objects that
 * cache a value across an evaluation, such as top-level variables and keys.
 *
 * @see XPathResetRegistrar
 */
public interface XPathResetCache {
    /**
     * Drops the cached value.
     */
    void resetCache();
}
