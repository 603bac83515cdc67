package com.netease.pris.atom;

import com.netease.util.DateUtil;
import com.netease.xml.XmlElement;

import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Root "pris:notification" element. init() splits its children into app recommends, messages and
 * content sources.
 */
public class Notification2 extends XmlElement {
    List appRecommends;
    List messages;
    List sources;

    Date messagesUpdated;
    Date contentUpdated;

    /**
     * Returns null for null or unparsable text instead of throwing.
     */
    static Date parseDate(String str) {
        try {
            if (str != null)
                return DateUtil.getDateFormat().parse(str);
        } catch (Exception e) {
            // ignore
        }

        return null;
    }

    public Notification2() {
        super("pris:notification");
    }

    /**
     * Null entries are ignored, and the list is created on first use.
     */
    public void addAppRecommend(EntryWrapper entry) {
        if (entry != null) {
            if (appRecommends == null)
                appRecommends = new LinkedList();
            appRecommends.add(entry);
        }
    }

    /**
     * Each list is replaced, not appended to, when its element has children. Entries added earlier
     * through addAppRecommend are then dropped. A list stays null when its element or children are
     * absent.
     */
    @Override
    public void init() {
        XmlElement appEntry = getChild("pris:app_recommend");
        if (appEntry != null) {
            List children = appEntry.getChildren("pris:app");
            if (children != null) {
                appRecommends = new LinkedList();
                Iterator iterator = children.iterator();
                while (iterator.hasNext()) {
                    EntryWrapper wrapper = new EntryWrapper();
                    wrapper.setEntry((XmlElement) iterator.next());
                    appRecommends.add(wrapper);
                }
            }
        }

        final XmlElement messagesElement = getChild("pris:messages");
        if (messagesElement != null) {
            messagesUpdated = parseDate(messagesElement.getChildValue("updated"));
            final List children = messagesElement.getChildren("pris:message");
            if (children != null) {
                messages = new LinkedList();
                for (Object x : children) {
                    PRISNotification$PrisMessage msg = new PRISNotification$PrisMessage();
                    msg.setEntry((XmlElement) x);
                    messages.add(msg);
                }
            }
        }

        final XmlElement updateElement = getChild("pris:content_update");
        if (updateElement != null) {
            contentUpdated = parseDate(updateElement.getChildValue("updated"));
            final List children = updateElement.getChildren("pris:source");
            if (children != null) {
                sources = new LinkedList();
                for (Object x : children) {
                    // Content sources reuse the message wrapper over "pris:source" elements.
                    PRISNotification$PrisMessage msg = new PRISNotification$PrisMessage();
                    msg.setEntry((XmlElement) x);
                    sources.add(msg);
                }
            }
        }
    }

    public List getAppRecommends() {
        return appRecommends;
    }

    public List getMessages() {
        return messages;
    }

    public Date getMessagesUpdated() {
        return messagesUpdated;
    }

    public List getSources() {
        return sources;
    }

    public Date getContentUpdated() {
        return contentUpdated;
    }

}
