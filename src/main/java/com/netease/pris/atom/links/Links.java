package com.netease.pris.atom.links;

import com.netease.xml.XmlElement;

/**
 * Holds at most one element per link kind. Each setter replaces the previous element.
 */
public class Links
{	
	XmlElement itemsPerPage = null;
	XmlElement startIndex = null;
	XmlElement totalResults = null;
	XmlElement query = null;
	
	public void setItemsPerPage(XmlElement element)
	{
		itemsPerPage = element;
	}
	
	public boolean hasItemsPerPage()
	{
		return itemsPerPage != null;
	}
	
	public void setStartIndex(XmlElement element)
	{
		startIndex = element;
	}
	
	public boolean hasStartIndex()
	{
		return startIndex != null;
	}
	
	public void setTotalResults(XmlElement element)
	{
		totalResults = element;
	}
	
	public boolean hasTotalResults()
	{
		return totalResults != null;
	}
	
	public void setQuery(XmlElement element)
	{
		query = element;
	}
	
	public boolean hasQuery()
	{
		return query != null;
	}
	
	public String getRole()
	{
		// role, searchTerms and startPage are all read from the query's children. The other
		// link kinds are not consulted.
		return hasQuery() ? query.getChildValue("role") : null;
	}
	
	public String getSearchTerms()
	{
		return hasQuery() ? query.getChildValue("searchTerms") : null;
	}
	
	/**
	 * 0 is returned both when there is no query and as getInt's fallback, so the caller cannot
	 * tell them apart.
	 */
	public int getStartPage()
	{
		return hasQuery() ? query.getInt("startPage", 0) : 0;
	}
	
	public long getTotalResults()
	{
		return hasTotalResults() ? totalResults.valueAsLong(0L) : 0L;
	}
	
	public int getStartIndex()
	{
		return hasStartIndex() ? startIndex.valueAsInt(0) : 0;
	}
	
	public int getItemsPerPage()
	{
		return hasItemsPerPage() ? itemsPerPage.valueAsInt(0) : 0;
	}
}
