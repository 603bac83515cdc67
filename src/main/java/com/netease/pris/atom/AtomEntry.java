/*
 * Models one Atom feed entry as an XML element tree, for news, album, video, microblog and book
 * items. While a parsed entry's children are created, createChild keeps typed references to the
 * known children, and the getters read those references, falling back to defaults when a child is
 * absent. A byte of bit flags and a few plain fields hold client-side state such as marked,
 * pending, unread count and sort index. compact() cuts the entry down to a handful of links and
 * saved scalar values, and later getters and subscription checks then read those saved values
 * instead. The download and update states combine the book links with a stored download record and
 * the cached book file on disk.
 */
package com.netease.pris.atom;

import android.text.TextUtils;

import com.netease.http.cache.CacheManager;
import com.netease.pris.transaction.RequestManager;
import com.netease.pris.atom.book.Book;
import com.netease.pris.atom.book.BookReviews;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.data.download.DownloadRecord;
import com.netease.pris.database.DownloadDb;
import com.netease.pris.protocol.DictionaryLinks;
import com.netease.pris.protocol.PrisConstants;
import com.netease.pris.util.ImageUrlUtil;
import com.netease.xml.XmlAttribute;
import com.netease.xml.XmlElement;

import java.io.File;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Natural ordering comes from compareTo, which orders entries by sortIndex alone and not by id or
 * content.
 */
public class AtomEntry extends XmlElement implements Comparable {
    /**
     * Each content category is a distinct single bit, so the is*Type methods can test
     * getTypeMask() with a bitwise AND.
     */
    public static final int TYPE_DEFAULT = 0x00000100;
    public static final int TYPE_ALBUM = 0x00000200;
    public static final int TYPE_MBLOG = 0x00000400;
    public static final int TYPE_VIDEO = 0x00000800;
    public static final int TYPE_BOOK = 0x00001000;
    public static final int TYPE_MISC = 0x00002000;

    /**
     * These bits share the single byte field flags, and each has a paired setter and getter that
     * sets or clears only its own bit.
     */
    private static final byte FLAG_MARKED = 1 << 0;
    private static final byte FLAG_LOADED = 1 << 1;
    private static final byte FLAG_EXCLUDED = 1 << 2;
    private static final byte FLAG_PARSED = 1 << 3;
    private static final byte FLAG_PENDING = 1 << 4;
    private static final byte FLAG_SUBSCRIBED = 1 << 5;
    private static final byte FLAG_FLAGGED = 1 << 6;
    /**
     * 1 << 7 is 128, which is outside the byte range, so the cast stores it as -128 (bit pattern
     * 0x80); the bitwise tests on flags still isolate that one bit.
     */
    private static final byte FLAG_EXTRA = (byte) (1 << 7);

    /**
     * These are the single-bit codes returned by getDownloadState and getUpdateState; each call
     * returns exactly one of them, never a combination.
     */
    public static final short STATUS_READY = 1 << 0;
    public static final short STATUS_PENDING = 1 << 1;
    public static final short STATUS_FAILED = 1 << 2;
    public static final short STATUS_LOCKED = 1 << 3;
    public static final short STATUS_PAID = 1 << 4;
    public static final short STATUS_OWNED = 1 << 5;
    public static final short STATUS_SAMPLE = 1 << 6;
    public static final short STATUS_UNAVAILABLE = 1 << 7;

    /**
     * These package-private references are assigned in createChild as the matching child elements
     * are built, and compact() sets most of them back to null.
     */
    MblogExtra mblogExtra;
    XmlElement videoDuration;
    XmlElement source;
    private long recordId;
    private String tag;
    /**
     * getEntryType uses this as its second choice for the content type, after any entry status
     * element.
     */
    private Subscribe subscribe;
    private int unreadCount;
    XmlElement id;
    XmlElement author;
    XmlElement category;
    /**
     * After compact() this list can hold null entries for links that were missing, which is why
     * getLink skips nulls.
     */
    LinkedList<AtomLink> links;
    List<ImageCategory> imageCategories;
    XmlElement content;
    XmlElement title;
    AtomUpdated updated;
    AtomAssess assess;
    AtomRanking ranking;
    AtomSubscribe subscribeInfo;
    FavoriteInfo favorite;
    EntryStatus entryStatus;
    MblogEntry mblog;
    Book book;
    BookReviews bookReviews;
    XmlElement latestAid;
    XmlElement detail;
    XmlElement topInfo;
    ImageThumbnail imageThumbnail;
    XmlElement customization;
    /**
     * A new entry starts with only FLAG_LOADED set, so isLoaded() is true until setLoaded(false)
     * clears it.
     */
    private byte flags = FLAG_LOADED;
    /**
     * The default of -1 sorts before any entry given a non-negative index by setSortIndex.
     */
    private int sortIndex = -1;
    // values kept after compact() has dropped the child elements
    private long bookUpdateTime = 0L;
    /**
     * These defaults are used once book is null. For example, with fee type 2 and purchase state
     * 0, useSample() returns true for a compacted entry that never saw a book element.
     */
    private int bookFeeType = 2;
    private int bookPurchaseState = 0;
    private int bookStatus = 0;
    private String bookAuthor = null;
    private String authorName = null;

    /**
     * The namespace attributes go through super.addAttribute because this class's own addAttribute
     * drops every name starting with "x", and that would include "xmlns".
     */
    public AtomEntry() {
        super("entry");
        super.addAttribute("xmlns", "http://www.w3.org/2005/Atom");
        super.addAttribute("xmlns:pris", "http://www.feed-ext.example/ns/1.0");
    }

    /**
     * Wraps an existing element and adds the same namespace attributes through the superclass,
     * which bypasses the "x" filter here as well.
     */
    public AtomEntry(XmlElement element) {
        super(element);
        super.addAttribute("xmlns", "http://www.w3.org/2005/Atom");
        super.addAttribute("xmlns:pris", "http://www.feed-ext.example/ns/1.0");
    }

    /**
     * The list is created lazily, so hasImageCategories() stays false until the first image
     * category is added.
     */
    private void addImageCategory(ImageCategory imageCategory) {
        if (imageCategories == null) {
            imageCategories = new LinkedList<>();
        }
        imageCategories.add(imageCategory);
    }

    // drops everything from the link except its href
    private void resetLink(AtomLink link) {
        // For example, a link with rel, type and href attributes is left with only its href
        // attribute. A link with no href ends up with no attributes at all.
        if (link != null) {
            String href = link.getHref();
            link.clear();
            if (href != null) {
                link.addAttribute("href", href);
            }
        }
    }

    private boolean isSubscribedFlag() {
        return (flags & FLAG_SUBSCRIBED) != 0;
    }

