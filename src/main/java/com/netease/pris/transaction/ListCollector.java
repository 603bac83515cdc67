/*
 * Gathers list values while OpdsContentHandler parses a reply: ListParseTask passes in the list,
 * and the value of each node named "w" that checkNodePairReverse sees with a count of 1 is
 * appended to it. Every check method returns false, and selectNode builds a fresh XmlElement for
 * each tag.
 */
package com.netease.pris.transaction;

import com.netease.pris.protocol.NodeChecker;
import com.netease.xml.XmlElement;

import java.util.LinkedList;

final class ListCollector implements NodeChecker {

	final ListParseTask owner;

	final LinkedList results;

	ListCollector(ListParseTask owner, LinkedList results) {
		this.owner = owner;
		this.results = results;
	}

	@Override
	public boolean checkNodePairReverse(XmlElement parent, XmlElement node,
			int charCount) {
		// Values are appended in the order the parser reports them, so duplicates are kept.
		if (charCount == 1 && "w".equals(node.getName())) {
			results.add(node.getValue());
		}
		return false;
	}

	@Override
	public boolean checkNodePair(XmlElement parent, XmlElement node, int depth) {
		return false;
	}

	@Override
	public boolean checkNodeReverse(XmlElement element) {
		return false;
	}

	@Override
	public boolean checkNode(XmlElement element) {
		return false;
	}

	@Override
	public XmlElement selectNode(XmlElement parent, String tag, int depth) {
		return new XmlElement(tag);
	}

}
