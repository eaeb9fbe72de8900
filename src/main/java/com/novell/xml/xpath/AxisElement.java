package com.novell.xml.xpath;

/**
 * The base class for all axis that contain elements.
 * The grammar for all axis is:
 * <br><pre>
 * &nbsp;&nbsp;[2]	AxisSpecifier ::= AxisName '::' | AbbreviatedAxisSpecifier
 * </pre>
 */
public abstract class AxisElement extends Axis
{
    /**
     * Return the type of node that meets the semantics for the axis.  For backward-compatibility
     * reasons, the element node type is the definition for most axes, except for the attribute
     * and namespace which use the appropriate principal nodes.
     *
     * @return the type of node (one of ContextNodeList.ELEMENT_NODE, ContextNodeList.ATTRIBUTE_NODE, or ContextNodeList.NAMESPACE_NODE).
     */
    public int principalNodeType()
    {
        // Same value as Node.ELEMENT_NODE; every axis derived from this class reports elements as
        // its principal node type.
        return 1;
    }
}
