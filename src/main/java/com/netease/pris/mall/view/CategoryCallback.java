/*
 * Handles page-fetch replies for BookCategoryView, matched against its single requestId, which is
 * reset to -1 once handled. On error the adapter falls back to the default cursor and the progress
 * indicator is hidden. If clearPage is set, the tab's pending query is also restored and the list
 * is detached. On success the next-page link is read and the selected tab's URL is loaded through
 * CursorLoadTask, with PageLoadCallback or SimplePageLoadCallback chosen by clearPage.
 */
package com.netease.pris.mall.view;

import com.netease.framework.ui.adapter.CursorLoadTask;
import com.netease.pris.PrisCallback;
import com.netease.pris.atom.ApiAction;
import com.netease.pris.protocol.AtomResult;

final class CategoryCallback extends PrisCallback{

    final BookCategoryView owner;
    /**Constructor
     * @param category
     */
    CategoryCallback(BookCategoryView category) {
        owner = category;
    }

    /* (non-Javadoc)
     * @see com.netease.pris.PrisCallback#onStringFlagEvent(int, int, java.lang.String, boolean)
     */
    @Override
    public void onStringFlagEvent(int transId, int errorId, String action, boolean clearPage) {
        // 如果运载id等于该页的请求id，则已处理，置空
        if(owner.requestId == transId) {
            owner.requestId = -1;
            // 如果执行clear操作了，则取出下栏目的pageUrl，分离ListView
            if(clearPage) { 
                // pendingQuery is reset to the stored next URL of the checked tab.
                owner.pendingQuery = (String) owner.nextUrlList.get(owner.checkedIndex);
                owner.adapter.detachList(owner.listView);
            }
            // 使用默认游标初始化
            owner.adapter.setCursor(owner.defaultCursor, false, false);
            // 隐藏请求状态
            owner.hideProgress();
        }
    }

    /* (non-Javadoc)
     * @see com.netease.pris.PrisCallback#onProtocolEventFlag(int, com.netease.pris.protocol.AtomResult, boolean)
     */
    @Override
    public void onProtocolEventFlag(int transId, AtomResult result, boolean clearPage) {
        // 如果运载id等于该页的请求id，则已处理，置空
        if(owner.requestId == transId) {
            owner.requestId = -1;
            // 将返回的数据中，取出“下页”对应的动作的url
            String nextQuery = result.feed.getLinkValue(ApiAction.EPageNext);
            // 得到选定的页编号
            int i = owner.checkedIndex;
            // 如果执行clear操作了，则调用PageLoadCallback；否则调用SimplePageLoadCallback
            if(clearPage) {
                CursorLoadTask.load(null, (String) owner.urlList.get(i), new PageLoadCallback(this, i, nextQuery));
            }
            else {
                CursorLoadTask.load(null, (String) owner.urlList.get(i), new SimplePageLoadCallback(this, i, nextQuery));
            }
            
        }
    }
    
}
