/*
 * Node test for a name that may contain wildcards. The prefix is resolved through a
 * NamespaceContext when the test is built, and evaluate then checks a node's type and expanded
 * name against it. "*" matches any node of the principal type, "p:*" matches any node in p's
 * namespace, and other names need both namespace and local part to match.
 */
package com.novell.xml.xpath;

import com.novell.xml.dom.DOMUtil;
import com.novell.xml.util.ExpandedQName;
import com.novell.xml.util.NamespaceName;

import org.w3c.dom.Node;

public class WildcardName implements NodeTest {
    public WildcardName(WildcardNameToken wtok, NamespaceContext context)
        throws XPathException {
        String prefix = wtok.getPrefix();
        String qname = wtok.getNCName();

        localWild = qname.equals("*");
        fullWild = prefix.length() == 0 && localWild;
        initName(prefix, qname, context);
    }

    public WildcardName(String qname, NamespaceContext context)
        throws XPathException {
        String prefix;

        // Split "prefix:local" at the first colon.
        int colonPos = qname.indexOf(':');
        // A colon at position 0, or no colon, leaves the prefix empty. So "p:x" gives prefix p and
        // local part x, while ":x" stays whole as the local part.
        if (colonPos > 0) {
            prefix = qname.substring(0, colonPos);
            qname = qname.substring(colonPos + 1, qname.length());
        } else
            prefix = "";

        // localWild is true for both "*" and "p:*"; fullWild is true only for "*".
        localWild = qname.equals("*");
        fullWild = prefix.length() == 0 && localWild;
        initName(prefix, qname, context);
    }

    public void setPrincipalNodeType(int nodeType) {
        // Defaults to ELEMENT_NODE.
        principalNodeType = nodeType;
    }

    public boolean evaluate(Node node) {
        // Nodes of another type never match, even under a full wildcard.
        if (node.getNodeType() != principalNodeType)
            return false;

        if (fullWild)
            return true;

        ExpandedQName en = DOMUtil.getExpandedName(node);

        // For "p:*" only the namespace is compared, so any local name in that namespace matches.
        if (localWild)
            return name.namespaceNameEquals(en);
        else
            return name.equals(en);
    }

    public ExpandedQName getName() {
        return name;
    }

    public String getPrefix() {
        return name.getPrefix();
    }

    public String getLocalPart() {
        return name.getLocalPart();
    }

    public NamespaceName getNamespaceName() {
        return name.getNamespaceName();
    }

    public boolean isFullWild() {
        return fullWild;
    }

    public boolean isLocalWild() {
        return localWild;
    }

    public String toString() {
        return name.getQName();
    }

    protected void initName(String prefix, String localPart,
                            NamespaceContext context) throws XPathException {
        NamespaceName namespace;
        if (prefix.length() > 0) {
            namespace = context.getNamespaceName(prefix);
            // An unbound prefix fails the construction with parser error pe13.
            if (namespace.isEmpty())
                throw new XPathParserException("pe13", prefix);
        }
        // An unprefixed name is in the null namespace.
        else {
            namespace = NamespaceName.NULL_NAMESPACE;
        }

        name = new ExpandedQName(namespace, localPart, prefix);
    }

    private final boolean fullWild;
    private final boolean localWild;
    ExpandedQName name;
    private int principalNodeType = Node.ELEMENT_NODE;
}
