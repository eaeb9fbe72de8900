package com.novell.util;

import java.net.MalformedURLException;
import java.net.URL;

/** The URI resolver
 */

public class URIResolver
{
    // returns the URL that a URI resolves to relative to an absolute 
    // URL
    //
    public static String resolveURI(String uri, String url)
    {
        // determine if the uri has its own scheme
        //
        int          index  = 0;
        // A scheme is a letter, then letters, digits, '+', '-' or '.', up to the first colon.
        int          ndxuri = uri.indexOf(':');
        char         ch     = 0;
        boolean      isScheme = false;

        // a valid scheme name needs at least one character
        //
        if (ndxuri > 0)
        {
            ch = Character.toUpperCase(uri.charAt(index++));
            if ('A' <= ch && ch <= 'Z')
            {
                // ensure all characters are valid
                //
                isScheme = true;
                while (index < ndxuri)
                {
                    ch = Character.toUpperCase(uri.charAt(index++));
                    if('A' <= ch && ch <= 'Z'
                            || '0' <= ch && ch <= '9'
                            || ch == '+' || ch == '-' || ch == '.')
                        continue;

                    isScheme = false;
                    break;
                }
            }
            if (isScheme)
            {
                // a single letter before the colon is taken as a drive letter
                if (index == 1)
                {
                    return "file:/" + uri;
                }
                else
                {
                    // A URI with a scheme of its own is returned unchanged.
                    return uri;
                }
            }
        }

        URL context = null;
        URL resolved = null;

        try
        {
            context = new URL(url);
            // Relative references are resolved by java.net.URL against url. If either one fails to
            // parse, uri is returned as given.
            resolved = new URL(context, uri);

            return resolved.toString();
        }
        catch ( MalformedURLException e )
        {
            return uri;
        }
    }

    // Disallow instantiation of this class
    private URIResolver()
    {
    }
}
