package com.novell.xsl.number;

import com.novell.xsl.util.Util;

/**
 * This class formats digit strings consisting of ten contiguous
 * characters starting with a zero digit.
 */
public class DecimalNumberFormatter implements NumberFormatter
{
/**
 * The character that represents 0.
 */
private final char firstDigit;

/**
 * The minimum number of digits to generate.
 */
private final int minDigits;

/**
 * Construct a <code>DecimalNumberFormatter</code> from the specified
 * first digit and minimum number of digits.
 *
 * @param firstDigit first digit for formatting
 * @param minDigits minimum number of digits to use
 */
public DecimalNumberFormatter (char firstDigit, int minDigits)
{
	// The first digit must be a Unicode zero digit, so adding 0 to 9 to it stays within the same
	// digit run.
	if (Character.digit (firstDigit, 10) != 0) {
		throw new IllegalArgumentException
			("illegal first digit: " + Util.unicodeEscape (firstDigit));
	}
	if (minDigits < 0) {
		throw new IllegalArgumentException
			("illegal minimum number of digits: " + minDigits);
	}
	this.firstDigit = firstDigit;
	this.minDigits = minDigits;
}

/**
 * Format the specified number.
 */
public String format (int value) throws IllegalArgumentException
{
	if (value <= 0) {
		throw new IllegalArgumentException ("illegal value: " + value);
	}

 	String simpleStr = Integer.toString (value);
	int simpleLen = simpleStr.length ();
	// With ASCII digits and no padding needed, the plain decimal string is already the result.
	if ((simpleLen >= minDigits) && (firstDigit == '0')) {
		// The simplest output format matches the requested one
		return simpleStr;
	}
	char[] array;
	if (simpleLen < minDigits) {
		// The result must be padded
		array = new char[minDigits];
		// Leading positions are filled with the zero digit; for minDigits 4 and value 7, three
		// zeros precede the 7.
		for (int i = minDigits - simpleLen - 1; i >= 0; i--) {
			array[i] = firstDigit;
		}
	}
	else {
		// Apply the alternate digit string
		array = new char[simpleLen];
	}
	char[] simpleArray = simpleStr.toCharArray ();
	// Each ASCII digit is shifted by the distance between this script's zero and '0'.
	int delta = firstDigit - '0';
	for (int i = array.length; --simpleLen >= 0; ) {
		array[--i] = (char)(simpleArray[simpleLen] + delta);
	}
	return new String (array);
}
}
