/*
 * Keeps records of converted images in a content provider table at Conver.CONTENT_URI, and stores
 * each row's fields in general-purpose AtomItemInfo setters: title, author, source, category,
 * rows, cover and summary. insertConvertImage writes one row from an entry and its info,
 * insertConvertImages pairs two lists index by index, and loadConvertImages reads every row back
 * using the inverse of that mapping. A folder under external storage is created on demand for list
 * files, and clearConvertImages empties the table.
 */
package com.netease.pris.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;

import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.data.AtomItemInfo;
import com.netease.pris.provider.Conver;
import com.netease.pris.util.FileUtils;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

/**
 * Convert image store
 * 
 */
@SuppressWarnings("rawtypes")
public class ConvertImageStore {

    /**
     * Indices into PROJECTION below, so each value must equal the position of its column name
     * there; reordering either one breaks the reads in loadConvertImages.
     */
    static final int COL_ID = 0;
    static final int COL_UID = 1;
    static final int COL_UPDATED = 2;
    static final int COL_IMAGE = 3;
    static final int COL_PATH = 4;
    static final int COL_TYPE = 5;
    static final int COL_THUMB_IMAGE = 6;
    static final int COL_THUMB_PATH = 7;
    static final int COL_FLAG = 8;
    static final int COL_OTHER = 9;

    /**
     * The column name "thumn_image" is spelled as the table names it, and insertConvertImage uses
     * the same key, so both must change together.
     */
    static String[] PROJECTION = new String[] { "_id", "uid", "updated", "image", "path",
            "type", "thumn_image", "thumb_path", "flag", "other" };

    /**
     * Evaluated once when the class loads, using the external storage root at that moment.
     */
    static String CONVERT_IMAGE_DIR = Environment.getExternalStorageDirectory().toString()
            + "/prisHD/convertimage/";

    /**
     * Creates the folder lazily on each call and returns the same path whether or not mkdirs
     * succeeded.
     */
    public static String getConvertImageDir() {
        if (!new File(CONVERT_IMAGE_DIR).exists()) {
            new File(CONVERT_IMAGE_DIR).mkdirs();
        }
        return CONVERT_IMAGE_DIR;
    }

    /**
     * Load convert images
     * 
     * @param context
     *            The current context
     * @return
     */
    public static final List loadConvertImages(Context context) {
        // Stays null when the context or cursor is null, when the table has no rows, or when
        // reading fails, so a caller gets either null or a list with at least one item, never an
        // empty list.
        List images = null;
        if (null != context) {
            Cursor cursor = context.getContentResolver().query(Conver.CONTENT_URI, PROJECTION, null, null, null);
            if (null != cursor) {
                try {
                    if (cursor.moveToFirst()) {
                        images = new LinkedList();
                        do {
                            AtomItemInfo info = new AtomItemInfo();
                            // Column mapping: uid to title, type to author, thumn_image to source,
                            // thumb_path to category, flag to rows, path to cover, image to
                            // summary; insertConvertImage must write the same pairs, and the
                            // updated and other columns are not read back.
                            info.setTitle(cursor.getString(COL_UID));
                            info.setAuthor(cursor.getString(COL_TYPE));
                            info.setSource(cursor.getString(COL_THUMB_IMAGE));
                            info.setCategory(cursor.getString(COL_THUMB_PATH));
                            info.setRows(cursor.getInt(COL_FLAG));
                            info.setCover(cursor.getString(COL_PATH));
                            info.setSummary(cursor.getString(COL_IMAGE));
                            images.add(info);
                        } while (cursor.moveToNext());
                    }
                } catch (Exception e) {
                    // A partly filled list is discarded, so a failure partway through returns null
                    // and never a truncated result.
                    if (null != images) {
                        images.clear();
                        images = null;
                    }
                    e.printStackTrace();
                } finally {
                    // Runs on both the normal and the failing path, so the cursor is always
                    // released.
                    cursor.close();
                }
            }
        }
        return images;
    }

    public static final void insertConvertImage(Context context, String updated, AtomEntry entry, AtomItemInfo info) {
        // The entry id becomes the uid column, so rows without a usable id are skipped silently.
        if (null == context || null == entry || null == info || null == entry.getId() || entry.getId().length() == 0) {
            return;
        }

        ContentValues contentValues = new ContentValues();
        contentValues.put("uid", entry.getId());
        contentValues.put("updated", updated);
        contentValues.put("image", info.getSummary());
        contentValues.put("path", info.getCover());
        contentValues.put("flag", info.getRows());
        contentValues.put("type", info.getAuthor());
        contentValues.put("thumn_image", info.getSource());
        contentValues.put("thumb_path", info.getCategory());
        // Stores the entry's whole string form alongside the split-out fields.
        contentValues.put("other", entry.toString());
        context.getContentResolver().insert(Conver.CONTENT_URI, contentValues);
    }

    /**
     * The two lists are positional partners: a size mismatch inserts nothing, and a pair with a
     * null on either side is skipped while the other pairs are still written.
     */
    public static final void insertConvertImages(Context context, String updated, LinkedList entries, LinkedList infos) {
        if (null == context || null == entries || null == infos || entries.size() != infos.size()) {
            return;
        } else {
            int i = 0;
            while (i < entries.size()) {
                AtomEntry entry = (AtomEntry) entries.get(i);
                AtomItemInfo info = (AtomItemInfo) infos.get(i);
                if (null == entry || null == info) {
                    i++;
                    continue;
                }
                insertConvertImage(context, updated, entry, info);
                i++;
            }
        }
    }

    /**
     * save convert list to file
     * 
     * @param list
     */
    public static final void saveListToFile(List list) {
        // Goes through getConvertImageDir so the folder exists before FileUtils writes into it.
        FileUtils.saveList(new File(getConvertImageDir()), list);
    }

    public static final void clearConvertImages(Context context) {
        if (null != context) {
            // A null selection deletes every row in the table.
            context.getContentResolver().delete(Conver.CONTENT_URI, null, null);
        }
    }
}
