/*
 * Index-selection callback that removes the banner header from the topic list when index 0 is
 * selected and ignores other indexes.
 */
package com.netease.pris.mall.view;

import com.netease.pris.mall.widget.OnIndexSelectedListener;

final class TopicHeaderRemover implements OnIndexSelectedListener {
    final BookTopicViewBase topicView;
    
    TopicHeaderRemover(BookTopicViewBase topicView) {
        this.topicView = topicView;
    }
    
    @Override
    public void onIndexSelected(int index) {
        if (index == 0) {
            topicView.listView.removeHeaderView(topicView.banner);
        }
    }
}
