/*
 * NodeChecker for StreamParseTransaction2: it builds every parsed node into a tree, rejects every
 * check, and on a reverse check copies the value of a child named r into the owner's filePath.
 */
package com.netease.pris.transaction;

import com.netease.pris.protocol.NodeChecker;
import com.netease.xml.XmlElement;

final class ParseCallback implements NodeChecker {
	final StreamParseTransaction2 owner;

	ParseCallback(StreamParseTransaction2 owner) {
		this.owner = owner;
	}

	@Override
	public XmlElement selectNode(XmlElement parent, String name, int index) {
		if (parent == null)
			return new XmlElement(name);
		return parent.addEmptyChild(name);

	}

	@Override
	public boolean checkNode(XmlElement node) {
		return false;
	}

	@Override
	public boolean checkNodePair(XmlElement node1, XmlElement node2, int level) {
		return false;
	}

	@Override
	public boolean checkNodeReverse(XmlElement node) {
		if (node != null) {
			XmlElement nodeRes = node.getChild("r");
			if (nodeRes != null) {
				// A later match overwrites the path, so the last r value seen wins.
				owner.filePath = nodeRes.getValue();
			}
		}
		return false;
	}

	@Override
	public boolean checkNodePairReverse(XmlElement node1, XmlElement node2, int level) {
		return false;
	}

}
