package com.novell.xml.dom;

import com.novell.xml.xpath.Expression;
import com.novell.xml.xpath.ExpressionContext;
import com.novell.xml.xpath.ExpressionValue;
import com.novell.xml.xpath.NamespaceContext;
import com.novell.xml.xpath.Parser;
import com.novell.xml.xpath.SingleNodeList;
import com.novell.xml.xpath.VariableBindings;
import com.novell.xml.xpath.XPathEvaluationException;
import com.novell.xml.xpath.XPathParserException;
import com.novell.xml.xpath.XPathResetCache;
import com.novell.xml.xpath.XPathResetRegistrar;
import com.novell.xsl.extensions.ExtensibleFunctionLibrary;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;

/**
 * Evaluates a parsed XPath expression against DOM nodes.
 * <p>
 * This class is NOT thread-safe.
 */
public class DOMEvaluator implements XPathResetRegistrar
{
   /** Constructor for an XPath expression using a Node to resolve
    *  namespace prefixes, a user variable binding table, and a Map to pass user
    *  context data to extension functions.
    *
    * @param   expr String representation of an XPath expression to parse.
    *
    * @param   nsResolver Node whose in-scope namespaces are used in
    *                resolving namespace prefixes in
    *                <code>expr</code> to URIs.
    *
    * @param   library ClassLoader used by the extension function library to
    *            find user defined extension functions.
    *
    * @param   userVariables VariableBindings table associating user variable
    *                        name tokens in <code>expr</code> to
    *                        values. This parameter may be null
    *
    * @param   userContext Map that will be passed to extension functions.
    *                      This parameter may be null.
    *
    * @throws  IllegalArgumentException The string is not a valid
    *                                   XPath expression for the purposes of this
    *                             evaluator.
    */
   public
   DOMEvaluator(String   expr,
                Node     nsResolver,
                ClassLoader library,
                VariableBindings  userVariables,
                Map       userContext)
   throws IllegalArgumentException
   {
      // The resolver node is wrapped in its own ExpressionContext, which serves only prefix
      // lookups; evaluation uses a separate context.
      this(expr, createNamespaceContext(nsResolver), library,
                        userVariables, userContext);
   }

   /** Constructor for an XPath expression using a NamespaceContext to resolve
    *  namespace prefixes, a user variable binding table, and a Map to pass user
    *  context data to extension functions.
    *
    * @param   expr String representation of an XPath expression to parse.
    *
    * @param   nsContext a NamespaceContext to be use in resolving namespace 
    *                    prefixes in <code>expr</code> to URIs or null if no 
    *                    prefix is used in <code>expr</code>.
    *
    * @param   library ClassLoader used by the extension function library to
    *            find user defined extension functions.
    *
    * @param   userVariables VariableBindings table associating user variable
    *                        name tokens in <code>expr</code> to
    *                        values. This parameter may be null
    *
    * @param   userContext Map that will be passed to extension functions.
    *                      This parameter may be null.
    *
    * @throws  IllegalArgumentException The string is not a valid
    *                                   XPath expression for the purposes of this
    *                             evaluator.
    */
   public
   DOMEvaluator(String   expr,
                NamespaceContext nsContext,
                ClassLoader library,
                VariableBindings  userVariables,
                Map       userContext)
   throws IllegalArgumentException
   {
      try
      {
         // The evaluation context carries userContext for extension functions and shares nodeList,
         // which position() reads.
         this.context = createContext(userContext);
         this.context.setContextNodeList(nodeList);
         // With no namespace context given, the evaluation context itself resolves prefixes.
         Parser xpathParser = new Parser(userVariables, 
                                    new ExtensibleFunctionLibrary(library),
                                    nsContext==null ? this.context : nsContext);
         this.expression = xpathParser.parse(expr);
         // Parts of the expression that cache state register here so evaluate can clear them after
         // every call.
         this.expression.registerForReset(this);
      }
      catch(XPathParserException e)
      {
         // Parser errors become an unchecked exception that keeps only the parser's message text.
         throw new IllegalArgumentException(
                           new StringBuffer("DOMEvaluator parser error: ").
                                 append(e.getMessage()).toString());
      }
   }

   /**
    * Execute this prepared query against the arguments.
    *
    * @param contextNode The node against which all node tests and paths
    *                    are executed.
    *
    * @return
    *                ExpressionValue containing the value or null. 
    *
    * @throws       XPathEvaluationException
    */
   public ExpressionValue evaluate(Node contextNode) 
                                 throws XPathEvaluationException
   {
      // The context node is the one-node list only for the length of this call.
      nodeList.setNode(contextNode);
      try
      {
         // first() moves the list onto its node, so position() is 1 rather than 0.
         nodeList.first();
         return expression.evaluate(contextNode, context);
      }
      finally
      {
         // Runs even when evaluation throws, so no node stays referenced and every registered
         // cache is reset before the next call.
         nodeList.setNode(null);
         reset();
      }
   }

   /**
    * Constructors all funnel through here
    */
   private static ExpressionContext createContext(Map userContext)
   {
      return new ExpressionContext(userContext);
   }

   /**
    * Creates a namespace context from the namespaces in scope at a node
    */
   private static NamespaceContext createNamespaceContext(Node nsContextNode)
   {
      // Only setNamespaceContext is called, so this context is used just for prefix lookup.
      ExpressionContext nsContext = new ExpressionContext();
      nsContext.setNamespaceContext(nsContextNode);
      return nsContext;
   }

   /**
    * Called while the expression registers during construction; entries are only ever added.
    */
   public void registerResetCache(XPathResetCache reset)
   {
      resetList.add(reset);
   }

   private void reset()
   {
      Iterator iter = resetList.iterator();
      while (iter.hasNext())
      {
         ((XPathResetCache)iter.next()).resetCache();
      }
   }


   /**
    * nodeList and the registered caches are per-call state held on the instance, which is why one
    * instance must not evaluate on two threads at once.
    */
   private Expression expression;
   private ExpressionContext context;
   private SingleNodeList nodeList = new SingleNodeList(); // assignment of nodes for position()
   private List resetList = new ArrayList();
}
