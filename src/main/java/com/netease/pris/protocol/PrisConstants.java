/*
 * Shared string constants for reading and building the service's XML: Atom, OpenSearch and
 * prefixed pris: element and attribute names, NCX table-of-contents tags, MIME types, and request
 * URLs and paths, plus two HTTP protocol versions. Nothing here holds state or runs code; every
 * member is a static final that other classes read directly. Many names share one value, such as
 * "updated", "label", "href", "name", "info" and "vip". A string read from XML therefore matches
 * all of its aliases and cannot tell which one was meant.
 */
package com.netease.pris.protocol;

import org.apache.http.HttpVersion;
import org.apache.http.ProtocolVersion;

/**
 * Only static final fields. The string ones are compile-time constants, so a class that uses a
 * value picks up a change only once that class is compiled again.
 */
public class PrisConstants {
	// HTTP标签定义
	public static final String LINK = "link";

	// ATOM标签定义
	public static final String CIPHER = "cipher";

	public static final String PUBLISHED = "published";

	public static final String SUMMARY = "summary";

	public static final String CONTENT = "content";

	public static final String TITLE = "title";

	public static final String UPDATED = "updated";

	public static final String SUBTITLE = "subtitle";

	public static final String ICON = "icon";

	// PRIS服务标签定义
	public static final String ERROR = "error";

	public static final String REASON = "reason";

	public static final String DESC = "desc";

	/**
	 * The pris: constants carry their namespace prefix in the value, so they equal a qualified
	 * name such as pris:ok but not the bare local name ok.
	 */
	public static final String PRIS_OK = "pris:ok";

	public static final String PRIS_ID = "pris:id";

	public static final String PRIS_DESC = "pris:desc";

	public static final String PRIS_ERROR = "pris:error";

	public static final String PRIS_REASON = "pris:reason";

	public static final String PRIS_NOTIFICATION = "pris:notification";

	public static final String PRIS_RANKING = "pris:ranking";

	public static final String PRIS_SUBSCRIBE = "pris:subscribe";

	public static final String PRIS_ASSESS = "pris:assess";

	public static final String PRIS_ENTRY_STATUS = "pris:entry_status";

	public static final String PRIS_FAVORITE = "pris:favorite";

	public static final String PRIS_SHARING = "pris:sharing";

	public static final String PRIS_BUMP = "pris:bump";

	public static final String PRIS_IMAGE_CATEGORY = "pris:image_category";

	/**
	 * A file name rather than an XML name, kept among the tag constants; the value includes the
	 * .zip extension.
	 */
	public static final String PRIS_LOG_ZIP_NAME = "pris_log.zip";

	public static final String PRIS_IMAGE_THUMBNAIL = "pris:image_thumbnail";

	public static final String PRIS_FEED = "pris:feed";

	// OpenSearch标签定义
	public static final String OPENSEARCH_TOTAL_RESULTS = "opensearch:totalResults";

	/**
	 * Values keep the OpenSearch camelCase spelling; String.equals is case-sensitive, so
	 * totalresults would not match.
	 */
	public static final String OPENSEARCH_START_INDEX = "opensearch:startIndex";

	public static final String OPENSEARCH_ITEMS_PER_PAGE = "opensearch:itemsPerPage";

	/**
	 * Capital Q here, unlike the lower-case starts of the other OpenSearch names; a match must use
	 * this exact case.
	 */
	public static final String OPENSEARCH_QUERY = "opensearch:Query";

	public static final String PRIS_DEVINFO = "pris:devinfo";

	public static final String PRIS_EXIF = "pris:exif";

	public static final String INFO = "info";

	public static final String PRIS_SYNC = "pris:sync";

	public static final String PRIS_DETAIL = "pris:detail";

	public static final String PRIS_MBLOG = "pris:mblog";

	public static final String PRIS_CUSTOMIZATION = "pris:customization";

	public static final String PRIS_URS = "pris:urs";

	public static final String VIDEO_DURATION = "video_duration";

	public static final String PRIS_MBLOG_EXTRA = "pris:mblog_extra";

	public static final String MBLOG_ADD_FAVORITE = "mblog_addfavorite";

	public static final String MBLOG_DEL_FAVORITE = "mblog_delfavorite";

	public static final String MBLOG_REPOST = "mblog_repost";

	public static final String LAYOUT = "layout";

	public static final String USER = "user";

	public static final String RETWEETED = "retweeted";

	public static final String LATEST_AID = "latestaid";

	public static final String PRIS_MBLOG_REQ = "pris:mblogreq";

