/*
 * Builds an XmlElement tree while parsing for a ParseStreamTask. selectNode creates the root when
 * there is no parent at depth 0, returns null for a parentless node at any other depth, and
 * otherwise attaches an empty child under the parent. Only checkNodeReverse does more than return
 * false: it writes each item it receives into the task's result, so the latest call wins.
 */
package com.netease.pris.transaction;

import com.netease.pris.protocol.NodeChecker;
import com.netease.xml.XmlElement;

final class CallbackAdapter implements NodeChecker {

    final ParseStreamTask task;

    CallbackAdapter(ParseStreamTask task) {
        this.task = task;
    }

    @Override
    public XmlElement selectNode(XmlElement parent, String localName, int depth) {
        if (parent == null && depth == 0) {
            return new XmlElement(localName);
        } else if (parent == null) {
            return null;
        }
        return parent.addEmptyChild(localName);
    }

    @Override
    public boolean checkNode(XmlElement item) {
        return false;
    }

    @Override
    public boolean checkNodePair(XmlElement parent, XmlElement item, int depth) {
        return false;
    }

    @Override
    public boolean checkNodeReverse(XmlElement item) {
        task.result = item;
        return false;
    }

    @Override
    public boolean checkNodePairReverse(XmlElement parent, XmlElement item, int depth) {
        return false;
    }

}
