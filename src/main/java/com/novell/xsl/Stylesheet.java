package com.novell.xsl;

import com.novell.xml.dom.DOMUtil;
import com.novell.xml.dom.DocumentFactory;
import com.novell.xml.util.ExpandedQName;
import com.novell.xml.util.NamespaceName;
import com.novell.xml.util.StylesheetAssociation;
import com.novell.xml.xpath.Expression;
import com.novell.xml.xpath.ExpressionContext;
import com.novell.xml.xpath.ExpressionValue;
import com.novell.xml.xpath.NodeSet;
import com.novell.xml.xpath.Parser;
import com.novell.xml.xpath.VariableBindings;
import com.novell.xml.xpath.XPathConversionException;
import com.novell.xml.xpath.XPathEvaluationException;
import com.novell.xml.xpath.XPathParserException;
import com.novell.xml.xpath.XPathResetCache;
import com.novell.xml.xpath.XPathResetRegistrar;
import com.novell.xsl.parser.StylesheetParser;
import com.novell.xsl.parser.XSLTParserException;
import com.novell.xsl.parser.XsltFunctionLibrary;
import com.novell.xsl.process.AttributeSet;
import com.novell.xsl.process.Context;
import com.novell.xsl.process.Key;
import com.novell.xsl.process.Mode;
import com.novell.xsl.process.ProcessingEnv;
import com.novell.xsl.process.RuleCollection;
import com.novell.xsl.process.StripList;
import com.novell.xsl.process.TopLevelVariableTemplate;
import com.novell.xsl.result.DOMResult;
import com.novell.xsl.result.DOMResultHandler;
import com.novell.xsl.result.DefaultSerializer;
import com.novell.xsl.result.HTMLSerializer;
import com.novell.xsl.result.ResultException;
import com.novell.xsl.result.ResultHandler;
import com.novell.xsl.result.Serializer;
import com.novell.xsl.result.SerializerOptions;
import com.novell.xsl.result.TextSerializer;
import com.novell.xsl.result.XMLSerializer;
import com.novell.xsl.util.Util;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * NOTE: About 'invocationCount':
 * <p>
 * invocationCount keeps track of how many times process() (or
 * processStripped()) is called on an already-loaded stylesheet. The
 * stylesheet is not reloaded on subsequent calls.
 * invocationCount is cleared to 0 upon call to load().
 */

public class Stylesheet implements XPathResetRegistrar, VariableBindings {


    //The namespace name for XSL.
    public static final NamespaceName NAMESPACE = new NamespaceName("http://www.w3.org/1999/XSL/Transform");

    // The version number of the XSLT spec to which this engine is
    // designed.

    public static final String VERSION = "1.0";

    // The namespace name used for Novell extensions to XSL.

    public static final NamespaceName NXSL_NAMESPACE = new NamespaceName("http://www.novell.com/nxsl");

    // Constant URL prefix used to refer to Java objects and methods
    // from stylesheets via extension functions.

    public static final String EXTENSION_FUNCTION_MAGIC =
        "http://www.novell.com/nxsl/java/";

    // The version number of the XSLT specification to which this
    // implementation adheres.

    public static final String XSLT_VERSION = "1.0";

    /*============================================================================
        Private data
      ============================================================================*/

    // URI of stylesheet's source; or base URI for RTF's in
    // xsl:variable and xsl:param defined by this stylesheet.

    private URL baseURI = null;

    // The received stylesheet document (optional).
    // It is set by load(), which may only be called once.

    private Node stylesheetDocument;

    // The author-assigned ID of the stylesheet (optional).

    private String id;

    // Flag indicating whether this stylesheet has been compiled.

    private boolean isLoaded;


    // The list of template rules.

    private RuleCollection templateRules = new RuleCollection();

    // A set of element patterns indicating whitespace which should be
    // stripped from the source tree in strip/preserve-space elements.

    private StripList stripList = new StripList();

    // The decimal-format objects, keyed by decimal-format name.
    // The default decimal-format name is #default#.

    private Map decimalFormatMap = null;
    private static final ExpandedQName defaultDecimalFormatName =
                       new ExpandedQName(NAMESPACE, "#default#");

    // The list of Key objects.

    private Map keyMap = null;

    // The list of AttributeSet objects.

    private Map attributeSetMap = null;

    // The namespace alias table, keyed by stylesheet namespace,
    // with the rules of precedence being: the definition with the
    // highest import precedence, the last definition in document
    // order, in that order.

    private Map namespaceAliasMap = null;

    // The caches to reset after each transformation.
    private List resetList = new ArrayList();

    // The number of process() calls since the stylesheet was loaded.

    private int invocationCount;

    // The attached error handler.

    private ErrorHandler errorHandler = new DefaultErrorHandler();

    // The attached xsl:message handler.

    private MessageHandler messageHandler = new DefaultMessageHandler();

    // The default context used for pre-run variable evaluation and
    // the initial processing context.

    private Context context;

    // The list of top-level variables and parameters: each is mapped
    // to its name.

    private Map topLevelVariables = null;

    // The list of actual parameters passed by the client.

    private List actualParameters = new ArrayList();

    // The serialization options for rendering this stylesheet; this
    // list is built up as the document is read, subject to over-rides
    // by xsl:output elements. The associated value is the relative
    // import precedence (default 0).

    private SerializerOptions serializerOptions = null;
    private int serializerOptionsImportance;

    // The result handler used during processing.

    private ResultHandler resultHandler = null;

    // The stream used for serialization, if applicable.

    private OutputStream serializerStream = null;

    // The permitted MIME types for incorporated XML; defaults to the
    // values for text/xml and application/xml.

    private String [] mimeTypes = SUPPORTED_MIME_TYPES;

    // An optional client-registered hook for the stylesheet document.

    private XmlHook documentHook = null;

    // Compatibility flag passed to the stylesheet parser.

    private boolean brokenMode = false;

    /*=========================================================
      Public methods
      =======================================================*/


    /**
     * Initialize an empty stylesheet, to be loaded later with load()
     * or loadFromSource().
     */


