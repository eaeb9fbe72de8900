package com.novell.xml.xpath;

import com.novell.xml.util.ExpandedQName;
import com.novell.xml.xpath.functions.XPathBuiltIns;

import java.util.Vector;

/**
 *   Parser parses a XSLT pattern or XPath expression and returns an expression tree.
 */
public class Parser
{
	/**
	 *   Create a parser with the given namespace context.
	 *
	 *   @param namespaces     NamespaceContext to provide access to any namespaces in the expresssion.
	 */
	public Parser (NamespaceContext namespaces)
	{
		// Variable bindings are null here, so any $variable reference in the parsed expression
		// fails with "pe14".
		this (null, Parser.getDefaultFunctionLibrary(), namespaces);
	}

	/**
	 *   Create a parser.
	 *
	 *   @param variables      VariableBindings to resolve any $variable references in the expression.
	 *   @param library        FunctionLibrary to resolve any function() references in the expression.
	 *   @param namespaces     NamespaceContext to provide access to any namespaces in the expresssion.
	 */
	public Parser (VariableBindings variables, FunctionLibrary library, NamespaceContext namespaces)
	{
      this.variables = variables;
      // A null library falls back to the shared default, so function lookups never see a null
      // library.
      this.library = (library != null) ? library : Parser.getDefaultFunctionLibrary();
      this.namespaces = namespaces;
	}

	/**
	 *   Set broken mode.
	 *   In broken mode an inequality ('!=') is parsed as a
	 *   BrokenNotEqualsExpr instead of a NotEqualsExpr.
	 *
	 *   @param doBroken      Whether to enable broken parsing or not.
	 *
	 *   @return              boolean indicating previous state of Broken mode.
	 */
	public boolean setBrokenMode( boolean doBroken)
   {
      // Returning the old mode lets a caller set broken mode for one parse and then restore the
      // previous setting.
      boolean oldMode = this.brokenMode;
      this.brokenMode = doBroken;
		return oldMode;
   }

   /**
	 *   Parse the given expression string.
	 *
	 *   @param expr   The XPath expression to parse.
	 *   @return       The expression object representing the expression parsed.
	 *
	 *   @exception    XPathParserException       If an error is detected.
	 */
	public Expression parse( String expr)
		throws XPathParserException
	{
		// Tokenizing replaces the token array and resets the cursor, so a Parser instance parses
		// one expression at a time and is not reentrant.
		this.tokenize( expr);

		return parse();
	}

   /**
	 *   Parse the given pre-tokenized expression string.
	 *
	 *   @param tokens   The tokens of the XPath expression to parse.
	 *   @return       The expression object representing the expression parsed.
	 *
	 *   @exception    XPathParserException       If an error is detected.
	 */
	public Expression parse( Token[] tokens)
		throws XPathParserException
	{
		this.tokens = tokens;
		// The cursor must be reset because the same parser may be reused for several token arrays.
		currentToken = 0;

		return parse();
	}

	/**
	 *   Parse the internally tokenized expression.
	 *
	 *   @return       The expression object representing the expression parsed.
	 *
	 *   @exception    XPathParserException       If an error is detected.
	 */
	protected Expression parse()
		throws XPathParserException
	{
		Expression expr = parseExpr();
		// The grammar can stop early on a token it does not expect, so anything left over is an
		// error rather than being silently ignored.
		if ( peekToken().getType() != 0)	//   not at end of tokens
			throw new XPathParserException ("pe5");
		return expr;
	}

	/**
	 * The parse methods return an Expression or LocationPath object, which are base
	 * classes that conform the the grammar within the XML Path Language recommendation.
	 *
	 * The productions are given in approximate descending precedence.
	 */

   /*
	 *   Match a non-null token sequence.
	 */
	protected Expression parseExpr()
		throws XPathParserException
	{
		// An empty expression, or an empty argument or predicate, is rejected here before
		// descending into the grammar.
		if ( peekToken().getType() == 0)
			throw new XPathParserException ("pe6");
		return parseOrExpr();
	}

   /*
	 *  'or' OrExpr
	 *   AndExpr
	 */
	protected Expression parseOrExpr()
		throws XPathParserException
	{
		Expression lhs = parseAndExpr();
	   Token token = peekToken();
	   int opr = getOperator( token);
		// Each loop builds a left-leaning tree, so "a or b or c" becomes Or(Or(a,b),c) and
		// evaluates left to right.
		while (opr == 15)	//   'or'
		{
			nextToken();
			lhs = new OrExpr( lhs, parseAndExpr());
	      token = peekToken();
	      opr = getOperator( token);
		}
		return lhs;
	}

