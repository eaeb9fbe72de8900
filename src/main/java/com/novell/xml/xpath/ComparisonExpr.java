/*
 * Implements XPath comparison rules for =, != and the relational operators, selecting the
 * comparison from the operands' value types. compareOperands normalises node-set operands to the
 * left, then hands off to one of the typed helpers. Node-set comparisons are existential: they
 * succeed if any node's string value (or, for node-set against node-set, any pair of nodes)
 * satisfies the relation. Operators are passed as integer codes, with the sign flipped when
 * operands are swapped.
 */
package com.novell.xml.xpath;

import org.w3c.dom.Node;

public abstract class ComparisonExpr extends BooleanExpr implements Expression
{
    protected ComparisonExpr (Expression lhs, Expression rhs)
    {
	super (lhs, rhs);
    }

    // value types: 0 boolean, 1 number, 2 string, 3 node-set
    protected boolean compareOperands (ExpressionValue lhs, ExpressionValue rhs, int compare)
	throws XPathEvaluationException
    {
	boolean result = false;
	int lhsType = lhs.getValueType ();
	int rhsType = rhs.getValueType ();

	// Node-set cases come first: any comparison with a node-set goes through the node-set helpers.
	if (lhsType == 3 || rhsType == 3) {
	    if (rhsType == 3  && lhsType != 3) {
		int temp = lhsType;
		lhsType = rhsType;
		rhsType = temp;
		ExpressionValue temp2 = lhs;
		lhs = rhs;
		rhs = temp2;
		// Negating the code mirrors the operator after the swap: 5 < $n (-2) becomes $n > 5 (2),
		// while 3 and -3 both stay "not equal".
		compare = -compare;
	    }

	    // Types 2 and any unlisted code compare against the operand's string value.
	    switch (rhsType) {
		case 2:		// drop through
	    default:
		result = compareNodeSetAndString (lhs.getNodeSetValue (), rhs.getStringValue (), compare);
		break;
		case 1:
		result = compareNodeSetAndNumber (lhs.getNodeSetValue (), rhs.getNumberValue (), compare);
		break;
		case 3:
		result = compareNodeSets (lhs.getNodeSetValue (), rhs.getNodeSetValue (), compare);
		break;
		case 0:
		result = compareBooleans (lhs.getBooleanValue (), rhs.getBooleanValue (), compare);
		break;
	    }
	} else if ((lhsType == 0 || rhsType == 0) && (compare == 0 || compare == 3 || compare == -3)) {
	    // For = and != with a boolean on either side, both operands become booleans: "abc" =
	    // true() compares true with true.
	    result = compareBooleans (lhs.getBooleanValue (), rhs.getBooleanValue (), compare);
	} else if (lhsType == 1 || rhsType == 1) {
	    // For a number with anything else but a node-set, or with a boolean under a relational
	    // operator, both operands become numbers.
	    result = compareNumbers (lhs.getNumberValue (), rhs.getNumberValue (), compare);
	} else if (compare == 0 || compare == 3 || compare == -3) {
	    result = compareStrings (lhs.getStringValue (), rhs.getStringValue (), compare);
	} else {
	    // Two strings under a relational operator are compared as numbers, so "2" < "10" is 2 < 10
	    // and gives true.
	    result = compareNumbers (lhs.getNumberValue (), rhs.getNumberValue (), compare);
	}
	return result;
    }

    // This one is special.  It returns true if *ANY* pair of nodes from
    // the two node-sets bears the specified relationship
    protected boolean compareNodeSets (NodeSet lhs, NodeSet rhs, int compare)
    {
	// An empty node-set on either side makes every comparison false, including !=.
	if (!lhs.isEmpty () && !rhs.isEmpty ()) {
	    // Iterate over all nodes in lhs and
	    for (Node lhsNode = lhs.first (); lhsNode != null; lhsNode = lhs.next ()) {
		String lhsString = XPathUtil.getNodeValue (lhsNode);
		// all nodes in rhs
		for (Node rhsNode = rhs.first (); rhsNode != null; rhsNode = rhs.next ()) {
		    // Restarts the right-hand set for each left node, so the cost grows with the product
		    // of the two set sizes.
		    if (compareStrings (lhsString, XPathUtil.getNodeValue (rhsNode), compare)) {
			return true;
		    }
		}
	    }
	}
	return false;
    }

    // note, lhs is the node-set
    protected boolean compareNodeSetAndString (NodeSet lhs, String rhs, int compare)
    {
	if (!lhs.isEmpty ()) {
	    for (Node node = lhs.first (); node != null; node = lhs.next ()) {
		if (compareStrings (XPathUtil.getNodeValue (node), rhs, compare)) 
		    return true;
	    }
	}
	return false;
    }

    // note, lhs is the node-set
    protected boolean compareNodeSetAndNumber (NodeSet lhs, double rhs, int compare)
    {
	if (!lhs.isEmpty ()) {
	    for (Node node = lhs.first (); node != null; node = lhs.next ()) {
		// Each node's string value is converted as number() does, so a non-number gives NaN.
		double nodeNumber = NumberValue.convertToNumber (XPathUtil.getNodeValue (node));
		if (compareNumbers (nodeNumber, rhs, compare)) {
		    return true;
		}
	    }
	}
	return false;
    }

    // compare: -3/3 not equal, -2 less, -1 less or equal, 0 equal,
    // 1 greater or equal, 2 greater
    protected boolean compareBooleans (boolean lhs, boolean rhs, int compare)
    {
	int lhsInt = lhs ? 1 : 0;
	int rhsInt = rhs ? 1 : 0;
	// The booleans are compared as 0 and 1, so true() > false() is 1 > 0; an unknown code gives
	// false.
	if (compare == 3 || compare == -3) 
	    return lhsInt != rhsInt;
	else if (compare == -2)
	    return lhsInt < rhsInt;
	else if (compare == -1)
	    return lhsInt <= rhsInt;
	else if (compare == 0)
	    return lhsInt == rhsInt;
	else if (compare == 1)
	    return lhsInt >= rhsInt;
	else if (compare == 2)
	    return lhsInt > rhsInt;
	else
	    return false;
    }

    protected boolean compareNumbers (double lhs, double rhs, int compare)
    {
	if (compare == 3 || compare == -3) 
	    return lhs != rhs;
	else if (compare == -2)
	    return lhs < rhs;
	else if (compare == -1)
	    return lhs <= rhs;
	else if (compare == 0)
	    return lhs == rhs;
	else if (compare == 1)
	    return lhs >= rhs;
	else if (compare == 2)
	    return lhs > rhs;
	else
	    return false;
    }

    protected boolean compareStrings (String lhs, String rhs, int compare)
    {
	// Only = and != compare strings; the relational operators compare their numbers.
	if (compare != 0 && compare != 3 && compare != -3)
	    return compareNumbers (NumberValue.convertToNumber (lhs), NumberValue.convertToNumber (rhs), compare);
	// Only code 0 reaches the test below, and it is true exactly when compareTo returns 0.
	int result = lhs.compareTo (rhs);
	if (compare == 3 || compare == -3) 
	    return result != 0;
	else {
	    if (result < 0)
		return compare < 0;
	    else if (result > 0)
		return compare > 0;
	    else if (result == 0)
		return compare >= -1 && compare <= 1;
	}
	return false;
    }
}
