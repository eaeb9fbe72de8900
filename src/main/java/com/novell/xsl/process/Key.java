package com.novell.xsl.process;

import com.novell.xml.util.ExpandedQName;
import com.novell.xml.xpath.Axis;
import com.novell.xml.xpath.AxisAttribute;
import com.novell.xml.xpath.AxisDescendantOrSelf;
import com.novell.xml.xpath.Expression;
import com.novell.xml.xpath.ExpressionContext;
import com.novell.xml.xpath.ExpressionValue;
import com.novell.xml.xpath.NodeSet;
import com.novell.xml.xpath.SingleNodeList;
import com.novell.xml.xpath.XPathEvaluationException;
import com.novell.xml.xpath.XPathResetCache;
import com.novell.xml.xpath.XPathUtil;
import com.novell.xsl.pattern.Pattern;
import com.novell.xsl.util.Util;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Node;

/**
 * This class is the implementation of the XSLT xsl:key element. It includes a name
 * for the element, two expressions (or patterns) and a namespace context mapping
 * to be used during processing.
 * It is responsible for the evaluate functionality (key() function).
 */
public class Key implements XPathResetCache
{
    private ExpandedQName   name;
    private Pattern         match;
    private Expression      use;
    private Node            namespaceContext;

    /**
     * Constructor for holding all the Key data.
     */
    public Key( ExpandedQName name, Pattern match, Expression use, Node namespaceContext )
    {
        this.name = name;
        this.match = match;
        this.use = use;
        this.namespaceContext = namespaceContext;
    }

    /**
     * Returns the ExpandedName of this Key.
     */
    public ExpandedQName getName()
    {
        return name;
    }

    /**
     * Returns the NodeSet containing results of the Key scan.
     * Scans the document owning the passed in context for all nodes that
     * match this Key.
     * Caches all the values to alleviate multiple key scans.
     * Cache is invalidated when resetCache is called.
     */
    public NodeSet evaluate( String keyValue, Node context, ExpressionContext ec )
        throws XPathEvaluationException
    {
        // A Document node has no owner document, so the node itself is used as the document to
        // scan.
        Node document = context.getOwnerDocument();
        if (document == null)
        {
            document = context;
        }

        // The axis and node list are reused across calls, so evaluate is not reentrant on the same
        // Key.
        if ( axis == null )
        {
            axis = new AxisDescendantOrSelf();
        }
        // Results are cached per document and key value until resetCache; a hit returns a copy,
        // so no expression changes the cached set.
        NodeSet result = getCachedResult( document, keyValue );
        if ( result != null )
        {
            return new NodeSet( result );
        }
        if ( nodeList == null )
        {
            nodeList = new SingleNodeList();
        }
        // State is pushed because the namespace context and context node list are replaced for the
        // use expression; popState in finally restores them.
        ec.pushState();

        try
        {
            ec.setNamespaceContext( namespaceContext );

            axis.setup( document, ec );
            result = new NodeSet();
            for ( Node node = axis.first(); node != null; node = next( node, ec ) )
            {
                // Every node in the document, the root and attributes included, is tested against
                // match in document order, so result is in document order (XSLT 12.2).
                if (match.match (node, ec))
                {
                    nodeList.setNode( node );
                    ec.setContextNodeList(  nodeList );
                    ExpressionValue useValue = use.evaluate( node, ec );
                    // 3: the use expression yielded a node-set
                    if ( useValue.getValueType() == 3 )
                    {
                        NodeSet set = useValue.getNodeSetValue();
                        // A node is added at most once; break stops after the first matching
                        // string value in the set.
                        for ( Node nsNode = set.first(); nsNode != null; nsNode = set.next() )
                        {
                            if ( keyValue.equals( XPathUtil.getNodeValue( nsNode ) ) )
                            {
                                result.add( node );
                                break;
                            }
                        }
                    }
                    else
                    {
                        if ( keyValue.equals( useValue.getStringValue() ) )
                        {
                            result.add( node );
                        }
                    }
                }
            }
            // An earlier xsl:key of the same name adds its nodes (XSLT 12.2).
            if ( earlier != null )
            {
                result.union( earlier.evaluate( keyValue, context, ec ) );
            }
            // An empty result is cached too, so a miss is not rescanned.
            cacheResult( document, keyValue, new NodeSet( result ) );
            return result;
        }
        finally
        {
            ec.popState();
        }
    }
    
    /**
     * Unites this key with an earlier xsl:key of the same name, or with none when null.
     */
    public void unite( Key earlier )
    {
        this.earlier = earlier;
    }

    //The node after node in the scan: its first attribute, the next attribute, or the axis's next
    //node.
    private Node next( Node node, ExpressionContext ec )
        throws XPathEvaluationException
    {
        Node attribute;
        if ( node.getNodeType() != Node.ATTRIBUTE_NODE )
        {
            attributes.setup( node, ec );
            attribute = attributes.first();
        }
        else
        {
            attribute = attributes.next();
        }
        return ( attribute != null ) ? attribute : axis.next();
    }

    //Event handler to clear the cache of the last nodes keys were scanned on.
    public void resetCache()
    {
        // Dropping the whole map invalidates results for all documents and key values.
        cacheMap = null;
    }

    /**
     * Display this key.
     */
    public void dump( PrintWriter writer, int level )
    {
        Util.indent( writer, level );
        writer.print( "Key: '" );
        writer.print( name.getQName() );
        writer.println( '\'' );
        match.dump( writer, level + 1 );
        use.dump( writer, level + 1 );
    }

    //Cache the result of a Key scan per document and key value
    private void cacheResult(  Node document,
                                String keyValue,
                                NodeSet result )
    {
        if ( cacheMap == null )
        {
            cacheMap = new HashMap();
        }
        cacheMap.put( new CacheKey(document, keyValue), result);
    }

    //pull a Key scan result out of cache. May be null if no previous
    //scan was done.
    private NodeSet getCachedResult(    Node document,
                                         String keyValue )
    {
        return  ( cacheMap != null ) ?
            (NodeSet) cacheMap.get( new CacheKey(document, keyValue) ) :
                null;
    }

    // This is the composition of our cached result.
    private static class CacheKey
    {
        public CacheKey( Node document, String value )
        {
            final int temp = value.hashCode();
            // Takes the top eight bits of the string hash as 0 to 255; ORing them in only sets
            // bits, and equals still decides identity.
            final int top = (temp >> 24) & 0xFF; // Positive value of top 8 bits
            hash = (document.hashCode() * 37 + value.hashCode()) | top;
            this.document = document;
            this.value = value;
        }

        public boolean equals( Object rhs )
        {
           // Equal keys need the same document by equals and the same key string.
           return (rhs instanceof CacheKey)
            && document.equals( ((CacheKey)rhs).document )
                && value.equals( ((CacheKey)rhs).value );
        }

        public int hashCode()
        {
            return hash;
        }

        private final int    hash;
        private final Node   document;
        private final String value;
    } // end CacheKey

    //Created lazily on first evaluation
    private Axis            axis = null;
    private SingleNodeList  nodeList = null;
    private Axis            attributes = new AxisAttribute();
    private Key             earlier = null;
    
    //Map to hold the key:value results of a key scan
    private Map               cacheMap = null;
}
