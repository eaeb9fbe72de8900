package com.novell.xml.util;

import java.util.Collection;

/**
 * A serializer of XML whose output settings can be set from xsl:output, as nxsl does for
 * DOMWriter and SAXWriter.
 */
public interface XmlWriter
{
   /**
    * @param encoding the encoding name to write to the XML declaration
    */
   public void setEncoding(String encoding);

   /**
    * @param writeDeclaration whether to write the XML declaration
    */
   public void setWriteDeclaration(boolean writeDeclaration);

   /**
    * @param indent whether to indent the output
    */
   public void setIndent(boolean indent);

   /**
    * @param standalone whether to write standalone="yes" in the XML declaration
    */
   public void setStandalone(boolean standalone);

   /**
    * @param doctypeSystem the doctype system identifier, or null for none
    */
   public void setDoctypeSystem(String doctypeSystem);

   /**
    * @param doctypePublic the doctype public identifier, or null for none
    */
   public void setDoctypePublic(String doctypePublic);

   /**
    * @param cdataSectionElements the names of the elements whose text is written as CDATA
    *                             sections
    */
   public void setCdataSectionElements(Collection cdataSectionElements);
}
