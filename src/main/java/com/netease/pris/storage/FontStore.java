/*
 * Reads and writes font records through the Fonts content provider, mapping rows to ResourceFile
 * objects. Lookups and path updates go through the ContentResolver, while bulk inserts write
 * straight to the database from PrisDatabaseHelper inside one transaction. Inserted rows carry
 * name, description, length, checksum and URL but no path; updatePath fills the path in later,
 * keyed by name.
 */
package com.netease.pris.storage;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.netease.pris.atom.data.ResourceFile;
import com.netease.pris.provider.Fonts;
import com.netease.pris.provider.PrisDatabaseHelper;

import java.util.LinkedList;
import java.util.List;

public class FontStore {
    
    private static final int MODE_1=1;
    private static final int MODE_2=2;
    private static final int MODE_3=3;
    private static final int MODE_4=4;
    private static final int MODE_5=5;
    private static final int MODE_6=6;
    
    /**
     * Column order fixes the cursor indices read in getAllFonts, so reordering entries here means
     * changing those getString and getLong positions too.
     */
    private static String[] COLUMNS={
        "_id",//0
        "name",//1
        "desc",//2
        "md",//3
        "path",//4
        "len",//5
        "url",//6
    };
    
    /**
     * Returns the path of the first row whose name matches, or null when the context or name is
     * null, the query returns no cursor or no row matches.
     */
    public static String getPathByName(Context context,String name){
        String path=null;
        if(context!=null&&name!=null){
            ContentResolver cr=context.getContentResolver();
            Cursor cursor=cr.query(Fonts.CONTENT_URI, new String[]{"path"}, "name=?", new String[]{name}, null);
            if(cursor!=null){
                if(cursor.moveToFirst()){
                    path=cursor.getString(0);
                }
                cursor.close();
            }
        }
        return path;
    }
    
    /**
     * Builds one ResourceFile per font row; returns null, not an empty list, when the context is
     * null, the query returns no cursor or the table has no rows.
     */
    public static List getAllFonts(Context context){
        List list=null;
        if(context!=null){
            ContentResolver cr=context.getContentResolver();
            Cursor cursor=cr.query(Fonts.CONTENT_URI, COLUMNS, null, null, null);
            if(cursor!=null){
                if(cursor.moveToFirst()){
                    list=new LinkedList();
                    do {
                        ResourceFile rf=new ResourceFile();
                        rf.setName(cursor.getString(1));
                        rf.setDesc(cursor.getString(2));
                        rf.setMd5(cursor.getString(3));
                        rf.setFilePath(cursor.getString(4));
                        rf.setLength(cursor.getLong(5));
                        rf.setUrl(cursor.getString(6));
                        list.add(rf);
                    } while(cursor.moveToNext());
                }
                cursor.close();
            }
        }
        return list;
    }
    
    /**
     * Sets the path on every row with this name; does nothing if any argument is null.
     */
    public static void updatePath(Context context,String name,String path){
        if(context!=null&&name!=null&&path!=null){
            ContentValues cv=new ContentValues();
            cv.put("path", path);
            ContentResolver cr=context.getContentResolver();
            cr.update(Fonts.CONTENT_URI, cv, "name=?", new String[]{name});
        }
        
    }
    
    /**
     * Inserts all fonts in one transaction with one compiled statement. If any insert throws, the
     * exception is printed and setTransactionSuccessful is skipped, so endTransaction rolls back
     * every row of the batch. A null or empty list does nothing.
     */
    public static void insertFonts(Context c,List fonts){
        if(c!=null&&fonts!=null&&fonts.size()>0){
            SQLiteDatabase db=PrisDatabaseHelper.getInstance(c).getWritableDatabase();
            db.beginTransaction();
            SQLiteStatement stat=null;
            try{
                stat=db.compileStatement(
                        " INSERT INTO "+"fonts"+
                        "("+
                        "name"+","+
                        "desc"+","+
                        "len"+","+
                        "md"+","+
                        "url"+
                        ")"+
                        " VALUES("+
                        "?,?,?,?,?"+ 
                        ");");
                // Each element must be a ResourceFile; any other type throws ClassCastException,
                // which the catch below turns into a full rollback.
                for(Object obj:fonts){
                    ResourceFile rf=(ResourceFile)obj;
                    bindOptionalString(stat, 1, rf.getName());
                    bindOptionalString(stat, 2, rf.getDesc());
                    stat.bindLong(3, rf.getLength());
                    bindOptionalString(stat, 4, rf.getMd5());
                    bindOptionalString(stat, 5, rf.getUrl());
                    stat.execute();
                }
                db.setTransactionSuccessful();
            }catch(Exception e){
                e.printStackTrace();
            }finally{
                if(stat!=null){
                    stat.close();
                }
                db.endTransaction();
            }
            
        }
    }
    
    /**
     * bindString rejects null, so a missing value is bound as SQL NULL instead; binding every
     * index on each row also keeps the reused statement from carrying an earlier row's value.
     */
    private static void bindOptionalString(final SQLiteStatement statement,final int index,final String value) {
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindString(index, value);
        }
    }
}
