package com.novell.xsl.process;

import com.novell.xml.util.ExpandedQName;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * A class for mapping QNames to lists of rules. For example,
 * a map could be created to map element type names to patterns.
 *
 * <P>A RuleMap can be directed to "optimize itself" at any point. The
 * optimization step removes the burden of merging wildcard rules
 * with the specific rules in the hash map. 
 * Optimization will be done automatically whenever a search
 * is attempted, but if the user knows there are no more definitions
 * adding to the mode, then the optimization step may as well be
 * done immediately to speed up the processing. Or, the RuleMap can
 * be left unoptimized and optimized automatically the first time
 * a lookup is done (after which, every additional lookup becomes faster).
 *
 * <P>dump() can be done without optimizing.
 *
 * @see Mode
 * @see RuleList
 */
public class RuleMap
{
  /**
   * Add a rule to the pattern indexed by a specific name.
   */
  public void addNamed(ExpandedQName targetName, Rule rule)
  {
    // Adding while optimized would leave the new rule's list without the merged wildcards, or
    // leave the wildcards duplicated in others, so the merge is undone first.
    unoptimize();
    RuleList ruleList = (RuleList)hashMap.get(targetName);
    if (ruleList == null) {
      ruleList = new RuleList();
      // One RuleList per name, created on first use; a duplicate add of the same rule is appended
      // again.
      hashMap.put(targetName, ruleList);
    }
    ruleList.add(rule);
  }

  /**
   * Add a rule to the pattern which should be tested for all other
   * possibilities. If the rule was already added as a non-wildcard,
   * it will still be added to the wildcards list.
   */
  public void addWildcard(Rule rule)
  {
    // The merge must be undone before the wildcard list changes, because removeAll takes out
    // exactly the rules in the current wildcard list.
    unoptimize();
    wildcardRules.add(rule);
  }

  /**
   * Get the list of templates which might match the given qname. 
   */
  public Rule[] getRules(ExpandedQName targetName)
  {
    // Optimize it first, so the merging of wildcards and regular patterns
    // doesn't have to be done each time.
    if (! isOptimized) {
      optimize();
    }
    // A name with no specific rules falls back to the wildcard rules alone.
    RuleList ruleList = (RuleList)hashMap.get(targetName);
    if (ruleList == null) {
      return wildcardRules.getRules();
    }
    return ruleList.getRules();
  }

    /**
     * Merge the specific rules with the wildcard rules, so that later,
     * when getRules is called, you don't have to merge them at that point.
     */
  public void optimize()
  {
    if (isOptimized) {
        return;
    }
    // Each named list gets its own copy of the wildcard rules, so a lookup never has to merge
    // them.
    Iterator i = hashMap.values().iterator();
    while (i.hasNext()) {
      RuleList ruleList = (RuleList)(i.next());
      // RuleList.optimize runs after the merge so it covers the combined named and wildcard rules.
      ruleList.addAll(wildcardRules);
      ruleList.optimize();
    }
    wildcardRules.optimize();
    isOptimized = true;
  }

  /**
   * Dump the wildcard rules, then all named rules in ordinal order.
   */
  public void dump(final PrintWriter out, final int indent)
  {
    // We're gonna dump 'em in ordinal order, but that means
    // first collecting them all into a List and then pulling
    // them out. Yuck! But this only should happen in a debugging
    // situation with extremely small stylesheets, so who cares?
    final boolean wasOptimized = isOptimized;
    // The merge is undone so the named lists hold only their own rules and wildcards are not
    // printed twice.
    unoptimize();

    // Dump wildcards first
    wildcardRules.dump(out,indent);

    final List masterList = new ArrayList();
    Iterator i = hashMap.values().iterator();
    while (i.hasNext()) {
      final Rule[] rules = ((RuleList)i.next()).getRules();
      for (int j=0;j<rules.length;j++) {
        masterList.add(rules[j]);
      }
    }

    // Rules are ordered by getNumber, so two names sharing a rule object print it once per name.
    Collections.sort(masterList,
      new Comparator()
      {
        public int compare(Object o1, Object o2) {
          final int i1 = ((Rule)o1).getNumber();
          final int i2 = ((Rule)o2).getNumber();
          if (i1 < i2) {
            return -1;
          } else if (i1 > i2) {
            return 1;
          } else {
            return 0;
          }
        }
      } 
    );

    Iterator i2 = masterList.iterator();
    while (i2.hasNext()) {
      final Rule rule = (Rule)(i2.next());
      rule.dump(out,indent);
    }
    // Re-optimizing keeps dump free of side effects on a map that had already been optimized.
    if (wasOptimized) {
      optimize();
    }
  }

  /**
   * Unoptimize this rule map by removing the merged wildcard rules
   * from every named rule list.
   */
  private void unoptimize()
  {
    if (isOptimized) {
      Iterator i = hashMap.values().iterator();
      while (i.hasNext()) {
        RuleList ruleList = (RuleList)i.next();
        // This relies on wildcardRules being unchanged since optimize, so the removal matches what
        // was added.
        ruleList.removeAll(wildcardRules);
      }
      isOptimized = false;
    }
  }

  /**
   * A hash map which is used to lookup templates given the
   * expanded qname of the node being lookedup.
   */
  private HashMap hashMap = new HashMap();

  /**
   * A list of all the rule patterns which return true on the wildcard test.
   * These are the elements which when reached while explicitly matching
   * some expanded qname, should be tested next.
   */
  private RuleList wildcardRules = new RuleList();

  /**
   * True if all the wildcard rules have been merged into the rule list
   * for every expanded qname.
   */
  private boolean isOptimized = false;
}
