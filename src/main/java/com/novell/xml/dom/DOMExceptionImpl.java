package com.novell.xml.dom;

import org.w3c.dom.DOMException;

/**
 * A class for local use that exposes the DOMException constructor. 
 */
 class DOMExceptionImpl extends DOMException
{
   /**
    * Package-private, so only DOM classes in this package raise it.
    */
   DOMExceptionImpl(short code, String msg)
   {
      super(code, msg);
   }
}
