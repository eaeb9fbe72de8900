package com.novell.xsl.process;

import com.novell.xsl.XSLException;
import com.novell.xsl.result.ResultHandler;

import java.io.PrintWriter;

import org.w3c.dom.Node;

/**
 * The compiled form of one instruction or literal result element of a
 * stylesheet.  Instantiating it sends its result to a ResultHandler.
 */
public interface Template {

    /**
     * Instantiate the template for the given current node.
     *
     * @param env           The processing environment.
     * @param currentNode   The current node.
     * @param result        Receives the result.
     */
    public void instantiate(ProcessingEnv env,
                            Node currentNode,
                            ResultHandler result)
        throws XSLException;

    /**
     * Write a description of the template for debugging.
     */
    public void dump(PrintWriter out, int indent);

    /**
     * Get the namespace context to evaluate within.
     */
    public Node getNamespaceContext();
}
