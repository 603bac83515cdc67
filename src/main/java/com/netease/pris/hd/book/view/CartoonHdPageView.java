/*
 * Reader view for image-based books that shows pages in a ScanGallery fed by a CartoonPageAdapter,
 * with bitmaps produced by a DualPageBitmapLoader sized to the view. The constructor starts a
 * LoadBookTask, which fills currentPath and orientation in the background, and builds the gallery
 * and adapter straight after. The page list arrives through setPageList, which moves to
 * currentPath if it is already known. Each finished scroll updates currentPath, notifies the
 * PageChangeListener, preloads neighbours and shows first or last page hints, while the gallery's
 * selected position backs reading records and bookmarks. release saves the position and frees the
 * renderer.
 */
package com.netease.pris.hd.book.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.netease.activity.util.ToastUtil;
import com.netease.pris.transaction.RequestManager;
import com.netease.pris.epub.parse.BookContent;
import com.netease.pris.epub.parse.LinkUtils;
import com.netease.pris.reader.page.BookModel;
import com.netease.pris.reader.page.Bookmark;
import com.netease.pris.reader.page.ChapterInfo;
import com.netease.pris.reader.page.ReadingProgress;
import com.netease.pris.storage.BookStore;
import com.netease.pris.hd.R;
import com.netease.pris.hd.book.activity.ReadCartoonActivity;
import com.netease.pris.hd.gallery.OnFlingListener;
import com.netease.pris.hd.gallery.ScanGallery;
import com.netease.pris.hd.gallery.ScanGalleryInterceptor;
import com.netease.pris.hd.gallery.ScrollListener;
import com.netease.pris.hd.widget.ScaledImageView;
import com.netease.pris.util.FileUtils;

import java.io.File;
import java.util.List;

public class CartoonHdPageView extends LinearLayout implements ScrollListener, ScanGalleryInterceptor, OnFlingListener {

	private final String TAG = "CartoonHdPageView";

	public static final int ORIENTATION_NONE = -1;
	public static final int MODE_SINGLE = 1;
	public static final int MODE_DOUBLE = 2;
	public static final int MODE_SCROLL = 3;
	public static final int MODE_FLIP = 4;

	Context context;

	/**
	 * Set to true by LoadBookTask once loading succeeds.
	 */
	boolean opened = false;

	/**
	 * Path of the page being shown; written by LoadBookTask and by setCurrentPath, and selected
	 * again by setPageList and refreshOrientation.
	 */
	String currentPath = null;;
	/**
	 * Holds one of the MODE_ values or ORIENTATION_NONE, as returned by computeOrientation.
	 */
	int orientation = ORIENTATION_NONE;
	List<String> pageList;

	ScanGallery gallery;

	/**
	 * Rebuilt on every size change with the new width and height, and set to null by release.
	 */
	DualPageBitmapLoader pageRenderer;

	ProgressDialog loadingDialog;

	CartoonPageAdapter pageAdapter;

	/**
	 * Receives onPageSelected when the current page changes and onPageReleased from
	 * notifyPageChanged.
	 */
	private PageChangeListener listener;

	/**
	 * System touch slop in pixels, used by onFling as the dead zone for edge and vertical checks.
	 */
	private int touchSlop;

	public CartoonHdPageView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public CartoonHdPageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	/**
	 * Called after each scroll settles. Index 0 shows the first-page toast. The last index shows a
	 * finish toast, then either offers the forward dialog when BookModel has a non-empty title,
	 * or, when isHasPrevious and isUseFirstList are both true, opens the activity's buy dialog if
	 * the saved progress or the next chapter is an unpaid VIP chapter.
	 */
	private void showPageBoundaryHint(final int index) {
		// In a one-page book index 0 is also the last index, and only this first-page branch runs.
		if (index == 0) {
			// 第1页
			ToastUtil.showToast(context, R.string.book_reach_first_page);
		} else if (index == pageAdapter.getCount() - 1) {
						
			// Which finish message appears depends only on BookModel.isShowHeader.
			if(BookModel.getInstance().isShowHeader()){
				ToastUtil.showToast(context, R.string.book_finish_reading);
			}else{
				ToastUtil.showToast(context, R.string.book_finish_freereading);
			}	
			
			String title = BookModel.getInstance().getTitle();			
			// A non-empty title takes priority: the forward dialog is shown and the buy check is
			// skipped.
			if(title != null && title.length() > 0){
				showForwardDialog(title);
				return;
			}			
			
			boolean bShowBuy = false;
			if(BookModel.getInstance().isHasPrevious() && BookModel.getInstance().isUseFirstList()){
				ReadingProgress rProgress = BookStore.getBookRecord(context, RequestManager.getInstance().getUserAccountOrDefault(), BookModel.getInstance().getBookId());
				// The next link is looked up from currentPath, which onScrollFinished has already
				// set to the selected page.
				String strNext = BookModel.getInstance().getNextLink(currentPath);
				//阅读进度中章节购买
				if(rProgress != null && rProgress.vip == 2 && rProgress.payment == 0){
					bShowBuy = true;
				}
				if(strNext != null){
					ChapterInfo chapter = BookStore.queryCatalogItem(context, RequestManager.getInstance().getUserAccountOrDefault(),
							BookModel.getInstance().getBookId(), strNext);
					if (chapter != null) {
					    if(chapter.vip ==1 && (chapter.payStatus == 0 ||chapter.payStatus == 3)){//目录中章节未购买
				       	bShowBuy = true;					       
					    }						
					}
				}
				if(bShowBuy){
					ReadCartoonActivity activity = ReadCartoonActivity.getInstance();
					// With no activity instance, no buy dialog appears.
					if(activity != null){
						activity.showBuyDialog();
					}	
				}
			}
		}

	}

