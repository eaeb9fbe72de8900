/*
 * Reads an XSLT stylesheet DOM into a Stylesheet object. parse pushes the document's base URI,
 * then sends the root element either to the full xsl:stylesheet/xsl:transform walk or to the
 * simplified literal-result form, and finally reports unresolved top-level variables. Top-level
 * and template-body elements go to per-element parser classes, which call back into this object
 * for namespace resolution, function lookup, element numbering, import precedence and error
 * reporting. Shared state lives on stacks: nsContextStack supplies the node that resolves
 * prefixes, baseURIStack the URL for relative hrefs and cycle checks, and includeStack the
 * per-file namespace sets and forwards-compatible mode. Push and pop calls must stay paired,
 * because the per-element parsers read whatever is on top.
 */
package com.novell.xsl.parser;

import com.novell.xml.dom.DOMUtil;
import com.novell.xml.dom.NodeImpl;
import com.novell.xml.parser.XMLParser;
import com.novell.xml.parser.XMLParserFactory;
import com.novell.xml.util.ExpandedQName;
import com.novell.xml.util.NamespaceName;
import com.novell.xml.util.XMLUtil;
import com.novell.xml.xpath.Expression;
import com.novell.xml.xpath.ExpressionContext;
import com.novell.xml.xpath.Function;
import com.novell.xml.xpath.FunctionLibrary;
import com.novell.xml.xpath.NamespaceContext;
import com.novell.xml.xpath.WildcardName;
import com.novell.xml.xpath.XPathException;
import com.novell.xml.xpath.XPathParserException;
import com.novell.xml.xpath.XPathUtil;
import com.novell.xsl.Stylesheet;
import com.novell.xsl.XSLException;
import com.novell.xsl.extensions.AssignVariableTemplate;
import com.novell.xsl.extensions.BadExpression;
import com.novell.xsl.extensions.BadFunction;
import com.novell.xsl.extensions.BadTemplate;
import com.novell.xsl.extensions.CommonScriptFunction;
import com.novell.xsl.extensions.ECMAScriptFunction;
import com.novell.xsl.extensions.ExtensibleFunctionLibrary;
import com.novell.xsl.extensions.TraceMessageTemplate;
import com.novell.xsl.pattern.Parser;
import com.novell.xsl.pattern.Pattern;
import com.novell.xsl.process.BuiltInTemplateRule;
import com.novell.xsl.process.ElementMatch;
import com.novell.xsl.process.FallbackTemplate;
import com.novell.xsl.process.FallbackTemplatesTemplate;
import com.novell.xsl.process.IdentityExpr;
import com.novell.xsl.process.LiteralElementTemplate;
import com.novell.xsl.process.Mode;
import com.novell.xsl.process.ProcessException;
import com.novell.xsl.process.ProcessingEnv;
import com.novell.xsl.process.RuleCollection;
import com.novell.xsl.process.SortKey;
import com.novell.xsl.process.Template;
import com.novell.xsl.process.TemplateRule;
import com.novell.xsl.process.TextTemplate;
import com.novell.xsl.process.ValueOfTemplate;
import com.novell.xsl.process.VariablePlaceholder;
import com.novell.xsl.util.Util;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.StringTokenizer;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

// Parser for an XSLT stylesheet.
//
// - keeps track of namespace declarations
// - at top level, handles xsl:include and xsl:import
// - handles templates by creating pattern parser
// - handles other direct child elements of an xsl:stylesheet
//   node by parsing the attributes and children of those elements