    public Stylesheet() {
        // Every constructor builds the context first, because load() and the parser both read the
        // function library through it.
        context = new Context(this,
               new com.novell.xsl.parser.XsltFunctionLibrary(), null);
    }

    public Stylesheet(Map properties) {
        context = new Context(this,
               new com.novell.xsl.parser.XsltFunctionLibrary(), properties);
    }

    public Stylesheet(ClassLoader extensionFunctionLoader) {
        context = new Context(this,
                         new XsltFunctionLibrary(extensionFunctionLoader), null);
    }

    public Stylesheet(ClassLoader extensionFunctionLoader, Map properties) {
        context = new Context(this,
                         new XsltFunctionLibrary(extensionFunctionLoader), properties);
    }

    /**
    * Load constructor.
    *
    * @param xslDocument the stylesheet document.
    */

    public Stylesheet(Document xslDocument) throws XSLException {
        context = new Context(this, new com.novell.xsl.parser.XsltFunctionLibrary(), null);
        load(xslDocument);
    }

    public Stylesheet(Document xslDocument, Map properties) throws XSLException {
        context = new Context(this, new com.novell.xsl.parser.XsltFunctionLibrary(), properties);
        load(xslDocument);
    }

    public Stylesheet(Document xslDocument, boolean brokenMode) throws XSLException {
        context = new Context(this, new com.novell.xsl.parser.XsltFunctionLibrary(), null);
        // The mode must be set before load(), because load() passes brokenMode to the parser.
        setBrokenMode(brokenMode);
        load(xslDocument);
    }

    public Stylesheet(Document xslDocument, boolean brokenMode, Map properties)
            throws XSLException {
        context = new Context(this, new com.novell.xsl.parser.XsltFunctionLibrary(), properties);
        setBrokenMode(brokenMode);
        load(xslDocument);
    }

    public Stylesheet(Document xslDocument,
                                ClassLoader extensionFunctionLoader) throws XSLException {
        context = new Context(this,
                         new XsltFunctionLibrary(extensionFunctionLoader), null);
        load(xslDocument);
    }

    public Stylesheet(Document xslDocument,
                                ClassLoader extensionFunctionLoader, Map properties) throws XSLException {
        context = new Context(this,
                             new XsltFunctionLibrary(extensionFunctionLoader), properties);
        load(xslDocument);
    }

    public Stylesheet(Document xslDocument,
                                ClassLoader extensionFunctionLoader,
                                boolean brokenMode) throws XSLException {
        context = new Context(this,
                             new XsltFunctionLibrary(extensionFunctionLoader), null);
        setBrokenMode(brokenMode);
        load(xslDocument);
    }

    public Stylesheet(Document xslDocument,
                                ClassLoader extensionFunctionLoader,
                                boolean brokenMode, Map properties)
            throws XSLException {
        context = new Context(this,
                             new XsltFunctionLibrary(extensionFunctionLoader), properties);
        setBrokenMode(brokenMode);
        load(xslDocument);
    }

    /**
    * Load constructor.
    *
    * @param xslDocument the stylesheet document.
    *
    * @param xslURI the stylesheet's base URI.
    */

    public Stylesheet(Document xslDocument, String xslURI) throws XSLException {
        context = new Context(this,new com.novell.xsl.parser.XsltFunctionLibrary(), null);
        try {
            // An unparseable URI goes to the default error handler, because no custom handler can
            // have been set yet. Loading then continues with baseURI null, and load() may fill it
            // in from the document.
            setBaseURI(xslURI);
        } catch (java.net.MalformedURLException e) {
            errorHandler.error(e.toString());
        }
        load(xslDocument);
    }

    public Stylesheet(Document xslDocument, String xslURI, Map properties) throws XSLException {
        context = new Context(this, new com.novell.xsl.parser.XsltFunctionLibrary(), properties);
        try {
            setBaseURI(xslURI);
        }
        catch (java.net.MalformedURLException e) {
            errorHandler.error(e.toString());
        }
        load(xslDocument);
    }

    public Stylesheet(Document xslDocument,
                                String xslURI, boolean brokenMode) throws XSLException {
        context = new Context(this, new com.novell.xsl.parser.XsltFunctionLibrary(), null);
        setBrokenMode(brokenMode);
        try {
            setBaseURI(xslURI);
        } catch (java.net.MalformedURLException e) {
            errorHandler.error(e.toString());
        }
        load(xslDocument);
    }

    public Stylesheet(Document xslDocument,
                                String xslURI, boolean brokenMode, Map properties) throws XSLException {
        context = new Context(this, new com.novell.xsl.parser.XsltFunctionLibrary(), properties);
        setBrokenMode(brokenMode);
        try {
            setBaseURI(xslURI);
        } catch (java.net.MalformedURLException e) {
            errorHandler.error(e.toString());
        }
        load(xslDocument);
    }

    public Stylesheet(Document xslDocument,
                                String xslURI, ClassLoader extensionFunctionLoader) throws XSLException {
        context = new Context(this,
                         new XsltFunctionLibrary(extensionFunctionLoader), null);
        try {
            setBaseURI(xslURI);
        } catch (java.net.MalformedURLException e) {
            errorHandler.error(e.toString());
        }
        load(xslDocument);
    }

    public Stylesheet(Document xslDocument,
                                String xslURI, ClassLoader extensionFunctionLoader,
                                Map properties) throws XSLException {
        context = new Context(this,
                         new XsltFunctionLibrary(extensionFunctionLoader), properties);
        try {
            setBaseURI(xslURI);
        } catch (java.net.MalformedURLException e) {
            errorHandler.error(e.toString());
        }
        load(xslDocument);
    }

    public Stylesheet(Document xslDocument,
                                String xslURI,
                                ClassLoader extensionFunctionLoader,
                                boolean brokenMode) throws XSLException {
        context = new Context(this,
                         new XsltFunctionLibrary(extensionFunctionLoader), null);
        setBrokenMode(brokenMode);
        try {
            setBaseURI(xslURI);
        } catch (java.net.MalformedURLException e) {
            errorHandler.error(e.toString());
        }
        load(xslDocument);
    }

