package com.novell.xsl.extensions;

import com.novell.xsl.XSLException;
import com.novell.xsl.process.ProcessingEnv;
import com.novell.xsl.process.Template;
import com.novell.xsl.result.ResultHandler;

import java.io.PrintWriter;

import org.w3c.dom.Node;

/**
 * This is a placeholder for a Template, that will be returned instead of an actual template if a known error occurs,
 * thus allowing parsing to continue (and possibly identify more known errors).  If an attempt is made to instantiate the 
 * template, it reports an error.
 */
public class BadTemplate implements Template
{

    private final String message;

    /**
     * Returned from getNamespaceContext, which ties this placeholder to its stylesheet node.
     */
    private final Node context;

    public BadTemplate(String message, Node context) {
        this.message = message;
        this.context = context;
    }

    public void instantiate(ProcessingEnv env, Node currentNode, ResultHandler handler) throws XSLException {
    	// Nothing is written to the handler. Each instantiation reports the message again.
    	env.reportError(message);		// contain errors for each instance of the the offending extension element
    }

    /**
     * Return the element in the stylesheet containing the namespace
     * prefix declarations for this template.
     * This is used to resolve QNames occuring in the attributes or
     * the content of the element into ExpandedQNames.
     * @return the element containing the namespace prefix declarations
     */
    public Node getNamespaceContext() {
        return context;
    }

    /**
     * Dump this template; nothing is written.
     */
    public void dump(PrintWriter writer, int level) {
    	//Not required
    }

}
