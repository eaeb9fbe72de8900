/*
 * Keeps template rules in a growable list until a lookup needs them, then sorts them once into an
 * array for repeated scans. Exactly one form is live at a time, and any change turns the array
 * back into a list, so the next getRules sorts again.
 */
package com.novell.xsl.process;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/** A collection of {@link com.novell.xsl.process.Rule}s used for optimization. */
public class RuleList {
    /**
     * Non-null only while unsorted; optimize nulls it when ruleArray is built, and unoptimize
     * rebuilds it from ruleArray.
     */
    private List ruleList;
    private Rule[] ruleArray;

    public RuleList() {
        ruleList = new ArrayList();
    }

    public void add(Rule rule) {
        unoptimize();
            ruleList.add(rule);
    }

    public void addAll(RuleList rl) {
        unoptimize();
        // The argument is unoptimized too, so its ruleList is non-null before it is copied.
        rl.unoptimize();
        ruleList.addAll(rl.ruleList);
    }

    public void removeAll(RuleList rl) {
        unoptimize();
        rl.unoptimize();
        ruleList.removeAll(rl.ruleList);
    }

    /** Returns the sorted rules, optimizing first if needed.
    */
    public Rule[] getRules() {
        if (ruleArray == null)
            optimize();
        return ruleArray;
    }

    public void optimize() {
        if (ruleArray == null) {
            // Rule.compareTo puts higher importance first, then higher priority, then higher
            // number, so matchNode takes the first rule that matches.
            Collections.sort(ruleList);
            ruleArray = new Rule[ruleList.size()];
            ruleList.toArray(ruleArray);
            ruleList = null;    // throw it away
        }
    }

    /** For debugging. */
    public void dump(PrintWriter out, int indentLevel) {
        List list = ruleList;
        if (list == null) {
            // Copying keeps the match order in ruleArray intact while dump re-sorts by rule
            // number.
            list = new ArrayList(Arrays.asList(ruleArray));
        }
        Collections.sort(list, new Comparator() {
            public int compare(Object o1, Object o2) {
                int i1 = ((Rule) o1).getNumber();
                int i2 = ((Rule) o2).getNumber();
                if (i1 < i2)
                    return -1;
                else if (i1 > i2)
                    return 1;
                else
                    return 0;
            }
        });
        for (Iterator i = list.iterator() ; i.hasNext() ; ) {
                Rule rule = (Rule) i.next();
                rule.dump(out, indentLevel);
            }
    }

    private void unoptimize() {
        if (ruleList == null) {
            ruleList = new ArrayList(Arrays.asList(ruleArray));
            ruleArray = null;
        }
    }
}
