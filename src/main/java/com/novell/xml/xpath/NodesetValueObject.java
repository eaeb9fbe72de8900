package com.novell.xml.xpath;

/**
 * Object that represents the value of a NodeSet together with a sensitivity flag.
 */
public class NodesetValueObject
{
    public static final String IS_SENSITIVE = "is-sensitive";
    /**
     * MAX_SENSITIVE_DEPTH and the string keys are not read in this class.
     */
    public static final int MAX_SENSITIVE_DEPTH = 4;
    public static final String INPUT="input";
    public static final String OUTPUT="output";
    public static final String NDS="nds";
    
    private Object m_value = null;
    private boolean m_isSensitive = false;

    /**
      * Make this object from an object and a boolean state for sensitivity
      */
    public NodesetValueObject (Object value, boolean isSensitive)
    {
        m_value = value;
        m_isSensitive = isSensitive;
    }

    public Object getValue ()
    {
        return m_value;
    }

    public void setValue (Object value)
    {
        m_value = value;
    }

    /**
      * @return true if the value is marked as sensitive
      */
    public boolean isSensitive()
    {
        return m_isSensitive;
    }
    
    public void setSensitive (boolean isSensitive)
    {
        m_isSensitive = isSensitive;
    }
}