    public void setParsed(boolean parsed) {
        if (parsed) {
            flags |= FLAG_PARSED;
        } else {
            flags &= ~FLAG_PARSED;
        }
    }

    private void setSubscribedFlag(boolean subscribed) {
        if (subscribed) {
            flags |= FLAG_SUBSCRIBED;
        } else {
            flags &= ~FLAG_SUBSCRIBED;
        }
    }

    /**
     * Returns null when there is no source element or when the source has no child with that name.
     */
    private String getSourceValue(String name) {
        String value = null;
        if (source != null) {
            XmlElement element = source.getChild(name);
            if (element != null) {
                value = element.getValue();
            }
        }
        return value;
    }

    public String getTag() {
        return tag;
    }

    public boolean hasId() {
        return id != null;
    }

    public boolean hasAuthor() {
        return author != null;
    }

    public boolean hasCategory() {
        return category != null;
    }

    public boolean hasLinks() {
        return links != null && links.size() > 0;
    }

    public boolean hasImageThumbnail() {
        return imageThumbnail != null && !TextUtils.isEmpty(imageThumbnail.getHref());
    }

    public ImageThumbnail getImageThumbnail() {
        return imageThumbnail;
    }

    public String getImageThumbnailHref() {
        return imageThumbnail != null ? imageThumbnail.getHref() : null;
    }

    public boolean hasContent() {
        return content != null;
    }

    public boolean hasTitle() {
        return title != null;
    }

    public boolean hasUpdated() {
        return updated != null;
    }

    public boolean hasImageCategories() {
        return imageCategories != null && imageCategories.size() > 0;
    }

    public boolean hasAssess() {
        return assess != null;
    }

    public boolean hasRanking() {
        return ranking != null;
    }

    public boolean hasFavorite() {
        return favorite != null;
    }

    public boolean hasEntryStatus() {
        return entryStatus != null;
    }

    /**
     * This is true only when the category's getnext attribute is exactly "1". A missing category
     * or any other value gives false.
     */
    public boolean hasNextPage() {
        return category != null ? "1".equals(category.getAttributeValue("getnext", null)) : false;
    }

    /**
     * This is true for a self-customization, meaning the self attribute is "1", whose type is not
     * one of the two microblog feed types. isSelfMblogCustomization covers the opposite case, so
     * for any given entry at most one of the two is true.
     */
    public boolean isSelfCustomization() {
        if (customization != null && "1".equals(customization.getAttributeValue("self", null))) {
            FeedType type = getCustomizationType();
            if (type != FeedType.SinaMblog && type != FeedType.NetEaseMblog) {
                return true;
            }
        }
        return false;
    }

    public boolean isSelfMblogCustomization() {
        if (customization != null && "1".equals(customization.getAttributeValue("self", null))) {
            FeedType type = getCustomizationType();
            if (type == FeedType.SinaMblog || type == FeedType.NetEaseMblog) {
                return true;
            }
        }
        return false;
    }

    public boolean hasCustomization() {
        return customization != null;
    }

    public XmlElement getCustomization() {
        return customization;
    }

    public String getTitle() {
        return hasTitle() ? title.getValue() : null;
    }

    public synchronized String getId() {
        return hasId() ? id.getValue() : null;
    }

    /**
     * The summary is looked up among the live children on every call instead of through a cached
     * field, so it returns null after compact() has cleared the children.
     */
    public String getSummary() {
        XmlElement summary = getChild("summary");
        return summary != null ? summary.getValue() : null;
    }

    public String getContent() {
        return hasContent() ? content.getValue() : null;
    }

    /**
     * Scans the links in order and returns the first non-null one whose link type matches. It
     * returns null when no link matches or the list is absent.
     */
    public AtomLink getLink(ApiAction type) {
        if (links != null) {
            Iterator<AtomLink> iterator = links.iterator();
            AtomLink link;
            do {
                if (!iterator.hasNext()) {
                    return null;
                }
                link = iterator.next();
            } while (link == null || link.getLinkType() != type);
            return link;
        }
        return null;
    }

    /**
     * Returns whatever ImageUrlUtil builds from the cover link's href, including when that href is
     * null because no cover link exists.
     */
    public String getCoverUrl(int width, int height) {
        return ImageUrlUtil.getImageUrl(getLinkHref(ApiAction.EConver), width, height);
    }

    @Override
    public void copyFrom(XmlElement element) {
        // Copying an entry onto itself is ignored, and so is copying from null.
        if (element != null && element != this) {
            // Clearing the parsed flag makes subscription state come from the element tree again
            // instead of the flag that compact() stored.
            setParsed(false);
            // Both lists are emptied first so they do not keep entries that belong to the content
            // being replaced.
            if (links != null) {
                links.clear();
            }
            if (imageCategories != null) {
                imageCategories.clear();
            }
            // Holds this object's lock during the copy, the same lock that the synchronized
            // getId() takes.
            synchronized (this) {
                super.copyFrom(element);
            }
        }
    }

    public void setSubscribeState(SubscribeState state) {
        // A compacted (parsed) entry has no subscribe element, so the state is kept in
        // FLAG_SUBSCRIBED. Otherwise the state is written to the subscribed attribute as "1" or
        // "0", and that attribute is created if it is missing.
        if (isParsed()) {
            setSubscribedFlag(state == SubscribeState.ESubscribed);
        } else if (subscribeInfo != null) {
            XmlAttribute attribute = subscribeInfo.getAttribute("subscribed");
            if (attribute == null) {
                subscribeInfo.addAttribute("subscribed", state == SubscribeState.ESubscribed ? "1" : "0");
            } else {
                attribute.setValue(state == SubscribeState.ESubscribed ? "1" : "0");
            }
        } else {
            // The next line expects the child creation to have assigned subscribeInfo through
            // createChild.
            addEmptyChild("pris:subscribe");
            subscribeInfo.addAttribute("subscribed", state == SubscribeState.ESubscribed ? "1" : "0");
        }
        // Any state other than subscribed also clears the pending flag and resets the unread count
        // to 0.
        if (state != SubscribeState.ESubscribed) {
            setPending(false);
            setUnreadCount(0);
        }
    }

    public void setSubscribe(Subscribe subscribe) {
        this.subscribe = subscribe;
    }

    public void addLink(AtomLink link) {
        if (links == null) {
            links = new LinkedList<>();
        }
        links.add(link);
    }

    public void setAssess(AtomAssess assess) {
        this.assess = assess;
    }

    @Override
    public void addAttribute(String name, String value) {
        // attributes starting with "x" are ignored
        if (!name.startsWith("x")) {
            super.addAttribute(name, value);
        }
    }

    public void setFlagged(boolean flagged) {
        if (flagged) {
            flags |= FLAG_FLAGGED;
        } else {
            flags &= ~FLAG_FLAGGED;
        }
    }

