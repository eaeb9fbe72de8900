/*
 * Implements xsl:copy-of. The select expression is evaluated against the current node, and the
 * value is written to the result according to its type. A node-set is copied deeply node by node,
 * a result tree fragment is copied from its root, and any other value is written as text using its
 * string value. The recursive copyNode emits element namespaces, then attributes, then children,
 * and the strip flag applies whitespace stripping to source node-sets only. Evaluation and result
 * errors are reported through the processing environment instead of being thrown.
 */
package com.novell.xsl.process;

import com.novell.xml.dom.DOMUtil;
import com.novell.xml.dom.Namespace;
import com.novell.xml.xpath.AxisAttribute;
import com.novell.xml.xpath.AxisNamespace;
import com.novell.xml.xpath.Expression;
import com.novell.xml.xpath.ExpressionValue;
import com.novell.xml.xpath.NodeSet;
import com.novell.xml.xpath.XPathEvaluationException;
import com.novell.xml.xpath.XPathUtil;
import com.novell.xsl.XSLException;
import com.novell.xsl.debug.Trace;
import com.novell.xsl.result.IllegalNodeException;
import com.novell.xsl.result.ResultException;
import com.novell.xsl.result.ResultHandler;
import com.novell.xsl.util.Util;

import java.io.PrintWriter;

import org.w3c.dom.Comment;
import org.w3c.dom.Node;
import org.w3c.dom.ProcessingInstruction;

/**
 * Class implementing the &lt;xsl:copy-of&gt; template.
 *
 */
public class CopyOfTemplate implements Template {

    //-------------------------------------------------------------------------
    // Constructors
    //-------------------------------------------------------------------------

    public CopyOfTemplate(Expression select, Node nsContext) {
        this.select = select;
        this.nsContext = nsContext;
    }

    public Expression getSelect() {
        return select;
    }

    //-------------------------------------------------------------------------
    // Template interface
    //-------------------------------------------------------------------------

    public void instantiate(ProcessingEnv env,
                            Node currentNode,
                            ResultHandler result)
        throws XSLException {
        Trace.traceTemplate("copy-of");
        try {
            // Evaluation goes through the context held by env, so the variables and namespace
            // settings in effect at this point apply to the select expression.
            ExpressionValue value = env.getContext().evaluate(currentNode, select);
            Trace.traceSelect(select, value);
            // 3 = node-set value, 4 = result tree fragment value
            if (value.getValueType() == 3) {
                // Source nodes are copied with stripping on, so whitespace-only text that the
                // context's strip rules select is left out of the copy.
                copyNodeSet(value.getNodeSetValue(), result, env);
            }
            else if (value.getValueType() == 4 &&
                     value instanceof ResultTreeFragment) {
                // The instanceof check guards the cast; a type-4 value of any other class falls
                // through to the string branch below.
                copyResultFragment((ResultTreeFragment)value, result, env);
            }
            else {
                // Numbers, booleans and strings are written as a single run of character data
                // holding their string value.
                result.characters(value.getStringValue());
            }
        }
        catch (IllegalNodeException e) {
            // Any of these errors stops the copy at the node where it occurred, and it is reported
            // rather than propagated, so the caller's processing continues.
            env.reportError(getNamespaceContext(), "pe7");
        }
        catch (ResultException e) {
            env.reportError(getNamespaceContext(), "pe8", e.getMessage());
        }
        catch (XPathEvaluationException e) {
            env.reportError(getNamespaceContext(), "pe2", e.getMessage());
        }
    }

    /**
     * Returns the stylesheet node given to the constructor, which error reports use as their
     * location.
     */
    public Node getNamespaceContext() {
        return nsContext;
    }

    public void dump(PrintWriter out, int indent) {
        Util.indent(out, indent);
        out.println("copy-of");
        Util.indent(out, indent + 1);
        out.println("select:");
        // The select expression dumps two levels deeper than the copy-of label, under its
        // "select:" line.
        select.dump(out, indent + 2);
    }

    //-------------------------------------------------------------------------
    // Private utilities
    //-------------------------------------------------------------------------

