package com.novell.xml.util;

import com.novell.util.StringCache;
import com.novell.xml.dom.DOMUtil;

import java.util.TreeMap;

import org.w3c.dom.Node;

/*
   A qualified name object is used to hold the expanded qualified name
   of elements and attributes within the following model.

   Expanded Qualified Name := <NamespaceName,LocalPart>
*/


/**
 * Class to encapsulate expanded Qualified Names.  It holds the name and prefix
 * (if available) of the qualified name and a numerical representation of the
 * namespace URI of the QName.  It also allows easy expanded QName equality
 * checks with namespace URI s.
 */
public class ExpandedQName
   implements Comparable
{
   /**
    * String used as a namespace URI for an unknown namespace.
    */

   public static final String UNKNOWN_NAMESPACE = "#{Unknown}#";
    

   /**
    * Local parts and prefixes are held as numbers from shared static caches, so equality tests
    * compare ints rather than strings.
    */
   protected NamespaceName namespace_name;
   protected int           local_part_number;
   /**
    * A prefix_number of -1 means the prefix is unknown, and 0 means there is no prefix; see
    * getQName and getPrefix.
    */
   protected int           prefix_number = -1;
   int                   hash = 0;


  /**
   * Constructor which takes the namespace URI and local part as arguments.
   *
   * @param   namespace_name   namespace URI
   * @param   local_part       local part of the Qualified Name
   */
   public ExpandedQName( String namespace_name, String local_part )
   {
      // A null URI is mapped to UNKNOWN_NAMESPACE, not to the null namespace, so it never equals
      // an unprefixed name.
      this.namespace_name = new NamespaceName(namespace_name == null ? UNKNOWN_NAMESPACE : namespace_name);
      local_part_number   = localPartCache.getNumber(local_part);
   }


  /**
   * Copy constructor, used by MutableExpandedQName.
   *
   * @param   src   the ExpandedQName to copy
   */
   protected ExpandedQName( ExpandedQName src )
   {
      namespace_name    = src.namespace_name;
      local_part_number = src.local_part_number;
      prefix_number     = src.prefix_number;
   }


  /**
   * Constructor which takes a namespace name and local part as arguments.
   *
   * @param   namespace_name   namespace name
   * @param   local_part       local part of the Qualified  Name
   */
   public ExpandedQName( NamespaceName namespace_name, String local_part )
   {
      this.namespace_name = namespace_name;
      local_part_number   = localPartCache.getNumber(local_part);
   }


  /**
   * This is a constructor that sets the Namespace URI and LocalPart of the expanded
   * QName from a DOM node.
   *
   * @param  node   DOM Node that contains the EQName
   */
   public ExpandedQName( Node  node)
   {
      String qname = node.getNodeName();
      int    i = qname.indexOf(':');
      String prefix = "";


      // A colon at index 0 is not treated as a prefix separator, so ":a" gets no prefix and keeps
      // the whole name as its local part.
      if (i > 0)
      {
         prefix = qname.substring(0, i);
         prefix_number = prefixCache.getNumber(prefix);
      }
      else
         prefix_number = 0;

      // Unprefixed attributes are in no namespace
      if (prefix_number != 0 || node.getNodeType() != Node.ATTRIBUTE_NODE)
      {
         String  s = DOMUtil.getURIforNSPrefix(prefix, node);

         if (s == null)
         {
            // An unresolvable prefix becomes UNKNOWN_NAMESPACE, but an unresolved default
            // namespace becomes the null namespace.
            if (prefix_number != 0)
               namespace_name = new NamespaceName(UNKNOWN_NAMESPACE);
            else
               namespace_name = NamespaceName.NULL_NAMESPACE;
         }
         else
            namespace_name = new NamespaceName(s);
      }
      else
         namespace_name = NamespaceName.NULL_NAMESPACE;

      local_part_number = localPartCache.getNumber((i == -1) ? qname : qname.substring(i + 1, qname.length()));
   }


  /**
   * This is a constructor that sets the Namespace URI and LocalPart of the expanded
   * QName from a qualified name and DOM node.
   *
   * @param qname   qualified name
   * @param node    DOM Node that provide the context to lookup the namespace URI for the qname
   */
   public ExpandedQName( String qname, Node  node )
   {
      int     i = qname.indexOf(':');
      String  s = null;
      String  pfx = "";


      if (i > 0)
      {
         pfx = qname.substring(0, i);
         prefix_number = prefixCache.getNumber(pfx);
      }
      else
         prefix_number = 0;

      // Unlike the Node-only constructor, an unprefixed attribute name here still takes the
      // default namespace, and an unbound prefix maps to the null namespace.
      s = DOMUtil.getURIforNSPrefix(pfx, node);
      namespace_name = (s == null) ? NamespaceName.NULL_NAMESPACE : new NamespaceName(s);
      local_part_number = localPartCache.getNumber((i == -1) ? qname : qname.substring(i + 1, qname.length()));
   }


  /**
   * This is a constructor that sets the Namespace URI and LocalPart of the expanded
   * QName from a prefix, localName and DOM node.
   *
   * @param  prefix   prefix used to lookup the namespace URI
   * @param  localName  Local Part of the QName
   * @param  node   DOM Node that provide the context to lookup the namespace URI for the prefix
   */
   public ExpandedQName( String prefix, String localName, Node  node)
   {
      prefix_number = prefixCache.getNumber(prefix);

      String s = DOMUtil.getURIforNSPrefix(prefix, node);

      namespace_name = (s == null) ? NamespaceName.NULL_NAMESPACE : new NamespaceName(s);
      local_part_number = localPartCache.getNumber(localName);
   }


  /**
   * This is a constructor that sets the Namespace URI, LocalPart and prefix of the expanded
   * QName provided a prefix.
   *
   * @param namespace_name   name space URI for the EQName
   * @param local_part   Local Part of the QName
   * @param prefix   prefix  for the EQName
   */
   public ExpandedQName(String namespace_name, String local_part, String prefix)
   {
      prefix_number = prefixCache.getNumber(prefix);
      this.namespace_name = new NamespaceName(namespace_name == null ? UNKNOWN_NAMESPACE : namespace_name);
      this.local_part_number = localPartCache.getNumber(local_part);
   }


  /**
   * This is a constructor that sets the Namespace URI, LocalPart and prefix of the expanded
   * QName provided a prefix.
   *
   * @param namespace_name   namespace name for the EQName
   * @param local_part   Local Part of the QName
   * @param prefix   prefix  for the EQName
   */
   public ExpandedQName(NamespaceName namespace_name, String local_part, String prefix)
   {
      prefix_number = prefixCache.getNumber(prefix);
      this.namespace_name = namespace_name;
      this.local_part_number = localPartCache.getNumber(local_part);
   }


  /**
   * combines the namespace name and local part of the EQName
   *
   * @return  hashcode for this instance of ExpandedQName
   */
   public int hashCode()
   {
      // The hash is cached lazily and is recomputed whenever the value happens to be 0. For
      // example, namespace hash 3 with local number 5 gives 3*5+5 = 20.
      if(hash == 0)
         hash = (namespace_name.hashCode() * local_part_number) + local_part_number;
      return hash;
   }


  /**
   * overridden to check all the fields of the EQName.
   * Namespace name == Namespace name && LocalPart == LocalPart is true.
   *
   * @return true if the two ExpandedQName are equal else false
   */
   public boolean equals(Object cmpObject)
   {
      // The prefix is not compared, so "a:x" and "b:x" with the same URI are equal.
      return (cmpObject instanceof ExpandedQName)
         && (local_part_number == ((ExpandedQName)cmpObject).local_part_number)
            && namespace_name.equals(((ExpandedQName)cmpObject).namespace_name);
   }

   public boolean equals(ExpandedQName RHS)
   {
      return (local_part_number == RHS.local_part_number)
         && namespace_name.equals(RHS.namespace_name);
   }


  /**
   * compare just the namespacename of the ExpandedQNames
   */
   public boolean namespaceNameEquals(ExpandedQName RHS)
   {
      return namespace_name.equals(RHS.namespace_name);
   }

   public boolean namespaceNameEquals(NamespaceName RHS)
   {
      return namespace_name.equals(RHS);
   }

   public boolean namespaceNameEquals(String RHS)
   {
      // This compares the string against the namespace URI.
      return RHS.equals(getNamespaceURI());
   }


  /**
   * compare just the local part of the ExpandedQNames
   */
   public boolean localPartEquals(ExpandedQName RHS)
   {
      return local_part_number == RHS.local_part_number;
   }

   public boolean localPartEquals(String RHS)
   {
      return getLocalPart().equals(RHS);
   }


  /**
   * Namespace names are compared first, then local parts using String.compareTo
   *
   * @param rhs - right hand side of the comparison
   *
   * @return negative if this is less than rhs, positive if rhs is less than this, else 0
   */
   public int compareTo(Object rhs)
   {
      if (!(rhs instanceof ExpandedQName))
         return -1;

      int  ns;

      // The namespace order is by cache number, which is insertion order, not alphabetical order.
      ns = namespace_name.compareTo(((ExpandedQName)rhs).namespace_name);

      if (ns != 0)
         return ns;
      else
         return getLocalPart().compareTo(((ExpandedQName)rhs).getLocalPart());
   }


  /**
   * Returns the representation in of the ExpandedQNmae.  In this case it is
   * the Namespace URI directly followed by the Local part.
   *
   * @return  Returns the EQName as a string.
  */
   public String toString()
   {
      return namespace_name.getString() + getLocalPart();
   }


  /**
   * return the qualified name of this ExpandedQName.  The prefix may not be
   * available.
   */
   public String getQName()
   {
      if (prefix_number != -1)
      {
         if (prefix_number == 0)
            return getLocalPart();
         else
            return prefixCache.getString(prefix_number) + ":" + getLocalPart();
      }
      else if (namespace_name.isEmpty())
         return getLocalPart();
      else
         return "{Unknown}:" +getLocalPart();
   }


  /**
   * return the namespace name of this ExpandedQName.
   */
   public NamespaceName getNamespaceName()
   {
      return namespace_name;
   }

  /**
   * return the Namespace URI of this ExpandedQName.
   */
   public String getNamespaceURI()
   {
      return namespace_name.getString();
   }


  /**
   * return the local part of this ExpandedQName.
   */
   public String getLocalPart()
   {
      return localPartCache.getString(local_part_number);
   }


  /**
   * return the prefix of this ExpandedQName, or null if the prefix is not
   * available.
   */
   public String getPrefix()
   {
      return (prefix_number == -1) ? null : prefixCache.getString(prefix_number);
   }

 //Initial cache sizes for prefixes and local names
   private final static int     CACHE_INITIAL_SIZE = 8;
   private final static int     LOCAL_CACHE_INITIAL_SIZE = 8 * 16;
   /**
    * The caches are static and shared by all instances, so a given string maps to the same number
    * in every ExpandedQName.
    */
   protected static StringCache   prefixCache = new StringCache(new TreeMap(), CACHE_INITIAL_SIZE);
   protected static StringCache   localPartCache = new StringCache(new TreeMap(), LOCAL_CACHE_INITIAL_SIZE);
}
