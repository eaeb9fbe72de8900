/*
 * Writes a literal result element. It first evaluates the attribute value expressions, turns names
 * beginning with "xmlns" into namespace declarations, and adds the namespaces in scope at the
 * stylesheet node, with namespace aliases applied to prefixes and URIs. Output then follows a
 * fixed order: element start, namespace declarations, attribute sets, literal attributes, body
 * templates, element end. Attributes go before the body because the handler signals an attribute
 * written after a child with AttributeAfterChildException, which is reported as "pe6". Name errors
 * are reported as "pe5", node errors as "pe7", other result errors as "pe8", and XPath errors as
 * "pe2".
 */
package com.novell.xsl.process;

import com.novell.xml.dom.Namespace;
import com.novell.xml.util.ExpandedQName;
import com.novell.xml.util.NamespaceName;
import com.novell.xml.util.XMLUtil;
import com.novell.xml.xpath.AxisNamespace;
import com.novell.xml.xpath.Expression;
import com.novell.xml.xpath.XPathEvaluationException;
import com.novell.xsl.Stylesheet;
import com.novell.xsl.XSLException;
import com.novell.xsl.debug.Trace;
import com.novell.xsl.result.AttributeAfterChildException;
import com.novell.xsl.result.IllegalNameException;
import com.novell.xsl.result.IllegalNodeException;
import com.novell.xsl.result.ResultException;
import com.novell.xsl.result.ResultHandler;
import com.novell.xsl.util.Util;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Node;

/**
 This class is derived from TemplateCollection because it represents 
 a body of templates that will be processed after the element is written
 to the result.  
 */

public class LiteralElementTemplate extends TemplateCollection
{
  public LiteralElementTemplate (String elementName,
                                 String[] attributeNames,
                                 Expression[] attributeValues,
                                 Set extNamespaces,
                                 Set excludedNamespaces,
                                 Collection attributeSetNames,
                                 Template[] templates,
                                 Node namespaceContext)
  {
    super (templates, namespaceContext);
    
    this.elementName = elementName;
    
    // Names and values are parallel arrays indexed together in instantiate, usesPrefix and dump,
    // so a length mismatch is rejected at construction.
    if (attributeNames.length != attributeValues.length)
      throw new IllegalArgumentException ("mismatched number of attribute names and values");
    
    // Empty arrays are stored as null, so instantiate and dump can skip their loops with a single
    // null check.
    if (attributeNames.length > 0)
    {
      this.attributeNames  = attributeNames;
      this.attributeValues = attributeValues;
    }
    else
    {
      this.attributeNames  = null;
      this.attributeValues = null;
    }
    
    this.extNamespaces      = extNamespaces;
    this.excludedNamespaces = excludedNamespaces;
    
    // A null attributeSets means no attribute sets are instantiated; an empty collection is
    // treated the same as null.
    if (attributeSetNames != null && attributeSetNames.size() != 0)
      attributeSets = new AttributeSetCollection (attributeSetNames);
    else
      attributeSets = null;
  }
  
