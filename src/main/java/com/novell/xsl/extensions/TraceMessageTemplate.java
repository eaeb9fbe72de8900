/*
 * Handles an nxsl:trace-message stylesheet element, a message template that acts only when tracing
 * is on. parse reads the terminate attribute and the child templates from the element. instantiate
 * records a trace entry and then defers to the inherited message behaviour, and dump prints the
 * element name above the inherited dump, one level deeper.
 */
package com.novell.xsl.extensions;

import com.novell.xsl.XSLException;
import com.novell.xsl.debug.Trace;
import com.novell.xsl.parser.AttrDef;
import com.novell.xsl.parser.StylesheetParser;
import com.novell.xsl.parser.XSLTParserException;
import com.novell.xsl.process.MessageTemplate;
import com.novell.xsl.process.ProcessingEnv;
import com.novell.xsl.process.Template;
import com.novell.xsl.result.ResultHandler;
import com.novell.xsl.util.Util;

import java.io.PrintWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class TraceMessageTemplate extends MessageTemplate
    {
    public static Template parse( StylesheetParser stylesheetParser,
                                  Element element )
        throws XSLTParserException
        {
        Object[] attr = AttrDef.parseAttributes( stylesheetParser,
                                                 element,
                                                 messageAttr );
        // attr[0] matches the only entry in messageAttr; any nonzero value turns terminate on.
        boolean terminate = (((Integer)attr[0]).intValue() != 0 );

        Template[] templates = stylesheetParser.parseTemplates(
                                   element.getFirstChild(), false );

        return new TraceMessageTemplate( templates, terminate, element );
        }

    protected TraceMessageTemplate( Template[] templates,
                                    boolean terminate,
                                    Node nsContext )
        {
        super( templates, terminate, nsContext );
        }

    public void instantiate( ProcessingEnv env,
                             Node currentNode,
                             ResultHandler result )
        throws XSLException
        {
        // At a trace level of zero or below the element does nothing: no message is produced and
        // terminate has no effect, since the inherited instantiate is never reached.
        if ( Trace.getTraceLevel() <= 0 )
            return;

        Trace.traceTemplate( "nxsl:trace-message" );
        super.instantiate( env, currentNode, result );
        }

    public void dump( PrintWriter out, int indent )
        {
        Util.indent( out, indent );
        out.println( "nxsl:trace-message" );
        super.dump( out, indent+1 );
        }

    private static AttrDef[] messageAttr =
        {
        new AttrDef( "terminate", 0, 0,
                     new String[] { "no", "yes" } )
        };
    }
