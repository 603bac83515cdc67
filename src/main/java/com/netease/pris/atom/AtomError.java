/*
 * Models an error element: as children are created during parsing, the id, reason and desc
 * children are kept in fields so the accessors read them without searching. Every child,
 * recognised or not, is still attached through addChild.
 */
package com.netease.pris.atom;

import com.netease.xml.XmlElement;

/**
 *   XML:     <error>
 */
public class AtomError extends XmlElement
{	
	XmlElement errorId;
        XmlElement reason;
        XmlElement desc;
	
	public AtomError()
	{
		super("error");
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
		
		if (name.equals("id"))
		{
			errorId = element;
		}
		else if (name.equals("reason"))
		{
			reason = element;
		}
		else if (name.equals("desc"))
		{
			desc = element;
		}
		
		return addChild(element);
	}
	
	public boolean hasId()
	{
		return errorId != null;
	}
	
	public String getId()
	{
		return hasId() ? errorId.getValue() : null;
	}
	
	public boolean hasReason()
	{
		return reason != null;
	}
	
	public int getReason()
	{
		// Gives 0 both when reason is absent and as valueAsInt's fallback.
		return hasReason() ? reason.valueAsInt(0) : 0;
	}
	
	public boolean hasDesc()
	{
		return desc != null;
	}
	
	public String getDesc()
	{
		return hasDesc() ? desc.getValue() : null;
	}
}