public
class StylesheetParser
	implements NamespaceContext, FunctionLibrary
{
	/**
	 * Definitions passed to AttrDef.parseAttributes, one array per element kind. parseAttributes
	 * returns an Object array whose slots follow the order of these entries, so reordering an
	 * array shifts the indices read by parseStylesheet, parseIncludeOrImport and parseSortElement.
	 * fallbackAttr has no entries, so xsl:fallback is checked against an empty list.
	 */
	private static AttrDef fallbackAttr[] = { 
	
	};
	private static AttrDef importAttr[] = {
		new AttrDef ("href", 1, null, 9),
		};
	/**
	 * The five slots are passed in this order to the SortKey constructor in parseSortElement.
	 */
	private static AttrDef sortAttr[] = {
		new AttrDef ("select", 0, null, 11), 
		new AttrDef ("order", 0, null, 0), 
		new AttrDef ("lang", 0, null, 0), 
		new AttrDef ("data-type", 0, null, 0),
		new AttrDef ("case-order", 0, null, 0),
		};
	/**
	 * Slot 0 (version) being null makes parseStylesheet stop before reading any children; slots 2
	 * and 3 feed the extension and excluded namespace sets.
	 */
	private static AttrDef stylesheetAttr[] = {
		new AttrDef ("version", 1, null, 9),
		new AttrDef ("id", 0, null, 5),
		new AttrDef ("extension-element-prefixes", 0, null, 9),
		new AttrDef ("exclude-result-prefixes", 0, null, 9),
		};

	private Stylesheet stylesheet;
	private FunctionLibrary library;
	/**
	 * Import precedence given to rules, strip-list entries and other objects created while the
	 * current file is read. parse starts it at the largest int, and parseImport lowers it
	 * temporarily for each imported file.
	 */
	private int importance;
	/**
	 * Lower bound of the precedence range still free for the next xsl:import. It rises after each
	 * import, so later imports get higher precedence than earlier ones.
	 */
	private int nextImportPrecedence;
	/**
	 * Divisor that decides what fraction of the free range one import takes; 0x40 is 64.
	 */
	private static final int IMPORT_GAP = 0x40;
	/**
	 * Running counter handed to created rules and matches so objects of equal precedence keep
	 * document order. Every user post-increments it.
	 */
	private int elementNumber;

	/**
	 * Namespace names whose elements are treated as extension elements, and names excluded from
	 * literal result output. Both are replaced per included file and extended temporarily by
	 * literal elements.
	 */
	private Set extElementNamespaces = new HashSet();
	private Set excludedResultNamespaces = new HashSet();

	/**
	 * Saved copies of the two namespace sets, pushed and popped by parseLiteralElement.
	 */
	private Stack namespacesStack = new Stack();
    	/**
    	 * Base URI of each file currently being read, innermost on top. It resolves hrefs, detects
    	 * include and import cycles, and serves as the file name in messages for nodes that carry
    	 * no base URI.
    	 */
    	private Stack baseURIStack = new Stack();

	private Parser patternParser;
	private ExpressionParser xpathParser;

	/**
	 * Shared with both expression parsers, so variable references resolve against the scopes
	 * pushed by parseTemplates and against the top-level declarations.
	 */
	private ParserVariables variables = new ParserVariables();

	/**
	 * The top node is the element whose in-scope declarations resolve prefixes in
	 * getNamespaceName, parseElementPrefixes and parseQNames.
	 */
	private Stack       nsContextStack = new Stack();
	/**
	 * Holds four entries per nested include or import; see pushIncludeState.
	 */
	private Stack       includeStack = new Stack();
	/**
	 * True when the governing version attribute is anything but the exact string 1.0. Unknown XSLT
	 * elements, unknown functions and some attribute errors are then tolerated instead of
	 * reported.
	 */
	private boolean     forwardsCompatibleMode = false;

        /**
         * Name-to-object map that per-element parsers can share. It is created on the first
         * setNamedObject, so the getters return null until then.
         */
        private Map           namedObjects = null;

	public
	StylesheetParser (Stylesheet stylesheet)
	{
		// Uses the standard XSLT function library when the caller gives none.
		this (stylesheet, new XsltFunctionLibrary());
	}
	public
	StylesheetParser (Stylesheet stylesheet, FunctionLibrary library)
	{
		this (stylesheet, library, false);
	}
	public
	StylesheetParser (Stylesheet stylesheet, FunctionLibrary library, boolean brokenMode)
	{
		this.stylesheet = stylesheet;
		this.library = library;
		// Both parsers get this object as namespace context and function library. Prefixes and
		// function names in patterns and expressions therefore resolve through the current stack
		// top and through the forwards-compatible rule in getFunction.
		this.patternParser = new Parser (this, variables, this, this);
		this.xpathParser = new ExpressionParser (this, variables, this, this);

		// brokenMode is handed on to the two parsers and not kept here.
		patternParser.setBrokenMode (brokenMode);
		xpathParser.setBrokenMode (brokenMode);
	}

	/**
	 * Installs the default rules used when no stylesheet rule matches: elements and the root share
	 * the built-in rule, while text, CDATA and attributes output their string value. All get
	 * priority -1 and successive element numbers, and location is the node recorded with them. A
	 * pattern parse failure goes to the error handler.
	 */
	public
	void
	setBuiltInDefinitions (Node location)
		throws XSLTParserException
	{
		try 
		{
	 		RuleCollection rules = stylesheet.getTemplateRules();
			TemplateRule rule;

			// built-in rules for elements, the root, text and CDATA nodes
			rule = new BuiltInTemplateRule (patternParser.parsePattern ("*", true), -1, null, elementNumber++, location);
			rules.setBuiltIn (rule, Node.ELEMENT_NODE);
	
			// cloneForUnion gives the document node the same built-in rule as elements, under the
			// / pattern.
			rule = (TemplateRule) rule.cloneForUnion (patternParser.parsePattern ("/", true));
			rules.setBuiltIn (rule, Node.DOCUMENT_NODE);
	
			// IdentityExpr selects the current node, so this rule writes out its string value.
			Template valueOf = new ValueOfTemplate (new IdentityExpr(), false, location);
			rule = new TemplateRule (patternParser.parsePattern ("text()", true), null, new Template[] { valueOf }, null, Mode.ANY_MODE, -1, null, elementNumber++, location);
			rules.setBuiltIn (rule, Node.TEXT_NODE);
	
			// Text and CDATA nodes share one rule object.
			rules.setBuiltIn (rule, Node.CDATA_SECTION_NODE);
			
			// Attributes reuse the value-writing rule with an @* pattern.
			rule = (TemplateRule) rule.cloneForUnion (patternParser.parsePattern ("@*", true));
			rules.setBuiltIn (rule, Node.ATTRIBUTE_NODE);
		}
		catch (XPathParserException e)
		{
			reportError (e.getMessage());
		}
	}

	public
	void
	parse (Document xsltDocument, URL baseURI)
		throws XSLTParserException
	{
		// Start values for a top-level document: precedence is 0x7fffffff, and the free import
		// range starts at half of it, 1073741823.
		importance = 0x7fffffff;
		nextImportPrecedence = importance / 2;
		includeStylesheet (xsltDocument, baseURI);
		// Runs only after the root file and everything it includes or imports has been read.
		checkVariables();
	}

	public boolean
	isForwardsCompatibleMode()
	{
		return forwardsCompatibleMode;
	}

	public Stylesheet
	getStylesheet()
	{
		return stylesheet;
	}

	public com.novell.xml.xpath.Parser
	getXPathParser()
	{
		return xpathParser;
	}

	public Parser
	getPatternParser()
	{
		return patternParser;
	}

	public int
	getImportPrecedence()
	{
		return importance;
	}

	/**
	 * Post-increments, so each call hands out the next number in sequence.
	 */
	public int
	getElementNumber()
	{
		return elementNumber++;
	}
		
	public ParserVariables
	getVariables()
	{
		return variables;
	}

    /**
     * Lets per-element parsers share objects by name for the life of this parser; putting the same
     * name again replaces the earlier value.
     */
    public void setNamedObject( String name, Object object ) {
        if ( namedObjects == null ) {
            namedObjects = new HashMap();
        }
        namedObjects.put( name, object );
    }

    public Object getNamedObject( String name ) {
        return namedObjects == null ? null : namedObjects.get (name);
    }

    public Object removeNamedObject( String name ) {
        return namedObjects == null ? null : namedObjects.remove (name);
    }

	/**
	 * Each top-level entry still holding a VariablePlaceholder is reported with code spe1 and its
	 * qualified name. Whether parsing stops at the first one depends on the error handler
	 * throwing.
	 */
	protected
	void
	checkVariables()
		throws XSLTParserException
	{
		Collection topLevelVariables = variables.getTopLevelVariables();
		if (topLevelVariables != null)
		{
			for (Iterator it = topLevelVariables.iterator(); it.hasNext(); )
			{
				Expression variable = (Expression) it.next();
				if (variable instanceof VariablePlaceholder)
				{
					reportError (null, "spe1", ((VariablePlaceholder)variable).getName().getQName());
				}
			}
		}
	}

	/**
	 * Reads one stylesheet document with baseURI on top of baseURIStack; the pop in finally keeps
	 * the stack balanced even when an error is thrown.
	 */
	protected
	void
	includeStylesheet (Document xslDocument, URL baseURI)
		throws XSLTParserException
	{
		
		baseURIStack.push (baseURI);
		try
		{
			Element docElement = xslDocument.getDocumentElement();
			if (docElement == null)
			{
				// A document without a root element is reported and skipped.
				reportError (xslDocument, "spe2");
				return;
			}
			
			// A root in the XSLT namespace named stylesheet or transform takes the full path, and
			// any other root is a simplified stylesheet. In both cases the root is pushed as
			// namespace context, so its declarations resolve prefixes in its attributes.
			ExpandedQName elementName = DOMUtil.getExpandedName (docElement);
			if (elementName.namespaceNameEquals (Stylesheet.NAMESPACE) &&
			    (elementName.localPartEquals ("stylesheet") ||
			     elementName.localPartEquals ("transform")))
			{
				pushNSContext (docElement);
				parseStylesheet (docElement);
				popNSContext();
			}
			else
			{
				pushNSContext (docElement);
				simplifiedStylesheet (docElement, stylesheet.getTemplateRules());
				popNSContext();
			}
		}
		finally
		{
			baseURIStack.pop();
		}
	}

	/**
	 * Looks the name up in the configured library. In forwards-compatible mode an unknown name
	 * with no namespace yields a BadFunction holding the lookup message, so the stylesheet still
	 * parses. A namespaced name, or any failure outside that mode, rethrows.
	 */
	public
	Function
	getFunction (ExpandedQName fnname)
		throws XPathParserException
	{
		try
		{
			return library.getFunction (fnname);
		}
		catch (XPathParserException e)
		{
			if (forwardsCompatibleMode && fnname.getNamespaceName().isEmpty())
			{
				return new BadFunction (e.getMessage());
			}
			else
			{
				throw e;
			}
		}
	}

	public
 	boolean
	isFunctionAvailable (ExpressionContext context, ExpandedQName fnname)
	{
		return library.isFunctionAvailable (context, fnname);
	}

	public
	void
	addFunction (Function fn)
	{
		library.addFunction (fn);
	}

	// implements NamespaceContext

	public NamespaceName getNamespaceName (String prefix)
	{
		// A null or empty prefix, or an empty context stack, gives the null namespace. Otherwise
		// the prefix is resolved against the element on top of nsContextStack, and an undeclared
		// prefix also gives the null namespace rather than an error.
		if (prefix == null || prefix.length() <= 0 || nsContextStack.empty())
			return NamespaceName.NULL_NAMESPACE;
		String uri = DOMUtil.getURIforNSPrefix (prefix, (Node)nsContextStack.peek());
		if (uri == null)
			return NamespaceName.NULL_NAMESPACE;
		else
			return new NamespaceName (uri);
	}

	/**
	 * Returns null, rather than throwing, when no context has been pushed.
	 */
	private Node getNamespaceContext (){
		return nsContextStack.empty() ? null : (Node)nsContextStack.peek();
	}
	// implements NamespaceContext
	public com.novell.xml.util.ExpandedQName getExpandedName(String qname){
		// Splits at the first colon: x:y resolves x through getNamespaceName and keeps it as
		// prefix, while a name without a colon gets the empty namespace.
		int index = qname.indexOf(':');
		if (index == -1)
			return new ExpandedQName("", qname);

		String local_part = qname.substring(index+1,qname.length());
		String prefix = qname.substring(0,index);
		return new ExpandedQName(getNamespaceName(prefix),local_part,prefix);
	}

	/**
	 * Callers push the element being parsed before handing it to a per-element parser and pop it
	 * afterwards, so nested elements see their own declarations.
	 */
	public
	void
	pushNSContext (Node newContext)
	{
		nsContextStack.push (newContext);
	}

	public
	Node
	popNSContext()
	{
		// An empty stack gives null instead of an EmptyStackException.
		if (nsContextStack.empty())
		{
			return null;
		}
		else
		{
			return (Node)nsContextStack.pop();
		}
	}

	/**
	 * Saves forwards-compatible mode, the namespace context stack and both namespace sets, then
	 * gives the included file empty ones. The includer's declarations and its extension or
	 * excluded namespaces therefore do not apply inside it. forwardsCompatibleMode keeps its value
	 * until the included root sets it.
	 */
	private
	void
	pushIncludeState()
	{
		includeStack.push (forwardsCompatibleMode ? Boolean.TRUE : Boolean.FALSE);

		includeStack.push (nsContextStack);
		nsContextStack = new Stack();
		
		includeStack.push (extElementNamespaces);
		includeStack.push (excludedResultNamespaces);
		extElementNamespaces = new HashSet();
		excludedResultNamespaces = new HashSet();
	}

	/**
	 * Pops the four entries in reverse push order, so each call must match exactly one
	 * pushIncludeState.
	 */
	private
	void
	popIncludeState()
	{
		excludedResultNamespaces = (Set)includeStack.pop();
		extElementNamespaces = (Set)includeStack.pop();
		nsContextStack = (Stack)includeStack.pop();
		forwardsCompatibleMode = ((Boolean) includeStack.pop()).booleanValue();
	}

	// parses the children of a stylesheet element
	//
	protected
	void
	parseStylesheet (Element element)
		throws XSLTParserException
	{
		int i;
		Node child;
		boolean importAllowed;

		// the version attribute decides forwards-compatible mode before
		// the other attributes are parsed
		NamedNodeMap attrs = element.getAttributes();
		Attr attribute;
		i=0;
		// item returns null past the last index, which ends the loop. Only an unprefixed version
		// attribute counts, and the first one found decides the mode.
		while ((attribute = (Attr)attrs.item(i++)) != null)
		{
			ExpandedQName name = DOMUtil.getExpandedName (attribute);
			if (name.getNamespaceName().isEmpty() &&
			    name.localPartEquals ("version"))
			{
				// Any version other than exactly 1.0, such as 1.1 or 2.0, turns
				// forwards-compatible mode on.
				forwardsCompatibleMode = !attribute.getNodeValue().equals ("1.0");
				break;
			}
		}

		// Slots follow stylesheetAttr: 0 version, 1 id, 2 extension-element-prefixes, 3
		// exclude-result-prefixes.
		Object [] attr = AttrDef.parseAttributes (this, element, stylesheetAttr);
		if (attr[0] == null)
			return;
		if (attr[1] != null) 
			stylesheet.setID ((String)attr[1]);
		if (attr[2] != null)
		{
			// Prefixes are resolved against the root, which includeStylesheet pushed as namespace
			// context.
			NamespaceName resultPrefixes[] = parseElementPrefixes (element, (String)attr[2]);
			for (i=0 ; i<resultPrefixes.length ; i++)
				extElementNamespaces.add (resultPrefixes[i]);
		}
		if (attr[3] != null) 
		{
			NamespaceName resultPrefixes[] = parseElementPrefixes (element, (String)attr[3]);
			for (i=0 ; i<resultPrefixes.length ; i++)
				excludedResultNamespaces.add (resultPrefixes[i]);
		}

		child = element.getFirstChild();
		// Imports are accepted only before the first other XSLT element. Literal or extension
		// elements, comments and whitespace in between do not close that window.
		importAllowed = true;
		while (child != null)
		{
			switch (child.getNodeType())
			{
			case Node.ELEMENT_NODE:
				Element childElement = (Element)child;
				ExpandedQName elementName = DOMUtil.getExpandedName (childElement);
				if (elementName.namespaceNameEquals(Stylesheet.NAMESPACE))
				{
					if (elementName.localPartEquals ("import"))
					{
						if (importAllowed)
						{
							parseImport (childElement);
						}
						else
						{
							this.reportError (element, childElement, "spe3");
						}
					}
					else
					{
						// Each top-level XSLT child is pushed as namespace context while its
						// parser runs, so prefixes declared on it resolve.
						importAllowed = false;
						pushNSContext (childElement);
						if (elementName.localPartEquals ("template"))
						{
							TemplateParser.parse (this, childElement);
						}
						else if (elementName.localPartEquals ("variable"))
						{
							TopLevelVariableParser.parse (this, childElement);
						}
						else if (elementName.localPartEquals ("param"))
						{
							TopLevelParamParser.parse (this, childElement);
						}
						else if (elementName.localPartEquals ("attribute-set"))
						{
							AttributeSetParser.parse (this, childElement);
						}
						else if (elementName.localPartEquals ("include"))
						{
							parseInclude (childElement);
						}
						else if (elementName.localPartEquals ("preserve-space"))
						{
							PreserveSpaceParser.parse (this, childElement);
						}
						else if (elementName.localPartEquals ("strip-space"))
						{
							StripSpaceParser.parse (this, childElement);
						}
						else if (elementName.localPartEquals ("key"))
						{
							KeyParser.parse (this, childElement);
						}
						else if (elementName.localPartEquals ("decimal-format"))
						{
							DecimalFormatParser.parse (this, childElement);
						}
						else if (elementName.localPartEquals ("output"))
						{
							OutputParser.parse (this, childElement);
						}
						else if (elementName.localPartEquals ("namespace-alias"))
						{
							NamespaceAliasParser.parse (this, childElement);
						}
						else if (!forwardsCompatibleMode)
						{
							// Unknown XSLT top-level elements are ignored in forwards-compatible
							// mode and reported with spe4 otherwise.
							reportError (element, childElement, "spe4");
						}
						popNSContext();
					}
				}
				else if (elementName.getNamespaceName().isEmpty())
				{
					// ignored in forwards-compatible mode
					if (!forwardsCompatibleMode)
					{
						reportError (element, childElement, "spe4");
					}
				}
				else if (extElementNamespaces.contains (elementName.getNamespaceName()))
				{
					// Declared extension namespaces go to parseTopLevelExtElement. Elements in any
					// other non-XSLT namespace fall through and are skipped without a message.
					parseTopLevelExtElement (childElement, elementName.getNamespaceName());
				}
				break;
			case Node.TEXT_NODE:
			case Node.CDATA_SECTION_NODE:
				// Only whitespace text may appear between top-level elements.
				if (!XMLUtil.isXMLWhitespace (child.getNodeValue()))
				{
					reportError (child, "spe4");
				}
				break;
			case Node.COMMENT_NODE:
			case Node.PROCESSING_INSTRUCTION_NODE:
				break;
			default:
				reportError (child, "spe4");
				break;
			}
			child = child.getNextSibling();
		}
	}

	/**
	 * Handles a literal result element used as the whole stylesheet. It must carry an
	 * XSLT-namespace version attribute, whose value sets forwards-compatible mode. The element
	 * becomes the body of a single rule matching / in the default mode at the current precedence.
	 */
	protected
	void
	simplifiedStylesheet (Element element, RuleCollection ruleCollection)
		throws XSLTParserException
	{
		try
		{
			NamedNodeMap attrs = element.getAttributes();
			boolean foundVersion = false;
			for (int i=0 ; i<attrs.getLength() ; i++)
			{
				Attr attr = (Attr)attrs.item(i);
				ExpandedQName attrName = DOMUtil.getExpandedName (attr);
				if (attrName.namespaceNameEquals (Stylesheet.NAMESPACE) &&
				    attrName.localPartEquals ("version"))
				{
					foundVersion = true;
					forwardsCompatibleMode = !attr.getNodeValue().equals ("1.0");
				}
			}
			if (!foundVersion)
			{
				reportError (element, "spe5", "xsl:version");
			}

			Pattern matchPattern = patternParser.parsePattern ("/", true);
			// The element itself, not its first child, is passed, so the literal root element is
			// the template body.
			Template templates[] = parseTemplates (element, false);

			ruleCollection.add 
				(new TemplateRule (matchPattern, null, templates, null, Mode.DEFAULT_MODE, importance, null, elementNumber++, element));
		}
		catch (XPathParserException e)
		{
			reportError (element, e.getMessage());
			return;
		}
	}

	/**
	 * Reads an imported file with lower precedence than its importer but higher than earlier
	 * imports. From the top level, importance 2147483647 and next 1073741823 give 1073741823 +
	 * 1073741824 / 64 = 1090519039. A following sibling import then gets 1090519039 + 1056964608 /
	 * 64 = 1107034111.
	 */
	protected
	void
	parseImport (Element element)
		throws XSLTParserException
	{
		Document doc;
		URL [] uri = new URL[1];

		doc = parseIncludeOrImport (element, uri);
		if (doc != null)
		{
			pushIncludeState();

			int saveImportance = importance;
			int saveNext = nextImportPrecedence;
			// The import takes the bottom part of the room between the previous import and its
			// importer, so its own imports fit below it and later imports above it.
			importance = saveNext + (saveImportance - saveNext) / IMPORT_GAP;
			try
			{
				// Everything created while this file is read, its includes among them, uses the
				// computed importance.
				includeStylesheet (doc, uri[0]);
			}
			finally
			{
				popIncludeState();
				// The free range now starts at the precedence just used. For example, an import
				// nested in the first one above started from the same lower bound and got
				// 1073741823 + 16777216 / 64 = 1074003967, below its importer.
				nextImportPrecedence = importance;
				importance = saveImportance;
			}
		}
	}
	
	/**
	 * Includes keep the includer's precedence; only the per-file namespace state and
	 * forwards-compatible mode are swapped.
	 */
	protected
	void
	parseInclude (Element element)
		throws XSLTParserException
	{
		Document doc;
		URL [] uri = new URL[1];

		doc = parseIncludeOrImport (element, uri);
		if (doc != null)
		{
			pushIncludeState();
			includeStylesheet (doc, uri[0]);
			popIncludeState();
		}
	}

	/**
	 * Loads the document named by href, stores its URL in u[0] and returns it, or returns null
	 * after reporting a problem. The href is resolved against the innermost base URI, and an empty
	 * href means that base itself. A resolved URL already on baseURIStack, such as a file
	 * including itself, is reported with spe9 and not loaded, which stops include and import
	 * cycles.
	 */
	protected
	Document
	parseIncludeOrImport (Element element, URL [] u)
		throws XSLTParserException
	{
		Object [] attr = AttrDef.parseAttributes (this, element, importAttr);
		if (attr[0] == null)
			return null;

		String uriString = (String) attr[0];
		// xsl:include and xsl:import must be empty; children are reported, but loading goes on.
		if (element.hasChildNodes())
		{
			reportError (element, "spe4");
		}
		try
		{

			XMLParser xmlParser = XMLParserFactory.newParser();
			if (uriString.length() > 0)
			{
				u[0] = new URL ((URL)baseURIStack.peek(), uriString);
			}
			else
			{
				u[0] = (URL)baseURIStack.peek();
			}
			if (baseURIStack.contains (u[0]))
			{
				reportError (element, "spe9", uriString);
				return null;
			}
			xmlParser.setContextURI (u[0].toString());
			Document doc = xmlParser.parse (u[0].openStream());
			// Parse errors are reported, yet the document is still returned and read.
			if (xmlParser.anyErrors())
			{
				reportError (element, xmlParser.getErrorMsgString());
			}

			// An optional hook on the stylesheet may replace the loaded document before it is
			// read.
			if (getStylesheet().getXmlHook() != null)
				doc = getStylesheet().getXmlHook().processDocument( doc );

			return doc;
		}
		catch (MalformedURLException e)
		{
			reportError (element, e.toString());
			return null;
		}
		catch (IOException e)
		{
			reportError (element, e.toString());
			return null;
		}
		catch (Exception e)
		{
			// Any other failure is reported the same way and yields null.
			reportError (element, e.toString());
			return null;
		}

	}

	/**
	 * Adds one strip-list entry per whitespace-separated name test in list, each with the current
	 * precedence, a fresh element number and the whitespace flag unchanged. A token that is not a
	 * valid name test is reported, and the remaining tokens are still processed. An empty list
	 * adds nothing.
	 */
	public
	void
	parseStrippingList (Element element, String list, boolean whitespace)
		throws XSLTParserException
	{
		StringTokenizer tokenizer = new StringTokenizer (list);

		while (tokenizer.hasMoreTokens()) 
		{
			String token = tokenizer.nextToken();
			try 
			{
		 		WildcardName wcn = new WildcardName (token, this);
				ElementMatch m = new ElementMatch (wcn, whitespace, importance, elementNumber++);
				stylesheet.getStripList().add (m);
			}
			catch (XPathException e)
			{
				reportError (element, e.getLocalizedMessage());
			}
		}
	}

	//
	// parses nodes that are expected to be a template, template-creating
	// xslt elements, or literal elements
	//

	public
	Template[]
	parseTemplates (Node child, boolean sortWasAllowed)
		throws XSLTParserException
	{
		// Each call opens a variable scope for the sibling run it reads. The pop in finally closes
		// it even on error, so variables declared in a body are not visible after it.
		variables.pushTemplateVariables();
		
		try 
		{
			List templates = new ArrayList();
	
			// Walks child and all its following siblings, turning each into at most one Template
			// in document order. Children that produce none, such as comments, dropped whitespace,
			// reported errors or xsl:fallback, leave no gap in the array.
			while (child != null)
			{
				Template created = null;
				switch (child.getNodeType())
				{
				case Node.ELEMENT_NODE:
					Element childElement = (Element)child;
					ExpandedQName elementName = DOMUtil.getExpandedName (childElement);
			
					if (elementName.namespaceNameEquals (Stylesheet.NAMESPACE)) 
					{
						pushNSContext (childElement);
						if (elementName.localPartEquals ("apply-templates"))
						{
							created = ApplyTemplatesParser.parse (this, childElement);
						}
						else if (elementName.localPartEquals ("call-template"))
						{
							created = CallTemplateParser.parse (this, childElement);
						}
						else if (elementName.localPartEquals ("apply-imports"))
						{
							created = ApplyImportsParser.parse (this, childElement);
						}
						else if (elementName.localPartEquals ("variable"))
						{
							created = TemplateVariableParser.parse (this, childElement);
						}
						else if (elementName.localPartEquals ("param"))
						{
							// no params allowed here
							reportError (childElement, "spe3");
						}
						else if (elementName.localPartEquals ("for-each"))
						{
							created = ForEachParser.parse (this, childElement);		
						}
						else if (elementName.localPartEquals ("text"))
						{
							created = TextParser.parse (this, childElement);		
						}
						else if (elementName.localPartEquals ("value-of"))
						{
							created = ValueOfParser.parse (this, childElement);		
						}
						else if (elementName.localPartEquals ("if"))
						{
							created = IfParser.parse (this, childElement);		
						}
						else if (elementName.localPartEquals ("choose"))
						{
							created = ChooseParser.parse (this, childElement);		
						}
						else if (elementName.localPartEquals ("element"))
						{
							created = ElementParser.parse (this, childElement);
						}
						else if (elementName.localPartEquals ("attribute"))
						{
							created = AttributeParser.parse (this, childElement);
						}
						else if (elementName.localPartEquals ("number"))
						{
							created = NumberParser.parse (this, childElement);
						}
						else if (elementName.localPartEquals ("copy"))
						{
							created = CopyParser.parse (this, childElement);
						}
						else if (elementName.localPartEquals ("copy-of"))
						{
							created = CopyOfParser.parse (this, childElement);
						}
						else if (elementName.localPartEquals ("comment"))
						{
							created = CommentParser.parse (this, childElement);
						}
						else if (elementName.localPartEquals ("processing-instruction"))
						{
							created = ProcessingInstructionParser.parse (this, childElement);
						}
						else if (elementName.localPartEquals ("sort"))
						{
							// xsl:sort is never accepted here; sortWasAllowed only picks which of
							// the two error codes is reported.
							reportError (childElement, (sortWasAllowed ? "spe3" : "spe4"));
						}
						else if (elementName.localPartEquals ("message"))
						{
							created = MessageParser.parse (this, childElement);
						}
						else if (elementName.localPartEquals ("fallback"))
						{
							// Inside a known instruction xsl:fallback does nothing (XSLT 15).
						}
						else if (forwardsCompatibleMode)
						{
							// An unknown XSLT instruction in forwards-compatible mode is replaced
							// by its xsl:fallback children or by a BadTemplate.
							created = handleElementFallback (childElement);
						}
						else
						{
							reportError (childElement, "spe4");
						}
						popNSContext();
					}
					else if (extElementNamespaces.contains (elementName.getNamespaceName()))
					{
						pushNSContext (childElement);
						// Elements in a declared extension namespace go to parseExtElement; all
						// other elements are copied as literal result elements.
						created = parseExtElement (childElement, elementName.getNamespaceName());
						popNSContext();
					}
					else
					{
						pushNSContext (childElement);
						created = parseLiteralElement (childElement);
						popNSContext();
					}
					break;
				case Node.TEXT_NODE:
				case Node.CDATA_SECTION_NODE:
					// Whitespace text is dropped when Util.stripWhitespaceNode says so; other text
					// is emitted as written.
					if (!Util.stripWhitespaceNode(child))
					{
						created = new TextTemplate (child.getNodeValue(), false, child);
					}

					break;
				case Node.COMMENT_NODE:
				case Node.PROCESSING_INSTRUCTION_NODE:
					break;
				default:
					reportError (child, "spe4");
				}
				// Children whose parser returned null, as parseLiteralElement does after a bad
				// attribute value, are left out.
				if (created != null)
					templates.add (created);
				child = child.getNextSibling();
			}
			Template rettemps[] = new Template[templates.size()];
			templates.toArray (rettemps);
			return rettemps;
		}
		finally
		{
			variables.popTemplateVariables();
		}
	}
	
	/**
	 * Builds a template that writes this element with its attributes as attribute value templates.
	 * xmlns declarations and the XSLT-namespace extension-element-prefixes,
	 * exclude-result-prefixes and use-attribute-sets attributes are consumed here. They leave null
	 * slots in the two parallel arrays, so index i keeps matching the DOM attribute at i.
	 */
	protected
	Template
	parseLiteralElement (Element element)
		throws XSLTParserException
	{
		NamespaceName extensionElementPrefixes[] = null;
		NamespaceName excludeResultPrefixes[] = null;
	
		Collection attributeSets = null;
	
		NamedNodeMap attributes = element.getAttributes();
		String [] attributeNames = new String[attributes.getLength()];
		Expression [] attributeValues = new Expression[attributes.getLength()];
		for (int i=0 ; i<attributes.getLength() ; i++)
		{
			Node attribute = attributes.item(i);
			String an = attribute.getNodeName();
	
			// Any name starting with xmlns is treated as a namespace declaration, including
			// prefixed ones such as xmlns:foo.
			if (an.startsWith ("xmlns"))
			{
				attributeNames[i] = null;
				attributeValues[i] = null;
				continue;
			}
	
	
			int index = an.indexOf (':');
			if (index > 0)
			{
				String prefix = an.substring (0, index);
				// The prefix is resolved with this element on top of the namespace stack, since
				// parseTemplates pushed it before calling here.
				NamespaceName nsName = getNamespaceName (prefix);
				if (nsName.equals (Stylesheet.NAMESPACE))
				{
					String localName = DOMUtil.getLocalName (attribute);
					if (localName.equals ("extension-element-prefixes"))
					{
						extensionElementPrefixes = parseElementPrefixes (attribute, attribute.getNodeValue());
						attributeNames[i] = null;
						attributeValues[i] = null;
						continue;
					}
					else if (localName.equals ("exclude-result-prefixes"))
					{
						excludeResultPrefixes = parseElementPrefixes (attribute, attribute.getNodeValue());
						attributeNames[i] = null;
						attributeValues[i] = null;
						continue;
					}
					else if (localName.equals ("use-attribute-sets"))
					{
						attributeSets = parseQNames (attribute, attribute.getNodeValue());
						attributeNames[i] = null;
						attributeValues[i] = null;
						continue;
					}
					else if (localName.equals ("version"))
					{
						// Sets forwards-compatible mode and, having no continue, falls through, so
						// the attribute is also stored as an output attribute below.
						forwardsCompatibleMode = !(attribute.getNodeValue().equals ("1.0"));
					}
				}
				
			}
	
			attributeNames[i] = attribute.getNodeName();
			try 
			{
				attributeValues[i] = AVT.parse (attribute.getNodeValue(), xpathParser, stylesheet.getErrorHandler());
				attributeValues[i].registerForReset (stylesheet);
			}
			catch (XPathParserException e)
			{
				// On a bad value the whole element yields null, and parseTemplates leaves it out.
				this.reportAttributeExpressionError (element, attribute.getNodeName(), e);
				return null;
			}
		}

		if (extensionElementPrefixes != null)
		{
			// A copy of each set is saved before this element's prefixes are added. The finally
			// block puts the copies back as the fields, so later siblings do not see the
			// additions, while the set objects handed to the template keep them.
			namespacesStack.push (new HashSet (extElementNamespaces));
			for (int i=0; i<extensionElementPrefixes.length; i++)
				extElementNamespaces.add (extensionElementPrefixes[i]);
		}
		if (excludeResultPrefixes != null)
		{
			namespacesStack.push (new HashSet (excludedResultNamespaces));
			for (int i=0; i<excludeResultPrefixes.length; i++)
				excludedResultNamespaces.add (excludeResultPrefixes[i]);
		}
		try
		{
			Template body[] = parseTemplates (element.getFirstChild(), false);
	
			return new LiteralElementTemplate (element.getTagName(), 
						   attributeNames, attributeValues, 
						   extElementNamespaces, excludedResultNamespaces,
						   attributeSets, body,
						   element);
		}
		finally
		{
			if (excludeResultPrefixes != null)
			{
				// Restored in reverse push order, since the excluded set was pushed last.
				excludedResultNamespaces = (Set)namespacesStack.pop();
			}
			
			if (extensionElementPrefixes != null)
			{
				extElementNamespaces = (Set)namespacesStack.pop();
			}
		}
	}
	
	// this is called only for NON-top-level elements; the caller must deal
	// with apparent top-level elements
	protected
	Template
	parseExtElement (Element element, NamespaceName namespace)
		throws XSLTParserException
	{
                Method parseMethod;

                // In Stylesheet.NXSL_NAMESPACE, only assign-variable and trace-message are
                // handled; any other local name falls through to handleElementFallback.
                if (namespace.equals (Stylesheet.NXSL_NAMESPACE))
                {
			String name = DOMUtil.getLocalName (element);
			if (name.equals ("assign-variable"))
				return AssignVariableTemplate.parse (this, element);
			else if( name.equals("trace-message"))
				return TraceMessageTemplate.parse(this, element);
                }
		else if (namespace.getString().startsWith ("http://www.novell.com/nxsl/java/"))
		{
			// For the Java-extension namespace prefix, the rest of the namespace string is used as
			// a class name. That class must have a public static parse(StylesheetParser, Element)
			// returning a Template.
			String parserName = namespace.getString().substring
                                ("http://www.novell.com/nxsl/java/".length(), namespace.getString().length());
			try 
			{
				Class parserClass = Class.forName (parserName);
                                parseMethod = parserClass.getMethod ("parse", PARSER_ARGS);
                                // getMethod finds only public methods, and a non-static match is
                                // turned into the same failure as a missing method.
                                if (!Modifier.isStatic (parseMethod.getModifiers()))
                                {
                                        throw new NoSuchMethodException ("public static Template parse(StylesheetParser,Element)");
                                }
			}
			catch (Throwable t)
			{
				// A lookup failure is only a warning; the element then gets its xsl:fallback
				// content or a BadTemplate.
				reportWarning (element, t.toString()); 
				return handleElementFallback (element);
			}

                        Object[] args = new Object[2];
                        args[0] = this;
                        args[1] = element;

                        try {
                            // The method is static, so the receiver is null; args match
                            // PARSER_ARGS.
                            return (Template) parseMethod.invoke (null, args);
                        } catch (InvocationTargetException ite) {
                            Throwable target = ite.getTargetException();
                            // A parser exception from the extension is rethrown unchanged so it
                            // propagates like a built-in error. Any other exception is reported,
                            // and the element yields no template.
                            if (target instanceof XSLTParserException)
                                throw (XSLTParserException) target;
                            reportError (element, target.toString());
                            return null;
			} catch (Throwable t) {
				reportError (element, t.toString());
                                return null;
			}
		}

		// Extension namespaces matching neither branch end here and also use fallback.
		return handleElementFallback (element);
	}

	// notice that this function only works on presumed-to-be-top-level
	// extension elements.
	protected
	void
	parseTopLevelExtElement (Element element, NamespaceName namespace)
		throws XSLTParserException
	{
                // Same reflective lookup as parseExtElement, but any return value is ignored, and
                // a lookup failure only warns, with no fallback at top level. Namespaces matching
                // none of the three branches are ignored.
                if (namespace.getString().startsWith ("http://www.novell.com/nxsl/java/"))
		{
			String parserName = namespace.getString().substring
                                ("http://www.novell.com/nxsl/java/".length(), namespace.getString().length());
                        Method parseMethod;
			try 
			{
				Class parserClass = Class.forName (parserName);
                                parseMethod = parserClass.getMethod ("parse", PARSER_ARGS);
                                if (!Modifier.isStatic (parseMethod.getModifiers()))
                                {
                                        throw new NoSuchMethodException ("public static void parse(StylesheetParser,Element)");
                                }
			}
			catch (Throwable t)
			{
				reportWarning (element, t.toString());
                                return;
			}

                        Object[] args = new Object[2];
                        args[0] = this;
                        args[1] = element;

                        try {
                            parseMethod.invoke (null, args);
                        } catch (InvocationTargetException ite) {
                            Throwable target = ite.getTargetException();
                            if (target instanceof XSLTParserException)
                                throw (XSLTParserException) target;
                            reportError (element, target.toString());
			} catch (Throwable t) {
				reportError (element, t.toString());
			}
                }
		else if (namespace.getString().equals ("http://www.novell.com/nxsl/ecmascript"))
		{
			// Only script elements are parsed in the ECMAScript namespace, and other local names
			// there are ignored. The script gets the current base URI and, when the library is
			// extensible, its class loader.
			if (DOMUtil.getLocalName (element).equals ("script"))
			{
				ClassLoader cl = null;
				if (library instanceof ExtensibleFunctionLibrary)
					cl = ((ExtensibleFunctionLibrary)library).getClassLoader();
				ECMAScriptFunction.parse (this, element, (URL)baseURIStack.peek(), cl);
			}
		}
		else if (CommonScriptFunction.getScriptType (namespace.getString()) != null)
		{
			if (DOMUtil.getLocalName (element).equals ("script"))
			{
				ClassLoader cl = null;
				if (library instanceof ExtensibleFunctionLibrary)
					cl = ((ExtensibleFunctionLibrary)library).getClassLoader();
				CommonScriptFunction.parse (CommonScriptFunction.getScriptType (namespace.getString()),
					this, element, (URL)baseURIStack.peek(), cl);
			}
		}
	}


	/**
	 * Used for an unknown instruction: it returns a template built from the first xsl:fallback
	 * child and every later xsl:fallback sibling, in order. Without such a child it returns a
	 * BadTemplate carrying the pe17 message with the tag name, built now, so parsing goes on
	 * instead of failing.
	 */
	protected
	Template
	handleElementFallback (Element element)
		throws XSLTParserException
	{
		Node child = element.getFirstChild();
		while (child != null)
		{
			ExpandedQName elementName = DOMUtil.getExpandedName (child);
			if (elementName.namespaceNameEquals (Stylesheet.NAMESPACE) &&
			    elementName.localPartEquals ("fallback"))
			{
				return parseFallbackTemplates ((Element)child, element);
			}
			child=child.getNextSibling();
		}
		StringBuffer msg = ProcessingEnv.buildMsgPrologue (null, element);
		msg.append (ProcessException.constructMessage ("pe17", new String[] { element.getTagName() }));
		return new BadTemplate (msg.toString(), element);
	}

	protected
	FallbackTemplatesTemplate
	parseFallbackTemplates (Node child, Node location)
		throws XSLTParserException
	{
		// Collects every xsl:fallback from child onward and skips other siblings; location, the
		// unknown element, is kept for messages.
		List list = new ArrayList(4);
		while (child != null)
		{
			if (child.getNodeType() == Node.ELEMENT_NODE)
			{
				ExpandedQName elementName = DOMUtil.getExpandedName (child);
				if (elementName.namespaceNameEquals (Stylesheet.NAMESPACE) &&
				    elementName.localPartEquals ("fallback"))
				{
					Template t = parseFallbackTemplate ((Element)child);
					if (t != null)
						list.add (t);
				}
			}
			child = child.getNextSibling();
		}
		Template templates[] = new Template[list.size()];
		list.toArray (templates);
		return new FallbackTemplatesTemplate (templates, location);
	}

	protected
	FallbackTemplate
	parseFallbackTemplate (Element element)
		throws XSLTParserException
	{
		// xsl:fallback takes no attributes, so it is checked against the empty definition list,
		// and the returned slots are not needed.
		AttrDef.parseAttributes (this, element, fallbackAttr);
		Template body[] = parseTemplates (element.getFirstChild(), false);
		return new FallbackTemplate (body, element);
	}

	//
	// parsing that is done on the passed element's attributes
	// rather than on its children
	//

	public
	SortKey
	parseSortElement (Element element)
		throws XSLTParserException
	{
		// Slots follow sortAttr: select, order, lang, data-type, case-order, passed straight to
		// SortKey in that order.
		Object [] attr = AttrDef.parseAttributes (this, element, sortAttr);

		return new SortKey ((Expression)attr[0], (Expression)attr[1], 
		   		    (Expression)attr[2], (Expression)attr[3],
				    (Expression)attr[4]);
	}

	/**
	 * Turns a whitespace-separated prefix list into namespace names resolved against the current
	 * context node; #default means the default namespace declared in scope. A token whose
	 * namespace comes out empty, as with an undeclared prefix, is reported with spe17 and left
	 * out. A blank string yields an empty array.
	 */
	public
	NamespaceName[]
	parseElementPrefixes (Node parent, String expressions)
		throws XSLTParserException
	{
		List list = new ArrayList();
		StringTokenizer tokenizer = new StringTokenizer (expressions);
		while (tokenizer.hasMoreTokens())
		{
			String token = tokenizer.nextToken();
			
			// #default names the default namespace, which getNamespaceName does not give.
			NamespaceName name = token.equals ("#default")
				? new NamespaceName (DOMUtil.getURIforNSPrefix ("", getNamespaceContext()))
				: getNamespaceName (token);
	
			if (name != null && !name.isEmpty())
			{
				list.add (name);
			}
			else 
			{
				reportError (parent, "spe17", token);
			}
		}
		NamespaceName ret[] = new NamespaceName[list.size()];
		list.toArray (ret);
		return ret;
	}
	/**
	 * Parses a whitespace-separated QName list. Tokens that are not QNames are reported with spe18
	 * and skipped, and the rest are expanded against the current context node in order, with
	 * duplicates kept.
	 */
	public
	Collection
	parseQNames (Node parent, String expressions)
		throws XSLTParserException
	{
		Collection list = new ArrayList();
		StringTokenizer tokenizer = new StringTokenizer (expressions);
		while (tokenizer.hasMoreTokens())
		{
			String token = tokenizer.nextToken();
	
			if (!XMLUtil.isQName (token))
			{
				reportError (parent, "spe18", token);
			}
			else 
			{
				ExpandedQName qname = new ExpandedQName (token, getNamespaceContext());
				list.add (qname);
			}
		}
		return list;
	}

	/**
	 * Every error path ends here, and the stylesheet's error handler decides what an error means.
	 * If it throws XSLException, the message is rethrown as XSLTParserException and parsing stops;
	 * otherwise the caller carries on.
	 */
	public void reportError(String message) throws XSLTParserException{
		try {
			stylesheet.getErrorHandler().error(message);
		} catch (XSLException xsle){
			throw new XSLTParserException(xsle.getMessage()); }
	}

        public
        void
	reportError (Element topLevelElement, Node location, String errorName, Object parms[])
		throws XSLTParserException
	{
                StringBuffer msg = buildErrorPrologue (null, topLevelElement, location);
		msg = buildErrorPrologue (msg, location, null);
                msg.append (XSLTParserException.constructMessage (errorName, parms));
                reportError (msg.toString());
        }

        public
        void
	reportError (Element topLevelElement, Node location, String errorName, String a1)
		throws XSLTParserException
	{
                reportError (topLevelElement, location, errorName, new String[] { a1 });
        }

        public
        void
	reportError (Element topLevelElement, Node location, String errorName)
		throws XSLTParserException
	{
                reportError (topLevelElement, location, errorName, (Object[])null);
        }


        public
        void
	reportError (Node location, String errorName, Object parms[])
		throws XSLTParserException
	{
                // location serves as both the named node and the source of file and line.
                StringBuffer msg = buildErrorPrologue (null, location, location);
                msg.append (XSLTParserException.constructMessage (errorName, parms));
                reportError (msg.toString());
        }

        public
        void
	reportError (Node location, String errorName, String a1)
		throws XSLTParserException
	{
                reportError (location, errorName, new String[] { a1 });
        }

        public
        void
	reportError (Node location, String errorName)
		throws XSLTParserException
	{
                reportError (location, errorName, (Object[])null);
        }


        public
        void
	reportInvalidAttributeValue (Element element, String name, boolean required, String value)
		throws XSLTParserException
	{
                // In forwards-compatible mode a bad value of an optional attribute is ignored; bad
                // values of required attributes are always reported with spe19.
                if (forwardsCompatibleMode && !required)
                        return;

                reportError (element, "spe19", new String[] { name, value });
        }

        public
        Expression
	reportAttributeExpressionError (Element element, String name, XPathParserException parserException)
		throws XSLTParserException
	{
                StringBuffer msg = buildErrorPrologue (null, element, element);
                msg.append (XSLTParserException.constructMessage
				("spe20", new String[] 
					{ name, parserException.getLocalizedMessage() }));

                // In forwards-compatible mode the error is deferred by returning a BadExpression
                // that carries the full message. Otherwise it is reported, and null is returned if
                // the handler does not throw.
                if (forwardsCompatibleMode)
                {
                        return new BadExpression (msg.toString());
                }
                else
                {
                        reportError (msg.toString());
                        return null;
                }
        }

        public
	StringBuffer
	buildErrorPrologue (StringBuffer preexisting, Node location, Node lineNumberBasisNode)
        {
                if (preexisting == null)
                        preexisting = new StringBuffer();
                // Without a location nothing is added, not even the file name.
                if (location == null)
                        return preexisting;

		if (lineNumberBasisNode != null)
		{
			String baseURI;
			if (lineNumberBasisNode instanceof NodeImpl)
				baseURI = ((NodeImpl)lineNumberBasisNode).getBaseURI(); 
			else
				baseURI = ((URL)baseURIStack.peek()).toString();
			preexisting.append (baseURI);
	                if (lineNumberBasisNode instanceof NodeImpl &&
			    ((NodeImpl)lineNumberBasisNode).getLineNumber() != -1)
	                {
	                        preexisting.append (" (");
			   	preexisting.append (((NodeImpl)lineNumberBasisNode).getLineNumber());
	                        preexisting.append (')');
	                }
	                preexisting.append (": ");
		}

		Node elementLocation = location;
		// Attributes have no parent node in DOM, so an attribute location gets only its quoted
		// name below and no element name.
		if (location.getNodeType() != Node.ELEMENT_NODE)
			elementLocation = location.getParentNode();

                if (elementLocation != null && elementLocation.getNodeType() == Node.ELEMENT_NODE)
                {
			preexisting.append ('<');
		   	preexisting.append (((Element)elementLocation).getTagName());
		   	preexisting.append (">: ");
                }

		if (location != elementLocation && location.getNodeType() == Node.ATTRIBUTE_NODE)
                {
                        preexisting.append ('\'');
			preexisting.append (location.getNodeName());
			preexisting.append ("': ");
                }

                return preexisting;
        }

        /**
         * Warnings go to the handler's warning method, and this method declares no exception.
         */
        public
	void
	reportWarning (Node location, String message)
        {
        	StringBuffer msg = buildErrorPrologue (null, location, location);
                msg.append (message);
		stylesheet.getErrorHandler().warning (msg.toString());
        }

        /**
         * Parameter types of the static parse method looked up on extension classes, resolved by
         * name when this class is initialised.
         */
        private static Class PARSER_ARGS[] = {
                XPathUtil.doGetClass ("com.novell.xsl.parser.StylesheetParser"),
                XPathUtil.doGetClass ("org.w3c.dom.Element"),
        };
};
