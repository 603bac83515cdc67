/*
 * Declares a contract for picking a child XmlElement by local name and index, and for testing
 * nodes alone or against a collection, forward or reversed.
 */
package com.netease.pris.protocol;

import com.netease.xml.XmlElement;

public interface NodeChecker {
    XmlElement selectNode(XmlElement nColl, String localName, int index);

    boolean checkNode(XmlElement node);

    boolean checkNodePair(XmlElement nColl, XmlElement node, int index);

    boolean checkNodeReverse(XmlElement node);

    boolean checkNodePairReverse(XmlElement nColl, XmlElement node, int index);

}