	/**
	 * Yes is handled by OpenUrlClickListener with the given title, No by DismissClickListener.
	 */
	private void showForwardDialog(String title) {
		new AlertDialog.Builder(this.context).setIcon(R.drawable.ic_dialog_choose).setTitle("提示")
				.setMessage(R.string.book_forward_to_real_book)
				.setPositiveButton(R.string.book_yes, new OpenUrlClickListener(this, title))
				.setNegativeButton(R.string.book_no, new DismissClickListener(this)).show();
	}

	public void setListener(PageChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * A null path does nothing; otherwise whatever index the adapter returns for the path goes
	 * straight to setSelection, and the path becomes current, which notifies the listener.
	 */
	public void jumpToPage(final String newPath) {
		if (newPath != null) {
			final int index = pageAdapter.indexOfItem(newPath);
			this.gallery.setSelection(index);
			setCurrentPath(newPath);
		}
	}

	/**
	 * Replaces the list that getNextPage reads, refreshes the gallery, then selects currentPath
	 * again if one is already known.
	 */
	public void setPageList(List list) {
		this.pageList = list;
		pageAdapter.notifyDataSetChanged();
		if (currentPath != null) {
			jumpToPage(currentPath);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (pageRenderer != null) {
			pageRenderer.release();
		}
		pageRenderer = new DualPageBitmapLoader(this, this.context, w, h);
		pageAdapter.notifyDataSetChanged();
	}

	/**
	 * The load starts before the gallery exists; this view is then registered as the gallery's
	 * scroll listener, item click listener and scroll interceptor.
	 */
	private void initView() {
		loadBook();
		this.gallery = new ScanGallery(this.context);
		pageAdapter = new CartoonPageAdapter(this);
		gallery.setAdapter(pageAdapter);
		LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.addView(gallery, lp);
		this.gallery.setScrollListener(this);
		this.gallery.setItemClickListener(this);
		this.gallery.setScrollInterceptor(this);
		touchSlop = ViewConfiguration.get(this.context).getScaledTouchSlop();
	}

	/**
	 * Forwards path to the listener's onPageReleased; LoadBookTask calls this with the loaded path
	 * after a successful load.
	 */
	final void notifyPageChanged(String path) {
		if (listener != null) {
			listener.onPageReleased(path);
		}
	}

	/**
	 * Current-page changes made here always reach the listener's onPageSelected.
	 */
	private void setCurrentPath(String path) {
		this.currentPath = path;
		if (listener != null) {
			listener.onPageSelected(path);
		}
	}

	@Override
	public void onScrollFinished() {
		final int selected = gallery.getSelectedPosition();
		// Positions outside the adapter's range are ignored.
		if (selected >= 0 && selected < pageAdapter.getCount()) {
			final String selectedPath = pageAdapter.getItem(selected);
			// The listener is told only when the page really changes, but preloading and hints run
			// after every settled scroll, so the last-page hint repeats each time the reader stops
			// there.
			if (selectedPath != null && !selectedPath.equals(currentPath)) {
				setCurrentPath(selectedPath);
			}
			pageAdapter.preloadNeighbors();
			showPageBoundaryHint(selected);

		}
	}

	@Override
	public boolean onItemTapped() {
		// Every item tap also toggles the activity's bar; ReadCartoonActivity.getInstance()
		// must not return null here.
		ReadCartoonActivity.getInstance().toggleBar();
		return true;
	}

	/**
	 * Each call starts a new LoadBookTask; the constructor calls it once.
	 */
	public void loadBook() {
		new LoadBookTask(this).execute();
	}

	void showLoadError() {
		// The only button is handled by FinishCartoonClickListener.
		new AlertDialog.Builder(this.context).setTitle("错误").setMessage("文件读取失败！").setNegativeButton("确定", new FinishCartoonClickListener(this)).show();
	}

	/**
	 * Saves the reading record, then closes the book using the same path rule LoadBookTask used to
	 * open it: the unzip directory of the book path without its last extension if that directory
	 * exists, otherwise the book path itself; e.g. /a/b.epub is tried as getUnzipDir of /a/b
	 * first.
	 */
	private void saveReadPosition() {
		saveReadingRecord();
		String path = BookModel.getInstance().getBookPath();
		int lastIndex = path.lastIndexOf('.');
		String hdPath = FileUtils.getUnzipDir(lastIndex == -1 ? path : path.substring(0, lastIndex));
		File hdFile = new File(hdPath);
		if (!hdFile.exists()) {
			hdPath = BookModel.getInstance().getBookPath();
		}
		LinkUtils.closeBook(hdPath);
	}

	/**
	 * fileType 1 and 2 force single and double page. Otherwise layoutType 1 gives scroll in
	 * landscape with page mode 2, or flip in portrait with page mode 1. Any other combination, or
	 * no content at all (every value then -1), gives ORIENTATION_NONE.
	 */
	final int computeOrientation() {

		int orientation = ORIENTATION_NONE;

		final BookContent content = BookModel.getInstance().getContent();

		final int fileType = content != null ? content.getFileType() : -1;

		final int mode = content != null ? content.getPageMode() : -1;

		final int type = content != null ? content.getLayoutType() : -1;

		if (1 == fileType) {
			orientation = MODE_SINGLE;
		} else if (2 == fileType) {
			orientation = MODE_DOUBLE;
		} else {
			if (1 == type) {
				final Configuration cfg = context.getResources().getConfiguration();
				if (cfg.orientation == Configuration.ORIENTATION_LANDSCAPE && mode == 2) {
					orientation = MODE_SCROLL;
				} else if (cfg.orientation == Configuration.ORIENTATION_PORTRAIT && mode == 1) {
					orientation = MODE_FLIP;
				}
			}
		}

		return orientation;
	}

	/**
	 * Stores the selected page as the chapter, with paragraph, word and percentage set to zero and
	 * the read time set to now. A new record with id 0 is inserted when none exists for this
	 * account and book; otherwise the existing one is updated. If the adapter gives no path for
	 * the selection, nothing is saved.
	 */
	public void saveReadingRecord() {
		final int selected = this.gallery.getSelectedPosition();
		final String path = pageAdapter.getItem(selected);
		if (path != null) {
			final String accountName = RequestManager.getInstance().getUserAccountOrDefault();
			final String bookname = BookModel.getInstance().getBookId();
			ReadingProgress mCurrentPage = BookStore.getBookRecord(this.context, accountName, bookname);
			boolean isnew = (mCurrentPage == null);
			if (isnew) {
				mCurrentPage = new ReadingProgress();
				mCurrentPage.id = 0L;
			}
			mCurrentPage.chapter = path;
			mCurrentPage.paragraph = 0;
			mCurrentPage.word = 0;
			mCurrentPage.readTime = System.currentTimeMillis();
			mCurrentPage.readPercentage = 0.0F;

			if (isnew) {
				BookStore.insertBook(this.context, accountName, bookname, mCurrentPage);
			} else {
				BookStore.updateBook(this.context, accountName, bookname, mCurrentPage);
			}
		}
	}

	/**
	 * Saving reads the gallery selection, so this runs before the renderer is freed; pageRenderer
	 * stays null until the next size change.
	 */
	public void release() {
		saveReadPosition();
		if (pageRenderer != null) {
			pageRenderer.release();
		}
		pageRenderer = null;
	}

	/**
	 * Bookmarks only the selected page, even in dual-page mode, at paragraph and word 0, titled
	 * with the page's entry title; returns BookStore's result, or false when there is no page.
	 */
	public boolean addBookmark() {
		final int selected = this.gallery.getSelectedPosition();
		final String path = pageAdapter.getItem(selected);
		if (path != null) {
			Bookmark newMark = new Bookmark();
			newMark.chapter = path;
			newMark.paragraph = 0;
			newMark.word = 0;
			newMark.title = BookModel.getInstance().getEntryTitle(newMark.chapter);
			newMark.creationTime = System.currentTimeMillis();
			newMark.modificationTime = System.currentTimeMillis();
			newMark.percentage = 0.0F;

			return BookStore.insertBookmark(this.context, RequestManager.getInstance().getUserAccountOrDefault(), BookModel.getInstance().getBookId(), newMark);
		} else {
			return false;
		}
	}

	/**
	 * In dual-page mode the bookmarks of the following page are deleted as well; the result is
	 * true if either delete reported success.
	 */
	public boolean removeBookmark() {
		final int selected = this.gallery.getSelectedPosition();
		final String path = pageAdapter.getItem(selected);
		if (path != null) {
			boolean flag1 = BookStore.deleteBookmarksInRange(this.context, RequestManager.getInstance().getUserAccountOrDefault(), BookModel.getInstance().getBookId(), path, 0, 0, 0, 0);
			boolean flag2 = false;
			if (this.isDualPageMode()) {
				final String nextPath = getNextPage(path);
				if (nextPath != null) {
					flag2 = BookStore.deleteBookmarksInRange(this.context, RequestManager.getInstance().getUserAccountOrDefault(), BookModel.getInstance().getBookId(), nextPath, 0, 0, 0, 0);
				}
			}
			return flag1 || flag2;
		} else {
			return false;
		}
	}

	/**
	 * Checks the selected page first and, in dual-page mode, also the next page, so a mark on
	 * either of the pair counts.
	 */
	public boolean hasBookmark() {
		final int selected = this.gallery.getSelectedPosition();
		final String path = pageAdapter.getItem(selected);
		if (path != null) {
			boolean flag = BookStore.hasBookmarkInRange(this.context, RequestManager.getInstance().getUserAccountOrDefault(), BookModel.getInstance().getBookId(), path, 0, 0, 0, 0);
			if (!flag && this.isDualPageMode()) {
				final String anotherPage = this.getNextPage(path);
				if (anotherPage != null) {
					flag = BookStore.hasBookmarkInRange(this.context, RequestManager.getInstance().getUserAccountOrDefault(), BookModel.getInstance().getBookId(), anotherPage, 0, 0, 0,
																						0);
				}
			}
			return flag;
		} else {
			return false;
		}
	}

	public String getCurrentPath() {
		return this.currentPath;
	}

	/**
	 * Recomputes the mode from the current content and configuration, then selects currentPath
	 * again so the gallery stays on the same page under the new mode.
	 */
	public void refreshOrientation() {
		final int curPageViewType = this.computeOrientation();
		if (curPageViewType != this.orientation) {
			this.orientation = curPageViewType;
		}
		if (currentPath != null) {
			jumpToPage(currentPath);
		}
	}

	public int getOrientation() {
		return this.orientation;
	}

	/**
	 * Only scroll and flip count as dual-page; MODE_DOUBLE does not.
	 */
	public boolean isDualPageMode() {
		return this.orientation == MODE_SCROLL || this.orientation == MODE_FLIP;
	}

	/**
	 * Gives the entry after path, or null when there is no list, path is not in it, or path is the
	 * last entry.
	 */
	final String getNextPage(String path) {
		String nextPath = null;
		if (pageList == null) {
			nextPath = null;
		} else {
			int idx = pageList.indexOf(path);
			if (idx != -1) {
				// Example: for [a, b, c], b moves to index 2 and returns c, while c moves to 3 and
				// fails the size check.
				idx++;
			}
			if (idx != -1 && idx < pageList.size()) {
				nextPath = pageList.get(idx);
			} else {
				nextPath = null;
			}
		}
		return nextPath;
	}

	public void onPageSelected(String path) {
		jumpToPage(path);
	}

	@Override
	public boolean onFling(final MotionEvent e1, final MotionEvent e2, float x, float y) {
		FrameLayout selectedView = (FrameLayout) this.gallery.getChildAt(0);
		if (selectedView == null)
			return false;
		ScaledImageView selectedImg = (ScaledImageView) selectedView.findViewById(R.id.scan_image);
		if (selectedImg == null)
			return false;
		// An image that fits the view is never panned. With horizontal overflow, a move past
		// touchSlop toward an edge the image already touches is declined; with only vertical
		// overflow, moves within touchSlop are declined.
		if (selectedImg.isHorizontalOverflow() || selectedImg.isVerticalOverflow()) {
			// 如果有水平溢出
			if (selectedImg.isHorizontalOverflow()) {
				// 右滑
				if (x > this.touchSlop && selectedImg.isAtRightEdge()) {
					return false;
				}
				// 左滑
				if (x < -this.touchSlop && selectedImg.isAtLeftEdge()) {
					return false;
				}
			} else if (selectedImg.isVerticalOverflow()) {
				// 有竖直溢出
				if (Math.abs(y) <= this.touchSlop) {
					return false;
				}
			}
		} else {
			return false;
		}
		float currentScale = selectedImg.getScale();
		// The scale must also be above 1.0; the image is then moved by the negated x and y.
		if (currentScale > 1.0f && (selectedImg.isHorizontalOverflow() || selectedImg.isVerticalOverflow())) {
			selectedImg.translateBy(-x, -y);
			return true;
		} else {
			return false;
		}
	}
}
