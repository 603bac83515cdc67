/*
 * Fills the article web view's quick-action menu as it is created. Ids 1 to 4 are top-level
 * entries labelled from string resources, and id 5 is a top-level arrow item. Ids 6 to 9 go into a
 * submenu that starts with a back arrow. A single MenuActionListener, built from this builder and
 * the menu, is set last, after all items exist.
 */
package com.netease.pris.hd.view;

import com.netease.pris.hd.R;
import com.netease.pris.hd.webview.WebMenuCallback;
import com.netease.pris.hd.widget.QuickActionMenu;

final class ContextMenuBuilder implements WebMenuCallback {
    final ArticleContentView owner;

    ContextMenuBuilder(ArticleContentView owner) {
        this.owner = owner;
    }

    @Override
    public void onMenuCreated(QuickActionMenu menu) {
        menu.addItemResource(1, R.string.article_menu_copy_text);
        menu.addItemResource(2, R.string.article_menu_search_text);
        menu.addItemResource(3, R.string.article_menu_translate_text);
        menu.addItemResource(4, R.string.article_menu_dictionary);
        menu.addItem(5, "-->");
        menu.addSubItem(6, "<--");
        menu.addSubItemResource(7, R.string.submenu_weijibaike_text);
        menu.addSubItemResource(8, R.string.submenu_baidubaike_text);
        menu.addSubItemResource(9, R.string.article_menu_forward_text);
        menu.setListener(new MenuActionListener(this, menu));
    }
}
