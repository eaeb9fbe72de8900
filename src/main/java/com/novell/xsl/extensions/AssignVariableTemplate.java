package com.novell.xsl.extensions;

import com.novell.xml.util.ExpandedQName;
import com.novell.xml.xpath.Expression;
import com.novell.xml.xpath.ExpressionValue;
import com.novell.xml.xpath.StringValue;
import com.novell.xml.xpath.XPathEvaluationException;
import com.novell.xsl.XSLException;
import com.novell.xsl.debug.Trace;
import com.novell.xsl.parser.AttrDef;
import com.novell.xsl.parser.StylesheetParser;
import com.novell.xsl.parser.XSLTParserException;
import com.novell.xsl.process.ProcessingEnv;
import com.novell.xsl.process.ResultTreeFragment;
import com.novell.xsl.process.Template;
import com.novell.xsl.process.VariablePlaceholder;
import com.novell.xsl.process.VariableTemplate;
import com.novell.xsl.result.FragmentHandler;
import com.novell.xsl.result.ResultHandler;
import com.novell.xsl.util.Util;

import java.io.PrintWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A subclass of VariableTemplate allowing the variable to be assigned values
 * throughout processing instead being fixed over the scope of the variable.
 * <br>
 * This class has the ability to set its variable value while processing, and this is
 * quite unintuitive.
 */
public class AssignVariableTemplate extends VariableTemplate {

    /**
     * The variable being assigned to.
     */
    protected Expression variable;

    /**
     * Parse attributes of nxsl:assign-variable element.
     */
    private static AttrDef[] nxslAssignVariableAttr =
    {
        new AttrDef("name",   1, null, 6),
        new AttrDef("select", 0, null, 11)   };

    /**
     * Parse an nxsl:assign-variable element into a AssignVariableTemplate object
     *
     * @param parser the stylesheet containing the extension
     * @param e the DOM Element of the assign-variable extension.
     * @return a Template created from the element.
     * @throws XSLTParserException if there is an error in parsing the stylesheet.
     */
    public static Template parse(StylesheetParser parser, Element e)
        throws XSLTParserException {
        Object values[] = AttrDef.parseAttributes(parser, e, nxslAssignVariableAttr);
        // Without a name, no template is built and null is returned to the caller.
        if (values[0] == null)
            return null;
        ExpandedQName name = (ExpandedQName)values[0];
        // Looks up the variable binding visible at parse time, so this element updates that
        // existing binding instead of declaring a new one. If the lookup gives anything other than
        // a VariableTemplate or VariablePlaceholder, instantiate assigns nothing.
        Expression var = parser.getVariables().getVariable(name);
        Expression select = (Expression)values[1];

        // The child content becomes the body, which is used only when select is absent.
        Template[] templates = parser.parseTemplates(e.getFirstChild(), false);
        return new AssignVariableTemplate(name, select, templates, var, e);
    }

    /**
     * Construct an AssignVariableTemplate given values returned by parse.
     *
     * @param name the variable name attribute.
     * @param select the variable select attribute if present.
     * @param templates the templates making up the body of this extension.
     * @param variable the variable being assigned to.
     * @param element an element used for error messages
     */
    protected AssignVariableTemplate(ExpandedQName name,
                                       Expression select,
                                       Template[] templates,
                                       Expression variable,
                                       Node element)
    {
        // The superclass keeps name, select and body. The assignment target is held separately.
        super(name, select, templates, element);
        this.variable = variable;
    }

    /**
     * Instantiate an AssignVariableTemplate extension.
     *
     * @param env the processing environment.
     * @param node the context node.
     * @see com.novell.xsl.process.ProcessingEnv
     */
    public void instantiate(ProcessingEnv env, Node node, ResultHandler handler)
        throws XSLException {
        Trace.traceTemplate("assign-variable");

        try {
            ExpressionValue value;
            // select takes precedence over content. With neither, the value is a new StringValue
            // built with no argument.
            if (getSelect() != null) {
                value = env.getContext().evaluate(node, getSelect());
                Trace.traceSelect(getSelect(), value);
            }
            else {
                if (getTemplates().length == 0) {
                    value = new StringValue();
                } else {
                    // Save the contents as a temporary fragment
                    FragmentHandler f = new FragmentHandler(env.getNodeFactory());
                    // Content goes into a separate fragment rather than the caller's handler, so
                    // assign-variable itself adds nothing to the output.
                    instantiateTemplates(env, node, f);
                    value = new ResultTreeFragment(f.getFragment());
                }
            }

            // Assign the result to this.variable.
            // This will set the value of the variable which the writer has embedded a reference to in
            // expressions contained in the scope of the variable.
            if (variable instanceof VariableTemplate) {
                ((VariableTemplate)variable).setCurrentValue(value);
            } else if (variable instanceof VariablePlaceholder) {
                ((VariablePlaceholder)variable).setCurrentValue(value);
            }
        }
        catch (XPathEvaluationException e) {
            // Evaluation errors are reported rather than thrown. Because the assignment comes
            // after evaluation, the variable keeps its previous value.
            env.reportError(getNamespaceContext(), "pe2", e.getMessage());
        }
    }

    /**
     * Dump this template, labelled "assign-variable", to the writer.
     */
    public void dump(PrintWriter writer, int level) {

        // The label is written at this level, and the inherited details are written one level
        // deeper.
        Util.indent(writer, level);
        writer.println("assign-variable");

        // Dump template details.
        super.dump(writer, level + 1);
    }
}
