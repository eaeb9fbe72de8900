package com.novell.xml.xpath;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Node;

/**
 * Extends the <code>NodeSet</code> class with a
 * <code>castFrom(Object)</code> method. Retains the order that
 * the nodes were put into the set.
 */
public class InsertionOrderNodeSet extends NodeSet
{
    /**
     * Creates an empty node set.
     */
    public InsertionOrderNodeSet()
    {
        set = new LinkedHashSet();
    }

    /**
     * Creates a node set by copying the collection.
     *
     * @param copy collection of nodes to be included.
     * @throws Exception if the first element of the collection is not a node.
     */
    public InsertionOrderNodeSet(Collection copy) throws Exception
    {
        set = new LinkedHashSet();

        if (!copy.isEmpty()) {
            Iterator iter = copy.iterator();
            // Only the first element is checked to be a Node, so later elements of other types are
            // copied in unchecked.
            if (iter.hasNext() && !(iter.next() instanceof Node))
                throw new Exception("Cannot convert arbitrary type to node-set");
            set = new LinkedHashSet();
            // A LinkedHashSet keeps the first position of each node and drops duplicates without
            // error.
            set.addAll(copy);
        }
    }

    /**
     * Creates a node set by copying the nodes in the other node-set.
     *
     * @param copy node set to be included.
     */
    public InsertionOrderNodeSet(NodeSet copy)
    {
        set = new LinkedHashSet();


        // Nodes are added in the order the source set yields them.
        for (Node node = copy.first(); node != null; node = copy.next()) {
            set.add(node);
        }
    }

    //-------------------------------------------------------------------------

    /**
     * Union the other node-set with the current node-set.
     *
     * @param rhs node-set to be merged with.
     */
    public void union(NodeSet rhs)
    {
        for (Node node = rhs.first(); node != null; node = rhs.next()) {
            set.add(node);
        }
    }

    /**
     * Handles the converstion from <code>Object</code> type into NodeSet.
     *
     * The following conversions are accepted.
     * 1) null values are built into empty InsertionOrderNodeSets,
     * 2) <code>ExpressionValue</code>s are converted to their node-set value,
     * 3) <code>org.w3c.dom.DocumentFragment</code>s.
     * 4) <code>org.w3c.dom.Node</code>
     *
     * @param type object to be converted into a NodeSet.
     * @throws XPathConversionException if the object is of any other type.
     */
    public void castFrom(Object type) throws XPathConversionException
    {
        if (type == null) {
            set = new LinkedHashSet();
        }
        else if (type instanceof ExpressionValue) {
            // Here the existing set is added to, not replaced, while the other branches start a
            // new set.
            NodeSet nodeSet = ((ExpressionValue) type).getNodeSetValue();

            for (Node node = nodeSet.first(); node != null; node = nodeSet.next()) {
                set.add(node);
            }
        }
        else if (type instanceof DocumentFragment) {
            set = new LinkedHashSet();
            add((DocumentFragment) type);
        }
        else if (type instanceof Node) {
            set = new LinkedHashSet();
            set.add((Node) type);
        }
        else {
            throw new XPathConversionException("vce1");
        }
    }

    public int order()
    {
        // The order code marks insertion order, which is kept by the LinkedHashSet.
        return 3; // insertion order
    }
}