    public boolean isSameLatest(AtomEntry other) {
        // This is false when this entry has no latestaid element, even when the other entry also
        // has none.
        return other != null && latestAid != null && equalElements(latestAid, other.latestAid);
    }

    public boolean isMblogType() {
        return (getTypeMask() & TYPE_MBLOG) != 0;
    }

    public boolean isBookType() {
        return (getTypeMask() & TYPE_BOOK) != 0;
    }

    public final ContentType getEntryType() {
        // The content type is chosen in order: the entry status style first, then the attached
        // subscription's content type, and ENews when neither is present.
        return hasEntryStatus() ? entryStatus.getEntryStyle() : subscribe != null ? subscribe.getContentType() : ContentType.ENews;
    }

    public final String getEntryStatus() {
        return hasEntryStatus() ? entryStatus.getStyle() : null;
    }

    /**
     * Returns a new array in insertion order, or null instead of an empty array when there are no
     * categories.
     */
    public ImageCategory[] getImageCategories() {
        ImageCategory[] result;
        if (hasImageCategories()) {
            ImageCategory[] array = new ImageCategory[imageCategories.size()];
            result = imageCategories.toArray(array);
        } else {
            result = null;
        }
        return result;
    }

    public String getSourceTitle() {
        String sourceTitle = getSourceValue("title");
        // Unlike getSourceId, this never returns null and gives "" when there is no source title.
        return sourceTitle == null ? "" : sourceTitle;
    }

    public String getSourceId() {
        return getSourceValue("id");
    }

    public boolean isBookReviewSource() {
        return "book_review".equals(getSourceValue("type"));
    }

    public String getAuthorName() {
        if (author != null) {
            XmlElement name = author.getChild("name");
            if (name != null) {
                return name.getValue();
            }
        }
        // The fallback is the name that compact() saved before it dropped the author element; it
        // is null if the entry was never compacted.
        return authorName;
    }

    public String getAuthorEmail() {
        if (author != null) {
            XmlElement email = author.getChild("email");
            if (email != null) {
                return email.getValue();
            }
        }
        return null;
    }

    public String getAuthorProfile() {
        if (author != null) {
            XmlElement profile = author.getChild("profile");
            if (profile != null) {
                return profile.getValue();
            }
        }
        return null;
    }

    public boolean isSystemAuthor() {
        return PrisConstants.SYSTEM_EMAIL.equals(getAuthorEmail());
    }

    /**
     * Truncates to the first 14 characters, so a 20-character title returns only its first 14. A
     * null or empty title returns "".
     */
    public String getShortTitle() {
        String text = getTitle();
        if (TextUtils.isEmpty(text)) {
            text = "";
        } else if (text.length() > 14) {
            text = text.substring(0, 14);
        }
        return text;
    }

    public String getShortAuthorName() {
        String text = getAuthorName();
        if (TextUtils.isEmpty(text)) {
            text = "";
        } else if (text.length() > 14) {
            text = text.substring(0, 14);
        }
        return text;
    }

    /**
     * Content is cut to at most 70 characters, and null content becomes "".
     */
    public String getShortContent() {
        String text = getContent();
        if (TextUtils.isEmpty(text)) {
            text = "";
        } else if (text.length() > 70) {
            text = text.substring(0, 70);
        }
        return text;
    }

    public int getCoverImageDuration() {
        XmlElement duration = getChild("x_cover_image_duration");
        // Reads the value attribute of a child whose name starts with "x". When the child or the
        // attribute is absent, the result is 5.
        return duration != null ? duration.getInt("value", 5) : 5;
    }

    public boolean isMblogForwarded() {
        return mblog != null && mblog.hasUser();
    }

    public String getMblogForwardId() {
        return mblog != null ? mblog.getUserName() : null;
    }

    public String getMblogForwardAuthor() {
        return mblog != null ? mblog.getScreenName() : null;
    }

    public String getMblogForwardContent() {
        return mblog != null ? mblog.getLayoutContent() : null;
    }

    public String getMblogForwardImage() {
        return mblog != null ? mblog.getUserProfileImageUrl() : null;
    }

    public String getMblogForwardLink() {
        return mblog != null ? mblog.getUserProfileImage() : null;
    }

    public String getMblogForwardTime() {
        return mblog != null ? mblog.getLayoutTitle() : null;
    }

    public LinkedList getBookReviews() {
        return bookReviews == null ? null : bookReviews.getReviews();
    }

    public String getBookIsbn() {
        return book == null ? null : book.getIsbn();
    }

    public String getBookPublisher() {
        return book == null ? null : book.getPublisher();
    }

    public String getUpdatedTime() {
        return hasUpdated() ? updated.getDateString() : null;
    }

    public String getUpdatedTimeText() {
        return hasUpdated() ? updated.getFormattedDate() : null;
    }

    public int getAssessScore() {
        // Defaults to 120 when no assess element exists. The mblog variant falls back to the same
        // value.
        return hasAssess() ? assess.getMaxLength() : 120;
    }

    public int getAssessCount() {
        return hasAssess() ? assess.getTimes() : 0;
    }

    public String getAssessText() {
        return hasAssess() ? assess.getHref() : null;
    }

    public String getRankingText() {
        return hasRanking() ? ranking.getHref() : null;
    }

    public int getRankingLevel() {
        // Defaults to 5 with no ranking element, while getRank and getRankingCount default to 0.
        return hasRanking() ? ranking.getMaxValue() : 5;
    }

    public int getRank() {
        return hasRanking() ? ranking.getMinValue() : 0;
    }

    public int getRankingCount() {
        return hasRanking() ? ranking.getTimes() : 0;
    }

    public double getRankingRating() {
        return hasRanking() ? ranking.getRankingValue() : 0.0;
    }

    public String getSubscribeHref() {
        return subscribeInfo != null ? subscribeInfo.getSubscribedValue() : null;
    }

    public SubscribeState getSubscribeState() {
        return subscribeInfo != null ? subscribeInfo.getSubscribeStatus() : SubscribeState.EUnKnown;
    }

    /**
     * A subscribe element takes precedence over the flag. The flag is consulted only after
     * compact() has removed that element, and an unparsed entry with no subscribe element counts
     * as not subscribed.
     */
    public boolean isSubscribed() {
        boolean subscribed = false;
        if (subscribeInfo != null) {
            if (subscribeInfo.getSubscribeStatus() == SubscribeState.ESubscribed) {
                subscribed = true;
            }
        } else if (isParsed()) {
            subscribed = isSubscribedFlag();
        }
        return subscribed;
    }

