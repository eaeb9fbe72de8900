package com.novell.xml.util;

import com.novell.io.CharEncodingException;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;

/**
* XMLUtil is a main class of XML general utilities.
*/
public final class XMLUtil
{
    // Control key definition for XML style sheet processing
    public static final String XML_STYLE_SHEET = "xml-stylesheet";
	
    // Digits constants
    public static final String DIGITS = "0123456789";
    public static final String HEX_DIGITS = "0123456789abcdefABCDEF";

    //
    // Predefined reference tokens.
    //
    private static final String AMP = "amp";
    private static final String APOS = "apos";
    private static final String QUOT = "quot";
    private static final String LT = "lt";
    private static final String GT = "gt";

    private static final String AMP_FULL = "&" + AMP + ";";
    private static final String APOS_FULL = "&" + APOS + ";";
    private static final String QUOT_FULL = "&" + QUOT + ";";
    private static final String LT_FULL = "&" + LT + ";";
    private static final String GT_FULL = "&" + GT + ";";

    /**
     * This must equal the length of BUILT_IN_REFS, since the lookup loop uses it as its bound.
     */
    private static final int BUILT_IN_REF_COUNT = 5;

    //
    // Create a URL string for the specified file name
    //
    public static URL filenameToURL( String filename ) throws MalformedURLException
    {
	File file = new File( filename );
	String path = file.getAbsolutePath();
	// A path like C:\a\b becomes /C:/a/b. The leading slash keeps the URL path absolute.
	if ( File.separatorChar != '/'  )
	    path = path.replace( File.separatorChar, '/');
	if ( !path.startsWith( "/" ) )
	    path = "/" + path;
	if ( file.isDirectory()  )
	    path = path + "/";
	return new URL( "file", "", path );
    }

	//
    // Escape common symbols to literal entities using toXML.
    // computes the length of character after escape, not before
    //
    public static String escape( String string )
    {
	return escape( string, Integer.MAX_VALUE );
    }

    public static String escape( String string, int maxLength )
    {
	String s;

	// A null input yields the literal text "(null)" rather than an exception.
	if ( string == null )
	    return "(null)";
	
	s = toXML(string);
	if ( s.length() > maxLength)
	    s = s.substring( 0, maxLength - 3 ) + "...";
	return s;
    }

    //
    // Escape common symbols to literal entities using toXML, and quote with ".
    //
    public static String quote( String string )
    {
	return quote( string, Integer.MAX_VALUE );
    }

    public static String quote( String string, int maxLength )
    {
	String s;
	
	if ( string == null )
	    return "(null)";
	s = toXML(string, "\"");
	// The limit includes the two surrounding quotes, e.g. maxLength 10 gives 5 chars, "..." and
	// two quotes.
	if ( s.length() > maxLength - 2)
	    s = s.substring( 0, maxLength - 5 ) + "...";
	return "\"" + s + "\"";
    }

    //
    // Normalize whitespace on the string:
    // Trim leading and trailing whitespace and turn all other
    // runs of whitespace into one space.
    //
    public static String normalizeWhitespace( String source )
    {
	StringBuffer result = new StringBuffer( source.length() );
	boolean lastwhite = false;
	int i;

	i = 0;

	// Leading whitespace is skipped before the main loop, so the result never begins with a space.
	// An all-whitespace or empty source gives "".
	while (i < source.length() && isXMLWhitespace( source.charAt( i ) ) )
	    i++;
	
	while( i < source.length() )
	{
	    char c = source.charAt( i );
	    if ( isXMLWhitespace( c ) )
	    {
		if ( lastwhite )
		{
		    i++;
		    continue;
		}
		c = ' ';
		lastwhite = true;
	    }
	    else
		lastwhite = false;
	    result.append( c );
	    i++;
	}

	// drop the trailing space
	if ( lastwhite )
	    result.setLength( result.length() - 1 );
	
	return result.toString();
    }
    
    //
    // See XML1.0 Section 2.3 for grammar definition
    //               [4] NameChar ::= Letter | Digit | . | - | _ | : | CombiningChar | Extender
    //               [5] Name ::= ( Letter | _ | : ) ( NameChar )*
    //
    public static boolean isXMLName( String str )
    {
	// Empty is not a name
	if ( str.length() == 0 )
	    return false;

	// First character must be a Letter, '_' or ':'
	char c = str.charAt( 0 );
	if ( !isXMLName( c ) )
	    return false;
		
	// Remaining must be NameChar
	for( int i = 1; i < str.length(); i++ )
	{
	    if ( !XMLCharDefs.isXMLNameChar(str.charAt( i )) )
		return false;
	}

	// String is a Name
	return true;
    }