    public Stylesheet(Document xslDocument,
                                String xslURI,
                                ClassLoader extensionFunctionLoader,
                                boolean brokenMode, Map properties)
            throws XSLException {
        context = new Context(this,
                         new XsltFunctionLibrary(extensionFunctionLoader), properties);
        setBrokenMode(brokenMode);
        try {
            setBaseURI(xslURI);
        } catch (java.net.MalformedURLException e) {
            errorHandler.error(e.toString());
        }
        load(xslDocument);
    }

    // Static context getter

    public Context getContext() {
        return context;
    }


    public boolean setBrokenMode(boolean newMode) {
        boolean oldMode = brokenMode;
        brokenMode = newMode;
        return oldMode;
    }


     /**
     * Set the processor's default result handler.
     *
     * @param resultHandler the new result handler.
     */

    public void setResultHandler(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }


    /**
     * Get the processor's default result handler.
     *
     * @return the current default result handler.
     */

    public ResultHandler getResultHandler() {
        return resultHandler;
    }


    /**
     * Set the serializer's output stream. If none is provided and no
     * result handler is set, the result is built as a DOM document.
     *
     * @param serializerStream the new output stream for the
     * serializer.
     */

    public void setSerializerStream(OutputStream serializerStream) {
        this.serializerStream = serializerStream;
    }


    /**
     * Get the serializer's output stream.
     *
     * @return the current output stream.
     */

    public OutputStream getSerializerStream() {
        return serializerStream;
    }


    /**
     * Bind an actual parameter to the stylesheet; it is used when
     * the stylesheet declares a top-level parameter of the same name.
     *
     * @param paramName the parameter's QName.
     *
     * @param expressionString the parameter's value as a string to be
     * parsed.
     */

    public void setParameter(String paramName, String expressionString) {
        actualParameters.add(new StringParameter(paramName, expressionString));
    }

    /**
     * Bind an actual parameter to the stylesheet; it is used when
     * the stylesheet declares a top-level parameter of the same name.
     * Unlike setParameter(String,String), the value is an
     * ExpressionValue, a Node, or a Java object (which will get
     * wrapped in a matching expression value).
     *
     * @param paramName the parameter's QName.
     *
     * @param value the parameter's value.
     */

    public void setParameter(String paramName, Object value) {
        actualParameters.add(new ValueParameter(paramName, value));
    }

    /**
     * Remove any parameters set by setParameter from the stylesheet.
     */

    public void clearParameters() {
        actualParameters.clear();
    }


    /**
     * Register a hook for the stylesheet document. The newly-
     * registered hook over-rides whatever was there previously.
     *
     * @param hook the hook to register.
     *
     * @return the previously registered hook, or null.
     */

    public XmlHook setXmlHook(XmlHook hook) {
        XmlHook oldHook = documentHook;
        documentHook = hook;
        return oldHook;
    }


    /**
     * Get the last-registered XML hook.
     *
     * @return the hook, or null.
     */

    public XmlHook getXmlHook() {
        return documentHook;
    }


    /**
    * Get the Base URI of the xsl-stylesheet.
    *
    * @return the base URI for the stylesheet.
    */

    public URL getBaseURI() {
        return baseURI;
    }

    /**
    * Set the Base URI of the xsl-stylesheet.
    * This will overide the documents self baseURI.
    * @param baseURI the baseURI of the stylesheet
    */
    public void setBaseURI(URL baseURI) {
        this.baseURI = baseURI;
    }

    /**
    * Set the Base URI of the xsl-stylesheet.
    * This will overide the documents self baseURI.
    * @param uri the baseURI of the stylesheet, resolved against the
    * current directory
    */
    public void setBaseURI(String uri) throws MalformedURLException {
        // Relative URIs are resolved against the current working directory. For example, "a/b.xsl"
        // resolves to a file URL under the directory the JVM was started in.
        URL fileBase = com.novell.xml.util.XMLUtil.filenameToURL(".");
        String resolvedURI = com.novell.util.URIResolver.resolveURI(uri, fileBase.toString());
        this.baseURI =  new URL(resolvedURI);
    }

    /**
     * Get the id of this stylesheet object.
     *
     * @return the object's id (which may be null).
     */

    public String getID() {
        return id;
    }


     /**
     * Assign an id to this stylesheet object.
     *
     * @param id the object's new id (which may be null, to remove
     * it).
     */

    public void setID(String id) {
        this.id = id;
    }


    /**
     * Get the template rules defined by this stylesheet.
     *
     * @return the list of rules.
     */

    public RuleCollection getTemplateRules() {
        return templateRules;
    }


    /**
     * Get the strip/preserve space list for this stylesheet.
     *
     * @return the list of whitespace to strip from the source tree.
     */

    public StripList getStripList() {
        return stripList;
    }


    /**
     * Get the error handler registered with this stylesheet.
     *
     * @return the current the error handler.
     */

    public ErrorHandler getErrorHandler() {
        return errorHandler;
    }


    /**
     * Register an error handler with this stylesheet. If you don't
     * provide one, a DefaultErrorHandler is used.
     *
     * @param errorHandler the new error handler; must not be null.
     *
     * @throws IllegalArgumentException if errorHandler is null.
     */

    public void setErrorHandler(ErrorHandler errorHandler) {
        if (errorHandler == null) {
            throw new IllegalArgumentException("null error handler");
        }
        this.errorHandler = errorHandler;
    }


    /**
     * Get the xsl:message handler registered with this stylesheet.
     *
     * @return the current message handler.
     */

    public MessageHandler getMessageHandler() {
        return messageHandler;
    }


    /**
     * Register a handler for xsl:message instances.
     *
     * @param messageHandler the new message handler; must not be null.
     *
     * @throws IllegalArgumentException if messageHandler is null.
     */

    public void setMessageHandler(MessageHandler messageHandler) {
        if (messageHandler == null) {
            throw new IllegalArgumentException("null message handler");
        }
        this.messageHandler = messageHandler;
    }


    /**
     * Get the serializer options object associated with the
     * stylesheet; the options settings are built up as each output
     * element is encountered during load().
     *
     * @return the serializer options for the stylesheet.
     */

