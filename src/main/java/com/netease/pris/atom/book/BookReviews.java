/*
 * Collects review children: each bookreview child becomes a BookReview created with this list as
 * its parent, is appended to reviews and is attached.
 */
package com.netease.pris.atom.book;

import com.netease.xml.XmlElement;

import java.util.LinkedList;

/**
 *   XML:    (P)<bookreviews>
 */
public class BookReviews extends XmlElement
{
	LinkedList reviews;
	
	public BookReviews() {
		super("pris:bookreviews");
	}
	
	/**
	 * Appends the review, creating the list on first use.
	 */
	private void copyFrom(BookReview review) {
		if (reviews == null) {
			reviews = new LinkedList();
		}
		reviews.add(review);
	}
	
	@Override
	public void clear() {
		if (reviews != null) {
			reviews.clear();
			reviews = null;
		}
		super.clear();
	}

	@Override
	public XmlElement createChild(String name, String value) {
		XmlElement element = new XmlElement(name, value);

		if (name == null) {
			return addChild(element);
		}

		if (name.equals("bookreview")) {
			element = new BookReview(this);
			copyFrom((BookReview) element);
		}

		return addChild(element);
	}

	/**
	 * Null when no bookreview child has been seen since construction or clear.
	 */
	public LinkedList getReviews() {
		return reviews != null ? reviews : null;
	}
}
