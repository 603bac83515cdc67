/*
 * Holder, one per pager position, pairing a page with its saved state and its category.
 */
package com.netease.framework.ui.viewpager;

import android.os.Bundle;

import com.netease.pris.atom.SubCenterCategory;

public class PageItem {
    public BasePage page = null;
    public Bundle state = null;
    public SubCenterCategory category = null;
}