    //
    // Test if character may start a Name (production [5])
    //
    public static boolean isXMLName( char c )
    {
	return XMLCharDefs.isXMLLetter( c ) || c == '_' || c == ':';
    }

    //
    // Test if character matches production [4]
    //
    public static boolean isXMLNameChar( char ch )
    {
	return XMLCharDefs.isXMLNameChar( ch );
    }

    //
    // See XML Namespace 1.0 Section 4 for grammar definition
    //        [NS4] NCNameChar 	::= Letter | Digit | '.' | '-' | '_' | CombiningChar | Extender
    //	      [NS5] NCName		::= (Letter | '_') (NCNameChar)* /* An XML Name, minus the ":" */
    //
    public static boolean isNCName( char c )
    {
	return XMLCharDefs.isXMLLetter( c ) || c == '_';
    }
	
    public static boolean isNCName( String str )
    {
	// Empty is not a name
	if ( str.length() == 0 )
	    return false;

	// First character must be a Letter or '_'
	char c = str.charAt( 0 );
	if ( !isNCName( c ) )
	    return false;
		
	// Remaining must be NameChar other than ':'
	for( int i = 1; i < str.length(); i++ )
	{
	    // ':' is rejected explicitly because XMLCharDefs.isXMLNameChar admits it.
	    if ( str.charAt( i ) == ':' || !XMLCharDefs.isXMLNameChar(str.charAt( i )) )
		return false;
	}

	// String is a Name
	return true;
    }
	
    public static boolean isNCNameChar( char ch )
    {
	return ( ch != ':') && XMLCharDefs.isXMLNameChar( ch );
    }
    
    //
    // See XML Namespace 1.0 Section 3 for grammar definition
    //	      [NS8]         QName 		::= (Prefix ':')? LocalPart
    //	      [NS9]         Prefix 		::= NCNAME
    //	      [NS10]        LocalPart 	::= NCName
    //
    public static boolean isQName( String name )
    {
	int index = name.indexOf( ':' );

	if ( index == -1 ) // Not prefixed name
	    return isNCName( name );

	// Check out prefixed name
	if ( index == 0 || index == ( name.length() - 1 ) ) // Must be between prefix and name
	    return false;

	return isNCName( name.substring( 0, index ) ) && isNCName( name.substring( index + 1, name.length() ) );
    }
    
   //
   // Validate the PITarget
   //  
    public static boolean isPITarget( String name )
    {
	    // The comparison ignores case, so "XML" and "Xml" are rejected too.
	    return isXMLName( name ) && !name.equalsIgnoreCase( "xml" );
    }
   
   //
    // See XML 1.0 Section 2.3 for grammar definition
    //             [3] S ::= (#x20 | #x9 | #xD | #xA)+
    //
    public static boolean isXMLWhitespace( String str )
    {
	for( int i = 0; i < str.length(); i++ )
	{
	    if ( !isXMLWhitespace( str.charAt( i ) ) )
		return false;
	}
	return true;
    }
    
    //
    // See XML 1.0 Section 2.3 for grammar definition
    //             [3] S ::= (#x20 | #x9 | #xD | #xA)+
    //
    public static boolean isXMLWhitespace( char c )
    {
	return	 c == ' ' ||
		c == '\t' ||
		c == '\r' ||
		c == '\n';	
    }
    
    // See XML 1.0 Section 2.8 for grammar definition
    //             [24] VersionNum ::= '1.' [0-9]+ //Accepted here as ([a-zA-Z0-9.:] | '-')+
    //    
    public static boolean isXMLVersionNum( String str )
    {
	// Empty is not a num
	if ( str.length() < 1 )
	    return false;

	for( int i = 0; i < str.length(); i++ )
	{
	    char c = str.charAt( i );
	    
	    if (( ( c < 'a' ) || ( c > 'z' ) ) && 
		( ( c < 'A' ) || ( c > 'Z' ) ) &&
		( ( c < '0' ) || ( c > '9' ) ) &&
		( c != '-' ) &&
		( c != '.' ) &&
		( c != ':' ) &&
		( c != '-' ) )
	    {
		return false;
	    }	
	}
	return true;
    }
    