   /*
	 *  'and' AndExpr
	 *   EqualityExpr
	 */
	protected Expression parseAndExpr()
		throws XPathParserException
	{
		Expression lhs = parseEqualityExpr();
	   Token token = peekToken();
		// This checks the token type before the operator code, while the other levels rely on
		// getOperator returning 0 for non-operator tokens.
		while ((token.getType() == 10) && (getOperator( token) == 12))	//   operator 'and'
		{
			nextToken();
			lhs = new AndExpr( lhs, parseEqualityExpr());
	      token = peekToken();
		}
		return lhs;
	}

   /*
	 *  Equality Expr
	 *   '='   or   '!='
	 *   RelationalExpr
	 */
	protected Expression parseEqualityExpr()
		throws XPathParserException
	{
		Expression lhs = parseRelationalExpr();
		Token token = peekToken();
	   int opr = getOperator( token);
		while ( true)
		{
	      switch( opr)
	      {
		      case 9   : //   Equality
					nextToken();
					lhs = new EqualsExpr( lhs, parseRelationalExpr());
		         break;

		      case 1   : //   Inequality
					nextToken();
					if ( brokenMode)
					{
						lhs = new BrokenNotEqualsExpr( lhs, parseRelationalExpr());
					}
					else
					{
						lhs = new NotEqualsExpr( lhs, parseRelationalExpr());
					}
		         break;

		      default          :
		         return lhs;
          }	// case
	      // Chained comparisons associate left, so "a = b = c" compares the boolean result of "a =
	      // b" with c.
	      token = peekToken();
	      opr = getOperator( token);
		}
	}

   /*
	 *  Relational Expr
	 *   '<'    or   '>'    or   '<='  or  '>='
	 *   AdditiveExpr
	 */
	protected Expression parseRelationalExpr()
		throws XPathParserException
	{
		Expression lhs = parseAdditiveExpr();
		Token token = peekToken();
	   int opr = getOperator( token);
		while ( true)
		{
	      switch( opr)
	      {
		      case 7      : //   Less Than
					nextToken();
					lhs = new LessThanExpr( lhs, parseAdditiveExpr());
		         break;

		      case 10     : //   Greater Than
					nextToken();
					lhs = new GreaterThanExpr( lhs, parseAdditiveExpr());
		         break;

		      case 8      : //   Less Than Equal
					nextToken();
					lhs = new LessThanEqualsExpr( lhs, parseAdditiveExpr());
		         break;

		      case 11     : //   Greater Than Equal
					nextToken();
					lhs = new GreaterThanEqualsExpr( lhs, parseAdditiveExpr());
		         break;

		      default         :
		         return lhs;
          }
	      token = peekToken();
	      opr = getOperator( token);
		}
	}

   /*
	 *  AdditiveExpr
	 *   '+'    or     '-'
	 *   MultiplicativeExpr
	 */
	protected Expression parseAdditiveExpr()
		throws XPathParserException
	{
		Expression lhs = parseMultiplicativeExpr();
		Token token = peekToken();
	   int opr = getOperator( token);
		while ( true)
		{
	      switch( opr)
	      {
		      case 3       : //   '+'
					nextToken();
					lhs = new PlusExpr( lhs, parseMultiplicativeExpr());
		         break;

		      case 4       : //   '-'
					nextToken();
					lhs = new MinusExpr( lhs, parseMultiplicativeExpr());
		         break;

		      default :
		         return lhs;
		   }
	      token = peekToken();
	      opr = getOperator( token);
		}
	}

   /*
	 *  MultiplicativeExpr
	 *   UnaryExpr
	 *   '*'    or    'div'
	 *   or     'mod'
	 */
	protected Expression parseMultiplicativeExpr()
		throws XPathParserException
	{
		Expression lhs = parseUnaryExpr();
		Token token = peekToken();
	   int opr = getOperator( token);
		while ( true)
		{
	      switch( opr)
	      {
		      case 2      : //   '*'
		      {
					nextToken();
					lhs = new MulExpr( lhs, parseUnaryExpr());
		         break;
		      }
		      case 13     : //   'div'
		      {
					nextToken();
					lhs = new DivExpr( lhs, parseUnaryExpr());
		         break;
		      }
		      case 14     : //   'mod'
		      {
					nextToken();
					lhs = new ModExpr( lhs, parseUnaryExpr());
		         break;
		      }
		      default         :
		         return lhs;
          }
	      token = peekToken();
	      opr = getOperator( token);
		}
	}

