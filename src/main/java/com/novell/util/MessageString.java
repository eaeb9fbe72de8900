package com.novell.util;

/**

    MessageString implements methods to compose a message

*/

public class MessageString
{
    /**
        Compose a string from its fields
    */
    public static String composeString(String sourceString,
        String fieldStrings[])
    {
        // find the first valid substitution pattern
        int ndx = -1;
        // A pattern is '%' followed by one or more digits; a '%' followed by anything else is kept
        // as plain text.
        do
        {
            ndx++;
            ndx = sourceString.indexOf('%', ndx);
        }
        while (ndx != -1 && (ndx >= (sourceString.length() - 1)
            || !(sourceString.charAt(ndx + 1) >= '0' && sourceString.charAt(ndx + 1) <= '9')));

        // With no pattern the source string itself is returned without copying.
        if (ndx == -1)
            return sourceString;

        // Reserves room for about 16 characters per field.
        StringBuffer targetString = new StringBuffer(sourceString.length()
            + fieldStrings.length * 16);
        StringBuffer indexString = new StringBuffer(8);

        // set the starting point for the source string
        int srcPos = 0;

        do
        {
            // obtain text preceding the substitution pattern
            targetString.append(sourceString.substring(srcPos, ndx));
            srcPos = ndx;
            // prepare to extract index value
            ndx++;
            indexString.setLength(0);

            // extract the index value
            do
            {
                 indexString.append(sourceString.charAt(ndx++));
            }
            while (ndx < sourceString.length()
                && ((sourceString.charAt(ndx) >= '0')
                && (sourceString.charAt(ndx) <= '9')));

            // Indexes are one-based: "%1 of %2" with {"3","7"} gives "3 of 7", and "%12" reads
            // both digits to use fieldStrings[11]. An index beyond the array leaves the pattern
            // text as it was.
            int index = Integer.valueOf(indexString.toString()).intValue();

            // substitute
            if (index - 1 < fieldStrings.length)
                targetString.append(fieldStrings[index - 1]);
            else // leave the pattern unchanged
                targetString.append(sourceString.substring(srcPos, ndx));

            // update pointer in source string to past this substitution
            srcPos = ndx;

            // find the next substitution pattern
            ndx--;
            do
            {
                ndx++;
                ndx = sourceString.indexOf('%', ndx);
            }
            while (ndx != -1 && (ndx >= (sourceString.length() - 1)
                || !(sourceString.charAt(ndx + 1) >= '0' && sourceString.charAt(ndx + 1) <= '9')));
        }
        while (ndx != -1);

        // append remainder of the string
        targetString.append(sourceString.substring(srcPos,
            sourceString.length()));
        return targetString.toString();
    }

    // Make this class non-instantiatable
    private MessageString()
    {
    }
}
