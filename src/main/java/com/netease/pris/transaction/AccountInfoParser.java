/*
 * Builds RequestInfo records from account XML while a NodeChecker walk visits each node.
 * checkNodePair handles nodes on the way down and checkNodePairReverse handles them on the way
 * back up. An account node starts a new record in accountInfo, and the info nodes after it fill
 * that record's fields by key. Leaving an account node at recursionDepth 1 stores the record in
 * the shared accounts map. All four check methods return false, and selectNode returns a new empty
 * element.
 */
package com.netease.pris.transaction;

import com.netease.note.core.RequestInfo;
import com.netease.pris.protocol.NodeChecker;
import com.netease.pris.provider.WeiboAccount;
import com.netease.pris.util.StringUtils;
import com.netease.xml.XmlElement;

import java.util.HashMap;

final class AccountInfoParser implements NodeChecker {
	final ParseTask parent;
	final HashMap accounts;
	RequestInfo accountInfo;
	/**
	 * Counts the info nodes seen since the last typed account node. The constructor and each new
	 * record reset it to 0.
	 */
	int infoCount;
	AccountInfoParser(ParseTask parent, HashMap accounts) {
		this.parent = parent;
		this.accounts = accounts;
		this.infoCount = 0;
	}


	@Override
	public XmlElement selectNode(XmlElement dumpNode, String tagName, int recursionDepth) {
		
		// Gives back a fresh element named tagName, so nothing is taken from dumpNode.
		return new XmlElement(tagName);
	}

	@Override
	public boolean checkNode(XmlElement dumpNode) {
		return false;
	}

	@Override
	public boolean checkNodePair(XmlElement dumpNode, XmlElement sourceNode, int recursionDepth) {
		if ("account".equalsIgnoreCase(sourceNode.getName())) {
			String accountType = sourceNode.getChildValue("type");
			if (accountType != null) {
				// An account node without a type child is skipped and accountInfo keeps the
				// earlier record, so the info nodes that follow still go to that record.
				accountInfo = new RequestInfo(WeiboAccount.toTypeCode(accountType.toLowerCase()));
				// ts and ver default to 1 when they are absent.
				accountInfo.setTimestamp(sourceNode.getLong("ts", 1));
				accountInfo.setVersion(sourceNode.getInt("ver", 1));
				infoCount = 0;
				accountInfo.setDirty(true);
			}
		} else if ("info".equalsIgnoreCase(sourceNode.getName())) {
			// Info nodes that come before any typed account are ignored.
			if (accountInfo == null) {
				return false;
			}
			infoCount++;
			// Only the first info entry leaves the record dirty. From the second entry on the flag
			// is cleared, so with three entries dirty ends false.
			if (infoCount > 1) {
				accountInfo.setDirty(false);
			} else {
				accountInfo.setDirty(true);
			}
			String key = sourceNode.getChildValue("k");
			String value = sourceNode.getChildValue("v");
			if ("id".equalsIgnoreCase(key)) {
				// the id entry is not stored
			} else if ("token".equalsIgnoreCase(key) || "urs".equalsIgnoreCase(key)) {
				// token and urs both fill content, and token_secret and password both fill digest.
				// When both keys of a pair appear, the later one wins.
				accountInfo.setContent(value);
			} else if ("token_secret".equalsIgnoreCase(key) || "password".equalsIgnoreCase(key)) {
				accountInfo.setDigest(value);
			} else if ("nickname".equalsIgnoreCase(key)) {
				accountInfo.setTitle(value);
			} else if ("profile_url".equalsIgnoreCase(key)) {
				accountInfo.setSummary(value);
			} else if ("image_url".equalsIgnoreCase(key)) {
				accountInfo.setPath(value);
			}
		}
		return false;
	}


	@Override
	public boolean checkNodeReverse(XmlElement dumpNode) {
		return false;
	}


	@Override
	public boolean checkNodePairReverse(XmlElement dumpNode,
			XmlElement sourceNode, int recursionDepth) {
		if (recursionDepth == 1) {
			if ("account".equalsIgnoreCase(sourceNode.getName()) && accountInfo != null) {
				// With no nickname, the title falls back to the content value.
				if (StringUtils.isEmpty(accountInfo.getTitle())) {
					accountInfo.setTitle(accountInfo.getContent());
				}
				// Records are keyed by the numeric type code, so a second account of the same type
				// replaces the first.
				accounts.put(String.valueOf(accountInfo.getType()), accountInfo);
			}
		}
		return false;
	}
}
