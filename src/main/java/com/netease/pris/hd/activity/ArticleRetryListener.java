/*
 * Retry action for the article reader: firing it reloads the current article list.
 */
package com.netease.pris.hd.activity;

import com.netease.pris.hd.view.ActionCallback;

final class ArticleRetryListener implements ActionCallback
{
    final ArticleContentActivity activity;

    ArticleRetryListener(ArticleContentActivity articleContentActivity)
    {
        this.activity = articleContentActivity;
    }

    @Override
    public void onAction()
    {
        activity.loadCurrentArticles();
    }
}
