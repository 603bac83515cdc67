/*
 * Supplies the cartoon reader's thumbnail strip. notifyDataSetChanged rebuilds pageNames from the
 * book model's primary items and keeps only chapters that are not locked behind payment and that
 * exist locally. It hands that list to the page view and updates the add-to-list button and the
 * page counter. In dual-page mode each gallery position covers two pages in a row, so counts and
 * indexes are halved and getView fills a left and a right image. Thumbnails come from the
 * activity's previewLoader, and getView skips those requests while the strip is flinging.
 */
package com.netease.pris.hd.book.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.netease.logging.Logger;
import com.netease.pris.hd.R;
import com.netease.pris.hd.gallery.GalleryLayoutParams;
import com.netease.pris.hd.gallery.ScanAdapter;
import com.netease.pris.epub.parse.ChapterInfo;
import com.netease.pris.reader.page.BookModel;
import com.netease.pris.storage.BookStore;
import com.netease.pris.transaction.RequestManager;

import java.util.LinkedList;
import java.util.List;

/**
 * 漫画贴图适配器
 */
class CartoonPreviewAdapter extends ScanAdapter {

    public CartoonPreviewAdapter(ReadCartoonActivity activity) {
        super();
        this.activity = activity;
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * 查询某页在本书中的本地记录
     * 
     * @param url 页面URL
     * @return 判断结果
     */
    private boolean isPageDownloaded(String url) {
        // True when BookStore holds a bookmark for this URL under the current or default account
        // and the book's id; the four range arguments are all 0.
        return BookStore.hasBookmarkInRange(activity,
                RequestManager.getInstance().getUserAccountOrDefault(),
                BookModel.getInstance().getBookId(), url, 0, 0, 0, 0);
    }

    // 本地页面预览表，用于生成贴图
    private List pageNames = new LinkedList();

    /**
     * 生成本地页面表
     */
    private void rebuildPreList() {
        // requireLogin becomes true if any item is null, or if any chapter is paid for by neither
        // purchase nor a book record with payment 1. It is passed to updateAddBookListButton after
        // the scan. Paid and non-local chapters are left out of pageNames, so strip positions can
        // differ from chapter order in the model.
        boolean requireLogin = false;
        long startTime = System.currentTimeMillis();
        int count, i;
        ChapterInfo entry;
        // Cleared first because the same list object is reused and handed to the page view on
        // every rebuild.
        pageNames.clear();
        BookModel bookModel = BookModel.getInstance();
        List items = bookModel.getPrimaryItems();
        // A null or empty primary list leaves pageNames empty and requireLogin false.
        if (items != null) {
            count = items.size();
            if (count > 0) {
                for (i = 0; i < count; i++) {
                    entry = (ChapterInfo) items.get(i);
                    if (entry == null) {
                        requireLogin = true;
                        continue;
                    }
                    
                    if (activity.isPayChapter(entry)
                            && (activity.bookInfo == null || activity.bookInfo.payment != 1)) {
                        // 为要购买的章节标识,这里不需要判断
                        requireLogin = true;
                    } else {
                        if (activity.hasLocalBook(entry.src)) {
                            pageNames.add(entry.src);
                        }
                    }
                }
            }
        }
        
        activity.updateAddBookListButton(requireLogin);

        // 更新页面计数
        activity.pageCountView.setText((activity.gallery.getSelectedPosition() + 1) + "/"
                + activity.gallery.getTotalCount());

        // Logs how many milliseconds the rebuild took.
        Logger.e("ReadCartoonActivity",
                "buildPreList:" + (System.currentTimeMillis() - startTime));

        // 通知翻页控件更新图片表数据
        activity.pageView.setPageList(pageNames);
    }

    /**
     * 返回某名字的页在图片表中的位置
     * 
     * @param name 页面的名字
     * @return 页面在表中的位置
     */
    public int indexOfPage(String name) {
        String pn;
        int pos;
        // A linear scan with case-insensitive matching that returns the first match. In dual mode
        // the list index is halved to a gallery position, so the page at index 5 is at position 2.
        // Returns -1 when no name matches.
        for (pos = 0; pos < pageNames.size(); pos++) {
            pn = (String) pageNames.get(pos);
            if (pn.equalsIgnoreCase(name)) {
                if (this.activity.pageView.isDualPageMode()) {
                    return pos / 2;
                } else {
                    return pos;
                }
            }
        }
        return -1;
    }

    /**
     * 得到某个位置的页面名字
     * 
     * @param position 位置
     * @return 页面ID
     */
    @Override
    public String getItem(int position) {
        // Out-of-range positions give null. In dual mode a position maps to the left page of its
        // pair: position 2 returns the page at index 4.
        if (position < 0 || position >= pageNames.size()) {
            return null;
        } else {
            if (this.activity.pageView.isDualPageMode()) {
                position *= 2;
            }
            return (String) pageNames.get(position);
        }
    }

    /**
     * 刷新索引
     */
    public void refreshIndicator() {
        // Notifies through the superclass, so unlike notifyDataSetChanged it does not rebuild
        // pageNames; it only redraws the strip and updates the counter.
        super.notifyDataSetChanged();

        // 更新页面计数
        activity.pageCountView.setText((activity.gallery.getSelectedPosition() + 1) + "/"
                + activity.gallery.getTotalCount());
    }

    /**
     * 加载屏幕上可见的页
     */
    public void loadVisiblePages() {
        // 刷新屏幕显示
        int count = activity.gallery.getChildCount();
        // Walks only the gallery's attached children and reads the ThumbHolder that getView set as
        // each child's tag.
        for (int i = 0; i < count; i++) {
            // flinging is checked on each child, so once it is set no more thumbnails are
            // requested. getView skips loading in the same state, and this method fills in the
            // thumbnails afterwards.
            if (flinging) {
                break;
            }

            View cv = activity.gallery.getChildAt(i);
            ThumbHolder holder = (ThumbHolder) cv.getTag();
            // A child with no left page gets no requests, and its right page is requested only
            // when its left page is.
            if (holder.leftUrl != null) {
                // 加载第一页缩略图
                activity.previewLoader.requestBitmap(holder.leftUrl,
                        new CoverLoadCallbackA(this, holder));

                // 加载第二页缩略图
                if (holder.rightUrl != null) {
                    activity.previewLoader.requestBitmap(holder.rightUrl,
                            new ThumbLoadCallbackB(this, holder));
                }
            }
        }
    }

    /**
     * 设置当前页标记是否可见
     * 
     * @param visible 可见性
     */
    public void setCurrentMarkVisible(boolean visible) {
        int selection = activity.gallery.getSelectedPosition();
        int firstVisible = activity.gallery.getFirstPosition();
        int count = activity.gallery.getChildCount();
        // Acts only when the selected position has an attached child: with selection 7, first
        // visible position 5 and 4 children, child 2 is updated; a selection off screen changes
        // nothing.
        if (selection >= firstVisible && selection < firstVisible + count) {
            // 当前位置在屏幕上
            View cv = activity.gallery.getChildAt(selection - firstVisible);
            ThumbHolder holder = (ThumbHolder) cv.getTag();
            if (visible) {
                holder.previewImage.setVisibility(View.VISIBLE);
            } else {
                holder.previewImage.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 返回图片表大小
     */
    @Override
    public int getCount() {
        int count = pageNames.size();
        // Odd page counts round up in dual mode: 5 pages give 5 / 2 + 1 = 3 positions, the last of
        // which holds only a left page.
        if (activity.pageView.isDualPageMode()) {
            // 展示双页模式
            count = count / 2 + count % 2;
        }

        return count;
    }

    /**
     * 返回某个位置的数据
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 获取某个位置的展示视图
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ThumbHolder holder;
        // A new row takes its size from the activity's previewWidth and previewHeight and gets a
        // ThumbHolder that caches its views. A recycled row reuses its holder, and every holder
        // field below is reset for the new position.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.cartoon_preview_item, null);
            GalleryLayoutParams params = new GalleryLayoutParams(
                    activity.previewWidth, activity.previewHeight);
            convertView.setLayoutParams(params);

            holder = new ThumbHolder(this);
            holder.leftImage = (ImageView) convertView
                    .findViewById(R.id.index_image1);
            holder.rightImage = (ImageView) convertView
                    .findViewById(R.id.index_image2);
            holder.progressBar = (ProgressBar) convertView
                    .findViewById(R.id.index_progress);
            holder.previewImage = (ImageView) convertView
                    .findViewById(R.id.mark_image);
            holder.container = (LinearLayout) convertView
                    .findViewById(R.id.image_lay);
            convertView.setTag(holder);
        } else {
            holder = (ThumbHolder) convertView.getTag();
        }

        if (this.activity.pageView.isDualPageMode()) {
            // 展示两个图像
            holder.rightImage.setVisibility(View.VISIBLE);
            // Orientation 3 lays the pair side by side; any other value stacks the two images.
            if (this.activity.pageView.getOrientation() == 3) {
                holder.container.setOrientation(LinearLayout.HORIZONTAL);
            } else {
                holder.container.setOrientation(LinearLayout.VERTICAL);
            }

            // Position 2 takes the pages at indexes 4 and 5. When index 5 is past the end, as with
            // 5 pages, the right slot stays empty.
            holder.leftUrl = (String) pageNames.get(position * 2);
            if (position * 2 + 1 < pageNames.size()) {
                holder.rightUrl = (String) pageNames.get(position * 2 + 1);
            } else {
                holder.rightUrl = null;
            }
        } else {
            // 只展示一个图像
            holder.rightImage.setVisibility(View.GONE);
            holder.leftUrl = (String) pageNames.get(position);
            holder.rightUrl = null;
        }

        // Both images are reset to the placeholder first, so a recycled row does not show the
        // previous page's bitmap while the new one loads.
        holder.leftImage.setImageResource(R.drawable.index_image_bg);
        holder.rightImage.setImageResource(R.drawable.index_image_bg);

        holder.progressBar.setVisibility(View.VISIBLE);
        // With no left page the mark and the progress bar are hidden and no thumbnail is
        // requested.
        if (holder.leftUrl == null) {
            holder.previewImage.setVisibility(View.INVISIBLE);
            holder.progressBar.setVisibility(View.INVISIBLE);
        } else {
            // The mark shows when BookStore has a record for either page of the row.
            if (isPageDownloaded(holder.leftUrl)
                    || isPageDownloaded(holder.rightUrl)) {
                // 页面有记录时显示标记
                holder.previewImage.setVisibility(View.VISIBLE);
            } else {
                holder.previewImage.setVisibility(View.INVISIBLE);
            }

            // 正在滚动中，不进行图片加载，需要在画面停下后加载
            if (!flinging) {
                // 加载第一页缩略图
                activity.previewLoader.requestBitmap(holder.leftUrl,
                        new ThumbLoadCallbackA(this, holder));

                // 加载第二页缩略图
                if (holder.rightUrl != null) {
                    activity.previewLoader.requestBitmap(holder.rightUrl,
                            new CoverLoadCallbackB(this, holder));
                }
            }
        }
        return convertView;
    }

    /**
     * 数据改变时重建页面表并刷新
     */
    @Override
    public void notifyDataSetChanged() {
        // The page table is rebuilt before the superclass notification, so the gallery reads
        // counts and items from the new list.
        rebuildPreList();
        super.notifyDataSetChanged();

        // 更新页面计数
        activity.pageCountView.setText((activity.gallery.getSelectedPosition() + 1) + "/"
                + activity.gallery.getTotalCount());
    }

    // 父Activity
    final ReadCartoonActivity activity;
    private LayoutInflater inflater;
}
