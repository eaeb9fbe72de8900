package com.novell.xsl.number;

/**
 * Formats a positive integer as one numbering token of xsl:number,
 * for example as decimal digits, letters or roman numerals.
 */
public interface NumberFormatter
{
/**
 * Format the specified number.
 *
 * @param value the number to format
 * @return the formatted number
 */
public String format (int value);
}
