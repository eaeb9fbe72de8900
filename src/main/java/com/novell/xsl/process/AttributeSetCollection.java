/*
 * Resolves a list of attribute-set names against the stylesheet and instantiates the sets that are
 * found, in name order. The lookup happens on the first instantiate call and the resolved list is
 * cached. A name with no matching set produces warning pe4 and is left out. add only extends the
 * name list.
 */
package com.novell.xsl.process;

import com.novell.xml.util.ExpandedQName;
import com.novell.xsl.Stylesheet;
import com.novell.xsl.XSLException;
import com.novell.xsl.result.ResultHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Node;

/**
  * The collection of attribute sets on an xsl:element, xsl:copy, or
  * literal result element.
  */
public class AttributeSetCollection
{
    private List names;

    /**
     * Null until the first instantiate. The cached list is reused afterwards, so a warning for a
     * missing name is given only once.
     */
    private List sets = null;

    AttributeSetCollection(Collection names)
    {
        this.names = new ArrayList(names);
    }

    void add(AttributeSetCollection other)
    {
        names.addAll(other.names);
    }

    void instantiate(ProcessingEnv env, Node currentNode, ResultHandler result)
        throws XSLException
    {
        Iterator nameIter, setIter;
        AttributeSet set;
        ExpandedQName name;

        if (sets == null)
        {
            sets = new ArrayList();
            Stylesheet stylesheet = env.getStylesheet();

            nameIter = names.iterator();
            while (nameIter.hasNext())
            {
                name = (ExpandedQName) nameIter.next();
                set = stylesheet.getAttributeSet(name);
                if (set != null)
                {
                    sets.add(set);
                }
                else
                {
                    env.reportWarning(null, "pe4", new String [] { name.getQName() });
                }
            }
        }

        setIter = sets.iterator();
        while (setIter.hasNext())
        {
            set = (AttributeSet) setIter.next();
            set.instantiate(env, currentNode, result);
        }
    }

}
