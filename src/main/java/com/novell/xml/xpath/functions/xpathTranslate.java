package com.novell.xml.xpath.functions;

import com.novell.xml.util.ExpandedQName;
import com.novell.xml.xpath.ExpressionValue;
import com.novell.xml.xpath.Function;
import com.novell.xml.xpath.FunctionSignature;
import com.novell.xml.xpath.StringValue;
import com.novell.xml.xpath.XPathEvaluationException;

/**
 * XPath translate function.
 * <p>
 */
public class xpathTranslate extends Function
{
	public xpathTranslate ()
	{
		super (createSignature ());
	}

	/**
	 * The translate function returns the first argument string
	 * with occurrences of characters in the second argument
	 * string replaced by the character at the corresponding
	 * position in the third argument string. For example,
	 * translate("bar","abc","ABC") returns the string BAr.
	 * If there is a character in the second argument string
	 * with no character at a corresponding position in the
	 * third argument string (because the second argument
	 * string is longer than the third argument string), then
	 * occurrences of that character in the first argument
	 * string are removed. For example, translate("--aaa--","abc-","ABC")
	 * returns "AAA". If a character occurs more than
	 * once in the second argument string, then the first
	 * occurrence determines the replacement character.
	 * If the third argument string is longer than the
	 * second argument string, then excess characters are
	 * ignored.
	 */
	public ExpressionValue invoke (Object[] args) throws XPathEvaluationException
	{
		String s = null, find = null, replace = null;
		try
		{
			s = ((ExpressionValue) args [0]).getStringValue ();
			find = ((ExpressionValue) args [1]).getStringValue ();
			replace = ((ExpressionValue) args [2]).getStringValue ();
			char c;
			StringBuffer result = new StringBuffer (s.length ());
			boolean bMorethan1 = false;
			for (int i = 0; i < s.length (); i++)
			{
				bMorethan1 = false; // reset flag
				c = s.charAt (i);
				int nFoundloc = 0;
   			// A char in this range is taken as the first half of a surrogate pair, so the two-char
   			// pair is looked up in find as a unit and bMorethan1 records that i must also step
   			// past the second half.
   			if ( c >= 0xd800 && c <= 0xdc00)
				{
					nFoundloc = find.indexOf(s.substring(i, i + 2));
					bMorethan1 = true;
				}
				else
				{
					nFoundloc = find.indexOf(c);
				}
				if ( nFoundloc != -1 )
				{		//if c was found in on the list
					// nFoundloc is a char offset into find; at or beyond the length of replace
					// there is no replacement and the source character is dropped.
					if ( nFoundloc < replace.length())
					{
					//get the right replacement character
						int xmlCharcount = 0;
						// Walks find up to the match, stepping over the second char of each pair
						// it meets, to get a character count instead of a char offset.
						int j; //using j to find the actual position of the source,
						//i is used because of surrogates
						for ( j= 0; j< nFoundloc; j++ )
						{
							c = find.charAt(j);
							if ( c >= 0xd800 && c <= 0xdc00)
							{
								xmlCharcount--; //get rid of 1
								j++;
							}
							xmlCharcount++;
						}
						// Advances j through replace by that many characters, again stepping over
						// the second char of any pair.
						for ( j= 0; j<replace.length() && xmlCharcount > 0; j++, xmlCharcount--)
						{
							c = replace.charAt( j );
							if ( c >= 0xd800 && c <= 0xdc00 )
	   	  				j++;
						}
						// If replace runs out first, nothing is appended and the source character
						// is removed.
						if ( j < replace.length())
						{
	  					c = replace.charAt( j );
							result.append( c );
							// A replacement that begins a pair needs its second char appended as
							// well.
							if ( c >= 0xd800 && c <= 0xdc00)
							{
								result.append(replace.charAt( j + 1 ));
							}
							// skip the low surrogate of the replaced source pair
							if ( bMorethan1 )
								i++;
						}
						else if ( bMorethan1 )
							i++;
					}
					else if ( bMorethan1 )
						i++;
				}
				else
				{
					// Unmatched characters are copied unchanged; for a pair both halves are copied
					// and i moves past the second.
					result.append(c);
					if (bMorethan1)
					{
						i++;
						result.append( s.charAt(i) );
					}
				}
			}

			return new StringValue (result.toString ());
		}
		catch (ClassCastException e)
		{
			// A non-ExpressionValue argument and a short argument array are reported as evaluation
			// errors under separate message keys.
			throw new XPathEvaluationException ("pe11");
		}
		catch (ArrayIndexOutOfBoundsException e)
		{
			throw new XPathEvaluationException ("pe9");
		}
	}

	private static FunctionSignature createSignature ()
	{
		Class reqArgs [] = {
			StringValue.getArgType (),
			StringValue.getArgType (),
			StringValue.getArgType () };

		// Registered as "translate" in the empty namespace with exactly three required string
		// arguments and a string result.
		return new FunctionSignature (new ExpandedQName ("", "translate"), StringValue.getArgType (), reqArgs);
	}
}