    //
    // See XML 1.0 Section 4.3.3 for grammar definition
    //            [81] EncName ::= [A-Za-z] ([A-Za-z0-9._] | '-')*
    //    
    public static boolean isXMLEncName( String str )
    {
	// Empty is not a name
	if ( str.length() < 1 )
	    return false;
	
	char c = str.charAt( 0 );
	// First character must be in [A-Za-z]
	if ( !(( c >= 'a' ) && ( c <= 'z' ) ) && 
             !(( c >= 'A' ) && ( c <= 'Z' ) ) )
        {
            return false;
        }
		
	// Remaining must be [A-Za-z0-9._:] | '-'
	for( int i = 1; i < str.length(); i++ )
	{
	    c = str.charAt( i );
	    if (( ( c < 'a' ) || ( c > 'z' ) ) && 
		( ( c < 'A' ) || ( c > 'Z' ) ) &&
		( ( c < '0' ) || ( c > '9' ) ) &&
		( c != '-' ) &&
		( c != '.' ) &&
		( c != ':' ) &&
		( c != '_' ) )
	    {
		return false;
	    }
	}
	// String matched
	return true;
    } 
    
    // Test if name is namespace decl
    public static boolean  isNamespaceDecl( String name )
    {
	// Only "xmlns" itself or names starting with "xmlns:" count, e.g. "xmlnsfoo" is false.
	return name.startsWith( "xmlns" ) && ((name.length() <= 5) ||(name.charAt( 5 ) == ':'));
    } 
     
    //
    // Escape XML specials into entities.
    //
    public static String toXML( String rawString )
    {
	return toXML( rawString, null );
    }
    
    public static String toXML( String rawString, String specials )
    {
	// An empty input is returned as the same object, without allocating a buffer.
	if (rawString.length() == 0)
	    return rawString;
	
	StringBuffer buffer = new StringBuffer( rawString.length() * 2 );
	for (int i = 0; i < rawString.length(); i++)
	{
	    char c = rawString.charAt( i );

	    if (c == '&')
	    {
		buffer.append( '&' );
		buffer.append( AMP );
		buffer.append( ';' );
	    }
	    else if (c == '<')
	    {
		buffer.append( LT_FULL );
	    }
	    else if (c == '>')
	    {
		buffer.append( GT_FULL );
	    }
	    else if (c == '\"')
	    {
		buffer.append( QUOT_FULL );
	    }
	    else if (c == '\'')
	    {
		buffer.append( APOS_FULL );
	    }
	    else if ((specials != null) && (specials.indexOf( c ) != -1))
	    {
		//output character in hex
		buffer.append( "&#x" );
		buffer.append( Integer.toHexString( ( int ) c ) );
		buffer.append( ';' );
	    }
	    else if ((c >= '\ud800') && (c <= '\udc00'))
	    {
		//combine the surrogate pair into one code point
		char low = rawString.charAt( ++i );
		// Two UTF-16 units combine into one code point, e.g. 0xD83D and 0xDE00 give 0xF400 + 0x200
		// + 0x10000 = 0x1F600, written as "&#x1f600;". The low unit is consumed by the
		// pre-increment above.
		int char4 = ((c - 0xD800) << 10) + (low - 0xDC00) + 0x10000;
		buffer.append( "&#x" );
		buffer.append( Integer.toHexString( char4 ) );
		buffer.append( ';' );
	    }
	    else if (c < 0x20 && !isXMLWhitespace( c ))
	    {
		//output character in hex
		//shift into private use area
		buffer.append( "&#x" );
		// Control characters map downward from 0xF8FF, e.g. 0x01 becomes "&#xf8fe;" and 0x1F
		// becomes "&#xf8e0;".
		buffer.append( Integer.toHexString( 0xF8FF - c ) );
		buffer.append( ';' );
	    }
	    else
		buffer.append( c );
	}
	return buffer.toString();
    }
    
