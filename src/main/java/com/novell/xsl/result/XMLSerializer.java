/*
 * Writes a result tree as XML text from a series of events: start and end events for elements, and
 * single events for attributes, namespaces, text, processing instructions and comments.
 * startDocument must come first, because it builds the writer, resets the counters and may write
 * the XML declaration. After the element name, a start tag is left open so that attributes and
 * namespace declarations can be collected; the next child, text or end event closes it with '>' or
 * '/>'. When a child starts, per-element state (whether content was seen, the name, the CDATA mode
 * and xml:space) is pushed on a stack along with a namespace scope level, and it is popped when
 * that child ends.
 */
package com.novell.xsl.result;

import com.novell.xml.util.ExpandedQName;
import com.novell.xml.util.NamespaceName;
import com.novell.xml.util.NamespaceStack;
import com.novell.xml.util.XMLUtil;
import com.novell.xsl.debug.Assert;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Stack;

/** An output method that produces XML.
 */
public class XMLSerializer
    extends SerializerImpl
    implements ResultHandler, Serializer
{

    /** Default constructor */
    public XMLSerializer()
    {
        // do nothing
    }

    /** Sets the output stream to write to.
	 */
    public XMLSerializer( OutputStream ostream )
    {
        setStream( ostream );
    }


    ////////////////////////////////////////////////////////////////
    // Node methods
    ////////////////////////////////////////////////////////////////

    // == document node ==

    public void startDocument()
        throws ResultException
    {
        try {
            // initWriter must run first, because the declaration below writes actualEncoding,
            // which initWriter sets.
            initWriter();
            initState();

            if (options.getDeclaration()) {
                writer.write( "<?xml version=\"1.0\"" );

                writer.write( " encoding=\"" );
                writer.write( actualEncoding );
                writer.write( '"' );

                if (options.getStandalone()) {
                    writer.write( " standalone=\"yes\"" );
                }

                writer.write( "?>" );

                // With indenting on, the declaration ends with a newline and nodeType is set to
                // text, so injectWhitespace adds no second newline before the root element.
                if (options.getIndent() && xmlSpace != XML_SPACE_PRESERVE) {
                    writer.write( '\n' );
                    nodeType = 3;
                }

            }

        } catch (IOException e) {
            throw new ResultException( e );
        }

    }

    public void endDocument()
        throws ResultException
    {
        try {
			writer.flush();

        } catch (IOException e) {
            throw new ResultException( e );
        }

    }

    // == element node ==

    public void startElement( String expName, String expURI )
        throws IllegalNameException, IllegalNodeException, ResultException
    {
        try {
            // The name is checked before anything is written, so a bad name leaves the output
            // unchanged.
            if (!XMLUtil.isQName( expName )) {
                throw new IllegalNameException();
            }

            // A DOCTYPE is written only before the first element, naming it as the root, when a
            // system identifier is set or forceDTD is true.
            if (elementCount == 0 && (forceDTD ||
                (options.getDoctypeSystem() != null && options.getDoctypeSystem().length() > 0))) {
                writeDTD( expName );
            }

            ++elementCount;

            // the parent now has a child, so closeStartTag writes '>'
            children = true;

            // The parent's start tag must be finished before this child's '<' is written, and
            // before its state is saved, as closing it decides its cdataOutput.
            closeStartTag();

            pushState();

            children = false;

            // The name is kept as given, prefix included, for the end tag and for the CDATA
            // decision in closeStartTag.
            elementName  = expName;

            // These lists now hold the new element's attributes; closeStartTag above has already
            // written the parent's.
            attributeNames.clear();
            attributeValues.clear();

            // Indentation uses the parent's depth, since indentLevel is only incremented after the
            // tag is opened.
            injectWhitespace( 1, nodeType );

            writer.write( '<' );
            writer.write( expName );

            startTagOpen = true;

            // The element is written in its own namespace: its prefix is declared where the scope
            // binds it to another, as xmlns="" for an element in no namespace inside a default one.
            String prefix = XMLUtil.getPrefix( expName );
            // For example, element "a" with URI "urn:x", placed where the default namespace is not
            // urn:x, gets an xmlns="urn:x" declaration through namespace().
            NamespaceName inScope = currentNamespaces.getNamespaceName( prefix );
            if (inScope == null || !inScope.equals( new NamespaceName( expURI ) )) {
                namespace( prefix, new NamespaceName( expURI ) );
            }

            ++indentLevel;

            nodeType = 1;

        } catch (IOException e) {
            throw new ResultException( e );
        }

    }

    public void endElement( String expName )
        throws ResultException
    {
        try {
            // Each endElement must match an earlier startElement; the stack holds one group of
            // entries for each open element.
            Assert.assertCondition( !stateStack.empty(),
                "XMLSerializer: too many calls to endElement()" );

            // If nothing was written inside the element, as in startElement("a") followed by
            // endElement, the output is "<a/>", with any collected attributes placed before the
            // slash.
            if (!children) {
                // treat endElement as an empty tag (closeStartTag() writes the '/>')
                closeStartTag();

            } else {
                // A newline and indent come before the end tag only after child markup, not after
                // text. The indent is one less because indentLevel still counts this element.
                if (options.getIndent() && nodeType != 3 && xmlSpace != XML_SPACE_PRESERVE) {
                    writer.write( '\n' );
                    doIndent( indentLevel-1 );
                }

                writer.write( "</" );

                writer.write( expName );

                writer.write( '>' );
            }

            --indentLevel;

            // Restoring the parent's state sets children back to true, so the parent's own end tag
            // is later written in full.
            popState();

            // The end tag counts as element output for the next whitespace decision.
            nodeType = 1;

        } catch (IOException e) {
            throw new ResultException( e );
        }

    }

    public void attribute( String expName, String expValue )
        throws AttributeAfterChildException, IllegalNameException, IllegalNodeException, ResultException
    {
        // elementName is null before any element has started, so there is no tag for the
        // attribute.
        if (elementName == null) {
            throw new IllegalNodeException();
        }

        // Once a child, text, PI or comment has closed the tag, attributes are refused.
        if (startTagOpen) {

            if (!XMLUtil.isQName( expName )) {
                throw new IllegalNameException();
            }

            ExpandedQName attEName;

            // Attributes are matched by expanded name; a prefix with no binding raises
            // IllegalNameException here.
            attEName = getExpandedName( expName, true );

            // a repeated attribute replaces the earlier value
            for (int dx=0; dx<attributeNames.size(); ++dx) {
                if (attEName.equals( (ExpandedQName) attributeNames.get( dx ))) {
                    attributeNames.set( dx, attEName );
                    attributeValues.set( dx, expValue );
                    return;
                }
            }

            attributeNames.add( attEName );
            attributeValues.add( expValue );

            // xml:space takes effect for the rest of this element. Descendants inherit it, because
            // it is not reset at a child start, and popState restores the parent's value when the
            // element ends.
            if (expName.equals("xml:space")) {
                xmlSpace = expValue.equals( "preserve" ) ? XML_SPACE_PRESERVE : XML_SPACE_DEFAULT;
            }

        } else {
            throw new AttributeAfterChildException();
        }

    }


    // == namespace node ==

    public void namespace( String expPrefix, NamespaceName namespace )
        throws IllegalNodeException, ResultException
    {
        // Declarations are accepted only while a start tag is open.
        if (!startTagOpen) {
            throw new IllegalNodeException();
        }

        // An xmlns attribute is written only when the stack's add returns true. Prefix "p" gives
        // the attribute name "xmlns:p", and the empty prefix gives "xmlns".
        if (currentNamespaces.add( expPrefix, namespace )) {

            String attName;

            if (expPrefix.length() > 0) {
                attName = "xmlns:" + expPrefix;

            } else {
                attName = "xmlns";

            }

            // Going through attribute() means a repeated declaration replaces the earlier one
            // instead of being written twice.
            attribute( attName, namespace.getString() );

        }

    }


    // == text node ==

    public void characters( String expValue )
        throws IllegalNodeException, ResultException
    {
        try {
            // Text counts as content, so an open start tag is closed with '>' before the text is
            // written.
            children = true;
            closeStartTag();



            // Raw mode set by noTextEscaping wins over CDATA mode. Otherwise, text directly inside
            // an element listed for CDATA output is written as a CDATA section, and any other text
            // is escaped.
            if (noEscape) {
                writer.write( expValue );

            } else if (cdataOutput) {
                XMLUtil.encodeAsCData( writer, expValue );

            } else {
                XMLUtil.encodeText( writer, expValue );

            }

            // nodeType 3 suppresses the newline before the next element, PI, comment or end tag,
            // which keeps mixed content intact.
            nodeType = 3;

        } catch (IOException e) {
            throw new ResultException( e );

        }

    }

    // == PI node ==

    public void processingInstruction( String expTarget, String expData )
        throws IllegalNameException, IllegalNodeException, ResultException
    {
        try {
            // The target is checked before the open start tag is closed.
            if (!XMLUtil.isPITarget( expTarget )) {
                throw new IllegalNameException();
            }

            children = true;
            closeStartTag();

            injectWhitespace( 7, nodeType );

            writer.write( "<?" );

            writer.write( expTarget );

            // A space separates target and data only when there is data, so an empty PI is written
            // as <?target?>.
            if (expData != null && expData.length() > 0) {
                writer.write( ' ' );
                writer.write( expData );
            }

            writer.write( "?>" );

            nodeType = 7;

        } catch (IOException e) {
            throw new ResultException( e );

        }

    }

    // == comment node ==

    public void comment( String expValue )
        throws IllegalNodeException, ResultException
    {
        try {
            children = true;
            closeStartTag();

            injectWhitespace( 8, nodeType );

            writer.write( "<!--" );

            writer.write( expValue );

            writer.write( "-->" );

            nodeType = 8;

        } catch (IOException e) {
            throw new ResultException( e );
        }

    }

    public void noTextEscaping( boolean raw )
    {
        // Stays in force until the next call or until startDocument, whose initState resets it.
        noEscape = raw;
    }

    ////////////////////////////////////////////////////////////////
    // Serialization support methods
    ////////////////////////////////////////////////////////////////


    protected void writeDTD( String root )
        throws IOException {

        // Called before the first start tag is written, with that tag's name as the root.
        writer.write( "<!DOCTYPE " );

        writer.write( root );

        String publicID = options.getDoctypePublic();

        String systemID = options.getDoctypeSystem();

        if (publicID != null && publicID.length() > 0) {

            writer.write( " PUBLIC " );

            // Each identifier is quoted with '"' unless it contains one, in which case apostrophes
            // are used; for example, a"b is written as 'a"b'.
            char quote = (publicID.indexOf('"') != -1) ? '\'' : '"';
            writer.write( quote );
            writer.write( publicID );
            writer.write( quote );

            writer.write( ' ' );

            quote = (systemID.indexOf('"') != -1) ? '\'' : '"';
            writer.write( quote );
            writer.write( systemID );
            writer.write( quote );

        } else {
            // Without a public identifier, only SYSTEM and the system identifier are written.
            writer.write( " SYSTEM " );
            char quote = (systemID.indexOf('"') != -1) ? '\'' : '"';
            writer.write( quote );
            writer.write( systemID );
            writer.write( quote );
        }

        writer.write( " >" );

    }


    protected void closeStartTag()
        throws IOException, ResultException
    {
        // Only the first call after a start tag does anything; later calls find startTagOpen
        // false.
        if (startTagOpen) {
            startTagOpen = false;

            // Decided here, once the element's own namespace declarations have arrived.
            cdataOutput = useCdataOutput( elementName );

            // Attributes are written in the order they were first added; a replaced attribute
            // keeps its original position.
            for (int ax=0; ax<attributeNames.size(); ++ax) {

                outputXMLAttribute( (ExpandedQName) attributeNames.get( ax ),
                    (String) attributeValues.get( ax ));
            }

            // children tells whether content follows, which chooses '>' over the empty-element
            // form '/>'.
            if (children) {
                writer.write( '>' );
            } else {
                writer.write( "/>" );
            }

        }

    }


    protected void injectWhitespace( int nodeType, int lastNodeType )
        throws IOException
    {
        // Whitespace goes only before elements, PIs and comments that do not follow text, and only
        // when indenting is on and xml:space is not preserve. For example, after "<a>" the child
        // "<b" gets a newline and one tab, since indentLevel is then 1.
        if (options.getIndent() && xmlSpace != XML_SPACE_PRESERVE) {

            switch (nodeType) {
            case 1:     // element
            case 7:     // processing instruction
            case 8:     // comment
                if (lastNodeType != 3) {
                    writer.write( '\n' );
                    doIndent( indentLevel );
                }
                break;
            }

        }

    }

    protected void doIndent( int level )
        throws IOException
    {
        // Writes one tab per level; a level of zero or less writes nothing.
        for (int count=0; count<level; ++count) {
            writer.write( '\t' );
        }

    }


    protected boolean useCdataOutput( String name )
        throws IllegalNameException
    {
        Collection arrayList = options.getCdataSectionElements();

        // An empty or absent list turns CDATA output off without resolving the name.
        if (arrayList == null || arrayList.isEmpty()) {
            return false;

        } else {
            // The list is compared with the element's expanded name, resolved through the prefix
            // bindings in the current scope.
            return arrayList.contains( getExpandedName( name, false ));

        }

    }



    protected void initState()
    {
        // Resets the per-document counters and flags before the declaration is written.
        elementCount = 0;
        startTagOpen = false;
        noEscape = false;
        indentLevel = 0;
        nodeType = -1;
        forceDTD = false;

    }


    /** Saves the output state of the current element before a child
	 *  element starts; popState() restores it.
	 */
    protected void pushState()
    {
        // Four values are pushed, followed by a new namespace level; popState takes them off in
        // exact reverse order.
        stateStack.push( children ? Boolean.TRUE : Boolean.FALSE );
        stateStack.push( elementName );
        stateStack.push( cdataOutput ? Boolean.TRUE : Boolean.FALSE );
        stateStack.push( (xmlSpace == XML_SPACE_DEFAULT) ? xmlSpaceDefault : xmlSpacePreserve );

        currentNamespaces.push();

    }

    protected void popState()
    {
        // Must mirror pushState: the namespace level comes off first, then the four values in
        // reverse order of pushing.
        currentNamespaces.pop();

        xmlSpace = ((Integer)stateStack.pop()).intValue();
        cdataOutput = (Boolean) stateStack.pop();
        elementName  = (String) stateStack.pop();
        children = (Boolean) stateStack.pop();
    }




    protected ExpandedQName getExpandedName( String qName, boolean isAttribute )
        throws IllegalNameException {

        String prefix, name;

        int colon = qName.indexOf( ':' );

        // Attribute names that begin with xmlns are kept whole, so "xmlns:p" becomes local part
        // "xmlns:p" with no prefix and no namespace, and outputXMLAttribute writes it back
        // unchanged.
        if (colon != -1 && !(isAttribute && qName.startsWith( "xmlns" ))) {

            prefix = qName.substring( 0, colon );
            name = qName.substring( colon+1, qName.length() );

        } else {
            if (isAttribute) {
                // unprefixed attributes and namespace declarations are in no namespace
                return new ExpandedQName( "", qName, "");

            } else {
                // An unprefixed element name is resolved through the default namespace.
                prefix = "";
                name = qName;

            }

        }


        NamespaceName nmNamespace = currentNamespaces.getNamespaceName( prefix );

        // A prefix with no binding in scope is an illegal name; for example, "q:x" with q
        // undeclared throws.
        if (nmNamespace == null) {
            throw new IllegalNameException();
        }


        return new ExpandedQName( nmNamespace, name, prefix );

    }

    protected void outputXMLAttribute( ExpandedQName expName, String expValue )
        throws IOException
    {
        writer.write( ' ' );

        String prefix = expName.getPrefix();

        // The stored prefix is written as given, not looked up again, so the output keeps the
        // caller's prefix.
        if (prefix != null && prefix.length() > 0) {

            writer.write( prefix );
            writer.write( ':' );
        }

        writer.write( expName.getLocalPart() );

        writer.write( '=' );

        // The value follows the '=' directly, so quoting and escaping are left to encodeAttribute.
        XMLUtil.encodeAttribute( writer, expValue );

    }



    ////////////////////////////////////////////////////////////////
    // Member fields
    ////////////////////////////////////////////////////////////////


    protected int elementCount = 0;

    /**
     * True from the moment the element name is written until closeStartTag; attributes and
     * namespaces are accepted only during that time.
     */
    protected boolean startTagOpen = false;

    protected boolean noEscape = false;

    /**
     * Makes startElement write a DOCTYPE before the first element whatever the options say.
     */
    protected boolean forceDTD = false;

    /**
     * Number of open elements, used as the count of tabs for indenting.
     */
    protected int indentLevel = 0;

    /** Type of the last node written (1 element, 3 text, 7 processing
	 *  instruction, 8 comment), or -1 if none yet.
	 */
    protected int nodeType = -1;


    /** Holds the attribute qualified (expanded) names of the
	 *  currently-open start tag
	 */
    protected List attributeNames = new ArrayList( 16 );

	/** Holds the attribute values of the
	 *  currently-open start tag
	 */
    protected List attributeValues = new ArrayList( 16 );

    /**
     * Whether the current element has content yet. When a child starts, it is saved on the stack
     * as true for the parent.
     */
    protected boolean children = false;

	/** Holds the name (original, possibly prefixed) of the
	 * current element, which is used for the ending tag.
	 */
    protected String elementName;

    /** Holds the in-scope namespace declarations.  A new level is
	 *  pushed for each start element and popped at its end.
	 */
    protected NamespaceStack currentNamespaces = new NamespaceStack();

    /**
     * Whether text of the current element goes into CDATA sections; decided when its start tag
     * closes.
     */
    protected boolean cdataOutput = false;



    /**
     * Holds four entries for each open element that has a child open, pushed by pushState.
     */
    protected Stack stateStack = new Stack();
    protected static final int XML_SPACE_DEFAULT = 0;
    protected static final int XML_SPACE_PRESERVE = 1;
    /**
     * Boxed xml:space values, so the stack can hold them as objects.
     */
    protected static final Integer xmlSpaceDefault = new Integer( XML_SPACE_DEFAULT );
    protected static final Integer xmlSpacePreserve = new Integer( XML_SPACE_PRESERVE );
    protected int xmlSpace = XML_SPACE_DEFAULT;

}
