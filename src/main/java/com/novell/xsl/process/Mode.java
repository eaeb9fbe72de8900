/*
 * Interns template modes: create returns the same Mode for each ExpandedQName, looking it up in a
 * static map that relies on ExpandedQName's equals and hashCode. Every constructed Mode receives
 * the next sequential number. DEFAULT_MODE and ANY_MODE are built directly and never placed in the
 * map.
 */
package com.novell.xsl.process;

import com.novell.xml.util.ExpandedQName;

import java.util.HashMap;

public final class Mode
{
    /**
     * Static fields initialize in textual order, so DEFAULT_MODE gets number 0 and ANY_MODE gets
     * 1. Because neither is in hashMap, create with an equal name returns a different Mode.
     */
    public static final Mode DEFAULT_MODE = new Mode( new ExpandedQName( "", "#unnamed" ) );
    public static final Mode ANY_MODE = new Mode( new ExpandedQName( "", "*" ) );

  /**
   Create the mode, or if the mode has already been created, get the
   mode.
   */
  
  public static Mode create (ExpandedQName name)
  {
    // The first create for a name stores the new Mode; later calls with an equal name return that
    // same instance.
    Mode mode = (Mode) hashMap.get (name);
    
    if (mode == null)
    {
      mode = new Mode (name);
      
      hashMap.put (name, mode);
    }
    
    return mode;
  }
  
  private Mode (ExpandedQName name)
  {
    this.name   = name;
    this.number = nextNumber++;
  }
  
  public ExpandedQName getName()
  {
    return name;
  }
  
  public int getNumber()
  {
    return number;
  }
  
  private ExpandedQName name;
  private int           number;
  private static final HashMap hashMap = new HashMap();
  /**
   * There is no initializer, so the counter starts at 0 and counts every constructed Mode,
   * including the two constants.
   */
  private static int nextNumber;
}