    public SerializerOptions getSerializerOptions() {
        return serializerOptions;
    }


    /**
     * Register a set of serializer options for the stylesheet. The
     * options are merged with any already-existing options for the
     * stylesheet according to import precedence.
     *
     * @param serializerOptions the new serializer options object.
     *
     * @param importance the object's import precedence. Options with
     * higher import precedence take precedence over those with lower
     * import precedence.
     */

    public void setSerializerOptions(SerializerOptions serializerOptions,
                                     int importance) {

        // The first options object is taken as is, together with its importance.
        if (this.serializerOptions != null) {
            // On equal importance the newer options win, so for two xsl:output elements at one
            // precedence, the later one sets any attribute they share.
            if (importance >= serializerOptionsImportance) {
                // More recently-imported sheet.  Give precedence to
                // new settings, but merge with old ones.
                serializerOptions.merge(this.serializerOptions);
                this.serializerOptions = serializerOptions;
                serializerOptionsImportance = importance;
            } else {
                // Older imported sheet.  Merge new values without over-
                // riding existing ones.
                this.serializerOptions.merge(serializerOptions);
            }
        } else {
            this.serializerOptions = serializerOptions;
            serializerOptionsImportance = importance;
        }
    }


    /**
     * Register a top-level variable or parameter with this stylesheet
     * object according to import precedence.
     *
     * @param variable the variable to register.
     */

    public void setTopLevelVariable(TopLevelVariableTemplate variable)
                                                       throws XSLException {
        if (topLevelVariables == null) {
            topLevelVariables = new HashMap();
        }

        TopLevelVariableTemplate found =
            (TopLevelVariableTemplate)topLevelVariables.get(variable.getName());
        if (found != null) {
            // A less important definition is not stored. Its replace() call is given the winning
            // template, so references to it reach that template.
            if (found.getImportance() > variable.getImportance()) {
                // New template is less important; ignore it.
                variable.replace(found);
                return;
            } else if (found.getImportance() == variable.getImportance()) {
                // Equal importance not permitted by spec.
                throw new XSLException(
                     XSLTParserException.constructMessage(
                          "spe7",
                          new String[] {variable.getName().getQName()}));
            } else {
                // The weaker definition being dropped is pointed at the new template, so any use
                // of the old one is redirected.
                found = (TopLevelVariableTemplate)topLevelVariables.remove(
                                                             variable.getName());
                found.replace(variable);
                // Fall through and store the new item.
            }
        }
        topLevelVariables.put(variable.getName(), variable);
    }


    /**
     * Get a top-level variable or parameter from the stylesheet.
     *
     * @param name the variable's expanded name.
     */

    public TopLevelVariableTemplate getTopLevelVariable(ExpandedQName name) {
        return topLevelVariables != null ?
            (TopLevelVariableTemplate)topLevelVariables.get(name) :
            null;
    }


    /**
     * Set a decimal format object for the stylesheet. Re-definition of
     * a format replaces the previous definition.
     *
     * @param name the format's expanded name; null for the default
     * format.
     *
     * @param decimalFormat the object to register.
     */

    public void setDecimalFormat(ExpandedQName name,
                                 DecimalFormatSymbols decimalFormat) {

        if (name == null) {
            name = defaultDecimalFormatName;
        }
        if (decimalFormatMap == null) {
            decimalFormatMap = new HashMap();
        } else {
            decimalFormatMap.remove(name);
        }
        decimalFormatMap.put(name, decimalFormat);
    }


    /**
     * Get a decimal format object from the stylesheet.
     *
     * @param name the format's expanded name; null for the default
     * format.
     *
     * @return the object, if found. If the default format is requested
     * and none is defined, a default one is created and registered.
     * If a specific name was given, returns the specific format or
     * null, if not found.
     */

    public DecimalFormatSymbols getDecimalFormat(ExpandedQName name) {

        DecimalFormatSymbols decimalFormat;

        if (name == null) {
            name = defaultDecimalFormatName;
        }

        decimalFormat = decimalFormatMap != null ?
            (DecimalFormatSymbols)decimalFormatMap.get(name) :
            null;

        // Only the default format is made on demand, with the XSLT default symbols an
        // xsl:decimal-format with no attributes has (XSLT 12.3), and then cached. A named format
        // that was never declared returns null.
        if ((decimalFormat == null) && name.equals(defaultDecimalFormatName)) {
            // No definition; load defaults.
            decimalFormat = new DecimalFormatSymbols(Locale.US);
            decimalFormat.setInfinity("Infinity");
            decimalFormat.setNaN("NaN");
            setDecimalFormat(null, decimalFormat);
        }
        return decimalFormat;
    }


    /**
     * Register a key object with the stylesheet, united with any key of
     * the same name (XSLT 12.2).
     *
     * @param key the object to register.
     */

    public void setKey(Key key) {
        if (keyMap == null) {
            keyMap = new HashMap();
        }
        // The map keeps the last key of a name, which also yields the nodes of the earlier ones;
        // the reset list keeps every key.
        key.unite((Key) keyMap.get(key.getName()));
        keyMap.put(key.getName(), key);
        resetList.add(key);
    }


    /**
     * Get a key object from the stylesheet.
     *
     * @param name the key's expanded name.
     *
     * @return the object, or null if not found.
     */

    public Key getKey(ExpandedQName name) {
        return keyMap != null ?
            (Key)keyMap.get(name) :
            null;
    }


    /**
     * Register an attribute-set object with this stylesheet according
     * to import precedence.
     *
     * @param attributeSet the set to register.
     */

    public void setAttributeSet(AttributeSet attributeSet) throws XSLException {
        if (attributeSetMap == null) {
            attributeSetMap = new HashMap();
        }

        AttributeSet existingSet =
            (AttributeSet)attributeSetMap.get(attributeSet.getName());
        // Attribute sets with the same name are merged into the set registered first rather than
        // replaced. That first object stays the one held in the map.
        if (existingSet != null) {
            // Previous set; merge the new content.
            existingSet.merge(attributeSet);
        } else {
            attributeSetMap.put(attributeSet.getName(), attributeSet);
        }
    }


