/*
 * Implements xsl:number with level="multiple". It walks from the current node up through its
 * ancestors and stops before the first node matching the from pattern. At each level it counts the
 * node and its preceding siblings that match the count pattern, or the default count rule when
 * there is no count pattern. The counts are collected outermost first and passed to a
 * NumberTemplate.ParsedFormat through formatStart, one formatNumber per level, and formatEnd. The
 * format is either preparsed or built from the format, lang and letter-value expressions on each
 * call. Errors are reported as "pe2", "pe7" or "pe8".
 */
package com.novell.xsl.process;

import com.novell.xml.xpath.Expression;
import com.novell.xml.xpath.XPathEvaluationException;
import com.novell.xml.xpath.XPathUtil;
import com.novell.xsl.XSLException;
import com.novell.xsl.debug.Trace;
import com.novell.xsl.pattern.Pattern;
import com.novell.xsl.result.IllegalNodeException;
import com.novell.xsl.result.ResultException;
import com.novell.xsl.result.ResultHandler;
import com.novell.xsl.util.Util;

import java.io.PrintWriter;

import org.w3c.dom.Node;

public class MultiNumberTemplate extends NumberTemplate
{
  public MultiNumberTemplate (Pattern countPattern,
                              Pattern fromPattern,
                              Expression formatExpr,
                              Expression langExpr,
                              Expression letterValueExpr,
                              Expression digitGroupSepExpr,
                              Expression digitsPerGroupExpr,
                              Node namespaceContext)
    throws XSLException
  {
    super (countPattern, fromPattern, formatExpr, langExpr, letterValueExpr,
           digitGroupSepExpr, digitsPerGroupExpr, null, namespaceContext);
  }
  
  public void instantiate (ProcessingEnv env, Node node, ResultHandler handler)
    throws XSLException
  {
    Trace.traceTemplate ("number");
    int[] numbers;
    // When there is no preparsed format, the format is rebuilt from evaluated expressions on each
    // instantiation.
    NumberTemplate.ParsedFormat format = preparsedFormat;
    String digitGroupSep = null;
    // These defaults, a null separator and zero digits per group, are passed to formatNumber as
    // they are when the attributes are absent.
    int digitsPerGroup = 0;
    
    try
    {
      if (format == null)
      {
        String formatSpec  = env.getContext().evaluate (node, formatExpr).getStringValue();
        String lang = null;
        String letterValue = null;
        if (langExpr != null)
            lang = env.getContext().evaluate (node, langExpr).getStringValue();
        if (letterValueExpr != null)
            letterValue = env.getContext().evaluate (node, letterValueExpr).getStringValue();
        
        format = new NumberTemplate.ParsedFormat (formatSpec, lang, letterValue);
      }
      if ( digitGroupSepExpr != null )
        digitGroupSep  = env.getContext().evaluate (node, digitGroupSepExpr).getStringValue();
      if ( digitsPerGroupExpr != null )
        digitsPerGroup = (int) env.getContext().evaluate (node, digitsPerGroupExpr).getNumberValue();
      
      // The loop starts from a shared empty array; a counted level always allocates a new array,
      // so this one is never written.
      numbers = EMPTY_INT_ARRAY;
      
      // Walk up the ancestors, stopping before the first one matching the from pattern
      for (Node iter = node;
           iter != null && (fromPattern == null || !fromPattern.match (iter, env.getContext()));
           iter = iter.getParentNode())
      {
        // Count this node and its matching preceding siblings.
        int  count = 0;

        // A node that does not match the count pattern leaves count at 0, and its preceding
        // siblings are not examined.
        if ( countPattern != null )
        {
          if ( countPattern.match( iter, env.getContext() ) )
          {
            count = 1;
            
            for ( Node previousSibling = XPathUtil.getPreviousSibling( iter );
                  previousSibling != null;
                  previousSibling = XPathUtil.getPreviousSibling( previousSibling ) )
            {
              if ( countPattern.match( previousSibling, env.getContext() ) )
              {
                count++;
              }
            }
          }
        }
        else
        {
          // With no count pattern the nodes of the current node's type and expanded-name are
          // counted.
          if ( matchesDefaultCount( iter, node ) )
          {
              count = 1;

              for ( Node previousSibling = XPathUtil.getPreviousSibling( iter );
                    previousSibling != null;
                    previousSibling = XPathUtil.getPreviousSibling( previousSibling ) )
              {
                  if ( matchesDefaultCount( previousSibling, node ) )
                  {
                          count++;
                  }
              }
          }
        }

        // Levels with a zero count add nothing, so the list never holds zeros. Prepending puts
        // ancestors first: a node that is the 3rd matching section inside the 2nd matching chapter
        // gives [3], then [2, 3].
        if (count > 0)
        {
          int[] newNumbers = new int[numbers.length + 1];
          
          // Existing counts shift right by one, leaving index 0 free for this level.
          System.arraycopy (numbers, 0, newNumbers, 1, numbers.length);
          
          numbers = newNumbers;
          numbers[0] = count;
        }
      }
      
      // If no level was counted, only formatStart and formatEnd are written. Each number is passed
      // with its index so the format can choose the token for that position.
      format.formatStart (handler);
      
      for (int i = 0; i < numbers.length; i++)
        format.formatNumber (numbers[i], i, digitGroupSep, digitsPerGroup, handler);
    
      format.formatEnd (handler);
    }
    catch (XPathEvaluationException ex)
    {
      env.reportError (getNamespaceContext(), "pe2", ex.getMessage());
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
  
  public void dump (PrintWriter writer, int indentation)
  {
    Util.indent (writer, indentation);
    // The inherited settings are printed one level below this label.
    writer.println( "number level=multi" );
    super.dump (writer, indentation + 1);
  }
  
  private static final int[] EMPTY_INT_ARRAY = new int[0];
}