    /**
     * A subscribable subscribe element settles the answer at once. Otherwise the entry is
     * subscribable only when it has no alternate link and its customization carries a sub_href
     * attribute.
     */
    public boolean isSubscribable() {
        boolean subscribable = false;
        if (subscribeInfo != null) {
            boolean infoSubscribable = subscribeInfo.isSubscribable();
            if (infoSubscribable) {
                return infoSubscribable;
            }
        }
        if (getLinkHref(ApiAction.EAlernate) == null && this.customization != null && this.customization != null
                && this.customization.getAttribute("sub_href") != null) {
            subscribable = true;
        }
        return subscribable;
    }

    public int getSubscribeCount() {
        return subscribeInfo != null ? subscribeInfo.getTimes() : 0;
    }

    public final String getBumpAction() {
        XmlElement bump = getChild("pris:bump");
        return bump != null ? bump.getAttributeValue("action", null) : null;
    }

    public final String getBumpHref() {
        XmlElement bump = getChild("pris:bump");
        return bump != null ? bump.getAttributeValue("href", null) : null;
    }

    public final int getBumpTimes() {
        XmlElement bump = getChild("pris:bump");
        // Both the bump and the sharing counters read the times attribute and default to 0 when
        // the element or the attribute is missing.
        return bump != null ? bump.getInt("times", 0) : 0;
    }

    public final String getSharingAction() {
        XmlElement sharing = getChild("pris:sharing");
        return sharing != null ? sharing.getAttributeValue("action", null) : null;
    }

    public final String getSharingHref() {
        XmlElement sharing = getChild("pris:sharing");
        return sharing != null ? sharing.getAttributeValue("href", null) : null;
    }

    public final int getSharingTimes() {
        XmlElement sharing = getChild("pris:sharing");
        return sharing != null ? sharing.getInt("times", 0) : 0;
    }

    public final FavoriteState getFavoriteState() {
        return favorite != null ? favorite.getCollectedState() : FavoriteState.EUnFavorite;
    }

    /**
     * Counts as collected only when a favorite element exists and reports the favorited state.
     */
    public final boolean isCollected() {
        return favorite != null ? favorite.getCollectedState() == FavoriteState.EFavorited : false;
    }

    /**
     * Maps the entry type onto one bit. For example, EIStyle gives TYPE_ALBUM, EAudio gives
     * TYPE_VIDEO, EMagazine gives TYPE_BOOK, and every unlisted type gives TYPE_DEFAULT.
     */
    public int getTypeMask() {
        ContentType type = getEntryType();
        int mask;
        switch (type) {
            case EAlbum:
            case EIStyle:
                mask = TYPE_ALBUM;
                break;
            case EVideo:
            case EAudio:
                mask = TYPE_VIDEO;
                break;
            case EMBlog:
                mask = TYPE_MBLOG;
                break;
            case EBook:
            case EMagazine:
                mask = TYPE_BOOK;
                break;
            default:
                mask = TYPE_DEFAULT;
                break;
        }
        return mask;
    }

    public boolean isVideoType() {
        return (getTypeMask() & TYPE_VIDEO) != 0;
    }

    public boolean isAlbumType() {
        return (getTypeMask() & TYPE_ALBUM) != 0;
    }

    /**
     * Orders ascending by sortIndex. For example, indexes 3 and 7 give -1, and two entries with
     * the default -1 compare as 0. A null other throws a NullPointerException.
     */
    public int compareOrder(AtomEntry other) {
        return sortIndex < other.sortIndex ? -1 : sortIndex > other.sortIndex ? 1 : 0;
    }

    public String getHorizontalCoverUrl(int width, int height) {
        String href = getLinkHref(ApiAction.ECoverHorizontal);
        // Falls back to the ordinary cover link when the horizontal cover href is missing or
        // empty.
        return ImageUrlUtil.getImageUrl(TextUtils.isEmpty(href) ? getLinkHref(ApiAction.EConver) : href, width, height);
    }

