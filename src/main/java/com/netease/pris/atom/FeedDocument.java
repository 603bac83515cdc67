/*
 * Builds an Atom feed element as createChild is called for each child. Each recognised child name
 * is kept in a field, some as typed subclasses (links, ok and error replies, subscribe, entry
 * status, notification, updated), while unrecognised names just become plain children. The getters
 * read those fields and return null, 0 or a default when the element never appeared. Opensearch
 * paging children are gathered into one Links object, made on first need. The constructor sets the
 * Atom and pris namespace attributes, and the addAttribute override stops later calls from setting
 * those two keys.
 */
package com.netease.pris.atom;

import android.text.TextUtils;

import com.netease.pris.atom.links.Links;
import com.netease.xml.XmlElement;

import java.util.LinkedList;
import java.util.List;

public class FeedDocument extends XmlElement {
    /**
     * Distinct single-bit values returned by getTypeFlag; any content type other than album,
     * audio, video or microblog gets TYPE_DEFAULT.
     */
    public static final int TYPE_DEFAULT = 0x100;
    public static final int TYPE_ALBUM = 0x200;
    public static final int TYPE_MBLOG = 0x400;
    public static final int TYPE_MEDIA = 0x800;

    /**
     * createChild sets each of these fields for the matching child name; a second child with the
     * same name replaces the reference, though both stay children of the feed.
     */
    XmlElement titleEntry;
    XmlElement idEntry;
    XmlElement author;
    /**
     * AtomLink children in the order they were created; null until the first link, as oks and
     * errors are null until their first element.
     */
    LinkedList entries;
    LinkedList oks;
    LinkedList errors;
    AtomUpdated updatedEntry;
    EntryStatus entryStatus;
    PRISNotification notification;
    AtomSubscribe subscribe;
    /**
     * Made on the first opensearch child and filled in by each of the four opensearch names.
     */
    Links paging;
    XmlElement cipher;
    XmlElement templateParam;
    XmlElement banner;

    public FeedDocument() {
        super("feed");
        // Goes through super.addAttribute because this class's own addAttribute drops these two
        // keys.
        super.addAttribute("xmlns", "http://www.w3.org/2005/Atom");
        super.addAttribute("xmlns:pris", "http://www.163.com/pris/1.0");
    }

    /**
     * Creates the list lazily, so a feed with no links keeps entries null, and getLinks returns
     * that null as it is.
     */
    private void addLink(AtomLink link) {
        if (entries == null)
            entries = new LinkedList();
        entries.add(link);
    }

    private void addOk(AtomOkResponse ok) {
        if (oks == null)
            oks = new LinkedList();
        oks.add(ok);
    }

    private void addError(PrisError error) {
        if (errors == null)
            errors = new LinkedList();
        errors.add(error);
    }

    /**
     * Null when no cipher child was created; otherwise the value of the cipher's nonce child.
     */
    public String getNonce() {
        return cipher == null ? null : cipher.getChildValue("nonce");
    }

    /**
     * Example: EVideo or EAudio gives TYPE_MEDIA (0x800). ENews, which is also the result when
     * there is no entry status, gives TYPE_DEFAULT (0x100).
     */
    public int getTypeFlag() {
        int ret = TYPE_DEFAULT;
        ContentType contentType = getContentType();
        switch (contentType) {
            case EAlbum:
                ret = TYPE_ALBUM;
                break;

            case EAudio:
            case EVideo:
                ret = TYPE_MEDIA;
                break;

            case EMBlog:
                ret = TYPE_MBLOG;
                break;

            default:
                break;
        }
        return ret;
    }

    /**
     * Falls back to ENews when no pris:entry_status child was created.
     */
    public final ContentType getContentType() {
        return hasEntryStatus() ? entryStatus.getEntryStyle() : ContentType.ENews;
    }

    public final int getContentCountValue() {
        return hasEntryStatus() ? entryStatus.getMultilayer() : 0;
    }

    public final String getSubscribeId() {
        return hasSubscribe() ? subscribe.getUpdateFrequency() : null;
    }

    public final int getSubscribeCount() {
        return hasSubscribe() ? subscribe.getTimes() : 0;
    }

    public final SubscribeState getSubscribeState() {
        return hasSubscribe() ? subscribe.getSubscribeStatus() : SubscribeState.EUnKnown;
    }

    public final boolean isSubscribeFlag() {
        return hasSubscribe() ? subscribe.isSubscribable() : false;
    }

