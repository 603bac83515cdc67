/*
 * Caches ad feeds per page URL in the ads table, keyed by url.hashCode(). saveAds deletes the
 * URL's old rows, turns each feed's TagItem links into a JSON array string in feed.content, and
 * inserts all feeds in one transaction through a compiled statement. loadAds reads back the rows
 * that have not expired and rebuilds the tag lists from that JSON. For one day after the ad close
 * time stored in PrisConfig, loadAds returns nothing; updateRefreshTime resets that time.
 */
package com.netease.pris.storage;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.netease.pris.atom.data.Feed;
import com.netease.pris.atom.data.TagItem;
import com.netease.pris.provider.Ads;
import com.netease.pris.provider.PrisDatabaseHelper;
import com.netease.pris.settings.PrisConfig;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdCache {
    // 一天(1000 * 60 * 60 * 24) hour>min>s>ms
    private static final int ONE_DAY_MILLIS = 86400000;
    private static final int KIND_ONE = 1;
    private static final int KIND_TWO = 2;
    private static final int KIND_THREE = 3;
    private static final int KIND_FOUR = 4;
    private static final int KIND_FIVE = 5;
    private static final int KIND_SIX = 6;

    /**
     * The cursor indexes used in loadAds follow this order: 2 uid, 3 title, 4 href, 5 expires, 6
     * content.
     */
    static String[] COLUMNS = new String[] { "_id", "url_hash", "uid", "title", "href", "expires",
            "content" };

    /**
     * Returns null, not an empty list, when an argument is null, when the close window is active,
     * or when no row matches.
     */
    public static List loadAds(Context parent, String url) {
        List ads = null;
        if (parent == null || url == null) {
            return ads;
        }
        long current = System.currentTimeMillis();
        // Example: a close time 10 hours ago gives a difference of 36,000,000, which is at most
        // 86,400,000, so null is returned.
        if (current - PrisConfig.getAdCloseTime() <= ONE_DAY_MILLIS) {
            return ads;
        }
        ContentResolver resolver = parent.getContentResolver();
        // URLs with the same hashCode share rows. Rows whose expires is not later than the current
        // time are skipped.
        Cursor cursor = resolver.query(Ads.CONTENT_URI, COLUMNS, "url_hash = " + url.hashCode() + " AND expires > "
                + System.currentTimeMillis(), null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                ads = new LinkedList();
                do {
                    Feed onefeed = new Feed();
                    onefeed.uid = cursor.getString(2);
                    onefeed.href = cursor.getString(4);
                    onefeed.expires = cursor.getLong(5);
                    onefeed.title = cursor.getString(3);
                    String content = cursor.getString(6);
                    try {
                        // A row with malformed JSON is left out while the other rows still load.
                        // The keys p and d match those written by encodeExtras.
                        JSONArray tagArray = new JSONArray(content);
                        LinkedList tags = new LinkedList();
                        for (int i = 0; i < tagArray.length(); ++i) {
                            JSONObject tagJson = tagArray.optJSONObject(i);
                            TagItem tag = new TagItem();
                            tag.url = tagJson.optString("p");
                            tag.duration = tagJson.optInt("d");
                            tags.add(tag);
                        }
                        onefeed.links = tags;
                        ads.add(onefeed);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return ads;

    }

    public static void saveAds(Context context, String url, List feeds) {
        if (context == null || url == null) {
            return;
        }
        // update
        deleteAds(context, url);
        if (feeds == null || feeds.size() <= 0) {
            return;
        }
        int urlHash = url.hashCode();
        // This overwrites content on the caller's Feed objects before they are bound.
        encodeExtras(feeds);
        SQLiteDatabase db = PrisDatabaseHelper.getInstance(context).getWritableDatabase();
        SQLiteStatement stmt = null;
        // If any insert throws, setTransactionSuccessful is skipped and endTransaction rolls back
        // every insert. The delete above ran through the resolver outside this transaction, so in
        // that case the URL is left with no rows.
        db.beginTransaction();
        try {
            StringBuilder sql = new StringBuilder(" INSERT INTO ").append("ads").append("(")
                    .append("url_hash").append(",").append("uid").append(",").append("href").append(",")
                    .append("title").append(",").append("expires").append(",").append("content").append(")")
                    .append(" VALUES(").append("?,?,?,?,?,?").append(");");
            stmt = db.compileStatement(sql.toString());
            // One statement is reused for every feed. All six parameters are rebound each time, so
            // no value carries over from the previous feed.
            for (Feed feed : (List<Feed>) feeds) {
                stmt.bindLong(1, urlHash);
                bindStringOrNull(stmt, 2, feed.uid);
                bindStringOrNull(stmt, 3, feed.href);
                bindStringOrNull(stmt, 4, feed.title);
                stmt.bindLong(5, feed.expires);
                bindStringOrNull(stmt, 6, feed.content);
                stmt.executeInsert();
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            if (stmt != null) {
                stmt.close();
            }
            db.endTransaction();
        }

    }

    private static void bindStringOrNull(SQLiteStatement stmt, int index, String value) {

        if (value == null) {
            stmt.bindNull(index);
        } else {
            stmt.bindString(index, value);
        }

    }

    private static void encodeExtras(List feeds) {
        for (Feed feed : (List<Feed>) feeds) {
            if (feed.links == null || feed.links.size() == 0) {
                // Null or empty links are stored as "[]", which loadAds parses back into an empty
                // tag list.
                feed.content = "[]";
            } else {
                JSONArray array = new JSONArray();
                try {
                    for (TagItem tag : (LinkedList<TagItem>) feed.links) {
                        JSONObject itemJson = new JSONObject();
                        itemJson.put("p", tag.url);
                        itemJson.put("d", tag.duration);
                        array.put(itemJson);
                    }
                } catch (JSONException e) {
                    // If a put fails, the array built up to that point is still stored.
                    e.printStackTrace();
                }
                feed.content = array.toString();
            }
        }
    }

    public static void updateRefreshTime(boolean hasAdFeed) {
        // With an ad feed, the close time is reset only when the new-ad flag is set, and the flag
        // is then cleared. Without one, it is always reset. After any reset, loadAds returns null
        // for the next day.
        if (hasAdFeed) {
            // new ad
            if (PrisConfig.hasNewAd()) {
                PrisConfig.setAdCloseTime(System.currentTimeMillis());
                PrisConfig.setHasNewAd(false);
            }

        } else {
            PrisConfig.setAdCloseTime(System.currentTimeMillis());
            PrisConfig.setHasNewAd(false);
        }
    }

    private static void deleteAds(Context context, String url) {
        if (context == null || url == null) {
            return;
        }
        // Uses the same hash as loadAds and saveAds, so only rows stored for this URL's hash are
        // removed.
        context.getContentResolver().delete(Ads.CONTENT_URI, "url_hash = " + url.hashCode(), null);
    }
}
