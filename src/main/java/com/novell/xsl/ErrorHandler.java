package com.novell.xsl;

/**
 * Receives the errors and warnings reported while a stylesheet is loaded
 * or applied.  A client may register its own implementation with
 * Stylesheet.setErrorHandler; DefaultErrorHandler is used otherwise.
 * <p>
 */
public interface ErrorHandler
{
	/**
	 * Report an error.  An implementation that throws aborts the load or
	 * transformation in progress.
	 *
	 * @param message the text of the error.
	 * @throws XSLException to stop processing.
	 */
	public void error (String message) throws XSLException;

	/**
	 * Report a warning; processing continues.
	 *
	 * @param message the text of the warning.
	 */
	public void warning (String message);
}
