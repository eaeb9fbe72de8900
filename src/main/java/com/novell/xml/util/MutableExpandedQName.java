/*
 * Extends ExpandedQName with setters that change its local part, prefix and namespace in place
 * after construction. The constructors hand their arguments straight to the matching superclass
 * constructors. The setters then rewrite the inherited fields, storing the local part and prefix
 * as numbers issued by localPartCache and prefixCache rather than as strings.
 */
package com.novell.xml.util;

import org.w3c.dom.Node;

public class MutableExpandedQName extends ExpandedQName {
    public MutableExpandedQName (ExpandedQName src) {
        super (src);
    }

    public MutableExpandedQName (String namespace_name, String local_part) {
        super (namespace_name, local_part);
    }

    public MutableExpandedQName (NamespaceName namespace_name, String local_part) {
        super (namespace_name, local_part);
    }

    /**
     * Create a MutableExpandedQName from a DOM node.
     */
    public MutableExpandedQName (Node node) {
        super (node);
    }

    public MutableExpandedQName (String qName, Node contextNode) {
        super (qName, contextNode);
    }

    public MutableExpandedQName (String prefix, String local_part, Node contextNode) {
        super (prefix, local_part, contextNode);
    }

    public MutableExpandedQName (String namespace_name, String local_part,
                                 String prefix) {
        super (namespace_name, local_part, prefix);
    }

    public MutableExpandedQName (NamespaceName namespace_name, String local_part,
                          String prefix) {
        super (namespace_name, local_part, prefix);
    }

    public void setLocalPart (String localPart) {
        if (localPart == null)
            throw new IllegalArgumentException ("local part must not be null");
        // Null is rejected before this point, so only real strings reach localPartCache and the
        // stored number always comes from that cache.
        this.local_part_number = localPartCache.getNumber (localPart);
    }

    /**
     * Caller should ensure it isn't setting this to the wrong prefix.
     */
    public void setPrefix (String prefix) {
        // A null prefix is stored as -1 instead of being passed to prefixCache; any other string
        // is stored as the number the cache assigns.
        if (prefix == null)
            this.prefix_number = -1;
        else this.prefix_number = prefixCache.getNumber (prefix);
    }

    public void setNamespaceName (NamespaceName namespace_name) {
        // Null becomes NamespaceName.NULL_NAMESPACE, so after this call the namespace field is
        // never null.
        if (namespace_name == null)
            this.namespace_name = NamespaceName.NULL_NAMESPACE;
        else this.namespace_name = namespace_name;
    }
}
