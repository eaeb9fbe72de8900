/*
 * A recursive-descent parser that turns a pattern string into a tree of Pattern objects.
 * parsePattern(String, boolean) tokenizes the whole string first and rejects forbidden tokens;
 * only then does it descend from union to location path, to an id/key call or relative path, to
 * step, and to axis plus node test, with optional predicates. Every level reads one shared token
 * stream inherited from ExpressionParser through peekToken and nextToken, so tokenize must run
 * before any of the protected methods. Syntax errors are thrown as PatternParserException with a
 * message key.
 */
package com.novell.xsl.pattern;

import com.novell.xml.util.ExpandedQName;
import com.novell.xml.xpath.ArgumentList;
import com.novell.xml.xpath.AxisNameToken;
import com.novell.xml.xpath.FunctionCall;
import com.novell.xml.xpath.FunctionLibrary;
import com.novell.xml.xpath.FunctionNameToken;
import com.novell.xml.xpath.NamespaceContext;
import com.novell.xml.xpath.NodeTest;
import com.novell.xml.xpath.StringValue;
import com.novell.xml.xpath.Token;
import com.novell.xml.xpath.VariableBindings;
import com.novell.xml.xpath.XPathParserException;
import com.novell.xsl.parser.ExpressionParser;
import com.novell.xsl.parser.StylesheetParser;

/**
 * This class contains the parse method for pattern strings.
 *
 *
 * <p>This parse method is not thread-safe.</p>
 */
public class Parser extends ExpressionParser
{
  public Parser(StylesheetParser stylesheetParser,
		 VariableBindings bindings,
                 FunctionLibrary fl,
                 NamespaceContext nsContext)
  {
    super(stylesheetParser, bindings, fl, nsContext);
  }

