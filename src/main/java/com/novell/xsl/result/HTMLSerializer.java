/*
 * Turns a stream of result events (start element, text, processing instruction) into HTML text on
 * the writer inherited from XMLSerializer, while elements outside the HTML set fall back to XML
 * form. Each constructor first builds static lookup tables shared by all instances. closeStartTag
 * is the central step: it decides per element whether the element counts as HTML (no namespace and
 * a name in htmlElements, ignoring case), then picks the attribute style and how the tag is
 * closed. Text goes through encodeHTML, attribute values through writeHTMLattribute or
 * writeURIattribute, and a script/style flag is saved and restored with pushState and popState on
 * the inherited stateStack.
 */
package com.novell.xsl.result;

import com.novell.io.CharEncoder;
import com.novell.io.CharEncodingException;
import com.novell.xml.util.ExpandedQName;
import com.novell.xml.util.XMLUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Serializer for the HTML output method.
 * <P>
 * Elements recognized as HTML get HTML treatment (empty elements,
 * minimized and URI attributes, character entities); everything else
 * is written as XML.
 */
public class HTMLSerializer
	extends XMLSerializer
{
	//
	// PUBLIC API
	//

	public HTMLSerializer ()
	{
		super();
		// Builds the shared tables on first construction; every later call returns at once because
		// setup is already true.
		staticSetup ();
	}

	public HTMLSerializer (OutputStream out)
	{
		super(out);
		// Same table setup as the no-argument constructor, so both paths can look up elements and
		// entities.
		staticSetup ();
	}

	@Override
	public void startDocument ()
		throws ResultException
	{
		// The writer is set up before the state reset so that later writes have a target;
		// initState also clears htmlNoEscape and may turn indenting on.
		initWriter ();
		initState ();
		// Raised for each new document; writeDTD still writes nothing unless a public or system ID
		// is configured.
		forceDTD = true;
	}

	@Override
	public void startElement (String name, String namespaceURI)
		throws IllegalNameException, IllegalNodeException, ResultException
	{
		// The base class handles the tag itself; the name test runs afterwards and ignores both
		// case and namespace, so SCRIPT or Style in any namespace also stops escaping.
		super.startElement (name, namespaceURI);
		if (name.equalsIgnoreCase ("script") || name.equalsIgnoreCase ("style"))
			htmlNoEscape = true;
	}

	@Override
	public void characters (String data)
		throws IllegalNodeException, ResultException
	{
		try  {
                        // Setting children before closeStartTag makes the pending start tag end
                        // with '>' instead of being minimized or given an immediate end tag.
                        children = true;
                        closeStartTag ();
                        // Raw output takes priority over CDATA, and CDATA over entity escaping;
                        // inside script or style the text is written exactly as given.
                        if (noEscape || htmlNoEscape)
				writer.write (data);
			else if (cdataOutput)
                                XMLUtil.encodeAsCData (writer, data);
                        else
                                encodeHTML (data, null, false);
                        // The 3 matches the DOM text node type and is the previous-node value that
                        // the next processing instruction passes to injectWhitespace.
                        nodeType = 3;	// text node
		}
                catch (IOException exc)  {
                        throw new ResultException (exc);
                }
	}

	@Override
	public void processingInstruction (String target, String value)
		throws IllegalNameException, IllegalNodeException, ResultException
	{
		try  {
                        // The target is checked before anything is written, so a bad name leaves
                        // the output untouched.
                        if (!XMLUtil.isPITarget(target))
                                throw new IllegalNameException ();

			children = true;
                        closeStartTag ();
			// Whitespace is chosen from this node's type (7) and the type of the node written
			// before it.
			injectWhitespace (7, nodeType);
                        writer.write ("<?");
                        writer.write (target);
                        // A null or empty value writes no trailing space, so target "x" with no
                        // value gives "<?x>".
                        if (value != null  &&  value.length() > 0)  {
                                writer.write (' ');
				writer.write (value);
			}
                        // HTML processing instructions end with a plain '>' rather than "?>", so
                        // target "x" with value "y" gives "<?x y>".
                        writer.write (">");
                        nodeType = 7;	// processing instruction node
		}
		catch (IOException exc)  {
			throw new ResultException (exc);
		}
	}

	//
	// INTERNALS
	//

	private CharEncoder utf8Encoder = null;
	/**
	 * True while inside a script or style element; reset by initState and saved on the state stack
	 * by pushState.
	 */
	private boolean htmlNoEscape = false;

	@Override
	protected void writeDTD (String rootName)
		throws IOException
        {
                // Both IDs come from the output options; an empty string counts the same as a
                // missing one.
                String id = options.getDoctypePublic ();
                String sid = options.getDoctypeSystem ();

		// No DOCTYPE is written unless a public or
		// system ID was specified.

		if ((id == null  ||  id.length() == 0)
		&& (sid == null  ||  sid.length() == 0))
			return;

		// The root name passed in plays no part; the document type name is always HTML.
		writer.write ("<!DOCTYPE HTML");

		if (id != null  &&  id.length() > 0)  {
			writer.write (" PUBLIC ");
			// An ID holding '"' is wrapped in single quotes; otherwise double quotes are used.
			// With public ID p and system ID s the result is <!DOCTYPE HTML PUBLIC "p" "s">.
			char q = (id.indexOf('"') == -1) ? '"' : '\'';
			writer.write (q);
			writer.write (id);
			writer.write (q);
			// With only a public ID given, no system ID is written.
			if (sid != null  &&  sid.length() > 0)  {
				writer.write (' ');
				q = (sid.indexOf('"') == -1) ? '"' : '\'';
				writer.write (q);
				writer.write (sid);
				writer.write (q);
			}
                }
                else if (sid != null  &&  sid.length() > 0)  {
                        // With only a system ID s the result is <!DOCTYPE HTML SYSTEM "s">.
                        writer.write (" SYSTEM ");
			char q = (sid.indexOf('"') == -1) ? '"' : '\'';
                        writer.write (q);
                        writer.write (sid);
                        writer.write (q);
                }
		else
			writer.write (" PUBLIC \"-//W3C//DTD HTML 4.0//EN\" \"http://www.w3.org/TR/REC-html40/strict.dtd\"");

		writer.write (">");
        }

	protected void writeMeta ()
		throws IOException
        {
                // With no media type and encoding UTF-8 this writes <META
                // http-equiv="Content-Type" content="text/html; charset=UTF-8">, with no closing
                // slash because it is HTML.
                writer.write ("<META http-equiv=\"Content-Type\" content=\"");
                if (options.getMediaType() == null  ||  options.getMediaType().length() == 0)
			writer.write ("text/html");
                else
	                writer.write (options.getMediaType());
		writer.write ("; charset=");
                // actualEncoding is the encoding the inherited writer really uses, so the declared
                // charset matches the bytes written.
                writer.write (actualEncoding);
		writer.write ("\">");
        }

	@Override
	protected void closeStartTag ()
		throws IOException, ResultException
	{
		// characters and processingInstruction call this for every node, so it must be a no-op
		// once the tag is already closed.
		if (! startTagOpen)
			return;		// shortcut

		// Cleared first so the writes below, and any nested call, do not close the same tag twice.
		startTagOpen = false;
		// Decided per element from its name, and read later by characters when choosing CDATA
		// output.
		cdataOutput = useCdataOutput (elementName);
		ExpandedQName name = getExpandedName (elementName, false);
		// A name only counts as HTML when it has no namespace; the set lookup ignores case through
		// NoCaseComparator, so "TD" and "td" both match.
		boolean recognizeHTML =
			(name.getNamespaceName().isEmpty())
			&& htmlElements.contains (name.getLocalPart());
		if (recognizeHTML)
			outputHTMLAttributes ();
		else
			for (int i=0; i<attributeNames.size(); i++)
				outputXMLAttribute ((ExpandedQName) attributeNames.get(i), (String) attributeValues.get(i));

		// The HEAD test uses the raw element name, ignoring case, and only applies to recognized
		// HTML elements.
		boolean head = recognizeHTML  &&  elementName.equalsIgnoreCase ("HEAD");
		// A tag with children, a HEAD, or an HTML empty element ends with '>' only: <br> stays
		// <br>, while a childless <p> becomes <p></p> and a childless foreign <x/> stays
		// minimized.
		if (children  ||  head
		|| (recognizeHTML  &&  emptyElements.contains (elementName)))
			writer.write ('>');
		else if (recognizeHTML)  {
			// HTML: require <e></e>, not <e/>
			writer.write ("></");
			writer.write (elementName);
			writer.write ('>');
		}
		else
			writer.write ("/>");

		// An HTML HEAD element always gets a META tag
		// declaring the content type and charset, inside it even when it has no children.
		if (head)  {
			// The META tag follows the HEAD start tag directly, each step preceded by
			// injectWhitespace with element types for both arguments.
			injectWhitespace (1, 1);
                        writeMeta ();
			// A HEAD without children got only '>' above, so its end tag is written here, after
			// the META: <HEAD><META ...></HEAD>.
			if (! children)  {
				injectWhitespace (1, 1);
				writer.write ("</");
				writer.write (elementName);
				writer.write ('>');
			}
                }
	}

	protected void outputHTMLAttributes ()
		throws IOException
	{
		// attributeNames and attributeValues are parallel lists; index i of one matches index i of
		// the other.
		for (int i=0; i<attributeNames.size(); i++) {
			ExpandedQName name = (ExpandedQName) attributeNames.get(i);
			// Attributes in a namespace keep XML form even on an HTML element.
			if (!name.getNamespaceName().isEmpty())
				outputXMLAttribute (name, (String) attributeValues.get(i));
			else {
				writer.write (' ');
				String aname = name.getLocalPart();
				writer.write (aname);
				// A minimized attribute is written as its bare name and its value is dropped
				// whatever it holds, so checked="checked" becomes checked.
				if (! minimizedAttributes.contains (aname)) {
					writer.write ('=');
					// URI-valued attributes are %-escaped, and all other attributes are
					// entity-escaped inside quotes.
					if (uriAttributes.contains (aname))
						writeURIattribute ((String) attributeValues.get(i));
					else
						writeHTMLattribute ((String) attributeValues.get(i));
				}
			}
		}
	}

	/**
	 * Pick the quote from the value's content. If it holds both quote kinds or a newline, it is
	 * double-quoted and each '"' is written as &#x22; and each newline as &#xa;. If it holds only
	 * '"', it is single-quoted so no double quote needs escaping.
	 */
	protected void writeHTMLattribute (String aval)
		throws IOException
	{
		// Pick a quote character that does not occur in the
		// value; newlines and clashing quotes are written as
		// character references.
		boolean containsDQ = aval.indexOf('"') != -1;
		boolean containsSQ = aval.indexOf('\'') != -1;
		boolean containsNL = aval.indexOf('\n') != -1;

		// Example: the value it's "x" holds both quote kinds, so it is written as "it's
		// &#x22;x&#x22;".
		if ((containsDQ  &&  containsSQ)  ||  containsNL) {
			writer.write ('"');
			encodeHTML (aval, "\"\n", true);
			writer.write ('"');
		}
		else if (containsDQ) {
			writer.write ('\'');
			encodeHTML (aval, "'\n", true);
			writer.write ('\'');
		}
		else {
			writer.write ('"');
			encodeHTML (aval, "\n", true);
			writer.write ('"');
		}
	}

	// Escapes markup characters; characters in specials are
	// written as hex character references.
	protected void encodeHTML (String data, String specials, boolean isAttribute)
		throws IOException
	{
		// An empty string writes nothing, and the surrounding quotes written by the caller remain.
		if (data.length() == 0)
			return;

		for (int i=0; i<data.length(); i++) {
			char ch = data.charAt (i);
			// In attribute values an '&' directly followed by '{' is written as is. In text every
			// '&' becomes &amp;.
			if (ch == '&'
			&& (! isAttribute  ||  i + 1 == data.length()  ||  data.charAt (i + 1) != '{'))
				writer.write ("&amp;");
			else if (ch == '<'  &&  ! isAttribute)
				writer.write ("&lt;");
			else if (specials != null  && specials.indexOf (ch) != -1)  {
				writer.write ("&#x");
				writer.write (Integer.toHexString ((int)ch));
				writer.write (';');
			}
			else if (0x0001 <= ch  &&  ch <= 0x007f)
				writer.write (ch);
			else if (0xd800 <= ch  &&  ch <= 0xdc00)  {
                                // Pre-increment consumes the trailing surrogate so the loop does
                                // not visit it again.
                                char trail = data.charAt (++i);
                                int char4 = ((ch - 0xd800) << 10) + (trail - 0xdc00) + 0x10000;
				writer.write ("&#x");
                                writer.write (Integer.toHexString (char4));
                                writer.write (';');
			}
			else  {
				// Characters with an HTML 4.0 entity name are written by name, such as U+00E9 as
				// &eacute;, before falling back to the output encoding.
				String name = (String) charEntities.get (new Character (ch));
				if (name != null)  {
					writer.write ('&');
					writer.write (name);
					writer.write (';');
				}
				else
					try  {
						// The writer throws CharEncodingException when the output encoding cannot
						// hold the character, and the value the exception reports is written as a
						// hex reference instead; U+0101 under ISO-8859-1 becomes &#x101;.
						writer.write (ch);
                                	}
                                	catch (CharEncodingException cee)  {
                                		writer.write ("&#x");
                                		int value = cee.getValue ();
                                		writer.write (Integer.toHexString (value));
                                		writer.write (';');
                                		// The loop's i++ passes the character; a value of 0xffff
                                		// or more spans a second char, skipped here.
                                		i += value < 0xffff ? 0 : 1;
                                	}
			}
		}
	}

	/**
	 * URI attribute values are always double-quoted. Printable ASCII other than '"' passes
	 * through, '&' as &amp; unless '{' follows. Anything else, including space, is %-escaped per
	 * UTF-8 byte, so U+00E9 becomes %c3%a9.
	 */
	protected void writeURIattribute (String val)
		throws IOException
	{
		// Characters outside printable ASCII, and the double
		// quote, are written as %-escaped UTF-8 bytes.
		byte[] buffer = new byte [6];	// room for one encoded character
		writer.write ('"');
		for (int i=0; i<val.length(); i++) {
			char ch = val.charAt(i);
			// Only 0x21 to 0x7f pass through, so a space becomes %20 and control characters are
			// escaped as well.
			if (ch <= 0x7f // ascii chars
			&& ch >= 0x21 // space and control chars are excluded
			&& ch != '"') // must be quoted
				writer.write (ch == '&'  &&  (i + 1 == val.length()  ||  val.charAt (i + 1) != '{') ? "&amp;" : String.valueOf (ch));
			else {
				if (utf8Encoder == null)
					utf8Encoder = CharEncoder.getEncoder ("UTF-8");
				// A surrogate pair is encoded as the one character it stands for.
				int cp = val.codePointAt (i);
				// After a surrogate pair the index moves past the low half, so U+1F600 is escaped
				// once as %f0%9f%98%80 rather than as two halves.
				i += Character.charCount (cp) - 1;
				int nb = utf8Encoder.encodeChar (cp, buffer, 0);
				// Each byte is written as '%' and two lowercase hex digits; byte 0x0a gives 0x10a,
				// whose last two digits give %0a.
				for (int b=0; b<nb; b++) {
					writer.write ('%');
					// Masking with 0xff keeps negative byte values from turning into ffffffxx;
					// the 0x100 bit keeps the leading zero of bytes below 0x10.
					writer.write (Integer.toHexString (0x100 | buffer[b] & 0xff).substring (1));
				}
			}
		}
		writer.write ('"');
	}

	@Override
	protected void initState ()
	{
		// The base state is reset first, and the HTML flag is cleared afterwards so it cannot leak
		// from an earlier document.
		super.initState ();
		htmlNoEscape = false;
		// Indenting becomes the default only when the caller left it unset, so an explicit false
		// is kept.
		if (! getOptions().wasIndentSet())
			getOptions().setIndent (true);
	}

	@Override
	protected void doIndent (int margin)
		throws IOException
	{
		// No indentation is written for HTML output.
	}

	@Override
	protected void pushState ()
	{
		super.pushState ();
		// Pushed after the base state so that popState can take it off first; the two methods must
		// mirror this order, or the Boolean cast would pick up a base-class entry.
		stateStack.push (htmlNoEscape ? Boolean.TRUE : Boolean.FALSE);
	}

	@Override
	protected void popState ()
	{
		// Popped before the base class pops its own entries, which undoes pushState in reverse
		// order.
		htmlNoEscape = ((Boolean) stateStack.pop()).booleanValue();
		super.popState ();
	}

	//
	// Table defs
	//   HTML 4.0 elements, attributes and character entities
	//

	private static Collection htmlElements, emptyElements, uriAttributes, minimizedAttributes;
	/**
	 * Maps a Character to its HTML 4.0 entity name; encodeHTML consults it only for characters
	 * outside 0x01 to 0x7f.
	 */
	private static Map charEntities;

	/**
	 * Read and written only while holding gate, so the tables are built exactly once.
	 */
	private static boolean setup = false;
	private static Object gate = new Object ();

	/**
	 * Synchronizing on gate means threads that construct serializers at the same time wait for one
	 * build, and setup is set last so the tables are marked ready only once they are complete.
	 */
	static void staticSetup ()
	{
		synchronized (gate)  {
			if (setup)
				return;

			// One comparator is shared by the four sets, making each lookup ignore case, so "BR"
			// matches "br".
			Comparator comp = new NoCaseComparator ();
			htmlElements = new TreeSet (comp);
			htmlElements.add ("a");
			htmlElements.add ("abbr");
			htmlElements.add ("acronym");
			htmlElements.add ("address");
			htmlElements.add ("applet");
			htmlElements.add ("area");
			htmlElements.add ("b");
			htmlElements.add ("base");
			htmlElements.add ("basefont");
			htmlElements.add ("bdo");
			htmlElements.add ("big");
			htmlElements.add ("blockquote");
			htmlElements.add ("body");
			htmlElements.add ("br");
			htmlElements.add ("button");
			htmlElements.add ("caption");
			htmlElements.add ("center");
			htmlElements.add ("cite");
			htmlElements.add ("code");
			htmlElements.add ("col");
			htmlElements.add ("colgroup");
			htmlElements.add ("dd");
			htmlElements.add ("del");
			htmlElements.add ("dfn");
			htmlElements.add ("dir");
			htmlElements.add ("div");
			htmlElements.add ("dl");
			htmlElements.add ("dt");
			htmlElements.add ("em");
			htmlElements.add ("fieldset");
			htmlElements.add ("font");
			htmlElements.add ("form");
			htmlElements.add ("frame");
			htmlElements.add ("frameset");
			htmlElements.add ("h1");
			htmlElements.add ("h2");
			htmlElements.add ("h3");
			htmlElements.add ("h4");
			htmlElements.add ("h5");
			htmlElements.add ("h6");
			htmlElements.add ("head");
			htmlElements.add ("hr");
			htmlElements.add ("html");
			htmlElements.add ("i");
			htmlElements.add ("iframe");
			htmlElements.add ("img");
			htmlElements.add ("input");
			htmlElements.add ("ins");
			htmlElements.add ("isindex");
			htmlElements.add ("kbd");
			htmlElements.add ("label");
			htmlElements.add ("legend");
			htmlElements.add ("li");
			htmlElements.add ("link");
			htmlElements.add ("map");
			htmlElements.add ("menu");
			htmlElements.add ("meta");
			htmlElements.add ("noframes");
			htmlElements.add ("noscript");
			htmlElements.add ("object");
			htmlElements.add ("ol");
			htmlElements.add ("optgroup");
			htmlElements.add ("option");
			htmlElements.add ("p");
			htmlElements.add ("param");
			htmlElements.add ("pre");
			htmlElements.add ("q");
			htmlElements.add ("s");
			htmlElements.add ("samp");
			htmlElements.add ("script");
			htmlElements.add ("select");
			htmlElements.add ("small");
			htmlElements.add ("span");
			htmlElements.add ("strike");
			htmlElements.add ("strong");
			htmlElements.add ("style");
			htmlElements.add ("sub");
			htmlElements.add ("sup");
			htmlElements.add ("table");
			htmlElements.add ("tbody");
			htmlElements.add ("td");
			htmlElements.add ("textarea");
			htmlElements.add ("tfoot");
			htmlElements.add ("th");
			htmlElements.add ("thead");
			htmlElements.add ("title");
			htmlElements.add ("tr");
			htmlElements.add ("tt");
			htmlElements.add ("u");
			htmlElements.add ("ul");
			htmlElements.add ("var");

			// HTML elements that never get an end tag; closeStartTag ends them with a plain '>'.
			emptyElements = new TreeSet (comp);
			emptyElements.add ("area");
			emptyElements.add ("base");
			emptyElements.add ("basefont");
			emptyElements.add ("br");
			emptyElements.add ("col");
			emptyElements.add ("frame");
			emptyElements.add ("hr");
			emptyElements.add ("img");
			emptyElements.add ("input");
			emptyElements.add ("isindex");
			emptyElements.add ("link");
			emptyElements.add ("meta");
			emptyElements.add ("param");

			// Attributes whose values go through writeURIattribute for %-escaping instead of
			// entity escaping.
			uriAttributes = new TreeSet (comp);
			uriAttributes.add ("action");
			uriAttributes.add ("archive");
			uriAttributes.add ("cite");
			uriAttributes.add ("classid");
			uriAttributes.add ("codebase");
			uriAttributes.add ("data");
			uriAttributes.add ("href");
			uriAttributes.add ("longdesc");
			uriAttributes.add ("profile");
			uriAttributes.add ("src");
			uriAttributes.add ("usemap");

			// Attributes written as their bare name with no value.
			minimizedAttributes = new TreeSet (comp);
			minimizedAttributes.add ("checked");
			minimizedAttributes.add ("declare");
			minimizedAttributes.add ("defer");
			minimizedAttributes.add ("disabled");
			minimizedAttributes.add ("ismap");
			minimizedAttributes.add ("multiple");
			minimizedAttributes.add ("nohref");
			minimizedAttributes.add ("readonly");
			minimizedAttributes.add ("selected");

			// Keys are compared by char value, so a lookup with any Character holding the same
			// char finds the entry.
			charEntities = new TreeMap (new CharComparator ());
			charEntities.put(new Character ('\u00a0'), "nbsp");
			charEntities.put(new Character ('\u00a1'), "iexcl");
			charEntities.put(new Character ('\u00a2'), "cent");
			charEntities.put(new Character ('\u00a3'), "pound");
			charEntities.put(new Character ('\u00a4'), "curren");
			charEntities.put(new Character ('\u00a5'), "yen");
			charEntities.put(new Character ('\u00a6'), "brvbar");
			charEntities.put(new Character ('\u00a7'), "sect");
			charEntities.put(new Character ('\u00a8'), "uml");
			charEntities.put(new Character ('\u00a9'), "copy");
			charEntities.put(new Character ('\u00aa'), "ordf");
			charEntities.put(new Character ('\u00ab'), "laquo");
			charEntities.put(new Character ('\u00ac'), "not");
			charEntities.put(new Character ('\u00ad'), "shy");
			charEntities.put(new Character ('\u00ae'), "reg");
			charEntities.put(new Character ('\u00af'), "macr");
			charEntities.put(new Character ('\u00b0'), "deg");
			charEntities.put(new Character ('\u00b1'), "plusmn");
			charEntities.put(new Character ('\u00b2'), "sup2");
			charEntities.put(new Character ('\u00b3'), "sup3");
			charEntities.put(new Character ('\u00b4'), "acute");
			charEntities.put(new Character ('\u00b5'), "micro");
			charEntities.put(new Character ('\u00b6'), "para");
			charEntities.put(new Character ('\u00b7'), "middot");
			charEntities.put(new Character ('\u00b8'), "cedil");
			charEntities.put(new Character ('\u00b9'), "sup1");
			charEntities.put(new Character ('\u00ba'), "ordm");
			charEntities.put(new Character ('\u00bb'), "raquo");
			charEntities.put(new Character ('\u00bc'), "frac14");
			charEntities.put(new Character ('\u00bd'), "frac12");
			charEntities.put(new Character ('\u00be'), "frac34");
			charEntities.put(new Character ('\u00bf'), "iquest");
			charEntities.put(new Character ('\u00c0'), "Agrave");
			charEntities.put(new Character ('\u00c1'), "Aacute");
			charEntities.put(new Character ('\u00c2'), "Acirc");
			charEntities.put(new Character ('\u00c3'), "Atilde");
			charEntities.put(new Character ('\u00c4'), "Auml");
			charEntities.put(new Character ('\u00c5'), "Aring");
			charEntities.put(new Character ('\u00c6'), "AElig");
			charEntities.put(new Character ('\u00c7'), "Ccedil");
			charEntities.put(new Character ('\u00c8'), "Egrave");
			charEntities.put(new Character ('\u00c9'), "Eacute");
			charEntities.put(new Character ('\u00ca'), "Ecirc");
			charEntities.put(new Character ('\u00cb'), "Euml");
			charEntities.put(new Character ('\u00cc'), "Igrave");
			charEntities.put(new Character ('\u00cd'), "Iacute");
			charEntities.put(new Character ('\u00ce'), "Icirc");
			charEntities.put(new Character ('\u00cf'), "Iuml");
			charEntities.put(new Character ('\u00d0'), "ETH");
			charEntities.put(new Character ('\u00d1'), "Ntilde");
			charEntities.put(new Character ('\u00d2'), "Ograve");
			charEntities.put(new Character ('\u00d3'), "Oacute");
			charEntities.put(new Character ('\u00d4'), "Ocirc");
			charEntities.put(new Character ('\u00d5'), "Otilde");
			charEntities.put(new Character ('\u00d6'), "Ouml");
			charEntities.put(new Character ('\u00d7'), "times");
			charEntities.put(new Character ('\u00d8'), "Oslash");
			charEntities.put(new Character ('\u00d9'), "Ugrave");
			charEntities.put(new Character ('\u00da'), "Uacute");
			charEntities.put(new Character ('\u00db'), "Ucirc");
			charEntities.put(new Character ('\u00dc'), "Uuml");
			charEntities.put(new Character ('\u00dd'), "Yacute");
			charEntities.put(new Character ('\u00de'), "THORN");
			charEntities.put(new Character ('\u00df'), "szlig");
			charEntities.put(new Character ('\u00e0'), "agrave");
			charEntities.put(new Character ('\u00e1'), "aacute");
			charEntities.put(new Character ('\u00e2'), "acirc");
			charEntities.put(new Character ('\u00e3'), "atilde");
			charEntities.put(new Character ('\u00e4'), "auml");
			charEntities.put(new Character ('\u00e5'), "aring");
			charEntities.put(new Character ('\u00e6'), "aelig");
			charEntities.put(new Character ('\u00e7'), "ccedil");
			charEntities.put(new Character ('\u00e8'), "egrave");
			charEntities.put(new Character ('\u00e9'), "eacute");
			charEntities.put(new Character ('\u00ea'), "ecirc");
			charEntities.put(new Character ('\u00eb'), "euml");
			charEntities.put(new Character ('\u00ec'), "igrave");
			charEntities.put(new Character ('\u00ed'), "iacute");
			charEntities.put(new Character ('\u00ee'), "icirc");
			charEntities.put(new Character ('\u00ef'), "iuml");
			charEntities.put(new Character ('\u00f0'), "eth");
			charEntities.put(new Character ('\u00f1'), "ntilde");
			charEntities.put(new Character ('\u00f2'), "ograve");
			charEntities.put(new Character ('\u00f3'), "oacute");
			charEntities.put(new Character ('\u00f4'), "ocirc");
			charEntities.put(new Character ('\u00f5'), "otilde");
			charEntities.put(new Character ('\u00f6'), "ouml");
			charEntities.put(new Character ('\u00f7'), "divide");
			charEntities.put(new Character ('\u00f8'), "oslash");
			charEntities.put(new Character ('\u00f9'), "ugrave");
			charEntities.put(new Character ('\u00fa'), "uacute");
			charEntities.put(new Character ('\u00fb'), "ucirc");
			charEntities.put(new Character ('\u00fc'), "uuml");
			charEntities.put(new Character ('\u00fd'), "yacute");
			charEntities.put(new Character ('\u00fe'), "thorn");
			charEntities.put(new Character ('\u00ff'), "yuml");
			charEntities.put(new Character ('\u0192'), "fnof");
			charEntities.put(new Character ('\u0391'), "Alpha");
			charEntities.put(new Character ('\u0392'), "Beta");
			charEntities.put(new Character ('\u0393'), "Gamma");
			charEntities.put(new Character ('\u0394'), "Delta");
			charEntities.put(new Character ('\u0395'), "Epsilon");
			charEntities.put(new Character ('\u0396'), "Zeta");
			charEntities.put(new Character ('\u0397'), "Eta");
			charEntities.put(new Character ('\u0398'), "Theta");
			charEntities.put(new Character ('\u0399'), "Iota");
			charEntities.put(new Character ('\u039a'), "Kappa");
			charEntities.put(new Character ('\u039b'), "Lambda");
			charEntities.put(new Character ('\u039c'), "Mu");
			charEntities.put(new Character ('\u039d'), "Nu");
			charEntities.put(new Character ('\u039e'), "Xi");
			charEntities.put(new Character ('\u039f'), "Omicron");
			charEntities.put(new Character ('\u03a0'), "Pi");
			charEntities.put(new Character ('\u03a1'), "Rho");
			charEntities.put(new Character ('\u03a3'), "Sigma");
			charEntities.put(new Character ('\u03a4'), "Tau");
			charEntities.put(new Character ('\u03a5'), "Upsilon");
			charEntities.put(new Character ('\u03a6'), "Phi");
			charEntities.put(new Character ('\u03a7'), "Chi");
			charEntities.put(new Character ('\u03a8'), "Psi");
			charEntities.put(new Character ('\u03a9'), "Omega");
			charEntities.put(new Character ('\u03b1'), "alpha");
			charEntities.put(new Character ('\u03b2'), "beta");
			charEntities.put(new Character ('\u03b3'), "gamma");
			charEntities.put(new Character ('\u03b4'), "delta");
			charEntities.put(new Character ('\u03b5'), "epsilon");
			charEntities.put(new Character ('\u03b6'), "zeta");
			charEntities.put(new Character ('\u03b7'), "eta");
			charEntities.put(new Character ('\u03b8'), "theta");
			charEntities.put(new Character ('\u03b9'), "iota");
			charEntities.put(new Character ('\u03ba'), "kappa");
			charEntities.put(new Character ('\u03bb'), "lambda");
			charEntities.put(new Character ('\u03bc'), "mu");
			charEntities.put(new Character ('\u03bd'), "nu");
			charEntities.put(new Character ('\u03be'), "xi");
			charEntities.put(new Character ('\u03bf'), "omicron");
			charEntities.put(new Character ('\u03c0'), "pi");
			charEntities.put(new Character ('\u03c1'), "rho");
			charEntities.put(new Character ('\u03c2'), "sigmaf");
			charEntities.put(new Character ('\u03c3'), "sigma");
			charEntities.put(new Character ('\u03c4'), "tau");
			charEntities.put(new Character ('\u03c5'), "upsilon");
			charEntities.put(new Character ('\u03c6'), "phi");
			charEntities.put(new Character ('\u03c7'), "chi");
			charEntities.put(new Character ('\u03c8'), "psi");
			charEntities.put(new Character ('\u03c9'), "omega");
			charEntities.put(new Character ('\u03d1'), "thetasym");
			charEntities.put(new Character ('\u03d2'), "upsih");
			charEntities.put(new Character ('\u03d6'), "piv");
			charEntities.put(new Character ('\u2022'), "bull");
			charEntities.put(new Character ('\u2026'), "hellip");
			charEntities.put(new Character ('\u2032'), "prime");
			charEntities.put(new Character ('\u2033'), "Prime");
			charEntities.put(new Character ('\u203e'), "oline");
			charEntities.put(new Character ('\u2044'), "frasl");
			charEntities.put(new Character ('\u2118'), "weierp");
			charEntities.put(new Character ('\u2111'), "image");
			charEntities.put(new Character ('\u211c'), "real");
			charEntities.put(new Character ('\u2122'), "trade");
			charEntities.put(new Character ('\u2135'), "alefsym");
			charEntities.put(new Character ('\u2190'), "larr");
			charEntities.put(new Character ('\u2191'), "uarr");
			charEntities.put(new Character ('\u2192'), "rarr");
			charEntities.put(new Character ('\u2193'), "darr");
			charEntities.put(new Character ('\u2194'), "harr");
			charEntities.put(new Character ('\u21b5'), "crarr");
			charEntities.put(new Character ('\u21d0'), "lArr");
			charEntities.put(new Character ('\u21d1'), "uArr");
			charEntities.put(new Character ('\u21d2'), "rArr");
			charEntities.put(new Character ('\u21d3'), "dArr");
			charEntities.put(new Character ('\u21d4'), "hArr");
			charEntities.put(new Character ('\u2200'), "forall");
			charEntities.put(new Character ('\u2202'), "part");
			charEntities.put(new Character ('\u2203'), "exist");
			charEntities.put(new Character ('\u2205'), "empty");
			charEntities.put(new Character ('\u2207'), "nabla");
			charEntities.put(new Character ('\u2208'), "isin");
			charEntities.put(new Character ('\u2209'), "notin");
			charEntities.put(new Character ('\u220b'), "ni");
			charEntities.put(new Character ('\u220f'), "prod");
			charEntities.put(new Character ('\u2211'), "sum");
			charEntities.put(new Character ('\u2212'), "minus");
			charEntities.put(new Character ('\u2217'), "lowast");
			charEntities.put(new Character ('\u221a'), "radic");
			charEntities.put(new Character ('\u221d'), "prop");
			charEntities.put(new Character ('\u221e'), "infin");
			charEntities.put(new Character ('\u2220'), "ang");
			charEntities.put(new Character ('\u2227'), "and");
			charEntities.put(new Character ('\u2228'), "or");
			charEntities.put(new Character ('\u2229'), "cap");
			charEntities.put(new Character ('\u222a'), "cup");
			charEntities.put(new Character ('\u222b'), "int");
			charEntities.put(new Character ('\u2234'), "there4");
			charEntities.put(new Character ('\u223c'), "sim");
			charEntities.put(new Character ('\u2245'), "cong");
			charEntities.put(new Character ('\u2248'), "asymp");
			charEntities.put(new Character ('\u2260'), "ne");
			charEntities.put(new Character ('\u2261'), "equiv");
			charEntities.put(new Character ('\u2264'), "le");
			charEntities.put(new Character ('\u2265'), "ge");
			charEntities.put(new Character ('\u2282'), "sub");
			charEntities.put(new Character ('\u2283'), "sup");
			charEntities.put(new Character ('\u2284'), "nsub");
			charEntities.put(new Character ('\u2286'), "sube");
			charEntities.put(new Character ('\u2287'), "supe");
			charEntities.put(new Character ('\u2295'), "oplus");
			charEntities.put(new Character ('\u2297'), "otimes");
			charEntities.put(new Character ('\u22a5'), "perp");
			charEntities.put(new Character ('\u22c5'), "sdot");
			charEntities.put(new Character ('\u2308'), "lceil");
			charEntities.put(new Character ('\u2309'), "rceil");
			charEntities.put(new Character ('\u230a'), "lfloor");
			charEntities.put(new Character ('\u230b'), "rfloor");
			charEntities.put(new Character ('\u2329'), "lang");
			charEntities.put(new Character ('\u232a'), "rang");
			charEntities.put(new Character ('\u25ca'), "loz");
			charEntities.put(new Character ('\u2660'), "spades");
			charEntities.put(new Character ('\u2663'), "clubs");
			charEntities.put(new Character ('\u2665'), "hearts");
			charEntities.put(new Character ('\u2666'), "diams");

			setup = true;
		}
	}

	/**
	 * Orders strings by lowercased characters, so names that differ only in case compare equal and
	 * count as the same set entry.
	 */
	static class NoCaseComparator implements Comparator
	{
        public boolean equals (Object lhs, Object rhs)
		{
			return lhs == rhs;
		}

		@Override
        public int compare (Object lhs, Object rhs)
		{
			String left = (String) lhs;
			String right = (String) rhs;
			int lleft = left.length();
			int lright = right.length();
			int minlen = Math.min (lleft, lright);

			for (int i=0; i<minlen; i++) {
				// The first differing lowercased character decides the order; "Br" against "br"
				// gives 0 at every position.
				int dif = Character.toLowerCase (left.charAt (i)) - Character.toLowerCase (right.charAt (i));
				if (dif != 0)
					return dif;
			}

			// If one is prefix of the other, shorter is smaller
			return lleft - lright;
		}
	}

	/**
	 * Orders Character keys for the entity map by their numeric value.
	 */
	static class CharComparator implements Comparator
	{
        public boolean equals (Object lhs, Object rhs)
		{
			return lhs.equals (rhs);
		}

		@Override
        public int compare (Object lhs, Object rhs)
		{
			// Both values lie between 0 and 0xffff, so the difference always fits in an int
			// without overflow.
			return ((Character) lhs).charValue() - ((Character) rhs).charValue();
		}
	}
}
