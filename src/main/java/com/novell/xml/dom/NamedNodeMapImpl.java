/*
 * Keeps the DOM nodes of one owner node in a list that is sorted by node name only when needed,
 * and serves both plain-name and namespace lookups over it. Plain-name lookups sort the list when
 * needSort is set and then binary search it with NameComparator. Expanded-name lookups scan the
 * list in order. The set and remove methods first call owner.gateModify() and then addNode or
 * removeNode, which keep attribute owner links, the document's ID registry and namespace
 * declarations in step when the owner is an element.
 */
package com.novell.xml.dom;

import com.novell.xml.util.ExpandedQName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.w3c.dom.DOMException;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class NamedNodeMapImpl implements NamedNodeMap
{

    /**
     * A miss makes findItem return a negative insertion point, so this returns null.
     */
    public Node getNamedItem(String name)
    {
        int index = findItem(name);
        if (index >= 0)
            return (Node) nodeList.get(index);
        return null;
    }

    public Node setNamedItem(Node arg) throws DOMException
    {
        return setNamedItemConditional(arg, true);
    }

    /**
     * With replace false, an existing node of the same name stays in place and null is returned.
     * Replacing at the same index keeps the list sorted because the name is unchanged, so needSort
     * is set only when appending.
     */
    Node setNamedItemConditional(Node arg, boolean replace)
    {
        // The document check runs before gateModify, so a node from another document is rejected
        // before any modify check.
        if (arg.getOwnerDocument() != owner.getOwnerDocument())
            throw new DOMExceptionImpl(DOMException.WRONG_DOCUMENT_ERR, null);
        owner.gateModify();
        // An attribute attached to a different element is refused, but one already on this owner
        // may be set again.
        if (arg.getNodeType() == Node.ATTRIBUTE_NODE && ((AttrImpl) arg).isInUse() && ((AttrImpl) arg).getOwnerElement() != owner)
            throw new DOMExceptionImpl(DOMException.INUSE_ATTRIBUTE_ERR, null);
        int index = findItem(arg.getNodeName());
        if (index >= 0)
        {
            Node ret = null;
            if (replace)
            {
                ret = (Node) nodeList.get(index);
                // The old node is unlinked first, so its ID entry and owner link are cleared
                // before addNode registers the new node.
                removeNode(ret);
                nodeList.set(index, arg);
                addNode(arg);
            }
            return ret;
        }
        // Appending breaks the name order, so sorting waits until the next lookup or indexed read.
        nodeList.add(arg);
        addNode(arg);
        needSort = true;
        return null;
    }

    public Node removeNamedItem(String name) throws DOMException
    {
        owner.gateModify();
        int index = findItem(name);
        if (index >= 0)
        {
            // Removing from the list shifts later items down without breaking their order, so
            // needSort is left as it is.
            Node node = (Node) nodeList.remove(index);
            removeNode(node);
            return node;
        }

        throw new DOMExceptionImpl(DOMException.NOT_FOUND_ERR, null);
    }

    public Node item(int index)
    {
        // An out-of-range index, including any index on an empty map, returns null without
        // sorting. A valid index sorts first, so with names b and a, item(0) returns a.
        if ((0 <= index) && ((index < nodeList.size())))
        {
            if (needSort)
                sort();
            return (Node) nodeList.get(index);
        }
        return null;
    }

    public int getLength()
    {
        return nodeList.size();
    }

    public Node getNamedItemNS(String namespaceURI, String localName)
    {
        return getNamedItemEx(NodeImpl.constructExpandedQName(namespaceURI, localName));
    }

    /**
     * This is a linear scan, so it neither needs nor triggers a sort.
     */
    public NodeImpl getNamedItemEx(ExpandedQName qName)
    {
        int index = findItemEx(qName);
        if (index >= 0)
            return (NodeImpl) nodeList.get(index);
        return null;
    }

    public Node setNamedItemNS(Node arg) throws DOMException
    {
        // A null argument returns null before any document or modify check.
        if (arg == null)
            return null;
        if (arg.getOwnerDocument() != owner.getOwnerDocument())
            throw new DOMExceptionImpl(DOMException.WRONG_DOCUMENT_ERR, null);
        owner.gateModify();
        if (arg.getNodeType() == Node.ATTRIBUTE_NODE && ((AttrImpl) arg).isInUse() && ((AttrImpl) arg).getOwnerElement() != owner)
            throw new DOMExceptionImpl(DOMException.INUSE_ATTRIBUTE_ERR, null);
        int index = findItemEx(((NodeImpl) arg).getExpandedName());
        if (index >= 0)
        {
            Node ret = (Node) nodeList.get(index);
            removeNode(ret);
            nodeList.set(index, arg);
            addNode(arg);
            // An item found by expanded name may carry a different qualified name, so the list
            // is resorted after a replacement too.
            needSort = true;
            return ret;
        }
        nodeList.add(arg);
        addNode(arg);
        needSort = true;
        return null;
    }

    public Node removeNamedItemNS(String namespaceURI, String localName) throws DOMException
    {
        return removeNamedItemEx(NodeImpl.constructExpandedQName(namespaceURI, localName));
    }

    public Node removeNamedItemEx(ExpandedQName qName)
    {
        owner.gateModify();
        int index = findItemEx(qName);
        if (index >= 0)
        {
            Node node = (Node) nodeList.remove(index);
            removeNode(node);
            return node;
        }

        throw new DOMExceptionImpl(DOMException.NOT_FOUND_ERR, null);
    }

    /**
     * Copies the sort flag and deep clones of each node into the new list directly, so addNode is
     * not called for the clones.
     */
    public NamedNodeMapImpl cloneThis(NodeImpl clonedOwner)
    {
        NamedNodeMapImpl dolly = new NamedNodeMapImpl(clonedOwner);
        int len = nodeList.size();
        dolly.needSort = needSort;
        for (int i = 0; i < len; i++)
        {
            dolly.nodeList.add(((Node) nodeList.get(i)).cloneNode(true));
        }
        return dolly;
    }

     // Constructor protected
    protected NamedNodeMapImpl(NodeImpl owner)
    {
        this.owner = owner;
    }

    /**
     * Sorting by node name is what makes the binary search in findItem valid. Collections.sort is
     * stable, so nodes with equal names keep their relative order.
     */
    protected void sort()
    {
        Collections.sort(nodeList, nameComparator);
        needSort = false;
    }

    // The following three methods are protected
    protected int findItem(String name)
    {
        if (needSort)
            sort();
        // The search key is a String while the list holds Nodes, and NameComparator accepts a
        // String on either side.
        return Collections.binarySearch(nodeList, name, nameComparator);
    }

    protected int findItemEx(ExpandedQName qName)
    {
        int l = nodeList.size();
        for (int i = 0; i < l; i++)
        {
            NodeImpl node = (NodeImpl) nodeList.get(i);
            // The first match in list order wins when expanded names repeat.
            if (node.getExpandedName().equals(qName))
                return i;
        }
        return -1;
    }

    protected void removeNode(Node node)
    {

        // Maps owned by non-element nodes skip the ID, owner and namespace bookkeeping.
        if (owner.getNodeType() != Node.ELEMENT_NODE)
            return;

        int type = node.getNodeType();
        if (type == Node.ATTRIBUTE_NODE)
        {
            // The ID is removed by the attribute's current value, so this must happen before that
            // value changes.
            if (((AttrImpl) node).isId())
            {
                if (owner.document != null)
                    owner.document.removeId(node.getNodeValue());
            }
            ((AttrImpl) node).setOwningElement(null);
            checkNamespaceAttr((AttrImpl) node);
        }
        // -1 is the node type of namespace nodes
        else if (type == -1)
            ((NamespaceImpl) node).setOwningElement(null);
    }

    protected void addNode(Node node)
    {

        // As in removeNode, the owner is cast to ElementImpl only after it is confirmed to be an
        // element.
        if (owner.getNodeType() != Node.ELEMENT_NODE)
            return;

        int type = node.getNodeType();
        if (type == Node.ATTRIBUTE_NODE)
        {
            if (((AttrImpl) node).isId())
            {
                if (owner.document != null)
                    owner.document.addId((ElementImpl) owner, node.getNodeValue());
            }
            ((AttrImpl) node).setOwningElement((ElementImpl) owner);
            checkNamespaceAttr((AttrImpl) node);
        }
        // -1 is the node type of namespace nodes
        else if (type == -1)
            ((NamespaceImpl) node).setOwningElement((ElementImpl) owner);
    }

    // Member variables
    private List nodeList = new ArrayList(1);
    /**
     * Set after an append or a namespace replacement, and cleared by sort(). findItem and item()
     * check it before use.
     */
    private boolean needSort = false;

    private NodeImpl owner;
    /**
     * One comparator is shared by all maps because it keeps no state.
     */
    private static NameComparator nameComparator = new NameComparator();

    private static class NameComparator implements Comparator
    {
        /**
         * Nulls sort before non-null values. A String on either side is compared with the other
         * side's node name, so a bare name can serve as the binary search key.
         */
        public int compare(Object o1, Object o2)
        {
            if (o1 == null || o2 == null)
            {
                if (o1 == null)
                    return o2 == null ? 0 : -1;
                return 1;
            }

            if (o1 instanceof String)
                return ((String) o1).compareTo(((Node) o2).getNodeName());

            if (o2 instanceof String)
                return ((Node) o1).getNodeName().compareTo((String) o2);

            return ((Node) o1).getNodeName().compareTo(((Node) o2).getNodeName());
        }

        public boolean equals(Object o)
        {
            return this == o;
        }
    }

    /**
     * The shown callers reach this only after confirming the owner is an element, so the cast
     * holds for them.
     */
    protected void checkNamespaceAttr(AttrImpl attr)
    {
        ((ElementImpl) owner).checkNamespaceAttr(attr.getNodeName());
    }

}
