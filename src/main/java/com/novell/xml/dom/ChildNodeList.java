package com.novell.xml.dom;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Live child list. It is filled lazily by walking siblings and kept until the parent's change
 * count moves.
 */
public class ChildNodeList
   implements NodeList
{
   public Node item(int index)
   {
      // Any change to the parent throws the cached nodes away; they are reloaded on demand.
      if (parentState != parentNode.getChangeCount())
      {
         nodeList.clear();
         parentState = parentNode.getChangeCount();
      }

      int curSize = nodeList.size();

      if (index >= curSize)
      {
         // Loading resumes from the last cached node instead of starting again at the first child.
         Node currentNode = (curSize > 0) ? (Node)nodeList.get(curSize-1) : null;

         // Make sure the list is primed
         //
         if (currentNode == null)
         {
            currentNode = parentNode.getFirstChild();

            if (currentNode != null)
            {
               nodeList.add(currentNode);
               curSize++;
            }
         }

         // Start loading the list until we have enough items
         //
         while (currentNode != null && index >= curSize)
         {
            currentNode = currentNode.getNextSibling();

            if (currentNode != null)
            {
               nodeList.add(currentNode);
               curSize++;
            }
         }
      }

      // Fetch the appropriate element
      //
      return (index < curSize) ? (Node)nodeList.get(index) : null;
   }


   public int getLength()
   {
      // Make sure we have all of the nodes before returning the count.
      //
      item(Integer.MAX_VALUE);
      return nodeList.size();
   }

   /** Constructor for ChildNodeList. */
   protected
   ChildNodeList( NodeImpl parent )
   {
      parentNode = parent;
      parentState = parentNode.getChangeCount();
      nodeList = new ArrayList();
   }

   private final NodeImpl parentNode;
   private int parentState;
   private List nodeList;
}