    //
    // Write text content, escaping '&', '<', the sequence "]]>" and
    // characters that cannot appear literally.
    //
    public static void encodeText( Writer stream,
    				   String text )
    			    throws IOException
    {
        int len = text.length();
	for( int i = 0; i < len; i++ )
	{
	    try
	    {
                char c = text.charAt( i );
		if (c == '&')
		{
		    stream.write( AMP_FULL );
		}
		else if (c == '<')
		{
		    stream.write( LT_FULL );
		}
		else if (c == '\r')
		{
		    //a raw carriage return would be read back as a line feed
		    stream.write( "&#xd;" );
		}
		else if ((c >= '\ud800') && (c <= '\udc00'))
		{
		    //combine the surrogate pair into one code point
		    char low = text.charAt( ++i );
		    int char4 = ((c - 0xD800) << 10) + (low - 0xDC00) + 0x10000;
		    stream.write( "&#x" );
		    stream.write( Integer.toHexString( char4 ) );
		    stream.write( ';' );
		}
		else if (c < 0x20 && !isXMLWhitespace( c ))
		{
		    //output character in hex
		    //shift into private use area
		    stream.write( "&#x" );
		    stream.write( Integer.toHexString( 0xF8FF - c ) );
		    stream.write( ';' );
		}
		else
		{
	            stream.write( c );
	    
	            //illegal string "]]>"
	            if ((c == ']') && ((i + 2) < len) &&
	        	(text.charAt( i + 1 ) == ']') &&
	        	(text.charAt( i + 2 ) == '>'))
	            {
			//output the characters separately
			i += 2;
			// Writes the second ']' and then "&gt;" in place of '>', so "a]]>b" comes out as
			// "a]]&gt;b".
			stream.write( c ); // ']'
			//replace ">" with &gt;
			stream.write( GT_FULL );
	            }
	        }
		
	    }
	    catch (CharEncodingException e)
	    {
		//output character in hex
		stream.write( "&#x" );
		// A CharEncodingException from the writer becomes a numeric reference built from the value
		// it carries. Values of 65535 and up are taken to span two chars, so the extra index step
		// skips the second unit.
		int charValue = e.getValue();
		stream.write( Integer.toHexString( charValue ) );
		stream.write( ';' );
		
		//adjust loop index if character was encoded with a surrogate pair
		if (charValue >= 65535)
		    i++;
	    }
	}
    }//method
    
    //
    // Write text whose markup characters are already escaped,
    // encoding only surrogate pairs and illegal characters.
    //
    private static void writeAlreadyEscaped( Writer stream,
    					     String text )
    			    throws IOException
    {
        int len = text.length();
	for( int i = 0; i < len; i++ )
	{
	    try
	    {
		char c = text.charAt( i );
		if ((c >= '\ud800') && (c <= '\udc00'))
		{
		    //combine the surrogate pair into one code point
		    char low = text.charAt( ++i );
		    int char4 = ((c - 0xD800) << 10) + (low - 0xDC00) + 0x10000;
		    stream.write( "&#x" );
		    stream.write( Integer.toHexString( char4 ) );
		    stream.write( ';' );
		}
		else if (c < 0x20 && !isXMLWhitespace( c ))
		{
		    //output character in hex
		    //shift into private use area
		    stream.write( "&#x" );
		    stream.write( Integer.toHexString( 0xF8FF - c ) );
		    stream.write( ';' );
		}
		else
		{
	            stream.write( c );
		}
	    }
	    catch (CharEncodingException e)
	    {
		//output character in hex
		stream.write( "&#x" );
		int charValue = e.getValue();
		stream.write( Integer.toHexString( charValue ) );
		stream.write( ';' );
		
		//adjust loop index if character was encoded with a surrogate pair
		if (charValue >= 65535)
		    i++;
	    }
	}
    }//method
    
