/*
 * Parses a user-subscription summary: createChild turns a pris:userinfo child into a UserInfo kept
 * in a field, and each entry child into an AtomEntry appended to a list. Every other child stays a
 * plain XmlElement. Callers then read the profile, the entries and the subseq_updated time.
 */
package com.netease.pris.atom.userinfo;

import com.netease.pris.atom.AtomEntry;
import com.netease.util.DateUtil;
import com.netease.xml.XmlElement;

import java.util.Date;
import java.util.LinkedList;

public class UserSubSummary extends XmlElement {
    private UserInfo userInfo;
    /**
     * Stays null until the first entry arrives, so getEntries returns null for a summary that has
     * no entries.
     */
    private LinkedList entries;

    public UserSubSummary() {
        super("usrsubsummary");
    }

    private void addEntry(AtomEntry entry) {
        if (entries == null)
            entries = new LinkedList();

        entries.add(entry);
    }

    @Override
    public XmlElement createChild(String name, String value) {
        XmlElement child = new XmlElement(name);

        if (name != null) {
            if (name.equals("pris:userinfo")) {
                this.userInfo = new UserInfo(true);
                child = this.userInfo;
            } else if (name.equals("entry")) {
                AtomEntry entry = new AtomEntry();
                addEntry(entry);
                child = entry;
            }
        }
        if (value != null && child != null) {
            child.setValue(value);
        }
        return addChild(child);
    }

    public UserInfo getUserInfo() {
        return this.userInfo;
    }

    public LinkedList getEntries() {
        return this.entries;
    }

    /**
     * Parses subseq_updated with DateUtil's format and returns epoch milliseconds; a missing
     * child, a missing value or an unparsable value yields 0.
     */
    public long getSubseqUpdatedTime() {
        XmlElement child = getChild("subseq_updated");

        if (child != null && child.getValue() != null) {
            try {
                Date date = DateUtil.getDateFormat().parse(child.getValue());

                return date.getTime();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }
}
