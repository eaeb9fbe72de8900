/*
 * Holds a prefix and local name pair; isEmpty is true only when both strings have zero length.
 */
package com.novell.xml.xpath;

class QName
{
	public QName( String prefix, String name)
	{
		this.prefix = prefix;
		this.name = name;
	}

	public String getPrefix()
	{
		return this.prefix;
	}
	public String getName()
	{
		return this.name;
	}

	public boolean isEmpty()
	{
		return this.prefix.length() == 0 && this.name.length() == 0;
	}

	private String prefix;
	private String name;
}