   /*
	 *  UnaryExpr
	 *   '-'    UnaryExpr
	 *   UnionExpr
	 */
	protected Expression parseUnaryExpr()
		throws XPathParserException
	{
		Token token = peekToken();
	   int opr = getOperator( token);
	   // Unary minus recurses, so "--x" nests two UnaryExpr nodes, and it binds tighter than '*'
	   // but looser than '|'.
	   if (opr == 4)	//   '-'
	   {
			nextToken();
			return new UnaryExpr( parseUnaryExpr());
	   }
	   return parseUnionExpr();
	}

   /*
	 *  UnionExpr
	 *   UnionExpr  '|'  PathExpr
	 *   PathExpr
	 */
	protected Expression parseUnionExpr()
		throws XPathParserException
	{
		Expression lhs = parsePathExpr();
		Token token = peekToken();
	   int opr = getOperator( token);
		// Union binds tighter than every arithmetic operator, so "-a|b" negates the whole union.
		while ( opr == 16)	//   '|'
		{
			nextToken();
			lhs = new UnionExpr( lhs, parsePathExpr());
	      token = peekToken();
	      opr = getOperator( token);
		}
		return lhs;
	}

   /*
	 *  Path Expr
	 *   LocationPath
	 *   FilterExpr
	 *   FilterExpr  '/'  RelativeLocationPath
	 *   FilterExpr  '//' RelativeLocationPath
	 */

	protected Expression parsePathExpr()
		throws XPathParserException
	{
		Token token = peekToken();
	   int opr = getOperator( token);
	   int tokenType = token.getType();
		//   '/', axis name, wildcard name, node type, '//', '.', '..' or '@' start a location path
		if ( (opr == 5) || (tokenType == 14) ||
			(tokenType == 11) || (tokenType == 12) ||
			(opr == 6) || (tokenType == 5) ||
			(tokenType == 6) || (tokenType == 7))
			return parseLocationPath();
		else
		{
	      Expression lhs = parseFilterExpr();
	      token = peekToken();
	     	opr = getOperator( token);
		   while ( true)
		   {
	      	switch( opr)
	      	{
		      	case 5     : //   '/'
		         	nextToken();
		         	lhs = new PathExpr( lhs, parseRelativeLocationPath());
		         	break;

		      	case 6      : //   '//'
		         	nextToken();
   		         	// '//' is expanded to descendant-or-self::node() followed by the next relative
   		         	// path; node type 2 is the node() test used for every such abbreviation.
   		         	NodeTypeToken ntt = new NodeTypeToken( 2);
      		   	RelativeLocationPath compExpr = new RelativeLocationPath
      		                                    ( new Step
   	                                           	( new Basis
   	                                             		( new AxisDescendantOrSelf(), new NodeType( ntt))));
		         	compExpr = new RelativeLocationPath( compExpr, parseRelativeLocationPath());
		         	lhs = new PathExpr( lhs, compExpr);
		         	break;

		      	default        :
		         	return lhs;
	      	}
	      	token = peekToken();
	      	opr = getOperator( token);
		   }
		}
	}

	/*
	 *  FilterExpr
	 *   PrimaryExpr
	 *   PrimaryExpr  predicate
	 */
	protected Expression parseFilterExpr()
		throws XPathParserException
	{
		Expression lhs = parsePrimaryExpr();
		Token token = peekToken();
	   // Predicates on a primary expression, such as "$x[1]", wrap it in FilterExpr one layer per
	   // bracket, innermost first.
	   while ( token.getType() == 3)	//   '['
		{
			nextToken();
			lhs = new FilterExpr( lhs, parsePredicate());

	      token = peekToken();
		}
		return lhs;
	}