  public Pattern parsePattern(String s, boolean fromApplyTmpls)
      throws XPathParserException
  {
    tokenize(s);

    Token[] tokens = getTokens();

    for (int i = 0; i < tokens.length; i++)
    {
      // Tokens of type 17 are refused only when fromApplyTmpls is set. An unprefixed current()
      // call is refused in every case.
      if (fromApplyTmpls && tokens[i].getType() == 17)
      {
        throw new PatternParserException(PatternParserException.NO_VARIABLE_REFS);
      }

      if (tokens[i].getType() == 13)
      {
        FunctionNameToken fnToken = (FunctionNameToken) tokens[i];
        if (fnToken.getLocalPart().equals("current") && fnToken.getPrefix().length() == 0)
        {
          throw new PatternParserException(PatternParserException.NO_CURRENT_FUNC);
        }
      }


    }
    Pattern p = parsePattern();
    // Make sure we didnt parse only part of the string        
    if (peekToken().getType() != 0)
    {
        throw new PatternParserException("pe5");
    }
    return p;
  }
      
/**
 * UnionPattern ::= LocationPathPattern ('|' LocationPathPattern)* 
 */
  protected Pattern parsePattern() throws XPathParserException
  {
     Pattern r = parseLocationPathPattern();
         
     while (true)
     {
      Token t = peekToken();
      int op = getOperator(t);

      // Operator 16 joins alternatives. "a|b|c" folds left into OrPattern(OrPattern(a,b),c), which
      // the OrPattern constructor flattens into one array of three.
      if (op != 16)
	break;
      nextToken();

      r = new OrPattern(r, parseLocationPathPattern());
    }
    return r;
  }

/**
 * LocationPathPattern ::=  '/' RelativePathPattern? 
 * 		 	 |  IdKeyPattern (('/' | '//') RelativePathPattern)? 
 * 			 |  '//' RelativePathPattern 
 * 			 |  RelativePathPattern 
 */
  protected Pattern parseLocationPathPattern()
      throws XPathParserException
  {
    Pattern p;
    Token t = peekToken();
    int op = getOperator(t);

    if (op == 5)
    {
      nextToken();
      t = peekToken();
      op = getOperator(t);

      // A lone '/' becomes the root pattern when nothing follows it or when the next operator is
      // 16. For example, "/ | x" yields AbsolutePathPattern() followed by an alternative.
      if (t.getType() != 0 && op != 16)
        p = new AbsolutePathPattern(parseRelativePathPattern());
      else
        p = new AbsolutePathPattern();
    } 
    else if (op == 6)
    {
      nextToken();
      // After '//' the relative path is returned as it is, with no root anchor, so "//x" builds
      // the same pattern as "x".
      p = parseRelativePathPattern();
    }
    else if (t.getType() == 13)
      p = parseIdKeyPattern();
    else
    {
      p = parseRelativePathPattern();
    }
    return p;
  }

/**
 * constructs id or key patterns plus optional trailing relative pattern
 */
  protected Pattern parseIdKeyPattern()
      throws XPathParserException
  {
    FunctionNameToken name = (FunctionNameToken) peekToken();
    nextToken();

    String prefix = name.getPrefix();
    String fName  = name.getLocalPart();
    // Only unprefixed id or key calls pass; any other function name fails with BAD_ID_KEY.
    if (!prefix.equals("") || (!fName.equals("id")  && !fName.equals("key")))
    {
      throw new PatternParserException(PatternParserException.BAD_ID_KEY);
    }

    ArgumentList arguments = parseArgumentList(); 
    ExpandedQName eqName;
    if (fName.equals("id"))
    {
      // Arguments must be StringValue instances: exactly one for id, exactly two for key.
      if (arguments.count() != 1
	  || (!(arguments.getArgument(0) instanceof StringValue)))
      {
        throw new PatternParserException(PatternParserException.BAD_ID_KEY);
      }
      eqName = new ExpandedQName("", "id", "");
    }
    else
    {
      if (arguments.count() != 2
	  || !(arguments.getArgument(0) instanceof StringValue)
	  || !(arguments.getArgument(1) instanceof StringValue))
      {
        throw new PatternParserException(PatternParserException.BAD_ID_KEY);
      }
      eqName = new ExpandedQName("", "key", "");
    }

    // The function is looked up by the built expanded name, not by the token itself.
    FunctionCall fc = new FunctionCall(getLibrary().getFunction(eqName), arguments);
    Token t = peekToken();
    int op = getOperator(t);

    // IdKeyPattern maps op 5 to a parent axis and op 6 to an ancestor axis, and throws on any
    // other value. The check here makes sure it only ever sees those two.
    if (op == 5 || op == 6)
    {
      nextToken();
      return new IdKeyPattern(fc, op, parseRelativePathPattern());
    }
    return new IdKeyPattern(fc);
  }

/**
 * RelativePathPattern ::= StepPattern
 * 			 | RelativePathPattern '/' StepPattern
 * 			 | RelativePathPattern '//' StepPattern 
 */
  protected RelativePathPattern parseRelativePathPattern()
      throws XPathParserException
  {
    // Steps are folded left. "a/b//c" becomes RPP(RPP(RPP(a),5,b),6,c), so matching tests c first
    // and works leftward.
    RelativePathPattern r = new RelativePathPattern(parseStepPattern());

    while (true)
    {
      Token t = peekToken();
      int op = getOperator(t);

      if (op == 5)
      {
        nextToken();
        r = new RelativePathPattern(r, 5, parseStepPattern());
      }
      else if (op == 6)
      {
        nextToken();
        r = new RelativePathPattern(r, 6, parseStepPattern());
      }
      else
	  break;
    }

    return r;
  }

/**
 * Step Pattern :: parseStepPattern
 *               : AxisSpecifier NodeTest Predicate* 
 */
  protected StepPattern parseStepPattern()
      throws XPathParserException
  {
    StepPattern r = new StepPattern(parseAxisSpecifier());
    Token t = peekToken();

    // Each predicate wraps the StepPattern built so far, so predicates apply in source order.
    while (t.getType() == 3)
    {
      nextToken();
      r = new StepPattern(r, parsePredicate());
      t = peekToken();
    }

    return r;

  }

/**
 * Axis Specifier ::= AxisName '::'
 * 		    | '@' ?
 * 		    |empty?
 */
  protected NodeTestPattern parseAxisSpecifier()
      throws XPathParserException
  {
    NodeTest nt;
    Token t = peekToken();

    int tt = t.getType();
    if (tt == 7)
    {
      nextToken();
      // A type 7 token leads to a node test of principal type 2, the attribute type in
      // NodeTestPattern.
      return new NodeTestPattern(parseNodeTest(), 2);
    }
    else if (tt == 14) 
    {
      nextToken();

      int method = ((AxisNameToken) t).getId();
      // Only the child and attribute axes are accepted; any other axis fails with BAD_AXIS.
      if (method != AXIS_CHILD && method != AXIS_ATTRIBUTE)
      {
        throw new PatternParserException(PatternParserException.BAD_AXIS);
      }

      t = peekToken();
      // The axis name must be followed by the token reported as "::"; otherwise "pe4" is thrown.
      if (t.getType() != 9)
      {
        throw new PatternParserException("pe4", "::");
      }
      nextToken();

      return new NodeTestPattern(parseNodeTest(), method == AXIS_ATTRIBUTE
                                 ? 2
                                 : 1);
    }
    else
    { 
      nt = parseNodeTest();
    }
    // With no axis given, the one-argument constructor gives an element node test.
    return new NodeTestPattern(nt);
  }
  // Axis Ids
  private static final int AXIS_CHILD     = 4;
  /**
   * These values are compared with AxisNameToken.getId().
   */
  private static final int AXIS_ATTRIBUTE = 3;
}
