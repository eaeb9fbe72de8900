package com.novell.xsl;

/**
 * Contains version information for the XSL Processor
 */
public interface Version
    {
    public final static String NAME = "Novell XSLT Processor";
    /**
     * Dotted form of MAJOR, MINOR and BUILD, with two-digit minor and build.
     */
    public final static String STRING = "2.01.00";
    public final static int MAJOR = 2;
    public final static int MINOR = 1;
    public final static int BUILD = 0;
    }