    //
    // Write an attribute value surrounded by quotes.
    //
    public static void encodeAttribute( Writer stream,
					String	    value )
			    throws IOException
    {
	// Signal special cases.
	boolean hasDoubleQuote = (value.indexOf( '\"' ) != -1);
	boolean hasApostrophe = (value.indexOf( '\'' ) != -1);
	boolean hasLF = (value.indexOf( '\n' ) != -1);
	boolean hasCR = (value.indexOf( '\r' ) != -1);
	boolean hasTab = (value.indexOf( '\t' ) != -1);

	String	newString = null;
	// A value containing both quote kinds, or any tab or line end, goes through toXML so each
	// becomes a character reference. Line ends and tabs written literally would be turned into
	// spaces by attribute-value normalization. The result is written without a second round of '&'
	// escaping.
	if (((hasDoubleQuote && hasApostrophe) || hasLF || hasCR || hasTab))
	{
	    // Need to escape special chars.  Let toXML
	    // do it, and then write the result without
	    // escaping the escapes again.

	    //  Note that we have to escape " and ' (0x22 and 0x27)
	    //  as well as line ends and tabs.

	    newString = XMLUtil.toXML( value, "\"\n\r\t" );
	    stream.write( '\"' );
	    writeAlreadyEscaped( stream, newString );
	    stream.write( '\"' );
	}
	else 
        {
            // No special handling.
	    // quote with apostrophes if there are quotes in the value
	    if (hasDoubleQuote)
	    {
	        stream.write( '\'' );
	        encodeText( stream, value );
	        stream.write( '\'' );
	    }
	    else
	    {
	        stream.write( '\"' );
	        encodeText( stream, value );
	        stream.write( '\"' );
	    }
	}

    }//method
    
    //
    // Write the value as CDATA sections.
    //
    public static void encodeAsCData( Writer stream,
    				      String value )
    			    throws IOException
    {
	// Split the section where "]]>" occurs and write illegal
	// characters such as 0x1F as character references between sections.
	int i = 0;
    
	for (;;)
	{
	    try
	    {
	        stream.write( "<![CDATA[" );
	        for( ; i < value.length(); i++ )
	        {
	    	    char c = value.charAt( i );
		    //illegal character
	    	    if ((c < 0x20) && !isXMLWhitespace( c ))
	    	    {
			    //output character in hex
			    throw new CharEncodingException( c, i, 0 );
	    	    }
	    	    else
		    {
	                stream.write( c );
	    
	                //illegal string
	                if ((c == ']') && ((i + 2) < value.length()) &&
	    	            value.charAt( i + 1 ) == ']' &&
	    	            value.charAt( i + 2 ) == '>')
	                {
			    //output the characters separately
			    stream.write( value.charAt( ++i ) ); //skip ']'
			    // A "]]>" splits across two sections: "a]]>b" is written as
			    // "<![CDATA[a]]]]><![CDATA[>b]]>". The '>' is written on the next pass, inside the
			    // reopened section.
			    stream.write( "]]>" );
	    	            stream.write( "<![CDATA[" );
	                }
		    }
	    	}//for
	        stream.write( "]]>" );
	        return;
	    }//try
	    catch (CharEncodingException e)
	    {
	        // Closes the section left open by the try, so the reference below sits between
	        // sections. The outer loop then reopens one at the advanced index.
	        stream.write( "]]>" );
		    
		//output character in hex
		//shift into private use area
		stream.write( "&#x" );
		int charValue = e.getValue();
		// Only control characters get the 0xF8FF shift, matching toXML. Other values carried by
		// the exception are written unchanged.
		if ((charValue < 0x20) && !isXMLWhitespace( (char) charValue ))
		    charValue = 0xF8FF - charValue;	    
		stream.write( Integer.toHexString( charValue ) );
		stream.write( ';' );
		
		//move past the character (a surrogate pair fails at its low half)
		i++;
		
		//stop if no data remains
		if (i >= value.length())
		    return;
	    }
	}
    }//method
    
