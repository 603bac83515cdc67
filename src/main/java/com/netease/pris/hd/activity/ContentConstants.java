/*
 * Shared constants for the content screens: mode codes, action-bar states, click codes, bundle and
 * extra keys, article count limits, picture sizes and a memory limit.
 */
package com.netease.pris.hd.activity;

public class ContentConstants
{
    public static final int ONLY_COLLECT_MODE = 1;
    public static final int ONLY_UN_COLLECT_MODE = 2;
    public static final int COLLECT_UN_COLLECT_MODE = 3;
    
    /**
     * The action-bar states take distinct values from 0 to 6.
     */
    public static final int ACTIONBAR_NORMAL = 0;
    public static final int ACTIONBAR_POPUP = 1;
    public static final int ACTIONBAR_BUY = 2;
    public static final int ACTIONBAR_SHARE = 3;
    public static final int ACTIONBAR_COMMENT = 4;
    public static final int ACTIONBAR_VIP = 5;
    public static final int ACTIONBAR_CATALOG = 6;
    
    public static final int CATALOG_PULL_REFRESH = 16;

    public static final String FROM_ACTIVITY = "from_activity";
    public static final String FIRST_ATOMENTRY_ID = "first_atomentry_id";
    
    /**
     * Article count limits. The cached limit, 20, is twice each of the other three.
     */
    public static final int ARTICLE_ONLINE_LIMIT = 10;
    public static final int ARTICLE_LIMIT = 10;
    public static final int ARTICLE_CHCHED_LIMIT = 20;
    public static final int ARTICLE_PRELOAD_LIMIT = 10;
    /**
     * Several of these keys are the same strings that SubscribeDetailsCallback writes as literals:
     * subscribe, first_page_url, next_page_url, prev_page_url, refresh_time, slogan,
     * book_review_url, preview_mode and content_mode. Changing a value here breaks that match.
     */
    public static final String action = "action";
    public static final String subscribe = "subscribe";
    public static final String next_page_url = "next_page_url";
    public static final String prev_page_url = "prev_page_url";
    public static final String first_page_url = "first_page_url";
    public static final String content_mode = "content_mode";
    public static final String preview_mode = "preview_mode";
    public static final String refresh_time = "refresh_time";
    public static final String slogan = "slogan";
    public static final String book_review_url = "book_review_url";
    public static final String article_index = "article_index";
    
    public static final String save = "save";
    public static final String set_wallpaper = "set_wallpaper";
    
    /**
     * Click codes take distinct values from 1 to 4.
     */
    public static final int kChangeClickBack = 1;
    public static final int kChangeClickShare = 2;
    public static final int kChangeClickComment = 3;
    public static final int kChangeClickPrivilege = 4;
    
    public static final String crop = "crop";
    public static final String format = "format";
    public static final String data = "data";
    public static final String wallpaper = "wallpaper";
    
    public static final String need_popup_login_view = "need_popup_login_view";
    public static final String login_book_id = "login_book_id";
    public static final String login_book_title = "login_book_title";
    /**
     * Both picture sizes are 64.
     */
    public static final int PICSIZE_SMALL = 64;
    public static final int PICSIZE_MIDDLE = 64;
    public static final String MALE = "male";
    public static final String FEMALE = "female";
    public static final String need_popup_sina_bind_view = "need_popup_sina_bind_view";
    public static final String need_popup_netease_bind_view = "need_popup_netease_bind_view";
    public static final String content_subscribe_select_index = "content_subscribe_select_index";
    
    /**
     * This is 1024 * 1024 * 3 = 3,145,728 bytes. The L suffix makes the product a long.
     */
    public static final long MEMORY_LIMIT = 1024 * 1024 * 3L;
    public static final String START_BY_SLIDE = "start_by_slide";

}
