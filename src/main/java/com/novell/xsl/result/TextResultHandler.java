package com.novell.xsl.result;

import com.novell.xml.util.NamespaceName;
import com.novell.xsl.debug.Assert;

/**
 * A simple result handler that only handles a character stream;
 * it provides an easy way to implement text-only output methods.
 * Elements, attributes, PIs, comments and namespaces result in an
 * IllegalNodeException.  The characters(String) method is the only
 * one that actually does anything: each string passed to it is
 * appended without any changes, and the accumulated text is
 * returned by getText().
 */

public class TextResultHandler
	implements ResultHandler
{
	/**
	 * Default constructor.
	 */
	public TextResultHandler() {}

	/**
	 * Gets the accumulated character stream as a String.
	 *
	 * @return the character stream as a String.
	 */
	public String getText()
	{
		return buf.toString();
	}


	/* ResultHandler methods */

	public void startDocument()
		throws ResultException
	{
	}

	public void endDocument()
		throws ResultException
	{
	}

	public void startElement( String qName, String namespace )
		throws IllegalNameException, IllegalNodeException, ResultException
	{
		throw new IllegalNodeException();
	}

	public void endElement( String qName )
		throws ResultException
	{
		// No element can ever have been started here, so any endElement call is unmatched.
		Assert.assertCondition( false, "unmatched endElement" );
	}

	public void attribute( String qName, String expValue )
		throws AttributeAfterChildException, IllegalNameException, IllegalNodeException, ResultException
	{
		throw new IllegalNodeException();
	}

	public void characters( String expValue )
		throws IllegalNodeException, ResultException
	{
		// Text is appended unchanged, with no escaping or encoding.
		this.buf.append( expValue );
	}

	public void processingInstruction( String target, String expData )
		throws IllegalNameException, IllegalNodeException, ResultException
	{
		throw new IllegalNodeException();
	}

	public void comment( String expValue )
		throws IllegalNodeException, ResultException
	{
		throw new IllegalNodeException();
	}

	public void namespace( String prefix, NamespaceName value )
		throws IllegalNodeException, ResultException
	{
		throw new IllegalNodeException();
	}


	/**
	 * The buffer only grows; nothing clears it, so reusing a handler keeps the earlier text.
	 */
	private StringBuffer buf = new StringBuffer( 128 );

}
