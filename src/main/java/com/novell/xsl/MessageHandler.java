package com.novell.xsl;

import org.w3c.dom.Node;

/**
 * Receives the content of each xsl:message instruction.  A client may
 * register its own implementation with Stylesheet.setMessageHandler;
 * DefaultMessageHandler is used otherwise.
 * <p>
 */
public interface MessageHandler
{
	/**
	 * Process a message.
	 *
	 * @param message the root of the message's result tree fragment.
	 */
	public void message (Node message);
}
