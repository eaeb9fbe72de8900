package com.novell.xml.sax;

import org.xml.sax.DocumentHandler;
import org.xml.sax.SAXException;

/**
 * A SAX1 DocumentHandler that also takes comments. A parser without comment events reports a
 * comment as a processing instruction with a null target, which implementers turn into a call of
 * comment.
 */
public interface DocumentCommentHandler extends DocumentHandler
{
   /**
    * Receive notification of a comment.
    *
    * @param data the comment text, without the delimiters
    * @exception SAXException any SAX exception, possibly wrapping another exception
    */
   public void comment(String data) throws SAXException;
}
