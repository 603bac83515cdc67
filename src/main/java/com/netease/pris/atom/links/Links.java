package com.netease.pris.atom.links;

import com.netease.xml.XmlElement;

/**
 * Holds at most one element per link kind. Each setter replaces the previous element.
 */
public class Links
{	
	XmlElement self = null;
	XmlElement alternate = null;
	XmlElement related = null;
	XmlElement enclosure = null;
	
	public void setSelf(XmlElement element)
	{
		self = element;
	}
	
	public boolean hasSelf()
	{
		return self != null;
	}
	
	public void setAlternate(XmlElement element)
	{
		alternate = element;
	}
	
	public boolean hasAlternate()
	{
		return alternate != null;
	}
	
	public void setRelated(XmlElement element)
	{
		related = element;
	}
	
	public boolean hasRelated()
	{
		return related != null;
	}
	
	public void setEnclosure(XmlElement element)
	{
		enclosure = element;
	}
	
	public boolean hasEnclosure()
	{
		return enclosure != null;
	}
	
	public String getRole()
	{
		// role, searchTerms and startPage are all read from the enclosure's children. The other
		// link kinds are not consulted.
		return hasEnclosure() ? enclosure.getChildValue("role") : null;
	}
	
	public String getSearchTerms()
	{
		return hasEnclosure() ? enclosure.getChildValue("searchTerms") : null;
	}
	
	/**
	 * 0 is returned both when there is no enclosure and as getInt's fallback, so the caller cannot
	 * tell them apart.
	 */
	public int getStartPage()
	{
		return hasEnclosure() ? enclosure.getInt("startPage", 0) : 0;
	}
	
	public long getRelatedLong()
	{
		return hasRelated() ? related.valueAsLong(0L) : 0L;
	}
	
	public int getAlternateInt()
	{
		return hasAlternate() ? alternate.valueAsInt(0) : 0;
	}
	
	public int getSelfInt()
	{
		return hasSelf() ? self.valueAsInt(0) : 0;
	}
}
