package com.novell.xml.dom;

import org.w3c.dom.CDATASection;

/**
 * A text node whose name and type mark it as a CDATA section; all data handling comes from
 * TextImpl.
 */
public class CDATASectionImpl
    extends TextImpl
    implements CDATASection
{
   public String getNodeName()
   {
      return "#cdata-section";
   }

   public short getNodeType()
   {
      return NodeImpl.CDATA_SECTION_NODE;
   }

  /* DOM-Level 1 methods follow */
  // Methods are handled by superclasses

  /* Methods internal to DOM follow */

  protected CDATASectionImpl(DocumentImpl document, String data)
  {
    super(document, data);
  }

}
