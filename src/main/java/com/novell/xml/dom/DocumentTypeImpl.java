package com.novell.xml.dom;

import org.w3c.dom.DocumentType;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 *
 * <P>A DOM node that Represents a DTD.
 * <P>Created while processing DTD, and contains NamedNodeMap's
 * for Entities and Notations, which also contain node lists of
 * their sub-nodes.
 *
 */
public class DocumentTypeImpl extends NodeImpl implements DocumentType
{
	/**
	 * The data for the nodes property
	 */
    private NamedNodeMapImpl	entities;
	private NamedNodeMapImpl	notations;
	private String			publicId;
	private String			systemId;
	private String			internalSubset;
	
    public short getNodeType()
      {
            return DOCUMENT_TYPE_NODE;
      }   

    /**
     * Override the NodeImpl.cloneNode. It also needs to duplicate the two 
     * maps.
     * @param deep if true copy all the children nodes including values.
     */
    public Node cloneNode(boolean deep)
    {
      // The superclass copy shares the maps, so each is cloned with the copy as its new owner.
      DocumentTypeImpl dolly = (DocumentTypeImpl)super.cloneNode(deep);
      dolly.notations = this.notations.cloneThis( dolly );
      dolly.entities = this.entities.cloneThis( dolly );
      return dolly;
    }
	
    /**
    *  Return the name for this node, which is the same as the DTD's Name.
    */
    public String getName()
    {
        return getNodeName();
    }
    
    /**
     *  Get the Map of the underlying Entities.
     */
    public NamedNodeMap getEntities ()
    {
        return entities;
    }
    
    /**
     *  Get the Map of Notations.
     */
    public NamedNodeMap getNotations ()
    {
        return notations;
    }
    
    /**
     *  Set the name of this Node.
     */
    public void setName ( String name )
    {
        // The name is stored as the node name, which getName returns.
        this.nodeName = name;
    }
    
    /**
     *  Construct a DocType node with the given name, and possible externalId.
     *
     */
    protected DocumentTypeImpl ( DocumentImpl owner,
                         String name,
			 String publicId, String systemId, String internalSubset )
    {
        super ( owner, name, null );

        // Both maps are owned by this doctype and start empty; cloneNode relies on them never
        // being null.
        this.entities = new NamedNodeMapImpl( this );
        this.notations = new NamedNodeMapImpl( this );
        this.publicId = publicId;
        this.systemId = systemId;
	this.internalSubset = internalSubset;
     }   

    /**
     *  Get the PublicID.
     */
    public String getPublicId ()
    {
        return publicId;
    }
    
    /**
     *  Get the SystemID.
     */
    public String getSystemId ()
    {
        return systemId;
    }

    /**
     *  Return the internal subset.
     */
    public String getInternalSubset ()
    {
	return this.internalSubset;
    }

    /**
     * Set the internalDTD Subset for the document.
     *
     *@param internalSubset - the DTD intenral subset for the Document
     */
    public void setInternalSubset(String internalSubset) {
       this.internalSubset = internalSubset;
    }
    
}
