package com.novell.xsl.number;

/**
 * This class formats positive integers using positional notation.
 */
public class AlphabeticNumberFormatter implements NumberFormatter
{
/**
 * The characters to use as digits.
 */
private final char[] digits;

/**
 * Construct a <code>AlphabeticNumberFormatter</code> from the specified
 * string of digits.
 */
public AlphabeticNumberFormatter (String digits)
{
	this.digits = digits.toCharArray ();
}

/**
 * Format the specified number.
 */
public String format (int value) throws IllegalArgumentException
{
	// Only positive values have a representation in this scheme.
	if (value <= 0) {
		throw new IllegalArgumentException ("illegal value: " + value);
	}

	char[] array = new char[99];
	int i = array.length;
	int radix = digits.length;
	do {
		// Bijective numbering has no zero digit: with 26 letters, 1 gives "A", 26 gives "Z" and 27
		// gives "AA". Decrementing before each division shifts every position to the range 0 to
		// radix-1.
		array[--i] = this.digits[--value % radix];
		value /= radix;
	} while (value > 0);
	return new String (array, i, array.length - i);
}
}
