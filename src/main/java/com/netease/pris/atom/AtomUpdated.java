package com.netease.pris.atom;

import com.netease.util.DateUtil;
import com.netease.xml.XmlElement;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AtomUpdated extends XmlElement
{
	/**
	 * Display pattern used only by getFormattedDate. Parsing and getDateString use DateUtil's
	 * format instead.
	 */
	static DateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	Date date;
	
	public static String formatDate(Date date)
	{
		// A null date gives "", while getFormattedDate gives null.
		if (date == null)
		{
			return "";
		}
		
		return DateUtil.getDateFormat().format(date);
	}
	
	public AtomUpdated()
	{
		super("updated");
	}
	
    @Override
    public void setValue(String text)
    {
        super.setValue(text);
        
        // If parsing throws, date is set to null so it never disagrees with the text value.
        try
        {
            date = DateUtil.getDateFormat().parse(text);
        }
        catch (Exception e)
        {
            date = null;
        }
	}
	
	public Date getDate()
	{
		return date;
	}
	
	public String getDateString()
	{
		return formatDate(date);
	}
	
	public String getFormattedDate() {
	    return date != null ? FORMAT.format(date) : null;
	}
}
