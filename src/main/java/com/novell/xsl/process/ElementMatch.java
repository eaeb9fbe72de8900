/*
 * Represents one element whitespace rule: a wildcard name test, a strip-or-preserve flag, an
 * import importance and a sequence number. The priority is derived from the name pattern.
 * compareTo orders rules so that a sort places the rule with the highest importance first, then
 * the one with the highest priority, then the one with the highest number.
 */
package com.novell.xsl.process;

import com.novell.xml.xpath.WildcardName;
import com.novell.xsl.util.Util;

import java.io.PrintWriter;

import org.w3c.dom.Element;

/**
 * Class representing an element matching pattern.
 *
 */
public class ElementMatch implements Comparable {

    //-------------------------------------------------------------------------
    // Constructors
    //-------------------------------------------------------------------------

    public ElementMatch(WildcardName name,
                        boolean strip,
                        int importance,
                        int number) {
        this.name = name;
        this.strip = strip;
        this.importance = importance;
        this.number = number;
        // The priority is computed by Util from the wildcard name pattern, so it follows how
        // specific the name is.
        this.priority = Priority.create(Util.getWildcardNamePriority(name));
    }

    //-------------------------------------------------------------------------
    // Public methods
    //-------------------------------------------------------------------------

    public boolean matches(Element element) {
        // Matching is left entirely to the wildcard name's evaluate method.
        return name.evaluate(element);
    }

    public boolean isStrip() {
        return strip;
    }
    
    //-------------------------------------------------------------------------
    // Comparable interface
    //-------------------------------------------------------------------------
    
    public int compareTo(Object obj) {
        ElementMatch rhs = (ElementMatch)obj;
        if (importance != rhs.importance) {
            // Higher importance sorts first. Example: this importance 2 against rhs importance 1
            // gives 1 - 2 = -1, so this rule comes before rhs.
            return rhs.importance - importance;
        }
        // When importance ties, priority decides with the highest first, and after that the higher
        // number sorts first.
        int i = rhs.priority.compareTo(priority);
        if (i != 0) {
            return i;
        }
        return rhs.number - number;
    }
        
    public int getNumber() {
        return number;
    }
        
    public void dump(PrintWriter out, int indent) {
        out.println(name.toString() + " importance=" + importance + " number=" + number + " strip=" + strip);
    }

    //-------------------------------------------------------------------------
    // Private variables
    //-------------------------------------------------------------------------

    private final WildcardName name;
    private final boolean strip;
    private final int importance;
    private final Priority priority;
    private final int number;
    
}
