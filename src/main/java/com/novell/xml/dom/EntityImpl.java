package com.novell.xml.dom;

import org.w3c.dom.DOMException;
import org.w3c.dom.Entity;

/**
 * Entity node, with the public and system IDs and the notation name of its declaration. It is
 * writable when created.
 */
public class EntityImpl extends NodeImpl implements Entity
{
    // Construct an entity with the name, PUBLIC ID, SYSTEM ID and notation name supplied.
    protected EntityImpl(DocumentImpl owner, String name, String publicId, String systemId,
			 String notationName)
    {
	// Entities have no node value; the node name is the entity name.
	super(owner, name, null);
	// The IDs and notation name are stored as given and never changed here.
	this.publicId = publicId;
	this.systemId = systemId;
	this.notationName = notationName;
    }

    ////////////////////////////////////////////////////////////////////////
    // Global data
    //........................................................................

    private String  publicId;
    private String  systemId;
    private String  notationName;

    public short getNodeType()
    {
	return ENTITY_NODE;
    }

    public String getPublicId()
    {
	return publicId;
    }

    public String getSystemId()
    {
	return systemId;
    }

    // Null for a parsed entity.
    public String getNotationName()
    {
	return notationName;
    }

    /* DOM-Level 3 methods follow */

    public String getInputEncoding()
    {
	// The DOM Level 3 getters always throw NOT_SUPPORTED_ERR; they never return null.
	throw new DOMExceptionImpl(DOMException.NOT_SUPPORTED_ERR, null);
    }

    public String getXmlEncoding()
    {
	throw new DOMExceptionImpl(DOMException.NOT_SUPPORTED_ERR, null);
    }

    public String getXmlVersion()
    {
	throw new DOMExceptionImpl(DOMException.NOT_SUPPORTED_ERR, null);
    }
}