    /**
     * Get an attribute set from the stylesheet.
     *
     * @param setName the set's qualified name.
     *
     * @return the set, if defined within the current import
     * precedence tree of the stylesheet.
     */

    public AttributeSet getAttributeSet(ExpandedQName setName) {
        return attributeSetMap != null ?
            (AttributeSet)attributeSetMap.get(setName) :
            null;
    }


    /**
     * Register a mapping of a stylesheet-defined namespace name to a
     * result namespace name and prefix.
     *
     * @param alias the stylesheet namespace.
     *
     * @param resultName the result namespace's name.
     *
     * @param resultPrefix the result namespace's prefix.
     *
     * @param importance the stylesheet's import precedence.
     */

    public void setNamespaceAlias(NamespaceName alias, NamespaceName resultName,
                                  String resultPrefix, int importance) {
        if (namespaceAliasMap == null) {
            namespaceAliasMap = new HashMap();
        }

        ResultNamespace namespaceRecord =
                (ResultNamespace)namespaceAliasMap.get(alias);
        if (namespaceRecord != null) {
            // An alias of equal importance replaces the existing one, so the last definition in
            // document order wins at the same precedence.
            if (namespaceRecord.getImportance() > importance) {
                // Existing mapping is more important; keep it.
                return;
            }
            // Otherwise replace it.
            namespaceAliasMap.remove(alias);
        }
        // Either there's no mapping or we replaced what was there.
        namespaceAliasMap.put(alias,
                          new ResultNamespace(resultName, resultPrefix, importance));
    }


    /**
     * Get the namespace name to which the received stylesheet
     * namespace is mapped.  A null is returned if no mapping is
     * found, meaning that the received namespace name should be used
     * for the result namespace as well.
     *
     * @param alias the stylesheet namespace name to map.
     *
     * @return the result namespace name or null.
     */

    public NamespaceName getAliasedNamespace(NamespaceName alias) {
        ResultNamespace namespaceRecord = namespaceAliasMap != null ?
                    (ResultNamespace)namespaceAliasMap.get(alias) :
                    null;
        return namespaceRecord == null ? null : namespaceRecord.getResultName();
    }


    /**
     * Get the namespace prefix associated with a received stylesheet
     * namespace name. A null is returned if no mapping is found,
     * meaning that the received namespace name should be used for the
     * result namespace as well.
     *
     * @param alias the stylesheet namespace name to map.
     *
     * @return the result prefix; may be null (for unprefixed names).
     */

    public String getAliasedPrefix(NamespaceName alias) {
        ResultNamespace namespaceRecord = namespaceAliasMap != null ?
                    (ResultNamespace)namespaceAliasMap.get(alias) :
                    null;
        return namespaceRecord == null ? null : namespaceRecord.getResultPrefix();
    }


    /**
     * Replace the permitted MIME types for XML acquired when
     * reading xml-stylesheet instructions. The defaults are
     * text/xml and application/xml.
     *
     * @param mimeTypes an array of MIME type strings.
     */

    public void setMimeTypes(String[] mimeTypes) {
        this.mimeTypes = mimeTypes;
    }


    /**
	* Load the stylesheet document, which must be in DOM form.
	*
	* @param xslDocument the parsed stylesheet.
	*/

    public void load(Document xslDocument) throws XSLTParserException {

        // A stylesheet can be loaded only once per object. Every parser call adds rules and
        // declarations to this object's collections, and there is no way to clear them.
        if (isLoaded) {
            throw new RuntimeException("stylesheet already loaded");
        }
        // The document's own base URI is used only when no base URI was set explicitly, for
        // example by a constructor. A malformed document URI is ignored, and baseURI stays null.
        if ((baseURI == null) &&
            (xslDocument instanceof com.novell.xml.dom.NodeImpl) &&
            (((com.novell.xml.dom.NodeImpl)xslDocument).getBaseURI() != null)) {
            try {
                setBaseURI(((com.novell.xml.dom.NodeImpl)xslDocument).getBaseURI());
            } catch (MalformedURLException e) {
            }
        }
        stylesheetDocument = xslDocument;

        StylesheetParser parser = new StylesheetParser(this,
                                     context.getFunctionLibrary(), brokenMode);
        // The built-in definitions are installed before the stylesheet is parsed. Rules from the
        // parsed stylesheet are then added after them, and the rule collection resolves precedence
        // between the two.
        parser.setBuiltInDefinitions(xslDocument);
        parser.parse(xslDocument, baseURI);
        // Both collections are optimized only after all rules have been added. Anything added
        // after load() would miss this step.
        templateRules.optimize();
        stripList.optimize();
        isLoaded = true;
        invocationCount = 0;
    }

