package com.novell.xml.util;

/**
 *   Internal representaion of the builtin reference hash map.
 */

final class BuiltInRef
{
   /**
    * Pairs a reference name with the single character it stands for.
    */
   final String reference;
   final char value;

   BuiltInRef(String ref, char v)
   {
      reference = ref;
      value = v;
   }
}
