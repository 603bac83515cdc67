/*
 * Maps third-party account types between three forms: a string name, an int type code and an auth
 * type of 1 or 2. toTypeCode turns a name into a code, toName turns a code back into its name, and
 * getAuthType turns a code into an auth type. For the ten names toTypeCode knows,
 * toName(toTypeCode(s)) returns s. The class also holds the weibo_account table name, MIME types,
 * URI and the login and sync status values.
 */
package com.netease.pris.provider;

import com.netease.pris.provider.auth.Authorities;

import android.net.Uri;
import android.provider.BaseColumns;

public final class WeiboAccount implements BaseColumns, WeiboAccountColumns {

    /**
     * The negative codes keep these three types apart from the positive codes 1 to 7 that
     * toTypeCode assigns.
     */
    public static final int YOUDAO_NOTE_TYPE_CODE = -1;
    public static final int GOOGLE_READER_TYPE_CODE = -2;;
    public static final int YOUDAO_READER_TYPE_CODE = -3;;
    
    public static final int TYPE_CODE_7=7;
    public static final int TYPE_CODE_8=8;
    
	/**
	 * Equals the largest code toTypeCode returns, 7 for kaixin; TYPE_CODE_8 lies above it.
	 */
	public static final int MAX_TYPE_CODE=7;
	
    public static final String NETEASE_MBLOG = "neteasemblog";
    public static final String QQ_MBLOG = "qqmblog";
    public static final String SINA_MBLOG = "sinamblog";
    public static final String SOHU_MBLOG = "sohumblog";
    public static final String RENREN = "renren";
    public static final String DOUBAN = "douban";
    public static final String KAIXIN = "kaixin";
    public static final String QQZONE="qqzone"; 
    public static final String YOUDAO_NOTE ="youdaonote"; 
    public static final String GOOGLE_READER ="googlereader";
    public static final String YOUDAO_READER ="youdaoreader";
    
    /**
     * Each per-name value equals getAuthType(toTypeCode(name)); for example sinamblog gives 3,
     * which gives 2. QQZONE_AUTH_TYPE has no such match, because toTypeCode maps qqzone to 0.
     */
    public static final int NETEASE_MBLOG_AUTH_TYPE = 1;
    public static final int QQ_MBLOG_AUTH_TYPE = 1;
    public static final int SINA_MBLOG_AUTH_TYPE = 2;
    public static final int SOHU_MBLOG_AUTH_TYPE = 1;
    public static final int RENREN_AUTH_TYPE = 2;
    public static final int DOUBAN_AUTH_TYPE = 1;
    public static final int KAIXIN_AUTH_TYPE = 2;
    public static final int QQZONE_AUTH_TYPE = 2;
    public static final int YOUDAO_NOTE_AUTH_TYPE = 1;
    public static final int GOOGLE_READER_AUTH_TYPE = 2;
    public static final int YOUDAO_READER_AUTH_TYPE = 1;
    
	/**
	 * Returns 1 for codes -3, -1, 1, 2, 4 and 6, and 2 for codes -2, 3, 5, 7 and 8. Any other
	 * code, including the 0 that toTypeCode returns for an unknown name, gives 0.
	 */
	public static final int getAuthType(int weiboTypeCode){
		int type=0;
		switch(weiboTypeCode){
		case YOUDAO_READER_TYPE_CODE:
		case YOUDAO_NOTE_TYPE_CODE:
		case 1:
		case 2:
		case 4:
		case 6:
			type=1;
			break;
		case GOOGLE_READER_TYPE_CODE:
		case 3:
		case 5:
		case TYPE_CODE_7:
		case TYPE_CODE_8:
			type=2;
			break;
		default:
			break;
		}
		return type;
	}
    
    public static final int toTypeCode(String accountType) {
        int type = 0;
        if (accountType != null) {
            // Interning lets == compare against the constants, which are string literals and
            // already interned; for example, new String("renren").intern() is the RENREN object,
            // so the result is 5.
            String interned = accountType.intern();
            if (interned == NETEASE_MBLOG) {
                type = 1;
            } else if (interned == QQ_MBLOG) {
                type = 2;
            } else if (interned == SINA_MBLOG) {
                type = 3;
            } else if (interned == SOHU_MBLOG) {
                type = 4;
            } else if (interned == RENREN) {
                type = 5;
            } else if (interned == DOUBAN) {
                type = 6;
            } else if (interned == KAIXIN) {
            	type=7;
            }else if(interned==YOUDAO_NOTE){
            	type=YOUDAO_NOTE_TYPE_CODE;
            }
            else if(interned==GOOGLE_READER){
            	type=GOOGLE_READER_TYPE_CODE;
            }
            else if(interned==YOUDAO_READER){
            	type=YOUDAO_READER_TYPE_CODE;
            }
        }
        // Null, qqzone and any unlisted name all return 0.
        return type;
    }
    
    /**
     * The inverse of toTypeCode. Code 0, code 8 and any other unlisted value return null.
     */
    public static final String toName(int type) {
    	String name=null;
    	switch (type) {
    	case 1:
    		name=NETEASE_MBLOG;
    		break;
    	case 2:
    		name=QQ_MBLOG;
    		break;
    	case 3:
    		name=SINA_MBLOG;
    		break;
    	case 4:
    		name=SOHU_MBLOG;
    		break;
    	case 5:
    		name=RENREN;
    		break;
    	case 6:
    		name=DOUBAN;
    		break;
    	case 7:
    		name=KAIXIN;
    		break;
    	case YOUDAO_NOTE_TYPE_CODE:
    		name=YOUDAO_NOTE;
    		break;
    	case YOUDAO_READER_TYPE_CODE:
    		name=YOUDAO_READER;
    		break;
    	case GOOGLE_READER_TYPE_CODE:
    		name=GOOGLE_READER;
    		break;
    	};
    	return name;
    }

    public static final String TABLE_NAME = "weibo_account";

    public static final String CONTENT_TYPE_DIR = "vnd.android.cursor.dir/vnd.netease.weibo_account";

    public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/vnd.netease.weibo_account";

    public static final int STATUS_LOGIN_OFF = 0;
    public static final int STATUS_LOGIN_ON = 1;
    
    public static final int SYNC_STATUS_OFF = 0;
    public static final int SYNC_STATUS_ON = 1;
    public static final int SYNC_STATUS_2 = 2;
    public static final int SYNC_STATUS_3 = 3;
    public static final int SYNC_STATUS_4 = 4;
    public static final int SYNC_STATUS_5 = 5;
    public static final int SYNC_STATUS_6 = 6;
    
    /**
     * The content:// style URL for this table
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + Authorities.AUTHORITY + "/" + TABLE_NAME);
}
