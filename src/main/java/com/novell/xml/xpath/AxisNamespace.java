/*
 * Produces the namespace nodes in scope on an element. When the context element is an ElementImpl,
 * its getNamespaces map is indexed through mapIndex. Otherwise getNextNamespace walks from the
 * element up through its ancestors, reads xmlns attributes, and builds an XPathNamespaceNode for
 * each prefix the first time it is met, so inner declarations hide outer ones. foundPrefixes,
 * ancestor, attrMap and lastAttr form the resumable cursor that Mark copies and restores.
 */
package com.novell.xml.xpath;

import com.novell.xml.dom.ElementImpl;
import com.novell.xml.util.XMLUtil;

import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Class    12.1 Language Description Namespace Axis
 *          14.2 Axis Nodes Principal Node Type
 *
 * module name="xpath"
 */
public class AxisNamespace extends Axis {
    public String toString() { return "namespace"; }
    
    public void done() {
        super.done();
        foundPrefixes.clear();
        ancestor = null;
        attrMap = null;
        namespaceMap = null;
        lastNamespace = null;
    }
    
    public Node first() {
        init();
        mapIndex = -1;
        return next();
    }
    
    public Node next() {
      return incPosition(getNextNamespace());
    }

    public int principalNodeType() {
        return -1;
    }
    
    public ContextListMark getMark() {
        return new Mark(this);
    }
    
    /**
     * With a namespace map, the current node is fetched again from the restored index; otherwise
     * the last node created is returned.
     */
    public Node returnToMark(ContextListMark mark) {
        ((Mark)mark).restoreState(this);
        if (namespaceMap != null)
            return namespaceMap.item(mapIndex);
        return lastNamespace;
    }
    
    /**
     * Called from first() before mapIndex is set, it uses the context node given to setup; a
     * non-element context node leaves both sources empty, so the axis is empty.
     */
    protected void init() {
        super.init();
        Node node = getContextNode();
        namespaceMap = null;
        if (node != null && node.getNodeType() == Node.ELEMENT_NODE) {
            ancestor = node;

            if (node instanceof ElementImpl)
                namespaceMap = ((ElementImpl)node).getNamespaces();
        }
        else
            ancestor = null;
        
        attrMap = null;
        lastAttr = -1;
        if (foundPrefixes != null)
            foundPrefixes.clear();
    }
    
    private Node getNextNamespace() {
        if (namespaceMap != null)
            return namespaceMap.item(++mapIndex);

        while (ancestor != null) {
            if (attrMap == null) {
                attrMap = ancestor.getAttributes();
                lastAttr = -1;
            }
            
            if (attrMap != null) {
                for (int i = lastAttr + 1; i < attrMap.getLength(); i++) {
                    Attr attr = (Attr)attrMap.item(i);
                    String name = attr.getNodeName();
                    if (XMLUtil.isNamespaceDecl(name)) {
                        String  prefix;
                        // The prefix is whatever follows "xmlns:". For "xmlns:a" (length 7 > 5),
                        // the substring from 6 gives "a"; plain "xmlns" gives the empty default
                        // prefix.
                        if (name.length() > XMLNS.length())
                            prefix = name.substring(XMLNS.length() + 1, name.length());
                        else
                            prefix = "";
                        String ns = attr.getNodeValue();
                        // The walk runs outward from the context element, so the first declaration
                        // met for a prefix is the nearest one, and later ones for that prefix are
                        // skipped.
                        if (!foundPrefixes.contains(prefix)) {
                            foundPrefixes.add(prefix);
                            // Recording the attribute index lets the next call resume the scan
                            // just after it on the same element.
                            lastAttr = i;
                            // xmlns="" hides the outer default declarations but gives no node.
                            if (ns.length() == 0)
                                continue;
                            // The new node is given the context node, not the element that
                            // declared the namespace.
                            lastNamespace = new XPathNamespaceNode(prefix, ns, getContextNode());
                            return lastNamespace;
                        }
                    }
                }
            }
            // When an element is finished, the walk moves outward, and clearing attrMap makes the
            // next round load the parent's attributes with lastAttr reset.
            ancestor = ancestor.getParentNode();
            attrMap = null;
        }
        return null;
    }
    
    private Set                 foundPrefixes = new HashSet();
    private Node                ancestor = null;
    private NamedNodeMap        attrMap = null;
    private NamedNodeMap        namespaceMap = null;
    private int                 mapIndex = -1;
    private int                 lastAttr = 0;
    private XPathNamespaceNode  lastNamespace;
    
    private static final String XMLNS = "xmlns";
    
    protected class Mark extends AxisMark {
        private Set                 foundPrefixes;
        private Node                ancestor;
        private NamedNodeMap        attrMap;
        private NamedNodeMap        namespaceMap;
        private int                 mapIndex;
        private int                 lastAttr;
        private XPathNamespaceNode  lastNamespace;

        public Mark(AxisNamespace axis) {
            super(axis);
            ancestor = axis.ancestor;
            lastAttr = axis.lastAttr;
            attrMap = (ancestor == null) ? null : ancestor.getAttributes();
            namespaceMap = axis.namespaceMap;
            mapIndex = axis.mapIndex;
            // The prefix set grows as the walk continues, so the mark keeps its own copy; attrMap
            // is fetched again from the saved ancestor.
            foundPrefixes = new HashSet(axis.foundPrefixes);
            lastNamespace = axis.lastNamespace;
        }
        public void restoreState(AxisNamespace axis) {
            super.restoreState(axis);
            axis.ancestor = ancestor;
            axis.lastAttr = lastAttr;
            axis.mapIndex = mapIndex;
            axis.namespaceMap = namespaceMap;
            axis.attrMap = attrMap;
            axis.foundPrefixes = foundPrefixes;
            axis.lastNamespace = lastNamespace;
        }
    }
}