    public final String getLinkHref(ApiAction type) {
        AtomLink link = getLink(type);
        return link != null ? link.getHref() : null;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public void setPending(boolean pending) {
        if (pending) {
            flags |= FLAG_PENDING;
        } else {
            flags &= ~FLAG_PENDING;
        }
    }

    /**
     * Only the original book link is consulted. For example, a time of 100, a link updated at 200
     * and update mode 1 give true, while mode 0 or a link updated at 100 give false.
     */
    public boolean needsUpdate(long time) {
        AtomLink link = getLink(ApiAction.EBookOriginal);
        return link != null && time < link.getUpdated() && link.getUpdateMode() == 1;
    }

    public short getDownloadState() {
        return getDownloadState(false);
    }

    /**
     * Starts as STATUS_PENDING and returns STATUS_UNAVAILABLE when there is no download record for
     * this account, user and entry id.
     */
    public short getUpdateState() {
        int state = STATUS_PENDING;
        DownloadRecord record = DownloadDb.getRecord(RequestManager.getInstance().getUserAccountOrDefault(),
                RequestManager.getInstance().getUserId(), getId());
        if (record != null) {
            // The record counts as current when no update is due and the case is not record state
            // 0 combined with purchase state 1 and fee type 2.
            if (!needsUpdate(record.updateTime)
                    && (record.state != 0 || getBookPurchaseState() != 1 || getBookFeeType() != 2)) {
                // A current record whose update time has reached getBookLatestTime() gives
                // STATUS_READY. An older one leaves STATUS_PENDING.
                if (record.updateTime >= getBookLatestTime()) {
                    state = STATUS_READY;
                }
            } else {
                // This branch covers both a due update and the record state 0, purchase state 1,
                // fee type 2 case.
                state = STATUS_LOCKED;
            }
        } else {
            state = STATUS_UNAVAILABLE;
        }
        return (short) state;
    }

    public int getVideoDuration() {
        return videoDuration != null ? videoDuration.getInt("value", 0) : 0;
    }

    public final String getCategoryTerm() {
        return category != null ? category.getAttributeValue("term", null) : null;
    }

    public final String getCategoryLabel() {
        return category != null ? category.getAttributeValue("label", null) : null;
    }

    public final int getCategoryCount() {
        // Returns -1 instead of 0 when there is no category or no count attribute, which lets
        // callers tell "unknown" from an empty count.
        return category != null ? category.getInt("count", -1) : -1;
    }

    public boolean isCustomContent() {
        return category != null ? "1".equals(category.getAttributeValue("iscustomcontent", null)) : false;
    }

    /**
     * Returns the text of each topinfo child in document order. It returns null, not an empty
     * array, when there is no topinfo element or its child list is null.
     */
    public String[] getTopInfo() {
        String[] values = null;
        if (topInfo != null) {
            List list = topInfo.getChildren();
            if (list != null) {
                values = new String[list.size()];
                for (int index = 0; index < values.length; index++) {
                    values[index] = ((XmlElement) list.get(index)).getValue();
                }
            }
        }
        return values;
    }

    /**
     * Picks the sample link when useSample() holds and a sample link exists. In every other case
     * it uses the original book link, which may itself be null.
     */
    public AtomLink getBookLink() {
        AtomLink link = null;
        if (useSample()) {
            link = getLink(ApiAction.EBookSample);
        }
        return link == null ? getLink(ApiAction.EBookOriginal) : link;
    }

    public boolean hasMblogExtra() {
        return mblogExtra != null;
    }

    public String getMblogAddFavoriteUrl() {
        return mblogExtra != null ? mblogExtra.getAddFavoriteUrl() : null;
    }

    public String getMblogDelFavoriteUrl() {
        return mblogExtra != null ? mblogExtra.getDelFavoriteUrl() : null;
    }

    public String getMblogRepostUrl() {
        return mblogExtra != null ? mblogExtra.getRepostUrl() : null;
    }

    public boolean isMblogCollected() {
        return mblogExtra != null ? mblogExtra.isFavorite() : false;
    }

    public FavoriteState getMblogFavoriteState() {
        return mblogExtra != null ? mblogExtra.getFavoriteState() : FavoriteState.EUnFavorite;
    }

    public int getMblogAssessScore() {
        return mblogExtra != null ? mblogExtra.getAssessMaxLength() : 120;
    }

    public int getMblogAssessCount() {
        return mblogExtra != null ? mblogExtra.getAssessTimes() : 0;
    }

    public String getMblogAssessText() {
        return mblogExtra != null ? mblogExtra.getAssessHref() : null;
    }

    public String getCustomizationTypeName() {
        return customization != null ? customization.getAttributeValue("type", null) : null;
    }

    /**
     * An absent or empty type attribute gives Normal. Otherwise the first character selects a
     * single candidate name, which must then match exactly.
     */
    public FeedType getCustomizationType() {
        String typeName = null;
        if (customization != null) {
            typeName = customization.getAttributeValue("type", null);
        }
        FeedType type;
        if (TextUtils.isEmpty(typeName)) {
            type = FeedType.Normal;
        } else {
            // For example, "rss" returns RSS, while "rs" passes the 'r' case, fails the equality
            // test and falls through to Normal.
            switch (typeName.charAt(0)) {
                case 'g':
                    if (typeName.equals("googlereader")) {
                        return FeedType.GoogleReader;
                    }
                    break;
                case 'n':
                    if (typeName.equals("neteasemblog")) {
                        return FeedType.NetEaseMblog;
                    }
                    break;
                case 'q':
                    if (typeName.equals("qqzone")) {
                        return FeedType.QQZone;
                    }
                    break;
                case 'r':
                    if (typeName.equals("rss")) {
                        return FeedType.RSS;
                    }
                    break;
                case 's':
                    if (typeName.equals("sinamblog")) {
                        return FeedType.SinaMblog;
                    }
                    break;
                case 'y':
                    if (typeName.equals("youdaoreader")) {
                        return FeedType.YoudaoReader;
                    }
                    break;
                default:
                    break;
            }
            // This line is reached only when no case returned, so any unrecognised name gives
            // Normal.
            type = FeedType.Normal;
        }
        return type;
    }

    public String getCustomizationId() {
        return customization != null ? customization.getAttributeValue("id", null) : null;
    }

    public String getCustomizationSubHref() {
        return customization != null ? customization.getAttributeValue("sub_href", null) : null;
    }

    public String getCustomizationSearchHref() {
        return customization != null ? customization.getAttributeValue("search_href", null) : null;
    }

    public XmlElement getDetailEntry() {
        // The detail element is never attached as a child (createChild returns it early), so its
        // inner entry is reachable only through this field until clearDetail or compact drops it.
        return detail != null ? detail.getChild("entry") : null;
    }

    public void clearDetail() {
        detail = null;
    }

    public long getRecordId() {
        return recordId;
    }

    public Date getBookPublishDate() {
        return book == null ? null : book.getDate();
    }

    public int getBookWordCount() {
        return book == null ? 0 : book.getPage();
    }

    public int getBookChapterCount() {
        return book == null ? 0 : book.getPage();
    }

    public int getBookPrice() {
        return book == null ? 0 : book.getPrice();
    }

    public int getBookOriginalPrice() {
        return book == null ? 0 : book.getNPrice();
    }

    public int getBookDiscount() {
        return book == null ? 0 : book.getWPrice();
    }

    public int getBookScore() {
        return book == null ? 0 : book.getRecommend();
    }

    public String getBookPriceText() {
        return book == null ? null : book.getPayDesc();
    }

    public int getBookFeeType() {
        // After compact() sets book to null, the fee type, purchase state and status come from the
        // fields saved at that time, or from their defaults.
        return book == null ? bookFeeType : book.getPayment();
    }

    public int getBookPurchaseState() {
        return book == null ? bookPurchaseState : book.getVip();
    }

    public int getBookStatus() {
        return book == null ? bookStatus : book.getIntegrity();
    }

    public int getBookFileSize() {
        return book == null ? 0 : book.getBinding();
    }

    public String getBookAuthor() {
        // With a book element present, the author comes from the entry's author element instead of
        // from the book.
        return book == null ? bookAuthor : getAuthorName();
    }

    public String getBookTranslator() {
        return book == null ? null : book.getTranslator();
    }

    public String getBookSeries() {
        return book == null ? null : book.getCategory();
    }

    public String getBookLanguage() {
        return book == null ? null : book.getKeyName();
    }

    public String getBookCopyright() {
        return book == null ? null : book.getAuthorizer();
    }

    public AtomLink getBookBuyHardCopyLink() {
        return book == null ? null : book.findLink(ApiAction.EBookBuyHardCopy);
    }

    public long getBookUpdateTime() {
        // Falls back to the saved field when there is no book or the book has no updated date.
        return book != null && book.getUpdatedDate() != null ? book.getUpdatedDate().getTime() : bookUpdateTime;
    }

    public long getBookLatestTime() {
        // Starts from the stored field instead of getBookUpdateTime(), so before compact() the
        // base is 0. For example, a base of 0, a pay-info link updated at 500 and an original link
        // updated at 800 give 800.
        long latest = this.bookUpdateTime;
        AtomLink payInfo = getLink(ApiAction.EBookPayInfo);
        if (payInfo != null) {
            latest = Math.max(latest, payInfo.getUpdated());
        }
        AtomLink original = getLink(ApiAction.EBookOriginal);
        return original != null ? Math.max(latest, original.getUpdated()) : latest;
    }

    public boolean useSample() {
        // Because && binds tighter than ||, this reads as (fee 2 and purchase 0) or fee 1. For
        // example, fee 2 with purchase 1 gives false, and fee 1 gives true whatever the purchase
        // state is.
        return getBookFeeType() == 2 && getBookPurchaseState() == 0 || getBookFeeType() == 1;
    }

    public boolean hasToc() {
        return hasTocCatalog();
    }

    public boolean hasTocCatalog() {
        AtomLink link = getLink(ApiAction.EBookTocCatalog);
        // Requires a table-of-contents link with a non-empty href.
        return link != null && link.getHref().length() > 0;
    }

    public boolean isBookAvailable() {
        // Every status except 3 counts as available, including the default 0.
        return getBookStatus() != 3;
    }

    public boolean isPaidBook() {
        // Fee types 1 and 2 count as paid, so the default fee type of 2 makes an entry with no
        // book data paid.
        return getBookFeeType() == 1 || getBookFeeType() == 2;
    }

    public boolean isMagazine() {
        return getEntryType() == ContentType.EMagazine;
    }

    /**
     * Prefers the link's hrefForSelected attribute and falls back to its plain href. It returns
     * null when no link of that type exists.
     */
    public final String getSelectedLinkHref(ApiAction type) {
        String href = null;
        AtomLink link = getLink(type);
        if (link != null) {
            href = link.getAttributeValue("hrefForSelected", null);
            if (href == null) {
                href = link.getHref();
            }
        }
        return href;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public void setRecordId(long recordId) {
        this.recordId = recordId;
    }

    public void setMarked(boolean marked) {
        if (marked) {
            flags |= FLAG_MARKED;
        } else {
            flags &= ~FLAG_MARKED;
        }
    }

    public boolean isExtra() {
        return (flags & FLAG_EXTRA) != 0;
    }

    public String getTemplateHref() {
        return getLinkHref(ApiAction.ETemplate);
    }

    public String getCoverImageUrl() {
        // Book entries pass the cover href through the book image helper, while every other entry
        // uses the generic image helper.
        String cover = getLinkHref(ApiAction.EConver);
        return isBookType() ? ImageUrlUtil.getBookImageUrl(cover) : ImageUrlUtil.getImageUrl(cover);
    }

    public String getThumbnailUrl() {
        String thumbnail = getLinkHref(ApiAction.EConverThumbnail);
        // For entries that are not books, the thumbnail href is returned unchanged, with no URL
        // rewriting.
        return isBookType() ? ImageUrlUtil.getBookImageUrl(thumbnail) : thumbnail;
    }

    public String getBookThumbnailUrl() {
        return ImageUrlUtil.getBookImageUrl(getLinkHref(ApiAction.EConverThumbnail));
    }

    public String getOpenAlternateHref() {
        AtomLink link = getLink(ApiAction.EAlernate);
        // The alternate href is returned only when the link's open attribute is exactly "1";
        // otherwise the result is null.
        return link != null && "1".equals(link.getAttributeValue("open", null)) ? link.getHref() : null;
    }

    public String getImageThumbnailSmallUrl() {
        return ImageUrlUtil.getSmallImageUrl(getImageThumbnailHref());
    }

    public String getImageThumbnailIconUrl() {
        return ImageUrlUtil.getSmallImageUrl(getImageThumbnailHref());
    }

    public String getImageThumbnailMediumUrl() {
        return ImageUrlUtil.getMediumImageUrl(getImageThumbnailHref());
    }

    public String getImageThumbnailLargeUrl() {
        return ImageUrlUtil.getLargeImageUrl(getImageThumbnailHref());
    }

    @Override
    public int compareTo(Object other) {
        // Any argument that is not an AtomEntry throws a ClassCastException.
        return compareOrder((AtomEntry) other);
    }

    // creates the child element and keeps a reference to the known ones
    @Override
    public XmlElement createChild(String name, String text) {
        // Builds a plain element first. A known name may swap it for a typed subclass and record
        // it in the matching field, and the dispatch on the first character keeps the exact string
        // comparisons to one or two per name.
        XmlElement element = new XmlElement(name, text);
        if (!TextUtils.isEmpty(name)) {
            switch (name.charAt(0)) {
                case 'a':
                    if (name.equals("author")) {
                        author = element;
                    }
                    break;
                case 'c':
                    if (name.equals("content")) {
                        content = element;
                        break;
                    }
                    if (name.equals("category")) {
                        category = element;
                    }
                    break;
                case 'i':
                    if (name.equals("id")) {
                        id = element;
                    }
                    break;
                case 'l':
                    if (name.equals("link")) {
                        AtomLink link = new AtomLink();
                        // A link child is replaced by an AtomLink and appended to links, so
                        // getLink can find it without searching the children.
                        element = link;
                        addLink(link);
                        break;
                    }
                    if (name.equals("latestaid")) {
                        latestAid = element;
                    }
                    break;
                case 'p':
                    // The length check keeps charAt(5) in range for names that are exactly the
                    // prefix or shorter.
                    if (name.length() > 5 && name.startsWith("pris:")) {
                        switch (name.charAt(5)) {
                            case 'a':
                                if (name.equals("pris:assess")) {
                                    assess = new AtomAssess();
                                    element = assess;
                                }
                                break;
                            case 'b':
                                if (name.equals("pris:book")) {
                                    book = new Book();
                                    element = book;
                                    break;
                                }
                                if (name.equals("pris:bookreviews")) {
                                    bookReviews = new BookReviews();
                                    element = bookReviews;
                                }
                                break;
                            case 'c':
                                if (name.equals("pris:customization")) {
                                    customization = element;
                                }
                                break;
                            case 'd':
                                if (name.equals("pris:detail")) {
                                    detail = element;
                                    // The detail element is returned without its text being set
                                    // and without being added as a child, so it is kept only in
                                    // the detail field.
                                    return detail;
                                }
                                break;
                            case 'e':
                                if (name.equals("pris:entry_status")) {
                                    entryStatus = new EntryStatus();
                                    element = entryStatus;
                                }
                                break;
                            case 'f':
                                if (name.equals("pris:favorite")) {
                                    favorite = new FavoriteInfo();
                                    element = favorite;
                                }
                                break;
                            case 'i':
                                if (name.equals("pris:image_category")) {
                                    ImageCategory imageCategory = new ImageCategory();
                                    element = imageCategory;
                                    addImageCategory(imageCategory);
                                    break;
                                }
                                if (name.equals("pris:image_thumbnail")) {
                                    imageThumbnail = new ImageThumbnail();
                                    element = imageThumbnail;
                                }
                                break;
                            case 'm':
                                if (name.equals("pris:mblog")) {
                                    mblog = new MblogEntry();
                                    element = mblog;
                                    break;
                                }
                                if (name.equals("pris:mblog_extra")) {
                                    mblogExtra = new MblogExtra();
                                    element = mblogExtra;
                                }
                                break;
                            case 'r':
                                if (name.equals("pris:ranking")) {
                                    ranking = new AtomRanking();
                                    element = ranking;
                                }
                                break;
                            case 's':
                                if (name.equals("pris:subscribe")) {
                                    subscribeInfo = new AtomSubscribe();
                                    element = subscribeInfo;
                                }
                                break;
                            case 't':
                                if (name.equals("pris:topinfo")) {
                                    topInfo = element;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                case 's':
                    if (name.equals("source")) {
                        source = element;
                    }
                    break;
                case 't':
                    if (name.equals("title")) {
                        title = element;
                    }
                    break;
                case 'u':
                    if (name.equals("updated")) {
                        updated = new AtomUpdated();
                        element = updated;
                    }
                    break;
                case 'v':
                    if (name.equals("video_duration")) {
                        videoDuration = element;
                    }
                    break;
                default:
                    break;
            }
        }
        // The text is applied to whichever element was finally chosen, which may be a typed
        // subclass. A null text leaves its value untouched.
        if (text != null) {
            element.setValue(text);
        }
        // Every child except detail is attached to the tree here, including names not recognised
        // above.
        return addChild(element);
    }

    /**
     * Matches on each category's own sequence index, not its list position. For example, index 2
     * returns the category whose getSeqIndex() is 2, wherever it sits in the list.
     */
    public ImageCategory getImageCategory(int index) {
        if (hasImageCategories()) {
            Iterator<ImageCategory> iterator = imageCategories.iterator();
            ImageCategory imageCategory;
            do {
                if (!iterator.hasNext()) {
                    return null;
                }
                imageCategory = iterator.next();
            } while (imageCategory.getSeqIndex() != index);
            return imageCategory;
        }
        return null;
    }

    public void setLoaded(boolean loaded) {
        if (loaded) {
            flags |= FLAG_LOADED;
        } else {
            flags &= ~FLAG_LOADED;
        }
    }

    public void setCustomization(XmlElement customization) {
        // Only the first customization is kept. Later calls, and null arguments, are ignored.
        if (customization != null && this.customization == null) {
            this.customization = customization;
            addChild(this.customization);
        }
    }

    public void setExcluded(boolean excluded) {
        if (excluded) {
            flags |= FLAG_EXCLUDED;
        } else {
            flags &= ~FLAG_EXCLUDED;
        }
    }

    @Override
    public boolean equals(Object other) {
        // Two entries are equal only when both have non-null ids and those ids match. An entry
        // without an id is never equal to another entry.
        return !(other instanceof AtomEntry) ? false
                : ((AtomEntry) other).getId() != null && getId() != null ? getId().equals(((AtomEntry) other).getId()) : false;
    }

    public void setCollected(boolean collected) {
        // The second null check guards the attribute update in case creating the child did not
        // assign favorite.
        if (favorite == null) {
            addEmptyChild("pris:favorite");
        }
        if (favorite != null) {
            XmlAttribute attribute = favorite.getAttribute("collected");
            if (attribute != null) {
                attribute.setValue(collected ? "1" : "0");
            } else {
                favorite.addAttribute("collected", collected ? "1" : "0");
            }
        }
    }

    /**
     * Unless skipCheck is set, this checks the book link's formats first and then, for subscribed
     * entries, the stored download record and the cached file. The first failing check decides the
     * result.
     */
    public short getDownloadState(boolean skipCheck) {
        int state = STATUS_PENDING;
        boolean supported = false;
        String suffix = "";
        AtomLink link = getBookLink();
        if (link != null) {
            String format = link.getMime();
            String secondaryFormat = link.getSubmime();
            boolean upgrade;
            // When a primary format is present, it sets both supported and the upgrade marker.
            if (format != null && format.length() > 0) {
                supported = DictionaryLinks.isSupportedFormat(format);
                upgrade = !DictionaryLinks.isSupportedFormat(format);
            } else {
                upgrade = false;
            }
            // A non-empty secondary format overrides the primary format's result. For example, an
            // unsupported primary format with a supported secondary one counts as supported.
            if (secondaryFormat != null && secondaryFormat.length() > 0) {
                supported = DictionaryLinks.isSupportedFormat(secondaryFormat);
                upgrade = !DictionaryLinks.isSupportedFormat(secondaryFormat);
            }
            // An unsupported format returns STATUS_OWNED, while a link with no format at all
            // leaves upgrade false and returns STATUS_PAID.
            if (!supported) {
                return upgrade ? STATUS_OWNED : STATUS_PAID;
            }
            // The extension is derived from the primary format and becomes part of the cached file
            // name.
            suffix = DictionaryLinks.extensionForMimeType(format);
        }
        // Entries that are not subscribed, and any call with skipCheck set, skip the record and
        // file checks and end as STATUS_READY.
        if (!skipCheck && isSubscribed()) {
            DownloadRecord record = DownloadDb.getRecord(RequestManager.getInstance().getUserAccountOrDefault(),
                    RequestManager.getInstance().getUserId(), getId());
            if (record == null) {
                return STATUS_UNAVAILABLE;
            }
            // A progress of -1 marks a failed download.
            if (record.progress == -1.0F) {
                return STATUS_FAILED;
            }
            // A download that is partly done, for example at progress 40, returns STATUS_SAMPLE. A
            // progress of exactly 0 falls through and ends as STATUS_LOCKED below.
            if (record.progress > 0.0F && record.progress < 100.0F) {
                return STATUS_SAMPLE;
            }
            // The cached file path is the user's book directory, then the entry id, then the
            // format extension.
            String path = CacheManager.getUserBookDir() + getId() + suffix;
            File file = new File(path);
            // A missing or empty file, unfinished progress, a due update, or record state 0 with
            // purchase state 1 and fee type 2 all give STATUS_LOCKED.
            if (!file.exists() || file.length() == 0L || record.progress != 100.0F || needsUpdate(record.updateTime)
                    || record.state == 0 && getBookPurchaseState() == 1 && getBookFeeType() == 2) {
                return STATUS_LOCKED;
            }
            // A finished file that is older than getBookLatestTime() returns STATUS_PENDING.
            if (record.updateTime < getBookLatestTime()) {
                return (short) state;
            }
        }
        return STATUS_READY;
    }

    public void setLatestAid(String value) {
        // If no latestaid element exists yet, one is created through createChild so that the
        // latestAid field is assigned and later calls update it in place.
        if (latestAid != null) {
            latestAid.setValue(value);
        } else {
            createChild("latestaid", value);
        }
    }

    public void markCollected(boolean collected) {
        // createChild assigns favorite directly, so the attribute update below always has an
        // element to work on.
        if (favorite == null) {
            createChild("pris:favorite", null);
        }
        XmlAttribute attribute = favorite.getAttribute("collected");
        if (attribute != null) {
            attribute.setValue(collected ? "1" : "0");
        } else {
            favorite.addAttribute("collected", collected ? "1" : "0");
        }
    }

    @Override
    public int hashCode() {
        // Uses the id's hash when an id exists, which keeps it consistent with equals. Entries
        // without an id fall back to the inherited hash.
        return hasId() ? getId().hashCode() : super.hashCode();
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setExtra(boolean extra) {
        if (extra) {
            flags |= FLAG_EXTRA;
        } else {
            flags &= ~FLAG_EXTRA;
        }
    }

    public void setContent(String text) {
        // Updates the cached content element in place, or creates one through createChild so the
        // content field is set.
        if (content != null) {
            content.setValue(text);
        } else {
            createChild("content", text);
        }
    }

    public void updateTitle(String text) {
        setTitle(text);
    }

    public XmlElement getDetail() {
        return detail;
    }

    public void releaseDetail() {
        detail = null;
    }

    // keeps only the links and values needed later and drops the rest of the entry
    public void compact() {
        // The parsed flag makes compaction run only once. copyFrom clears the flag, so an entry
        // that receives new content can be compacted again.
        if (!isParsed()) {
            setParsed(true);
            // The links are captured before clear() and before links is set to null, because
            // getLink depends on both.
            AtomLink cover = getLink(ApiAction.EConver);
            AtomLink coverThumbnail = getLink(ApiAction.EConverThumbnail);
            AtomLink alternate = getLink(ApiAction.EAlernate);
            AtomLink bookSample = getLink(ApiAction.EBookSample);
            AtomLink bookOriginal = getLink(ApiAction.EBookOriginal);
            AtomLink bookTocCatalog = getLink(ApiAction.EBookTocCatalog);
            AtomLink bookPayInfo = getLink(ApiAction.EBookPayInfo);
            AtomLink bookBuyHardCopy = getBookBuyHardCopyLink();
            // The values below are read through their getters while the child elements still
            // exist. Once book and the other references are null, those same getters return these
            // saved fields.
            setSubscribedFlag(isSubscribed());
            bookUpdateTime = getBookUpdateTime();
            bookFeeType = getBookFeeType();
            bookPurchaseState = getBookPurchaseState();
            bookStatus = getBookStatus();
            bookAuthor = getBookAuthor();
            authorName = getAuthorName();
            // clear() removes the element's children and attributes, so getSummary, the bump and
            // sharing getters, and other lookups by child name return their defaults from now on.
            clear();
            author = null;
            category = null;
            // Setting links to null makes the addLink calls below start a fresh list that contains
            // only the kept links.
            links = null;
            imageCategories = null;
            updated = null;
            assess = null;
            ranking = null;
            subscribeInfo = null;
            favorite = null;
            mblog = null;
            detail = null;
            book = null;
            bookReviews = null;
            // Only the cover, thumbnail and alternate links are cut down to their href. The book
            // links keep their attributes, which needsUpdate and getDownloadState need.
            resetLink(cover);
            resetLink(coverThumbnail);
            resetLink(alternate);
            // Links that were missing are added as null entries, and getLink skips those.
            addLink(cover);
            addLink(coverThumbnail);
            addLink(alternate);
            addLink(bookSample);
            addLink(bookOriginal);
            addLink(bookTocCatalog);
            addLink(bookPayInfo);
            addLink(bookBuyHardCopy);
        }
    }

    /**
     * addEmptyChild("author") relies on the override to set author. The second null check covers the
     * case where it did not.
     */
    public void setAuthorName(String name) {
        if (author == null) {
            addEmptyChild("author");
        }
        if (author != null) {
            XmlElement nameElement = author.getChild("name");
            if (nameElement != null) {
                nameElement.setValue(name);
            } else {
                // The name child is created through the author element's own createChild, not this
                // class's override.
                author.createChild("name", name);
            }
        }
    }

    public String getLatestAid() {
        return latestAid != null ? latestAid.getValue() : null;
    }

    public void updateContent(String text) {
        setContent(text);
    }

    public AtomUpdated getUpdated() {
        return updated;
    }

    public void setCoverImageDuration(String value) {
        // The element's name starts with "x", but it is a child element, and the addAttribute
        // filter applies only to attributes.
        XmlElement duration = getChild("x_cover_image_duration");
        if (duration != null) {
            duration.setValue(value);
        } else {
            createChild("x_cover_image_duration", value);
        }
    }

    public XmlElement getContentElement() {
        return content;
    }

    public String getCategoryAttribute(String name) {
        return category != null ? category.getAttributeValue(name, null) : null;
    }

    public AtomAssess getAssess() {
        return assess;
    }

    public void setId(String value) {
        // Updates the id in place, or creates the child through createChild so that hasId() and
        // getId() see it.
        if (id != null) {
            id.setValue(value);
        } else {
            createChild("id", value);
        }
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public void setTitle(String text) {
        // Updates the title in place, or creates the child through createChild so the title field
        // is assigned.
        if (title != null) {
            title.setValue(text);
        } else {
            createChild("title", text);
        }
    }

    public boolean isFlagged() {
        return (flags & FLAG_FLAGGED) != 0;
    }

    public boolean isPending() {
        return (flags & FLAG_PENDING) != 0;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public boolean isMarked() {
        return (flags & FLAG_MARKED) != 0;
    }

    public boolean isLoaded() {
        return (flags & FLAG_LOADED) != 0;
    }

    public boolean isParsed() {
        return (flags & FLAG_PARSED) != 0;
    }

    public boolean isExcluded() {
        return (flags & FLAG_EXCLUDED) != 0;
    }

    // store fields of the subscription list (storage.SubscribeManager, SubscribeCallback)
    long refreshTime;

    int offLevel;

    public long getRefreshTime() {
        return refreshTime;
    }

    public void setRefreshTime(long time) {
        refreshTime = time;
    }

    public int getOffLevel() {
        return offLevel;
    }

    public void setOffLevel(int level) {
        offLevel = level;
    }

    /** A placeholder built from store columns only: not parsed and without links. */
    public boolean isBrief() {
        return !isParsed() && !hasLinks();
    }

    public String getUpdateFreq() {
        return subscribeInfo != null ? subscribeInfo.getUpdateFrequency() : null;
    }

    public String getBookUrl() {
        // Follows the same sample-or-original choice as getBookLink and returns null when neither
        // link exists.
        AtomLink link = getBookLink();
        return link != null ? link.getHref() : null;
    }
}
