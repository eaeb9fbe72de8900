package com.novell.xml.dom;

import com.novell.xml.util.ExpandedQName;
import com.novell.xml.util.NamespaceName;
import com.novell.xml.xpath.NamespaceContext;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * <p>Simple XPathContext implementation useful to use for simple XPathExpressions
 * that use simple prefixes and don't have out of scope addressing issues.</p>
 * <p>For example: <code>String path = "my:elem[txt() = XPath]";</code>	</p>
 * <p>This class can be used as follows:</p>
 * <p><code>
 * String path = "my:elem[txt() = XPath]";
 * StringNamespaceContext stringNS = new StringNamespaceContext(new String[] {"my", nsString});
 * Iterator elements = xPathFactory.createXPath(path).selectNodes(xmlDocument, stringNS);
 * ...</code></p>
 */
public class StringNamespaceContext implements NamespaceContext 
{
  private Map namespaceMap = new HashMap();

  /**
   * Create a StringNamespaceContext
   * @param namespaceArray String containing the prefix and corresponding URI of the namespace
   */
  StringNamespaceContext(String[] namespaceArray) throws IllegalArgumentException
  {
    int len = namespaceArray.length;
    // An odd count means a prefix without a URI, so the array is rejected before any entry is
    // stored.
    if (len % 2 != 0)
    {
      throw new IllegalArgumentException("Entries in namespace list must come in prefix/URI pairs");
    }
    for (int i = 0; i < len; i += 2)
    {
      // A repeated prefix keeps the last URI given for it.
      namespaceMap.put (namespaceArray[i], new NamespaceName(namespaceArray[i+1]));
    }
  }

  /**
   * Create a StringNamespaceContext
   * @param namespaceList list of strings containing the prefix and corresponding URI of the namespace
   */
  StringNamespaceContext(List namespaceList) throws IllegalArgumentException
  {
      // The list must hold strings in prefix/URI pairs.
      try {
      Iterator it = namespaceList.iterator();
      while (it.hasNext())
      {
    	  String prefix = (String)it.next();
    	  // A trailing prefix with no URI is rejected; pairs read before it are already stored in
    	  // the map.
    	  if (!it.hasNext())
    	  {
            throw new IllegalArgumentException("Entries in namespace list must come in prefix/URI pairs");
    	  }
      	  String uri = (String)it.next();
      	  namespaceMap.put (prefix, new NamespaceName(uri));
      }
      }
      catch(ClassCastException cce)
      {
    	  // A non-string entry turns into IllegalArgumentException so callers see one kind of
    	  // error.
    	  throw new IllegalArgumentException("Entries in namespace list must be strings");
      }
  }

    public NamespaceName getNamespaceName(String prefix)
    {
      // An unmapped prefix resolves to the null namespace rather than failing.
      NamespaceName nsName = (NamespaceName) namespaceMap.get(prefix);
	// An unmapped prefix resolves to the null namespace.
      return (nsName == null)? NamespaceName.NULL_NAMESPACE : nsName;
    }
    
    
    public ExpandedQName getExpandedName(String qName)
    {
  	  int index = qName.indexOf(':');
  	  // A colon at index 0 is not treated as a prefix separator, so such a name stays whole and
  	  // unqualified.
  	  if (index > 0) {
		String prefix = qName.substring(0, index); 
		String local = qName.substring(index+1);
		return new ExpandedQName(getNamespaceName(prefix), local, prefix); 
  	  }
  	  return new ExpandedQName(NamespaceName.NULL_NAMESPACE, qName);
    }
}
