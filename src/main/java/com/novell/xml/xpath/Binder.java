/*
 * Immutable pairing of an integer id with its text.
 */
package com.novell.xml.xpath;

class Binder
{
    public Binder (int id, String text)
    {
	this.id   = id;
	this.text = text;
    }
    public final int    id;
    public final String text;
}
