/*
 * Lists column names for the tmp_article table plus two kind values; TmpArticleContract builds its
 * CREATE TABLE text from these names, so changing one changes that schema.
 */
package com.netease.pris.provider.tmp;

public interface ArticleColumns {

    public static final String UID = "uid";
    public static final String TITLE = "title";
    public static final String AUTHOR = "author";
    public static final String CONTENT = "content";
    public static final String DURATION = "duration";
    public static final String E_STYLE = "e_style";
    public static final String FAVORITED = "favorited";
    public static final String IMG_THUMB = "img_thumb";
    public static final String IMG = "img";
    public static final String IMG_SIZE = "img_size";
    public static final String TIME = "time";
    public static final String LINK = "link";
    public static final String READ = "read";
    public static final String TEMPLETE = "templete";
    public static final String SUB_TITLE = "sub_title";

    public static final String SUB_ID = "sub_id";
    /**
     * Stored as an integer and paired with uid in TmpArticleContract's unique constraint, so it
     * decides which article rows count as duplicates.
     */
    public static final String SUB_ID_HASH = "sub_id_hash";

    public static final String USER = "user";
    public static final String USER_IMG = "user_img";
    public static final String R_USER = "r_user";
    public static final String R_USER_IMG = "r_user_img";

    /**
     * These are plain int values, not column names, unlike every other constant here.
     */
    public static final int KIND_FIRST = 1;
    public static final int KIND_SECOND = 2;

    public static final String TYPE = "type";
    public static final String DETAIL = "detail";

    public static final String OTHER = "other";

}
