/*
 * Callback that receives the article entry the user picks.
 */
package com.netease.pris.hd.view;

import com.netease.pris.atom.AtomEntry;

public interface ArticleSelectListener
{
    void onArticleSelected(AtomEntry article);
}