       /**
	* Read and load a stylesheet from an XML source document.
	*
	* @param xmlDocument the parsed source document.
	*
	* @param documentURI the URI for the document. If given,
	* all relative URIs within the document are resolved
	* with respect to this base.
	*/
   public void loadFromSource(Document xmlDocument, String documentURI)
			throws XSLTParserException {
	if (isLoaded) {
	    throw new RuntimeException("stylesheet already loaded");
	}

	StylesheetParser parser = new StylesheetParser(this,
				     context.getFunctionLibrary(), brokenMode);

	// Find all the stylesheets associated with this document. If
	// exactly one has a permitted type, parse it directly. Otherwise,
	// build a stylesheet that pulls in every non-alternate match
	// with xsl:include elements.

	StylesheetAssociation stylesheets[]
			     = DOMUtil.getStylesheetAssociations(xmlDocument,
								 documentURI);
	// With no xml-stylesheet associations the error is reported and the method returns without
	// loading, so isLoaded stays false.
	if (stylesheets.length < 1) {
	    parser.reportError(xmlDocument, "spe22");
	    return;
	}

	// Iterate over the list and count the number we can use.
	int count = 0;

	for (int i=0; i < stylesheets.length; i++) {
	    String type = stylesheets[i].getType();

	    for (int j=0; j < mimeTypes.length; j++) {
		if (type.equals(mimeTypes[j]) && !stylesheets[i].isAlternate()) {
		    count++;
		}
	    }
	}

	// When no non-alternate association has a permitted type the error is reported, but execution continues.
	// Count is 0, so the combining branch below builds a stylesheet with no includes.
	if (count == 0) {
	    parser.reportError(xmlDocument, "spe23");
	}

	Document xslDocument = null;

	// The count excludes alternate associations, so this branch parses the single
	// permitted, non-alternate association.
	if (count == 1) {

	    com.novell.xml.parser.XMLParser xmlParser
		 = com.novell.xml.parser.XMLParserFactory.newParser();
	    for (int i=0; i < stylesheets.length; i++) {
		String type = stylesheets[i].getType();
		boolean matchType = false;
		for (int j=0; j < mimeTypes.length; j++) {
		    if (type.equals(mimeTypes[j])) {
			matchType = true;
			break;
		    }
		}
		if (matchType && !stylesheets[i].isAlternate()) {
		    try {
			// The base URI is taken from the href only after a parse with no errors, so later
			// relative references resolve against the stylesheet's own location.
			xslDocument = xmlParser.parse(stylesheets[i].getHref());
			if (xmlParser.anyErrors()) {
			    parser.reportError(xmlParser.getErrorMsgString());
			    return;
			} else {
			    setBaseURI(stylesheets[i].getHref());
			}
		    } catch (IOException e) {
			parser.reportError(e.toString());
			return;
		    }
		}
	    }
	} else {

	    // With two or more permitted associations, a wrapper xsl:stylesheet is built that has one
	    // xsl:include per non-alternate match. The includes keep document order, so later ones
	    // follow earlier ones.
	    xslDocument = DocumentFactory.newDocument();
	    ((com.novell.xml.dom.DocumentImpl)xslDocument).setBaseURI(documentURI);

	    org.w3c.dom.Element stylesheet
		    = xslDocument.createElement("xsl:stylesheet");
	    xslDocument.appendChild(stylesheet);
	    stylesheet.setAttribute("xmlns:xsl",
					Stylesheet.NAMESPACE.getString());
	    stylesheet.setAttribute("version",
					Stylesheet.VERSION);

	    for (int i=0; i < stylesheets.length; i++) {
		String type = stylesheets[i].getType();
		boolean matchType = false;
		for (int j=0; j < mimeTypes.length; j++) {
		    if (type.equals(mimeTypes[j])) {
			matchType = true;
			break;
		    }
		}

		if (matchType && !stylesheets[i].isAlternate()) {
		    org.w3c.dom.Element include
				= xslDocument.createElement("xsl:include");
		    stylesheet.appendChild(include);
		    include.setAttribute("href", stylesheets[i].getHref());
		}
	    } // for
	}

	load(xslDocument);

   } // loadFromSource()


    /**
	 * Return true if the stylesheet has been loaded.
	 *
	 * @return true if the stylesheet has been loaded successfully.
	 */

    public boolean isLoaded() {
	return isLoaded;
    }


    /**
     * Transform a parsed source document into an output document.
     * The input document should have already been stripped of
     * whitespace, unless doing so would violate a stylesheet
     * instruction.
     *
     * @param sourceDocument the parsed document to be transformed;
     * must be a document or document fragment.
     *
     * @param sourceURI the document's URI. If present, all relative
     * URIs specified in the document are resolved according to this
     * base.
     */

    public void processStripped(Node sourceDocument, URL sourceURI)
                                                        throws XSLException {
        process(sourceDocument, sourceURI, true);
    }


    /**
     * Transform a source document into a transform's result. The input
     * document will be stripped of whitespace as the source is
     * traversed.
     *
     * @param sourceDocument the parsed document to be transformed;
     * must be a document or document fragment.
     *
     * @param sourceURI the document's URI. If present, all relative
     * URIs specified in the document are resolved according to this
     * base.
     */

    public void process(Node sourceDocument, URL sourceURI)
                                                   throws XSLException {
        process(sourceDocument, sourceURI, false);

    }


    /**
     * Transform a source document into a transform's result.
     *
     * @param sourceDocument the parsed document to be transformed;
     * must be a document or document fragment.
     *
     * @param sourceURI the document's URI. If present, all relative
     * URIs specified in the document are resolved according to this
     * base.
     *
     * @param alreadyStripped true if any whitespace in the source
     * document subject to whitespace stripping according to the
     * stylesheet has been removed. In this case, no additional
     * stripping will be done during source traversal; if this flag
     * is false, strippable whitespace will be stripped on each
     * traversal of the source tree.
     */

