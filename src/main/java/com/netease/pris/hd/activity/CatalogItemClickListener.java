/*
 * Opens the catalog entry that was tapped: it sets the current index, highlights the row, shows
 * that page and hides the catalog. It also syncs the content center when that is the screen below.
 */
package com.netease.pris.hd.activity;

import android.view.View;
import android.widget.AdapterView;

final class CatalogItemClickListener implements AdapterView.OnItemClickListener
{
    final ArticleContentActivity activity;

    CatalogItemClickListener(ArticleContentActivity articleContentActivity)
    {
        this.activity = articleContentActivity;
    }

    @Override
    public void onItemClick(AdapterView container, View view, int position, long id)
    {
        int count = activity.cursor.getCount();
        // Positions at or past the cursor's row count, such as the footer row, are ignored. With
        // 10 rows, only positions 0 to 9 act.
        if(position <= count - 1)
        {
            activity.currentIndex  = position;
            activity.highlightCatalogItem(position);
            activity.showPage(position);
            // Also moves the content center below to the same page, when the reader was opened
            // from it.
            activity.hideCatalog();
            if(ActivityStack.getInstance().getSecondTop() instanceof ContentCenterActivity1){
                ((ContentCenterActivity1)ActivityStack.getInstance().getSecondTop()).setCurrentPage(position);
            }
        }
    }
    
}