	public static final String AUTH = "auth";

	public static final String TOKEN = "token";

	public static final String TOKEN_SECRET = "token_secret";

	public static final String BOOKS = "books";

	// Book标签定义
	public static final String BOOK = "book";

	public static final String BOOK_SORT_S = "s";

	public static final String BOOK_SORT_D = "d";

	public static final String PRIS_BOOK = "pris:book";

	// BookReview标签定义
	public static final String PRIS_BOOKREVIEWS = "pris:bookreviews";

	public static final String BOOKREVIEW = "bookreview";

	public static final String TRANSLATOR = "translator";

	public static final String PUBLISHER = "publisher";

	public static final String DATE = "date";

	public static final String PRICE = "price";

	public static final String NPRICE = "nprice";

	public static final String WPRICE = "wprice";

	public static final String NWPRICE = "nwprice";

	public static final String PAGE = "page";

	public static final String BINDING = "binding";

	public static final String ISBN = "isbn";

	public static final String VIP = "vip";

	public static final String PAYMENT = "payment";

	public static final String INTEGRITY = "integrity";

	public static final String RECOMMEND = "recommend";

	public static final String PAY_DESC = "paydesc";

	public static final String KEY_NAME = "keyname";

	/**
	 * Same value as UPDATED and LABELS_UPDATED, so all three match the same name; they differ only
	 * in the context that reads them.
	 */
	public static final String BOOK_UPDATED = "updated";

	public static final String SIZE = "size";

	public static final String CATEGORY_ELEMENT = "category";

	public static final String AUTHORIZER = "authorizer";

	// Mime

	public static final String MIME_PRIS_BOOK_CONTAINER = "application/prisbookcontainer";

	public static final String MIME_EPUB = "application/epub+zip";

	public static final String MIME_PDF = "application/pdf";

	public static final String MIME_PRIS_MAG = "application/prismag";

	// Toc

	public static final String NCX = "ncx";

	/**
	 * Element names from the NCX table-of-contents format used by EPUB; they are camelCase and
	 * match only with that exact case.
	 */
	public static final String DOC_TITLE = "docTitle";

	public static final String DOC_AUTHOR = "docAuthor";

	public static final String NAV_MAP = "navMap";

	public static final String NAV_POINT = "navPoint";

	public static final String NAV_LABEL = "navLabel";

	public static final String TEXT = "text";

	// page info
	public static final String MD5 = "md5";

	public static final String ALLOW_PREVIEW = "allowpreview";

	/**
	 * Same value as VIP; the two names are interchangeable in any comparison.
	 */
	public static final String VIP_STATUS = "vip";

	public static final String PAGE_INFOS = "pageinfos";

	public static final String PAY_INFO = "payinfo";

	public static final String USR_SUB_SUMMARY = "usrsubsummary";

	public static final String PRIS_USER_INFO = "pris:userinfo";

	public static final String USER_INFO = "userinfo";

	// Person
	public static final String ICON_TAG = "icon";

	/**
	 * ICON_TAG above has the same value as ICON. PERSON_NAME, NAME_TAG and ATOM_NAME all hold
	 * name, and EMAIL and ATOM_EMAIL also share one value.
	 */
	public static final String PERSON_NAME = "name";

	public static final String EMAIL = "email";

	/** Author email of the entries the service itself writes (notices, help). */
	public static final String SYSTEM_EMAIL = "system@reader.example";

	public static final String GENDER = "gender";

	public static final String INTRODUCTION = "introduction";

	public static final String LABELS = "labels";

	public static final String LABEL = "label";

	public static final String LABELS_UPDATED = "updated";

	public static final String MAX_LENGTH = "max-length";

	public static final String HREF = "href";

	public static final String TYPE = "type";

	public static final String TERM = "term";

	public static final String SCHEME = "scheme";

	public static final String LABEL_ATTR = "label";

	public static final String ACCOUNTS = "accounts";

	public static final String ACCOUNT = "account";

	/**
	 * Same value as INFO.
	 */
	public static final String ACCOUNT_INFO = "info";

	public static final String VER = "ver";

	/**
	 * KEY and VALUE hold the one-character strings k and v, not the words key and value.
	 */
	public static final String KEY = "k";

	public static final String VALUE = "v";

	public static final String ACTION = "action";

	public static final String TIMES = "times";

	/**
	 * HREF and ITEM_HREF share one value, as do LABEL, LABEL_ATTR and ITEM_LABEL, TYPE and
	 * ITEM_TYPE, TERM and ITEM_TERM, and TITLE and ITEM_TITLE. The same string serves both element
	 * and attribute lookups.
	 */
	public static final String ITEM_HREF = "href";

