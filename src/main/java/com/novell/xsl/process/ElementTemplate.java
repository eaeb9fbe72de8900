package com.novell.xsl.process;

import com.novell.xml.util.ExpandedQName;
import com.novell.xml.util.NamespaceName;
import com.novell.xml.util.XMLUtil;
import com.novell.xml.xpath.Expression;
import com.novell.xml.xpath.XPathEvaluationException;
import com.novell.xsl.XSLException;
import com.novell.xsl.debug.Trace;
import com.novell.xsl.result.IllegalNameException;
import com.novell.xsl.result.IllegalNodeException;
import com.novell.xsl.result.ResultException;
import com.novell.xsl.result.ResultHandler;
import com.novell.xsl.util.Util;

import java.io.PrintWriter;
import java.util.Collection;

import org.w3c.dom.Node;

/**
 * Class implementing the &lt;xsl:element&gt; template.
 *
 */
public class ElementTemplate extends TemplateCollection {

    //-------------------------------------------------------------------------
    // Constructors
    //-------------------------------------------------------------------------

   /**
    * Creates an ElementTemplate object.
    * @param name The XPath expression specifying the name of the element.
    * @param namespace The XPath expression specifying the namespace of the element.
    *                  If null, the namespace is derived from the name of the element.
    * @param attributeSetNames A collection of attribute-set names.
    * @param templates Collection of templates making up the body of the
    *                  &lt;xsl:element&gt; element.
    */
    public ElementTemplate(Expression name,
                           Expression namespace,
                           Collection attributeSetNames,
                           Template[] templates,
                           Node nsContext) {
        super(templates, nsContext);

        this.name = name;
        this.namespace = namespace;
        if (attributeSetNames == null || attributeSetNames.size() == 0) {
            this.attributeSets = null;
        }
        else {
            this.attributeSets = new AttributeSetCollection(attributeSetNames);
        }
    }

    //-------------------------------------------------------------------------
    // Template interface
    //-------------------------------------------------------------------------

    public void instantiate(ProcessingEnv env,
                            Node currentNode,
                            ResultHandler result)
        throws XSLException {
        Trace.traceTemplate("element");
        String elemName = "";
        try {
            // elemName is set before any step can throw, so the name error in the catch can report
            // it.
            elemName = env.getContext().evaluate(currentNode, name).getStringValue();
            // An invalid QName is reported and the element is not created.
            if (!XMLUtil.isQName(elemName)) {
                env.reportError(getNamespaceContext(), "pe5", elemName);
                return;
            }

            // Determine the prefix
            String prefix;
            // The prefix is the text before the first colon, or empty when there is none. Example:
            // "x:item" gives prefix "x".
            int index = elemName.indexOf(':');
            if (index != -1) {
                prefix = elemName.substring(0, index);
            }
            else {
                prefix = "";
            }
            
            // Determine the namespace
            NamespaceName namespaceName;
            // With no namespace expression, the name is resolved in the stylesheet's namespace
            // context, an unprefixed one to the default namespace; otherwise the evaluated string
            // is used as the namespace name as it is, and the prefix is kept.
            if (namespace == null) {
                namespaceName = new ExpandedQName(elemName, getNamespaceContext()).getNamespaceName();
            }
            else {
                namespaceName = new NamespaceName(env.getContext().evaluate(currentNode, namespace).getStringValue());
            }

            // Output the element to the result tree
            env.resultElement(result, elemName, namespaceName.getString());
            // An empty namespace name gets no declaration.
            if (namespaceName != null && !namespaceName.isEmpty()) {
                env.resultNamespace(result, prefix, namespaceName);
            }
            if (attributeSets != null) {
                attributeSets.instantiate(env, currentNode, result);
            }
            instantiateTemplates(env, currentNode, result);
            result.endElement(elemName);
        }
        catch (XPathEvaluationException e) {
            env.reportError(getNamespaceContext(), "pe2", e.getMessage());
        }
        catch (IllegalNameException e) {
            env.reportError(getNamespaceContext(), "pe5", elemName);
        }
        catch (IllegalNodeException e) {
            env.reportError(getNamespaceContext(), "pe7");
        }
        catch (ResultException e) {
            env.reportError(getNamespaceContext(), "pe8", e.getMessage());
        }
    }

    public void dump(PrintWriter out, int indent) {
        Util.indent(out, indent);
        out.println("element");
        Util.indent(out, indent + 1);
        out.println("name");
        name.dump(out, indent + 2);
        // The body is dumped at the same indent as the element line.
        super.dump(out, indent);
    }

    //-------------------------------------------------------------------------
    // Private variables
    //-------------------------------------------------------------------------

    private final Expression name;
    private final Expression namespace;                   // can be null
    private final AttributeSetCollection attributeSets;  // can be null
}
