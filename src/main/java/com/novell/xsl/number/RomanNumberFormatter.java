package com.novell.xsl.number;

/**
 * This class formats integers in the range 1-3999 as Roman numerals.
 */
public class RomanNumberFormatter implements NumberFormatter
{
/**
 * Each place uses letters index, index+1 and index+2 as its one, five and ten letters, advancing
 * by two per place.
 */
private static final int[] TEN = {1000, 100, 10, 1};
private static final int[] NINE = {900,  90,  9};
private static final int[] FIVE = {500,  50,  5};
/**
 * The final 9999 entry is never reached by a value under 10 and so keeps the ones place from
 * reading beyond NINE and FIVE.
 */
private static final int[] FOUR = {400,  40,  4, 9999};

/**
 * The characters to use as digits.
 */
private final char[] romanLetters;

/**
 * Construct a <code>RomanNumberFormatter</code> with the specified
 * letter encoding.
 */
public RomanNumberFormatter (boolean useLowerCase)
{
	if (useLowerCase) {
		this.romanLetters = new char[]{'m', 'd', 'c', 'l', 'x', 'v', 'i'};
	}
	else {
		this.romanLetters = new char[]{'M', 'D', 'C', 'L', 'X', 'V', 'I'};
	}
}

/**
 * Format the specified number. Numbers greater than 3999 are formatted
 * in decimal; numbers less than 1 are rejected.
 */
public String format (int value) throws IllegalArgumentException
{
	if (value <= 0) {
		throw new IllegalArgumentException ("illegal value: " + value);
	}

	// Values over 3999 would need letters beyond M, so they fall back to decimal.
	if (value > 3999) {
		return Integer.toString (value);
	}

	// Fifteen characters hold the longest numeral in range, 3888 as MMMDCCCLXXXVIII.
	char[] array = new char[15];
	int i = 0;
	int index = 0;
	for (int place = 0; place <= 3; place++) {
		while (value >= TEN[place]) {
			value -= TEN[place];
			array[i++] = romanLetters[index];
		}
		if (value >= FOUR[place]) {
			if (value >= FIVE[place]) {
				// Values 9, 90 and 900 are written as the subtractive pair, for example 90 as XC.
				if (value >= NINE[place]) {
					value -= NINE[place];
					array[i++] = romanLetters[index + 2];
					array[i++] = romanLetters[index];
				}
				else {
					value -= FIVE[place];
					array[i++] = romanLetters[index + 1];
				}
			}
			else {
				value -= FOUR[place];
				array[i++] = romanLetters[index + 2];
				array[i++] = romanLetters[index + 1];
			}
		}
		index += 2;
	}
	return new String (array, 0, i);
}
}
