/*
 * Models one review entry: createChild keeps the content child and turns a link child into an
 * AtomLink, while the owning BookReviews is fixed at construction.
 */
package com.netease.pris.atom.book;

import com.netease.pris.atom.AtomLink;
import com.netease.xml.XmlElement;

/**
 *   XML:    (P)<bookreview>
 */
public class BookReview extends XmlElement
{
	AtomLink link;
	XmlElement content;
	final BookReviews review;
	
	public BookReview(BookReviews parent) {
		super("bookreview");
		this.review = parent;
	}
	
	@Override
	public XmlElement createChild(String name, String value)
	{
		XmlElement element = new XmlElement(name, value);
		
		if (name == null)
		{
			return addChild(element);
		}
		
		if (name.equals("content"))
		{
			content = element;
		} else if (name.equals("link"))
		{
			// A later link child replaces the earlier one in the field, though both stay attached.
			element = link = new AtomLink();
		}
		
		return addChild(element);
	}
	
	public String getContent() {
		return content != null ? content.getValue() : null;
	}
	
	public AtomLink getLink() {
		return link != null ? link : null;
	}
}
