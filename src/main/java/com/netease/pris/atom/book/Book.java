/*
 * Represents a book element built up during parsing. createChild matches each child name against a
 * fixed set and stores the child in the matching field, while every child, matched or not, is
 * still attached through addChild. The date and updated children become AtomUpdated elements so
 * their text is parsed into a Date. Link children become AtomLink elements collected in links for
 * findLink. Getters return null, or 0 (2 for vip), when a child is absent. clear drops every field
 * and the link list before the base clear.
 */
package com.netease.pris.atom.book;

import com.netease.pris.atom.ApiAction;
import com.netease.pris.atom.AtomLink;
import com.netease.pris.atom.AtomUpdated;
import com.netease.pris.util.StringUtils;
import com.netease.xml.XmlElement;

import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;

/**
 *   XML:    (P)<book>
 */
public class Book extends XmlElement
{
	XmlElement translator;
	XmlElement publisher;
	AtomUpdated date;
	XmlElement price;
	XmlElement nonMemberPrice;
	XmlElement memberPrice;
	XmlElement nwPrice;
	XmlElement page;
	XmlElement binding;
	XmlElement isbn;
	XmlElement vip;
	XmlElement integrity;
	XmlElement payment;				
	XmlElement recommend;
	XmlElement payDesc;
	
	XmlElement keyName;
	XmlElement category;
	XmlElement authorizer;
	XmlElement size;
	AtomUpdated updated;
	
	/**
	 * Created on the first link child; null when none has been seen, which findLink treats as no
	 * match.
	 */
	LinkedList links;
	
	public Book() {
		super("pris:book");
	}
	
	private void addLink(AtomLink link) {
		if (links == null) {
			links = new LinkedList();
		}
		links.add(link);
	}
	
	public final String getKeyName() {
		return keyName == null ? null : keyName.getValue();
	}
	
	public final String getCategory() {
		return category == null ? null : category.getValue();
	}
	
	public final String getAuthorizer() {
		return authorizer == null ? null : authorizer.getValue();
	}
	
	public final String getSizeText() {
		// Null when there is no size child, when it has no text, or when its value reads as 0,
		// including when valueAsLong falls back to 0. For example, text "0" gives null rather than
		// a formatted zero.
		return size == null || size.getValue() == null || size.valueAsLong(0L) == 0L ? null 
				: StringUtils.formatSize(size.valueAsLong(0L));
	}
	
	public final Date getUpdatedDate() {
		return updated == null ? null : updated.getDate();
	}
	
	/**
	 * Scans links in the order they were added and returns the first whose type is the same
	 * ApiAction. Returns null if none matches or there are no links.
	 */
	public AtomLink findLink(ApiAction linkCode) {
		if (links != null) {
			for (Iterator iterator = links.iterator(); iterator.hasNext();) {
				AtomLink link = (AtomLink)iterator.next();
				if (link != null && link.getLinkType() == linkCode) {
					return link;
				}
			}
		}
		
		return null;
	}
	
	@Override
	public void clear() {
		translator = null;
		publisher = null;
		date = null;
		price = null;
		nonMemberPrice = null;
		memberPrice = null;
		nwPrice = null;
		page = null;
		binding = null;
		isbn = null;
		vip = null;
		integrity = null;
		payment = null;
		recommend = null;
		payDesc = null;
		
		keyName = null;
		category = null;
		authorizer = null;
		size = null;
		updated = null;
		
		// The list is emptied and dropped, so the next link child makes a fresh one through
		// addLink.
		if (links != null) {
			links.clear();
			links = null;
		}
		
		// Fields are reset first, then the base class clears its own state.
		super.clear();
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
		
		if (name.equals("translator"))
		{
			translator = element;
		}
		else if (name.equals("publisher"))
		{
			publisher = element;
		}
		else if (name.equals("date"))
		{
			// The plain element made above is replaced, so the returned child is an AtomUpdated
			// whose setValue parses the text into a Date for getDate.
			date = new AtomUpdated();
			element = date;
		}
		else if (name.equals("price"))
		{
			price = element;
		}
		else if (name.equals("nprice"))
		{
			nonMemberPrice = element;
		}
		else if (name.equals("wprice"))
		{
			memberPrice = element;
		}
		else if (name.equals("nwprice"))
		{
			nwPrice = element;
		}
		else if (name.equals("page"))
		{
			page = element;
		}
		else if (name.equals("binding"))
		{
			binding = element;
		}
		else if (name.equals("isbn"))
		{
			isbn = element;
		}
		else if (name.equals("vip"))
		{
			vip = element;
		}
		else if (name.equals("integrity"))
		{
			integrity = element;
		}
		else if (name.equals("payment"))
		{
			payment = element;
		}
		else if (name.equals("recommend"))
		{
			recommend = element;
		} else if (name.equals("paydesc")) {
			payDesc = element;
		}
		else if (name.equals("keyname"))
		{
			keyName = element;
		}
		else if (name.equals("category"))
		{
			category = element;
		}
		else if (name.equals("authorizer")) 
		{
			authorizer = element;
		}
		else if (name.equals("size")) 
		{
			size = element;
		}
		else if (name.equals("updated")) 
		{
			updated = new AtomUpdated();
			element = updated;
		}
		else if (name.equals("link")) {
			// Replaced by an AtomLink and also kept in links. Unlike the other children, every
			// link is kept, not just the last one.
			element = new AtomLink();
			addLink((AtomLink) element);
		}

		return addChild(element);
	}
	
	public final String getTranslator() {
		return translator == null ? null : translator.getValue();
	}
	
	public final String getPublisher() {
		return publisher == null ? null : publisher.getValue();
	}
	
	public final Date getDate() {
		return date == null ? null : date.getDate();
	}
	
	public final int getPrice() {
		return price != null ? price.valueAsInt(0) : 0;
	}

	public final int getNPrice() {
		return nonMemberPrice != null ? nonMemberPrice.valueAsInt(0) : 0;
	}

	public final int getWPrice() {
		return memberPrice != null ? memberPrice.valueAsInt(0) : 0;
	}

	public final int getNwPrice() {
		return nwPrice != null ? nwPrice.valueAsInt(0) : 0;
	}

	public final int getPage() {
		return page != null ? page.valueAsInt(0) : 0;
	}

	public final int getBinding() {
		return binding != null ? binding.valueAsInt(0) : 0;
	}

	public final String getIsbn() {
		return isbn == null ? null : isbn.getValue();
	}

	public final int getVip() {
		// vip falls back to 2, not 0, both when missing and when unreadable.
		return vip != null ? vip.valueAsInt(2) : 2;
	}

	public final int getPayment() {
		return payment != null ? payment.valueAsInt(0) : 0;
	}

	public final int getIntegrity() {
		return integrity != null ? integrity.valueAsInt(0) : 0;
	}

	public final int getRecommend() {
		return recommend != null ? recommend.valueAsInt(0) : 0;
	}
	
	public final String getPayDesc() {
		return payDesc == null ? null : payDesc.getValue();
	}
}
