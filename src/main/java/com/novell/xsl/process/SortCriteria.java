package com.novell.xsl.process;

import com.novell.xml.util.XMLUtil;
import com.novell.xml.xpath.ContextNodeList;
import com.novell.xml.xpath.Expression;
import com.novell.xml.xpath.ExpressionContext;
import com.novell.xml.xpath.ExpressionValue;
import com.novell.xml.xpath.XPathEvaluationException;
import com.novell.xsl.XSLException;
import com.novell.xsl.debug.Assert;
import com.novell.xsl.debug.Trace;
import com.novell.xsl.util.Util;

import java.io.PrintWriter;
import java.text.CollationKey;
import java.text.Collator;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

import org.w3c.dom.Node;

/*
 * A class that implements sorting as defined in XSLT.
 *
 */

public class SortCriteria
{
  /** The constructor.
   *
   * @param sortKeys     the keys on which to order the nodelist
   * @param contextNode  the context node (where the xsl:sort element was found in the XSLT stylesheet)
   */
  public SortCriteria(SortKey[] sortKeys, Node contextNode)
  {
    this.sortKeys = sortKeys;
    this.contextNode = contextNode;
  }

  /** Sort the nodes as determined by the embedded criteria.
   *
   * @param env       The TemplateProcessor and current context of processing
   * @param contextNode   Currently active context node
   * @param nodeList  The node list to be sorted
   * @throws XSLException if some processing error occurs
   * @return the sorted node list, or the original list if an error occurred
   */
  public ContextNodeList sort(ProcessingEnv env, Node contextNode, ContextNodeList nodeList) throws XSLException
  {
    try {
      // A null sortKeys array would be caught as a RuntimeException below, and the original list
      // returned.
      int numKeys = sortKeys.length;
      // This intermediate variable exists so that we won't have to parse
      // the dynamic parts of the criteria for each key every time.
      EvaluatedSortKey[] evaluatedSortKeys = new EvaluatedSortKey[numKeys];

      // This evaluates the keys so we can find problems (and report them)
      // early.  We also construct the array of evaluatedSortKeys for later
      // use in actually sorting.
      for (int i=0; i<numKeys;i++) {
        SortKey key = sortKeys[i];

        // lang="x", who really cares? It really doesn't matter when it
        // gets evaluated, we just always have to evaluate it early
        // here.
        String lang = null;
        if (key.getLangExpr() != null) {
          lang = env.getContext().evaluate(contextNode, key.getLangExpr()).getStringValue();
        }
        Locale locale;
        try {
          // A bad lang is reported and the default locale used, so the sort still goes on.
          locale = Util.parseLang(lang);
        }
        catch (IllegalArgumentException e) {
          env.reportError(this.contextNode,"pe18",lang);
          locale = Locale.getDefault();
        }

        // order="x"
        boolean isDescending = false;
        if (key.getOrderExpr() != null) {
          // Any order value other than "ascending" or "descending" is reported, and the sort stays
          // ascending.
          String order = key.getOrderExpr().evaluate(contextNode,env.getContext()).getStringValue();
          if ("descending".equals(order)) {
            isDescending = true;
          }
          else if (! "ascending".equals(order)) {
            env.reportError(this.contextNode,"pe14",XMLUtil.quote(order));
          }
        }

        // data-type="x"
        if (key.getDataTypeExpr() != null) {
          String dataType = env.getContext().evaluate(contextNode,key.getDataTypeExpr()).getStringValue();
          if ("number".equals(dataType)) {
            evaluatedSortKeys[i] = new NumberKey(key.getSelect(), isDescending);
            // A number key skips the case-order handling below, so case-order is never evaluated
            // for it.
            continue;
          }
          else if (! "text".equals(dataType)) {
            // A prefixed QName only gets a warning and falls back to
            // a text sort; anything else is an error.
            if (XMLUtil.isQName(dataType) && dataType.indexOf(':') != -1) {
              // A prefixed QName data-type is only a warning, and the key falls through to a text
              // sort.
              env.reportWarning(this.contextNode,"pe19",new String[]{XMLUtil.quote(dataType)});
            } else {
              env.reportError(this.contextNode,"pe15",XMLUtil.quote(dataType));
            }
          }
        }

        // From this point on, we know it is NOT a number key,
        // so perform text sort.

        // { lang="...", text="...", case-order="upper-first",
        //                           case-order="lower-first"
        boolean upperIsFirst = false;
        if (key.getCaseOrderExpr() != null) {
          String caseOrder = env.getContext().evaluate(contextNode, key.getCaseOrderExpr()).getStringValue();
          if ( "upper-first".equals(caseOrder) ) {
            upperIsFirst = true;
          } else if (! "lower-first".equals(caseOrder)) {
            env.reportError(this.contextNode,"pe16",XMLUtil.quote(caseOrder));
          }
        }

        // An unknown data-type is reported but still ends up here as a text key.
        evaluatedSortKeys[i] = new TextKey(key.getSelect(),locale,isDescending,upperIsFirst);
      }

      // The next step is to turn the list into an array, so we can use
      // Arrays.sort().
      // first() comes before count(): an axis not yet started, such as the children that
      // apply-templates without select gives, counts 0.
      Node node = nodeList.first();
      int numNodes = nodeList.count();
      // The array is sized from count(); the loop assumes first/next yield exactly that many
      // nodes.
      ComparableAdapter[] comparableAdapters = new ComparableAdapter[numNodes];
      // Construct an array of Comparable objects, which will be sorted.
      // We need these objects so that we can implement a sort comparison
      // based on the constraints of XSLT.

      int i = 0;
      // The keys are evaluated here, with the unsorted list at each node as the current node
      // list (XSLT 10), so that position() and last() refer to it.
      env.getContext().pushState();
      env.getContext().setContextNodeList(nodeList);
      try {
        while (node != null) {
          // All adapters share one evaluatedSortKeys array, which the identity assertion in
          // compareTo depends on.
          comparableAdapters[i++] = new ComparableAdapter(node,env.getContext(),evaluatedSortKeys);
          node = nodeList.next();
        }
      } finally {
        env.getContext().popState();
      }

      // Arrays.sort() on objects is stable, so nodes with equal keys
      // keep their document order.
      Arrays.sort(comparableAdapters);

      CurrentNodeList newList = new CurrentNodeList();

      // Append nodes, in sorted order, to the current node list.
      for (i = 0; i < numNodes; i++) {
        newList.add(comparableAdapters[i].node);
      }

      return newList;
    }
    catch(XPathEvaluationException e) {
      env.reportError(this.contextNode,"pe2",e.getMessage());
    }
    catch(RuntimeException e) {
      // Any other failure is reported too, and the list comes back unsorted.
      env.reportError(e.getMessage());
    }
    // If there is an error, return the original list un-harmed.
    return nodeList;
  }

