/*
 * Runs xsl:attribute. It evaluates the name expression against the current node, checks that the
 * result is a QName, and takes the namespace from the namespace expression or from the name's
 * prefix. It then renders the content templates to text through a TextResultHandler and adds the
 * attribute to the result. Importance and position are only stored and read back, for ordering
 * inside attribute sets. Each evaluation or result failure is caught and reported with an error
 * code instead of propagating.
 */
package com.novell.xsl.process;

import com.novell.xml.util.NamespaceName;
import com.novell.xml.util.XMLUtil;
import com.novell.xml.xpath.Expression;
import com.novell.xml.xpath.XPathEvaluationException;
import com.novell.xsl.XSLException;
import com.novell.xsl.debug.Trace;
import com.novell.xsl.result.AttributeAfterChildException;
import com.novell.xsl.result.IllegalNameException;
import com.novell.xsl.result.IllegalNodeException;
import com.novell.xsl.result.ResultException;
import com.novell.xsl.result.ResultHandler;
import com.novell.xsl.result.TextResultHandler;
import com.novell.xsl.util.Util;

import java.io.PrintWriter;

import org.w3c.dom.Node;

/**
  * Executable representation of xsl:attribute.
*/
public class AttributeTemplate extends TemplateCollection
{
    private final Expression name;
    private final Expression namespace;
    private final int        importance;
    private final int        position;

    public AttributeTemplate(Expression name,
                             Expression namespace,
                             Template[] templates,
                             int        importance,
                             int        position,
                             Node nsContext)
    {
        super(templates, nsContext);

        this.name       = name;
        this.namespace  = namespace;
        this.importance = importance;
        this.position   = position;
    }

    public Expression getNameExpression()
    {
        return name;
    }

    public Expression getNamespaceExpression()
    {
        return namespace;
    }

    public int getPosition()
    {
        return position;
    }

    public int getImportance()
    {
        return importance;
    }

    public void instantiate(ProcessingEnv env,
                            Node          currentNode,
                            ResultHandler result) throws XSLException
    {
        Trace.traceTemplate("attribute");

        String attrName = null;
        try
        {
            attrName = env.getContext().evaluate(currentNode, name).getStringValue();
            if (!XMLUtil.isQName(attrName))
            {
                // An invalid name is reported and the attribute is not created.
                env.reportError(getNamespaceContext(), "pe5", attrName);
                return;
            }

            // Example: "svg:width" gives index 3 and prefix "svg"; "width" gives index -1 and an
            // empty prefix.
            int index = attrName.indexOf(':');

            String prefix;
            if (index != -1)
            {
                prefix = attrName.substring(0, index);
            }
            else
            {
                prefix = "";
            }

            NamespaceName ns = null;
            // Without a namespace expression, only a prefixed name takes a namespace, looked up in
            // the context's current bindings; an unprefixed name stays in no namespace.
            if (namespace == null)
            {
                if (prefix.length() > 0)
                {
                    ns = env.getContext().getNamespaceName(prefix);
                }
            }
            else
            {
                // An explicit namespace expression takes precedence over the prefix; its string
                // value becomes the namespace name.
                ns = new NamespaceName(
                    env.getContext().evaluate(currentNode, namespace). getStringValue());
            }

            // Avoid creating a xmlns attribute in any case.
            if (prefix.equals("xmlns"))
            {
                // Example: "xmlns:foo" becomes "_xmlns:foo". index is non-negative here because
                // the prefix is non-empty.
                prefix = "_" + prefix;
                attrName = prefix + attrName.substring(index, attrName.length());
            }

            // Process the contents
            TextResultHandler text = new TextResultHandler();
            // The content goes to a separate text handler, so only its text becomes the value and
            // none of it reaches the real result directly.
            instantiateTemplates(env, currentNode, text);

            String value = text.getText();

            // A namespace is declared on the result only when one was resolved and it is
            // non-empty, under a made-up prefix when the name has none or the element binds its
            // prefix elsewhere.
            if ((ns != null) && (!(ns.isEmpty())))
            {
                // The name is rebuilt with whatever prefix resultNamespace returns, and an
                // unprefixed name asks for "ns0". Example: "width" in a non-empty namespace
                // becomes that returned prefix plus ":width".
                attrName = env.resultNamespace(result, prefix.length() == 0 ? "ns0" : prefix, ns)
                    + ":" + XMLUtil.getLocalName(attrName);
            }

            // With no namespace, or an empty one, the name is written as built above, with any
            // prefix it carries.
            result.attribute(attrName, value);
        }
        catch (XPathEvaluationException e)
        {
            // A failed name or namespace evaluation ends this attribute with pe2, and nothing is
            // added.
            env.reportError(getNamespaceContext(), "pe2", e.getMessage());
        }
        catch (AttributeAfterChildException e)
        {
            env.reportError(getNamespaceContext(), "pe6", attrName);
        }
        catch (IllegalNameException e)
        {
            env.reportError(getNamespaceContext(), "pe5", attrName);
        }
        catch (IllegalNodeException e)
        {
            env.reportError(getNamespaceContext(), "pe7", attrName);
        }
        catch (ResultException e)
        {
            env.reportError(getNamespaceContext(), "pe8", e.getMessage());
        }
    }

    public void dump(PrintWriter out, int indent)
    {
        Util.indent(out, indent);
        out.println("attribute");
        Util.indent(out, indent+1);
        out.println("name");
        // Only the name expression and the content are dumped; the namespace expression is not.
        name.dump(out, indent+2);

        super.dump(out, indent);
    }
}