    //
    // Parse out any built-in entity references and replace them with
    // their actual character values.
    //
    public static String replaceBuiltInEntities( String rawString )
    {
	StringBuffer buffer = new StringBuffer( 64 );
	int lastFound = 0;

	for (;;)
	{
	    int i = rawString.indexOf( '&', lastFound );

	    if (i == -1)
	    {
		buffer.append( rawString.substring(lastFound, rawString.length() ) );
		return buffer.toString();
	    }
	    // copy the text preceding the reference
	    buffer.append( rawString.substring( lastFound, i ) );
	    ++i;
	    
	    if (i < rawString.length() && rawString.charAt( i ) == '#')
	    {
		++i;
		String digits = DIGITS;
		int base = 10;
		// Only a lowercase 'x' after "&#" selects hex. HEX_DIGITS takes both cases, so "&#x4a;"
		// and "&#x4A;" parse alike, while "&#65;" is read as decimal.
		if (i < rawString.length() && rawString.charAt( i ) == 'x')
		{
		    digits = HEX_DIGITS;
		    base = 16;
                    ++i;
		}

		int startIndex = i;
		while( i < rawString.length() && digits.indexOf( rawString.charAt(i) ) != -1 )
		  i++;

		buffer.append( (char)Integer.valueOf( rawString.substring(startIndex, i), base ).intValue() );
	    }
	    else
	    {
		int endIndex = rawString.indexOf( ';', i );
		if (endIndex != -1)
		{
		    char c = 0;
		    String ref = rawString.substring( i, endIndex );
		    for( int j = 0; j < BUILT_IN_REF_COUNT; ++j )
			if (BUILT_IN_REFS[j].reference.equals( ref ))
                        {
			    c = BUILT_IN_REFS[j].value;
			    break;
                        }
		    // The value 0 serves as "not found", which works because no built-in reference maps to
		    // 0.
		    if (c != 0)
			buffer.append( c );
		    else
		    {
			// unknown reference: keep it as written
			buffer.append( '&' );
			buffer.append( rawString.substring( i, endIndex + 1 ) );
		    }
		    // Leaves i on the ';' so the check below steps past it. For numeric references that
		    // ';' is optional.
		    i = endIndex;
		}
	    }

	    if (i < rawString.length() && rawString.charAt( i ) == ';')
		++i;
	    lastFound = i;
	}
    }
    
    //
    // Return the value portion of an attribute embedded in a general string.
    // This is for style sheet headers and such, which may dress the attribute
    // values in funky delimiters.  Removes quotes and replaces built-in
    // entity references within the value. Empty string on no match.
    //
    public static String getPseudoAttribute( String data, String attrName )
    {
	try
	{
	    char c1 = attrName.charAt(0); //don't walk down string if first char doesn't match
		int index = 0;
		int max = data.length();
		// Quoted runs are skipped as a whole, so a name that appears only inside another
		// attribute's value is not matched, e.g. "type" inside href="type.css".
		for (; index < max; index++)
		{
			char c = data.charAt(index);
			if (c == c1)
			{
				if (attrName.length() == 1 || data.substring(index, index+attrName.length()).equals(attrName))
				{
					index += attrName.length(); //move index past match
					break;
				}
			}
			else if (c == '\"' || c == '\'') //skip string if single or double quote
			{
				index = data.indexOf(c,index+1);
				if (index == -1) //unterminated string
					return "";
			}
		}
		
		if (index >= max) //return empty string if index past end of data
			return "";
		
		while (isXMLWhitespace( data.charAt( index ) ))
			index++;
		if (data.charAt( index ) != '=')
			return "";			// No attribute
		index++;
		
		while (isXMLWhitespace( data.charAt( index ) ))
			index++;
		char c = data.charAt( index );
		if (c == '\"' || c == '\'')
			index++;
		else
			return "";
		
		int startIndex = index;
		// The value ends at the same quote character that opened it, so the other quote kind may
		// appear inside it.
		while( data.charAt(index) != c)
			index++;
		String rawValue = data.substring(startIndex, index);

		return replaceBuiltInEntities( rawValue );
	}
	catch (StringIndexOutOfBoundsException e)
	{
	    return "";
	}
    }
    
    //
    // Return the local part of a QName.
    //
    public static String getLocalName( String qname )
    {
	// Splits at the first colon, so "a:b:c" has local part "b:c" and prefix "a".
	int index = qname.indexOf( ':' );
	if (index == -1)
	    return qname;
	return qname.substring( index + 1 );
    }

    //
    // Return the prefix part of a QName
    //
    public static String getPrefix( String qname )
    {
	int index = qname.indexOf( ':' );
	if (index == -1)
	    return "";
	return qname.substring( 0, index );
    }

    //
    // A built-in entity reference name and its character.
    //
    private static class BuiltInRef
    {
	public BuiltInRef( String str, char ch )
	{
	    reference = str;
	    value = ch;
	}
	
	public String reference;
	public char value;
    }
    private static final BuiltInRef[] BUILT_IN_REFS = new BuiltInRef[] {
	new BuiltInRef( AMP, '&' ),
	new BuiltInRef( APOS, '\'' ),
	new BuiltInRef( QUOT, '"' ),
	new BuiltInRef( LT, '<' ),
	new BuiltInRef( GT, '>' ),
    };

    //
    // Do not create instances.  Use static methods instead.
    //
    private XMLUtil()
    {
    }

}
