package com.novell.xsl;

import com.novell.io.EncodingStreamWriter;
import com.novell.util.URIResolver;
import com.novell.xml.dom.DOMUtil;
import com.novell.xml.dom.DOMWriter;
import com.novell.xml.dom.DocumentFactory;
import com.novell.xml.dom.DocumentImpl;
import com.novell.xml.parser.SAXParserImpl;
import com.novell.xml.parser.XMLParser;
import com.novell.xml.sax.SAXWriter;
import com.novell.xml.util.XMLUtil;
import com.novell.xml.util.XmlWriter;
import com.novell.xsl.debug.Trace;
import com.novell.xsl.extensions.ECMAScriptFunction;
import com.novell.xsl.result.DOMResultHandler;
import com.novell.xsl.result.SAXResultHandler;
import com.novell.xsl.result.SerializerOptions;
import com.novell.xsl.util.Timer;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.TreeMap;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Main class used when Novell XSLT Processor is invoked from the command line.
 *
 * <pre>
 * Usage: java com.novell.xsl.nxsl [OPTION] [URI1] [URI2]
 *   Process the XML destribed by URI1 using an XSL stylesheet described by URI2.
 *   If only a URI1 is specified, then the stylesheet is part of URI1.
 * Options:"
 *   -d                    Dump the stylesheet (after parsing), then exit.
 *   -d{N=1-4}             Debug: Print diagnostic information to System.err
 *   -debug                Wait for System.in to receive a newline before processing
 *   -e                    Suppress XSLException errors messages.
 *   -e1                   Redirect System.err to System.out.
 *   -es URI               Evaluate a ECMAScript file URI as the scope for the
 *                         stylesheet
 *   -o URI                Place XSL output in the file described by URI
 *   -p name expression    Set a global stylesheet parameter on the command line.
 *   -r {SAX|DOM}          Use SAX or DOM result handler object (default: use serializer)
 *   -t                    Output parsing/processing time
 *   -v                    Output version of program
 *   -w                    Suppress XSLException warning messages
 *   -usebroken            Use \"broken\" version of XSLT.
 * </pre>
 *
 */
public class nxsl {
	// Identifiers for the different times used
	private static final int TIMES_SOURCE_PARSE = 0;
	/**
	 * These are indices into times. TIMES_ARRAY_SIZE must stay one more than the largest index.
	 */
	private static final int TIMES_XSL_PARSE = 1;
	private static final int TIMES_COMPILE = 2;
	private static final int TIMES_PROCESS = 3;
	private static final int TIMES_TOTAL = 4;
	private static final int TIMES_ARRAY_SIZE = 5;

	// Property IDs from nxsl_messages.properties
	private static final int USAGE_MESSAGE_COUNT = 19;
	private static final String STYLESHEET_REQUIRED = new String("e1");
	private static final String PARSE_ERRORS = new String("e2");
	private static final String TOO_MANY_FILENAMES = new String("e3");
	private static final String FILENAME_REQUIRED = new String("e4");
	private static final String VERSION_MSG = new String("e5");
	private static final String UNRECOGNIZED_OPTION = new String("e6");
	private static final String SOURCE_DOC_REQUIRED = new String("e7");
	private static final String DOM2_NAMESPACES = new String("e9");
	private static final String URI_REQUIRED = new String("e10");
	private static final String TIMER_HEADER = new String("tm1");
	private static final String TIMER_PARSE = new String("tm2");
	private static final String TIMER_COMPILE = new String("tm3");
	private static final String TIMER_PROCESS = new String("tm4");
	private static final String TIMER_TOTAL = new String("tm5");

	/**
	 * Main routine used when Novell XSLT Processor is invoked from the command line.
	 * @param args Command line
	 */
	public static void main(String[] args) {
		nxsl instance = new nxsl();
		instance.instanceMain(args);
	}


