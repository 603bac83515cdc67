/*
 * Shows book pages on a SurfaceView. An EpubPageFactory lays out and draws the pages, and a
 * PageAnimation chosen from the reading settings animates page turns. Touch input goes to text
 * selection, to buttons on special pages, to a gesture detector or to the animation. Static pages
 * are drawn by locking the surface in drawPage, animation frames in onPageUpdate, and later
 * redraws are scheduled through a handler. Two full-view bitmaps are made in setViewSize once the
 * surface size is known; canFlip fills them before a turn and onAnimationEnd commits the turn in
 * the renderer. surfaceChanged sizes the view and starts loading the book once, and
 * releasePageView undoes the listener registration made in initView.
 */
package com.netease.pris.hd.book.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.ClipboardManager;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.netease.activity.util.ToastUtil;
import com.netease.framework.ui.pay.PaymentObserver;
import com.netease.logging.Logger;
import com.netease.pris.PrisCallback;
import com.netease.pris.SubscribeManager;
import com.netease.pris.atom.FeedType;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.hd.R;
import com.netease.pris.hd.activity.AccountManagerRetweetActivity;
import com.netease.pris.hd.activity.ActivityStack;
import com.netease.pris.hd.activity.IntentParams;
import com.netease.pris.hd.book.activity.BookPaymentDialog;
import com.netease.pris.hd.book.activity.ReadBookActivity;
import com.netease.pris.hd.book.activity.ReadSettings;
import com.netease.pris.hd.book.view.animation.CurlAnimation;
import com.netease.pris.hd.book.view.animation.DoubleCurlPageAnimation;
import com.netease.pris.hd.book.view.animation.NoneAnimation;
import com.netease.pris.hd.book.view.animation.PageAnimation;
import com.netease.pris.hd.book.view.animation.PageTurnListener;
import com.netease.pris.hd.book.view.animation.ShiftPageAnimation;
import com.netease.pris.hd.book.view.animation.SlidePageAnimation;
import com.netease.pris.hd.widget.IntListener;
import com.netease.pris.hd.widget.QuickActionMenu;
import com.netease.pris.protocol.DictionaryLinks;
import com.netease.pris.reader.page.BookModel;
import com.netease.pris.reader.page.ChapterInfo;
import com.netease.pris.reader.page.EpubPageFactory;
import com.netease.pris.reader.page.PageInfo;
import com.netease.pris.util.ShareText;
import com.netease.pris.util.StringUtils;
import com.netease.pris.transaction.RequestManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Surface view showing book pages, with several page-turning animations, a
 * text selection menu and a note editor.
 */
