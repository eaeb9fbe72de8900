package com.novell.xml.dom;

import org.w3c.dom.Notation;

/**
 * Notation node.
 */
public class NotationImpl extends NodeImpl
			 implements Notation
{
    // Construct a notation with the name, PUBLIC ID and SYSTEM ID supplied.
    protected NotationImpl(DocumentImpl owner, String name, String publicId, String systemId)
    {
	// A notation has no node value; its public and system IDs are held separately.
	super(owner, name, null);
	this.publicId = publicId;
	this.systemId = systemId;
    }

    ////////////////////////////////////////////////////////////////////////
    // Global data
    //........................................................................

    private String  publicId;
    private String  systemId;
    
    /**
     * A notation takes no children, since its allowedChildren entry is 0.
     */
    public short getNodeType()
    {
	return NOTATION_NODE;
    }

    /**
     *
     * @return Returns the public identifier of this notation. If the
     *				public identifier was not specified, this is null.
     */
    public String getPublicId()
    {
	return publicId;
    }

    // @return Returns the system identifier of the notation. If the
    //				system identifier was not specified, this is null.
    public String getSystemId()
    {
	return systemId;
    }

}