	private void instanceMain(String[] args) {
		xmlParser = new SAXParserImpl();
		try {
			parseCommandLine(args);

			if (redirectErrors) {
				System.setErr(System.out);
			}

			if (waitForDebugger) {
				System.out.println("Press enter to continue");
				try {
					System.in.read();
				}
				catch (Exception e) {
				}
			}

			if (printTimes) {
				times = new long[TIMES_ARRAY_SIZE];
				timer = new Timer();
			}

			if (stylesheetScripts != null) {
				stylesheetProperties = new TreeMap();
				stylesheetProperties.put("com.novell.xsl.extensions.ECMAScriptFunction.scope",
					ECMAScriptFunction.evaluateCommandLineScripts(stylesheetScripts, null));
			}

			if (xslFilename != null) {
				constructStylesheet(xslFilename);
			}

			// If -r SAX is used, the document will always be constructed with SAX
			Document xmlDoc = null;
			// With -r SAX the source is never parsed into a DOM here, so xmlDoc stays null. An
			// embedded stylesheet therefore cannot be loaded, and a separate stylesheet URI is
			// needed for the SAX path.
			if (!forceSAX)
				xmlDoc = constructSource(xmlFilename);

			// Can't construct stylesheet until we are sure we don't use SAX parsing
			if ((xslFilename == null) && (xmlDoc != null)) {
				// No separate stylesheet URI was given, so the stylesheet is read from the source
				// document itself. This must come after constructSource, because the stylesheet
				// only exists once that document is parsed.
				stylesheet = new Stylesheet(stylesheetProperties);
				stylesheet.setBrokenMode(brokenMode);
				// -e and -w apply here as in constructStylesheet.
				DefaultErrorHandler errorHandler = new DefaultErrorHandler();
				errorHandler.setLogErrors(!suppressErrors);
				errorHandler.setLogWarnings(!suppressWarnings);
				stylesheet.setErrorHandler(errorHandler);
				stylesheet.loadFromSource(xmlDoc, xmlFilename);
				if (!stylesheet.isLoaded())
					commandLineError(STYLESHEET_REQUIRED, null);
			}

			if (traceLevel != 0) {
				Trace.setPrintWriter(new PrintWriter(System.err, true));
				Trace.setTraceLevel(traceLevel);
			}

			OutputStream outStream;
			PrintWriter out;
			if (resultFilename == null) {
				outStream = System.out;
				out = new PrintWriter(outStream);
			}
			else {
				outStream = new FileOutputStream(resultFilename);
				out = new PrintWriter(new BufferedOutputStream(outStream));
			}

			// With -d the stylesheet is dumped instead of being run. Parameters, result handlers
			// and timings are all skipped.
			if (dumpStylesheet) {
				stylesheet.dump(out);
			}
			else {
				if (stylesheetParms != null)
					for (Iterator it = stylesheetParms.iterator(); it.hasNext(); ) {
						StylesheetParm parm = (StylesheetParm)it.next();
						stylesheet.setParameter(parm.getQName(), parm.getExpression());
					}

				if (forceDOM)
					stylesheet.setResultHandler(new DOMResultHandler(DocumentFactory.newDocument()));
				else
					if (forceSAX) {
						// Do not use the serializer stream, but create a SAXWriter for the
						//   purpose of serialization
						SAXResultHandler resultHandler = new SAXResultHandler(stylesheet);
						InputSource inputSource = new InputSource(xmlFilename);
						SerializerOptions options = stylesheet.getSerializerOptions();
						String encoding[] = new String[1];
						Writer writer = setupOutputWriter(encoding, options, outStream);
						SAXWriter serializer = new SAXWriter(resultHandler, inputSource, writer);
						setupXmlWriter(serializer, encoding[0], options);
						resultHandler.setDocumentHandler(serializer);
						serializer.write();
						serializer.flush();
					}
					else
						stylesheet.setSerializerStream(outStream);

				// Don't bother doing the transform if we are going direct to SAX result handler
				if (!forceSAX)
					stylesheet.process(xmlDoc, new URL(xmlFilename), alreadyStripped);

				// This lap covers the transform, or the SAX write for -r SAX. The DOM
				// serialization that follows counts only in the total.
				if (printTimes)
					times[TIMES_PROCESS] = timer.getLapTime();

				if (forceDOM) {
					// With -r DOM the transform builds a result tree, which is serialized here
					// after an optional namespace consistency check. The serializer stream is not
					// used on this path.
					Document result = ((DOMResultHandler)stylesheet.getResultHandler()).getDocument();
					if (!suppressErrors && !DOMUtil.checkNamespacesAgree(result))
						showError(DOM2_NAMESPACES);

					// Create a DOMWriter for the purpose of serializing the result DOM tree.
					// Do this instead of using the serializer stream.
					SerializerOptions options = stylesheet.getSerializerOptions();
					String encoding[] = new String[1];
					Writer writer = setupOutputWriter(encoding, options, outStream);
					DOMWriter serializer = new DOMWriter(result, writer);
					setupXmlWriter(serializer, encoding[0], options);
					serializer.write();
					serializer.flush();
				}

				if (printTimes) {
					times[TIMES_TOTAL] = timer.getTotalTime();
					showMessage(TIMER_HEADER, null);
					// For timer messages, insert info prior to printing
					showMessage(TIMER_PARSE, new String[] {timer.millisToString(times[TIMES_SOURCE_PARSE]), xmlFilename});
					showMessage(TIMER_PARSE, new String[] {timer.millisToString(times[TIMES_XSL_PARSE]), xslFilename});
					showMessage(TIMER_COMPILE, new String[] {timer.millisToString(times[TIMES_COMPILE])});
					showMessage(TIMER_PROCESS, new String[] {timer.millisToString(times[TIMES_PROCESS])});
					showMessage(TIMER_TOTAL, new String[] {timer.millisToString(times[TIMES_TOTAL])});
				}
			}

			// Do not close out, (and out which uses outStream) cuz output to System.out will be closed
			out.flush();
		}
		catch (IOException e) {
			// Errors go to System.out, so they still appear when System.err is not captured.
			System.out.println(e);
		}
		catch (XSLException e) {
			if (e.isError())
				System.out.println(e);
			else
				System.out.println(e.getMessage());
		}
	}


