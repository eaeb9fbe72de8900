package com.novell.xml.util;

import com.novell.util.StringCache;

import java.util.TreeMap;

/**
 * This class wraps a namespace URI that has been resolved.
 * These replace strings in Expanded Qualified Name and Namespace Name.
 */
public class NamespaceName
   implements Comparable
{
   private int  namespace_number;
   private final static int     CACHE_INITIAL_SIZE = 8;
   private static StringCache   uriCache = new StringCache(new TreeMap(), CACHE_INITIAL_SIZE);

   /**
    * Create a NamespaceName from a namespace URI
    * 
    * @param namespaceName namespace URI
    */
   public NamespaceName(String namespaceName)
   {
      // Null maps to number 0, which isEmpty treats as empty. Whether "" is also 0 depends on
      // StringCache numbering.
      this.namespace_number = (namespaceName == null) ? 0 : uriCache.getNumber(namespaceName);
   }

   /**
    * Get the namespace URI as a string.
    * 
    * @return namespace URI
    */
   public String getString()
   {
      return uriCache.getString(namespace_number);
   }


  /**
   * Determine if this is an empty anmespace name
   */
   public boolean isEmpty()
   {
      return namespace_number == 0;
   }


  /**
   * return the underlying integer representation of the namespace name.
   */
   public int hashCode()
   {
      return namespace_number;
   }


  /**
  * overriden to check all the fields of the NamespaceName
  *
  * @return true of the Namespace Name is equal otherwise false
  */
   public boolean equals(Object RHS)
   {
      // A NamespaceName can be compared with a plain URI string, but String.equals will not return
      // true in the other direction.
      if (RHS instanceof NamespaceName)
         return namespace_number == ((NamespaceName)RHS).namespace_number;
      else if (RHS instanceof String)
         return uriCache.getString(namespace_number).equals(RHS);
      else
         return false;
   }

   public boolean equals(NamespaceName RHS)
   {
      return namespace_number == RHS.namespace_number;
   }

   public boolean equals(String RHS)
   {
      return uriCache.getString(namespace_number).equals(RHS);
   }


  /**
  * Namespace names are compared by their numbers, strings using String.compareTo
  *
  * @param rhs - right hand side of the comparison
  *
  * @return negative if this is less than rhs, positive if rhs is less than this, else 0
  */
   public int compareTo(Object rhs)
   {
      if (rhs instanceof NamespaceName)
         return namespace_number - (((NamespaceName)rhs).namespace_number);
      else if (rhs instanceof String)
         return uriCache.getString(namespace_number).compareTo((String)rhs);

      return -1;
   }

   
   /**
    * XML namespace URI
    */
   public static final NamespaceName XML_NAMESPACE = new NamespaceName("http://www.w3.org/XML/1998/namespace");

   /**
    * xmlns namespace URI
    */
   public static final NamespaceName XMLNS_NAMESPACE = new NamespaceName("http://www.w3.org/2000/xmlns/");

   /**
    * Null namespace URI
    */
   public static final NamespaceName NULL_NAMESPACE = new NamespaceName("");
}
