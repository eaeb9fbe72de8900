package com.novell.xml.dom;

import org.w3c.dom.DOMException;
import org.w3c.dom.ProcessingInstruction;

/**
 *                          ProcessingInstruction
 * The ProcessingInstruction interface represents a Processing Instruction, 
 * used in XML as a way to keep processor-specific information in the 
 * text of the document.
 */
public class ProcessingInstructionImpl extends NodeImpl
				       implements ProcessingInstruction
{

    ////////////////////////////////////////////////////////////////////
    // Methods
    //...................................................................
    
    public short getNodeType()
    {
	return PROCESSING_INSTRUCTION_NODE;
    }

    /**
     * Returns the target of this processing instruction. XML defines
     * this as being the first token following the markup that begins
     * the processing instruction.
     */
    public String getTarget()
    {
	// The PI target is kept as the node name.
	return getNodeName();
    }

    /**
     * Returns the content of this processing instruction. This is from
     * the first non white space character after the target to the
     * character immediately preceding the ?>.
     */
    public String getData()
    {
	// The PI data is kept as the node value, so setNodeValue and setData update the same field.
	return getNodeValue();
    }

    /**
     * Sets the content of this processing instruction. This is from
     * the first non white space character after the target to the
     * character immediately preceding the ?>.
     *
     * @exception DOMException NO_MODIFICATION_ALLOWED_ERR: Raised if the
     *							node is readonly.
     */
    public void setData(String data)
	throws DOMException
    {
	// Throws if the node or its document is read-only, before the data changes.
	gateModify();
	nodeValue = data;
    }

    ////////////////////////////////////////////////////////////////////
    // Constructors
    //...................................................................

    // Construct a PI from a target and data
    //
    // @param target - The target for this PI.
    // @param data   - The data for this PI.
    //
    protected ProcessingInstructionImpl(DocumentImpl owner, String target, String data)
    {
	// The target is stored as given, with no name check.
	super(owner, target, data);
    }

}
