package com.novell.xml.dom;

import org.w3c.dom.EntityReference;

/**
 * Entity reference node; the name is the name of the referenced entity.
 */
public class EntityReferenceImpl extends NodeImpl implements EntityReference
{
    public short getNodeType()
    {
	return ENTITY_REFERENCE_NODE;
    }

    protected EntityReferenceImpl(DocumentImpl owner, String name)
    {
	// The reference has no node value of its own.
	super(owner, name, null);
    }
}
