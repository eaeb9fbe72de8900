/*
 * Implements xsl:message by instantiating the body into a new fragment handler instead of the main
 * result handler. It wraps the fragment in a ResultTreeFragment and passes that fragment's root to
 * the environment's message handler. When terminate is set, it then throws an XSLException built
 * from "pe11", so the message is delivered before processing stops.
 */
package com.novell.xsl.process;

import com.novell.xsl.XSLException;
import com.novell.xsl.debug.Trace;
import com.novell.xsl.result.FragmentHandler;
import com.novell.xsl.result.ResultHandler;
import com.novell.xsl.util.Util;

import java.io.PrintWriter;

import org.w3c.dom.Node;

public class MessageTemplate extends TemplateCollection
{
  public MessageTemplate (Template[] templates, boolean terminate, Node namespaceContext)
  {
    super (templates, namespaceContext);
    
    this.terminate  = terminate;
  }
  
  public void instantiate (ProcessingEnv env, Node node, ResultHandler handler)
    throws XSLException
  {
    Trace.traceTemplate ("message");
    // A fresh fragment handler on each call keeps the message output out of the main result and
    // separate between messages.
    FragmentHandler fragmentHandler =  new FragmentHandler (env.getNodeFactory());
    instantiateTemplates (env, node, fragmentHandler);
    ResultTreeFragment value = new ResultTreeFragment (fragmentHandler.getFragment());
    
    env.getMessageHandler().message (value.getRoot());
    if (terminate)
    {
      // This is thrown only after the message handler has received the message.
      throw new XSLException (ProcessException.constructMessage ("pe11", null));
    }
  }
  
  public void dump (PrintWriter writer, int indentation)
  {
    Util.indent (writer, indentation); 
    writer.println ("message");
    super.dump (writer, indentation +1);
  }
  
  /**
   * This field is set once by the constructor.
   */
  boolean terminate;
  
}