	/*
	 *  Primary Expr
	 *   '('    expr    ')'
	 *   function
	 *   Literal
	 *   Number
	 *   VariableReference
	 */
	protected Expression parsePrimaryExpr()
		throws XPathParserException
	{
		Token token = peekToken();
      Expression expr;
		switch( token.getType())
		{
			case 1        : //   '('
			{
				nextToken();
				expr = parseExpr();
				// Only the closing parenthesis may follow a parenthesised expression; a stray
				// comma or bracket is reported as a missing ')'.
				if ( peekToken().getType() != 2)
					throw new XPathParserException( "pe4", ')');
				nextToken();
				break;
			}
			case 13        : //   function name
			{
				expr = parseFunctionCall();
				break;
			}
			case 15       : //   literal
			{
				nextToken();
				expr = new StringValue( ((LiteralToken)token).getValue());
				break;
			}
			case 16        : //   number
			{
				nextToken();
				expr = new NumberValue( ((NumberToken)token).getValue());
				break;
			}
			case 17        : //   variable reference
			{
				nextToken();
				VariableRefToken vrt = (VariableRefToken)token;
            //    qualify any variables

            ExpandedQName name = new ExpandedQName
            (
               this.namespaces.getNamespaceName( vrt.getPrefix()),
               vrt.getLocalPart(),
               vrt.getPrefix()
      		);
            Expression variable = (this.variables != null) ?
               this.variables.getVariable( name) : null;
            // Unknown variables fail at parse time, not at evaluation time.
            if (variable == null)
            {
					throw new XPathParserException( "pe14", name.getQName());
            }
            expr = new VariableReference( name, variable);
				break;
			}
			default               :
				throw new XPathParserException( "pe7");
          }
		return expr;
	}

   /*
	 *  Function Call
	 *   Function '(' ')'
	 *   Function '(' Argument_List ')'
	 */
	protected Expression parseFunctionCall()
		throws XPathParserException
	{
		Token token = peekToken();
		nextToken();
		FunctionNameToken fnt = (FunctionNameToken)token;

      ExpandedQName name = new ExpandedQName
      (
         this.namespaces.getNamespaceName( fnt.getPrefix()),
         fnt.getLocalPart(),
         fnt.getPrefix()
		);

      // The function is looked up before its arguments are parsed, so an unknown name is reported
      // before any argument errors.
      return new FunctionCall( this.library.getFunction( name), parseArgumentList());
	}

   /*
	 *  Argument List
	 *   '('      ')'
	 *   '(' Expr ')'
	 *   '(' Expr ',' Expr ')'
	 */
	protected ArgumentList parseArgumentList()
		throws XPathParserException
	{
		Token token = peekToken();
		if (token.getType() != 1)
			throw new XPathParserException( "pe4", '(');
		nextToken();
		token = peekToken();

		//   if no args
		if ( token.getType() == 2)
		{
			nextToken();
			// A call with no arguments gets a null argument list, not an empty one, so
			// FunctionCall has to accept null.
			return null;
		}

		//   at least one arg
		Vector argList = new Vector( 2, 2);
	   int tokenType;
	   do
	   {
			argList.addElement( parseExpr());
			token = peekToken();
	      tokenType = token.getType();
			if ( tokenType == 8)	//   ','
			{
				nextToken();
			}
			else if (tokenType != 2)
				throw new XPathParserException( "pe4", ')');
		} while ( ( tokenType) == 8 );

		nextToken();		//   skip ')'

		Expression[] args = new Expression[ argList.size()];
		for ( int i=0; i < args.length; i++)
			args[i] = (Expression)argList.elementAt( i);

		return new ArgumentList( args);
	}

   /*
	 *   /  RelativeLocation
	 *   /						; stand-alone '/' permitted
	 *   //
	 *   RelativeLocation
	 */
	protected Expression parseLocationPath()
		throws XPathParserException
	{
		Token token = peekToken();
	   int tokenType;
	   int opr = getOperator( token);
		if ( opr == 5)	//   '/'
		{
			nextToken();
			token = peekToken();
	      tokenType = token.getType();
			// A bare '/' is allowed only when no step-starting token follows it; "/ + 1" then
			// parses as the root node plus 1.
			if ( (tokenType == 14) || (tokenType == 12) ||
				(tokenType == 11) || (tokenType == 5) ||
				(tokenType == 6) || (tokenType == 7))
				return new AbsoluteLocationPath( parseRelativeLocationPath());
			else
				return new AbsoluteLocationPath();
		}
		else if ( opr == 6)	//   '//'
		{
			nextToken();
         NodeTypeToken ntt = new NodeTypeToken( 2);
         RelativeLocationPath lhs = new RelativeLocationPath
         ( new Step
         	( new Basis
            	( new AxisDescendantOrSelf(), new NodeType( ntt))));
         RelativeLocationPath rhs = parseRelativeLocationPath();
         rhs = new RelativeLocationPath( lhs, rhs);
         return new AbsoluteLocationPath( rhs);
		}
		else
		{
			return parseRelativeLocationPath();
		}
	}

