/*
 * Node test for processing instructions that runs the parent type check first, then optionally
 * requires a matching node name.
 */
package com.novell.xml.xpath;

import org.w3c.dom.Node;

/** Node test specialized for processing instructions.
  */
public class NodeTypePI extends NodeType implements NodeTest
  {
    public NodeTypePI(String piName)
      {
          super(3);
          // Must not be null, because evaluate calls length() on it.
          literal = piName;
      }

    public boolean evaluate(Node n)
      {
          if (!super.evaluate(n))
            return false;
          // An empty name matches any node that passes the parent check.
          if (literal.length() == 0)
            return true; // No name check necessary
          return literal.equals(n.getNodeName());
      }

    public String toString()
      {
          return "processing-instruction(" + literal + ")";
      }

    private final String literal;
  }
