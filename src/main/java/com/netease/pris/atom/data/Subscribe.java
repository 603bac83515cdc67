/*
 * Subscribe models one subscription or catalogue entry (a feed, an album, a video, a book or a
 * magazine) and moves it between database rows, feed entries and Android parcels. Cursor
 * constructors each read one fixed column layout: COLUMNS_FULL or COLUMNS_NEWS through the boolean
 * constructor, COLUMNS_CACHE or COLUMNS_BOOK through the three-argument one, and COLUMNS_PREVIEW
 * through the mode constructor. The static read helpers pull a single column without building an
 * object. updateFrom copies an AtomEntry and packs book state into the int flags field with
 * buildFlags. getStatus and readStatus combine those bits with the stored reading progress and the
 * cached book file to produce one status code. writeToParcel and the Parcel constructor share one
 * field order, with book-only blocks gated on the type.
 */
package com.netease.pris.atom.data;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.netease.pris.transaction.RequestManager;
import com.netease.note.core.AccountStatus;
import com.netease.note.core.RequestInfo;
import com.netease.http.cache.CacheManager;
import com.netease.pris.atom.ApiAction;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.AtomLink;
import com.netease.pris.atom.AtomUpdated;
import com.netease.pris.atom.ContentType;
import com.netease.pris.atom.FeedType;
import com.netease.pris.reader.page.ReadingProgress;
import com.netease.pris.protocol.DictionaryLinks;
import com.netease.pris.storage.BookStore;
import com.netease.pris.storage.WeiboAccountStore;
import com.netease.pris.template.TemplateStrings;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Subscribe implements Parcelable {

	// //////////
	// static data

	// values of e_style_main
	private static final int TYPE_NEWS = 0;
	/**
	 * Values stored in e_style_main and held in the type field; updateFrom maps entry types onto
	 * them and getContentType maps them back.
	 */
	private static final int TYPE_ALBUM = 1;
	private static final int TYPE_PIC_NEWS = 2;
	private static final int TYPE_MBLOG = 3;
	private static final int TYPE_ISTYLE = 4;
	private static final int TYPE_FORUM = 5;
	private static final int TYPE_ENGLISH = 6;
	private static final int TYPE_VIDEO = 7;
	private static final int TYPE_BOOK = 8;
	private static final int TYPE_MAGAZINE = 9;
	private static final int TYPE_RSS = 10;
	private static final int TYPE_AUDIO = 11;

	// indices in COLUMNS_FULL
	private static final int COLUMN_ID = 0;
	/**
	 * Each index is a position in COLUMNS_FULL and must move with it; for example, page_url is the
	 * 28th name, so COLUMN_PAGE_URL is 27.
	 */
	private static final int COLUMN_UID = 1;
	private static final int COLUMN_TITLE = 2;
	private static final int COLUMN_CONTENT = 3;
	private static final int COLUMN_IMAGE = 4;
	private static final int COLUMN_IMAGE_THUMB = 5;
	private static final int COLUMN_STYLE = 6;
	private static final int COLUMN_STYLE_MAIN = 7;
	private static final int COLUMN_CUSTOM = 8;
	private static final int COLUMN_CUSTOM_ID = 9;
	private static final int COLUMN_LINK = 10;
	private static final int COLUMN_SUBSCRIBED = 11;
	private static final int COLUMN_STATUS = 12;
	private static final int COLUMN_GROUP = 13;
	private static final int COLUMN_RANK = 14;
	private static final int COLUMN_SUB_COUNT = 15;
	private static final int COLUMN_SUMMARY = 16;
	private static final int COLUMN_UPDATE_FREQ = 17;
	private static final int COLUMN_SEQ = 18;
	private static final int COLUMN_GROUP_NAME = 19;
	private static final int COLUMN_OFFLINE = 20;
	private static final int COLUMN_OFF_LEVEL = 21;
	private static final int COLUMN_LAST_AID = 22;
	private static final int COLUMN_OLD_IMAGE = 23;
	private static final int COLUMN_REFRESH = 24;
	private static final int COLUMN_UPDATED = 25;
	private static final int COLUMN_NEED_UPDATE = 26;
	private static final int COLUMN_PAGE_URL = 27;

	// indices in COLUMNS_NEWS
	private static final int BOOK_COLUMN_ID = 0;
	/**
	 * Positions in COLUMNS_NEWS, the layout read when a cursor method gets book set to true; index
	 * 17 here is b_author, while the same index in COLUMNS_FULL is update_freq.
	 */
	private static final int BOOK_COLUMN_UID = 1;
	private static final int BOOK_COLUMN_TITLE = 2;
	private static final int BOOK_COLUMN_CONTENT = 3;
	private static final int BOOK_COLUMN_IMAGE = 4;
	private static final int BOOK_COLUMN_IMAGE_THUMB = 5;
	private static final int BOOK_COLUMN_STYLE = 6;
	private static final int BOOK_COLUMN_STYLE_MAIN = 7;
	private static final int BOOK_COLUMN_LINK = 8;
	private static final int BOOK_COLUMN_SUBSCRIBED = 9;
	private static final int BOOK_COLUMN_STATUS = 10;
	private static final int BOOK_COLUMN_GROUP = 11;
	private static final int BOOK_COLUMN_RANK = 12;
	private static final int BOOK_COLUMN_SUB_COUNT = 13;
	private static final int BOOK_COLUMN_SUMMARY = 14;
	private static final int BOOK_COLUMN_SEQ = 15;
	private static final int BOOK_COLUMN_GROUP_NAME = 16;
	private static final int BOOK_COLUMN_AUTHOR = 17;
	private static final int BOOK_COLUMN_BOOK_STATE = 18;
	private static final int BOOK_COLUMN_UPDATED = 19;
	private static final int BOOK_COLUMN_REFRESH = 20;
	private static final int BOOK_COLUMN_TRANSLATOR = 21;
	private static final int BOOK_COLUMN_PAGE_URL = 22;
	private static final int BOOK_COLUMN_MIME = 23;
	private static final int BOOK_COLUMN_BUY_HREF = 24;
	private static final int BOOK_COLUMN_PAY_DESC = 25;

	// indices in COLUMNS_PREVIEW
	private static final int PREVIEW_COLUMN_ID = 0;
	/**
	 * Positions in COLUMNS_PREVIEW as read by readFromCursor; status at 19 feeds internalFlags,
	 * not the book flags.
	 */
	private static final int PREVIEW_COLUMN_UID = 1;
	private static final int PREVIEW_COLUMN_TITLE = 2;
	private static final int PREVIEW_COLUMN_CONTENT = 3;
	private static final int PREVIEW_COLUMN_LINK = 4;
	private static final int PREVIEW_COLUMN_IMAGE = 5;
	private static final int PREVIEW_COLUMN_IMAGE_THUMB = 6;
	private static final int PREVIEW_COLUMN_STYLE = 7;
	private static final int PREVIEW_COLUMN_STYLE_MAIN = 8;
	private static final int PREVIEW_COLUMN_RANK = 9;
	private static final int PREVIEW_COLUMN_PREVIEW = 10;
	private static final int PREVIEW_COLUMN_SUBSCRIBE = 11;
	private static final int PREVIEW_COLUMN_SUBSCRIBED = 12;
	private static final int PREVIEW_COLUMN_CUSTOM = 13;
	private static final int PREVIEW_COLUMN_CUSTOM_ID = 14;
	private static final int PREVIEW_COLUMN_BOOK_STATE = 15;
	private static final int PREVIEW_COLUMN_AUTHOR = 16;
	private static final int PREVIEW_COLUMN_CATEGORY = 17;
	private static final int PREVIEW_COLUMN_INFO = 18;
	private static final int PREVIEW_COLUMN_STATUS = 19;
	private static final int PREVIEW_COLUMN_SUB_COUNT = 20;
	private static final int PREVIEW_COLUMN_CUSTOM_HREF = 21;

	// indices in COLUMNS_CACHE
	private static final int CACHE_COLUMN_ID = 0;
	/**
	 * Positions in COLUMNS_CACHE, the shorter non-book layout read by the three-argument
	 * constructor.
	 */
	private static final int CACHE_COLUMN_UID = 1;
	private static final int CACHE_COLUMN_TITLE = 2;
	private static final int CACHE_COLUMN_STYLE = 3;
	private static final int CACHE_COLUMN_STYLE_MAIN = 4;
	private static final int CACHE_COLUMN_LINK = 5;
	private static final int CACHE_COLUMN_LAST_AID = 6;
	private static final int CACHE_COLUMN_SEQ = 7;
	private static final int CACHE_COLUMN_OFFLINE = 8;
	private static final int CACHE_COLUMN_OFF_LEVEL = 9;
	private static final int CACHE_COLUMN_IMAGE = 10;
	private static final int CACHE_COLUMN_IMAGE_THUMB = 11;
	private static final int CACHE_COLUMN_PAGE_URL = 12;
	private static final int CACHE_COLUMN_REFRESH = 13;
	private static final int CACHE_COLUMN_OLD_IMAGE = 14;
	private static final int CACHE_COLUMN_NEED_UPDATE = 15;
	private static final int CACHE_COLUMN_CUSTOM = 16;

	// indices in COLUMNS_BOOK
	private static final int BOOK_CACHE_COLUMN_ID = 0;
	/**
	 * Positions in COLUMNS_BOOK, the short book layout read by the three-argument constructor when
	 * book is true.
	 */
	private static final int BOOK_CACHE_COLUMN_UID = 1;
	private static final int BOOK_CACHE_COLUMN_TITLE = 2;
	private static final int BOOK_CACHE_COLUMN_STYLE = 3;
	private static final int BOOK_CACHE_COLUMN_STYLE_MAIN = 4;
	private static final int BOOK_CACHE_COLUMN_LINK = 5;
	private static final int BOOK_CACHE_COLUMN_SEQ = 6;
	private static final int BOOK_CACHE_COLUMN_BOOK_STATE = 7;
	private static final int BOOK_CACHE_COLUMN_IMAGE = 8;
	private static final int BOOK_CACHE_COLUMN_IMAGE_THUMB = 9;
	private static final int BOOK_CACHE_COLUMN_PAGE_URL = 10;
	private static final int BOOK_CACHE_COLUMN_MIME = 11;
	private static final int BOOK_CACHE_COLUMN_REFRESH = 12;

	// bits of the book flags
	private static final int MASK_BOOK_TYPE = 15;
	/**
	 * The flags field packs the book type into bits 0 to 3 (mask 15) and the supply state into
	 * bits 4 to 7 (mask 240); single flags use bits 8 to 14. For example, book type 2 with supply
	 * state 3 gives 2 | (3 << 4) = 50.
	 */
	private static final int MASK_SUPPLY_STATE = 240;
	private static final int FLAG_256 = 1 << 8;
	private static final int FLAG_512 = 1 << 9;
	private static final int FLAG_1024 = 1 << 10;
	private static final int FLAG_2048 = 1 << 11;
	private static final int FLAG_4096 = 1 << 12;
	private static final int FLAG_8192 = 1 << 13;
	private static final int FLAG_16384 = 1 << 14;

	// cursor mode for COLUMNS_PREVIEW
	private static final int MODE_PREVIEW = 1;

	// internal status bits
	public static final int INTERNAL_FLAG_CUSTOM_CONTENT = 1 << 0;
	/**
	 * INTERNAL_FLAG_BINDABLE, INTERNAL_FLAG_EXPIRED and INTERNAL_FLAG_BOUND are set by
	 * updateBinding and read by getBindingStatus. They live in internalFlags, apart from the book
	 * flags field.
	 */
	public static final int INTERNAL_FLAG_BINDABLE = 1 << 1;
	public static final int INTERNAL_FLAG_EXPIRED = 1 << 2;
	public static final int INTERNAL_FLAG_BOUND = 1 << 3;

	/**
	 * uid given by the title/type/account constructor; isSpecialId tests it, and getStyleFlags
	 * returns STYLE_SPECIAL for it when the type falls to the default case.
	 */
	public static final String SPECIAL_ID = "-2";
	// style main
	public static final int STYLE_ARTICLE = FLAG_256;
	/**
	 * getStyleFlags computes these style bits from type. They share numeric values with the book
	 * bits (STYLE_BOOK equals FLAG_4096), but they are returned, not stored in flags.
	 */
	public static final int STYLE_IMAGE = FLAG_512;
	public static final int STYLE_MBLOG = FLAG_1024;
	public static final int STYLE_VIDEO_AUDIO = FLAG_2048;
	public static final int STYLE_BOOK = FLAG_4096;
	public static final int STYLE_SPECIAL = FLAG_8192;

	/**
	 * The order of these names is the contract for the COLUMN_ indices; inserting a name shifts
	 * every index after it.
	 */
	public static String[] COLUMNS_FULL = new String[] { "_id", "uid", "title",
			"content", "img", "img_thumb", "e_style", "e_style_main",
			"custom", "custom_id", "link", "subscribed", "status", "gp",
			"rank", "sub_count", "summary", "update_freq", "seq", "gp_name",
			"offline", "off_level", "lastaid", "old_img", "refresh",
			"updated", "need_update", "page_url" };

	/**
	 * Book layout matching the BOOK_COLUMN_ indices; it has no custom or custom_id column, so rows
	 * read through it keep a null account type.
	 */
	public static String[] COLUMNS_NEWS = new String[] { "_id", "uid", "title",
			"content", "img", "img_thumb", "e_style", "e_style_main", "link",
			"subscribed", "status", "gp", "rank", "sub_count", "summary",
			"seq", "gp_name", "b_author", "book_state", "updated", "refresh",
			"translator", "page_url", "mime", "buyhref", "paydesc" };

	/**
	 * Preview layout matching the PREVIEW_COLUMN_ indices.
	 */
	public static String[] COLUMNS_PREVIEW = new String[] { "_id", "uid",
			"title", "content", "link", "img", "img_thumb", "e_style",
			"e_style_main", "rank", "preview", "subscribe", "subscribed",
			"custom", "custom_id", "b_state", "b_author", "b_category",
			"b_info", "status", "sub_count", "custom_href" };

	/**
	 * Cache layout matching the CACHE_COLUMN_ indices.
	 */
	public static String[] COLUMNS_CACHE = new String[] { "_id", "uid", "title",
			"e_style", "e_style_main", "link", "lastaid", "seq", "offline",
			"off_level", "img", "img_thumb", "page_url", "refresh", "old_img",
			"need_update", "custom" };

	/**
	 * Book cache layout matching the BOOK_CACHE_COLUMN_ indices.
	 */
	public static String[] COLUMNS_BOOK = new String[] { "_id", "uid", "title",
			"e_style", "e_style_main", "link", "seq", "book_state", "img",
			"img_thumb", "page_url", "mime", "refresh" };

	/**
	 * Android reads this static field to recreate Subscribe instances from a Parcel.
	 */
	public static final Parcelable.Creator CREATOR = new SubscribeCreator();

	// data
	private int internalFlags;

	/**
	 * JSON text of the form {"dinfo":[...]} that mirrors the dinfo array. getDInfoArray and
	 * toJsonDInfo each fill whichever one is missing from the other.
	 */
	private String dinfoJson;

	private String[] dinfo;

	/**
	 * The _id of the source row; it stays 0 for objects built from a uid, title or AtomEntry.
	 */
	private int rowId;

	private String uid;

	private String title;

	private String content;

	private String image;

	private String imageThumb;

	private String eStyle;

	/**
	 * One of the TYPE_ values. isBook, getStyleFlags, getContentType and the parcel layout all
	 * branch on it.
	 */
	private int type;

	private String link;

	private float rank;

	private int subCount;

	private String summary;

	/**
	 * Milliseconds from the updated column or from the entry's AtomUpdated date; updateFrom leaves
	 * the old value when the entry has no date.
	 */
	private long updateDate;

	private boolean subscribed;

	private int seq;

	/**
	 * Taken from the refresh column or the entry refresh time; setUpdateTime can overwrite it.
	 */
	private long updateTime;

	private String bookAuthor;

	/**
	 * Packed book state, laid out as described at MASK_BOOK_TYPE; it is filled from book_state,
	 * b_state or buildFlags and replaced whole by setFlags.
	 */
	private int flags;

	private String bookTranslator;

	private String pageUrl;

	private String bookMime;

	private String buyHref;

	private String payDescription;

	/**
	 * The cursor constructors set this to true, the preview layout reads it from the subscribe
	 * column, and updateFrom takes it from the entry; isDisplayable needs it false.
	 */
	private boolean subscribable;

	/**
	 * Raw account-type string; parseAccountType turns it into a FeedType each time it is queried.
	 */
	private String accountType;

	private String accountName;

	private String lastAid;

	private boolean needUpdate;

	private String updateFreq;

	private boolean offline;

	private int offLevel;

	private String oldImage;

	private String accountToken;

	/**
	 * Taken from the preview column or from the entry's ESubPreview link.
	 */
	private String subscribeLink;

	/**
	 * Set true only by updateFrom; parcels carry it, and the cursor constructors leave it false.
	 */
	private boolean ready;

	private String commentUrl;

	private String extraInfo;

	private String extraLink;

	private String relatedUrl;

	private String bookDetailUrl;

	private String authorProfile;

	private String bookSource;

	private String bookLanguage;

	private int bookChapters;

	private int bookPages;

	private int bookWords;

	private int bookPrice;

	private String bookCategory;

	private String bookUrl;

	private String bookIsbn;

	private long bookReleaseTime;

	private String bookPreviewHref;

	private String bookPreviewMime;

	/**
	 * Only MODE_PREVIEW fills fields. Any other mode returns an object with every field at its
	 * Java default, including type 0 and a null uid.
	 */
	public Subscribe(Cursor c, int mode) {
		switch (mode) {
		case MODE_PREVIEW:
			readFromCursor(c);
			break;
		default:
			break;
		}
	}

	/**
	 * With book set, the cursor must be positioned on a COLUMNS_NEWS row; otherwise it must be on
	 * a COLUMNS_FULL row. Fields missing from the chosen layout keep their defaults, and
	 * subscribable is forced true for both.
	 */
	public Subscribe(Cursor c, boolean book) {
		if (book) {
			rowId = c.getInt(BOOK_COLUMN_ID);
			uid = c.getString(BOOK_COLUMN_UID);
			title = c.getString(BOOK_COLUMN_TITLE);
			content = c.getString(BOOK_COLUMN_CONTENT);
			image = c.getString(BOOK_COLUMN_IMAGE);
			imageThumb = c.getString(BOOK_COLUMN_IMAGE_THUMB);
			eStyle = c.getString(BOOK_COLUMN_STYLE);
			type = c.getInt(BOOK_COLUMN_STYLE_MAIN);
			link = c.getString(BOOK_COLUMN_LINK);
			rank = c.getFloat(BOOK_COLUMN_RANK);
			subCount = c.getInt(BOOK_COLUMN_SUB_COUNT);
			summary = c.getString(BOOK_COLUMN_SUMMARY);
			updateDate = c.getLong(BOOK_COLUMN_UPDATED);
			// The subscribed column holds an int, and any non-zero value counts as subscribed.
			subscribed = c.getInt(BOOK_COLUMN_SUBSCRIBED) != 0;
			seq = c.getInt(BOOK_COLUMN_SEQ);
			updateTime = c.getLong(BOOK_COLUMN_REFRESH);
			bookAuthor = c.getString(BOOK_COLUMN_AUTHOR);
			flags = c.getInt(BOOK_COLUMN_BOOK_STATE);
			bookTranslator = c.getString(BOOK_COLUMN_TRANSLATOR);
			pageUrl = c.getString(BOOK_COLUMN_PAGE_URL);
			bookMime = c.getString(BOOK_COLUMN_MIME);
			buyHref = c.getString(BOOK_COLUMN_BUY_HREF);
			payDescription = c.getString(BOOK_COLUMN_PAY_DESC);
		} else {
			rowId = c.getInt(COLUMN_ID);
			uid = c.getString(COLUMN_UID);
			title = c.getString(COLUMN_TITLE);
			content = c.getString(COLUMN_CONTENT);
			image = c.getString(COLUMN_IMAGE);
			imageThumb = c.getString(COLUMN_IMAGE_THUMB);
			eStyle = c.getString(COLUMN_STYLE);
			type = c.getInt(COLUMN_STYLE_MAIN);
			accountType = c.getString(COLUMN_CUSTOM);
			accountName = c.getString(COLUMN_CUSTOM_ID);
			link = c.getString(COLUMN_LINK);
			rank = c.getFloat(COLUMN_RANK);
			subCount = c.getInt(COLUMN_SUB_COUNT);
			summary = c.getString(COLUMN_SUMMARY);
			lastAid = c.getString(COLUMN_LAST_AID);
			updateDate = c.getLong(COLUMN_UPDATED);
			subscribed = c.getInt(COLUMN_SUBSCRIBED) != 0;
			needUpdate = c.getInt(COLUMN_NEED_UPDATE) != 0;
			updateFreq = c.getString(COLUMN_UPDATE_FREQ);
			seq = c.getInt(COLUMN_SEQ);
			offline = c.getInt(COLUMN_OFFLINE) != 0;
			offLevel = c.getInt(COLUMN_OFF_LEVEL);
			oldImage = c.getString(COLUMN_OLD_IMAGE);
			updateTime = c.getLong(COLUMN_REFRESH);
			pageUrl = c.getString(COLUMN_PAGE_URL);
		}
		subscribable = true;
	}

	/**
	 * The third argument is never read; only book chooses between COLUMNS_BOOK and COLUMNS_CACHE.
	 * Both branches end with subscribed and subscribable forced true, whatever the row holds.
	 */
	public Subscribe(Cursor cursor, boolean book, boolean bookCacheInfoMode) {
		if (book) {
			rowId = cursor.getInt(BOOK_CACHE_COLUMN_ID);
			uid = cursor.getString(BOOK_CACHE_COLUMN_UID);
			title = cursor.getString(BOOK_CACHE_COLUMN_TITLE);
			eStyle = cursor.getString(BOOK_CACHE_COLUMN_STYLE);
			type = cursor.getInt(BOOK_CACHE_COLUMN_STYLE_MAIN);
			link = cursor.getString(BOOK_CACHE_COLUMN_LINK);
			seq = cursor.getInt(BOOK_CACHE_COLUMN_SEQ);
			flags = cursor.getInt(BOOK_CACHE_COLUMN_BOOK_STATE);
			image = cursor.getString(BOOK_CACHE_COLUMN_IMAGE);
			imageThumb = cursor.getString(BOOK_CACHE_COLUMN_IMAGE_THUMB);
			pageUrl = cursor.getString(BOOK_CACHE_COLUMN_PAGE_URL);
			bookMime = cursor.getString(BOOK_CACHE_COLUMN_MIME);
			updateTime = cursor.getLong(BOOK_CACHE_COLUMN_REFRESH);
		} else {
			rowId = cursor.getInt(CACHE_COLUMN_ID);
			uid = cursor.getString(CACHE_COLUMN_UID);
			title = cursor.getString(CACHE_COLUMN_TITLE);
			eStyle = cursor.getString(CACHE_COLUMN_STYLE);
			type = cursor.getInt(CACHE_COLUMN_STYLE_MAIN);
			link = cursor.getString(CACHE_COLUMN_LINK);
			lastAid = cursor.getString(CACHE_COLUMN_LAST_AID);
			seq = cursor.getInt(CACHE_COLUMN_SEQ);
			offline = (cursor.getInt(CACHE_COLUMN_OFFLINE) != 0);
			offLevel = cursor.getInt(CACHE_COLUMN_OFF_LEVEL);
			image = cursor.getString(CACHE_COLUMN_IMAGE);
			imageThumb = cursor.getString(CACHE_COLUMN_IMAGE_THUMB);
			pageUrl = cursor.getString(CACHE_COLUMN_PAGE_URL);
			updateTime = cursor.getLong(CACHE_COLUMN_REFRESH);
			oldImage = cursor.getString(CACHE_COLUMN_OLD_IMAGE);
			needUpdate = (cursor.getInt(CACHE_COLUMN_NEED_UPDATE) != 0);
			accountType = cursor.getString(CACHE_COLUMN_CUSTOM);
		}
		subscribed = true;
		subscribable = true;
	}

	/**
	 * Reads must follow exactly the order writeToParcel writes, or every later field shifts. type
	 * is read before either isBook check, so the reader skips the same book blocks the writer
	 * skipped. internalFlags, dinfo and dinfoJson are not parcelled and come back cleared; for
	 * non-books, pageUrl and authorProfile are also lost.
	 */
	public Subscribe(Parcel parcel) {
		rowId = parcel.readInt();
		uid = parcel.readString();
		title = parcel.readString();
		content = parcel.readString();
		image = parcel.readString();
		imageThumb = parcel.readString();
		eStyle = parcel.readString();
		type = parcel.readInt();
		accountType = parcel.readString();
		accountName = parcel.readString();
		accountToken = parcel.readString();
		link = parcel.readString();
		rank = parcel.readFloat();
		subCount = parcel.readInt();
		summary = parcel.readString();
		updateFreq = parcel.readString();
		lastAid = parcel.readString();
		updateDate = parcel.readLong();
		subscribed = readBoolean(parcel);
		needUpdate = readBoolean(parcel);
		seq = parcel.readInt();
		offline = readBoolean(parcel);
		offLevel = parcel.readInt();
		oldImage = parcel.readString();
		updateTime = parcel.readLong();

		// First book-only block; for a book type it holds the packed flags, mime and purchase
		// fields.
		if (isBook()) {

			bookAuthor = parcel.readString();
			flags = parcel.readInt();
			bookTranslator = parcel.readString();
			pageUrl = parcel.readString();
			bookMime = parcel.readString();
			buyHref = parcel.readString();
			payDescription = parcel.readString();
		}
		// These fields are parcelled for every type, between the two book blocks.
		subscribeLink = parcel.readString();

		ready = readBoolean(parcel);
		subscribable = readBoolean(parcel);
		commentUrl = parcel.readString();
		extraInfo = parcel.readString();
		extraLink = parcel.readString();
		relatedUrl = parcel.readString();

		// Second book-only block, holding the detail fields set by updateFrom.
		if (isBook()) {
			bookDetailUrl = parcel.readString();
			authorProfile = parcel.readString();
			bookSource = parcel.readString();
			bookLanguage = parcel.readString();
			bookChapters = parcel.readInt();
			bookPages = parcel.readInt();
			bookWords = parcel.readInt();
			bookPrice = parcel.readInt();
			bookCategory = parcel.readString();
			bookUrl = parcel.readString();
			bookIsbn = parcel.readString();
			bookReleaseTime = parcel.readLong();
			bookPreviewHref = parcel.readString();
			bookPreviewMime = parcel.readString();
		}
	}

	/**
	 * updateFrom fills the shared fields first. seq, offline, offLevel, oldImage, updateTime and
	 * subscribeLink are set only here, so a later updateFrom call leaves them unchanged.
	 */
	public Subscribe(AtomEntry entry) {
		updateFrom(entry);
		this.seq = entry.getSortIndex();
		this.offline = entry.isPending();
		this.offLevel = entry.getOffLevel();
		this.oldImage = entry.getCoverImageUrl();
		this.updateTime = entry.getRefreshTime();
		this.subscribeLink = entry
				.getLinkHref(ApiAction.ESubPreview);
	}

	/**
	 * accountType is FeedType.Normal.name(). That name matches none of the lower-case strings in
	 * parseAccountType, so it falls through to Normal and hasAccount returns false.
	 */
	public Subscribe(String uid) {
		this.uid = uid;
		accountType = FeedType.Normal.name();
	}

	public Subscribe(String uid, int type) {
		this.uid = uid;
		this.type = type;
		accountType = FeedType.Normal.name();
	}

	/**
	 * The uid becomes SPECIAL_ID, so isSpecialId is true; getStyleFlags reports STYLE_SPECIAL only
	 * if type falls to its default case.
	 */
	public Subscribe(String title, int type, String accountType) {
		uid = SPECIAL_ID;
		this.title = title;
		this.type = type;
		this.accountType = accountType;
	}

	public Subscribe(String uid, String title) {
		this.uid = uid;
		this.title = title;
		accountType = FeedType.Normal.name();
	}

	/**
	 * Case-sensitive exact match against six lower-case strings. Null, empty or any other text
	 * gives Normal; for example, "RSS" in capitals gives Normal, not RSS.
	 */
	private static FeedType parseAccountType(String type) {
		FeedType accountType = FeedType.Normal;
		if (TextUtils.isEmpty(type)) {
			accountType = FeedType.Normal;
		} else {
			if (type.equals("sinamblog")) {
				accountType = FeedType.SinaMblog;
			} else if (type.equals("neteasemblog")) {
				accountType = FeedType.NetEaseMblog;
			} else if (type.equals("qqzone")) {
				accountType = FeedType.QQZone;
			} else if (type.equals("youdaoreader")) {
				accountType = FeedType.YoudaoReader;
			} else if (type.equals("googlereader")) {
				accountType = FeedType.GoogleReader;
			} else if (type.equals("rss")) {
				accountType = FeedType.RSS;
			}
		}
		return accountType;
	}

	/**
	 * Index 17 is update_freq only in COLUMNS_FULL; on a COLUMNS_NEWS cursor the same index is
	 * b_author.
	 */
	public static String readUpdateFreq(Cursor cursor) {
		return cursor.getString(COLUMN_UPDATE_FREQ);
	}

	/**
	 * Index 17 is b_author only in COLUMNS_NEWS, which is the mirror case of readUpdateFreq.
	 */
	public static String readBookAuthor(Cursor cursor) {
		return cursor.getString(BOOK_COLUMN_AUTHOR);
	}

	/**
	 * The single-column helpers that follow pick the COLUMNS_NEWS index when book is set and the
	 * COLUMNS_FULL index otherwise, without building an object; uid and title share indices 1 and
	 * 2 in both layouts.
	 */
	public static String readUid(Cursor cursor, boolean book) {
		if (book) {
			return cursor.getString(BOOK_COLUMN_UID);
		} else {
			return cursor.getString(COLUMN_UID);
		}
	}

	public static String readTitle(Cursor cursor, boolean book) {
		if (book) {
			return cursor.getString(BOOK_COLUMN_TITLE);
		} else {
			return cursor.getString(COLUMN_TITLE);
		}
	}

	public static String readContent(Cursor cursor, boolean book) {
		if (book) {
			return cursor.getString(BOOK_COLUMN_CONTENT);
		} else {
			return cursor.getString(COLUMN_CONTENT);
		}
	}

	/**
	 * Books pass through the cover-url transform and other rows through the square-url one, the
	 * same choice getDisplayImage makes from the style bits.
	 */
	public static String readImage(Cursor cursor, boolean book) {
		if (book) {
			return TemplateStrings.toCoverUrl(cursor.getString(BOOK_COLUMN_IMAGE));
		} else {
			return TemplateStrings.toSquareUrl(cursor.getString(COLUMN_IMAGE));
		}
	}

	/**
	 * Same body as readImage, with the same per-layout transform.
	 */
	public static String readImageUrl(Cursor cursor, boolean book) {
		if (book) {
			return TemplateStrings.toCoverUrl(cursor.getString(BOOK_COLUMN_IMAGE));
		} else {
			return TemplateStrings.toSquareUrl(cursor.getString(COLUMN_IMAGE));
		}
	}

	public static String readImageThumb(Cursor cursor, boolean book) {
		if (book) {
			return TemplateStrings.toCoverUrl(cursor.getString(BOOK_COLUMN_IMAGE_THUMB));
		} else {
			// Non-book thumbnails are returned as stored, without toSquareUrl, unlike readImage.
			return cursor.getString(COLUMN_IMAGE_THUMB);
		}
	}

	/**
	 * Returns the raw TYPE_ value, which callers can compare with getType.
	 */
	public static int readEStyleMain(Cursor cursor, boolean book) {
		if (book) {
			return cursor.getInt(BOOK_COLUMN_STYLE_MAIN);
		} else {
			return cursor.getInt(COLUMN_STYLE_MAIN);
		}
	}

	public static float readRank(Cursor cursor, boolean book) {
		if (book) {
			return cursor.getFloat(BOOK_COLUMN_RANK);
		} else {
			return cursor.getFloat(COLUMN_RANK);
		}
	}

	public static int readSubCount(Cursor cursor, boolean book) {
		if (book) {
			return cursor.getInt(BOOK_COLUMN_SUB_COUNT);
		} else {
			return cursor.getInt(COLUMN_SUB_COUNT);
		}
	}

	public static String readLink(Cursor cursor, boolean book) {
		if (book) {
			return cursor.getString(BOOK_COLUMN_LINK);
		} else {
			return cursor.getString(COLUMN_LINK);
		}
	}

	public static String readSummary(Cursor cursor, boolean book) {
		if (book) {
			return cursor.getString(BOOK_COLUMN_SUMMARY);
		} else {
			return cursor.getString(COLUMN_SUMMARY);
		}
	}

	public static int readSeq(Cursor cursor, boolean book) {
		if (book) {
			return cursor.getInt(BOOK_COLUMN_SEQ);
		} else {
			return cursor.getInt(COLUMN_SEQ);
		}
	}

	/**
	 * Reads index 8 whatever book is; that index is custom only in COLUMNS_FULL, and in
	 * COLUMNS_NEWS it is link.
	 */
	public static FeedType readAccountType(Cursor cursor, boolean book) {
		return parseAccountType(cursor.getString(COLUMN_CUSTOM));
	}

	/**
	 * Tests the same bit on the COLUMNS_NEWS book_state column that isCustomFlag tests on the
	 * field.
	 */
	private static boolean hasCustomFlag(Cursor c) {
		return (c.getInt(BOOK_COLUMN_BOOK_STATE) & FLAG_8192) != 0;
	}

	/**
	 * Tests the same bit on book_state that isDefaultFlag tests on the field.
	 */
	private static boolean hasDefaultFlag(Cursor c) {
		return (c.getInt(BOOK_COLUMN_BOOK_STATE) & FLAG_16384) != 0;
	}

	private static boolean readSubscribed(Cursor c) {
		return c.getInt(BOOK_COLUMN_SUBSCRIBED) != 0;
	}

	private static String readMime(Cursor c) {
		return c.getString(BOOK_COLUMN_MIME);
	}

	/**
	 * Packs entry state into the flag layout, and each shift is masked. Example: fee type 3,
	 * status 2, purchase state 1 and score 0 give 3 | 32 | 256 = 291. Fee type 17 keeps only 17 &
	 * 15 = 1, and purchase state 2 shifts to 512, which the mask turns into 0.
	 */
	public static int buildFlags(AtomEntry entry) {
		int flags = 0;
		flags |= (entry.getBookFeeType() & MASK_BOOK_TYPE);
		flags |= ((entry.getBookStatus() << 4) & MASK_SUPPLY_STATE);
		flags |= ((entry.getBookPurchaseState() << 8) & FLAG_256);
		flags |= ((entry.getBookScore() << 9) & FLAG_512);
		// Download bits are added only for subscribed entries: download state 2 sets FLAG_2048,
		// state 8 sets FLAG_4096, and any other state sets neither. FLAG_1024, FLAG_8192 and
		// FLAG_16384 are never set here.
		if (entry.isSubscribed()) {
			switch (entry.getDownloadState()) {
			case 2:
				flags |= FLAG_2048;
				break;
			case 8:
				flags |= FLAG_4096;
				break;
			default:
				break;
			}

		}
		return flags;
	}

	// book status read from a COLUMNS_NEWS cursor, same codes as getStatus()
	public static short readStatus(Cursor cursor) {
		// Same decision chain as getStatus, but every input comes from the cursor row; the uid and
		// mime are read through the book indices, so the cursor must use COLUMNS_NEWS.
		int status = 1;
		if (hasDefaultFlag(cursor)) {
			status = 32;
		} else if (hasCustomFlag(cursor)) {
			status = 16;
		} else if (readSubscribed(cursor)) {
			// Looks up the stored reading progress through the RequestManager singleton, so it
			// depends on that instance having a context and an account.
			ReadingProgress progress = BookStore.getBookRecord(RequestManager.getInstance().getContext(),
					RequestManager.getInstance().getUserAccountOrDefault(), readUid(cursor, true));
			if (progress != null) {
				if (progress.percent == -1.0F) {
					status = 4;
				} else if (progress.percent > 0.0F && progress.percent < 100.0F) {
					status = 64;
				} else {
					String ext = DictionaryLinks.extensionForMimeType(readMime(cursor));
					String cachePath = CacheManager.getUserBookDir()
							+ readUid(cursor, true) + ext;
					File f = new File(cachePath);
					// Flags are read from the book_state column, not from a field, because no
					// object exists here.
					int flags = cursor.getInt(BOOK_COLUMN_BOOK_STATE);
					if (f.exists() && f.length() != 0L && progress.percent == 100.0F
							&& (flags & FLAG_4096) == 0) {
						if ((flags & FLAG_2048) != 0) {
							status = 2;
						}
					} else {
						status = 8;
					}
				}
			} else {
				status = 128;
			}
		}
		return (short) status;
	}

	/**
	 * Fills from a COLUMNS_PREVIEW row. rank is read as a double and narrowed to float. The status
	 * column goes into internalFlags, so it drives getBindingStatus and isCustomContent.
	 */
	private void readFromCursor(Cursor cursor) {

		rowId = cursor.getInt(PREVIEW_COLUMN_ID);
		uid = cursor.getString(PREVIEW_COLUMN_UID);
		title = cursor.getString(PREVIEW_COLUMN_TITLE);
		content = cursor.getString(PREVIEW_COLUMN_CONTENT);
		link = cursor.getString(PREVIEW_COLUMN_LINK);
		image = cursor.getString(PREVIEW_COLUMN_IMAGE);
		imageThumb = cursor.getString(PREVIEW_COLUMN_IMAGE_THUMB);
		rank = (float) cursor.getDouble(PREVIEW_COLUMN_RANK);
		eStyle = cursor.getString(PREVIEW_COLUMN_STYLE);
		type = cursor.getInt(PREVIEW_COLUMN_STYLE_MAIN);
		subscribeLink = cursor.getString(PREVIEW_COLUMN_PREVIEW);
		subscribable = cursor.getInt(PREVIEW_COLUMN_SUBSCRIBE) != 0;
		subscribed = cursor.getInt(PREVIEW_COLUMN_SUBSCRIBED) != 0;
		dinfoJson = cursor.getString(PREVIEW_COLUMN_INFO);
		internalFlags = cursor.getInt(PREVIEW_COLUMN_STATUS);
		subCount = cursor.getInt(PREVIEW_COLUMN_SUB_COUNT);
		// isBook reads the type set just above, so the style_main read must stay before this
		// branch. Books take flags, author and category; other rows take the account fields.
		if (isBook()) {
			flags = cursor.getInt(PREVIEW_COLUMN_BOOK_STATE);
			bookAuthor = cursor.getString(PREVIEW_COLUMN_AUTHOR);
			bookCategory = cursor.getString(PREVIEW_COLUMN_CATEGORY);
		} else {
			accountType = cursor.getString(PREVIEW_COLUMN_CUSTOM);
			accountName = cursor.getString(PREVIEW_COLUMN_CUSTOM_ID);
			accountToken = cursor.getString(PREVIEW_COLUMN_CUSTOM_HREF);
		}
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	/**
	 * True only for entries that cannot be subscribed but have a non-empty link.
	 */
	public boolean isDisplayable() {
		return !isSubscribable() && !TextUtils.isEmpty(getLink());
	}

	public boolean isSubscribed() {
		return subscribed;
	}

	public boolean isNeedUpdate() {
		return needUpdate;
	}

	public int getSeq() {
		return seq;
	}

	public boolean isOffline() {
		return offline;
	}

	public int getOffLevel() {
		return offLevel;
	}

	/**
	 * Picks the cover or square transform from the style bits, as getDisplayImage does.
	 */
	public String getOldImage() {
		if (isBookStyle()) {
			return TemplateStrings.toCoverUrl(oldImage);
		}
		return TemplateStrings.toSquareUrl(oldImage);
	}

	public long getUpdateTime() {
		return updateTime;
	}

	/**
	 * True for TYPE_BOOK and TYPE_MAGAZINE only; both operands are evaluated because of the
	 * non-short-circuit |.
	 */
	public boolean isBook() {
		return isBookType() | isMagazine();
	}

	public boolean isBookType() {
		return type == TYPE_BOOK;
	}

	public boolean isMagazine() {
		return type == TYPE_MAGAZINE;
	}

	/**
	 * Maps type to exactly one public style bit. The is...Style helpers below test these bits, so
	 * moving a type between cases changes all of them. Book and magazine share STYLE_BOOK here,
	 * matching isBook().
	 */
	public int getStyleFlags() {
		int flags = 0;
		switch (type) {
		case TYPE_ALBUM:
		case TYPE_ISTYLE:
			flags |= STYLE_IMAGE;
			break;
		case TYPE_MBLOG:
			flags |= STYLE_MBLOG;
			break;

		case TYPE_BOOK:
		case TYPE_MAGAZINE:
			flags |= STYLE_BOOK;
			break;

		case TYPE_VIDEO:
		case TYPE_AUDIO:
			flags |= STYLE_VIDEO_AUDIO;
			break;

		default:
			// uid must be non-null whenever type falls to this branch. Only the uid "-2" gets
			// STYLE_SPECIAL. Every other unmatched type, including TYPE_NEWS, TYPE_PIC_NEWS,
			// TYPE_FORUM, TYPE_ENGLISH and TYPE_RSS, gets the 256 style.
			if (uid.length() < 3 && SPECIAL_ID.equals(uid)) {
				flags |= STYLE_SPECIAL;
			} else {
				flags |= STYLE_ARTICLE;
			}
			break;
		}
		return flags;
	}

	/**
	 * Each of these style tests recomputes getStyleFlags from type, so they follow any change to
	 * type at once.
	 */
	public boolean isVideoOrAudio() {
		return (getStyleFlags() & STYLE_VIDEO_AUDIO) != 0;
	}

	public boolean isImageStyle() {
		return (getStyleFlags() & STYLE_IMAGE) != 0;

	}

	public boolean isMBlogStyle() {
		return (getStyleFlags() & STYLE_MBLOG) != 0;
	}

	public boolean isBookStyle() {
		return (getStyleFlags() & STYLE_BOOK) != 0;
	}

	/**
	 * Unlike getStyleFlags, this ignores type; for example, uid "-2" with TYPE_BOOK is special
	 * here but has STYLE_BOOK style.
	 */
	public boolean isSpecialId() {
		return SPECIAL_ID.equals(uid);
	}

	public String getBookAuthor() {
		return bookAuthor;
	}

	public String getBookTranslator() {
		return bookTranslator;
	}

	/**
	 * Parses dinfoJson once and caches the array in dinfo; later calls return that same array.
	 * Malformed JSON is swallowed, leaving dinfo null, so the parse is retried on the next call.
	 */
	public String[] getDInfoArray() {
		if (dinfo == null && dinfoJson != null && dinfoJson.length() > 0) {
			try {
				JSONObject obj = new JSONObject(dinfoJson);
				JSONArray array = obj.optJSONArray("dinfo");
				String[] data = new String[array.length()];
				for (int i = 0; i < data.length; ++i) {
					data[i] = array.optString(i);
				}
				dinfo = data;
			} catch (JSONException e) {
			}
		}
		return dinfo;
	}

	/**
	 * Builds JSON only when none exists. For example, dinfo {"a","b"} becomes {"dinfo":["a","b"]}.
	 * Callers that change dinfo must clear dinfoJson first, as updateFrom does.
	 */
	public String toJsonDInfo() {
		if (dinfoJson == null && dinfo != null) {
			try {
				JSONObject obj = new JSONObject();
				JSONArray array = new JSONArray();
				for (int i = 0; i < dinfo.length; ++i) {
					array.put(dinfo[i]);
				}
				obj.put("dinfo", array);
				dinfoJson = obj.toString();
			} catch (JSONException e) {
			}
		}
		return dinfoJson;
	}

	public int getFlags() {
		return flags;
	}

	/**
	 * Extracts bits 4 to 7. For example, flags 50 gives (50 & 240) >> 4 = 3.
	 */
	private int getFlagGroup() {
		return (flags & MASK_SUPPLY_STATE) >> 4;
	}

	// 32/16: flagged, 128: no reading record, 4: progress -1,
	// 64: partly read, 8: file missing or needs update, 2/1: ready
	public short getStatus() {
		// A flag bit wins before progress is consulted, with the default flag first. An unflagged,
		// unsubscribed book stays at 1. For progress 100 with a non-empty cached file and
		// FLAG_4096 clear, the result is 2 if FLAG_2048 is set and 1 if not. Progress 0 or 100
		// with a missing or empty file, or with FLAG_4096 set, gives 8.
		int status = 1;
		if (isDefaultFlag()) {
			status = 32;
		} else if (isCustomFlag()) {
			status = 16;
		} else if (isSubscribed()) {
			ReadingProgress progress = BookStore.getBookRecord(RequestManager.getInstance().getContext(),
					RequestManager.getInstance().getUserAccountOrDefault(), getUid());
			if (progress != null) {
				if (progress.percent == -1.0F) {
					status = 4;
				} else if (progress.percent > 0.0F && progress.percent < 100.0F) {
					status = 64;
				} else {
					// The cached file path is the user book directory plus the uid plus the
					// extension derived from the book mime.
					String ext = DictionaryLinks.extensionForMimeType(getBookMime());
					String cachePath = CacheManager.getUserBookDir() + getUid() + ext;
					File f = new File(cachePath);
					if (f.exists() && f.length() != 0L && progress.percent == 100.0F
							&& (flags & FLAG_4096) == 0) {
						if ((flags & FLAG_2048) != 0) {
							status = 2;
						}
					} else {
						status = 8;
					}
				}
			} else {
				status = 128;
			}
		}
		return (short) status;
	}

	/**
	 * Clears both download bits that getStatus reads; afterwards a fully read, cached book reports
	 * 1 instead of 2.
	 */
	public void clearDownloadFlags() {
		flags &= ~(FLAG_2048 | FLAG_4096);
	}

	/**
	 * Low nibble only; 0 means no type, as tested by hasBookType.
	 */
	public int getBookType() {
		return flags & MASK_BOOK_TYPE;
	}

	public boolean hasBookType() {
		return getBookType() != 0;
	}

	public String getUid() {
		return uid;
	}

	/**
	 * Booleans take one byte in the parcel, and readBoolean treats any non-zero byte as true.
	 */
	private void writeBoolean(Parcel parcel, boolean bool) {
		parcel.writeByte(bool ? (byte) 1 : (byte) 0);
	}

	private boolean readBoolean(Parcel parcel) {
		return parcel.readByte() != 0;
	}

	/**
	 * 0 means the parcel holds no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Overwrites the shared fields from the entry, and writes the book fields only for book types,
	 * so a non-book keeps its previous book values. updateDate, bookMime, buyHref and the preview
	 * link are kept when the entry lacks them.
	 */
	public void updateFrom(AtomEntry entry) {
		uid = entry.getId();
		title = entry.getTitle();
		content = entry.getContent();
		image = entry.getLinkHref(ApiAction.EConver);
		imageThumb = entry
				.getLinkHref(ApiAction.EConverThumbnail);
		eStyle = entry.getEntryStatus();
		// Sets type before the isBook checks below; any entry type not listed becomes TYPE_NEWS.
		switch (entry.getEntryType()) {
		case EAlbum:
			type = TYPE_ALBUM;
			break;
		case EPIC_News:
			type = TYPE_PIC_NEWS;
			break;
		case EVideo:
			type = TYPE_VIDEO;
			break;
		case EAudio:
			type = TYPE_AUDIO;
			break;
		case EMBlog:
			type = TYPE_MBLOG;
			break;
		case ERss:
			type = TYPE_RSS;
			break;
		case EIStyle:
			type = TYPE_ISTYLE;
			break;
		case EForum:
			type = TYPE_FORUM;
			break;
		case EEnglish:
			type = TYPE_ENGLISH;
			break;
		case EBook:
			type = TYPE_BOOK;
			break;
		case EMagazine:
			type = TYPE_MAGAZINE;
			break;
		default:
			type = TYPE_NEWS;
			break;
		}
		accountType = entry.getCustomizationTypeName();
		accountName = entry.getCustomizationId();
		accountToken = entry.getCustomizationSubHref();
		link = entry.getLinkHref(ApiAction.EAlernate);
		rank = (float) entry.getRankingRating();
		subCount = entry.getSubscribeCount();
		summary = entry.getSummary();
		updateFreq = entry.getUpdateFreq();
		lastAid = entry.getLatestAid();
		AtomUpdated updated = entry.getUpdated();
		if (updated != null && updated.getDate() != null) {
			updateDate = updated.getDate().getTime();
		}
		subscribed = entry.isSubscribed();
		needUpdate = entry.isFlagged();
		// Clearing the JSON first makes toJsonDInfo rebuild it from the new dinfo; without this,
		// the old JSON would stay and disagree with the array.
		dinfoJson = null;
		dinfo = entry.getTopInfo();
		toJsonDInfo();
		if (isBook()) {
			bookAuthor = entry.getAuthorName();
			bookTranslator = entry.getBookTranslator();

			// Replaces flags outright, so bits not produced by buildFlags, such as FLAG_8192 and
			// FLAG_16384, are dropped.
			flags = buildFlags(entry);
			AtomLink bookLink = entry.getBookLink();
			if (bookLink != null) {
				bookMime = bookLink.getMime();
			}
			AtomLink buyLink = entry.getBookBuyHardCopyLink();
			if (buyLink != null) {
				buyHref = buyLink.getHref();
			}
			payDescription = entry.getBookPriceText();
		} else if (entry.isCustomContent()) {
			// This bit is only ever added, never cleared, so it stays set after a later update
			// from a non-custom entry.
			internalFlags |= INTERNAL_FLAG_CUSTOM_CONTENT;
		}
		ready = true;
		subscribable = entry.isSubscribable();
		commentUrl = entry.getLinkHref(ApiAction.EComment);
		extraInfo = entry.getAssessText();
		extraLink = entry.getRankingText();
		relatedUrl = entry.getLinkHref(ApiAction.ERelated);
		// Set for every type, though writeToParcel keeps it only for books.
		authorProfile = entry.getAuthorProfile();

		if (isBook()) {
			bookDetailUrl = entry.getLinkHref(ApiAction.EBookDetail);
			bookSource = entry.getBookPublisher();
			bookLanguage = entry.getBookLanguage();
			bookChapters = entry.getBookChapterCount();
			bookPages = entry.getBookWordCount();
			bookWords = entry.getBookWordCount();
			bookPrice = entry.getBookPrice();
			bookCategory = entry.getBookSeries();
			bookUrl = entry.getBookUrl();
			bookIsbn = entry.getBookIsbn();
			bookReleaseTime = entry.getBookLatestTime();
			AtomLink previewLink = entry.getLink(ApiAction.EBookPreview);
			if (previewLink != null) {
				bookPreviewHref = previewLink.getHref();
				bookPreviewMime = previewLink.getMime();
			}

		}
	}

	public void setSubscribed(boolean subscribed) {
		this.subscribed = subscribed;
	}

	public String getBookUrl() {
		return bookUrl;
	}

	public String getBookIsbn() {
		return bookIsbn;
	}

	public String getBookMime() {
		return bookMime;
	}

	public long getBookReleaseTime() {
		return bookReleaseTime;
	}

	public String getBookPreviewHref() {
		return bookPreviewHref;
	}

	public String getBookPreviewMime() {
		return bookPreviewMime;
	}

	/**
	 * Applies the transform chosen by isBookStyle to the raw image field.
	 */
	public String getDisplayImage() {
		String image = getImage();
		if (isBookStyle()) {
			return TemplateStrings.toCoverUrl(image);
		} else {
			return TemplateStrings.toSquareUrl(image);
		}
	}

	/**
	 * Only books are transformed, and other thumbnails are returned unchanged, matching
	 * readImageThumb.
	 */
	public String getDisplayImageThumb() {
		String image = getImageThumb();
		if (isBookStyle()) {
			return TemplateStrings.toCoverUrl(image);
		}
		return image;
	}

	public String getBookImageThumb() {
		return TemplateStrings.toCoverUrl(getImageThumb());
	}

	/**
	 * FLAG_256 is the bit buildFlags fills from the low bit of the purchase state.
	 */
	public boolean isLocked() {
		return (flags & FLAG_256) != 0;
	}

	/**
	 * False only when the supply state in bits 4 to 7 equals 3.
	 */
	public boolean isRemote() {
		return getFlagGroup() != 3;
	}

	/**
	 * FLAG_512 is the bit buildFlags fills from the low bit of the book score.
	 */
	public boolean isPinned() {
		return (flags & FLAG_512) != 0;
	}

	public boolean isHidden() {
		return (flags & FLAG_1024) != 0;
	}

	/**
	 * FLAG_2048 is the download bit buildFlags sets for download state 2; getStatus needs it to
	 * return 2.
	 */
	public boolean isFlagged() {
		return (flags & FLAG_2048) != 0;
	}

	/**
	 * FLAG_8192 makes getStatus return 16, unless FLAG_16384 is also set.
	 */
	public boolean isCustomFlag() {
		return (flags & FLAG_8192) != 0;
	}

	public boolean isDefaultFlag() {
		return (flags & FLAG_16384) != 0;
	}

	/**
	 * Book type 1 is always editable, while type 2 is editable only when FLAG_256 is clear. For
	 * example, flags 2 gives true and flags 258 (2 | 256) gives false.
	 */
	public boolean isEditable() {
		return (getBookType() == 2 && !isLocked())
				|| getBookType() == 1;
	}

	public String getPageUrl() {
		return pageUrl;
	}

	public boolean isReady() {
		return ready;
	}

	public boolean isSubscribable() {
		return subscribable;
	}

	public String getCommentUrl() {
		return commentUrl;
	}

	public String getExtraInfo() {
		return extraInfo;
	}

	public String getExtraLink() {
		return extraLink;
	}

	public String getRelatedUrl() {
		return relatedUrl;
	}

	public String getBuyHref() {
		return buyHref;
	}

	public String getBookDetailUrl() {
		return bookDetailUrl;
	}

	public String getAuthorProfile() {
		return authorProfile;
	}

	public String getBookSource() {
		return bookSource;
	}

	public String getBookLanguage() {
		return bookLanguage;
	}

	public int getBookChapters() {
		return bookChapters;
	}

	public int getBookPages() {
		return bookPages;
	}

	public int getBookWords() {
		return bookWords;
	}

	public int getBookPrice() {
		return bookPrice;
	}

	public String getPayDescription() {
		return payDescription;
	}

	public String getBookCategory() {
		return bookCategory;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Only 0 and 1 are stored; any other level is ignored, and the old value stays.
	 */
	public void setOffLevel(int level) {
		if (level >= 0 && level < 2) {
			offLevel = level;
		}
	}

	public void setNeedUpdate(boolean needUpdate) {
		this.needUpdate = needUpdate;
	}

	public String getContent() {
		return content;
	}

	/**
	 * Replaces the whole packed field, including type and supply nibbles.
	 */
	public void setFlags(int flags) {
		this.flags = flags;
	}

	public void setOffline(boolean flag) {
		offline = flag;
	}

	public String getImage() {
		return image;
	}

	public String getImageThumb() {
		return imageThumb;
	}

	public String getEStyle() {
		return eStyle;
	}

	public int getType() {
		return type;
	}

	/**
	 * The inverse of the type switch in updateFrom; any value outside the TYPE_ constants maps to
	 * ENews.
	 */
	public ContentType getContentType() {
		ContentType contentType = ContentType.ENews;
		switch (getType()) {
		case TYPE_ALBUM:
			contentType = ContentType.EAlbum;
			break;
		case TYPE_PIC_NEWS:
			contentType = ContentType.EPIC_News;
			break;
		case TYPE_MBLOG:
			contentType = ContentType.EMBlog;
			break;
		case TYPE_ISTYLE:
			contentType = ContentType.EIStyle;
			break;
		case TYPE_FORUM:
			contentType = ContentType.EForum;
			break;
		case TYPE_ENGLISH:
			contentType = ContentType.EEnglish;
			break;
		case TYPE_VIDEO:
			contentType = ContentType.EVideo;
			break;
		case TYPE_BOOK:
			contentType = ContentType.EBook;
			break;
		case TYPE_MAGAZINE:
			contentType = ContentType.EMagazine;
			break;
		case TYPE_RSS:
			contentType = ContentType.ERss;
			break;
		case TYPE_AUDIO:
			contentType = ContentType.EAudio;
			break;
		case TYPE_NEWS:
		default:
			contentType = ContentType.ENews;
			break;
		}
		return contentType;
	}

	public int getInternalFlags() {
		return internalFlags;
	}

	public boolean isCustomContent() {
		return (internalFlags & INTERNAL_FLAG_CUSTOM_CONTENT) != 0;
	}

	/**
	 * Maps the account type to a plugin number, and only two types yield a number above -1 (3 and
	 * 1). For those, the binding bits are reset and then rebuilt from the stored account; every
	 * other type leaves internalFlags and content untouched.
	 */
	public void updateBinding() {
		int plugin;
		switch (getAccountTypeValue()) {
		case GoogleReader:
			plugin = -2;
			break;
		case YoudaoReader:
			plugin = -1;
			break;
		case SinaMblog:
			plugin = 3;
			break;
		case NetEaseMblog:
			plugin = 1;
			break;
		default:
			plugin = -1;
			break;
		}
		if (plugin > -1) {
			internalFlags |= INTERNAL_FLAG_BINDABLE;
			// Clearing both bits before the lookup keeps an earlier bound or expired state from
			// persisting when no account is stored now.
			internalFlags &= ~(INTERNAL_FLAG_EXPIRED | INTERNAL_FLAG_BOUND);
			RequestInfo info = WeiboAccountStore.loadCurrentAccount(plugin);
			if (info != null) {
				internalFlags |= INTERNAL_FLAG_BOUND;
				if (!info.isValid()) {
					internalFlags |= INTERNAL_FLAG_EXPIRED;
				}
				// The bound account's title replaces content, so the display text shows the
				// account.
				content = info.getTitle();
			}
		}
	}

	/**
	 * The expired bit is checked first, so an entry with both bits set reports expired. With
	 * neither bit set, the result is unbound.
	 */
	public AccountStatus getBindingStatus() {
		AccountStatus status = AccountStatus.STATUS_UNBOUND;
		if ((internalFlags & INTERNAL_FLAG_EXPIRED) != 0) {
			status = AccountStatus.STATUS_EXPIRED;
		} else if ((internalFlags & INTERNAL_FLAG_BOUND) != 0) {
			status = AccountStatus.STATUS_BOUND;
		}
		return status;
	}

	public FeedType getAccountTypeValue() {
		return parseAccountType(getAccountTypeName());
	}

	/**
	 * True for any of the six strings parseAccountType recognises.
	 */
	public boolean hasAccount() {
		return FeedType.Normal != getAccountTypeValue();
	}

	/**
	 * True for four of the six recognised account types; the other two and Normal return false.
	 */
	public boolean isAccountLinked() {
		switch (getAccountTypeValue()) {
		case SinaMblog:
		case NetEaseMblog:
		case GoogleReader:
		case YoudaoReader:
			return true;
		default:
			return false;
		}
	}

	public String getAccountTypeName() {
		return accountType;
	}

	public String getAccountName() {
		return accountName;
	}

	public String getAccountToken() {
		return accountToken;
	}

	public String getLink() {
		return link;
	}

	public String getSubscribeLink() {
		return subscribeLink;
	}

	public float getRank() {
		return rank;
	}

	public int getSubCount() {
		return subCount;
	}

	public String getSummary() {
		return summary;
	}

	/**
	 * The flags parameter shadows the field, so the packed book flags are written through
	 * this.flags.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(rowId);
		dest.writeString(uid);
		dest.writeString(title);
		dest.writeString(content);
		dest.writeString(image);
		dest.writeString(imageThumb);
		dest.writeString(eStyle);
		dest.writeInt(type);
		dest.writeString(accountType);
		dest.writeString(accountName);
		dest.writeString(accountToken);
		dest.writeString(link);
		dest.writeFloat(rank);
		dest.writeInt(subCount);
		dest.writeString(summary);
		dest.writeString(updateFreq);
		dest.writeString(lastAid);
		dest.writeLong(updateDate);
		writeBoolean(dest, subscribed);
		writeBoolean(dest, needUpdate);
		dest.writeInt(seq);
		writeBoolean(dest, offline);
		dest.writeInt(offLevel);
		dest.writeString(oldImage);
		dest.writeLong(updateTime);

		// The same isBook condition the Parcel constructor checks, evaluated on the same type
		// value, so both sides skip the same block.
		if (isBook()) {
			dest.writeString(bookAuthor);
			dest.writeInt(this.flags);
			dest.writeString(bookTranslator);
			dest.writeString(pageUrl);
			dest.writeString(bookMime);
			dest.writeString(buyHref);
			dest.writeString(payDescription);
		}
		dest.writeString(subscribeLink);
		writeBoolean(dest, ready);
		writeBoolean(dest, subscribable);
		dest.writeString(commentUrl);
		dest.writeString(extraInfo);
		dest.writeString(extraLink);
		dest.writeString(relatedUrl);
		// Second book block, mirrored by the second isBook block in the Parcel constructor.
		if (isBook()) {
			dest.writeString(bookDetailUrl);
			dest.writeString(authorProfile);
			dest.writeString(bookSource);
			dest.writeString(bookLanguage);
			dest.writeInt(bookChapters);
			dest.writeInt(bookPages);
			dest.writeInt(bookWords);
			dest.writeInt(bookPrice);
			dest.writeString(bookCategory);
			dest.writeString(bookUrl);
			dest.writeString(bookIsbn);
			dest.writeLong(bookReleaseTime);
			dest.writeString(bookPreviewHref);
			dest.writeString(bookPreviewMime);
		}
	}

	public String getUpdateFreq() {
		return updateFreq;
	}

	public String getLastAid() {
		return lastAid;
	}

	public long getUpdateDate() {
		return updateDate;
	}
}