  public void dump(PrintWriter out, int indent)
  {
    for (int i=0;i<sortKeys.length;i++) {
      sortKeys[i].dump(out,indent);
    }
  }

  /**
   * The keys on which to sort.
   */
  private SortKey[] sortKeys;

  private Node contextNode;

  /**
   * An interface implemented by all evaluated sort keys.
   * A sort key is a combination of attributes such as data-type and
   * order, which are evaluated once per sort, and the select expression,
   * which is evaluated for each node.
   * An evaluated sort key delegates to its proper implementation,
   * text or numeric sorting.
   */
  private interface EvaluatedSortKey extends Comparator
  {
    /**
     * For a given node, evaluate the select of the key into
     * a comparable value.
     */
    Object evaluateKeyValue(Node node, ExpressionContext context)
          throws XPathEvaluationException;
  }

  /**
   * Numeric key implementation.
   */
  private static class NumberKey implements EvaluatedSortKey
  {
    /**
     * Constructor.
     */
    public NumberKey(Expression select, boolean isDescending)
    {
      this.select = select;
      this.isDescending = isDescending;
    }

    /**
     * Comparator implementation for a number key.
     */
    public int compare(Object obj1, Object obj2)
    {
      Double d1 = (Double)obj1;
      Double d2 = (Double)obj2;
      int result;
      // A NaN is a "weird number", and sorting it with any other number
      // is not so easy to define.
      // We treat it like -INF, except if two NaN values are given,
      // we consider them to evaluate as "equal".
      //
      // That basically results in the full list being sorted so all
      // the NaNs are at one end.
      //
      if (d1.isNaN()) {
        // NaN sorts below every number and equal to another NaN; with descending order the NaNs
        // end up last.
        result = (d2.isNaN()) ? 0 : -1;
      }
      else if (d2.isNaN()) {
        result = 1;
      }
      else
      {
        // Taking the sign of the difference avoids the precision loss of casting the double to an
        // int.
        final double cmp = (d1.doubleValue()) - (d2.doubleValue());
        result = cmp < 0.0 ? -1 : (cmp > 0.0 ? 1 : 0);
      }
      return (isDescending) ? -result : result;
    }

