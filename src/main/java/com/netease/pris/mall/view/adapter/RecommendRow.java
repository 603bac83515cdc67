/*
 * Pairs a cache URL key with the BookListRowAdapter for that row.
 */
package com.netease.pris.mall.view.adapter;

public class RecommendRow {
    
    public String key;
    public BookListRowAdapter adapter;
}
