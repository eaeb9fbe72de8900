package com.novell.xsl.process;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A class for storing a list of element matches for which text
 * should be stripped before processing (xsl:strip-space elements)
 * or preserved for processing (xsl:preserve-space elements).
 *
 * <P>StripList can be directed to "optimize itself" at any point. The
 * optimization step sorts the list so the strip list can be
 * searched more simply (Java's List, interface, unfortunately requires
 * some overhead to get an item from the list). Note: items should not
 * be added to this list while a matching operation is under progress,
 * since it will disable the performance advantages of the optimized
 * search (though the add() method will still operate correctly).
 *
 */
public class StripList
{
  /**
   * Add a match to the list. 
   */
  public void add(ElementMatch match)
  {
    unoptimize();
    matchList.add(match);
  }

    /**
     * Clear the list.
     */
    public void clear()
    {
		// Clearing also leaves the list unoptimized, with an empty list and no array.
		if (matchArray != null || matchList.size() > 0) {
			matchList = new ArrayList();
			matchArray = null;
		}
    }
    
	/**
     * Get the number of items in the list.
	 *
     */
  public int size()
  {
  	if (matchArray != null) {
    	return matchArray.length;
    } else {
    	return matchList.size();
    } 
  }

  /**
   * Get the list of strip items.
   */
  public ElementMatch[] getList() 
  {
  	if (matchArray == null) {
    	// The first lookup after an add sorts again, which can change the order in which entries
    	// are tried.
    	optimize();
    }
    return matchArray;
  }    


  /**
   * For a given element, check if it should be stripped or not.
   * The first matching entry decides; with no match, it is not stripped.
   */
  public boolean checkStrip(Node node)
  {
  	if (node != null && node.getNodeType() == Node.ELEMENT_NODE) {
   		final ElementMatch[] list = getList();
   		// With the list in sorted order, the first entry that matches decides the result.
   		for (int i=0;i<list.length;i++) {
   			if (list[i].matches((Element)node)) {
   				return list[i].isStrip();
   			}
   		}
   	}
   	return false;
  }
   	 



  /**
   * Dump items in ordinal order, whether or not the list is optimized.
   */
  public void dump(final PrintWriter out ,final int indent)
  {
    // Sort by ordinal number
	List list = matchList;

	if (list == null) {
		// A copy is sorted here, so dumping never reorders the array used for matching.
		list = new ArrayList(Arrays.asList(matchArray));
	}
	
	Collections.sort(list,
      new Comparator()
      {
        public int compare(Object o1, Object o2) {
          final int i1 = ((ElementMatch)o1).getNumber();
          final int i2 = ((ElementMatch)o2).getNumber();
          // Subtracting the numbers assumes they are small enough not to overflow.
          return i1 - i2;
        }
      } 
    );
                             
    Iterator i = list.iterator();
    while(i.hasNext()) {
      ElementMatch match = (ElementMatch)i.next();
      match.dump(out,indent);
    }
  }

  /** Sort the list and convert it to an array for faster access. */
  public void optimize()
  {
  	if (matchArray == null) {

    	// Sort the list
    	
    	Collections.sort(matchList);
    	
    	// Convert list to array
    	
    	matchArray = new ElementMatch[matchList.size()];
    	matchList.toArray(matchArray);
    	// Exactly one of matchList and matchArray is non-null, except after clear, which keeps the
    	// list.
    	matchList = null;
    }
  }

  /**
   * Unoptimize this strip list. 
   */
  private void unoptimize()
  {
    if (matchList == null) {
    	// The list is rebuilt from the array so add can append to it.
    	matchList = new ArrayList(Arrays.asList(matchArray));
    	matchArray = null;
    }
  }

  private List matchList = new ArrayList();
  private ElementMatch[] matchArray = null;
}