    /**
     * For a given node, evaluate the select of the key into a
     * Double.
     */
    public Object evaluateKeyValue(Node node, ExpressionContext context)
          throws XPathEvaluationException
    {
      Trace.traceSortKey("Numeric key");
      ExpressionValue expValue = context.evaluate(node, select);
      Trace.traceSelect(select, expValue);
      return new Double(expValue.getNumberValue());
    }

    /** For a given node, this expression is evaluated. */
    private Expression select;

    /** If descending, the result will be negated. */
    private boolean isDescending;
  }

  /**
   * Text key implementation.
   */
  private static class TextKey implements EvaluatedSortKey
  {
    /**
     * Constructor.
     */
    public TextKey(Expression select, Locale locale, boolean isDescending, boolean upperIsFirst)
    {
      this.select = select;
      // One collator is made per key for each sort, not per comparison.
      this.collator = Collator.getInstance(locale);
      this.isDescending = isDescending;
      this.upperIsFirst = upperIsFirst;
    }

    /**
     * Comparator implementation for a text key.
     */
    public int compare(Object obj1, Object obj2)
    {
      final int result = ((CollationKey)obj1).compareTo((CollationKey)obj2);
      return isDescending ? -result : result;
    }

    /**
     * For a given node, evaluate the select of the key into a
     * CollationKey object.
     */
    public Object evaluateKeyValue(Node node, ExpressionContext context)
          throws XPathEvaluationException
    {
      Trace.traceSortKey("Text key");
      ExpressionValue expValue = context.evaluate(node, select);
      Trace.traceSelect(select, expValue);
      String value = expValue.getStringValue();
      if (upperIsFirst) {
        // Swap the case of every letter, so that the collator's
        // lower-first order puts uppercase first.
        char[] chars = value.toCharArray();
        // Swapping case lets the collator's own order put uppercase first; for example, "Ab"
        // becomes "aB" before collating.
        for (int i=chars.length-1;i>=0;i--) {
          char c = chars[i];
          if (Character.isLowerCase(c)) {
            chars[i] = Character.toUpperCase(c);
          } else if (Character.isUpperCase(c)) {
            chars[i] = Character.toLowerCase(c);
          }
        }
        value = new String(chars);
      }
      return collator.getCollationKey(value);
    }

    /** For a given node, this expression is evaluated. */
    private Expression select;

    /** The collator for the locale resolved from the "lang" attribute. */
    private Collator collator;

    /** If descending, the result will be negated. */
    private boolean isDescending;

    /** If true, the case of letters is swapped before collation. */
    private boolean upperIsFirst;
  }

  /**
   * Turns a node into a single comparable object.
   */
  private static class ComparableAdapter implements Comparable
  {
    /**
     * Constructor. Remember the node and keys, and evaluate the node's sort values in the
     * context as it is now.
     */
    public ComparableAdapter(Node node, ExpressionContext context, EvaluatedSortKey[] evaluatedSortKeys)
      throws XPathEvaluationException
    {
      this.node = node;
      this.evaluatedSortKeys = evaluatedSortKeys;
      this.cachedValues = new Object[evaluatedSortKeys.length];
      for (int i = 0; i < evaluatedSortKeys.length; i++)
        cachedValues[i] = evaluatedSortKeys[i].evaluateKeyValue(node, context);
    }

    /**
     * Compare two objects by the key values sort evaluated beforehand.
     */
    public int compareTo(Object obj)
    {
      ComparableAdapter other = (ComparableAdapter)obj;

      Assert.assertCondition(evaluatedSortKeys == other.evaluatedSortKeys,
                             "adapters have different sort keys");

      int result = 0;
      // Later keys are compared only while all earlier keys are equal.
      for (int i=0; i<evaluatedSortKeys.length && result == 0; i++) {
        result = evaluatedSortKeys[i].compare(cachedValues[i],other.cachedValues[i]);
      }
      return result;
    }

    /** The node being sorted. */
    Node node;

    /** The list of keys to compare, with subkeys for locale, descending, etc. */
    private EvaluatedSortKey[] evaluatedSortKeys;

    /**
     * The evaluated key values, computed by the constructor.
     */
    private Object[] cachedValues;
   }
}
