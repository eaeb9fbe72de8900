package com.novell.xml.util;

import java.util.ArrayList;
import java.util.List;

/**
 * A scoped stack of prefix-to-namespace bindings. push and pop must be paired, one frame per
 * element, and lookups scan from the newest binding backward.
 */
public class NamespaceStack {

   public NamespaceStack()
   {
      // Add default namespace binding
      add("xml", NamespaceName.XML_NAMESPACE);
   }
   
   public void push()
   {
      // The capacity doubles when full; each push writes two ints, and 32 is even, so the equality
      // test hits before an overflow.
      if(stackTop == pointerStackSize){
         int [] temp = new int[ pointerStackSize * 2 ];
         System.arraycopy(pointerStack, 0, temp, 0, pointerStackSize);
         pointerStack = temp;
         pointerStackSize *= 2;
      }
      pointerStack[stackTop++] = top;
      pointerStack[stackTop++] = end;
   }

   public void pop()
   {
      // The ints are read back in reverse of the push order. A pop without a matching push will
      // underflow the stack.
      end = pointerStack[--stackTop];
      top = pointerStack[--stackTop];
      
      // Remove all elements above end index incase previous attr prefixes...
      while(end < namespaceList.size())
      {
         int i = namespaceList.size() - 1;
         
         namespaceList.remove(i);   
         prefixList.remove(i);
      }
      
   }

   // Note: adds are on array list boundary with no check for spanned list
   public boolean add(String prefix, NamespaceName namespace_name)
   {
      
      // No need to check top boundary of list here
      for (int  i = end - 1; i >= 0; i--)
      {
         // Only the newest binding of the prefix is visible: if it has the same URI the binding is
         // not added again; otherwise the new one is added and shadows it.
         if (prefix.equals(prefixList.get(i)))
         {
            if (namespace_name.equals((NamespaceName)namespaceList.get(i)))
               return false;
            break;
         }
      }
      
      prefixList.add(prefix);
      namespaceList.add(namespace_name);
      
      end++;
      
      return true;
   }

   
  /**
   * Given a prefix return the NamespaceName.
   *
   * @param  prefix
   *
   * @return namespace name with namespace prefix
   */
   public  NamespaceName getNamespaceName(String prefix)
   {
      // No need to check top boundary of list here
      for (int  i = end - 1; i >= 0; i--)
      {
         if (prefix.equals(prefixList.get(i)))
            return (NamespaceName)namespaceList.get(i);
      }
      
      // An unbound empty prefix means no namespace; an unbound non-empty prefix returns null.
      return (prefix.length() == 0) ? NamespaceName.NULL_NAMESPACE : null;
   }
   

   /**
    * linear list of resolved namespace URIs
    */
   private final List namespaceList = new ArrayList(16);

   /**
    * linear list of prefixes
    */
   private final List prefixList = new ArrayList(16);
   
   
   private int [] pointerStack = new int[32];
   private int    pointerStackSize = 32;
   private int    stackTop;

   private int    top=0, end=0;
}