    /**
     * Null when there is no author element or when it has no name child.
     */
    public String getAuthorName() {
        if (author != null) {
            XmlElement authorChild = author.getChild("name");
            if (authorChild != null) {
                return authorChild.getValue();
            }
        }
        return null;
    }

    /** The feed's slogan line (pris:slogan), shown above a source's articles. */
    public String getSlogan() {
        XmlElement slogan = getChild("pris:slogan");
        return slogan != null ? slogan.getValue() : null;
    }

    /** The preview mode of the feed (pris:preview mode), 0 when the feed names none. */
    public int getPreviewMode() {
        XmlElement preview = getChild("pris:preview");
        return preview != null ? preview.getInt("mode", 0) : 0;
    }

    public String getTemplateParam() {
        return templateParam != null ? templateParam.getValue() : null;
    }

    public int getOkCount() {
        return oks == null ? 0 : oks.size();
    }

    public int getPagingItemsPerPage() {
        return hasPaging() ? paging.getStartPage() : 0;
    }

    /**
     * Full total; getPagingTotalResults narrows this same value to int.
     */
    public long getPagingTotalLong() {
        return hasPaging() ? paging.getTotalResults() : 0;
    }

    public int getPagingStartIndex() {
        return hasPaging() ? paging.getStartIndex() : 0;
    }

    /**
     * Narrowing cast: a total above Integer.MAX_VALUE does not keep its value here.
     */
    public int getPagingTotalResults() {
        return hasPaging() ? (int) paging.getTotalResults() : 0;
    }

    /**
     * Returns the internal list itself, so the caller's changes affect this document; null when no
     * link was created.
     */
    public LinkedList getLinks() {
        return entries;
    }

    public int getBannerWidth() {
        // Clamped to at least 1: a missing banner, a missing v, or a value such as 0 or -3 all
        // give 1.
        int width = banner != null ? banner.getInt("v", 1) : 1;
        return width > 0 ? width : 1;
    }

    public int getBannerHeight() {
        // Same rule as the width, read from h.
        int height = banner != null ? banner.getInt("h", 1) : 1;
        return height > 0 ? height : 1;
    }

    /**
     * Scans the links in creation order and returns the first whose link type matches; null when
     * none does or when there are no links.
     */
    public AtomLink findLink(ApiAction kind) {
        if (entries != null) {
            for (Object link : entries) {
                if (link != null && ((AtomLink) link).getLinkType() == kind) {
                    return (AtomLink) link;
                }
            }
        }
        return null;
    }

    @Override
    public void clear() {
        // Only author and the three lists are reset here. Title, id, paging, cipher and the other
        // cached elements keep their references, and super.clear is not called.
        if (author != null) {
            author = null;
        }
        if (entries != null) {
            entries.clear();
            entries = null;
        }
        if (oks != null) {
            oks.clear();
            oks = null;
        }
        if (errors != null) {
            errors.clear();
            errors = null;
        }
    }

    @Override
    public void addAttribute(String key, String value) {
        // Drops xmlns and xmlns:pris, so calls through this method never set those two keys; every
        // other key passes through to the base class.
        if (!"xmlns".equals(key) && !"xmlns:pris".equals(key)) {
            super.addAttribute(key, value);
        }
    }

    /**
     * Bounds-checked: a negative index, an index at or past the end, or any index when there are
     * no ok elements gives null.
     */
    public AtomOkResponse getOk(int index) {
        return index >= 0 && index < getOkCount() ? (AtomOkResponse) oks.get(index) : null;
    }

    public String getLinkValue(ApiAction kind) {
        AtomLink link = findLink(kind);
        return link != null ? link.getHref() : null;
    }

