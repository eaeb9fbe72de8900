package com.novell.xml.util;

import java.text.Normalizer;

/**
 * The character classes of XML 1.0 names, productions [84] Letter and [4] NameChar, for XMLUtil.
 * Appendix B of XML 1.0 derives its tables from Unicode general categories; this class applies
 * those rules to the JDK's Unicode data rather than listing the tables:
 * <ul>
 * <li>a Letter has category Ll, Lu, Lo, Lt or Nl, as have [#x02BB-#x02C1], #x0559, #x06E5 and
 *     #x06E6 although they are Lm;</li>
 * <li>any other NameChar has category Mc, Me, Mn, Lm or Nd, or is '.', '-', '_', ':', #x00B7
 *     or #x0387;</li>
 * <li>chars from #xF900 to #xFFFD, and chars with a compatibility decomposition, are in
 *     neither class.</li>
 * </ul>
 */
class XMLCharDefs
{
    //
    // Test if character matches production [84] Letter
    //
    static boolean isXMLLetter( char c )
    {
        // ASCII letters are the common case.
        if ( c < 0x80 )
            return ( c >= 'a' && c <= 'z' ) || ( c >= 'A' && c <= 'Z' );

        // This runs before the Lm exceptions and the category switch, so a compatibility char is
        // excluded even when its category is a letter.
        if ( isCompatibilityChar( c ) )
            return false;

        // Lm chars that Appendix B counts as letters
        if ( ( c >= 0x02BB && c <= 0x02C1 ) || c == 0x0559 || c == 0x06E5 || c == 0x06E6 )
            return true;

        switch ( Character.getType( c ) )
        {
            case Character.LOWERCASE_LETTER:
            case Character.UPPERCASE_LETTER:
            case Character.OTHER_LETTER:
            case Character.TITLECASE_LETTER:
            case Character.LETTER_NUMBER:
                return true;

            default:
                return false;
        }
    }

    //
    // Test if character matches production [4] NameChar, ':' included
    //
    static boolean isXMLNameChar( char c )
    {
        // ASCII is answered directly: digits, '.', '-', '_' and ':' are name chars here but not
        // letters.
        if ( c < 0x80 )
            return ( c >= 'a' && c <= 'z' ) || ( c >= 'A' && c <= 'Z' )
                || ( c >= '0' && c <= '9' )
                || c == '.' || c == '-' || c == '_' || c == ':';

        // Extender #x00B7 and its canonical equivalent #x0387
        if ( c == 0x00B7 || c == 0x0387 )
            return true;

        // Letters come first, so the compatibility test below only has to exclude the remaining
        // mark, Lm and digit categories.
        if ( isXMLLetter( c ) )
            return true;

        if ( isCompatibilityChar( c ) )
            return false;

        switch ( Character.getType( c ) )
        {
            case Character.COMBINING_SPACING_MARK:
            case Character.ENCLOSING_MARK:
            case Character.NON_SPACING_MARK:
            case Character.MODIFIER_LETTER:
            case Character.DECIMAL_DIGIT_NUMBER:
                return true;

            default:
                return false;
        }
    }

    //
    // Test if a non-ASCII character is excluded from names: it lies in the compatibility area
    // or has a compatibility decomposition (its NFKD form differs from its NFD form).
    //
    private static boolean isCompatibilityChar( char c )
    {
        // The bound excludes #xFFFE, so #xFFFD is the last char rejected by range alone.
        if ( c >= 0xF900 && c < 0xFFFE )
            return true;

        // NFKD differs from NFD only for a compatibility decomposition. For example, #x00AA has
        // NFKD "a" but an unchanged NFD, so it is excluded. A char with only a canonical
        // decomposition gives equal forms and passes.
        String s = String.valueOf( c );
        return !Normalizer.normalize( s, Normalizer.Form.NFKD )
                   .equals( Normalizer.normalize( s, Normalizer.Form.NFD ) );
    }

    //
    // Do not create instances.  Use static methods instead.
    //
    private XMLCharDefs()
    {
    }
}
