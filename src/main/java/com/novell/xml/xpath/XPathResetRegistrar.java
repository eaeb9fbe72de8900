package com.novell.xml.xpath;

/**
 * The <code>XPathResetRegistrar</code> interface is implemented by the
 * objects that run evaluations. They keep the registered caches and reset
 * each of them after every evaluation or transformation.
 *
 * @see XPathResetCache
 */
public interface XPathResetRegistrar {
    /**
     * Registers a cache to be reset.
     *
     * @param cache the cache to reset after each evaluation.
     */
    void registerResetCache(XPathResetCache cache);
}
