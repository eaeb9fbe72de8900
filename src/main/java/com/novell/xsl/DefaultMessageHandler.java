/*
 * Writes a message node to a PrintWriter, which by default wraps System.err, and flushes after
 * each message. A document or fragment whose only child is a text node is printed as that text on
 * one line. Any other node is serialized with DOMUtil.printFragment, and an IOException from that
 * is printed as its message instead.
 */
package com.novell.xsl;

import com.novell.xml.dom.DOMUtil;

import java.io.IOException;
import java.io.PrintWriter;

import org.w3c.dom.Node;

/**
 * Default MessageHandler.
 * This implementation writes output to System.err.
 * <p>
 */
public class DefaultMessageHandler implements MessageHandler
{
	/**
	 * null constructor
	 */
	public DefaultMessageHandler ()
	{
		createOutput ();
	}

	/**
	 * Construct a DefaultMessageHandler with a PrintWriter.
	 */
	public DefaultMessageHandler (PrintWriter output)
	{
		this.output = output;
	}

	/**
	 *  Process a message
	*/
	public void message (Node message)
	{
		try
		{
			int nodeType = message.getNodeType ();
			if ((nodeType == Node.DOCUMENT_NODE) || (nodeType == Node.DOCUMENT_FRAGMENT_NODE))
			{
				Node child = message.getFirstChild ();
				// A text node followed by any sibling fails this test and falls through to
				// printFragment.
				if ((child != null) && (child.getNextSibling () == null) && (child.getNodeType () == Node.TEXT_NODE))
				{
					output.println (child.getNodeValue ());
					output.flush ();
					return;
				}
			}
			DOMUtil.printFragment (output, message);
		}
		catch (IOException e)
		{
			output.println (e.getMessage ());
		}
		// This flush runs after both success and an IOException, so neither output is left
		// buffered.
		output.flush ();
	}

	//------------------------------------------------------
	// utility methods
	//------------------------------------------------------

	private void createOutput ()
	{
		output = new java.io.PrintWriter (System.err);
	}

	//------------------------------------------------------
	// members
	//------------------------------------------------------

	private PrintWriter output;
}