    public void process(Node sourceDocument, URL sourceURI,
                        boolean alreadyStripped) throws XSLException {

        int nodeType;
        if ((sourceDocument == null) ||
            (((nodeType = sourceDocument.getNodeType()) != Node.DOCUMENT_NODE) &&
             (nodeType != Node.DOCUMENT_FRAGMENT_NODE))) {

                throw new IllegalArgumentException("Illegal sourceDocument argument");
        }

        // A stylesheet that was never loaded still runs: only the built-in definitions are
        // installed, with the source document as their owner, so the default template rules copy
        // the source's text through. Afterwards isLoaded is true, so a later load() or
        // loadFromSource() on this object throws.
        if (!isLoaded) {

            StylesheetParser parser =
                new StylesheetParser(this, context.getFunctionLibrary(), brokenMode);
            parser.setBuiltInDefinitions(sourceDocument);
            templateRules.optimize();
            stripList.optimize();
            isLoaded = true;
            invocationCount = 0;
        } else if (++invocationCount > 1) {
            // Repeated use of an already-loaded stylesheet; it is
            // reused as is.
        }


        // Create a processing environment to hold all the tables, etc
        //   and do the transform.

        context.setStripList(alreadyStripped ? null : stripList);

        try {

            // Build the default handler for this stylesheet
            setupResultHandler();

            // Create a document factory for our processing environment.
            // If output is to a DOM the factory is taken from there;
            // otherwise, we create a generic factory.

            Document nodeFactory;
            // A DOMResult supplies its own document as the node factory, so created nodes belong
            // to the document they are appended to. Any other handler gets a fresh throwaway
            // document.
            if (resultHandler instanceof DOMResult) {
                nodeFactory = ((DOMResult)resultHandler).getDocument();
            } else {
                nodeFactory = com.novell.xml.dom.DocumentFactory.newDocument();
            }

            ProcessingEnv env = new ProcessingEnv(this,
                                                  context,
                                                  nodeFactory,
                                                  errorHandler,
                                                  messageHandler,
                                                  resultHandler);

            NodeSet initialNodeList = new NodeSet();
            initialNodeList.add(sourceDocument);
            context.setContextNodeList(initialNodeList);
            // add the source document's base uri to the list of baseURI's.
            context.clearBaseURIs();
            if (sourceURI != null) {
                context.addBaseURI(sourceDocument, sourceURI);
            }
            // Also add the stylesheet document's base uri to the list of baseURI's; a stylesheet
            // that was never loaded has no document.
            if (stylesheetDocument != null) {
                context.addBaseURI(stylesheetDocument, baseURI);
            }

            // Top-level variables and parameters are evaluated in a copy of the context whose
            // namespace context is the stylesheet document. Prefixes in their expressions
            // therefore resolve against the stylesheet, not against whatever node is current when
            // they are first read.
            Context lazyContext = new Context(context);
            lazyContext.setNamespaceContext(stylesheetDocument);
            ProcessingEnv lazyEnv = new ProcessingEnv(this,
                                                  lazyContext,
                                                  nodeFactory,
                                                  errorHandler,
                                                  messageHandler,
                                                  resultHandler);

            // Give every top-level variable the lazy environment for
            // this run; they are evaluated on demand, also by the
            // actual parameters below, which may refer to them.

            if (topLevelVariables != null) {
                // Each run hands the templates a fresh lazy environment. Values bound in an
                // earlier run therefore belong to that run's environment and are not reused.
                for (Iterator it = topLevelVariables.values().iterator();
                     it.hasNext(); ) {
                    TopLevelVariableTemplate template =
                                 (TopLevelVariableTemplate)it.next();

                    template.setLazyEnv(lazyEnv);
                }
            }

            // Now set up any actual parameters which match top-level
            // parameters; they are bound as they were received, since
            // this is an entry into the base stylesheet.

            ExpandedQName name;
            for (Iterator it = actualParameters.iterator();
                 it.hasNext(); ) {

                ActualParameter param = (ActualParameter)it.next();

                // The client's QName is expanded with the default context's namespace bindings,
                // not the stylesheet's. An unprefixed name therefore has to match the declared
                // parameter with no namespace.
                name = context.getExpandedName(param.getQName());
                if ((topLevelVariables != null) &&
                    topLevelVariables.containsKey(name)) {

                    try {
                        // A parameter that fails to parse or evaluate is reported to the error
                        // handler, and the loop goes on with the rest. The stylesheet's default
                        // for that parameter is left in place.
                        lazyEnv.bindParameter(name,
                                 param.evaluate(sourceDocument, context));
                    } catch (XPathEvaluationException xpee) {
                        errorHandler.error(XSLException.constructMessage(
                             "e3", new String[] {xpee.getMessage()}));
                    }
                }
            }

            // startDocument and endDocument are only paired when processing does not throw. A
            // ResultException is passed to the error handler rather than rethrown.
            resultHandler.startDocument();

            // Run the actual stylesheet
            env.process(sourceDocument, Mode.DEFAULT_MODE, resultHandler);

            resultHandler.endDocument();

        } catch (ResultException e) {
            errorHandler.error(e.toString());
            return;
        } finally {
            // Cleanup here
            reset();
        }
    }


    /**
     * Dump the stylesheet.
     *
     * @param out the PrintWriter to use.
     */

    public void dump(PrintWriter out) {
        dump(out, 0);
    }


    /**
     * Dump the stylesheet to the specified indentation level.
     *
     * @param out the PrintWriter to use.
     *
     * @param indent the base indent level.
     */

    public void dump(PrintWriter out, int indent) {
        Util.indent(out, indent);

        out.println("stylesheet id=" + id);

        for (int i=0; i < indent; i++) {
            out.print("\t");
        }
        out.println("\ttemplate rules");

        templateRules.dump(out, indent+1);

        out.println("\nstrip/preserve-space elements");
        stripList.dump(out, indent+1);

        out.println("\nkeys");
        if (keyMap != null) {
            for (Iterator it = keyMap.keySet().iterator();
                 it.hasNext(); ) {

                ((Key)keyMap.get(it.next())).dump(out, indent+1);
            }
        }

        out.println("\ndecimal-format objects");
        if (decimalFormatMap != null) {
            for (Iterator it = decimalFormatMap.keySet().iterator();
                 it.hasNext(); ) {

                Util.indent(out, indent);
                // The string built here is thrown away, so each decimal-format entry prints only
                // indentation and a blank line.
                decimalFormatMap.get(it.next()).toString();
                out.println();
            }
        }
    }

    /*===============================================================================
        Private methods
      ===============================================================================*/


    /**
     * Set up the stylesheet's default result handler.
     */

