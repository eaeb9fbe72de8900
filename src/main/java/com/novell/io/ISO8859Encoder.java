/*
 * Encodes text into single-byte ISO 8859 form, one output byte per input char. Chars up to 0x7E
 * are copied as their own byte value, and any other char is looked up in a table built once by the
 * constructor. The constructor takes 96 chars, one for each byte 0xA0 to 0xFF, and reverses them
 * into two parallel arrays sorted by char. The encode methods then binary-search those arrays.
 * Chars missing from the table raise CharEncodingException, and a full destination raises
 * EncodingBufferFullException.
 */
package com.novell.io;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Subclasses supply only the translation table; after construction the maps are never changed.
 */
public abstract class ISO8859Encoder extends CharEncoder
{
    //=========================================================================
    // Public constants
    //=========================================================================    
    public static final int MAP_SIZE = 0x60;


    //=========================================================================
    // CharEncoder interface
    //=========================================================================    
    public int encodeChars(char srcBuf[], int srcIndex, int len,
                           byte dstBuf[], int dstIndex)
        throws CharEncodingException,
               EncodingBufferFullException
    {
        // Kept so the return value is the number of bytes written by this call.
        final int dstStartIndex = dstIndex;
        final int endIndex      = srcIndex + len;

        for(int i = srcIndex; i < endIndex; i++)
        {
            // Only chars found in the translation table can be encoded.
            // A surrogate pair is composed only to report the failing
            // code point.
            //
            int c = srcBuf[i] & 0xFFFF;

            // Values up to 0x7E map to the same byte, so they skip the lookup.
            if(c <= 0x7E)
            {
                // Trivial case: pass through
                //
                if(dstIndex >= dstBuf.length)
                {
                    // Reports the output position and the source index of the char that was not
                    // written.
                    throw new EncodingBufferFullException(dstIndex, i);
                }

                dstBuf[dstIndex++] = (byte)c;

                continue;
            }

            // Works only because initMap left charMap in ascending order; a negative result means
            // the char has no byte.
            final int index = Arrays.binarySearch(charMap, (char)c);

            if(index < 0)
            {
                // A surrogate is reported as its composed code point only when another char
                // follows within the range; otherwise the lone surrogate value itself is reported.
                if(c >= 0xD800 && c < 0xDC00 && (i + 1) < endIndex)
                {
                    // This is a high surrogate followed by another char
                    //
                    i++;

                    // Compose the full character
                    //
                    final int sgr = srcBuf[i];

                    // For example, 0xD83D followed by 0xDE00 gives (0x3D << 10) + 0x200 + 0x10000
                    // = 0x1F600. The index passed on is then that of the second char.
                    c = ((c - 0xD800) << 10) + (sgr - 0xDC00) + 0x10000;
                }

                throw new CharEncodingException(c, i, dstIndex);
            }
    
            // byteMap holds the byte at the same position as the matching char in charMap.
            c = byteMap[index] & 0xFF;

            if(dstIndex >= dstBuf.length)
            {
                // We're out of space.
                //
                throw new EncodingBufferFullException(dstIndex, i);
            }

            dstBuf[dstIndex++] = (byte)c;
        }

        // If the loop throws, no count is returned, but bytes already written stay in dstBuf.
        return dstIndex - dstStartIndex;
    }

    
    /**
     * Takes a code point rather than a char and always writes exactly one byte on success.
     */
    public int encodeChar(int c, byte buf[], int index)
        throws CharEncodingException,
               EncodingBufferFullException
    {
        if(c <= 0x7E)
        {
            // Trivial case: pass through
            //
            if(index >= buf.length)
            {
                throw new EncodingBufferFullException(index, 0);
            }

            buf[index++] = (byte)c;

            return 1;
        }

        // Checked before the search because the (char) cast would cut off the upper bits and could
        // match the wrong entry.
        if(c > 0xFFFF)
        {
            throw new CharEncodingException(c, 0, index);
        }

        final int charIndex = Arrays.binarySearch(charMap, (char)c);

        if(charIndex < 0)
        {
            throw new CharEncodingException(c, 0, index);
        }

        c = byteMap[charIndex] & 0xFF;

        if(index >= buf.length)
        {
            throw new EncodingBufferFullException(index, 0);
        }

        buf[index++] = (byte)c;

        return 1;
    }

    
    //=========================================================================
    // Constructor
    //=========================================================================    
    protected ISO8859Encoder(char table[])
    {
        // Exactly 96 entries are needed, one for each byte from 0xA0 to 0xFF.
        if(table.length != MAP_SIZE)
        {
            throw new IllegalArgumentException("ISO8859Encoder: Wrong table size");
        }

        initMap(table);
    }


    //=========================================================================
    // Private methods
    //=========================================================================    
    //
    // The ISO 8859 encodings presented here are pretty easy and identical.
    // Chars up to 0x7E pass through, the bytes 0xA0 to 0xFF are what they
    // are according to the respective translation table.
    //
    private void initMap(char table[])
    {
        // Use a sorted list to reverse the translation table we've got.
        //
        final List list = new ArrayList(MAP_SIZE);

        int index;
        for(index = 0; index < MAP_SIZE; index++)
        {
            // Table position n becomes byte n + 0xA0, so entry 0 gives 0xA0 and entry 0x5F gives
            // 0xFF.
            list.add(new CharEntry(table[index], (byte)(index + 0xA0)));
        }

        // Sorting by char enables the binary search; if a char appears twice, either of its bytes
        // may be found.
        Collections.sort(list, new CharEntryComparator());

        for(index = 0; index < MAP_SIZE; index++)
        {
            final CharEntry ce = (CharEntry)list.get(index);

            charMap[index] = ce.c;
            byteMap[index] = ce.b;
        }
    }


    //=========================================================================
    // Inner class CharEntry
    //=========================================================================    
    private static class CharEntry
    {
        public CharEntry(char c, byte b)
        {
            this.c = c;
            this.b = b;
        }


        //---------------------------------------------------------------------
        // public instance vars
        //---------------------------------------------------------------------
        public final char c;
        public final byte b;
    }


    //=========================================================================
    // Inner class CharEntryComparator
    //=========================================================================    
    private static class CharEntryComparator implements Comparator
    {
        public int compare(Object lhs, Object rhs)
        {
            // The difference of two chars stays between -65535 and 65535, so it cannot overflow.
            return ((CharEntry)lhs).c - ((CharEntry)rhs).c;
        }
    }


    //=========================================================================
    // Private instance variables
    //=========================================================================    
    final private char charMap[] = new char[MAP_SIZE];
    /**
     * Runs parallel to charMap; both arrays are filled together in initMap.
     */
    final private byte byteMap[] = new byte[MAP_SIZE];
}