	/**
	 * If a stylesheet has been loaded into memory from the command line, then
	 * this input document will be parsed with an SAX to DOM Converter. Then this will
	 * be stripped. We assume that nxsl might be used to test stylesheets that
	 * strip whitespace nodes without ever using XSL:STRIP on the source document.
	 */
	private Document constructSource(String xmlFilename)
	throws IOException {
		// When a stylesheet was already compiled from a separate URI, the source is built through
		// a stripping converter using the stylesheet's strip list. The process step is then told
		// the tree is already stripped, so it does not strip again.
		if (stylesheet != null) {
			((SAXParserImpl)xmlParser).setConverter(new SAXtoDOMStrip(DocumentImpl.newDocument(), stylesheet.getStripList()));
			alreadyStripped = true;
		}
		Document xmlDoc = xmlParser.parse(xmlFilename);
		if (printTimes)
			times[TIMES_SOURCE_PARSE] = timer.getLapTime();
		// A source parse error reports the messages on System.err and exits with status 1. The
		// caller never sees a partial document.
		if (xmlParser.anyErrors()) {
			showError(PARSE_ERRORS, xmlFilename);
			xmlParser.reportErrorMsgs(System.err);
			System.exit(1);
		}

		// Detaches the stripping converter so that later parses through the same parser build
		// ordinary, unstripped trees.
		if (stylesheet != null)
			((SAXParserImpl)xmlParser).setConverter(null);

		return xmlDoc;
	}


	/**
	 * Parses the stylesheet document, records its parse time, and compiles it into a Stylesheet
	 * whose error handler follows -e and -w. A parse error reports the messages and exits with
	 * status 1.
	 */
	private void constructStylesheet(String xslFilename)
	throws XSLException, IOException {
		Document xslDoc = xmlParser.parse(xslFilename);

		if (printTimes)
			times[TIMES_XSL_PARSE] = timer.getLapTime();
		if (xmlParser.anyErrors()) {
			showError(PARSE_ERRORS, xslFilename);
			xmlParser.reportErrorMsgs(System.out);
			System.exit(1);
		}

		DefaultErrorHandler errorHandler = new DefaultErrorHandler();
		errorHandler.setLogErrors(!suppressErrors);
		errorHandler.setLogWarnings(!suppressWarnings);

		DefaultMessageHandler messageHandler = new DefaultMessageHandler();

		stylesheet = new Stylesheet(stylesheetProperties);
		stylesheet.setBrokenMode(brokenMode);
		stylesheet.setErrorHandler(errorHandler);
		stylesheet.setMessageHandler(messageHandler);
		if (xslDoc != null) {
			stylesheet.setBaseURI(xslFilename);
			stylesheet.load(xslDoc);
		}

		if (printTimes)
			times[TIMES_COMPILE] = timer.getLapTime();
	}