    private void setupResultHandler() {

        // A handler set by the client, or left from an earlier run, is reused. It is never rebuilt
        // from the serializer options. Because the field is assigned here, the first run's choice
        // also sticks for later runs.
        if (resultHandler == null) {

            // Build a serializer object; if no method is given, or the
            // requested serializer cannot be created, use the default
            // serializer.

            if (serializerStream != null) {

                // The output method comes from the merged xsl:output options. With no options, or
                // no method attribute, DefaultSerializer is used.
                ExpandedQName method = serializerOptions == null ? null :
                    serializerOptions.getMethod();

                if (method == null) {
                    resultHandler = new DefaultSerializer();
                } else if (method.getNamespaceName().isEmpty()) {
                    //no namespace name
                    String methodName = method.getLocalPart();
                    // An unprefixed method other than xml, html or text leaves the handler null
                    // and falls through to DefaultSerializer.
                    if (methodName.equals("xml")) {
                             resultHandler = new XMLSerializer();
                    } else if (methodName.equals("html")) {
                             resultHandler = new HTMLSerializer();
                    } else if (methodName.equals("text")) {
                        resultHandler = new TextSerializer();
                    }
                } else if (method.getNamespaceName().getString().startsWith(EXTENSION_FUNCTION_MAGIC)) {
                    // The rest of the method's namespace name is the fully
                    // qualified name of a serializer/result handler class.
                    String nsName = method.getNamespaceName().getString();
                    // For example, a method whose namespace is EXTENSION_FUNCTION_MAGIC followed
                    // by "com.acme.MySerializer" loads the class com.acme.MySerializer.
                    String className = nsName.substring(EXTENSION_FUNCTION_MAGIC.length(), nsName.length());
                    try {
                        Class rhClass = Class.forName(className);
                        // The class must implement both Serializer and ResultHandler. Otherwise it
                        // is rejected with warning e4 and DefaultSerializer is used instead.
                        if (Class.forName("com.novell.xsl.result.Serializer").isAssignableFrom(rhClass) &&
                            Class.forName("com.novell.xsl.result.ResultHandler").isAssignableFrom(rhClass)) {
                            resultHandler = (ResultHandler) rhClass.newInstance();
                        } else {
                            errorHandler.warning(XSLException.constructMessage(
                                "e4", new String[] {className}));
                        }
                    } catch (ClassNotFoundException e) {
                       errorHandler.warning(XSLException.constructMessage(
                                "e4", new String[] {className}));
                    } catch (InstantiationException e) {
                         errorHandler.warning(XSLException.constructMessage(
                                "e4", new String[] {className}));
                    } catch (IllegalAccessException e) {
                        // ignore
                    }
                }
                if (resultHandler == null) {
                    resultHandler = new DefaultSerializer();
                }
            } else { // No result handler and no serializer stream: build a DOM.

               resultHandler = new DOMResultHandler(com.novell.xml.dom.DocumentFactory.newDocument());
            }
        }

        // If we have a serializer, plug in any options.

        if (resultHandler instanceof Serializer) {
            if (serializerOptions != null) {
                ((Serializer)resultHandler).setOptions(serializerOptions);
            }
            if (serializerStream != null) {
                ((Serializer)resultHandler).setStream(serializerStream);
            }
        }
    }


   // Register a cache to be reset after each transformation.

    public void registerResetCache(XPathResetCache reset) {
        resetList.add(reset);
    }


    // reset(): clear any state left behind by a transformation.

    private void reset() {

        // The list holds every key and every registered cache. Caches are reset in the order they
        // were registered.
        for (Iterator it = resetList.iterator();
            it.hasNext(); ) {
            ((XPathResetCache)it.next()).resetCache();
        }
    }


    /**
     * The map holds TopLevelVariableTemplate values, and these are returned as XPath expressions
     * for variable lookup.
     */
    public Expression getVariable(ExpandedQName varName) {
        return topLevelVariables != null ?
            (Expression)topLevelVariables.get(varName) :
            null;
    }

    private abstract class ActualParameter {

        private final String qName;

        public ActualParameter(String qName) {
            this.qName = qName;
        }

        public abstract ExpressionValue evaluate(Node contextNode,
                                                 ExpressionContext context)
                                           throws XPathEvaluationException;

        public String getQName() {
            return qName;
        }
    }


    // An actual parameter given by the client as an XPath expression
    // string; it is parsed and evaluated when process() is called.

    private class StringParameter extends ActualParameter {

        private final String expString;

        public StringParameter(String qName, String expString) {
            super(qName);
            this.expString = expString;
        }


        public ExpressionValue evaluate(Node contextNode,
                                        ExpressionContext context)
                                              throws XPathEvaluationException {

            // The expression is parsed again on every process() call, with this stylesheet as the
            // variable bindings. A parameter value can therefore refer to top-level variables.
            Parser parser = new Parser(Stylesheet.this,
                                       ((Context)context).getFunctionLibrary(),
                                       context);

            try {
                return parser.parse(expString).evaluate(contextNode, context);
            } catch (XPathParserException xppe) {
                // Parse errors are rethrown as evaluation errors, so process() reports both kinds
                // through one path, as error e3.
                throw new XPathEvaluationException(xppe.getMessage());
            }
        }
    }


    private class ValueParameter extends ActualParameter {

        private final ExpressionValue value;

	/**
	 * The value is converted once, when setParameter is called. A type that cannot be converted
	 * throws an Error right away, not during process().
	 */
	public ValueParameter(String qName, Object value) {
            super(qName);
            if (value instanceof ExpressionValue) {
                this.value = (ExpressionValue)value;
            } else if (value instanceof Node) {
                // A single Node becomes a one-member node-set, so the parameter is seen in XPath
                // as a node-set.
                NodeSet set = new NodeSet();
                set.add((Node)value);
                this.value = set;
            } else {
                // Any other Java object: wrap it in the matching
                // expression value type.
                Class wrapType = com.novell.xsl.extensions.JavaInstance.
                                               getReturnType(value.getClass());


                try {
                    this.value = (ExpressionValue)wrapType.newInstance();
                    this.value.castFrom(value);
                } catch (XPathConversionException e) {
                    throw new Error(e.getMessage());
                } catch (IllegalAccessException e) {
                    throw new Error(e.getMessage());
                } catch (InstantiationException e) {
                    throw new Error(e.getMessage());
                }
            }
        }

        public ExpressionValue evaluate(Node contextNode,
                                        ExpressionContext context) {
            return value;
        }
    }

    // Wrapper for resolved namespace names.

    private static class ResultNamespace {
        private NamespaceName resultName;
        private String resultPrefix;
        private int importance;

        public ResultNamespace(NamespaceName resultName, String resultPrefix,
                               int importance) {
            this.resultName = resultName;
            this.resultPrefix = resultPrefix;
            this.importance = importance;
        }

        public int getImportance() {
            return importance;
        }

        public NamespaceName getResultName() {
            return resultName;
        }

        public String getResultPrefix() {
            return resultPrefix;
        }
    }

    // The default permitted MIME types for source documents acquired
    // via xml-stylesheet instructions.

    private static final String SUPPORTED_MIME_TYPES[] =
                {new String("text/xml"), new String("application/xml")};

}  // Stylesheet
