package com.novell.xsl.process;

import com.novell.xml.dom.DOMUtil;
import com.novell.xml.dom.NodeImpl;
import com.novell.xml.util.ExpandedQName;
import com.novell.xml.util.NamespaceName;
import com.novell.xml.util.XMLUtil;
import com.novell.xml.xpath.ExpressionValue;
import com.novell.xsl.ErrorHandler;
import com.novell.xsl.MessageHandler;
import com.novell.xsl.Stylesheet;
import com.novell.xsl.XSLException;
import com.novell.xsl.debug.Trace;
import com.novell.xsl.result.ResultException;
import com.novell.xsl.result.ResultHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Stack;
import java.util.WeakHashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** Stores the execution environment. */
public class ProcessingEnv {
    /**
     * Initial capacity of the three parallel recursion-guard arrays; they double when full, so 8
     * grows to 16, 32 and so on.
     */
    private static final int INITIAL_NODE_MODE_SIZE = 8;

    private Stylesheet stylesheet;

    /** The processing context. */
    private Context context;

    private ErrorHandler errorHandler;

    /** For kicking out messages. */
    private MessageHandler messageHandler;

    /**
     * Parallel stacks: entry i records the node, mode and importance of the rule instantiation at
     * depth i. Only the first stackSize entries are live.
     */
    private Node[] nodeStack        = new Node[INITIAL_NODE_MODE_SIZE];
    private Mode[] modeStack        = new Mode[INITIAL_NODE_MODE_SIZE];
    private int[]  importanceStack  = new int[INITIAL_NODE_MODE_SIZE];
    private int    stackSize;
    /** A map from {@link ExpandedQName} parameter name to {@link ExpressionValue}. */
    private Map parameters;
    /** Storage for callers' parameters. */
    private Stack parameterStack;
    /** List of local variables. */
    private List variables;
    /** Storage for callers' variables. */
    private Stack variableStack;
    /** Stack of the rules matched by template-matching. */
    private Stack currentRuleStack;
    /** Default location for writing output. */
    private ResultHandler topLevelResultHandler;

    private Document nodeFactory;

    /** For each result handler, the prefixes bound on the element it started last. */
    private Map resultPrefixes = new WeakHashMap();

    public ProcessingEnv(Stylesheet stylesheet,
                         Context context,
                         Document nodeFactory,
                         ErrorHandler errorHandler,
                         MessageHandler messageHandler,
                         ResultHandler topLevelResultHandler)
    {
        this.parameters = new HashMap();
        this.parameterStack = new Stack();
        this.variables = null; // Allocate lazily
        this.variableStack = new Stack();
        this.currentRuleStack = new Stack();

        this.stylesheet = stylesheet;
        this.context = context;
        this.nodeFactory = nodeFactory;
        this.errorHandler = errorHandler;
        this.messageHandler = messageHandler;
        this.topLevelResultHandler = topLevelResultHandler;
    }

    // clone
    public ProcessingEnv(ProcessingEnv env) {
        // The copy gets its own Context, its own guard stacks and its own parameter and variable
        // containers, so pushes and pops on the copy leave the original's stacks untouched. Stored
        // values and rules are shared, not copied.
        this(env.stylesheet,
             new Context(env.context),
             env.nodeFactory,
             env.errorHandler,
             env.messageHandler,
             env.topLevelResultHandler);

        this.nodeStack = env.nodeStack.clone();
        this.modeStack = env.modeStack.clone();
        this.importanceStack = env.importanceStack.clone();
        this.stackSize = env.stackSize;
        this.parameters = new HashMap(env.parameters);
        this.parameterStack = (Stack) env.parameterStack.clone();
        this.currentRuleStack = (Stack) env.currentRuleStack.clone();

        // Keep null as null so the lazy-allocation convention still holds in the copy.
        if (env.variables != null) {
            this.variables = new ArrayList(env.variables);
        }
        this.variableStack = (Stack) env.variableStack.clone();
    }

    /** Get the handler for errors. */
    public ErrorHandler getErrorHandler() {
        return errorHandler;
    }

    /** Get the handler for messages. */
    public MessageHandler getMessageHandler() {
        return messageHandler;
    }

    /** Get access to the execution context. */
    public Context getContext() {
        return context;
    }


    /** Transform the source node.
        @param rh The result handler to use.  This may not
        be the {@link topLevelResultHandler} field, but
        may instead be a dynamically-created {@link ResultHandler}.
        @a rh is static during the processing
        of all children of a specific node.
    */
    public void process(Node source, Mode mode, ResultHandler rh)
        throws XSLException
    {
        // Returns without output when neither a user rule nor a built-in rule matches the node.
        Trace.traceSource(source, mode);
        Rule rule =
            stylesheet.getTemplateRules().findMatchingRule(source, this, mode);
        if (rule == null) {
            return;
        }
        processWithRule(source, mode, rh, rule);
    }

