/*
 * Implements xsl:copy, a shallow copy of the current node in which the node's type decides what is
 * written. For an element, the start tag, the element's namespace declarations and any named
 * attribute sets are written before the body templates run, and then the element is closed. A
 * document or fragment root runs only the body. Namespace, attribute, text, processing-instruction
 * and comment nodes are written directly, without their body. Result handler errors are caught and
 * reported with a code, so processing continues.
 */
package com.novell.xsl.process;

import com.novell.xml.dom.DOMUtil;
import com.novell.xml.dom.Namespace;
import com.novell.xml.xpath.AxisNamespace;
import com.novell.xml.xpath.XPathUtil;
import com.novell.xsl.XSLException;
import com.novell.xsl.debug.Trace;
import com.novell.xsl.result.AttributeAfterChildException;
import com.novell.xsl.result.IllegalNameException;
import com.novell.xsl.result.IllegalNodeException;
import com.novell.xsl.result.ResultException;
import com.novell.xsl.result.ResultHandler;
import com.novell.xsl.util.Util;

import java.io.PrintWriter;
import java.util.Collection;

import org.w3c.dom.Node;

/**
 * Class implementing the &lt;xsl:copy&gt; template.
 *
 */
public class CopyTemplate extends TemplateCollection {

    //-------------------------------------------------------------------------
    // Constructors
    //-------------------------------------------------------------------------

   /**
    * Creates a CopyTemplate object.
    * @param attributeSetNames A collection of attribute-set names.
    * @param templates Collection of templates making up the body of the
    *                  &lt;xsl:copy&gt; element.
    */
    public CopyTemplate(Collection attributeSetNames,
                        Template[] templates,
                        Node nsContext) {
        super(templates, nsContext);

        // A null or empty name collection leaves attributeSets null, which instantiate treats as
        // having no attribute sets to apply.
        if (attributeSetNames == null || attributeSetNames.size() == 0) {
            attributeSets = null;
        }
        else {
            attributeSets = new AttributeSetCollection(attributeSetNames);
        }
    }

    //-------------------------------------------------------------------------
    // Template interface
    //-------------------------------------------------------------------------

    public void instantiate(ProcessingEnv env,
                            Node currentNode,
                            ResultHandler result)
        throws XSLException {
        Trace.traceTemplate("copy");
        try {
            switch (XPathUtil.getNodeType(currentNode)) {
                // Type -1 is XPathUtil's code for a namespace node, which is copied as a namespace
                // declaration.
                case -1: // namespace node
                    env.resultNamespace(result,
                                        currentNode.getNodeName(),
                                        ((Namespace)currentNode).getNamespaceName());
                    break;
                    
                case Node.ELEMENT_NODE:
                    String elemName = currentNode.getNodeName();
                    String elemNamespaceURI = DOMUtil.getNamespaceName(currentNode).getString();
                    env.resultElement(result, elemName, elemNamespaceURI);

                    // Output namespace declarations.
                    AxisNamespace namespaceAxis = new AxisNamespace();
                    // Namespace declarations are written right after the start tag, so they come
                    // before any attribute or child in the result.
                    namespaceAxis.setup(currentNode, env.getContext());
                    for (Node namespaceNode = namespaceAxis.first();
                         namespaceNode != null;
                         namespaceNode = namespaceAxis.next()) {
                        env.resultNamespace(result,
                                            namespaceNode.getNodeName(),
                                            ((Namespace)namespaceNode).getNamespaceName());
                    }
                    if (attributeSets != null) {
                        // Attribute sets run before the body templates, so their attributes are
                        // added before any child node is written.
                        attributeSets.instantiate(env, currentNode, result);
                    }
                    instantiateTemplates(env, currentNode, result);
                    // The element is closed under the same name it was opened with, after the body
                    // has written all of its content.
                    result.endElement(elemName);
                    break;
                    
                case Node.ATTRIBUTE_NODE:
                    // The attribute is copied onto whatever element is currently open in the
                    // result.
                    env.resultAttribute(result, currentNode);
                    break;
                    
                case Node.TEXT_NODE:
                    result.characters(XPathUtil.getNodeValue(currentNode));
                    break;
                    
                case Node.PROCESSING_INSTRUCTION_NODE:
                    // For a processing instruction, the DOM node name is the target and the node
                    // value is the data.
                    result.processingInstruction(currentNode.getNodeName(), currentNode.getNodeValue());
                    break;
                    
                case Node.COMMENT_NODE:
                    result.comment(currentNode.getNodeValue());
                    break;
                    
                case Node.DOCUMENT_NODE:
                case Node.DOCUMENT_FRAGMENT_NODE:
                    // Just instantiate the body templates
                    instantiateTemplates(env, currentNode, result);
                    break;
                    
                default:
                    // ignore other node types
                    break;
                    }
        }
        catch (AttributeAfterChildException e) {
            // pe6 is raised when an attribute arrives after child content has been written; the
            // report names the node being copied.
            env.reportError(getNamespaceContext(), "pe6", currentNode.getNodeName());
        }
        catch (IllegalNameException e) {
            // pe5 reports a name the result handler rejected, using the current node's name.
            env.reportError(getNamespaceContext(), "pe5", currentNode.getNodeName());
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
        out.println("copy");
        super.dump(out, indent);
    }

    //-------------------------------------------------------------------------
    // Private variables
    //-------------------------------------------------------------------------

    private final AttributeSetCollection attributeSets;  // can be null
}