	public static final String ITEM_LABEL = "label";

	public static final String ITEM_TERM = "term";

	public static final String ITEM_TYPE = "type";

	public static final String ITEM_TITLE = "title";

	public static final String COLLECTABLE = "collectable";

	public static final String COLLECTED = "collected";

	public static final String ROLE = "role";

	/**
	 * Named after the OpenSearch template parameters searchTerms and startPage, with the same
	 * case.
	 */
	public static final String SEARCH_TERMS = "searchTerms";

	public static final String START_PAGE = "startPage";

	// Profile
	public static final String NAME_TAG = "name";

	public static final String PROFILE_IMG_URL = "profile_img_url";

	public static final String REL = "rel";

	public static final String COUNT = "count";

	public static final String IS_CUSTOM_CONTENT = "iscustomcontent";

	public static final String NONCE = "nonce";

	// 常量设置
	public static final String PROTOCOL_VERSION = "1.2.2";

	/**
	 * PROTOCOL_VERSION above is a plain string, separate from the HTTP versions at the end. The
	 * host has a scheme and no trailing slash. The URLs below append paths that begin with a
	 * slash, so EASYREAD_HOST plus /sub/update.atom gives exactly one slash between host and path.
	 */
	public static final String EASYREAD_HOST = "http://reader.example";
	
    /**
     * The feedback endpoints are full URLs of their own and are not built from EASYREAD_HOST.
     */
    public static final String COMMENT_FEEDBACK_URL = "http://feedback.example/ft/commentInner.fb";
    /**
     * Already carries the query op=up, so any further parameter has to be joined with & rather
     * than ?.
     */
    public static final String FILE_UPLOAD_URL = "http://feedback.example/ft/file.fb?op=up";
    public static final String APP_ID = "YOUR_FEEDBACK_APP_ID";

	//获取服务地址
	public static final String SERVICE_URL_ATOM = EASYREAD_HOST +
	        "/getServiceUrl.atom";

	/**
	 * A full URL built from EASYREAD_HOST, like SERVICE_URL_ATOM above. Both are concatenations of
	 * constants, so each is itself a compile-time constant string.
	 */
	public static final String SUB_UPDATE_URL = EASYREAD_HOST + "/sub/update.atom";

	public static final String MARK_STATUS_URL = EASYREAD_HOST + "/content/mark_status.atom";

	/**
	 * These path constants hold only the path from the leading slash on. Unlike SUB_UPDATE_URL and
	 * MARK_STATUS_URL, they include no host, so a host must be prefixed before a request.
	 */
	public static final String RDPC_PATH = "/getRDPC.atom";

	public static final String DPC_PATH = "/getDPC.atom";

	public static final String BOOK_UPDATED_PATH = "/getBookUpdated.atom";

	public static final String BUY_BOOK_PATH = "/buyBook.atom";

	public static final String CAN_BUY_STATUS_PATH = "/getCanBuyStatus.atom";
	
	/**
	 * The inner return address is percent-encoded, so its & and = stay part of the url parameter
	 * instead of splitting the outer query. The string ends directly after the encoded
	 * v_required=, so anything appended becomes the value of that inner parameter.
	 */
	public static final String RECHARGE_URS_URL = "https://store.example/urs.do?operation=form&user_email=%n&" +
				"url=https%3A%2F%2Fstore.example%2Frecharge.do%3Foperation%3Dform%26mobile_pay%3Dtrue%26v_required%3D"; 

	// Atom
	public static final String FEED = "feed";

	/**
	 * Core Atom element names: entries sit inside a feed, and an author element wraps name, uri
	 * and email children.
	 */
	public static final String ENTRY = "entry";

	public static final String AUTHOR = "author";

	public static final String ATOM_NAME = "name";

	public static final String PROFILE = "profile";

	public static final String URI = "uri";

	public static final String ATOM_EMAIL = "email";

	public static final String ID = "id";

	public static final String ATOM_CATEGORY = "category";

	// HTTP相关设置
	public static final ProtocolVersion HTTP_VERSION_1_0 = HttpVersion.HTTP_1_0;

	/**
	 * HTTP_VERSION_1_0 above and this constant are aliases of the Apache HttpCore HttpVersion
	 * constants, typed as ProtocolVersion, so callers can pick a version without importing
	 * HttpVersion.
	 */
	public static final ProtocolVersion HTTP_VERSION_1_1 = HttpVersion.HTTP_1_1;
}
