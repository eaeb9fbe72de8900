/*
 * Holds one named attribute set: its xsl:attribute templates in a list, plus an optional
 * collection of attribute sets it uses. merge folds another AttributeSet into this one by
 * appending that set's attributes and used sets, then re-sorting the list by importance and
 * position. instantiate first instantiates the used sets and then each attribute template in list
 * order, inside a pushed context state and parameter frame. A nesting counter makes a set that
 * reaches itself again report pe3 instead of recursing.
 */
package com.novell.xsl.process;

import com.novell.xml.util.ExpandedQName;
import com.novell.xsl.XSLException;
import com.novell.xsl.result.ResultHandler;
import com.novell.xsl.util.Util;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Node;

/**
  * Executable representation of xsl:attribute-set.
*/
public class AttributeSet implements Template
{
    private ExpandedQName           name;
    private AttributeSetCollection  attributeSets;
    private List                    attributes;
    private int                     importance;
    private Node                    nsContext;
    /**
     * Counts active instantiate calls on this object. A value above zero means the set was
     * re-entered through a chain of used sets, which would otherwise recurse without end.
     */
    private int                     nesting = 0;

    public AttributeSet(ExpandedQName name, Collection attributeSets,
                        Template[] attributes, int importance, Node nsContext)
    {
        this.name  = name;
        // A null or empty collection is stored as null, so instantiate can skip the used sets with
        // one check.
        if ((attributeSets == null) || (attributeSets.size() == 0))
        {
            this.attributeSets = null;
        }
        else
        {
            this.attributeSets = new AttributeSetCollection(attributeSets);
        }
        this.importance = importance;
        this.nsContext = nsContext;
        this.attributes = new ArrayList();
        // attributes must not be null; its order is kept until merge sorts the list.
        for (int i = 0; i < attributes.length; i++)
        {
            this.attributes.add(attributes[i]);
        }
    }

    public ExpandedQName getName()
    {
        return name;
    }

    public void merge(AttributeSet other) throws XSLException
    {
        Iterator i;

        i = other.attributes.iterator();
        while (i.hasNext())
        {
            attributes.add(i.next());
        }

        // The other definition's used sets are instantiated along with this one's.
        if (attributeSets == null)
        {
            // The other set's collection object is shared here, not copied.
            attributeSets = other.attributeSets;
        }
        else if (other.attributeSets != null)
        {
            attributeSets.add(other.attributeSets);
        }

        // The sort is ascending by importance, then by position, and Collections.sort is stable.
        // Example: importance 1 at position 5 comes before importance 2 at position 0; equal
        // importance falls back to position.
        Collections.sort(attributes, new AttributeTemplateComparator());
    }

    public void instantiate(ProcessingEnv env,
                            Node          currentNode,
                            ResultHandler result) throws XSLException
    {
        Iterator i;

        // Re-entry while this set is already being instantiated is a cycle through used sets. It
        // is reported as pe3 with the set's name, and nothing more is added.
        if (nesting > 0)
        {
            env.reportError(getNamespaceContext(), "pe3", name.getQName());
            return;
        }

        // The finally block below decrements the counter again, so an exception still leaves the
        // set usable for later calls.
        nesting++;

        env.getContext().pushState();
        try
        {
            env.pushParameters();
            try
            {
                // Used sets are instantiated first, so this set's own attributes are written after
                // theirs.
                if (attributeSets != null)
                {
                    attributeSets.instantiate(env, currentNode, result);
                }

                i = attributes.iterator();
                while (i.hasNext())
                {
                    // The cast requires every entry, including those merged in from other sets, to
                    // be an AttributeTemplate.
                    AttributeTemplate at = (AttributeTemplate) i.next();
                    at.instantiate(env, currentNode, result);
                }
            }
            finally
            {
                env.popParameters();
            }
        }
        finally
        {
            env.getContext().popState();
            nesting--;
        }
    }

    public Node getNamespaceContext()
    {
        return nsContext;
    }

    public void dump(PrintWriter out, int indent)
    {
        Util.indent(out, indent);
        out.println("attribute-set");
        Util.indent(out, indent+1);
        out.println("name: "+name.getQName());
        Util.indent(out, indent+1);
        out.println("attributes: ");

        Iterator i = attributes.iterator();
        while (i.hasNext())
        {
            ((AttributeTemplate) i.next()).dump(out, indent+2);
        }
    }

    static class AttributeTemplateComparator implements Comparator
    {
        public int compare(Object o1, Object o2)
        {
            AttributeTemplate a1 = (AttributeTemplate) o1;
            AttributeTemplate a2 = (AttributeTemplate) o2;

            if (a1.getImportance() != a2.getImportance())
            {
                // The int difference gives the order. Example: importance 3 against 1 returns 2,
                // so the first template sorts later.
                return a1.getImportance() - a2.getImportance();
            }
            else
            {
                return a1.getPosition() - a2.getPosition();
            }
        }
    }
}