  public void instantiate (ProcessingEnv env, Node node, ResultHandler handler)
    throws XSLException
  {
    Trace.traceTemplate ("<" + elementName + ">");
    
    try
    {
      // Literal attributes are collected here and written only after the element start, the
      // namespace declarations and the attribute sets.
      List attributes = new ArrayList ();
      
      // The map is keyed by prefix, so a later put replaces an earlier one. The in-scope
      // namespaces added after the xmlns attributes therefore win for a shared prefix, and the
      // declarations are emitted in HashMap order, which is unspecified.
      Map namespaceMap = new HashMap ();
      Stylesheet stylesheet = env.getStylesheet();
      
      if (attributeNames != null)
      {
        for (int i = 0; i < attributeNames.length; i++)
        {
          // An entry with a null value expression is skipped entirely; it becomes neither a
          // namespace declaration nor an attribute.
          if (attributeValues[i] != null)
          {
            String value = env.getContext().evaluate (node, attributeValues[i]).getStringValue();
            
            // For a name beginning with "xmlns", the evaluated value is taken as the namespace URI
            // being declared.
            if (attributeNames[i].startsWith ("xmlns"))
            {
              NamespaceName namespace = new NamespaceName (value);
              
              // Declarations of the XSLT namespace, an extension namespace or an excluded
              // namespace are dropped.
              if (!namespace.equals (Stylesheet.NAMESPACE) &&
                  !extNamespaces.contains (namespace) &&
                  !excludedNamespaces.contains (namespace))
              {
                NamespaceName aliasedNamespace = stylesheet.getAliasedNamespace (namespace);
                String prefix;
                
                if (aliasedNamespace != null)
                {
                  prefix = stylesheet.getAliasedPrefix (namespace);
                  namespace = aliasedNamespace;
                }
                else
                {
                  // The prefix is the text after the colon, so "xmlns:a" declares "a" and a plain
                  // "xmlns" declares the default prefix "".
                  int colon = attributeNames[i].indexOf (':');
                  
                  if (colon != -1)
                    prefix = attributeNames[i].substring (colon + 1, attributeNames[i].length());
                  else
                    prefix = "";
                }
                
                namespaceMap.put (prefix, namespace);
              }
            }
            else
            {
              // The attribute name is resolved against the stylesheet node. Attributes in the XSLT
              // namespace or an extension namespace are not copied to the result.
              ExpandedQName qname = new ExpandedQName (attributeNames[i], getNamespaceContext());
              NamespaceName nsName = qname.getNamespaceName();
              
              if (!nsName.equals (Stylesheet.NAMESPACE) &&
                  !extNamespaces.contains (nsName))
              {
                // The name is stored as written; its aliased prefix is applied only when it is
                // written to the result.
                Attribute atr = new Attribute (attributeNames[i], value);
                attributes.add (atr);
              }
            }
          }
        }
      }
      // Namespaces in scope at the stylesheet element are added as well, each prefix with its own
      // URI. An excluded namespace is kept for a prefix the element or an attribute uses.
      AxisNamespace namespaceAxis = new AxisNamespace();
      // The axis enumerates the namespace nodes in scope at the stylesheet node that holds this
      // literal element.
      namespaceAxis.setup (getNamespaceContext(), env.getContext());

      Node namespaceNode = namespaceAxis.first();
      
      while (namespaceNode != null)
      {
        NamespaceName namespaceName = ((Namespace) namespaceNode).getNamespaceName();

        if (!namespaceName.equals (Stylesheet.NAMESPACE) &&
            !extNamespaces.contains (namespaceName) &&
            (!excludedNamespaces.contains (namespaceName) || usesPrefix (namespaceNode.getNodeName())))
        {
          // An alias replaces both the prefix and the URI, so the result declares the alias
          // namespace under its alias prefix.
          NamespaceName aliasedNamespace = stylesheet.getAliasedNamespace (namespaceName);
          String prefix;
          
          if (aliasedNamespace != null)
          {
            prefix = stylesheet.getAliasedPrefix (namespaceName);
            namespaceName = aliasedNamespace;
          }
          else
            prefix = namespaceNode.getNodeName();
          
          namespaceMap.put (prefix, namespaceName);
        }  
        
        namespaceNode = namespaceAxis.next();  
      }
      
      // Aliased prefixes are applied to the element name.
      String adjustedElementName = adjustPrefix (elementName, env);
      // The URI is looked up for the adjusted name against the stylesheet node's namespaces.
      String namespaceURI        = getNamespaceURI (adjustedElementName, env);
      try 
      {
        try
        {
          // If the name is rejected, the error is reported and processing continues with the
          // namespaces, attributes and body.
          env.resultElement (handler, adjustedElementName, namespaceURI);
        }
        catch (IllegalNameException ex)
        {
          env.reportError (getNamespaceContext(), "pe5", adjustedElementName);
        }
        
        Iterator namespaces = namespaceMap.keySet().iterator();
        
        while (namespaces.hasNext())
        {
          String prefix = (String) namespaces.next ();
          // Each stored prefix is declared with the namespace recorded for it; each prefix is
          // emitted once because it is a map key.
          env.resultNamespace (handler, prefix, (NamespaceName) namespaceMap.get (prefix));
        }
        
        // Attribute sets are instantiated before the literal attributes, so the literal attributes
        // are written after them.
        if (attributeSets != null)
          attributeSets.instantiate (env, node, handler);
        
        Iterator iterator = attributes.iterator();
        // The attribute is declared outside the loop so the catch block can name the attribute
        // that failed. That first failure ends the loop, and the remaining literal attributes are
        // not written.
        Attribute attribute = null;
        
        try
        {
          while (iterator.hasNext())
          {
            attribute = (Attribute) iterator.next();
            handler.attribute (adjustPrefix (attribute.getName(), env), attribute.getValue());
          }
        }
        catch (IllegalNameException ex)
        {
          env.reportError (getNamespaceContext(), "pe5", attribute.getName());
        }
        
        // The body runs only after every attribute has been written; any attribute it produces
        // then reaches the handler after possible children.
        instantiateTemplates (env, node, handler);
        
        // The end tag uses the same adjusted name as the start tag.
        handler.endElement (adjustedElementName);
      }
      catch (AttributeAfterChildException ex)
      {
        env.reportError (getNamespaceContext(), "pe6", "");
      }
      catch (IllegalNodeException ex)
      {
        env.reportError (getNamespaceContext(), "pe7");
      }
      catch (ResultException ex)
      {
        env.reportError (getNamespaceContext(), "pe8", ex.getMessage());
      }
    }
    catch (XPathEvaluationException ex)
    {
      // This catches failures in the attribute value expressions and in the namespace axis, which
      // occur before anything is written for this element.
      env.reportError (getNamespaceContext(), "pe2", ex.getMessage());
    }
  }
  
