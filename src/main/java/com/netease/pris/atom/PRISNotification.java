/*
 * Turns a parsed "pris:notification" element into three lists (app recommendations wrapped in
 * EntryWrapper, messages, and content-update sources) plus the update dates of the messages and
 * content blocks. init() fills these from the element's children, and each list or date stays null
 * until init() finds its element. Messages and sources are both PrisMessage objects. A PrisMessage
 * wraps one child element, reads its fields through getChildValue, and can be written to a Parcel
 * and rebuilt from one.
 */
package com.netease.pris.atom;

import android.os.Parcel;
import android.os.Parcelable;
import com.netease.util.DateUtil;
import com.netease.xml.XmlElement;

import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class PRISNotification extends XmlElement {
    List appRecommends;
    List messages;
    List sources;

    Date messagesUpdated;
    Date contentUpdated;

    /**
     * Returns null both for a null string and for any string the shared DateUtil format fails to
     * parse, so callers cannot tell a missing date from a malformed one.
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

    public PRISNotification() {
        super("pris:notification");
    }

    /**
     * Creates the list on first use and ignores null entries.
     */
    public void addAppRecommend(EntryWrapper entry) {
        if (entry != null) {
            if (appRecommends == null)
                appRecommends = new LinkedList();
            appRecommends.add(entry);
        }
    }

    @Override
    public void init() {
        XmlElement appEntry = getChild("pris:app_recommend");
        if (appEntry != null) {
            List children = appEntry.getChildren("pris:app");
            if (children != null) {
                // A fresh list replaces any entries added earlier through addAppRecommend. When
                // the pris:app_recommend element or its pris:app children are absent, the field is
                // left as it was.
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
            // The date is taken even when the block has no message children; in that case messages
            // stays null rather than empty.
            messagesUpdated = parseDate(messagesElement.getChildValue("updated"));
            final List children = messagesElement.getChildren("pris:message");
            if (children != null) {
                messages = new LinkedList();
                for (Object x : children) {
                    PrisMessage msg = new PrisMessage();
                    msg.setEntry((XmlElement) x);
                    messages.add(msg);
                }
            }
        }

        final XmlElement updateElement = getChild("pris:content_update");
        if (updateElement != null) {
            contentUpdated = parseDate(updateElement.getChildValue("updated"));
            // Sources are wrapped as PrisMessage too, so the same accessors read each pris:source
            // element.
            final List children = updateElement.getChildren("pris:source");
            if (children != null) {
                sources = new LinkedList();
                for (Object x : children) {
                    PrisMessage msg = new PrisMessage();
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

    /**
     * kind is set only by the Parcel constructor or setEntryAndKind. isEmpty() tests kind, not
     * entry, so an instance filled through setEntry keeps kind at 0 and reports empty.
     */
    public static class PrisMessage implements Parcelable {

        public static final Creator CREATOR = new PrisMessageCreator();

        protected static final byte TYPE_EMPTY = 0x00;
        protected static final byte TYPE_PRESENT = 0x01;

        byte kind;

        XmlElement entry;

        /**
         * Reads back exactly what writeToParcel writes: a presence byte, the kind byte, seven
         * strings (title, id, sourceid, href, type, updated, content), then the popup int. The two
         * orders must stay identical.
         */
        public PrisMessage(Parcel in) {
            byte ishas = in.readByte();
            if (ishas != TYPE_EMPTY) {
                kind = in.readByte();
                entry = new XmlElement("pris:message");
                entry.addAttribute("title", in.readString());
                entry.addAttribute("id", in.readString());
                entry.addAttribute("sourceid", in.readString());
                entry.addAttribute("href", in.readString());
                entry.addAttribute("type", in.readString());
                entry.addAttribute("updated", in.readString());
                entry.setValue(in.readString());
                // The popup int is stored as its decimal string, so 1 becomes "1".
                entry.addAttribute("popup", String.valueOf(in.readInt()));
            } else {
                kind = in.readByte();
            }
        }

        public PrisMessage() {
        }

        private String getValue(String id) {
            return entry != null ? entry.getChildValue(id) : null;
        }

        public String getTitle() {
            return getValue("title");
        }

        protected void setEntry(XmlElement entry) {
            this.entry = entry;
        }

        protected void setEntryAndKind(XmlElement entry, byte kind) {
            this.entry = entry;
            this.kind = kind;
        }

        public String getId() {
            return getValue("id");
        }

        public String getSourceId() {
            return getValue("sourceid");
        }

        public boolean isEmpty() {
            return kind == TYPE_EMPTY;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public String getContent() {
            String ret = null;
            if (entry != null) {
                ret = entry.getValue();
            }
            // Returns "" instead of null when there is no entry or no text, so callers and the
            // parcel always get a string.
            return ret != null ? ret : "";
        }

        public String getXhtmlContent() {
            String ret = null;
            if (entry != null) {
                XmlElement xhtml = entry.getChild("xhtml");
                if (xhtml != null) {
                    ret = xhtml.getValue();
                }
            }
            return ret != null ? ret : "";
        }

        public String getSummary() {
            final String summary = getValue("summary");
            return summary != null ? summary : "";
        }

        public String getHref() {
            return getValue("href");
        }

        public boolean isTextType() {
            final String type = getValue("type");
            // A missing type counts as text; any other value, such as "html", gives false.
            return type == null || "text".equals(type);
        }

        public int getPopupFlag() {
            // With an entry, 1 is passed as getInt's default for popup; with no entry the flag is
            // 0.
            return entry != null ? entry.getInt("popup", 1) : 0;
        }

        public Date getUpdatedDate() {
            return PRISNotification.parseDate(getValue("updated"));
        }

        public String getUpdated() {
            return getValue("updated");
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The leading byte tells the Parcel constructor whether the strings and the popup int
            // follow. kind is written in both branches because both constructor branches read it.
            if (entry == null) {
                dest.writeByte(TYPE_EMPTY);
                dest.writeByte(kind);
            } else {
                dest.writeByte(TYPE_PRESENT);
                dest.writeByte(kind);
                dest.writeString(getTitle());
                dest.writeString(getId());
                dest.writeString(getSourceId());
                dest.writeString(getHref());
                dest.writeString(getValue("type"));
                dest.writeString(getUpdated());
                dest.writeString(getContent());
                dest.writeInt(getPopupFlag());
            }
        }
    }
}
