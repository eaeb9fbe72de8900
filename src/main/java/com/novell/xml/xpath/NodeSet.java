/*
 * Holds an XPath node-set as a TreeSet ordered by the shared DocumentOrderComparator, so nodes the
 * comparator treats as equal are stored once and iteration follows the comparator's order. The
 * same object serves three roles: a value whose string, number and native conversions use the
 * first node, a constant expression that evaluates to itself, and a context list with a single
 * cursor. That cursor is the iterator, the 1-based index and the current node; first() starts it,
 * next() advances it, and Mark objects save and restore it.
 */
package com.novell.xml.xpath;

import com.novell.xml.dom.DocumentFragmentImpl;
import com.novell.xml.dom.DocumentOrderComparator;

import java.io.PrintWriter;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Node;

public class NodeSet implements ExpressionValue, Expression, ContextNodeList
{
    public NodeSet()
    {
        set = new TreeSet(nodeComparator);
    }

    /**
     * Only the first element is checked for being a Node. An empty collection gives an empty set,
     * and a non-Node first element throws.
     */
    public NodeSet(Collection collection)
        throws Exception
    {
        if(collection.isEmpty())
        {
            set = new TreeSet(nodeComparator);
        } else
        {
            Iterator it = collection.iterator();
            if(!it.hasNext() || (it.next() instanceof Node))
            {
                set = new TreeSet(nodeComparator);
                set.addAll(collection);
            } else
            {
                throw new Exception("Cannot convert arbitrary type to node-set");
            }
        }
    }

    /**
     * Copies the members into a new TreeSet, so later adds or removes on either set leave the
     * other's membership unchanged. The cursor is not copied and starts unset.
     */
    public NodeSet(NodeSet rhs)
    {
        set = new TreeSet(nodeComparator);
        set.addAll(rhs.set);
    }

    public static Class getArgType()
    {
        return argType;
    }

    public void add(Node node)
    {
        set.add(node);
    }

    /**
     * Adds only the fragment's direct children. The package's own fragment class refreshes its
     * document order first, because the TreeSet places each child with the comparator as the child
     * is inserted.
     */
    public void add(DocumentFragment frag)
    {
        if(frag instanceof DocumentFragmentImpl)
            ((DocumentFragmentImpl)frag).updateDocumentOrder();
        for(Node curr = frag.getFirstChild(); curr != null; curr = curr.getNextSibling())
            set.add(curr);

    }

    public void remove(Node node)
    {
        set.remove(node);
    }

    public boolean contains(Node node)
    {
        return set.contains(node);
    }

    public void union(NodeSet rhs)
    {
        set.addAll(rhs.set);
    }

    public boolean isEmpty()
    {
        return set.isEmpty();
    }

    public String toString()
    {
        return getStringValue();
    }

    public ExpressionValue evaluate(Node context, ExpressionContext eContext)
    {
        return this;
    }

    public boolean isConstant()
    {
        return true;
    }

    public Class getResultType()
    {
        return getArgType();
    }

    public void registerForReset(XPathResetRegistrar registrar)
    {
    }

    public void dump(PrintWriter out, int indent)
    {
        XPathUtil.dump(this, out, indent);
    }

    public int getValueType()
    {
        return 3;
    }

    /**
     * Replaces the whole set rather than adding to it. DocumentFragment is tested before Node
     * because a fragment is itself a Node and must contribute its children, not itself. An
     * ExpressionValue contributes the members of its node-set value, and for a NumberValue that
     * call throws.
     */
    public void castFrom(Object value)
        throws XPathConversionException
    {
        if(value == null)
            set = new TreeSet(nodeComparator);
        else
        if(value instanceof ExpressionValue)
        {
            set = new TreeSet(nodeComparator);
            set.addAll(((ExpressionValue)value).getNodeSetValue().set);
        } else
        if(value instanceof DocumentFragment)
        {
            set = new TreeSet(nodeComparator);
            add((DocumentFragment)value);
        } else
        if(value instanceof Node)
        {
            set = new TreeSet(nodeComparator);
            set.add((Node)value);
        } else
        {
            throw new XPathConversionException("vce1");
        }
    }

    public boolean getBooleanValue()
        throws XPathConversionException
    {
        return !set.isEmpty();
    }

    /**
     * An empty set yields the empty string, which convertToNumber turns into NaN.
     */
    public double getNumberValue()
        throws XPathConversionException
    {
        return NumberValue.convertToNumber(getStringValue());
    }

    /**
     * Uses the first node in iteration order. The non-SortedSet branch takes whatever the set's
     * iterator returns first.
     */
    public String getStringValue()
    {
        if(set.isEmpty())
            return "";
        if(set instanceof SortedSet)
            return XPathUtil.getNodeValue((Node)((SortedSet)set).first());
        else
            return XPathUtil.getNodeValue((Node)set.iterator().next());
    }

    public NodeSet getNodeSetValue()
        throws XPathConversionException
    {
        return this;
    }

    public Object getNativeValue()
    {
        if(set.isEmpty())
            return null;
        if(set instanceof SortedSet)
            return ((SortedSet)set).first();
        else
            return set.iterator().next();
    }

    /**
     * Walks the set with first() and next(), so it resets the shared cursor that a caller
     * iterating this list may be using.
     */
    public void dump(PrintWriter out)
    {
        out.println("Node set:");
        Node currNode = first();
        if(currNode != null)
        {
            do
            {
                out.println((new StringBuffer()).append("\t").append(XPathUtil.describeNode(currNode)).toString());
                currNode = next();
            } while(currNode != null);
        } else
        {
            out.println("\tEmpty");
        }
    }

    /**
     * Restarts iteration from a fresh iterator. position() is 1 after this returns a node and 0
     * when the set is empty.
     */
    public Node first()
    {
        currentNode = null;
        setIt = set.iterator();
        index = 0;
        if(setIt.hasNext())
        {
            index++;
            currentNode = (Node)setIt.next();
        }
        return currentNode;
    }

    /**
     * Returns null before first() has been called and after the last node. The index stays at the
     * position of the last node returned.
     */
    public Node next()
    {
        currentNode = null;
        if(setIt != null && setIt.hasNext())
        {
            index++;
            currentNode = (Node)setIt.next();
        }
        return currentNode;
    }

    public int count()
    {
        return set.size();
    }

    public int position()
    {
        return index;
    }

    public int order()
    {
        return 1;
    }

    public ContextListMark getMark()
    {
        return new Mark(this);
    }

    public Node returnToMark(ContextListMark mark)
    {
        ((Mark)mark).restoreState(this);
        return currentNode;
    }

    protected Set set;
    private Iterator setIt;
    private int index;
    private Node currentNode;
    protected static Class argType = XPathUtil.doGetClass("com.novell.xml.xpath.NodeSet");
    /**
     * One comparator instance is shared by every set.
     */
    protected static DocumentOrderComparator nodeComparator = new DocumentOrderComparator();

    /**
     * Copies the cursor's iterator reference, index and current node so that returnToMark can put
     * them back on the list.
     */
    protected class Mark
        implements ContextListMark
    {

        Mark(NodeSet ref)
        {
            index = ref.index;
            setIt = ref.setIt;
            currentNode = ref.currentNode;
        }

        void restoreState(NodeSet ref)
        {
            ref.index = index;
            ref.setIt = setIt;
            ref.currentNode = currentNode;
        }

        private Iterator setIt;
        private int index;
        private Node currentNode;
    }

}