    public void processWithImports(Node source, ResultHandler rh)
        throws XSLException
    {
        // Requires a current rule; with an empty rule stack getCurrentRule() returns null and this
        // line throws NullPointerException.
        Trace.traceSource(source, getCurrentRule().getMode());
        Rule rule = stylesheet.getTemplateRules().
            findMatchingImportedRule(source, this, getCurrentRule());
        if (rule == null) {
            return;
        }
        processWithRule(source, getCurrentRule().getMode(), rh, rule);
    }


    /** Transform the source node.
        @param rh The result handler to use.  This may not
        be the {@link topLevelResultHandler} field, but
        may instead be a dynamically-created {@link ResultHandler}.
        @a rh is static during the processing
        of all children of a specific node.
    */
    public void processWithRule(Node source, Mode mode,
                                ResultHandler rh, Rule rule)
        throws XSLException
    {
        int importance = rule.getImportance();
        // Recursion guard: re-entering the same node in the same mode at the same importance with
        // no parameters, as it was entered before with none, would never terminate, so it is
        // reported instead of run; with parameters the recursion may end. Identity (==)
        // comparison is deliberate for nodes and modes.
        for (int i = parameters.isEmpty() ? stackSize - 1 : -1 ; i >= 0 ; i--) {
            if (nodeStack[i] == source &&
                modeStack[i] == mode &&
                importanceStack[i] == importance)
                {
                    reportError(ProcessException.constructMessage(
                        "pe12",
                        new String[]{
                            (mode == Mode.DEFAULT_MODE
                              ? ""
                              : mode.getName().getQName()),
                            DOMUtil.describeNode(source)}));
                    // If reportError does not throw, the rule is skipped and processing continues.
                    return;
                }
        }

        // Doubling keeps pushes amortised constant; the three arrays always share one length.
        if (stackSize == nodeStack.length) {
            // Out of space: expand storage (x2).
            Node[] temp1 = new Node[stackSize * 2];
            Mode[] temp2 = new Mode[stackSize * 2];
            int[] temp3 = new int[stackSize * 2];
            System.arraycopy(nodeStack, 0, temp1, 0, stackSize);
            System.arraycopy(modeStack, 0, temp2, 0, stackSize);
            System.arraycopy(importanceStack,
                             0, temp3, 0, stackSize);
            nodeStack = temp1;
            modeStack = temp2;
            importanceStack = temp3;
        }

        nodeStack[stackSize] = parameters.isEmpty() ? source : null;
        modeStack[stackSize] = mode;
        importanceStack[stackSize] = importance;
        stackSize++;

        // Jump to the rule body.
        pushCurrentRule(rule);
        ((TemplateRule) rule).instantiate(this, source, mode, rh);
        popCurrentRule();

        stackSize--;
    }

    public Stylesheet getStylesheet() {
        return stylesheet;
    }

    // Bind value to name in the parameter table.
    public void bindParameter(ExpandedQName name, ExpressionValue value) {
        // Removing first replaces both the value and the stored key with the new ones.
        parameters.remove(name);
        parameters.put(name, value);
    }


    // Get parameter named name.
    public ExpressionValue getParameter(ExpandedQName name) {
        return (ExpressionValue) parameters.get(name);
    }

    // Delete all parameters.
    public void clearParameters() {
        parameters.clear();
    }

    /** Store a new parameter set. */
    public void pushParameters() {
        // Push a copy of the current parameters.
        parameterStack.push(new HashMap(parameters));
        clearParameters();
    }

    /** Recover previous parameter set. */
    public void popParameters() {
        // Must be paired with pushParameters; an empty stack throws EmptyStackException.
        parameters = (Map) parameterStack.pop();
    }

    /** Remember the current value of a variable, so that
        {@link #popVariables} can restore it.
        @param variable the variable whose value is saved.
    */
    public void setVariable(VariableTemplate variable) {
        // Null means no variable was bound in this scope, so scopes without variables allocate
        // nothing.
        if (variables == null) {
            variables = new ArrayList();
        }
        // Records the variable's value before the new binding, so the value seen at scope entry
        // can be restored.
        variables.add(new LocalVariable(variable));
    }

    /** Stash current bindings and initialize a new set of "current" local
        values.  This is
        sufficient to make local variables appear static, though they aren't
        at all.  We stash the current set of bindings, and set up an empty
        set of local bindings.  We can then add bindings as they are
        created; they will (appear to) vanish when we go out of scope, and
        previous bindings will reappear.
    */
    public void pushVariables() {
        // A null list may be pushed; popVariables treats null as nothing to restore.
        variableStack.push(variables);
        variables = null;  // allocate lazily
    }

    /** Undo the local variable stash. */
    public void popVariables() {
        // Restores values saved in the scope now being popped, latest first, so a variable bound
        // twice gets back its value from before the first binding; the caller's list then becomes
        // the current scope again.
        if (variables != null) {
            ListIterator iter = variables.listIterator(variables.size());
            while (iter.hasPrevious()) {
                LocalVariable lv = (LocalVariable) iter.previous();
                lv.restore();
            }
        }
        variables = (List) variableStack.pop();
    }

    /** Returns the default {@link ResultHandler}. */
    public ResultHandler getTopLevelResultHandler() {
        return topLevelResultHandler;
    }

