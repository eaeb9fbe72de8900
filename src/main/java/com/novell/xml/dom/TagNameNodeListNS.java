package com.novell.xml.dom;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Live list of elements under rootNode matching a namespace URI and local name, filled lazily in
 * document order and dropped whenever the root's change count moves.
 */
public class TagNameNodeListNS implements NodeList
{
    //"*" means match all names
    private final NodeImpl rootNode;
    private final String namespaceURI;
    private final String localName;
    private final boolean wildLocalName,wildNamespaceURI;
    private List nodeList;
    private int rootState;

    /**
    * See the DOM level 2 spec(same as level 1 spec).
    *
    * @param index
    *   specify the position in the list to be retrieved.
    * @return
    *   the node at the nodelist at position <code>index</code>,
    *   or null if that is not a valid index.
    */
    public Node item(int index) 
    {
        // Any change under the root invalidates every cached entry, so the list is refilled from
        // the start.
        if(rootState != rootNode.getChangeCount()) {
            //reset the list
            nodeList.clear();
            rootState = rootNode.getChangeCount();
        }

        if(index < 0) {
            return null;
        }

        int curSize = nodeList.size();

        //shortcut
        if(index < curSize) {
            return (Node)nodeList.get(index);
        }

        //Fill up
        Node currentNode = curSize > 0 ? (Node)nodeList.get(curSize-1) : null;
        if(currentNode == null) 
            currentNode = rootNode;

        // Stops as soon as the wanted index is cached or the walk runs out of nodes.
        while(currentNode != null && index >= curSize) {
            currentNode = next(currentNode);
            if(currentNode != null) {
                nodeList.add(currentNode);
                curSize++;
            }
        }

        if(index < curSize) {
             return (Node)nodeList.get(index);
        }

        return null;
    }


    /**
    * Returns the length of this <code>NodeList</code>
    *
    * @return
    *   the length of this <code>NodeList</code>
    */
    public int getLength() 
    {
        // Asking for the largest possible index forces the walk to the end, so the cache then
        // holds every match.
        item(Integer.MAX_VALUE);

        return  nodeList.size();
    }

    // public methods above -----------------------------------------------

    protected TagNameNodeListNS(NodeImpl rootNode, String namespaceURI, String localName) 
    {
        this.namespaceURI = namespaceURI;
        this.localName = localName;
        this.rootNode = rootNode;
        this.wildLocalName = localName.equals("*");
        // A null namespace URI is never wild; it is compared as a value and matches only elements
        // with no namespace.
        this.wildNamespaceURI = namespaceURI != null && namespaceURI.equals("*");
        this.nodeList = new ArrayList();
        this.rootState = rootNode.getChangeCount();
    }

    // protected methods below -----------------------------------------------

    protected Node next(Node currentNode)
    {
        Node newCurrent;
        while(currentNode != null) {
            newCurrent = currentNode.getFirstChild();

            if(newCurrent == null) {
                // A childless root has no descendants, so there is nothing to return.
                if(currentNode == rootNode) return null;
                newCurrent = currentNode.getNextSibling();
            }

            // Climb until an ancestor has a next sibling; reaching the root ends the walk.
            while(newCurrent == null) {
                currentNode = currentNode.getParentNode();
                if(currentNode == rootNode) return null;
                newCurrent = currentNode.getNextSibling();
            }
            currentNode = newCurrent;
            if(currentNode.getNodeType() == Node.ELEMENT_NODE) {
                if ((wildLocalName || DOMUtil.stringsEqual(localName,currentNode.getLocalName()))
                    && (wildNamespaceURI || DOMUtil.stringsEqual(namespaceURI,currentNode.getNamespaceURI()))) 
                {
                    return (currentNode);
                }
            }
        }
        return null;
    }

} // class TagNameNodeListNS
