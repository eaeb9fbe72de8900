/*
 * Keeps a character node's text in the inherited nodeValue field and implements the DOM
 * CharacterData reads and edits on it. Each mutator first calls gateModify, then assigns a newly
 * built string, so nodeValue is replaced rather than edited in place. An offset below zero or past
 * the current length, or a negative count, raises INDEX_SIZE_ERR. A count that runs past the end
 * is clipped to the length. The constructor turns null data into an empty string, so the text
 * starts out non-null.
 */
package com.novell.xml.dom;

import org.w3c.dom.CharacterData;
import org.w3c.dom.DOMException;

public
abstract class CharacterDataImpl
   extends NodeImpl
   implements CharacterData
{
   public String getData() throws DOMException
   {
      return nodeValue;
   }

   public void setData(String data) throws DOMException
   {
      gateModify();
      nodeValue = data;
   }

   public int getLength()
   {
      return nodeValue.length();
   }

   public String substringData(int offset, int count) throws DOMException
   {
      int len = getLength();

      // check parm
      if (offset < 0 || count < 0 || offset > len)
      {
         throw new DOMExceptionImpl(DOMException.INDEX_SIZE_ERR,null);
      }

      // Clipping example: with length 5, offset 3 and count 10, end is min(13,5)=5, so
      // substring(3,5) returns the last two characters.
      int end = Math.min(offset+count,len);

      return nodeValue.substring(offset,end);
   }


   public void appendData(String arg) throws DOMException
   {
      gateModify();
      nodeValue = nodeValue.concat(arg);
   }

   public void insertData(int offset, String arg) throws DOMException
   {
      gateModify();

      int len = nodeValue.length();

      // check parm
      if (offset < 0 || offset > len)
      {
         throw new DOMExceptionImpl(DOMException.INDEX_SIZE_ERR,null);
      }

      // Offsets 0 and len need only a single concat; only an interior offset splits the string in
      // two.
      if (offset == 0)
      {
         nodeValue = arg.concat(nodeValue);
      }
      else if (offset == len)
      {
         nodeValue = nodeValue.concat(arg);
      }
      else
      {
         nodeValue = nodeValue.substring(0,offset) +
                     arg +
                     nodeValue.substring(offset,len);
      }
   }

   public void deleteData(int offset, int count) throws DOMException
   {
      gateModify();

      int len = getLength();

      // check parm
      if (offset < 0 || count < 0 || offset > len)
      {
         throw new DOMExceptionImpl(DOMException.INDEX_SIZE_ERR,null);
      }

      int end = Math.min(offset+count,len);
      // An offset equal to the length deletes nothing, because the two substrings then cover the
      // whole value.
      nodeValue = nodeValue.substring(0,offset) + nodeValue.substring(end,len);
   }

   public void replaceData(int offset, int count, String arg) throws DOMException
   {
      gateModify();

      int len = getLength();

      // check parm
      if (offset < 0 || count < 0 || offset > len)
      {
         throw new DOMExceptionImpl(DOMException.INDEX_SIZE_ERR,null);
      }

      int end = Math.min(offset+count,len);
      // This works as a delete followed by an insert at offset. The removed span is clipped the
      // same way as in deleteData, so an overlong count replaces everything from offset to the
      // end.
      nodeValue = nodeValue.substring(0,offset) + arg + nodeValue.substring(end,len);
   }

   /** Constructor. Defers actual content to the parent node. */
   protected CharacterDataImpl(DocumentImpl document, String data)
   {
      super(document,null,data);

      if (nodeValue == null)
      {
         nodeValue = new String("");
      }
   }

}
