/*
 * Holds a category's URL key and the adapter for its book row.
 */
package com.netease.pris.mall.view.adapter;

public class CategoryRow {
    
    public String categoryName;
    public CategoryRowAdapter rowAdapter;
}