public class BookPageView extends SurfaceView implements SurfaceHolder.Callback,
		View.OnTouchListener, PageTurnListener, IntListener {

	/**
	 * Renderer holding the current book page, its text position, size, colours
	 * and layout.
	 */
	EpubPageFactory pageRenderer;

	/**
	 * A static logging tag, giving the class name.
	 */
	private static final String TAG = "BookPageView";

	// Ids of the text selection menu items.
	private static final int MENU_COPY = 0;
	private static final int MENU_TRANSLATE = 1;
	private static final int MENU_HIGHLIGHT = 2;
	private static final int MENU_REMARK = 3;
	private static final int MENU_REMOVE = 4;
	private static final int MENU_FORWARD = 5;
	private static final int MENU_WIKI = 6;
	private static final int MENU_BAIDU = 7;
	private static final int MENU_DELETE = 8;
	private static final int MENU_MORE = 9;
	private static final int MENU_DICTIONARY = 10;
	private static final int MENU_BACK = 11;
	private static final int MENU_SEARCH = 12;
	
	/**
	 * Current turn style as set by applyReadingStyle and setPageTurnMode: 0 none, 1 curl, 2 shift,
	 * 3 slide. These values differ from the settings values; for example, setting 1 (shift) stores
	 * 2.
	 */
	private int pageMode;

	/**
	 * True if the page view is in the processes of loading and cannot be used.
	 */
	boolean loading;
	/**
	 * Read only in onTouch: move events reach pageTurner only while this is true, otherwise they
	 * are consumed once the gesture detector has seen them.
	 */
	boolean dragLocked;
	/**
	 * Set on each ACTION_DOWN in onTouch to whether the tool bar was visible, and so was hidden by
	 * that touch.
	 */
	boolean ttsWasPlaying;

	/**
	 * Recomputed in setViewSize as a band that spans the full height: the middle half of the width
	 * in portrait, the middle three quarters in landscape.
	 */
	RectF pageRect;
	/**
	 * The quick-action menu now shown, or null. The menu paths dismiss it and set it to null, so
	 * the next showTextMenu or showFullMenu builds a new one.
	 */
	private QuickActionMenu bubbleMenu;
	/**
	 * Bounds of the current selection in view coordinates, taken from the renderer on ACTION_UP.
	 * The menus and the note editor are all placed from it, so it must be set before any of them
	 * is shown.
	 */
	Rect selectionRect;
	/**
	 * True after showFullMenu opens the sub-menu, so a finished selection drag reopens the
	 * sub-menu instead of the main text menu. Back and the actions that end the selection set it
	 * back to false.
	 */
	private boolean inSelectionMenu;

	/**
	 * Note editor built by showNoteEditor; applyPageTheme and dismissMenus dismiss it but keep the
	 * reference.
	 */
	Dialog noteDialog;
	/**
	 * Direction of the last completed page turn, true for forward and true at start.
	 * handleMenuTouch passes it to goToReadableChapter, so the jump goes the way the reader was
	 * turning.
	 */
	private boolean forwardDirection;
	/**
	 * Id returned by downloadChapters for the latest chapter download started from a special page.
	 */
	int catalogRequestId;
	private PaintFlagsDrawFilter drawFilter;
	private Subscribe subscribe;
	/**
	 * Set by showBookActionDialog: true when the dialog is forced or when the subscription's book
	 * type is 2.
	 */
	boolean payRequired;
	/**
	 * Chapter that the special-page buttons act on. handleMenuTouch sets it before a download or
	 * before calling showBookActionDialog, which reads it.
	 */
	String currentChapterId;

	// Book rendering objects and values.

	/**
	 * The height and width of the page view, in pixels.
	 */
	private int viewWidth, viewHeight;
	/**
	 * Sees every touch event that reaches the page-turning branch of onTouch, and reports to
	 * gestureListener.
	 */
	private GestureDetector gestureDetector;

	// Objects managing rendering to the screen.
	private SurfaceHolder surfaceHolder;
	/**
	 * Full-view RGB_565 bitmaps made by setViewSize. curPageBitmap holds the current page and
	 * nextPageBitmap the neighbouring page drawn in canFlip. Both are null until sizing succeeds
	 * and again after recycleBitmaps.
	 */
	private Bitmap curPageBitmap, nextPageBitmap;
	/**
	 * Canvases over the two bitmaps, carrying the anti-alias and filter draw filter; they are
	 * remade whenever the bitmaps are.
	 */
	private Canvas curCanvas, nextCanvas;

	/**
	 * Current mode used to turn pages.
	 */
	PageAnimation pageTurner;

	/**
	 * True when the view reacts to touch events.
	 */
	boolean touchEnabled;

	/**
	 * True while the view is selecting some text.
	 */
	boolean selecting;

	/**
	 * When true, a touch during selection clears the selection, and lifting the finger shows no
	 * text menu.
	 */
	boolean menuDisabled;

	/**
	 * Receives redraw messages 0 and 1, sent by refreshNow and refreshDelayed.
	 */
	private Handler handler = new BookPageHandler(this);

	/**
	 * Added to SubscribeManager in initView and removed in releasePageView.
	 */
	PrisCallback catalogListener = new BookPageCallback(this);

	/**
	 * Non-cancelable progress dialog shown while a chapter download started from a special page is
	 * running.
	 */
	ProgressDialog progressDialog;
	/**
	 * Given to BookPaymentDialog in showBookActionDialog to receive the payment result.
	 */
	private PaymentObserver payListener = new PayResultHandler(
			this);
	/**
	 * Field initialisers run before the constructor bodies, so this exists when initView hands it
	 * to the GestureDetector.
	 */
	private GestureDetector.SimpleOnGestureListener gestureListener = new BookPageGestureListener(
			this);
	/**
	 * Each constructor sets this before calling initView, which reads resources and settings
	 * through it.
	 */
	Context context;

	public BookPageView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public BookPageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public BookPageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}

	/**
	 * Replaces any pending redraw messages with one sent after the given delay.
	 */
	void refreshDelayed(long delay) {
		// Both kinds of message are removed first, so at most one refresh is pending; a new call
		// replaces the earlier request instead of adding to it.
		handler.removeMessages(0);
		handler.removeMessages(1);
		handler.sendEmptyMessageDelayed(1, delay);
	}

	/**
	 * Asks for confirmation before following url: Yes hands the url to OpenBookUrlClickListener,
	 * No goes to DismissBookClickListener.
	 */
	private void showForwardDialog(final String url) {
		new AlertDialog.Builder(context).setIcon(R.drawable.ic_dialog_choose)
				.setTitle("提示")
				.setMessage(R.string.book_forward_to_real_book)
				.setPositiveButton(R.string.book_yes, new OpenBookUrlClickListener(this, url))
				.setNegativeButton(R.string.book_no, new DismissBookClickListener(this)).show();
	}

	/**
	 * Returns true only when the size changed and both page bitmaps were made. An unchanged size
	 * returns false at once; a failed allocation returns false after switching to NoneAnimation.
	 */
	private boolean setViewSize(int w, int h) {
		boolean result = false;
		if (viewWidth != w || viewHeight != h) {
			viewWidth = w;
			viewHeight = h;
			// The renderer gets the new size first, so later draws lay out for it.
			pageRenderer.setViewSize(viewWidth, viewHeight);
			// Portrait example: a width of 800 gives a band from x=200 to x=600. In landscape, a
			// width of 1280 gives 160 to 1120.
			if (context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
				pageRect.set(viewWidth / 4, 0, viewWidth * 3 / 4, viewHeight);
			} else {
				pageRect.set(viewWidth / 8, 0, viewWidth * 7 / 8, viewHeight);
			}
			// The running animation is stopped before its size changes and before the bitmaps it
			// was given are recycled below.
			pageTurner.stopAnimation();

			pageTurner.setSize(viewWidth, viewHeight);

			// The old bitmaps are freed and a collection is requested before allocating, so the
			// old and new pairs never need to fit in memory together.
			recycleBitmaps();
			System.gc();
			// Up to five tries. A bitmap already made in an earlier try is kept, so after a 100 ms
			// pause only the missing one is tried again. Each RGB_565 bitmap takes 2 bytes per
			// pixel; 800x1280, for example, needs about 2 MB.
			for (int i = 0; i < 5; i++) {
				try {
					if (curPageBitmap == null) {
						curPageBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.RGB_565);
					}
				} catch (OutOfMemoryError e) {
					Logger.error(TAG, "new mCurPageBitmap fail = " + e.getMessage());
					System.gc();
					try {
						Thread.sleep(100);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					continue;
				}
				try {
					if (nextPageBitmap == null) {
						nextPageBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.RGB_565);
					}
				} catch (OutOfMemoryError e) {
					Logger.error(TAG, "new mNextPageBitmap fail = " + e.getMessage());
					System.gc();
					try {
						Thread.sleep(100);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					continue;
				}
				if (curPageBitmap != null && nextPageBitmap != null) {
					break;
				}
			}
			// Partial success is discarded too, so the view never runs with only one bitmap.
			if (curPageBitmap == null || nextPageBitmap == null) {
				recycleBitmaps();
				// If there's not enough memory for page animations, switch to
				// none mode.
				if (!(pageTurner instanceof NoneAnimation)) {
					pageTurner = new NoneAnimation(context, viewWidth, viewHeight);
					pageTurner.setListener(this);
				}
				return result;
			}

			curCanvas = new Canvas(curPageBitmap);
			curCanvas.setDrawFilter(drawFilter);
			nextCanvas = new Canvas(nextPageBitmap);
			nextCanvas.setDrawFilter(drawFilter);
			// After a fallback to NoneAnimation, pageTurner is cleared so that applyReadingStyle
			// builds the turner from settings again; its null check forces the rebuild.
			if (pageTurner instanceof NoneAnimation) {
				pageTurner = null;
				applyReadingStyle();
			}
			result = true;
		}
		return result;
	}

	/**
	 * Handles presses on buttons of pages the renderer reports as special. ACTION_DOWN marks the
	 * pressed button so it draws as selected, and ACTION_MOVE redraws while any mark is set.
	 * ACTION_UP acts only if the finger is still on the marked button, then clears every mark.
	 * Returns true when it redrew, and onTouch then consumes the event. A press outside any button
	 * returns false, so the touch goes on to page turning.
	 */
	private boolean handleMenuTouch(MotionEvent event) {
		boolean needDraw = false;
		boolean handled = true;
		if (pageRenderer.isSpecialPageAt(event.getX(), event.getY())) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// The left-page checks come before the single-button checks. Each button sets its
				// own mark, which ACTION_UP later matches against the release point.
				if (pageRenderer.isOnLeftPageEndButton(event.getX(), event.getY())) {
					pageRenderer.setLeftSpecial(true);
					needDraw = true;
				} else if (pageRenderer.isOnEndButton(event.getX(), event.getY())) {
					pageRenderer.setLeftButtonSpecial(true);
					needDraw = true;
				} else if (pageRenderer.isOnLeftPageBuyButton(event.getX(), event.getY())) {
					pageRenderer.setLeftSpecial(true);
					needDraw = true;
				} else if (pageRenderer.isOnBuyButton(event.getX(), event.getY())) {
					pageRenderer.setLeftButtonSpecial(true);
					needDraw = true;
				} else if (pageRenderer.isOnLeftPageRightButton(event.getX(), event.getY())) {
					pageRenderer.setRightSpecial(true);
					needDraw = true;
				} else if (pageRenderer.isOnRightButton(event.getX(), event.getY())) {
					pageRenderer.setRightButtonSpecial(true);
					needDraw = true;
				}
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				if (pageRenderer.isLeftButtonSpecial() || pageRenderer.isRightButtonSpecial()
						|| pageRenderer.isLeftSpecial() || pageRenderer.isRightSpecial()) {
					needDraw = true;
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				// Releasing away from the pressed button does nothing, but handled stays true, so
				// the button is redrawn unpressed.
				if (pageRenderer.isLeftSpecial()) {
					if (pageRenderer.isOnLeftPageEndButton(event.getX(), event.getY())) {
						// Builds a chapter description from the book model's entry for the
						// spread's chapter. A download is requested only if the entry gives a
						// non-empty link; otherwise the release only redraws.
						currentChapterId = pageRenderer.getSpreadChapterId();
						ChapterInfo info = new ChapterInfo();
						info.chapterId = currentChapterId;
						com.netease.pris.epub.parse.ChapterInfo entry = BookModel.getInstance().findEntry(info.chapterId);
						if (null != entry) {
							info.title = entry.title;
							info.href = entry.src;
							info.pathPrefix = BookModel.getInstance().getPathPrefix();
							info.url = entry.link;
							info.fileKey = entry.fileKey;
							info.fileName = entry.fileName;
							info.playOrder = entry.playOrder;
						}
						if (info.url != null && info.url.length() > 0) {
							List<ChapterInfo> infos = new ArrayList<ChapterInfo>();
							infos.add(info);
							// The returned id is kept, and a progress dialog blocks input while
							// the chapter downloads.
							catalogRequestId = SubscribeManager.getInstance().downloadChapters(infos,
									BookModel.getInstance().getBookId());
							progressDialog = ProgressDialog
									.show(context,
											null,
											context.getResources().getString(
													R.string.book_toc_update_catalog), true, false);
						}
					} else if (pageRenderer.isOnLeftPageBuyButton(event.getX(), event.getY())) {
						currentChapterId = pageRenderer.getSpreadChapterId();
						// A guest goes to the account screen with the book id, the title and
						// request code REQUEST_FREEREADING. A signed-in user gets the payment
						// dialog for currentChapterId.
						if (RequestManager.getInstance().isGuest()) {
							Bundle bundle = new Bundle();
							bundle.putBoolean("need_popup_login_view", true);
							bundle.putString("login_book_id", BookModel.getInstance().getBookId());
							bundle.putString("login_book_title", BookModel.getInstance()
									.getBookTitle());
							ActivityStack.getInstance().startActivityForResult(AccountManagerRetweetActivity.class,
									ReadBookActivity.REQUEST_FREEREADING, bundle);
						} else {
							showBookActionDialog(false);
						}
					}
				} else if (pageRenderer.isLeftButtonSpecial()) {
					if (pageRenderer.isOnEndButton(event.getX(), event.getY())) {
						// Same download flow as the left-page end button, but for the chapter that
						// getLastChapterId reports.
						currentChapterId = pageRenderer.getLastChapterId();
						ChapterInfo info = new ChapterInfo();
						info.chapterId = currentChapterId;
						com.netease.pris.epub.parse.ChapterInfo entry = BookModel.getInstance().findEntry(info.chapterId);
						if (null != entry) {
							info.title = entry.title;
							info.href = entry.src;
							info.pathPrefix = BookModel.getInstance().getPathPrefix();
							info.url = entry.link;
							info.fileKey = entry.fileKey;
							info.fileName = entry.fileName;
							info.playOrder = entry.playOrder;
						}
						if (info.url != null && info.url.length() > 0) {
							List<ChapterInfo> infos = new ArrayList<ChapterInfo>();
							infos.add(info);
							catalogRequestId = SubscribeManager.getInstance().downloadChapters(infos,
									BookModel.getInstance().getBookId());
							progressDialog = ProgressDialog
									.show(context,
											null,
											context.getResources().getString(
													R.string.book_toc_update_catalog), true, false);
						}
					} else if (pageRenderer.isOnBuyButton(event.getX(), event.getY())) {
						currentChapterId = pageRenderer.getLastChapterId();
						if (RequestManager.getInstance().isGuest()) {
							Bundle bundle = new Bundle();
							bundle.putBoolean("need_popup_login_view", true);
							bundle.putString("login_book_id", BookModel.getInstance().getBookId());
							bundle.putString("login_book_title", BookModel.getInstance()
									.getBookTitle());
							ActivityStack.getInstance().startActivityForResult(AccountManagerRetweetActivity.class,
									ReadBookActivity.REQUEST_FREEREADING, bundle);
						} else {
							showBookActionDialog(false);
						}
					}
				} else if (pageRenderer.isRightSpecial()) {
					if (pageRenderer.isOnLeftPageRightButton(event.getX(), event.getY())) {
						// Jumps to a readable chapter in the direction of the last turn, and shows
						// a toast when none is found.
						if (!pageRenderer.goToReadableChapter(forwardDirection)) {
							ToastUtil.showToast(context, R.string.book_chapter_no_readable);
						}
					}
				} else if (pageRenderer.isRightButtonSpecial()) {
					if (pageRenderer.isOnRightButton(event.getX(), event.getY())) {
						if (!pageRenderer.goToReadableChapter(forwardDirection)) {
							ToastUtil.showToast(context, R.string.book_chapter_no_readable);
						}
					}
				} else {
					handled = false;
				}
				// Every release clears all marks, so the next press starts unpressed.
				pageRenderer.setLeftSpecial(false);
				pageRenderer.setRightSpecial(false);
				pageRenderer.setLeftButtonSpecial(false);
				pageRenderer.setRightButtonSpecial(false);
				// On ACTION_UP the result is whether any mark was set, wherever the finger was
				// lifted.
				needDraw = handled;
			}
			if (needDraw) {
				drawPage();
			}
		}
		return needDraw;
	}

	/**
	 * Posted instead of run at once, so the work happens on a later pass of the UI message queue,
	 * after the menu handling that called it returns.
	 */
	private void postTranslate(final String text) {
		Runnable translateTask = new ShowTranslateRunnable(this, text);
		post(translateTask);
	}

	private void postDictionary(final String text) {
		Runnable showTranslateWebTask = new ShowTranslateWebRunnable(this, text);
		post(showTranslateWebTask);
	}

	/**
	 * Initialises the renderer, its resources and the listeners.
	 */
	private void initView() {
		// A zero size makes the first surfaceChanged differ, so setViewSize does its full work,
		// unless the surface itself is 0 by 0.
		viewWidth = 0;
		viewHeight = 0;
		gestureDetector = new GestureDetector(context, gestureListener);
		setOnTouchListener(this);

		surfaceHolder = this.getHolder();
		surfaceHolder.addCallback(this);
		curPageBitmap = null;
		nextPageBitmap = null;
		// getWidth and getHeight are still 0 during construction; the real size reaches the
		// renderer through setViewSize.
		pageRenderer = new EpubPageFactory(context, getWidth(), getHeight());
		pageRect = new RectF();
		pageRenderer.setCoverText(context.getResources().getString(R.string.book_chapter_not_download));
		pageRenderer.setEndText(context.getResources().getString(R.string.book_chapter_redownload));
		pageRenderer.setTocText(context.getResources().getString(R.string.book_jump_to_readable_chapter));
		pageRenderer.setBuyText(context.getResources().getString(R.string.book_vip_buy_tip));
		pageRenderer.setFreeText(context.getResources().getString(R.string.book_buy_ok));

		forwardDirection = true;
		pageRenderer.setFooterColor(context.getResources().getColor(R.color.book_status_textcolor));
		pageRenderer.setLeftHandle(context.getResources().getDrawable(R.drawable.text_select_handle_left));
		pageRenderer.setRightHandle(context.getResources().getDrawable(R.drawable.text_select_handle_right));
		pageRenderer.setNoteIcon(context.getResources().getDrawable(R.drawable.book_color1_paper_s));
		pageRenderer.setLeftButton(context.getResources().getDrawable(R.drawable.book_btn_buy_normal));
		pageRenderer.setLeftButtonSelected(context.getResources().getDrawable(R.drawable.book_btn_buy_press));
		pageRenderer.setRightButton(context.getResources().getDrawable(R.drawable.book_toc_btn_normal));
		pageRenderer.setRightButtonSelected(context.getResources().getDrawable(R.drawable.book_toc_btn_press));
		pageRenderer.setSpecialTextColor(context.getResources().getColor(R.color.book_leftbtn_textcolor));
		pageRenderer.setSpecialAccentColor(context.getResources().getColor(R.color.book_rightbtn_textcolor));
		// The renderer's mode follows the orientation at creation time; applyPageTheme changes it
		// later.
		pageRenderer.setPageMode(context.getResources().getConfiguration().orientation);
		pageRenderer.setFooterFontSize(context.getResources().getDimension(R.dimen.book_status_textsize));
		// Applied to every canvas this view draws on: it sets anti-aliasing and bitmap filtering
		// and clears no flags.
		drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		// A value outside 0 to 3 matches no case and leaves the renderer's own font size and
		// spacing as they are.
		int fontSize = ReadSettings.getFontSize(context);
		// Font size setting: 0 huge, 1 large, 2 middle, 3 small.
		switch (fontSize) {
		case 0:
			pageRenderer.setFontSize(context.getResources().getDimension(R.dimen.book_huge_textsize));
			pageRenderer.setLineSpacing(context.getResources().getDimension(R.dimen.book_huge_linespace));
			break;
		case 1:
			pageRenderer.setFontSize(context.getResources().getDimension(R.dimen.book_large_textspace));
			pageRenderer.setLineSpacing(context.getResources().getDimension(R.dimen.book_large_linespace));
			break;
		case 2:
			pageRenderer.setFontSize(context.getResources().getDimension(R.dimen.book_middle_textsize));
			pageRenderer.setLineSpacing(context.getResources().getDimension(R.dimen.book_middle_linespace));
			break;
		case 3:
			pageRenderer.setFontSize(context.getResources().getDimension(R.dimen.book_small_textsize));
			pageRenderer.setLineSpacing(context.getResources().getDimension(R.dimen.book_small_linespace));
			break;
		}
		// Touch stays off until the book has loaded; surfaceChanged reads this false value to
		// start the first load.
		touchEnabled = false;
		loading = false;
		// pageTurner is still null here, so a saved turn setting of 0 to 3 creates its turner now.
		applyReadingStyle();

		// Paired with removeListener in releasePageView.
		SubscribeManager.getInstance().addListener(catalogListener);

	}

	/**
	 * The null checks let it run when either bitmap is already gone, and both fields end up null.
	 */
	private void recycleBitmaps() {
		if (curPageBitmap != null) {
			curPageBitmap.recycle();
			curPageBitmap = null;
		}
		if (nextPageBitmap != null) {
			nextPageBitmap.recycle();
			nextPageBitmap = null;
		}
	}

	/**
	 * Replaces any pending redraw messages with an immediate one.
	 */
	private void refreshNow() {
		handler.removeMessages(0);
		handler.removeMessages(1);
		handler.sendEmptyMessage(0);
	}

	/**
	 * Its only button runs FinishBookClickListener.
	 */
	final void showOpenFailDialog() {
		new AlertDialog.Builder(context).setTitle(R.string.book_fail_dlg_tip)
				.setMessage(R.string.book_open_fail)
				.setNegativeButton(R.string.common_positive_btn_text, new FinishBookClickListener(this))
				.show();
	}

	/**
	 * Draws the current page directly onto the surface.
	 */
	final void drawPage() {
		// Does nothing after surfaceDestroyed has cleared the holder, or when the surface cannot
		// be locked.
		if (surfaceHolder != null) {
			Canvas canvas = surfaceHolder.lockCanvas();
			if (canvas != null) {
				// Unlocking in finally posts the canvas even when the renderer throws, so the
				// surface is not left locked.
				try {
					canvas.setDrawFilter(drawFilter);
					pageRenderer.draw(canvas);
				} catch (Exception e) {
					Logger.error(TAG, "renderPage error: " + e.getMessage());
				} finally {
					surfaceHolder.unlockCanvasAndPost(canvas);
				}
			}
		}
	}

	/**
	 * Places the text menu, whose width counts as six 68 dp items, centred over the selection and
	 * kept inside the view. Example: if 68 dp converts to 102 px, the menu is 612 px wide. A
	 * selection centred at x=200 puts it at 0; at x=1000 in a 1280 px view, 306+1000 exceeds 1280,
	 * so it sits at 668.
	 */
	private void showTextMenu() {
		float centerX = selectionRect.centerX();
		float left;
		if (centerX < StringUtils.dipToPx(context, 68.0F) * 6 / 2) {
			left = 0;
		} else if (StringUtils.dipToPx(context, 68.0F) * 6 / 2 + centerX > viewWidth) {
			left = viewWidth - StringUtils.dipToPx(context, 68.0F) * 6;
		} else {
			left = centerX - StringUtils.dipToPx(context, 68.0F) * 6 / 2;
		}

		float top;
		// The menu goes above the selection, lifted 46 dp, if more than 80 dp is free there.
		// Otherwise it goes below if 80 dp fits under the selection, and otherwise across the
		// selection's middle.
		if (selectionRect.top > StringUtils.dipToPx(context, 80.0F)) {
			top = selectionRect.top - StringUtils.dipToPx(context, 46.0F);
		} else if (selectionRect.bottom + StringUtils.dipToPx(context, 80.0F) < viewHeight) {
			top = selectionRect.bottom;
		} else {
			top = (selectionRect.top + selectionRect.bottom) / 2;
		}
		// An existing menu is reused: it is switched back from the sub-menu and only moved. A new
		// menu gets the main items and the More sub-items, then is shown.
		if (bubbleMenu == null) {
			bubbleMenu = new QuickActionMenu(context);
			bubbleMenu.setFocusable(false);
			bubbleMenu.setListener(this);
			bubbleMenu.addItemResource(MENU_COPY, R.string.book_submenu_copy);
			bubbleMenu.addItemResource(MENU_DICTIONARY, R.string.book_submenu_dictionary);
			bubbleMenu.addItemResource(MENU_HIGHLIGHT, R.string.book_submenu_highlight);
			bubbleMenu.addItemResource(MENU_REMARK, R.string.book_submenu_remark);
			bubbleMenu.addItemResource(MENU_SEARCH, R.string.book_submenu_search);
			bubbleMenu.addItemResource(MENU_MORE, R.string.book_submenu_more);

			bubbleMenu.addSubItemResource(MENU_BACK, R.string.book_submenu_back);
			bubbleMenu.addSubItemResource(MENU_WIKI, R.string.book_submenu_wikibaike);
			bubbleMenu.addSubItemResource(MENU_BAIDU, R.string.book_submenu_baidubaike);
			bubbleMenu.addSubItemResource(MENU_TRANSLATE, R.string.book_submenu_translate);
			bubbleMenu.addSubItemResource(MENU_FORWARD, R.string.book_submenu_forward);

			int[] location = new int[2];
			// Menu coordinates are relative to the window, so the view's offset in the window is
			// added to the position computed in the view.
			getLocationInWindow(location);

			bubbleMenu.showMenu(this, (int) left + location[0], (int) top + location[1], 0);
		} else {
			bubbleMenu.switchToSubMenu(false);
			int[] location = new int[2];
			getLocationInWindow(location);
			bubbleMenu.updatePosition(this, (int) left + location[0], (int) top + location[1]);
		}
	}

	/**
	 * Always dismisses any menu and builds a new four-item menu (copy, remark, forward, delete).
	 * It is centred and kept inside the view as in showTextMenu, but with four 68 dp items, and
	 * when it goes below the selection it sits 5 dp lower.
	 */
	final void showSelectionMenu() {
		if (bubbleMenu != null) {
			bubbleMenu.dismiss();
		}
		float centerX = selectionRect.exactCenterX();
		float left;
		if (centerX < StringUtils.dipToPx(context, 68.0F) * 4 / 2) {
			left = 0;
		} else if (StringUtils.dipToPx(context, 68.0F) * 4 / 2 + centerX > viewWidth) {
			left = viewWidth - StringUtils.dipToPx(context, 68.0F) * 4;
		} else {
			left = centerX - StringUtils.dipToPx(context, 68.0F) * 4 / 2;
		}
		float top;
		if (selectionRect.top > StringUtils.dipToPx(context, 80.0F)) {
			top = selectionRect.top - StringUtils.dipToPx(context, 46.0F);
		} else if (selectionRect.bottom + StringUtils.dipToPx(context, 80.0F) < viewHeight) {
			top = (float) (selectionRect.bottom + StringUtils.dipToPx(context, 5.0F));
		} else {
			top = (selectionRect.top + selectionRect.bottom) / 2;
		}
		QuickActionMenu menu = new QuickActionMenu(context);
		bubbleMenu = menu;
		menu.setFocusable(false);
		menu.setListener(this);
		menu.addItemResource(MENU_COPY, R.string.book_submenu_copy);
		menu.addItemResource(MENU_REMARK, R.string.book_submenu_remark);
		menu.addItemResource(MENU_FORWARD, R.string.book_submenu_forward);
		menu.addItemResource(MENU_DELETE, R.string.book_submenu_delete);
		int[] location = new int[2];
		getLocationInWindow(location);
		menu.showMenu(this, (int) left + location[0], (int) top + location[1], 0);
	}

	/**
	 * Opens the More sub-menu, sized as five 75 dp items. It sets inSelectionMenu so a later
	 * selection drag reopens this sub-menu instead of the main menu.
	 */
	private void showFullMenu() {
		inSelectionMenu = true;
		float centerX = selectionRect.exactCenterX();
		float left;
		if (centerX < StringUtils.dipToPx(context, 75.0F) * 5 / 2) {
			left = 0;
		} else if (StringUtils.dipToPx(context, 75.0F) * 5 / 2 + centerX > viewWidth) {
			left = viewWidth - StringUtils.dipToPx(context, 75.0F) * 5;
		} else {
			left = centerX - StringUtils.dipToPx(context, 75.0F) * 5 / 2;
		}

		float top;
		if (selectionRect.top > StringUtils.dipToPx(context, 80.0F)) {
			top = selectionRect.top - StringUtils.dipToPx(context, 46.0F);
		} else if (selectionRect.bottom + StringUtils.dipToPx(context, 80.0F) < viewHeight) {
			top = selectionRect.bottom;
		} else {
			top = (selectionRect.top + selectionRect.bottom) / 2;
		}
		if (bubbleMenu == null) {
			bubbleMenu = new QuickActionMenu(context);
			bubbleMenu.setFocusable(false);
			bubbleMenu.setListener(this);
			bubbleMenu.addItemResource(MENU_COPY, R.string.book_submenu_copy);
			bubbleMenu.addItemResource(MENU_DICTIONARY, R.string.book_submenu_dictionary);
			bubbleMenu.addItemResource(MENU_HIGHLIGHT, R.string.book_submenu_highlight);
			bubbleMenu.addItemResource(MENU_REMARK, R.string.book_submenu_remark);
			bubbleMenu.addItemResource(MENU_SEARCH, R.string.book_submenu_search);
			bubbleMenu.addItemResource(MENU_MORE, R.string.book_submenu_more);

			bubbleMenu.addSubItemResource(MENU_BACK, R.string.book_submenu_back);
			bubbleMenu.addSubItemResource(MENU_WIKI, R.string.book_submenu_wikibaike);
			bubbleMenu.addSubItemResource(MENU_BAIDU, R.string.book_submenu_baidubaike);
			bubbleMenu.addSubItemResource(MENU_TRANSLATE, R.string.book_submenu_translate);
			bubbleMenu.addSubItemResource(MENU_FORWARD, R.string.book_submenu_forward);

			int[] location = new int[2];
			getLocationInWindow(location);
			bubbleMenu.showMenu(this, (int) left + location[0], (int) top + location[1], 0);
			bubbleMenu.switchToSubMenu(true);
		} else {
			bubbleMenu.switchToSubMenu(true);
			int[] location = new int[2];
			getLocationInWindow(location);
			bubbleMenu.updatePosition(this, (int) left + location[0], (int) top + location[1]);
		}

	}

	/**
	 * Builds a speech-bubble dialog around the note layout. The layout is measured, and a paper
	 * drawable plus an arrow are drawn into a bitmap used as its background. The dialog is placed
	 * above, below or over the selection, with the arrow at the selection's centre.
	 */
	final void showNoteEditor() {
		LayoutInflater factory = LayoutInflater.from(context);
		View addNoteView = factory.inflate(R.layout.book_mark_edit, null);
		ViewGroup.LayoutParams lParams = addNoteView.getLayoutParams();
		if (lParams == null) {
			lParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// A layout width or height of 0 or less is measured without limit, so the view reports its
		// natural size; WRAP_CONTENT and MATCH_PARENT are negative and fall in this case.
		int widthSpec = lParams.width > 0 ? View.MeasureSpec.makeMeasureSpec(lParams.width,
				View.MeasureSpec.EXACTLY) : View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int heightSpec = lParams.height > 0 ? View.MeasureSpec.makeMeasureSpec(lParams.height,
				View.MeasureSpec.EXACTLY) : View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);

		addNoteView.measure(widthSpec, heightSpec);

		int contentWidth = addNoteView.getMeasuredWidth();
		int contentHeight = addNoteView.getMeasuredHeight();

		Drawable paper = context.getResources().getDrawable(R.drawable.book_color1_paper);
		Drawable arrow = context.getResources().getDrawable(R.drawable.book_color1_paper_top);
		int arrowHeight = arrow.getIntrinsicHeight();
		int arrowWidth = arrow.getIntrinsicWidth();

		int padding = context.getResources().getDimensionPixelSize(R.dimen.book_mark_edit_padding);
		// The bubble adds padding on every side, plus room for the arrow on one side.
		int bubbleWidth = contentWidth + padding * 2;
		int bubbleHeight = contentHeight + padding * 2 + arrowHeight;

		int[] location = new int[2];
		getLocationInWindow(location);

		int centerX = (int) selectionRect.exactCenterX();

		int left;
		// Centred on the selection and kept inside the view, as the menus are; the result is
		// relative to the view.
		if (centerX < bubbleWidth / 2) {
			left = 0;
		} else if (centerX + bubbleWidth / 2 > viewWidth) {
			left = viewWidth - bubbleWidth;
		} else {
			left = centerX - bubbleWidth / 2;
		}

		Bitmap bubbleBitmap;
		int top;
		// Above the selection: drawn upright, then rotated 180 degrees so the arrow ends up at the
		// bottom, so the arrow's x is mirrored first. Example: a bubble 300 wide with left 100 and
		// centre 180 gives an offset of 80; the arrow is drawn at 300-80=220 and lands at 80 after
		// rotation.
		if (selectionRect.top > bubbleHeight) {
			bubbleBitmap = Bitmap.createBitmap(bubbleWidth, bubbleHeight, Bitmap.Config.ARGB_8888);
			Canvas bubbleCanvas = new Canvas(bubbleBitmap);
			bubbleCanvas.rotate(180, bubbleWidth / 2, bubbleHeight / 2);
			top = selectionRect.top - bubbleHeight;
			// The paper starts one pixel inside the arrow's strip, so the two shapes overlap by
			// one pixel.
			paper.setBounds(0, arrowHeight - 1, bubbleWidth, bubbleHeight);
			paper.draw(bubbleCanvas);
			arrow.setBounds(bubbleWidth - centerX + left - arrowWidth / 2, 0, bubbleWidth - centerX
					+ left + arrowWidth / 2, arrowHeight);
			arrow.draw(bubbleCanvas);
			// Extra bottom padding keeps the text clear of the arrow, which sits at the bottom
			// after rotation.
			addNoteView.setPadding(padding, padding, padding, padding + arrowHeight);
		} else if (viewHeight - selectionRect.bottom > bubbleHeight) {
			// Below the selection: no rotation, and the arrow sits at the top, centerX-left from
			// the bubble's left edge.
			bubbleBitmap = Bitmap.createBitmap(bubbleWidth, bubbleHeight, Bitmap.Config.ARGB_8888);
			Canvas bubbleCanvas = new Canvas(bubbleBitmap);
			top = selectionRect.bottom;
			paper.setBounds(0, arrowHeight - 1, bubbleWidth, bubbleHeight);
			paper.draw(bubbleCanvas);
			arrow.setBounds(centerX - left - arrowWidth / 2, 0, centerX - left + arrowWidth / 2,
					arrowHeight);
			arrow.draw(bubbleCanvas);
			addNoteView.setPadding(padding, padding + arrowHeight, padding, padding);
		} else {
			// Neither side has room: the bubble is centred on the selection's middle and drawn as
			// in the above case.
			bubbleBitmap = Bitmap.createBitmap(bubbleWidth, bubbleHeight, Bitmap.Config.ARGB_8888);
			Canvas bubbleCanvas = new Canvas(bubbleBitmap);
			bubbleCanvas.rotate(180, bubbleWidth / 2, bubbleHeight / 2);
			top = (selectionRect.top + selectionRect.bottom) / 2 - bubbleHeight / 2;
			paper.setBounds(0, arrowHeight - 1, bubbleWidth, bubbleHeight);
			paper.draw(bubbleCanvas);
			arrow.setBounds(bubbleWidth - centerX + left - arrowWidth / 2, 0, bubbleWidth - centerX
					+ left + arrowWidth / 2, arrowHeight);
			arrow.draw(bubbleCanvas);
			addNoteView.setPadding(padding, padding, padding, padding + arrowHeight);
		}
		addNoteView.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bubbleBitmap));

		EditText noteEditText = (EditText) addNoteView.findViewById(R.id.book_mark_edit);

		String selectedNote = pageRenderer.getSelectedNote();
		// Notes are limited to 400 characters; the field opens with the selection's existing note
		// text.
		noteEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(400) });
		noteEditText.setText(selectedNote);
		noteEditText.requestFocus();

		noteDialog = new Dialog(context, R.style.bubble_dialog);
		Window window = noteDialog.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		// With gravity LEFT|TOP, x and y are offsets from the window's top left, so the view's
		// window location is added.
		window.setGravity(Gravity.LEFT | Gravity.TOP);
		wl.x = left + location[0];
		wl.y = top + location[1];
		wl.width = WindowManager.LayoutParams.WRAP_CONTENT;
		wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(wl);
		// The window resizes when the soft keyboard opens.
		window.setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		noteDialog.setCancelable(true);
		noteDialog.setCanceledOnTouchOutside(true);
		noteDialog.setContentView(addNoteView);
		noteDialog.setOnDismissListener(new MarkEditDismissListener(this, noteEditText));

		noteDialog.show();

	}

	/**
	 * Draws at once, then schedules a refresh, as the other navigation methods do.
	 */
	public void goToPercentage(float percentage, boolean includePages) {
		pageRenderer.goToPercentage(percentage, includePages);
		drawPage();
		refreshDelayed(0);
	}

	/**
	 * Dispatches the id of a tapped menu item. Actions that end the selection dismiss and drop the
	 * menu, clear the selection, leave selecting mode and redraw. Remark keeps the selection for
	 * the note editor, Delete removes the selected note, and More and Back only switch between the
	 * sub-menu and the main menu.
	 */
	@Override
	public void onIntReceived(int value) {
		switch (value) {
		case MENU_COPY: {
			ClipboardManager cmb = (ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);
			// Copies through the text ClipboardManager, then confirms with a toast.
			cmb.setText(pageRenderer.getSelectedText());
			bubbleMenu.dismiss();
			bubbleMenu = null;
			pageRenderer.clearSelection();
			selecting = false;
			drawPage();
			ToastUtil.showToast(context, "选择的文字已经复制到剪切板！");
			break;
		}
		case MENU_FORWARD: {
			// Shares the selected text with the book's title, id and author through the account
			// screen.
			String shareText = ShareText.getBookBodySelShareText(pageRenderer.getSelectedText(),
					BookModel.getInstance().getBookTitle());
			Bundle shareArgs = AccountManagerRetweetActivity.buildShareSourceArgs(shareText, BookModel
					.getInstance().getBookId(), BookModel.getInstance().getAuthor(), false,
					FeedType.Normal.name());
			IntentParams params = new IntentParams(false, 0, shareArgs);
			ActivityStack.getInstance().startActivityWithFlags(AccountManagerRetweetActivity.class, params);
			inSelectionMenu = false;
			bubbleMenu.dismiss();
			bubbleMenu = null;
			pageRenderer.clearSelection();
			selecting = false;
			drawPage();
			break;
		}
		case MENU_REMARK: {
			bubbleMenu.dismiss();
			bubbleMenu = null;
			// The selection and selectionRect are kept, because the editor uses them for its
			// placement and its starting text.
			showNoteEditor();
			break;
		}
		case MENU_DELETE: {
			bubbleMenu.dismiss();
			bubbleMenu = null;
			pageRenderer.deleteSelectedNote();
			selecting = false;
			drawPage();
			break;
		}
		case MENU_TRANSLATE: {
			postTranslate(pageRenderer.getSelectedText());
			inSelectionMenu = false;
			bubbleMenu.dismiss();
			bubbleMenu = null;
			pageRenderer.clearSelection();
			selecting = false;
			drawPage();
			break;
		}
		case MENU_HIGHLIGHT: {
			pageRenderer.saveSelectedNote();
			bubbleMenu.dismiss();
			bubbleMenu = null;
			pageRenderer.clearSelection();
			selecting = false;
			drawPage();
			break;
		}
		case MENU_MORE: {
			showFullMenu();
			break;
		}
		case MENU_BACK: {
			inSelectionMenu = false;
			showTextMenu();
			break;
		}
		case MENU_WIKI: {
			// Passes mode numbers 2, 4 and 1 to DictionaryLinks.buildSearchUrlFrom; a null URL
			// shows a toast instead of opening a browser.
			String url = DictionaryLinks.buildSearchUrlFrom(pageRenderer.getSelectedText(), 2);
			if (url != null) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				context.startActivity(intent);
			}else {
				ToastUtil.showToast(context, "获取搜索URL失败!");
			}
			inSelectionMenu = false;
			bubbleMenu.dismiss();
			bubbleMenu = null;
			pageRenderer.clearSelection();
			selecting = false;
			drawPage();
			break;
		}
		case MENU_BAIDU: {
			String url = DictionaryLinks.buildSearchUrlFrom(pageRenderer.getSelectedText(), 4);
			if (url != null) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				context.startActivity(intent);
			}else {
				ToastUtil.showToast(context, "获取搜索URL失败!");
			}
			inSelectionMenu = false;
			bubbleMenu.dismiss();
			bubbleMenu = null;
			pageRenderer.clearSelection();
			selecting = false;
			drawPage();
			break;
		}
		case MENU_SEARCH: {
			String url = DictionaryLinks.buildSearchUrlFrom(pageRenderer.getSelectedText(), 1);
			if (url != null) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				context.startActivity(intent);
			}else {
				ToastUtil.showToast(context, "获取搜索URL失败!");
			}
			inSelectionMenu = false;
			bubbleMenu.dismiss();
			bubbleMenu = null;
			pageRenderer.clearSelection();
			selecting = false;
			drawPage();
			break;
		}
		case MENU_DICTIONARY: {
			postDictionary(pageRenderer.getSelectedText());
			bubbleMenu.dismiss();
			bubbleMenu = null;
			pageRenderer.clearSelection();
			selecting = false;
			drawPage();
			break;
		}
		}
	}

	/**
	 * Commits a finished turn: direction 1 moves the renderer back and 2 moves it forward, and
	 * forwardDirection records which. A cancelled turn (turnpage false) only redraws. At the first
	 * page a toast is shown. At the last page it either shows a toast chosen by the book model's
	 * flags or asks ReadBookActivity to refresh. A redraw follows after one second.
	 */
	@Override
	public void onAnimationEnd(int dir, boolean turnpage) {
		if (turnpage) {
			if (dir == 1) {
				pageRenderer.flipToPrevPage();
				forwardDirection = false;
			} else if (dir == 2) {
				pageRenderer.flipToNextPage();
				forwardDirection = true;
			}
		}
		drawPage();
		if (pageRenderer.isFirstPage()) {
			ToastUtil.showToast(context, R.string.book_reach_first_page);
		} else if (pageRenderer.isLastPage()) {
			if (BookModel.getInstance().isUseFirstList()) {
				if (BookModel.getInstance().isShowHeader()) {
					ToastUtil.showToast(context, R.string.book_finish_reading);
				} else {
					ToastUtil.showToast(context, R.string.book_finish_freereading);
				}
			} else {
				ReadBookActivity.refresh();
			}
		}
		refreshDelayed(1000);
	}

	/**
	 * Must be set before showBookActionDialog, which reads the book type from it.
	 */
	public void setSubscribe(Subscribe subscribe) {
		this.subscribe = subscribe;
	}

	/**
	 * Moves to a paragraph and word inside the chapter, then draws and schedules a refresh.
	 */
	public void setChapterPosition(String chapterId, int paragraph, int word, boolean force) {
		pageRenderer.goToBookMark(chapterId, paragraph, word, force);
		drawPage();
		refreshDelayed(0);
	}

	public void setBookPosition(String chapterId, boolean force) {
		pageRenderer.goToChapter(chapterId, force);
		drawPage();
		refreshDelayed(0);
	}

	/**
	 * Releases the loaded content and reloads it, blocking touches meanwhile.
	 */
	public void reloadPages(boolean reload) {
		// Set for the whole reopen, so onTouch ignores events in the meantime.
		loading = true;
		pageTurner.stopAnimation();
		pageRenderer.closeBook();
		pageRenderer.openBook();
		drawPage();
		refreshDelayed(0);
		loading = false;
	}

	/**
	 * Called before an animation starts. Draws the current page into curPageBitmap; for direction
	 * 1 it draws the previous page into nextPageBitmap, otherwise the next page. The bitmaps fill
	 * the previous, current and next slots. A slot stays null at the first or last page, or when
	 * the neighbouring page cannot be drawn. Returns true in every case and asks for an immediate
	 * redraw.
	 */
	@Override
	public boolean canFlip() {
		boolean result = true;
		pageRenderer.draw(curCanvas);
		if (pageTurner.getDirection() == 1) {
			if (!pageRenderer.isFirstPage()) {
				if (pageRenderer.drawPrevPage(nextCanvas)) {
					pageTurner.setBitmaps(nextPageBitmap, curPageBitmap, null);
				} else {
					pageTurner.setBitmaps(null, curPageBitmap, null);
				}
			} else {
				pageTurner.setBitmaps(null, curPageBitmap, null);
			}
		} else {
			if (!pageRenderer.isLastPage()) {
				if (pageRenderer.drawNextPage(nextCanvas)) {
					pageTurner.setBitmaps(null, curPageBitmap, nextPageBitmap);
				} else {
					pageTurner.setBitmaps(null, curPageBitmap, null);
				}
			} else {
				pageTurner.setBitmaps(null, curPageBitmap, null);
			}
		}
		refreshNow();
		return result;
	}

	/**
	 * Draws the turner's current animation frame straight to the surface, with the same locking
	 * and null rules as drawPage.
	 */
	@Override
	public void onPageUpdate() {
		if (surfaceHolder != null) {
			Canvas canvas = surfaceHolder.lockCanvas();
			if (canvas != null) {
				try {
					canvas.setDrawFilter(drawFilter);
					pageTurner.drawPage(canvas);
				} catch (Exception e) {
					Logger.error(TAG, "onTurnPageDoing error = " + e.getMessage());
				} finally {
					surfaceHolder.unlockCanvasAndPost(canvas);
				}
			}
		}
	}

	public void highlightSearchHit(int hitIndex) {
		pageRenderer.highlightSearchHit(hitIndex);
		drawPage();
		refreshDelayed(0);
	}

	public void setShowFooter(boolean showFooter) {
		pageRenderer.setShowFooter(showFooter);
		drawPage();
	}

	public void closeBook() {
		pageRenderer.closeBook();
	}

	/**
	 * Values 0 to 3 map to the same dimensions as in initView; any other value changes nothing.
	 * The layout is refreshed and the page redrawn only when the renderer reports a change in size
	 * or spacing.
	 */
	public void setFontSize(int fontSize) {
		boolean lineSpacingChanged = false;
		boolean fontSizeChanged;
		// Font size setting: 0 huge, 1 large, 2 middle, 3 small.
		switch (fontSize) {
		case 0:
			fontSizeChanged = pageRenderer.setFontSize(context.getResources().getDimension(R.dimen.book_huge_textsize));
			lineSpacingChanged = pageRenderer.setLineSpacing(context.getResources().getDimension(R.dimen.book_huge_linespace));
			break;
		case 1:
			fontSizeChanged = pageRenderer.setFontSize(context.getResources().getDimension(R.dimen.book_large_textspace));
			lineSpacingChanged = pageRenderer.setLineSpacing(context.getResources().getDimension(R.dimen.book_large_linespace));
			break;
		case 2:
			fontSizeChanged = pageRenderer.setFontSize(context.getResources().getDimension(R.dimen.book_middle_textsize));
			lineSpacingChanged = pageRenderer.setLineSpacing(context.getResources().getDimension(R.dimen.book_middle_linespace));
			break;
		case 3:
			fontSizeChanged = pageRenderer.setFontSize(context.getResources().getDimension(R.dimen.book_small_textsize));
			lineSpacingChanged = pageRenderer.setLineSpacing(context.getResources().getDimension(R.dimen.book_small_linespace));
			break;
		default:
			fontSizeChanged = false;
			break;
		}
		if (fontSizeChanged || lineSpacingChanged) {
			pageRenderer.refreshLayout();
			drawPage();
			refreshDelayed(0);
		}
	}

	public void setAutoTurn(boolean enable) {
	}

	public void loadBookContent() {
		new OpenBookTask(this, true).execute();
	}

	/**
	 * Handles turn modes 1 (shift) and 3 (curl: single in portrait, double in landscape), setting
	 * pageMode to 2 and 1 to match applyReadingStyle. The animation object is replaced only when
	 * one already exists, but the backgrounds are set either way. Other mode values only redraw.
	 */
	public void setPageTurnMode(int turnMode) {
		switch (turnMode) {
		case 1:
			if (pageTurner != null) {
				pageTurner = new ShiftPageAnimation(context, viewWidth, viewHeight);
				pageTurner.setListener(this);
			}
			pageRenderer.setLeftBackground(null);
			pageRenderer.setRightBackground(context.getResources().getDrawable(
					R.drawable.book_bg));
			pageRenderer.setCenterShadow(null);
			pageMode = 2;
			break;
		case 3:
			if (pageTurner != null) {
				if (context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
					pageTurner = new CurlAnimation(context, viewWidth, viewHeight);
				} else {
					pageTurner = new DoubleCurlPageAnimation(context, viewWidth, viewHeight);
				}
				pageTurner.setListener(this);
			}
			pageRenderer.setLeftBackground(context.getResources().getDrawable(
					R.drawable.book_bg));
			pageRenderer.setRightBackground(context.getResources().getDrawable(
					R.drawable.book_bg));
			pageRenderer.setCenterShadow(context.getResources().getDrawable(
					R.drawable.book_mid_line));
			pageMode = 1;
			break;
		}
		drawPage();
	}

	/**
	 * Opens the payment dialog for currentChapterId. When the book model has an entry for it, the
	 * chapter details and price are filled in; otherwise only the id is sent.
	 */
	public void showBookActionDialog(boolean forceShow) {
		ChapterInfo info = new ChapterInfo();
		info.chapterId = currentChapterId;
		com.netease.pris.epub.parse.ChapterInfo entry = BookModel.getInstance().findEntry(info.chapterId);
		if (null != entry) {
			info.title = entry.title;
			info.href = entry.src;
			info.pathPrefix = BookModel.getInstance().getPathPrefix();
			info.url = entry.link;
			info.fileKey = entry.fileKey;
			info.fileName = entry.fileName;
			info.playOrder = entry.playOrder;
			info.price = entry.price;
		}
		payRequired = forceShow || subscribe.getBookType() == 2;
		BookPaymentDialog bpd = new BookPaymentDialog(context, subscribe, info, payListener);
		bpd.show();
	}

	/**
	 * The turner is stopped before the bitmaps it was given are recycled. Reading progress is
	 * saved after the book is closed, and the catalog listener added in initView is removed.
	 */
	public void releasePageView() {
		pageTurner.stopAnimation();
		pageRenderer.closeBook();
		pageRenderer.saveReadingProgress();
		recycleBitmaps();
		SubscribeManager.getInstance().removeListener(catalogListener);
	}

	/**
	 * Acts only when the renderer reports a mode change for the orientation. In curl mode it swaps
	 * between single and double curl. Open menus, the selection and the note editor are closed,
	 * and the margins switch to the portrait or landscape set, with the column gap set only in
	 * landscape.
	 */
	public void applyPageTheme(int orientation) {

		if (pageRenderer.setPageMode(orientation)) {
			if (pageMode == 1) {
				if (orientation != Configuration.ORIENTATION_LANDSCAPE) {
					pageTurner = new CurlAnimation(context, viewWidth, viewHeight);
				} else {
					pageTurner = new DoubleCurlPageAnimation(context, viewWidth, viewHeight);
				}
				pageTurner.setListener(this);
			}
			if (bubbleMenu != null) {
				inSelectionMenu = false;
				bubbleMenu.dismiss();
				bubbleMenu = null;
				pageRenderer.clearSelection();
				selecting = false;
			}
			if (noteDialog != null) {
				noteDialog.dismiss();
			}
			if (orientation != Configuration.ORIENTATION_LANDSCAPE) {
				pageRenderer.setMarginLeft(context.getResources().getDimension(
						R.dimen.book_pageview_leftpadding_v));
				pageRenderer.setMarginRight(context.getResources().getDimension(
						R.dimen.book_pageview_rightpadding_v));
				pageRenderer.setMarginTop(context.getResources().getDimension(
						R.dimen.book_pageview_toppadding_v));
				pageRenderer.setMarginBottom(context.getResources().getDimension(
						R.dimen.book_pageview_bottompadding_v));
			} else {
				pageRenderer.setMarginLeft(context.getResources().getDimension(
						R.dimen.book_pageview_leftpadding_h));
				pageRenderer.setMarginRight(context.getResources().getDimension(
						R.dimen.book_pageview_rightpadding_h));
				pageRenderer.setMarginTop(context.getResources().getDimension(
						R.dimen.book_pageview_toppadding_h));
				pageRenderer.setMarginBottom(context.getResources().getDimension(
						R.dimen.book_pageview_bottompadding_h));
				pageRenderer.setColumnGap(context.getResources().getDimension(
						R.dimen.book_pageview_middlepadding_h));
			}
		}
	}

	public float getBookProgress() {
		return pageRenderer.getBookProgress((PageInfo) null);
	}

	/**
	 * Maps the saved turn setting to pageMode (0 to 0 none, 1 to 2 shift, 2 to 3 slide, 3 to 1
	 * curl). The turner is rebuilt when the mode changed or none exists; an unknown setting keeps
	 * the current turner. Colours are applied every time, and the layout is refreshed only if a
	 * margin or the column gap changed.
	 */
	public void applyReadingStyle() {
		boolean needRefresh = false;
		int newTurnPage = ReadSettings.getTurnPage(context);
		// Page-turn setting: 0 none, 1 shift, 2 slide, 3 curl.
		switch (newTurnPage) {
		case 0:
			if (pageMode != 0 || pageTurner == null) {
				pageTurner = new NoneAnimation(context, viewWidth, viewHeight);
				pageTurner.setListener(this);
			}
			pageRenderer.setLeftBackground(null);
			pageRenderer.setRightBackground(context.getResources().getDrawable(
					R.drawable.book_bg));
			pageRenderer.setCenterShadow(null);
			pageMode = 0;
			break;
		case 1:
			if (pageMode != 2 || pageTurner == null) {
				pageTurner = new ShiftPageAnimation(context, viewWidth, viewHeight);
				pageTurner.setListener(this);
			}
			pageRenderer.setLeftBackground(null);
			pageRenderer.setRightBackground(context.getResources().getDrawable(
					R.drawable.book_bg));
			pageRenderer.setCenterShadow(null);
			pageMode = 2;
			break;
		case 2:
			if (pageMode != 3 || pageTurner == null) {
				pageTurner = new SlidePageAnimation(context, viewWidth, viewHeight);
				pageTurner.setListener(this);
			}
			pageRenderer.setLeftBackground(null);
			pageRenderer.setRightBackground(context.getResources().getDrawable(
				R.drawable.book_bg));
			pageRenderer.setCenterShadow(null);
			pageMode = 3;
			break;
		case 3:
			if (pageMode != 1 || pageTurner == null) {
				if (context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
					pageTurner = new CurlAnimation(context, viewWidth, viewHeight);
				} else {
					pageTurner = new DoubleCurlPageAnimation(context, viewWidth, viewHeight);
				}
				pageTurner.setListener(this);
			}
			pageRenderer.setLeftBackground(context.getResources().getDrawable(
					R.drawable.book_bg));
			pageRenderer.setRightBackground(context.getResources().getDrawable(
					R.drawable.book_bg));
			pageRenderer.setCenterShadow(context.getResources().getDrawable(
					R.drawable.book_mid_line));
			pageMode = 1;
			break;
		}

		pageRenderer.setSearchHighlightColor(context.getResources().getColor(
				R.color.book_search_highlight_color));
		pageRenderer.setTextColor(context.getResources().getColor(R.color.book_content_textcolor));
		pageRenderer.setNoteColor(context.getResources().getColor(R.color.book_mark_color));
		pageRenderer.setUnderlineColor(context.getResources().getColor(R.color.book_highlight_color));
		if (context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
			if (pageRenderer.setMarginLeft(context.getResources().getDimension(
					R.dimen.book_pageview_leftpadding_v))) {
				needRefresh = true;
			}
			if (pageRenderer.setMarginRight(context.getResources().getDimension(
					R.dimen.book_pageview_rightpadding_v))) {
				needRefresh = true;
			}
			if (pageRenderer.setMarginTop(context.getResources().getDimension(
					R.dimen.book_pageview_toppadding_v))) {
				needRefresh = true;
			}
			if (pageRenderer.setMarginBottom(context.getResources().getDimension(
					R.dimen.book_pageview_bottompadding_v))) {
				needRefresh = true;
			}
			// Portrait also takes the landscape column-gap dimension.
			if (pageRenderer.setColumnGap(context.getResources().getDimension(
					R.dimen.book_pageview_middlepadding_h))) {
				needRefresh = true;
			}
		} else {
			if (pageRenderer.setMarginLeft(context.getResources().getDimension(
					R.dimen.book_pageview_leftpadding_h))) {
				needRefresh = true;
			}
			if (pageRenderer.setMarginRight(context.getResources().getDimension(
					R.dimen.book_pageview_rightpadding_h))) {
				needRefresh = true;
			}
			if (pageRenderer.setMarginTop(context.getResources().getDimension(
					R.dimen.book_pageview_toppadding_h))) {
				needRefresh = true;
			}
			if (pageRenderer.setMarginBottom(context.getResources().getDimension(
					R.dimen.book_pageview_bottompadding_h))) {
				needRefresh = true;
			}
			if (pageRenderer.setColumnGap(context.getResources().getDimension(
					R.dimen.book_pageview_middlepadding_h))) {
				needRefresh = true;
			}
		}
		if (needRefresh) {
			pageRenderer.refreshLayout();
		}
	}

	public String getChapterId() {
		return pageRenderer.getCurrentChapterId();
	}

	public void reflowText() {
		pageRenderer.refreshCurrentPage();
		drawPage();
		refreshDelayed(0);
	}

	public boolean addBookmark() {
		return pageRenderer.addBookmark();
	}

	public boolean deleteBookmark() {
		return pageRenderer.deleteBookmark();
	}

	public boolean hasBookmark() {
		return pageRenderer.hasBookmark();
	}

	/**
	 * Returns true if a menu or the note dialog was there and was dismissed.
	 */
	public boolean dismissMenus() {
		boolean needDraw = false;
		if (bubbleMenu != null) {
			inSelectionMenu = false;
			bubbleMenu.dismiss();
			bubbleMenu = null;
			pageRenderer.clearSelection();
			selecting = false;
			drawPage();
			needDraw = true;
		}
		if (noteDialog != null) {
			noteDialog.dismiss();
			needDraw = true;
		}
		return needDraw;
	}

	/**
	 * Returns false while touch is disabled or the book is loading. Every ACTION_DOWN stops the
	 * animation and hides a visible tool bar. In selecting mode, events change the selection and
	 * are consumed. Otherwise the special-page buttons are tried first, then the gesture detector,
	 * then the turner.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean consumed = false;
		if (!touchEnabled || loading) {
			return consumed;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			pageTurner.stopAnimation();
			if (ReadBookActivity.getInstance().isToolBarVisible()) {
				ReadBookActivity.getInstance().toggleToolBar();
				ttsWasPlaying = true;
			} else {
				ttsWasPlaying = false;
			}
		}
		if (selecting) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (bubbleMenu != null) {
					bubbleMenu.dismiss();
					bubbleMenu = null;
				}
				// A press away from the selection, or any press while menus are disabled, ends
				// selecting and returns false, so the press is not consumed.
				if (menuDisabled || !pageRenderer.isOnSelection(event.getX(), event.getY())) {
					inSelectionMenu = false;
					pageRenderer.clearSelection();
					selecting = false;
					drawPage();
					return consumed;
				}
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				pageRenderer.updateSelection(event.getX(), event.getY());
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				pageRenderer.finishSelection(event.getX(), event.getY());
				// Lifting the finger reads the selection bounds again and shows the same menu
				// level the user was on.
				if (inSelectionMenu) {
					selectionRect = pageRenderer.getSelectionBounds();
					showFullMenu();
				} else if (!menuDisabled) {
					selectionRect = pageRenderer.getSelectionBounds();
					showTextMenu();
				}
			}

			drawPage();
			consumed = true;
			return consumed;
		}

		if (handleMenuTouch(event)) {
			consumed = true;
			return consumed;
		}
		gestureDetector.onTouchEvent(event);
		// Move events are consumed without reaching the turner unless dragLocked is true; all
		// other events go to the turner.
		if (event.getAction() == MotionEvent.ACTION_MOVE && !dragLocked) {
			consumed = true;
		} else {
			pageTurner.onTouchEvent(event);
			consumed = true;
		}

		return consumed;
	}

	/**
	 * Sizes the renderer and bitmaps, then starts the asynchronous load the first time. loading is
	 * set before the load starts, so repeated size changes do not start a second load.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Logger.info(TAG, "surfaceChanged");
		setViewSize(width, height);
		if (!touchEnabled && !loading) {
			loading = true;
			loadBookContent();
		}
		refreshDelayed(0);
		drawPage();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Logger.info(TAG, "surfaceCreated");
		// drawPage and onPageUpdate draw only while a holder is stored; surfaceDestroyed clears
		// it.
		surfaceHolder = holder;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Logger.info(TAG, "surfaceDestroyed");
		surfaceHolder = null;
	}
}
