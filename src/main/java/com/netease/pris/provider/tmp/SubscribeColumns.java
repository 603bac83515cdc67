/*
 * Adds column names for the tmp_subscribe_item table to those of SubscribeBaseColumns;
 * SubscribeItemContract uses them in its schema and unique key.
 */
package com.netease.pris.provider.tmp;

import com.netease.pris.provider.SubscribeBaseColumns;

public interface SubscribeColumns extends SubscribeBaseColumns {

    /**
     * The constant is URL2, but the column it names is url.
     */
    public static final String URL2 = "url";
    
    public static final String SUBSCRIBE = "subscribe";
    
    public static final String PREVIEW = "preview";
    
    public static final String C_RANK_MAX = "c_rank_max";
    
    public static final String CUSTOM_HREF = "custom_href";
    
    public static final String B_INFO = "b_info";
    
    public static final String B_STATE = "b_state";
    
    public static final String B_AUTHOR = "b_author";
    
    public static final String B_CATEGORY = "b_category";
}