    @Override
    public XmlElement createChild(String name, String value) {
        // Starts as a plain element; the branches below may swap it for a typed subclass before
        // the value and the parent are applied.
        XmlElement ret = new XmlElement(name, value);

        if (!TextUtils.isEmpty(name)) {
            // Switches on the first letter only to narrow the string comparisons, and each branch
            // still checks the full name. A null or empty name skips straight to plain handling.
            switch (name.charAt(0)) {
                case 't':
                    if (name.equals("title")) {
                        titleEntry = ret;
                    } else if (name.equals("templateParam")) {
                        templateParam = ret;
                    }
                    break;
                case 'i':
                    if (name.equals("id")) {
                        idEntry = ret;
                    }
                    break;
                case 'a':
                    if (name.equals("author")) {
                        author = ret;
                    }
                    break;
                case 'u':
                    if (name.equals("updated")) {
                        // The typed AtomUpdated replaces ret, so the plain element made above is
                        // dropped, and the value is set on the typed one.
                        updatedEntry = new AtomUpdated();
                        ret = updatedEntry;
                    }
                    break;
                case 'c':
                    if (name.equals("cipher")) {
                        cipher = ret;
                    }
                    break;
                case 'l':
                    if (name.equals("link")) {
                        // Each link becomes an AtomLink appended to entries, which keeps document
                        // order for findLink.
                        ret = new com.netease.pris.atom.AtomLink();
                        addLink((com.netease.pris.atom.AtomLink) ret);
                    }
                    break;
                case 'p':
                    // The banner stays a plain element; the breaks skip the later pris: checks
                    // once a name matches.
                    if (name.equals("pris:banner")) {
                        banner = ret;
                        break;
                    }
                    if (name.equals("pris:notification")) {
                        notification = new PRISNotification();
                        ret = notification;
                        break;
                    }
                    if (name.equals("pris:subscribe")) {
                        subscribe = new AtomSubscribe();
                        ret = subscribe;
                        break;
                    }
                    if (name.equals("pris:entry_status")) {
                        entryStatus = new EntryStatus();
                        ret = entryStatus;
                    } else if (name.equals("pris:ok")) {
                        ret = new AtomOkResponse();
                        addOk((AtomOkResponse) ret);
                    } else if (name.equals("pris:error")) {
                        ret = new PrisError();
                        addError((PrisError) ret);
                    }
                    break;
                case 'o':
                    if (name.equals("opensearch:itemsPerPage")) {
                        // Each opensearch child is kept both in paging and as an ordinary child of
                        // the feed.
                        if (paging == null) {
                            paging = new Links();
                        }
                        paging.setItemsPerPage(ret);
                    } else if (name.equals("opensearch:Query")) {
                        if (paging == null) {
                            paging = new Links();
                        }
                        paging.setQuery(ret);
                    } else if (name.equals("opensearch:startIndex")) {
                        if (paging == null) {
                            paging = new Links();
                        }
                        paging.setStartIndex(ret);
                    } else if (name.equals("opensearch:totalResults")) {
                        if (paging == null) {
                            paging = new Links();
                        }
                        paging.setTotalResults(ret);
                    }
                    break;
                case 'e':
                    // An entry comes back as a new AtomEntry that is neither given the value nor
                    // added to this feed's children, unlike every other name.
                    if (name.equals("entry")) {
                        return new AtomEntry();
                    }
                    break;
                default:
                    break;
            }
        }

        // Applied after the swap, so typed subclasses, which are built without a value, still
        // receive it.
        if (value != null)
            ret.setValue(value);

        return addChild(ret);
    }

    /**
     * Updates an existing id element in place; otherwise goes through createChild, so idEntry is
     * set and the element is added.
     */
    public void setId(String value) {
        if (idEntry != null) {
            idEntry.setValue(value);
        } else {
            createChild("id", value);
        }
    }

    public AtomUpdated getUpdated() {
        return updatedEntry;
    }

    public boolean hasIdEntry() {
        return idEntry != null;
    }

    public boolean hasAuthor() {
        return author != null;
    }

    public boolean hasTitle() {
        return titleEntry != null;
    }

    public boolean hasUpdated() {
        return updatedEntry != null;
    }

    /**
     * False for both a null list and an empty one.
     */
    public boolean hasLinks() {
        return entries != null && !entries.isEmpty();
    }

    public boolean hasPaging() {
        return paging != null;
    }

    public boolean hasEntryStatus() {
        return entryStatus != null;
    }

    public boolean hasSubscribe() {
        return subscribe != null;
    }

    /**
     * Null when the feed had no pris:notification element.
     */
    public List getNotificationApps() {
        return notification == null ? null : notification.getAppRecommends();
    }

    public PRISNotification getNotification() {
        return notification;
    }

    public String getTitleText() {
        return hasTitle() ? titleEntry.getValue() : null;
    }

    public String getIdText() {
        return idEntry != null ? idEntry.getValue() : null;
    }

    public String getUpdatedText() {
        return updatedEntry != null ? updatedEntry.getDateString() : null;
    }

    public String getCipherText() {
        return cipher == null ? null : cipher.getValue();
    }
}
