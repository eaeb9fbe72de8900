/*
 * Implements DOM text nodes on top of CharacterDataImpl, with a fixed node name and type.
 * splitText divides one node's content into two adjacent siblings. The three DOM Level 3
 * whole-text methods always throw NOT_SUPPORTED_ERR.
 */
package com.novell.xml.dom;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

public class TextImpl extends CharacterDataImpl implements Text
{

    // DOM Level 1 Node stuff
    public String getNodeName()
    {
        return "#text";
    }


    public short getNodeType()
    {
        return Node.TEXT_NODE;
    }

    // Text Node Stuff

    public Text splitText(int offset) throws DOMException
    {
        // The modify gate runs before the offset is checked, so a gated node refuses the call even
        // when the offset is valid.
        gateModify();

        int len = nodeValue.length();

        // offset equal to the length is allowed and produces an empty new node.
        if ((offset < 0) || (offset > len))
        {
            throw new DOMExceptionImpl(DOMException.INDEX_SIZE_ERR,null);
        }
        // Example for "hello" at offset 2: the clone drops its first 2 characters to become "llo",
        // and this node keeps "he".
        Text newText = (Text)cloneNode(true);

        newText.deleteData(0,offset);

        this.deleteData(offset,len);

        Node parent = this.getParentNode();
        // A detached node still splits, but the new node is returned without a parent; otherwise
        // it is inserted right after this one, which appends it when there is no next sibling.
        if (parent != null)

        {
            parent.insertBefore(newText,this.getNextSibling());
        }

        return (newText);
    }

    /* DOM-Level 3 methods follow; none is supported */

    public String getWholeText()
    {
        throw new DOMExceptionImpl(DOMException.NOT_SUPPORTED_ERR, null);
    }

    public boolean isElementContentWhitespace()
    {
        throw new DOMExceptionImpl(DOMException.NOT_SUPPORTED_ERR, null);
    }

    public Text replaceWholeText(String content)
    {
        throw new DOMExceptionImpl(DOMException.NOT_SUPPORTED_ERR, null);
    }


    // protected constructor -----------------------------------------------

    protected TextImpl(DocumentImpl owner, String text)
    {
        super(owner,text);
    }
}
