/*
 * Builds a table of contents from an EPUB NCX document as a map of ChapterInfo entries ordered by
 * play order. loadFromPath or loadWithKey records the document path and runs the parse.
 * startElement and endElement drive a state machine whose navPointStack holds the open navPoint
 * elements, while characters fills in title, md5, allowPreview and vip of the innermost one. Each
 * navPoint is moved into navPointMap when it closes, so children are stored before their parent.
 * Read the results with getNavPointMap and getPath after a load.
 */
package com.netease.pris.epub.parse;

import com.netease.pris.reader.io.file.BookEntry;
import com.netease.pris.reader.io.file.PathUtils;
import com.netease.pris.reader.io.xml.XmlAttributes;
import com.netease.pris.reader.io.xml.XmlHandler;
import com.netease.pris.util.text.UrlUtils;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class NcxParser extends XmlHandler {

    private static final int STATE_INIT = 0;

    private static final int STATE_NAV_MAP = 1;

    private static final int STATE_NAV_POINT = 2;

    private static final int STATE_NAV_LABEL = 3;

    private static final int STATE_LABEL_TEXT = 4;

    @SuppressWarnings("unused")
    private static final int STATE_SKIP = 5;

    private static final int STATE_MD5 = 6;

    private static final int STATE_ALLOW_PREVIEW = 7;

    private static final int STATE_VIP = 8;

    private static final String TAG_NAVMAP = "navmap";

    private static final String TAG_NAVPOINT = "navpoint";

    private static final String TAG_NAVLABEL = "navlabel";

    private static final String TAG_CONTENT = "content";

    private static final String TAG_TEXT = "text";

    private static final String TAG_LINK = "link";

    private static final String TAG_MD5 = "md5";

    private static final String TAG_ALLOW_PREVIEW = "allowpreview";

    private static final String TAG_VIP = "vip";

    private static final String TAG_PLAY_ORDER = "playOrder";

    private static final String TAG_ID = "id";

    private String path;

    /**
     * Keys are boxed play-order integers, so iteration follows play order; when two navPoints
     * share an order, only the one closed last is kept.
     */
    private final TreeMap navPointMap = new TreeMap();

    /**
     * Open navPoints, innermost last; the stack size at the moment a navPoint starts is passed to
     * ChapterInfo, 0 for a top-level entry.
     */
    private final ArrayList navPointStack = new ArrayList();

    int state = STATE_INIT;

    /**
     * Fallback order for navPoints without a playOrder attribute: the first gets -65535 and the
     * next -65534, so they sort ahead of explicit non-negative orders.
     */
    int nextPlayOrder = -0xffff;

    /**
     * Non-numeric text such as "abc", or a null string, yields 0.
     */
    private int parseIntOrZero(String str) {
        try {
            return Integer.parseInt(str);
        } catch (NumberFormatException ignore) {
            // DO NOTHING, this exception could be ignored
        }

        return 0;
    }

    public String getPath() {
        return path;
    }

    @Override
    public void characters(char[] data, int start, int length) {
        // Text seen before the first navPoint opens, such as a document title, has no owner and is
        // dropped.
        if (navPointStack == null || navPointStack.size() <= 0) {
            return;

        }

        ChapterInfo info = (ChapterInfo) navPointStack.get(navPointStack.size() - 1);
        switch (state) {
        case STATE_LABEL_TEXT:
            // The title is concatenated because a label may arrive in several chunks.
            info.title += new String(data, start, length);
            break;
        case STATE_MD5:
            info.md5 = new String(data, start, length);
            break;
        case STATE_ALLOW_PREVIEW:
            info.allowPreview = parseIntOrZero(new String(data, start, length));
            break;
        case STATE_VIP:
            info.vip = parseIntOrZero(new String(data, start, length));
            break;
        default:
            break;
        }
    }

    public boolean loadFromPath(String path) {
        // path keeps the entry's path after UrlUtils.stripSuffixOf, for callers reading it through
        // getPath.
        BookEntry entry = BookEntry.fromPath(path);
        this.path = UrlUtils.stripSuffixOf(entry);
        return read(entry);
    }

    @Override
    public boolean startElement(String localName, XmlAttributes attrs) {
        // interned, so the tag constants can be compared by reference
        localName = localName.toLowerCase().intern();
        switch (state) {
        case STATE_INIT:
            if (localName == TAG_NAVMAP) {
                state = STATE_NAV_MAP;

            }
            break;
        case STATE_NAV_MAP:
            if (localName == TAG_NAVPOINT) {
                // A playOrder of "3" gives key 3; a missing attribute draws from nextPlayOrder,
                // and an unparsable one becomes 0.
                String playOrder = attrs.getValue(TAG_PLAY_ORDER);
                String id = attrs.getValue(TAG_ID);
                int order;
                if (playOrder != null) {
                    order = parseIntOrZero(playOrder);
                } else {
                    order = nextPlayOrder++;
                }
                ChapterInfo info = new ChapterInfo(order, navPointStack.size());
                info.id = id;
                navPointStack.add(info);
                state = STATE_NAV_POINT;

            }
            break;
        case STATE_NAV_POINT:
            // A nested navPoint is pushed without a state change; the state stays STATE_NAV_POINT
            // until the stack empties again.
            if (localName == TAG_NAVPOINT) {
                String playOrder = attrs.getValue(TAG_PLAY_ORDER);
                String id = attrs.getValue(TAG_ID);
                int order;
                if (playOrder != null) {
                    order = parseIntOrZero(playOrder);
                } else {
                    order = nextPlayOrder++;
                }
                ChapterInfo info = new ChapterInfo(order, navPointStack.size());
                info.id = id;
                navPointStack.add(info);
            } else if (localName == TAG_NAVLABEL) {
                state = STATE_NAV_LABEL;
            } else if (localName == TAG_CONTENT) {
                int size = navPointStack.size();
                // The src is URL-decoded and normalized before being stored on the innermost open
                // navPoint; a null decoded value is skipped.
                String url = UrlUtils.urlDecode(attrs.getValue("src"));
                if (size > 0 && url != null) {
                    ((ChapterInfo) navPointStack.get(size - 1)).src = PathUtils.normalize(url);

                }
            } else if (localName == TAG_LINK) {
                int size = navPointStack.size();
                String url = UrlUtils.urlDecode(attrs.getValue("href"));
                if (size > 0 && url != null) {
                    ((ChapterInfo) navPointStack.get(size - 1)).link = PathUtils.normalize(url);

                }
            } else if (localName == TAG_MD5) {
                // md5, allowpreview and vip switch to a state whose text goes to the innermost
                // navPoint in characters; endElement returns to STATE_NAV_POINT on the matching
                // close tag.
                state = STATE_MD5;
            } else if (localName == TAG_ALLOW_PREVIEW) {
                state = STATE_ALLOW_PREVIEW;
            } else if (localName == TAG_VIP) {
                state = STATE_VIP;

            }
            break;
        case STATE_NAV_LABEL:
            if (TAG_TEXT == localName) {
                state = STATE_LABEL_TEXT;

            }
            break;
        }
        return false;
    }

    /**
     * Same as loadFromPath, except that the key is set on the entry before reading.
     */
    public boolean loadWithKey(String path, String key) {
        BookEntry entry = BookEntry.fromPath(path);
        entry.setKey(key);
        this.path = UrlUtils.stripSuffixOf(entry);
        return read(entry);
    }

    public Map getNavPointMap() {
        return navPointMap;
    }

    @Override
    public boolean endElement(String localName) {
        boolean handled = false;
        localName = localName.toLowerCase().intern();
        switch (state) {
        case STATE_NAV_MAP:
            if (TAG_NAVMAP == localName) {
                state = STATE_INIT;

            }
            break;
        case STATE_NAV_POINT:
            if (TAG_NAVPOINT == localName) {
                // Closing a navPoint stores it in the map and pops it; the state falls back to
                // STATE_NAV_MAP only when no navPoint remains open.
                ChapterInfo info = (ChapterInfo) navPointStack.get(navPointStack.size() - 1);
                navPointMap.put(info.playOrder, info);
                navPointStack.remove(navPointStack.size() - 1);
                state = navPointStack.isEmpty() ? STATE_NAV_MAP : STATE_NAV_POINT;

            }
        case STATE_NAV_LABEL:
            if (TAG_NAVLABEL == localName) {
                state = STATE_NAV_POINT;

            }
            break;
        case STATE_LABEL_TEXT:
            // Closing text returns to STATE_NAV_LABEL so that a later close of navLabel can return
            // to STATE_NAV_POINT, mirroring the nesting navPoint > navLabel > text.
            if (TAG_TEXT == localName) {
                state = STATE_NAV_LABEL;

            }
            break;
        case STATE_MD5:
            if (TAG_MD5 == localName) {
                state = STATE_NAV_POINT;

            }
            break;
        case STATE_ALLOW_PREVIEW:
            if (TAG_ALLOW_PREVIEW == localName) {
                state = STATE_NAV_POINT;

            }
            break;
        case STATE_VIP:
            if (TAG_VIP == localName) {
                state = STATE_NAV_POINT;

            }
            break;
        }
        return handled;
    }

    @Override
    public boolean dontCacheAttributeValues() {
        return true;
    }
}