	/**
	 * Chooses a writer for the encoding in the xsl:output options and reports the encoding
	 * actually used through actualEncoding[0]. The default is UTF-8 when the options are absent or
	 * the encoding is empty. If EncodingStreamWriter rejects the encoding, OutputStreamWriter is
	 * tried. If both reject it, UTF-8 is used.
	 */
	private Writer setupOutputWriter(String actualEncoding[], SerializerOptions options, OutputStream outStream)
	throws UnsupportedEncodingException {
		Writer writer;
		try {
			if (options == null || options.getEncoding() == null || options.getEncoding().length() <= 0) {
				writer = new EncodingStreamWriter(outStream, "UTF-8");
				actualEncoding[0] = ((EncodingStreamWriter)writer).getEncoding();
			}
			else
				try {
					writer = new EncodingStreamWriter(outStream, options.getEncoding());
					actualEncoding[0] = ((EncodingStreamWriter)writer).getEncoding();
				}
				catch (UnsupportedEncodingException e) { // In case EncodingStreamWriter fails to find converter
					writer = new OutputStreamWriter(outStream, options.getEncoding());
					actualEncoding[0] = ((OutputStreamWriter)writer).getEncoding();
				}
		}
		catch (UnsupportedEncodingException e) { // In case the requested encoding is not supported at all
			writer = new EncodingStreamWriter(outStream, "UTF-8");
			actualEncoding[0] = ((EncodingStreamWriter)writer).getEncoding();
		}
		return writer;
	}


	/**
	 * Copies the xsl:output settings onto the serializer. The encoding set is the one the writer
	 * really uses, so a declared encoding matches the bytes written.
	 */
	private void setupXmlWriter(XmlWriter serializer, String actualEncoding, SerializerOptions options) {
		serializer.setEncoding(actualEncoding);

		if (options != null) {
			serializer.setWriteDeclaration(options.getDeclaration());
			serializer.setIndent(options.getIndent());
			serializer.setStandalone(options.getStandalone());
			serializer.setDoctypeSystem(options.getDoctypeSystem());
			serializer.setDoctypePublic(options.getDoctypePublic());
			serializer.setCdataSectionElements(options.getCdataSectionElements());
		}
	}


	private void parseCommandLine(String[] args)
	throws MalformedURLException {
		int[] argIndex = null;
		String base = XMLUtil.filenameToURL(".").toString();

		for (int i = 0; i < args.length; i++) {
			// Positional arguments fill the source URI first and the stylesheet URI second. A
			// third positional argument is an error.
			if (args[i].charAt(0) != '-')
				if (xmlFilename == null)
					xmlFilename = args[i];
				else
					if (xslFilename == null)
						xslFilename = args[i];
					else
						commandLineError(TOO_MANY_FILENAMES, null);
			else if (args[i].equals("-d"))
				dumpStylesheet = true;
			else if (args[i].equals("-d1"))
				traceLevel = 1;
			else if (args[i].equals("-d2"))
				traceLevel = 2;
			else if (args[i].equals("-d3"))
				traceLevel = 3;
			else if (args[i].equals("-d4"))
				traceLevel = 4;
			else if (args[i].equals("-debug"))
				waitForDebugger = true;
			else if (args[i].equals("-e"))
				suppressErrors = true;
			else if (args[i].equals("-e1"))
				redirectErrors = true;
			else if (args[i].equals("-es")) {
				// -es may repeat, and each script URI is resolved against the current directory.
				if (i + 1 < args.length) {
					if (stylesheetScripts == null) {
						stylesheetScripts = new ArrayList();
						argIndex = new int[1];
					}
					stylesheetScripts.add(URIResolver.resolveURI(args[++i], base));
				}
				else
					commandLineError(URI_REQUIRED, new Object[] {"-es"});
			}
			else if (args[i].equals("-o")) {
				if (i + 1 < args.length)
					resultFilename = args[++i];
				else
					commandLineError(FILENAME_REQUIRED, null);
			}
			else if (args[i].equals("-p")) {
				if (stylesheetParms == null) {
					stylesheetParms = new ArrayList();
					argIndex = new int[1];
				}
				// Hands the index of -p to parseStylesheetParm. The index comes back pointing at
				// the expression argument, so the loop's i++ then moves past both values.
				argIndex[0] = i;
				try {
					stylesheetParms.add(parseStylesheetParm(args, argIndex));
				}
				catch (XSLException e) {
					commandLineError(e.getMessage(), null);
				}
				i = argIndex[0];
			}
			else if (args[i].equals("-r")) {
				if (i+1 < args.length) {
					i++;
					// Any value other than DOM or SAX is silently ignored, so the serializer stays
					// the default.
					if (args[i].equals("DOM"))
						forceDOM = true;
					else if (args[i].equals("SAX"))
						forceSAX = true;
				} else
					commandLineError(null, null);
			}
			else if (args[i].equals("-t"))
				printTimes = true;
			else if (args[i].equals("-v")) {
				showMessage(VERSION_MSG, new String[] {"Novell XSLT Processor", "2.00.10"});
				System.exit(0);
			}
			else if (args[i].equals("-w"))
				suppressWarnings = true;
			else if (args[i].equals("-usebroken"))
				brokenMode = true;
			else
				commandLineError(UNRECOGNIZED_OPTION, new String[] {args[i]});
		}

		// No arguments at all prints only the usage text. Options given without a source URI
		// report a missing source document.
		if (args.length == 0)
			commandLineError(null, null);
		else
			if (xmlFilename == null)
				commandLineError(SOURCE_DOC_REQUIRED, null);

		// Both URIs are resolved against the current directory. For example, "a.xml" becomes a URL
		// under the working directory's file URL.
		xmlFilename = URIResolver.resolveURI(xmlFilename, base);
		if (xslFilename != null)
			xslFilename = URIResolver.resolveURI(xslFilename, base);
	}

