package com.novell.xml.dom;

import org.w3c.dom.Document;

/**
 * Factory for creating DocumentImpl instances.
 * <br>
 * Documents from newDocument() have name checking turned off
 * when the &quot;com.novell.xml.dom.check-names&quot; system
 * property is set to &quot;false&quot; or &quot;0&quot;.
 * </br>
 * @example <code>
 * DocumentImpl doc = DocumentFactory.newDocumentEx();
 * </code>
 */
public final class DocumentFactory
{
	/**
	 * Name of the system property that, when set to &quot;false&quot;
	 * or &quot;0&quot;, turns off name checking in new documents.
	 * @see #newDocument
	 * @see java.lang.System#getProperty(String name)
	 */
	public final static String NAME_CHECK_PROPERTY = "com.novell.xml.dom.check-names";

	/**
	 * Create a new DocumentImpl instance.  Set all of the appropriate
	 * properties based on how this factory is parameterized.
	 * @return The new DocumentImpl
	 */
	public static Document newDocument()
	{
		DocumentImpl doc = newDocumentEx();
		// newDocumentEx has disabled checking; turn it back on unless the property
		// is set to "false" or "0".
		String checkProp = System.getProperty(NAME_CHECK_PROPERTY);
		doc.setCheckNames(!(checkProp != null &&
				(checkProp.equalsIgnoreCase("false") || checkProp.equals("0"))));
		return doc;
	}


	/**
	 * Create a new DocumentImpl instance with name checking
	 * turned off.  The system property is not consulted.
	 * @return The new DocumentImpl
	 */
	public static DocumentImpl newDocumentEx()
	{
		// The cast assumes that DOMImplementationImpl always creates DocumentImpl instances.
		DocumentImpl doc = (DocumentImpl)DOMImplementationImpl.getDOMImplementation().
										createDocument(null, null, null);
		doc.setCheckNames(false);
		return doc;
	}


	/**
	 * Private constructor to prevent construction.
	 */
	private DocumentFactory()
	{
	}
}
