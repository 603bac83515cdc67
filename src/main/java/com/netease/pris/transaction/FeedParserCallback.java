/*
 * Turns a parsed XML response into the list of Feed objects stored on the parent transaction. As a
 * NodeChecker it builds the element tree while parsing: selectNode makes a root element or appends
 * an empty child, and the forward checks return false. When checkNodeReverse receives a node, each
 * child element becomes a Feed through parseFeedItem, and the whole list replaces
 * parent.transaction.groups.
 */
package com.netease.pris.transaction;

import com.netease.pris.atom.data.Feed;
import com.netease.pris.atom.data.TagItem;
import com.netease.pris.protocol.NodeChecker;
import com.netease.util.DateUtil;
import com.netease.xml.XmlElement;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

final class FeedParserCallback implements NodeChecker {

	/**
	 * Owning transaction; checkNodeReverse writes its result into parent.transaction.groups.
	 */
	final StreamParseTransaction parent;
	FeedParserCallback(StreamParseTransaction parent) {
		this.parent = parent;
	}

	@Override
	public XmlElement selectNode(XmlElement parent, String name, int level) {
		// A null parent means the document root, so a standalone element is made; otherwise the
		// new element is attached under its parent, which is how the tree read later is assembled.
		if (parent == null) {
			return new XmlElement(name);
		} else {
			return parent.addEmptyChild(name);
		}
	}

	@Override
	public boolean checkNode(XmlElement node) {
		return false;
	}

	@Override
	public boolean checkNodePair(XmlElement first, XmlElement second, int level) {
		return false;
	}
	
	@Override
	public boolean checkNodeReverse(XmlElement node) {
		if (node != null) {
			List children = node.getChildren();
			LinkedList result = new LinkedList();
			// A node with no children still replaces groups, with an empty list.
			if (children != null && children.size() > 0) {
				for (Object it : children) {
					XmlElement child = (XmlElement) it;
					result.add(parseFeedItem(child));
				}
			}
			parent.transaction.groups = result;
		}
		return false;
	}

	@Override
	public boolean checkNodePairReverse(XmlElement first, XmlElement second,
			int level) {
		return false;
	}
	
	Feed parseFeedItem(XmlElement node) {
		Feed feed = new Feed();
		feed.uid = node.getAttributeValue("id", "");
		feed.href = node.getChildValue("href");
		// never expires unless an expiry date is given
		feed.expires = Long.MAX_VALUE;
		XmlElement child = node.getChild("title");
		if (child != null) {
			feed.title = child.getValue();
		}
		child = node.getChild("expires");
		// Long.MAX_VALUE stays in place when the element is missing, has no value, or DateUtil's
		// format rejects it.
		if (child != null && child.getValue() != null) {
			Date expires = null;
			try {
				expires = DateUtil.getDateFormat().parse(child.getValue());
			} catch (Exception e) {
				//ignore unparsable dates
			}
			if (expires != null) {
				feed.expires = expires.getTime();
			}
		}
		// links stays unset when there are no img children; each img gives one TagItem with its
		// src and a duration read with 5000 as the fallback.
		List childs = node.getChildren("img");
		if (childs != null && childs.size() > 0) {
			LinkedList result = new LinkedList();
			for (Object iit : childs) {
				XmlElement lev = (XmlElement) iit;
				TagItem ti = new TagItem();
				ti.url = lev.getChildValue("src");
				ti.duration = lev.getInt("duration", 5000);
				result.add(ti);
			}
			feed.links = result;
		}
		return feed;
	}

}