	private static StylesheetParm parseStylesheetParm(String[] args, int[] argIndex)
	throws XSLException {
		try {
			// First element of argIndex identifies index of -p
			int i = argIndex[0];
			// Takes the name and the expression after -p. If either is missing, the array overrun
			// is turned into an XSLException.
			String name = args[++i];
			String arg = args[++i];
			argIndex[0] = i;
			return new StylesheetParm(name, arg);
		}
		catch (ArrayIndexOutOfBoundsException e) {
			throw new XSLException("Bad -p syntax");
		}
	}


	/**
	 * Prints the keyed message if one is given, then usage lines u1 through u19, then exits with
	 * status 1. It never returns normally, although callers are written as if it might.
	 */
	private static void commandLineError(String key, Object[] parms) {
		if (key != null)
			System.err.println(constructMessage(key, parms));

		String usageBase = "u";
		for (int i = 1; i <= USAGE_MESSAGE_COUNT; i++) {
			String usageMsg = usageBase + i;
			System.err.println(constructMessage(usageMsg, null));
		}
		System.exit(1);
	}


	/**
	 * Print an error message
	 *
	 * @param key message store key
	 */
	public static void showError(String key) {
		System.err.println(constructMessage(key, null));
	}


	/**
	 * Print an error message
	 *
	 * @param key message store key
	 * @param parm0 message parameter
	 */
	public static void showError(String key, String parm0) {
		System.err.println(constructMessage(key, new String[] {parm0}));
	}


	/**
	 * Print a message
	 *
	 * @param key message store key
	 */
	public static void showMessage(String key, Object[] parms) {
		System.out.println(constructMessage(key, parms));
   }


	/**
	 * Build a message
	 *
	 * @param key message store key
	 */
	public static String constructMessage(String key, Object[] parms) {
		// A key missing from the bundle is returned as the message text itself, so literal text
		// such as an exception message can be passed as a key. Parameters are formatted only when
		// the key is found.
		ResourceBundle bundle = ResourceBundle.getBundle("com.novell.xsl.nxsl_messages");
		try {
			key = bundle.getString(key);
		}
		catch (MissingResourceException e) {
			return key;
		}

		return parms == null ? key : MessageFormat.format(key, parms);
	}


	private static class StylesheetParm {
		private String qName;
		private String expString;

		/**
		 * Create Stylesheet parameter.
		 * @param qName Qualified name of the stylesheet parameter
		 * @param expString The expression in string format that identifies the stylesheet
		 * parameter's value
		 */
		public StylesheetParm(String qName, String expString) {
			this.qName = qName;
			this.expString = expString;
		}

		/**
		 * Returns qualified name of the stylesheet parameter.
		 * @return qualified name
		 */
		public String getQName() {return qName;}

		/**
		 * Returns expression representing the stylesheet parameter's value.
		 * @return expression string
		 */
		public String getExpression() {return expString;}

	}

	boolean dumpStylesheet = false;
	int traceLevel = 0;
	boolean suppressErrors = false;
	boolean redirectErrors = false;
	boolean suppressWarnings = false;
	boolean printTimes = false;
	boolean forceDOM = false;
	boolean forceSAX = false;
	String xmlFilename = null;
	String xslFilename = null;
	String resultFilename = null;
	List stylesheetParms = null;
	long[] times = null;
	Timer timer = null;
	XMLParser xmlParser;
	Stylesheet stylesheet = null;
	boolean alreadyStripped = false;
	boolean waitForDebugger = false;
	boolean brokenMode = false;
	List stylesheetScripts = null;
	Map stylesheetProperties = null;
}
