package com.novell.xsl.process;

import com.novell.xml.dom.DOMUtil;
import com.novell.xml.util.ExpandedQName;
import com.novell.xsl.XSLException;
import com.novell.xsl.debug.Trace;
import com.novell.xsl.pattern.Pattern;
import com.novell.xsl.util.Util;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Node;

/** A collection of {@link com.novell.xsl.process.Rule}s.

    This implementation is for &lt;<code>xsl:template</code>&gt;s.  It
    divides up the matching space into categories by the kind of node
    a pattern targets.
*/
public class RuleCollection {
    private RuleList rootRules;
    private RuleMap  elementRules;
    private RuleList attributeRules;
    private RuleList otherRules;

    // Rules by name.
    private Map namedRules;

    /** Built-in rules, indexed by node type.  They are used when no
        other rule matches a node.
    */
    private Rule[] builtInRules;

    private boolean isOptimized = false;

    public RuleCollection() {
        rootRules = new RuleList();
        elementRules = new RuleMap();
        attributeRules = new RuleList();
        otherRules = new RuleList();
        namedRules = new HashMap();
    
        // Sizes the built-in table from the largest DOM node-type constant, which is NOTATION_NODE
        // = 12.
        int maxNodeType = (Node.ATTRIBUTE_NODE);          // 2
        if (maxNodeType < Node.CDATA_SECTION_NODE)        // 4
            maxNodeType = Node.CDATA_SECTION_NODE;
        if (maxNodeType < Node.COMMENT_NODE)              // 8
            maxNodeType = Node.COMMENT_NODE;
        if (maxNodeType < Node.DOCUMENT_FRAGMENT_NODE)    // 11
            maxNodeType = Node.DOCUMENT_FRAGMENT_NODE;
        if (maxNodeType < Node.DOCUMENT_NODE)             // 9
            maxNodeType = Node.DOCUMENT_NODE;
        if (maxNodeType < Node.DOCUMENT_TYPE_NODE)        // 10
            maxNodeType = Node.DOCUMENT_TYPE_NODE;
        if (maxNodeType < Node.ELEMENT_NODE)              // 1
            maxNodeType = Node.ELEMENT_NODE;
        if (maxNodeType < Node.ENTITY_NODE)               // 6
            maxNodeType = Node.ENTITY_NODE;      
        if (maxNodeType < Node.ENTITY_REFERENCE_NODE)     // 5
            maxNodeType = Node.ENTITY_REFERENCE_NODE;    
        if (maxNodeType < Node.NOTATION_NODE)             // 12
            maxNodeType = Node.NOTATION_NODE;
        if (maxNodeType < Node.PROCESSING_INSTRUCTION_NODE) // 7 
            maxNodeType = Node.PROCESSING_INSTRUCTION_NODE;
        if (maxNodeType < Node.TEXT_NODE)                 // 3
            maxNodeType = Node.TEXT_NODE;

        // nodetypes are:
        //
        // ELEMENT_NODE                 1
        // ATTRIBUTE_NODE               2
        // TEXT_NODE                    3
        // CDATA_SECTION_NODE           4
        // ENTITY_REFERENCE_NODE        5
        // ENTITY_NODE                  6  
        // PROCESSING_INSTRUCTION_NODE  7
        // COMMENT_NODE                 8
        // DOCUMENT_NODE                9
        // DOCUMENT_TYPE_NODE           10
        // DOCUMENT_FRAGMENT_NODE       11
        // NOTATION_NODE                12

        builtInRules = new Rule[maxNodeType];
    }

    /** Add a rule to a given set of the rules.
        @param rule the {@link com.novell.xsl.process.Rule}
        to add to the collection.
    */
    public void add(Rule rule) {
        // Any addition leaves the sorted views stale, so they must be rebuilt before the next
        // match.
        unoptimize();
        Pattern pattern = rule.getPattern();
        ExpandedQName name = rule.getName();
        if (name != null) {
            // Search for a rule with the same name.
            Rule tempRule = getNamedRule(name);
            if (tempRule != null) {
                // Among named rules with the same name, the one with equal or higher importance
                // wins; for equal importance the later one wins.
                if (tempRule.getImportance() <= rule.getImportance()) {
                    // Replace an old rule with the same name.
                    namedRules.remove(name);
                    namedRules.put(name, rule);
                }
            }
            else
                // Add a new rule.
                namedRules.put(name, rule);
        }
        if (pattern != null) {
            // Each rule goes to the buckets its pattern can match. Targets 3 and 4 go to the
            // attribute list, 5 to 7 to the other list, and unknown targets go to every bucket.
            switch (pattern.getTarget()) {
                case 0:
                    rootRules.add(rule);
                    break;
                case 1:
                    elementRules.addNamed(pattern.getTargetName(), rule);
                    break;
                case 2:
                    elementRules.addWildcard(rule);
                    break;
                case 3:
                case 4:
                    attributeRules.add(rule);
                    break;
                case 5:
                case 6:
                case 7:
                    otherRules.add(rule);
                    break;
                default:
                    rootRules.add(rule);
                    elementRules.addWildcard(rule);
                    attributeRules.add(rule);
                    otherRules.add(rule);
                    break;
            }
        }
        // Checked after insertion, but a rule with neither name nor pattern has been put nowhere,
        // so nothing is stored before the throw.
        if (name == null && pattern == null) {
            // Internal error.
            throw new IllegalArgumentException(
                "RuleCollection: " +
                "Rule with no pattern and no name");
        }
    }