  /**
   * Replaces the prefix of qname with the result prefix its namespace is aliased to, for example
   * "a:x" becomes "b:x" when that namespace is aliased to "b", and "x" when it is aliased to
   * "#default"; names without a colon are returned as is.
   */
  protected String adjustPrefix (String qname, ProcessingEnv env)
  {
    int colon = qname.indexOf (':');
    
    if (colon == -1)
      return qname;
    
    String prefix = qname.substring (0, colon);
    
    // The prefix is resolved through the processing context's namespace lookup, not directly from
    // the stylesheet node.
    NamespaceName namespace = env.getContext().getNamespaceName (prefix);
    
    String outputPrefix = env.getStylesheet().getAliasedPrefix (namespace);
    
    // A name is left unchanged when its namespace has no alias or the alias prefix equals the
    // original prefix.
    if (outputPrefix != null && !outputPrefix.equals (prefix))
      return (outputPrefix.length() == 0 ? "" : outputPrefix + ":") + qname.substring (colon + 1, qname.length());
    else
      return qname;  
  }
  
  /**
   * A name without a colon takes the default namespace.
   */
  protected String getNamespaceURI (String elementName, ProcessingEnv env)
  {
    // The qualified name is expanded against the stylesheet node, and the URI string of its
    // namespace is returned.
    NamespaceName namespace = new ExpandedQName (elementName, getNamespaceContext()).getNamespaceName();

    return namespace.getString();  
  }
  
  /**
   * Tells whether the element name, or a prefixed attribute name, has the given prefix.
   */
  private boolean usesPrefix (String prefix)
  {
    // The element name is checked for every prefix, including the empty one.
    if (XMLUtil.getPrefix (elementName).equals (prefix))
      return true;
    // An attribute counts only when its value expression is non-null and the prefix is non-empty,
    // so an unprefixed attribute never keeps the default namespace.
    for (int i = 0; attributeNames != null && i < attributeNames.length; i++)
      if (attributeValues[i] != null && prefix.length() > 0
          && XMLUtil.getPrefix (attributeNames[i]).equals (prefix))
        return true;
    return false;
  }
  
  /**
   * Each literal attribute name is followed by its value expression. The body is printed at the
   * same indentation as the element label.
   */
  public void dump (PrintWriter writer, int indentation)
  {
    Util.indent (writer, indentation);  
    writer.println ("literal element " + elementName);
    
    if (attributeNames != null)
    {
      for (int i = 0; i < attributeNames.length; i++)
      {
        Util.indent (writer, indentation + 1);
        writer.println ("literal attribute " + attributeNames[i]);
        attributeValues[i].dump (writer, indentation + 2);
      }
    }
    
    super.dump (writer, indentation);
  }
  
  /*
   * Holds a literal attribute name and its evaluated value until
   * it is written to the result.
   */
  static class Attribute 
  {
    /**
     * Holds the name as written in the stylesheet; the result prefix is adjusted when the
     * attribute is written.
     */
    public Attribute (String name, String value)
    {
      this.name = name;
      this.value = value;
    }
    
    public String getName()
    {
      return name;
    }
    
    public String getValue()
    {
      return value;
    }
    private String name;
    private String value;
  }
  
  /**
   * The qualified element name as written in the stylesheet, before any alias is applied.
   */
  private String      elementName;
  private String[]    attributeNames;
  private Expression[] attributeValues;
  /**
   * These are sets of NamespaceName, tested with contains against namespaces from the attributes
   * and from the namespace axis.
   */
  private Set         extNamespaces;
  private Set         excludedNamespaces;
  private AttributeSetCollection attributeSets;
}