    public Rule getCurrentRule() {
        return currentRuleStack.empty() ? null : (Rule) currentRuleStack.peek();
    }

    public void pushCurrentRule(Rule rule) {
        currentRuleStack.push(rule);
    }

    public Rule popCurrentRule() {
        return (Rule) currentRuleStack.pop();
    }


    public Document getNodeFactory() {
        return nodeFactory;
    }

    public void setNodeFactory(Document factory) {
        nodeFactory = factory;
    }


    /** Starts an element on rh; resultNamespace keeps its prefixes until rh starts another. */
    public void resultElement(ResultHandler rh, String name, String namespaceURI)
        throws ResultException
    {
        resultPrefixes.put(rh, new HashMap());
        rh.startElement(name, namespaceURI);
    }

    /**
     * Declares nsName on the element open on rh under prefix, or under a made-up prefix when the
     * element already binds this one to another namespace; returns the prefix used.
     */
    public String resultNamespace(ResultHandler rh,
                                  String prefix, NamespaceName nsName)
        throws ResultException
    {
        // The xml namespace is bound to the xml prefix and never emitted to the result handler.
        if (nsName.equals(NamespaceName.XML_NAMESPACE))
            return "xml";
        Map bound = (Map) resultPrefixes.get(rh);
        for (int i = 0; bound != null && bound.containsKey(prefix)
                 && !nsName.equals(bound.get(prefix)); i++)
            prefix = "ns" + i;
        if (bound != null)
            bound.put(prefix, nsName);
        rh.namespace(prefix, nsName);
        return prefix;
    }

    /** Writes a copy of an attribute node to rh, declaring its namespace first. */
    public void resultAttribute(ResultHandler rh, Node attr)
        throws ResultException
    {
        String name = attr.getNodeName();
        NamespaceName nsName = DOMUtil.getNamespaceName(attr);
        if (!nsName.isEmpty())
            name = resultNamespace(rh, XMLUtil.getPrefix(name), nsName) + ":"
                + XMLUtil.getLocalName(name);
        rh.attribute(name, attr.getNodeValue());
    }


    public void reportError(String msg) throws XSLException {
        try {
            errorHandler.error(msg);
        }
        catch (XSLException e) {
            // Any XSLException from the handler is rethrown as a ProcessException carrying the
            // same message.
            throw new ProcessException(e.getMessage());
        }
    }

    public void reportError(Node contextNode, String key)
         throws XSLException
    {
        reportError(contextNode, key, (Object[]) null);
    }

    public void reportError(Node contextNode, String key,
                            String parm0)
        throws XSLException
    {
        reportError(contextNode, key, new String[] { parm0 });
    }

    public void reportError(Node contextNode, String key,
                            String parm0, String parm1)
        throws XSLException
    {
        reportError(contextNode, key, new String[] { parm0, parm1 });
    }

    public void reportError(Node contextNode, String key, Object[] parms)
        throws XSLException
    {
        StringBuffer prologue = buildMsgPrologue(null, contextNode);
        String msg = ProcessException.constructMessage(key, parms);
        prologue.append(msg);
        reportError(prologue.toString());
    }

    public void reportWarning(Node contextNode, String key, Object[] parms)
    {
        StringBuffer prologue = buildMsgPrologue(null, contextNode);
        String msg = ProcessException.constructMessage(key, parms);
        prologue.append(msg);
        // Unlike reportError, warnings are never turned into exceptions here.
        errorHandler.warning(prologue.toString());
    }

    /** Set up an error or warning message prologue. */
    public static StringBuffer
        buildMsgPrologue(StringBuffer prologue, Node contextNode)
    {
        // Passing null starts a new buffer; with a null node the buffer is returned unchanged.
        if (prologue == null)
            prologue = new StringBuffer();
        if (contextNode == null)
            return prologue;

        if (contextNode instanceof NodeImpl) {
            String uri = ((NodeImpl) contextNode).getBaseURI();
            prologue.append(uri);
            // A line number of -1 means unknown, so the "(n)" part is left out, e.g. "a.xsl (12):
            // <xsl:foo>: ".
            if (((NodeImpl)contextNode).getLineNumber() != -1) {
                 prologue.append(" (");
                 prologue.append(((NodeImpl) contextNode).getLineNumber());
                 prologue.append(')');
            }
            prologue.append(": ");
        }

        // Use the parent if contextNode is not an element.
        if (contextNode.getNodeType() != Node.ELEMENT_NODE) {
            contextNode = contextNode.getParentNode();
        }
        if (contextNode != null &&
            contextNode.getNodeType() == Node.ELEMENT_NODE)
            {
                prologue.append('<');
                prologue.append(((Element) contextNode).getTagName());
                prologue.append(">: ");
            }

        return prologue;
    }

    /**
     * Snapshot of a variable's value taken when it is rebound, used to undo the binding at scope
     * exit.
     */
    static class LocalVariable {
        private VariableTemplate variable;
        private ExpressionValue value;

        LocalVariable(VariableTemplate variable) {
            this.variable = variable;
            this.value = variable.getCurrentValue();
        }

        void restore() {
            variable.setCurrentValue(value);
        }
    }
}
