package com.novell.xml.util;

/**
 * One xml-stylesheet processing instruction of a document, as DOMUtil.getStylesheetAssociations
 * reads it: the resolved href, the type and whether it is an alternate stylesheet. The title,
 * media and charset pseudo-attributes are taken but not kept, since nothing reads them.
 */
public class StylesheetAssociation
{
   /**
    * @param href      the stylesheet URI
    * @param type      the type pseudo-attribute, such as "text/xsl"
    * @param title     the title pseudo-attribute
    * @param media     the media pseudo-attribute
    * @param charset   the charset pseudo-attribute
    * @param alternate whether alternate="yes" was given
    */
   public StylesheetAssociation(String href, String type, String title, String media,
                                String charset, boolean alternate)
   {
      // Only href, type and alternate are stored; title, media and charset are dropped, so a new
      // getter for them needs a field set here too.
      this.href      = href;
      this.type      = type;
      this.alternate = alternate;
   }

   /**
    * @return the stylesheet URI
    */
   public String getHref()
   {
      return href;
   }

   /**
    * @return the type pseudo-attribute
    */
   public String getType()
   {
      return type;
   }

   /**
    * @return whether this is an alternate stylesheet
    */
   public boolean isAlternate()
   {
      return alternate;
   }

   /**
    * All fields are final, so an association never changes after construction.
    */
   private final String  href;
   private final String  type;
   private final boolean alternate;
}
