package com.novell.xml.dom;

import java.util.Comparator;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * <p>A DocumentOrderComparator is used to compare nodes
 * to determine document order.</p>
 */
public class DocumentOrderComparator implements Comparator {
			
	/**
	 * Return (0) if nodeA is the same document position a 
	 * as nodeB.  Return (-1) if the nodeA document position is previous
	 * to nodeB. Return (+1) if the nodeA document position is 
	 * after nodeB. 
	 * @param a the first node.
	 * @param b the second node.
	 */
	public int compare(Object a, Object b) {

        // NodeImpl values use their own comparison; a mixed pair is handed to the first node's
        // compareTo.
        if (a instanceof NodeImpl) {
            return ((NodeImpl)a).compareTo(b);        
        }
        else {
            Node na = (Node)a;
            Node nb = (Node)b;

            Document da = na.getOwnerDocument();
            // If their document is null, they are themselves a document
            da = (da == null) ? (Document)na : da;
            Document db = nb.getOwnerDocument();
            db = (db == null) ? (Document)nb : db;
            // If different documents then use differnt documents rules for
            // doc ordering.
            if (da != db) {
                // Nodes from different documents are ordered by comparing the two documents.
                return compareDocs(da,db);
            }

            // Return 0 if the nodes are at the same location
            if (na.equals(nb)) {
              return 0;
            }

            // Count the ancestors of each node. The deeper node is
            // moved up to the depth of the other; if it then reaches
            // the other node, it is a descendant and follows it.

            int deepNa = 0;
            // Depths count ancestors; an attribute's owner element is treated as its parent.
            int deepNb = 0;
            Node parent = parentOf(na);
            while (parent != null) {
              deepNa++;
              parent = parentOf(parent);
            }
            parent = parentOf(nb);
            while (parent != null) {
              deepNb++;
              parent = parentOf(parent);
            }
            // If Node A is a child of NodeB
            if (deepNa > deepNb) {
              // Make A deep as B
              while (deepNa > deepNb) {
                deepNa--;
                na = parentOf(na);
              }       
              // Check if its is the same
              if (na.equals(nb)) {
                // A is after Node B   
                return 1;
              }
            }
            else if (deepNb > deepNa) {
             while (deepNb > deepNa) {
                deepNb--;
                nb = parentOf(nb);
              }       
              if (nb.equals(na)) { 
                // B is after node A
                return -1;
            }
          }

            // Both nodes are now at the same depth. Keep moving
            // up a level until the nodes have the same parent.
            
            Node parent1 = parentOf(na);
            Node parent2 = parentOf(nb);
            // Parents are compared by identity; they match at the lowest common ancestor or at
            // null when the trees are separate.
            while (parent1 != parent2) {
              na = parent1;
              nb = parent2;
              parent1 = parentOf(na);
              parent2 = parentOf(nb);
            }

            // Separate trees inside one document, such as unattached nodes, cannot be ordered.
            if (parent1 == null) {
              throw new IllegalArgumentException("nodes do not have a common ancestor");
            }

            int typeA = na.getNodeType();
            int typeB = nb.getNodeType();
            
            // Attribute nodes and nodes with negative types (namespace nodes) have
            // no sibling order. They come before the ordered nodes, namespace nodes
            // before attributes, and each kind is ordered among itself by name.
          
            if (
              (typeA != Node.ATTRIBUTE_NODE && typeA >= 0) &&
              (typeB != Node.ATTRIBUTE_NODE && typeB >= 0) 
            ) {
            }            
            else if (typeA != Node.ATTRIBUTE_NODE && typeA >= 0) {
              // Attributes and negative node types come first, so an ordered node A follows an
              // unordered node B.
              return 1;
            }     
            else if (typeB != Node.ATTRIBUTE_NODE && typeB >= 0) {
              return -1;
            }     
            else {
              // If both nodes are unordered and of one kind, compare the name only
              if (typeA != typeB)
                return typeA < 0 ? -1 : 1;
              return na.getNodeName().compareTo(nb.getNodeName());
            }

            // Walk the common parent's children up to node A. If node B
            // is found first, node A follows node B.
            
            Node child = parent1.getFirstChild();
    
            // na is a child of parent1, so this loop ends before the child list runs out.
            while (child != na) {            
              if (child == nb) {
                return 1;
              }      
              child = child.getNextSibling();
            }
            // Node B was not found before node A, so node B follows
            // node A in order
            return -1;
          }        
		}
		
    /**
     * Return the parent of a node, using the owner element for attributes.
     */
    private static Node parentOf(Node node) {
      if (node instanceof Attr) {
        return ((Attr)node).getOwnerElement();
      }
      return node.getParentNode();
    }

    /**
     * Compare two documents to detemine which one would come first in document order.
     * The documents are compared(in order) by there child node names.
     * @param docA Document to compare to DocB.
     * @param docB Document to compare to DocA.
     */
		protected static int compareDocs(Document docA, Document docB) {
		  // The comparison starts at the document element, so leading comments and processing
		  // instructions are never compared.
		  Node nodeA = docA.getDocumentElement();
		  Node nodeB = docB.getDocumentElement();
		  while (nodeA != null || nodeB != null) {
		    // The document that still has a node while the other has run out comes first.
		    if (nodeA != null && nodeB == null) {
		      return -1;
		    }
		    else if (nodeA == null && nodeB != null) {
		      return 1;
		    }
		    int result = nodeA.getNodeName().compareTo(nodeB.getNodeName());
		    if (result != 0) {
		      return result;
		    }
		    Node nextA = nodeA.getNextSibling();
		    Node nextB = nodeB.getNextSibling();
		    // Children are entered only when both sides run out of siblings together, so the walk
		    // follows the first children.
		    if (nextA == null && nextB == null) {
		      nodeA = nodeA.getFirstChild();
		      nodeB = nodeB.getFirstChild();
		    }
		    else {
		      nodeA = nextA;
		      nodeB = nextB;
		    }
		  }
		  
		  // The two docs are alike but not the same. Order
		  // the docs on hash code
		  return docA.hashCode() - docB.hashCode();
		}
}
