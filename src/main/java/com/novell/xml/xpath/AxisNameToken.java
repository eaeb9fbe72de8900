/*
 * Token for an XPath axis name, holding an id from 1 to 13. The constructors throw Error for an
 * unknown id or name. The static lookups convert between id and name through BINDER, whose entries
 * are ordered both by id and alphabetically; both lookups depend on that order.
 */
package com.novell.xml.xpath;

/**
 * Class 4.1.8 Axes
 *
 * module name="xpath"
 */
public class AxisNameToken extends Token {
    /**
     * Returned by getAxisIdentifier when no name matches; a constructed token never holds it.
     */
    public static final int NOT_AXIS = 0;
    public static final int ANCESTOR = 1;
    public static final int ANCESTOR_OR_SELF = 2;
    public static final int ATTRIBUTE = 3;
    public static final int CHILD = 4;
    public static final int DESCENDANT = 5;
    public static final int DESCENDANT_OR_SELF = 6;
    public static final int FOLLOWING = 7;
    public static final int FOLLOWING_SIBLING = 8;
    public static final int NAMESPACE = 9;
    public static final int PARENT = 10;
    public static final int PRECEDING = 11;
    public static final int PRECEDING_SIBLING = 12;
    public static final int SELF = 13;
    /**
     * Equals the largest id and the length of BINDER; ids are valid from 1 up to this value.
     */
    private  static final int AXIS_COUNT = 13;
    
    public static final String ANCESTOR_STRING = "ancestor";
    public static final String ANCESTOR_OR_SELF_STRING = "ancestor-or-self";
    public static final String ATTRIBUTE_STRING = "attribute";
    public static final String CHILD_STRING = "child";
    public static final String DESCENDANT_STRING = "descendant";
    public static final String DESCENDANT_OR_SELF_STRING = "descendant-or-self";
    public static final String FOLLOWING_STRING = "following";
    public static final String FOLLOWING_SIBLING_STRING = "following-sibling";
    public static final String NAMESPACE_STRING = "namespace";
    public static final String PARENT_STRING = "parent";
    public static final String PRECEDING_STRING = "preceding";
    public static final String PRECEDING_SIBLING_STRING = "preceding-sibling";
    public static final String SELF_STRING = "self";
    
    // the constructor should ONLY be called when an
    // Axis name has been successfully identified
    public  AxisNameToken(int axisId) {
        super(14);
        // Accepts only 1 to AXIS_COUNT; 0, negative and larger ids throw.
        if (axisId <= 0 || axisId > AXIS_COUNT)
            throw new Error("AxisNameToken: Invalid Axis name id in constructor");
        id = axisId;
    }
    
    // the constructor should ONLY be called when an
    // Axis name has been successfully identified
    public  AxisNameToken(String axisName) {
        super(14);
        // An unknown name maps to 0 and throws; an empty name fails earlier, at charAt(0) in
        // getAxisIdentifier.
        id = getAxisIdentifier(axisName);
        if (id == 0)
            throw new Error("AxisNameToken: Invalid Axis name string in constructor");
    }
    
    public boolean equals(Token rhs) {
        // The cast is reached only when super.equals returned true, since && stops evaluation
        // otherwise.
        return super.equals(rhs) && getId() == ((AxisNameToken)rhs).getId();
    }
    
    //==========================================  static methods
    //checks the list of axis names for a match
    //returns the id of the element matched
    //returns 0 if no match is found
    public static int getAxisIdentifier(String candidate) {
        //the array is sorted by name, so the search can stop early
        char first = candidate.charAt(0);
        // Scans entries alphabetically and gives up once the candidate's first letter sorts below
        // an entry's. "namespace" passes the 'a' to 'f' entries and matches at index 8, returning
        // 9. "bogus" stops at "child" and returns 0.
        for (int i = 0; i < AXIS_COUNT; i++) {
            char checkFirst = BINDER[i].text.charAt(0);
            if (first < checkFirst) { // the mismatch is already greater so stop
                return 0;
            }
            else if (first == checkFirst && candidate.equals(BINDER[i].text)) {
                return BINDER[i].id;
            }
        }
        return 0;
    }
    
    public static String getAxisName(int id) {
        if (id <= 0 || id > AXIS_COUNT) {
            return "";
        }
        // Ids start at 1 and BINDER is in id order, so id 7 reads BINDER[6], "following"; an
        // out-of-range id gives "".
        return BINDER[id-1].text;
    }
    
    //==========================================  TokenContent methods
    public int  getId() { return id; }
    
    /**
     * Prints the superclass text followed by the axis name in braces.
     */
    public String toString() {
        return new StringBuffer().append(super.toString()).append('{').append(getAxisName(getId())).append('}').toString();
    }
    
    //==========================================  instance data
    private static final Binder[] BINDER = {
        new Binder(ANCESTOR, ANCESTOR_STRING),
        new Binder(ANCESTOR_OR_SELF, ANCESTOR_OR_SELF_STRING),
        new Binder(ATTRIBUTE, ATTRIBUTE_STRING),
        new Binder(CHILD, CHILD_STRING),
        new Binder(DESCENDANT, DESCENDANT_STRING),
        new Binder(DESCENDANT_OR_SELF, DESCENDANT_OR_SELF_STRING),
        new Binder(FOLLOWING, FOLLOWING_STRING),
        new Binder(FOLLOWING_SIBLING, FOLLOWING_SIBLING_STRING),
        new Binder(NAMESPACE, NAMESPACE_STRING),
        new Binder(PARENT, PARENT_STRING),
        new Binder(PRECEDING, PRECEDING_STRING),
        new Binder(PRECEDING_SIBLING, PRECEDING_SIBLING_STRING),
        new Binder(SELF, SELF_STRING)
    };
    
    /**
     * The axis id, fixed by the constructor and always within 1 to AXIS_COUNT once construction
     * succeeds.
     */
    private int     id;
}