    /** Add a built-in rule which may be invoked if no user rule
        matches a node.

        @param rule the built-in rule.
        @param nodeType The {@link Node} node-type.
    */
    public void setBuiltIn(Rule rule, int nodeType) {
        // The document rule is also stored at index 11 (DOCUMENT_FRAGMENT_NODE), so fragments fall
        // back to the root's built-in rule.
        if (nodeType == Node.DOCUMENT_NODE)
            // Document fragments share the root's built-in rule.
            builtInRules[Node.DOCUMENT_FRAGMENT_NODE] = rule;
        builtInRules[nodeType] = rule;
    }

    /** Find a matching rule.
        @a node the node to match.
        @return the matching {@link Rule} or a built-in {@link Rule},
        or <code>null</code> if the node cannot be matched.
    */
    public Rule findMatchingRule(Node node, ProcessingEnv pe, Mode mode)
        throws XSLException
    {
        return matchNode(node, pe, mode, null);
    }

    /** Find a matching imported rule.
       This is used by &lt;xsl:apply-imports/&gt;.  The rule returned is the
       template which would have been invoked, if any, if the current
       template had not existed.
       @return the matching {@link Rule} or <code>null</code> if the node
       cannot be matched.
    */
    public Rule findMatchingImportedRule(Node node,
                                         ProcessingEnv pe,
                                         Rule currentRule)
          throws XSLException
    {
        if (currentRule == null) {
            // apply-imports is only meaningful while a template is running.
            throw new IllegalArgumentException(
                "null currentRule argument to findMatchingImportedRule()");
        }
        return matchNode(node, pe, currentRule.getMode(), currentRule);
    }

    /** Find a rule by name.
        @param name of the to be returned rule.
        @return the {@link Rule} named by <code>name</code> or
        <code>null</code> no matching <code>name</code>.
    */
    public Rule getNamedRule(ExpandedQName name) {
        return (Rule) namedRules.get(name);
    }

    /** Set up the RuleCollection to respond quickly to findMatchingRule().
    */
    public void optimize() {
        // attributeRules and otherRules are not sorted here; they sort lazily in getRules().
        if (!isOptimized) {
            rootRules.optimize();
            elementRules.optimize();
            isOptimized = true;
        }
    }

    public void dump(PrintWriter out, int indentLevel) {
        for (int i = 0 ; i < indentLevel ; i++)
            out.print("\t");
        out.println("built-in rules");
        for (int i = 0; i < builtInRules.length ; i++)
            if (builtInRules[i] != null)
            builtInRules[i].dump(out, indentLevel+1);
        Util.indent(out, indentLevel);
        out.println("rules");
        Util.indent(out, indentLevel);
        out.println("root rules");
        rootRules.dump(out, indentLevel+1);
        Util.indent(out, indentLevel);
        out.println("element rules");
        elementRules.dump(out, indentLevel+1);
        Util.indent(out, indentLevel);
        out.println("attribute rules");
        attributeRules.dump(out, indentLevel+1);
        Util.indent(out, indentLevel);
        out.println("other rules");
        otherRules.dump(out, indentLevel+1);
    }

    private void unoptimize() {
        if (isOptimized) {
            // Only the flag is cleared; the lists unoptimize themselves when changed.
            isOptimized = false;
        }
    }



    /** Find a matching rule.
        @param node the node to match.
        @param mode the mode a rule must have to match; rules with
        {@link Mode#ANY_MODE} match in every mode.
        @param currentRule used by {@link #findMatchingImportedRule}.

    */
    private Rule matchNode(Node node,
                           ProcessingEnv pe,
                           Mode mode,
                           Rule currentRule)
        throws XSLException
    {
        Rule[] rules;
        if (!isOptimized)
            optimize();
        // Document-fragment nodes fall to otherRules here, though their built-in rule is the
        // root's.
        switch (node.getNodeType()) {
            case Node.ELEMENT_NODE:
                ExpandedQName expandedName = DOMUtil.getExpandedName(node);
                rules = elementRules.getRules(expandedName);
                break; // from case
            case Node.ATTRIBUTE_NODE:
                rules = attributeRules.getRules();
                break; // from case
            case Node.DOCUMENT_NODE:
                rules = rootRules.getRules();
                break; // from case
            default:
                rules = otherRules.getRules();
                break; // from case
        }

        int i;
        if (currentRule != null) {
            // Match only rules with importance less than currentRule's.
            int currentImportance = currentRule.getImportance();
            // Rules are sorted by importance, highest first, so this skips the current rule's
            // level and above. Only strictly lower-importance (imported) rules stay, e.g. with
            // current importance 2, the rules at 3 and 2 are skipped.
            for (i = 0 ;
                 i < rules.length && currentImportance <= rules[i].getImportance();
                 i++) {
            }
        } else
            // Allow anyone to match.
            i = 0;

        // Save the context state; matching changes the namespace context.
        pe.getContext().pushState();
        try {
            for ( ;
                 i < rules.length ;
                 i++) {
                Rule rule = rules[i];

                Trace.traceRuleBegin(rule);
                // Each rule's pattern is evaluated in the namespaces of its own stylesheet
                // element.
                pe.getContext().setNamespaceContext(rule.getNamespaceContext());

                boolean matches = rule.matches(node, pe, mode);
                if (matches) {
                    Trace.traceRuleEnd(rule);
                    // The first match wins, because the rules are already ordered by importance,
                    // priority and document order.
                    return rule;
                } else {
                    Trace.traceRuleEnd(null);
                    continue;
                }
            }
        }
        finally {
            // Restore the state, even if there's an exception.
            pe.getContext().popState();
        }

        // No match, imported rules included: return built-in rule.  (null iff node cannot be matched.)
        Rule rule = builtInRules[node.getNodeType()];
        Trace.traceRuleBuiltIn(rule);
        return rule;
    }
}
