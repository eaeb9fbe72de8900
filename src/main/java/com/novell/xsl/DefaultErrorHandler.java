package com.novell.xsl;

import java.io.PrintWriter;

/**
 * Default ErrorHandler.  This implementation writes
 * warnings and errors using System.err.  It counts warnings and
 * errors, keeping track of totals.
 * <p>
 */
public class DefaultErrorHandler implements ErrorHandler
{
	/**
	 * null constructor
	 */
	public DefaultErrorHandler ()
	{
		createOutput ();
	}

	/**
	 * Construct a DefaultErrorHandler with a PrintWriter.
	 */
	public DefaultErrorHandler (PrintWriter output)
	{
		this.output = output;
	}

	/**
	 * Return the total number of errors passed to the error handler.
	 */
	public int getErrorCount ()
	{
		return errorCount;
	}
	/**
	 * Return the total number of warnings passed to the error handler.
	 */
	public int getWarningCount ()
	{
		return warningCount;
	}
	/**
	 * Reset both the error and warning counts.
	 */
	public void resetCounts ()
	{
		// Only the counts are cleared; the logging flags and output writer stay as they are.
		errorCount = 0;
		warningCount = 0;
	}
	/**
	 * Tell the ErrorHandler whether or not to write error messages.
	 */
	public void setLogErrors (boolean logErrors)
	{
		this.logErrors = logErrors;
	}
	/**
	 * Tell the ErrorHandler whether or not to write warning messages.
	 */
	public void setLogWarnings (boolean logWarnings)
	{
		this.logWarnings = logWarnings;
	}

	/**
	 * When an error occurs, this method is invoked.
	*/
	public void error (String message) throws XSLException
	{
		// The count grows even when logging is off, so totals cover every reported error.
		errorCount++;
		if (logErrors)
		{
			// The message fills the parameter of the error prologue template; a key missing from
			// the bundle is printed as the key itself.
			String msg = XSLException.constructMessage (XSLException.ERROR_PROLOGUE, new String []{message});
			output.println (msg);
			// Flushed after each message so nothing stays in the writer's buffer.
			output.flush ();
		}
	}

	/**
	 * When a warning occurs, this method is invoked.
	 */
	public void warning (String message)
	{
		warningCount++;
		if (logWarnings)
		{
			String msg = XSLException.constructMessage (XSLException.WARNING_PROLOGUE, new String []{message});
			output.println (msg);
			output.flush ();
		}
	}

	//------------------------------------------------------
	// utility methods
	//------------------------------------------------------

	private void createOutput ()
	{
		// The no-argument constructors write to System.err through this writer.
		output = new java.io.PrintWriter (System.err);
	}

	//------------------------------------------------------
	// members
	//------------------------------------------------------

	private boolean logErrors = true;
	private boolean logWarnings = true;

	private PrintWriter output;

	private int errorCount = 0;
	private int warningCount = 0;
}