   /*
	 *   Step
	 *   RelativeLocation  '/'  Step
	 *   RelativeLocation  '//'  Step
	 */
	protected RelativeLocationPath parseRelativeLocationPath()
		throws XPathParserException
	{
		RelativeLocationPath lhs = new RelativeLocationPath( parseStep());
		Token token = peekToken();
	   int opr = getOperator( token);
		while( true)
		{
			if ( opr == 5)	//   '/'
			{
				nextToken();
				// Each step is appended by concatenating step arrays, so the path stays a flat
				// list of steps rather than a nested tree.
				lhs = new RelativeLocationPath( lhs, new RelativeLocationPath( parseStep()));
			}
			else if ( opr == 6)	//   '//'
			{
				nextToken();
	        	NodeTypeToken ntt = new NodeTypeToken( 2);
		      	RelativeLocationPath rlp = new RelativeLocationPath
	        	( new Step
   	      		( new Basis
      	        	( new AxisDescendantOrSelf(), new NodeType( ntt))));
	         // '//' inside a path inserts descendant-or-self::node() between the two steps, so
	         // "a//b" becomes three steps.
	         lhs = new RelativeLocationPath( lhs, rlp);
	         lhs = new RelativeLocationPath( lhs, new RelativeLocationPath( parseStep()));
			}
			else
			{
				break;
			}

	      token = peekToken();
	      opr = getOperator( token);
		}
		return lhs;
	}

   /*
	 *  NamedStep
	 *   Basis
	 *   Basis  Predicate
	 *   '.'
	 *   ..
	 */
	protected Step parseStep()
		throws XPathParserException
	{
		Step step;
		Token token = peekToken();
	   int tokenType = token.getType();
		// '.' and '..' stand for self::node() and parent::node(); predicates after them are still
		// accepted by the loop below.
		if ( tokenType == 5)	//   '.'
		{
			nextToken();
			NodeTypeToken ntt = new NodeTypeToken( 2);
	      step = new Step
                ( new Basis
                  ( new AxisSelf(), new NodeType( ntt)));
		}
		else if ( tokenType == 6)	//   '..'
		{
			nextToken();
	      NodeTypeToken ntt = new NodeTypeToken( 2);
	      step = new Step
                ( new Basis
                  ( new AxisParent(), new NodeType( ntt)));
		}
		else
		{
			step = new Step( parseBasis());
		}

		token = peekToken();
		while ( token.getType() == 3)	//   '['
		{
			nextToken();
			step = new Step( step, parsePredicate());
			token = peekToken();
		}
		return step;
	}

   /*
	 *  Basis
	 *   Axis   Node-Type
	 *   '@'    Node-Type
	 *   NONE   Node-Type           (default)
	 */

	/*
	 *   A Basis element embodies both the Axis and the Node-Type of the step.  It contains an
	 *   Axis with the default Axis being Axis.Child;  the proper Axis subclass is instantiated
	 *   if the expression contains an explicit Axis Specifier or a Shorthand Axis (e.g. '@').
	 */
	protected Basis parseBasis()
		throws XPathParserException
	{
		Token token = peekToken();
		Axis axis;

	   int tokenType = token.getType();
		if ( tokenType == 14)	//   axis name
		{
			nextToken();
			// An axis name has to be followed by '::'; otherwise it is reported as a missing "::".
			if ( peekToken().getType() != 9)	//   '::'
				throw new XPathParserException( "pe4", "::");
			nextToken();
			// Explicit axes pass the token itself to Basis, while '@' and the default child axis
			// build Axis objects here.
			return new Basis( (AxisNameToken)token, parseNodeTest());
		}
		else if ( tokenType == 7)	//   '@'
		{
			nextToken();
			axis = new AxisAttribute();
		}
		else
		{
         axis = new AxisChild();
		}
		return new Basis( axis, parseNodeTest());
	}

   /*
	 *  Node Test
	 *   Node Type	'(' ')'
	 *   WildcardName
	 */

