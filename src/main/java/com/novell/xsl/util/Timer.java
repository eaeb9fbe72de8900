package com.novell.xsl.util;

import java.text.NumberFormat;

/**
 * This class is a simple timing utility.
 */
public class Timer
{

  /** Construct a Timer */
  public Timer()
  {
    // Field initializers run before this body, so formatter already exists here. Three fixed
    // decimals give millisecond precision, e.g. 1500 ms prints as 1.500.
    formatter.setMinimumFractionDigits(3);
    formatter.setMaximumFractionDigits(3);
    formatter.setMinimumIntegerDigits(1);
    // Beyond six integer digits NumberFormat drops the high-order digits rather than widening the
    // output.
    formatter.setMaximumIntegerDigits(6);
  }

  /**
   * Converts a time in milliseconds to a string of the time in seconds with
   * three decimal places.
   *
   * @param millis a time in milliseconds
   * @return the time in seconds.
   */
  public String millisToString(long millis)
  {
    return formatter.format(millis / 1000.0);
  }

  /**
   * Returns the time elapsed from the last call to <code>getLapTime</code>
   * (or from construction, if there was none) and resets the "lap start" time.
   *
   * @return the elapsed time in milliseconds.
   */
  public long getLapTime()
  {
    final long oldLapStart = lapStart;
    lapStart = System.currentTimeMillis();
    return lapStart - oldLapStart;
  }

  /**
   * Returns the time elapsed from when this Timer was constructed.
   *
   * @return the elapsed time in milliseconds.
   */
  public long getTotalTime()
  {
    return System.currentTimeMillis() - start;
  }

  private final long start = System.currentTimeMillis();
  private long lapStart = start;
  private final NumberFormat formatter = NumberFormat.getNumberInstance();
}
