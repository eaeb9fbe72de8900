package com.novell.util;

import java.util.HashMap;
import java.util.Map;

/**
 * StringCache provides the mapping of String objects to integer values
 * <p>
 * New StringCache objects are initialized with the empty string and that
 * mapping is first.
 * <p>
 * This class is thread-safe.
 */
public class StringCache
{
    /**
     * Construct an StringCache with a raw seed value of 64.
     */
    public StringCache()
    {
        this(new HashMap(), CACHE_INITIAL_SIZE);
    }


    /**
     * Construct an StringCache with an initial seed value
     */
    public StringCache(int seed)
    {
        this(new HashMap(), seed);
    }

    /**
     * Construct an StringCache with a Map implementation and an
     * initial seed value
     */
    public StringCache(Map m, int seed)
    {
        map = m;
        // The seed is only the starting array size; the array doubles whenever it fills.
        stringCache = new String[seed];
        // relying on no other string mapping before empty is specified
        getNumber("");
    }

    /** Get the number associated with a String for this StringCache 
     * 
     *  A unique number is added if the string is not currently in the cache.
     * 
     *  @param s The String to be cached
     *  @return The integer associated with <code>s</code>.
     */
    public int getNumber(String s)
    {
        // The empty string is always 0 and never enters the map or array, so it needs no lock.
        if (s.length() == 0)
            return 0;

        synchronized (lock)
        {
            Integer number = (Integer)map.get(s);
            if (number != null)
                return number.intValue();

            // Numbers are handed out in order from 1. The map and array change under the same
            // lock, and maxEntry moves only after the string is stored, so getString never sees a
            // number without its string.
            map.put(s, new Integer(maxEntry));

            // grow if necessary
            if (maxEntry == stringCache.length)
            {
                // With the default 64 slots, the 64th new string gets number 64 and grows the
                // array to 128.
                String[] newStringCache = new String[stringCache.length * 2];
                System.arraycopy(stringCache, 0, newStringCache, 0, stringCache.length);
                stringCache = newStringCache;
            }

            stringCache[maxEntry] = s;
            return maxEntry++;
        }
    }

    /** Get the String associated with the number for this StringCache 
     * 
     *  @param n The number to find the associated string. getNumber()
     *           must have previously returned the number.
     *  @return The String associated with <code>n</code> or null. 
     */
    public String getString(int n)
    {
        if (n == 0)
            return "";

        synchronized (lock)
        {
            // Negative numbers and numbers not yet handed out give null.
            if (0 <= n && n < maxEntry)
                return stringCache[n];

            return null;
        }
    }

    private Map map;
    private String stringCache[];
    private final Object lock = new Object();
    private int maxEntry = 1; // 0 is reserved for the empty string

    private static final int CACHE_INITIAL_SIZE = 64;
}
