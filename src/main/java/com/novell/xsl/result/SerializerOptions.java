package com.novell.xsl.result;

import com.novell.xml.util.ExpandedQName;

import java.util.ArrayList;
import java.util.Collection;

/**
*
* SerializerOptions holds the settings of xsl:output for a serializer.
* A setting that was never set keeps its default: no method (the output is
* sniffed), no encoding (UTF-8), an XML declaration, no indenting, not
* standalone, and no version, media type, doctype or CDATA section elements.
* The cdata section elements are a collection of ExpandedQName.
*
***
**/
public class SerializerOptions {

    public SerializerOptions() {
    }

    public ExpandedQName getMethod() {
        return method;
    }

    public void setMethod(ExpandedQName method) {
        this.method = method;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public boolean getIndent() {
        return indent;
    }

    public void setIndent(boolean indent) {
        this.indent = indent;
        // The flag keeps an explicit false apart from the default false, so merge will not replace
        // it.
        indentSet = true;
    }

    /**
     * Returns true if setIndent has been called, so that a serializer
     * knows whether getIndent gives a default or an explicit setting.
     */
    public boolean wasIndentSet() {
        return indentSet;
    }

    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public String getDoctypeSystem() {
        return doctypeSystem;
    }

    public void setDoctypeSystem(String doctypeSystem) {
        this.doctypeSystem = doctypeSystem;
    }

    public String getDoctypePublic() {
        return doctypePublic;
    }

    public void setDoctypePublic(String doctypePublic) {
        this.doctypePublic = doctypePublic;
    }

    public boolean getDeclaration() {
        return declaration;
    }

    public void setDeclaration(boolean declaration) {
        this.declaration = declaration;
        // The flag keeps an explicit true apart from the default true.
        declarationSet = true;
    }

    public boolean getStandalone() {
        return standalone;
    }

    public void setStandalone(boolean standalone) {
        this.standalone = standalone;
        // The flag keeps an explicit false apart from the default false.
        standaloneSet = true;
    }

    public Collection getCdataSectionElements() {
        return cdataSectionElements;
    }

    /**
     * The collection given is held as it is, not copied.
     */
    public void setCdataSectionElements(Collection cdataSectionElements) {
        this.cdataSectionElements = cdataSectionElements;
    }

    /**
     * Merge another set of options into this one.  Every setting this
     * object has not set is taken from other; settings made here are kept.
     * The cdata section elements of both are joined.
     *
     * @param other the options to merge in.
     */
    public void merge(SerializerOptions other) {
        // A null field counts as unset, and any value set here wins over other's.
        if (method == null)
            method = other.method;
        if (version == null)
            version = other.version;
        // If this never set indent and other set it to false, this takes false and counts it as
        // set, so a later merge keeps it.
        if (!indentSet && other.indentSet) {
            indent = other.indent;
            indentSet = true;
        }
        if (encoding == null)
            encoding = other.encoding;
        if (mediaType == null)
            mediaType = other.mediaType;
        if (doctypeSystem == null)
            doctypeSystem = other.doctypeSystem;
        if (doctypePublic == null)
            doctypePublic = other.doctypePublic;
        if (!declarationSet && other.declarationSet) {
            declaration = other.declaration;
            declarationSet = true;
        }
        if (!standaloneSet && other.standaloneSet) {
            standalone = other.standalone;
            standaloneSet = true;
        }
        // The element names of all xsl:output elements apply together.
        if (cdataSectionElements == null)
            cdataSectionElements = other.cdataSectionElements;
        else if (other.cdataSectionElements != null) {
            // A new collection, so that neither object's collection is changed.
            Collection union = new ArrayList(cdataSectionElements);
            // Duplicates are kept, so a name listed in both appears twice.
            union.addAll(other.cdataSectionElements);
            // When this had no names, the branch above holds other's own collection, so a change
            // to it shows in both objects.
            cdataSectionElements = union;
        }
    }

    private ExpandedQName method = null;
    private String version = null;
    private boolean indent = false;
    private boolean indentSet = false;
    private String encoding = null;
    private String mediaType = null;
    private String doctypeSystem = null;
    private String doctypePublic = null;
    /**
     * The XML declaration is written unless it is set to false.
     */
    private boolean declaration = true;
    private boolean declarationSet = false;
    private boolean standalone = false;
    private boolean standaloneSet = false;
    private Collection cdataSectionElements = null;
}
