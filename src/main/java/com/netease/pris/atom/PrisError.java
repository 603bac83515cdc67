/*
 * Models the prefixed error element the same way: the pris:id, pris:reason and pris:desc children
 * are kept in fields for the accessors, and every child is attached through addChild. A missing
 * reason reads as -1 here.
 */
package com.netease.pris.atom;

import com.netease.xml.XmlElement;

/**
 *   XML: (P)<error>
 */
public class PrisError extends XmlElement
{	
	XmlElement errorId;
        XmlElement reason;
        XmlElement desc;
	
	public PrisError()
	{
		super("pris:error");
	}
	
	@Override
	public XmlElement createChild(String name, String value)
	{
		XmlElement element = new XmlElement(name, value);
		
		// A null name would throw at the equals calls below, so such a child is only attached.
		if (name == null)
		{
			return addChild(element);
		}
		
		if (name.equals("pris:id"))
		{
			errorId = element;
		}
		else if (name.equals("pris:reason"))
		{
			reason = element;
		}
		else if (name.equals("pris:desc"))
		{
			desc = element;
		}
		
		if (value != null) {
			element.setValue(value);
    		}

		return addChild(element);
	}
	
	public boolean hasId()
	{
		return errorId != null;
	}
	
        public boolean hasReason() {
            return reason != null;
        }
	
        public boolean hasDesc() {
            return desc != null;
        }
        
	public String getId()
	{
		return hasId() ? errorId.getValue() : null;
	}
	
	public String getDesc()
	{
		return hasDesc() ? desc.getValue() : null;
	}
	
	public int getReason()
	{
		// Gives -1 both when reason is absent and as valueAsInt's fallback.
		return hasReason() ? reason.valueAsInt(-1) : -1;
	}
}