	/*
	 *   A NodeTest embodies the last segment of the step that focuses upon and selects
	 *   one or more node from the path.  It specifies either the Nodes along the Axis,
	 *   in case the test is of type NodeType, or WildCardName.. if the expression contains
	 *   neither a Node-Type or a WildCardName, an error is raised.
	 */
	protected NodeTest parseNodeTest()
		throws XPathParserException
	{
		Token token = peekToken();
	   int tokenType = token.getType();
		if ( tokenType == 12)	//   node type
		{
			nextToken();
			if ( peekToken().getType() != 1)
				throw new XPathParserException( "pe4", '(');
			nextToken();

         // Only processing-instruction() takes an optional literal argument; an omitted literal
         // becomes an empty target string.
         if ( ((NodeTypeToken)token).getNodeType() == 3)	//   processing-instruction
         {
            LiteralToken lt = null;
            if ( peekToken().getType() == 15)
			   {
               lt = (LiteralToken)this.peekToken();
   				nextToken();
				}
				if ( peekToken().getType() != 2)
            	throw new XPathParserException( "pe4", ')');

            nextToken();
            return new NodeTypePI( lt == null ? "" : lt.getValue());
         }
         else
         {
				if ( peekToken().getType() != 2)
					throw new XPathParserException( "pe4", ')');

            nextToken();
            return new NodeType( (NodeTypeToken)token);
         }
		}
		else if ( tokenType == 11)	//   wildcard name
		{
			nextToken();
     		try
				{
       				return new WildcardName( (WildcardNameToken)token, namespaces);
				}
			catch (XPathException e)
				{
					// Namespace resolution failures for a prefixed wildcard surface as parse
					// errors carrying the same message.
					throw new XPathParserException(e.getMessage());
				}
		}
		else
		{
			throw new XPathParserException( "pe8");
		}
	}

   /*
	 *  Predicate
	 *   '['  Expr  ']'
	 */
	protected Predicate parsePredicate()
		throws XPathParserException
	{
		Expression expr;
		expr = parseExpr();
		Token token = peekToken();
		if ( token.getType() != 4)	//   ']'
			throw new XPathParserException( "pe4", ']');
		nextToken();
		return new Predicate( expr);
	}

   /**
	 *   Tokenize an expression string.
	 *
	 *   @param expr   The XPath expression to tokenize.
	 */
	public void tokenize (String expr)
		throws XPathParserException
	{
		Scanner scanner = new Scanner( expr);
		this.tokens = scanner.scan();
		this.currentToken = 0;
	}

   /**
	 *   Get the tokenization of the expression string.
	 *
	 *   @return array of Tokens
	 */
	public Token[] getTokens()
   {
      return this.tokens;
   }

	protected Token peekToken()
	{
		// Reading past the end returns a type-0 token, so lookahead at the end of input never
		// throws an index error.
		return (currentToken < tokens.length) ? tokens[currentToken] : nullToken;
	}

	protected void nextToken()
	{
		currentToken++;
	}

	protected int getOperator( Token tk)
	{
		// Non-operator tokens map to operator 0, which matches none of the operator cases in the
		// grammar loops.
		return (tk.getType() == 10) ? ((OperatorToken)tk).getOperator() : 0;
	}

   protected FunctionLibrary getLibrary()
	{
		return this.library;
	}

   //   Lazily creates the default function library under a lock;
	//   the same instance is returned to all.
	protected static FunctionLibrary getDefaultFunctionLibrary()
	{
		// The check and the library creation are both made under the lock, so built-ins are added
		// exactly once; later callers share that instance.
		synchronized ( libSync)
		{
			if ( defaultFunctionLibrary == null)
				{
					defaultFunctionLibrary = new FunctionLibraryImpl();
					XPathBuiltIns.addBuiltIns( defaultFunctionLibrary);
				}
		}
		return defaultFunctionLibrary;
	}

   protected VariableBindings getVariables()
	{
		return this.variables;
	}

   /**
    * Tokenization output.
    */
   private Token[]         tokens;

   /**
    * Pointer into token sequence.
    */
	private int             currentToken;

   /**
    * Token returned by peekToken when all tokens consumed.
    */
	private Token           nullToken = new Token( 0);

   /**
    * Bindings of current variables.
    */
   private VariableBindings variables;

   /**
    * Library of current functions.
    */
   private FunctionLibrary  library;

   /**
    * Current namespace prefix mappings.
    */
   private NamespaceContext namespaces;

   /**
    * Enables alternative parsing to handle broken expressions.
    */
	private boolean         brokenMode = false;

   /**
    * Default function library.
    */
   private static FunctionLibrary defaultFunctionLibrary = null;

   /**
    * Used to ensure thread-safe initialization.
    */
	private static Object   libSync = new Object();

}
