package com.novell.xsl.number;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * This class represents an interface for retrieving and caching
 * <code>NumberFormatter</code> objects.
 */
public final class NumberFormatters
{
/**
 * A cache of numeric formatters.
 */
private static final HashMap numericMap = new HashMap ();

/**
 * A cache of language formatters.
 */
private static final HashMap langMap = new HashMap ();

/**
 * A formatter for English numbers.
 */
private static final LanguageMap enMap = new LanguageMap ();

/**
 * The default numeric formatter.
 */
private static final NumberFormatter defaultFormatter =
	new DecimalNumberFormatter ('0', 1);

static {
	// Initialize the standard formatters
	numericMap.put ("1", defaultFormatter);
	// The alphabetic and Roman formatters are registered only in the English map, under the
	// alphabetic grouping.
	enMap.setFormatter
		(new AlphabeticNumberFormatter ("ABCDEFGHIJKLMNOPQRSTUVWXYZ"),
		 "A", true);
	enMap.setFormatter
		(new AlphabeticNumberFormatter ("abcdefghijklmnopqrstuvwxyz"),
		 "a", true);
	enMap.setFormatter (new RomanNumberFormatter (false), "I", true);
	enMap.setFormatter (new RomanNumberFormatter (true), "i", true);
	langMap.put ("EN", enMap);
	langMap.put ("EN-US", enMap);
}

/**
 * Private constructor so only static methods can be used.
 */
private NumberFormatters ()
{
	// Do nothing
}

/**
 * Register the specified <code>NumberFormatter</code> for
 * the specified combination of format token, language and letter value.
 *
 * @param formatToken format token for formatter
 * @param lang ISO639 Language Code
 * @param letterValue grouping to be used (values are "traditional" or
 * "alphabetic")
 * @param formatter formatter to use for the specified parameters
 * @throws IllegalArgumentException if the format token is blank or
 * is a decimal format token
 */
public static void add (
		String formatToken, String lang, String letterValue,
		NumberFormatter formatter) throws IllegalArgumentException
{
	// Decimal tokens and the four built-in tokens cannot be overridden; get resolves those before
	// any language map.
	boolean numeric = isDecimalFormatToken (formatToken);
	if ((formatToken == null) || formatToken.equals ("") ||
			formatToken.equals ("A") || formatToken.equals ("a") ||
			formatToken.equals ("I") || formatToken.equals ("i") || numeric) {
		throw new IllegalArgumentException ("illegal format token: " + formatToken);
	}
	LanguageMap lMap = createLanguageMap (lang);
	// A missing letter value is treated as alphabetic, matching the lookup in get.
	lMap.setFormatter
		(formatter, formatToken, letterValue == null || "alphabetic".equals (letterValue));
}

/**
 * Retrieve the <code>NumberFormatter</code> for the specified
 * combination of format token, language and letter value.
 *
 * @param formatToken format token for formatter
 * @param lang ISO639 Language Code
 * @param letterValue grouping to be used (values are "traditional" or
 * "alphabetic")
 * @return formatter to use for the specified parameters
 */
public static NumberFormatter get (String formatToken, String lang, String letterValue)
{
	NumberFormatter formatter = null;
	boolean numeric = isDecimalFormatToken (formatToken);

	// See if the format is numeric
	if (numeric) {
		// Decimal formatters are created once per token and cached; access to the map is synchronized.
		synchronized (numericMap) {
			formatter = (NumberFormatter) numericMap.get (formatToken);
			if (formatter == null) {
				int len = formatToken.length ();
				// The token's final character is its one digit, so the zero digit is one below it;
				// "001" gives zero '0' and a minimum of 3 digits.
				char firstDigit = (char)(formatToken.charAt (len - 1) - 1);
				formatter = new DecimalNumberFormatter (firstDigit, len);
				numericMap.put (formatToken, formatter);
			}
		}
	}
	// See if the format is alphabetic or Roman (uses the English formatters)
	else if (formatToken.equals ("A") || formatToken.equals ("a") ||
			formatToken.equals ("I") || formatToken.equals ("i")) {
		// These four tokens use the English formatters whatever the language.
		formatter = enMap.getFormatter (formatToken, true);
	}
	else {
		// See if there is a language-specific formatter; with no lang there is none
		LanguageMap lMap = (lang == null) ? null : getLanguageMap (lang);
		if (lMap != null) {
			formatter = lMap.getFormatter
				(formatToken, letterValue == null || "alphabetic".equals (letterValue));
		}
	}
	// Any token that matches no formatter falls back to plain decimal.
	if (formatter == null) {
		formatter = defaultFormatter;
	}

	return formatter;
}

/**
 * Determine whether the specified format token is for a decimal format.
 */
private static boolean isDecimalFormatToken (String formatToken)
{
	if (formatToken == null) {
		return false;
	}
	int len = formatToken.length ();
	if (len == 0) {
		return false;
	}
	char lastChar = formatToken.charAt (len - 1);
	// A decimal token is zero or more zero digits followed by the one digit of the same script,
	// for example "1", "01" or "0001".
	if (Character.digit (lastChar, 10) != 1) {
		return false;
	}
	for (int i = 0; i < len - 1; i++) {
		if (formatToken.charAt (i) != (lastChar - 1)) {
			return false;
		}
	}
	return true;
}

/**
 * Create (if necessary) and return the language map corresponding
 * to the specified lang attribute value.
 */
private static LanguageMap createLanguageMap (String lang)
{
	String upLang = lang.toUpperCase (Locale.US);
	LanguageMap map = (LanguageMap) langMap.get (upLang);
	if (map == null) {
		map = new LanguageMap ();
		langMap.put (upLang, map);
	}
	return map;
}

/**
 * Retrieve the language-specific formatter corresponding
 * to the specified language.
 */
private static LanguageMap getLanguageMap (String lang)
{
	String upLang = lang.toUpperCase (Locale.US);
	LanguageMap map = (LanguageMap) langMap.get (upLang);
	int index;
	// Subtags are dropped from the right until a map is found, so "EN-GB" falls back to "EN"; a
	// leading hyphen stops the loop.
	while ((map == null) && ((index = upLang.lastIndexOf ('-')) > 0)) {
		upLang = upLang.substring (0, index);
		map = (LanguageMap) langMap.get (upLang);
	}
	return map;
}

/**
 * This class represents a set of formatters for a specific language.
 */
private static class LanguageMap
{
/**
 * Map of token-specific alphabetically grouped formatters.
 */
private Map alphabeticFormatters = null;

/**
 * Map of token-specific traditionally grouped formatters.
 */
private Map traditionalFormatters = null;

/**
 * Retrieve the specified formatter.
 */
public NumberFormatter getFormatter (String formatToken, boolean isAlphabetic)
{
	if (isAlphabetic) {
		if (alphabeticFormatters != null) {
			return (NumberFormatter) alphabeticFormatters.get (formatToken);
		}
	}
	else if (traditionalFormatters != null) {
		return (NumberFormatter) traditionalFormatters.get (formatToken);
	}
	return null;
}

/**
 * Map the specified formatter.
 */
public void setFormatter (
		NumberFormatter formatter, String formatToken, boolean isAlphabetic)
{
	if (isAlphabetic) {
		if (alphabeticFormatters == null) {
			alphabeticFormatters = new HashMap ();
		}
		alphabeticFormatters.put (formatToken, formatter);
	}
	else {
		if (traditionalFormatters == null) {
			traditionalFormatters = new HashMap ();
		}
		traditionalFormatters.put (formatToken, formatter);
	}
}
}
}
