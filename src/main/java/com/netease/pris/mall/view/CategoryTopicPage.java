/*
 * A view-pager page that shows one SubCenterCategory through a BookTopicView. The view is inflated
 * on the first createView call, restored from any saved state and bound to the category. release
 * resets the view and drops it, so a later createView builds a new one. The header is a title bar
 * kept on the page's view stack and reused when it is already there.
 */
package com.netease.pris.mall.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.netease.framework.ui.viewpager.BasePage;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.util.ResourceUtils;

public class CategoryTopicPage extends BasePage {

    /**
     * 专题栏
     */
	private BookTopicView topicView      = null;
	/**
	 * 容器
	 */
    private View          container      = null;
    /**
     * 当前分类
     */
    
    private SubCenterCategory category;
    /**Constructor
     * @param context
     * @param data
     */
    public CategoryTopicPage(Context context, Object data) {
        super(context);
        // Data that is null or not a SubCenterCategory is rejected with an
        // IllegalArgumentException, so category is never null after construction.
        if(null != data && (data instanceof SubCenterCategory)) {
            this.category = (SubCenterCategory)data;
        }
        else {
            throw new IllegalArgumentException("");
        }
    }
    
    /* (non-Javadoc)
     * @see com.netease.framework.ui.viewpager.BasePage#createView()
     */
    @Override
    public View createView() {
        // Repeated calls return the same view until release clears it.
        if(null == topicView) {
            // 若未创建，则实例化专题view，并恢复已保存的状态
            topicView = (BookTopicView)((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(ResourceUtils.getLayoutId(context, "bookstore_topic"), null);
            // Saved state is restored before bindCategory runs on the view.
            if(null != savedState)
                topicView.restoreState(savedState);
            topicView.setId(268439664);
            topicView.bindCategory(this, category, null);
        }
        return topicView;
    }
    
    /* (non-Javadoc)
     * @see com.netease.framework.ui.viewpager.BasePage#release()
     */
    @Override
    public void release() {
        super.release();
        if(null != topicView) {
            // 若topicView不为空，则释放此topicview，且容器也置空
            topicView.onPageReset();
            topicView = null;
        }
        container = null;
    }
    
    /* (non-Javadoc)
     * @see com.netease.framework.ui.viewpager.BasePage#createHeaderView()
     */
    @Override
    public View createHeaderView() {
        // A new title bar is built and pushed only when peekView returns null, so later calls
        // reuse the pushed one.
        View titleView = this.peekView();
        if(null == titleView) {
            // 若titleView布局为空，则实例化新的栏目条
            titleView = BaseContainerView.createTitleBar(context, host, "bookstore");
            this.pushView(titleView);
        }
        return titleView;
    }
    
    /* (non-Javadoc)
     * @see com.netease.framework.ui.viewpager.BasePage#getIntentAction()
     */
    @Override
    protected String getIntentAction() {
        return "com.netease.pris.hd.view_back_pressed_book";
    }
    
    /**
     * 获取分类
     * @return       Returns the category.
     *
     */
    public SubCenterCategory getCategory() {
        return category;
    }

}