    private void copyNode(Node node,
                          ResultHandler result,
                          ProcessingEnv env,
                          boolean strip)
        throws IllegalNodeException, ResultException, XSLException {
        // Result calls follow the ResultHandler order: element start, namespace declarations,
        // attributes, children, then element end. Attributes and namespaces must come before any
        // child output.
        switch (XPathUtil.getNodeType(node)) {
            // Type -1 is XPathUtil's code for a namespace node, which is not a DOM node type, so
            // the node is cast to Namespace to read its namespace name.
            case -1: // namespace node
                env.resultNamespace(result,
                                    node.getNodeName(),
                                    ((Namespace)node).getNamespaceName());
                break;

            case Node.ELEMENT_NODE:
                // The element is started in its own namespace name. Its namespace declarations and
                // attributes then follow before any child is written.
                env.resultElement(result, node.getNodeName(),
                                  DOMUtil.getNamespaceName(node).getString());

                // Output namespace declarations.
                AxisNamespace namespaceAxis = new AxisNamespace();
                // The namespace axis, set up with the context, yields the element's namespace
                // nodes, and each one is emitted as a declaration on the copy.
                namespaceAxis.setup(node, env.getContext());
                for (Node namespaceNode = namespaceAxis.first();
                     namespaceNode != null;
                     namespaceNode = namespaceAxis.next()) {
                    env.resultNamespace(result,
                                        namespaceNode.getNodeName(),
                                        ((Namespace)namespaceNode).getNamespaceName());
                }

                // Output all the attributes.
                AxisAttribute attrs = new AxisAttribute();
                attrs.setup(node, env.getContext());
                for (Node attr = attrs.first(); attr != null; attr = attrs.next()) {
                    // Attributes go through the same recursion and land in the ATTRIBUTE_NODE
                    // case.
                    copyNode(attr, result, env, strip);
                }

                // Output the children.
                for (Node child = node.getFirstChild(); child != null; child = XPathUtil.getNextSibling(child)) {
                    // Children are walked with XPathUtil.getNextSibling rather than the DOM
                    // sibling link, and each one receives the same strip flag.
                    copyNode(child, result, env, strip);
                }
                result.endElement(node.getNodeName());
                break;

            case Node.ATTRIBUTE_NODE:
                env.resultAttribute(result, node);
                break;

            case Node.TEXT_NODE:
                // A text node is dropped only when strip is true and the context's rules select
                // it. Fragment copies pass false, so their text is always kept.
                if (!strip || !env.getContext().stripNode(node)) {
                    result.characters(XPathUtil.getNodeValue(node));
                }
                break;
            case Node.PROCESSING_INSTRUCTION_NODE:
                result.processingInstruction(((ProcessingInstruction)node).getTarget(),
                                             ((ProcessingInstruction)node).getData());
                break;

            case Node.COMMENT_NODE:
                result.comment(((Comment)node).getNodeValue());
                break;

            case Node.DOCUMENT_NODE:
            case Node.DOCUMENT_FRAGMENT_NODE:
                // Document and fragment nodes write nothing of their own; only their children are
                // copied, so copying a root yields its content.
                for (Node child = node.getFirstChild(); child != null; child = XPathUtil.getNextSibling(child)) {
                    copyNode(child, result, env, strip);
                }
                break;

            // Any node type not listed above produces no output and no error.
            default:
                // ignore other node types
                break;
        }
    }

    private void copyNodeSet(NodeSet nodelist, ResultHandler result,  ProcessingEnv env)
         throws IllegalNodeException, ResultException, XSLException {
        for (Node node = nodelist.first(); node != null; node = nodelist.next()) {
            // Nodes are copied in the order that first and next return them.
            copyNode(node, result, env, true);
        }
    }

    private void copyResultFragment(ResultTreeFragment rtf, ResultHandler result,  ProcessingEnv env)
         throws IllegalNodeException, ResultException, XSLException {
        Node node = rtf.getRoot();
        // A fragment without a root contributes nothing.
        if (node != null) {
            copyNode(node, result, env, false);
        }
    }

    //-------------------------------------------------------------------------
    // Private variables
    //-------------------------------------------------------------------------

    private final Expression select;
    private final Node nsContext;
}
