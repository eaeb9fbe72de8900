package com.novell.xml.xpath;

import org.w3c.dom.Node;

public class NodeType
    implements NodeTest
{

    public NodeType(NodeTypeToken token)
    {
        type = token.getNodeType();
    }

    public int getNodeType()
    {
        return type;
    }

    /**
     * The codes match NodeTypeToken: 1 comment, 2 node, 3 processing instruction, 4 text.
     */
    public String toString()
    {
        switch(type)
        {
        case 1:
            return "comment()";

        case 2:
            return "node()";

        case 3:
            return "processing-instruction()";

        case 4:
            return "text()";
        }
        return "<unknown-node-type>";
    }

    protected NodeType(int type)
    {
        this.type = type;
    }

    /**
     * The codes tested on the node are DOM node types: 8 comment, 7 processing instruction, 3 text
     * and 4 CDATA section, so CDATA counts as text. A document type node (10), which XPath's data
     * model does not have, matches no test.
     */
    public boolean evaluate(Node node)
    {
        switch(type)
        {
        case 2:
            return node.getNodeType() != 10;

        case 1:
            return node.getNodeType() == 8;

        case 3:
            return node.getNodeType() == 7;

        case 4:
            int nt = node.getNodeType();
            return nt == 3 || nt == 4;
        }
        // Unknown type codes match no node.
        return false;
    }

    private int type;
}
