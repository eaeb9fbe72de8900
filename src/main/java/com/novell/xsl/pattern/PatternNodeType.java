package com.novell.xsl.pattern;

import com.novell.xml.xpath.NodeTest;

import org.w3c.dom.Node;

/**
 * The node() test as used in patterns: it matches neither attributes
 * nor document or document fragment nodes.
 */
public class PatternNodeType implements NodeTest
{

    public String toString()
    {
        return "node()";
    }

    public boolean evaluate(Node n)
    {
        switch (n.getNodeType())
        {
            case -1                         :
            case Node.ATTRIBUTE_NODE        :
            case Node.DOCUMENT_NODE         :
            case Node.DOCUMENT_FRAGMENT_NODE:   return false;
            // Every other node type, including elements, text and comments, matches.
            default                     :   return true;
        }
    }

}
