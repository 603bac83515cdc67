/*
 * Builds a scrollable details panel for one Subscribe. The constructor inflates a header (title,
 * rating, price, action buttons, offline-download controls) and a footer (two recommended items
 * and a load-more prompt), and attaches both to a ListView whose adapter is set later.
 * bindSubscribeInfo fills the header from the Subscribe, either with the plain subscription layout
 * or with the book layout built by bindBookInfo. The hosting code then pushes data in through
 * bindRecommendList, bindEnjoyBooks and bindReviews, and gets user actions back through the
 * SubscribeActionListener given to setCallback. Offline-download choices are written straight to
 * SubscribeDao, and paging keeps a local buffer of fetched entries that it reveals PAGE_SIZE at a
 * time.
 */
package com.netease.pris.hd.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.activity.util.ToastUtil;
import com.netease.framework.ThemeHelper;
import com.netease.imageloader.ImageLoader;
import com.netease.pris.atom.ApiAction;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.FeedType;
import com.netease.pris.atom.book.BookReview;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.hd.R;
import com.netease.pris.hd.activity.AccountManagerRetweetActivity;
import com.netease.pris.hd.activity.ActivityStack;
import com.netease.pris.hd.activity.IntentParams;
import com.netease.pris.hd.activity.SubscribeDetailsActivity1;
import com.netease.pris.hd.adapter.UserCommentAdapter;
import com.netease.pris.hd.book.activity.BookPaymentDialog;
import com.netease.pris.protocol.AtomResult;
import com.netease.pris.reader.page.BookModel;
import com.netease.pris.reader.page.ReadingProgress;
import com.netease.pris.storage.BookStore;
import com.netease.pris.storage.SubscribeDao;
import com.netease.pris.util.ShareText;
import com.netease.pris.transaction.RequestManager;

import java.util.LinkedList;

/**
 * Clicks in the header and footer arrive at onClick, checkbox changes at onCheckedChanged, and a
 * comment popup's selection at onSubscribeSelected. Several of these only forward to mListener and
 * are dropped when no listener has been set.
 */
public class SubscribeAboutView1 extends LinearLayout implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener, OnSubscribeSelectedListener {
	private static String LOG_TAG = "SubscribeAboutView";

	/**
	 * How many entries move from mFeedItems into the visible list in one step, both when a page
	 * arrives and on each tap of the load-more prompt.
	 */
	private static final int PAGE_SIZE = 10;
	/**
	 * Request code passed when info_btbuy sends a guest to AccountManagerRetweetActivity for a
	 * result.
	 */
	public static final int REQUEST_LOGIN = 101;
	LinearLayout linearLayout = null;
	ImageView imageView = null;

	ImageView imageView_icon = null;
	LinearLayout linearLayout_offline_download = null;
	CheckBox checkBox_offline_download = null;
	LinearLayout linearLayout_offline_download_number = null;
	Button btn_24, btn_48, btn_72 = null;
	TextView textView_title = null;
	RatingBar infro_ratingbar = null;
	TextView infro_add_num = null;
	TextView infro_refresh_times = null;

	TextView info_btread = null;
	TextView info_btdownload = null;

	TextView btn_add_subscribe = null;
	TextView textview_introduce = null;
	TextView btn_preview = null;
	TextView info_btbuy = null;
	TextView btn_comment = null;
	TextView btn_share = null;

	ListView subscribe_list_detail = null;

	LinearLayout LinearLayout_comment_empty = null;
	RelativeLayout user_enjoy_left = null;
	RelativeLayout user_enjoy_right = null;
	ImageView enjoy_icon_left = null;
	ImageView enjoy_icon_right = null;
	TextView enjoy_title_left = null;
	TextView enjoy_title_right = null;
	RatingBar enjoy_star_left = null;
	RatingBar enjoy_star_right = null;
	TextView enjoy_author_left = null;
	TextView enjoy_author_right = null;
	TextView enjoy_addnum_left = null;
	TextView enjoy_addnum_right = null;
	TextView enjoy_refresh_left = null;
	TextView enjoy_refresh_right = null;
	TextView textView_prompt = null;
	ImageView is_suscrib_add_left = null;
	ImageView is_suscrib_add_right = null;

	private TextView info_price = null;
	private TextView info_old_price = null;
	private TextView info_author = null;
	private TextView info_category = null;
	private TextView info_authorizer = null;
	private TextView info_size = null;
	private TextView info_translator = null;
	private TextView info_payDesc = null;
	private TextView textView_author_info = null;
	private TextView info_hardpay = null;
	private TextView info_publisher = null;

	/**
	 * Target of the forwarded actions; it stays null until setCallback, and while it is null those
	 * clicks do nothing.
	 */
	SubscribeActionListener mListener = null;
	WriteCommentView2 mCommentPopup = null;

	Subscribe subscribe = null;
	/**
	 * The two recommended entries behind the footer tiles, set by bindEnjoyBooks and passed to
	 * onItemSelected when a tile is tapped; they are null until then, and the tiles stay disabled
	 * meanwhile.
	 */
	AtomEntry leftItem = null;
	AtomEntry rightItem = null;
	Context context = null;

	LayoutInflater factory = null;
	View about_content_view = null;

	Handler mHandler = new Handler();
	/**
	 * Read, together with subscId, only by updateAddButtons to decide whether the preview button
	 * is hidden.
	 */
	int mSourceType;
	String subscId;
	
	View mInfoView = null;
	View mEndItemView = null;
	
	ListView detailListView = null;
	Button readmore_button = null;
	
	/**
	 * Buffer of fetched entries not yet shown. bindRecommendList refills it, and each step moves
	 * up to PAGE_SIZE entries from its front into mCurrentItems, which backs mFeedAdapter.
	 */
	LinkedList mFeedItems = null;
	LinkedList mCurrentItems = null;
	UserCommentAdapter mCommentAdapter = null;
	UserCommentAdapter mFeedAdapter = null;
	/**
	 * Next-page link of the last bound feed; null means the feed had no next-page link, and
	 * together with an empty buffer that hides the load-more prompt.
	 */
	public String mNextPageKey = null;


	/**
	 * Order matters here: every mInfoView widget must be looked up before bindSubscribeInfo runs,
	 * because it and bindBookInfo write to them. The checkbox listener is registered before that
	 * call, so when updateOfflineView's setChecked changes the checkbox state during binding,
	 * onCheckedChanged runs and writes the offline flag through SubscribeDao.
	 */
	public SubscribeAboutView1(Context context, Subscribe subscribe, int sourceType, String subscriptionId) {
		super(context);
		
		this.subscribe = subscribe;
		this.context = context;
		this.mSourceType = sourceType;
		this.subscId = subscriptionId;

		factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The three layouts are inflated without a parent, so the root layout params in their XML
		// are not applied; only about_content_view is added to this LinearLayout, at the end.
		about_content_view = factory.inflate(R.layout.subscribe_about, null);
		mInfoView = factory.inflate(R.layout.feed_info, null);

		mEndItemView = factory.inflate(R.layout.subscribe_end_list_item, null);

		
		detailListView=  (ListView) about_content_view.findViewById(R.id.subscrib_detail_listview);
		detailListView.setDividerHeight(0);
		
		
		readmore_button =  (Button) mInfoView.findViewById(R.id.info_more_review);
		readmore_button.setOnClickListener(this);

		LinearLayout_comment_empty = (LinearLayout) mEndItemView.findViewById(R.id.comment_empty);

		
		imageView_icon = (ImageView) mInfoView.findViewById(R.id.imageView_icon);
		imageView_icon.setOnClickListener(this);
		linearLayout_offline_download = (LinearLayout) mInfoView.findViewById(R.id.linearLayout_offline_download);
		checkBox_offline_download = (CheckBox) mInfoView.findViewById(R.id.checkBox_offline_download);
		checkBox_offline_download.setOnCheckedChangeListener(this);
		linearLayout_offline_download_number = (LinearLayout) mInfoView.findViewById(R.id.linearLayout_offline_download_number);
		
		btn_24 = (Button) mInfoView.findViewById(R.id.btn_24);
		btn_24.setOnClickListener(this);
		btn_48 = (Button) mInfoView.findViewById(R.id.btn_48);
		btn_48.setOnClickListener(this);
		btn_72 = (Button) mInfoView.findViewById(R.id.btn_72);
		btn_72.setOnClickListener(this);
		textView_title = (TextView) mInfoView.findViewById(R.id.textView_title);
		infro_ratingbar = (RatingBar) mInfoView.findViewById(R.id.infro_ratingbar);
		infro_add_num = (TextView) mInfoView.findViewById(R.id.infro_add_num);
		infro_refresh_times = (TextView) mInfoView.findViewById(R.id.infro_refresh_times);
		info_author = (TextView) mInfoView.findViewById(R.id.info_author);
		info_translator = (TextView) mInfoView.findViewById(R.id.info_translator);
		info_publisher = (TextView) mInfoView.findViewById(R.id.info_publisher);
		info_category = (TextView) mInfoView.findViewById(R.id.info_category);
		info_authorizer = (TextView) mInfoView.findViewById(R.id.info_authorizer);
		info_size = (TextView) mInfoView.findViewById(R.id.info_size);
		info_price = (TextView) mInfoView.findViewById(R.id.info_price);
		info_old_price = (TextView) mInfoView.findViewById(R.id.info_old_price);
		info_old_price.setPaintFlags(info_old_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		info_payDesc = (TextView) mInfoView.findViewById(R.id.info_payDesc);
		info_hardpay = (TextView) mInfoView.findViewById(R.id.info_hardpay);
		info_hardpay.setOnClickListener(this);
		
		textView_author_info = (TextView) mInfoView.findViewById(R.id.textView_author_info);
		
		textview_introduce = (TextView) mInfoView.findViewById(R.id.textView_introduce);

		btn_add_subscribe = (TextView) mInfoView.findViewById(R.id.btn_add_subscribe);
		btn_add_subscribe.setOnClickListener(this);
		btn_preview = (TextView) mInfoView.findViewById(R.id.btn_preview);
		btn_preview.setOnClickListener(this);
		info_btbuy = (TextView) mInfoView.findViewById(R.id.info_btbuy);
		info_btbuy.setOnClickListener(this);
		info_btread = (TextView) mInfoView.findViewById(R.id.info_btread);
		info_btread.setOnClickListener(this);
		info_btdownload = (TextView) mInfoView.findViewById(R.id.info_btdownload);
		info_btdownload.setOnClickListener(this);
		
		btn_comment = (TextView) mInfoView.findViewById(R.id.btn_comment);
		btn_comment.setOnClickListener(this);
		btn_share = (TextView) mInfoView.findViewById(R.id.btn_share);
		btn_share.setOnClickListener(this);
		// fill the header views with the subscription data
		bindSubscribeInfo();

		user_enjoy_left = (RelativeLayout) mEndItemView.findViewById(R.id.user_enjoy_left);
		// The recommendation tiles stay disabled until bindEnjoyBooks has two entries for them, so
		// a disabled tile delivers no click and onItemSelected never sees a null item from here.
		user_enjoy_left.setEnabled(false);
		user_enjoy_left.setOnClickListener(this);
		user_enjoy_right = (RelativeLayout) mEndItemView.findViewById(R.id.user_enjoy_right);
		user_enjoy_right.setOnClickListener(this);
		user_enjoy_right.setEnabled(false);
		enjoy_icon_left = (ImageView) mEndItemView.findViewById(R.id.enjoy_icon_left);
		enjoy_icon_right = (ImageView) mEndItemView.findViewById(R.id.enjoy_icon_right);
		enjoy_title_left = (TextView) mEndItemView.findViewById(R.id.enjoy_title_left);
		enjoy_title_right = (TextView) mEndItemView.findViewById(R.id.enjoy_title_right);
		enjoy_star_left = (RatingBar) mEndItemView.findViewById(R.id.enjoy_star_left);
		enjoy_star_right = (RatingBar) mEndItemView.findViewById(R.id.enjoy_star_right);
		enjoy_author_left = (TextView) mEndItemView.findViewById(R.id.enjoy_author_left);
		enjoy_author_right = (TextView) mEndItemView.findViewById(R.id.enjoy_author_right);
		enjoy_addnum_left = (TextView) mEndItemView.findViewById(R.id.enjoy_addnum_left);
		enjoy_addnum_right = (TextView) mEndItemView.findViewById(R.id.enjoy_addnum_right);
		enjoy_refresh_left = (TextView) mEndItemView.findViewById(R.id.enjoy_refresh_left);
		enjoy_refresh_right = (TextView) mEndItemView.findViewById(R.id.enjoy_refresh_right);
		textView_prompt = (TextView) mEndItemView.findViewById(R.id.textView_prompt);
		textView_prompt.setOnClickListener(this);

		is_suscrib_add_left = (ImageView) mEndItemView.findViewById(R.id.is_suscrib_add_left);
		is_suscrib_add_right = (ImageView) mEndItemView.findViewById(R.id.is_suscrib_add_right);

		// Header and footer are attached before any adapter exists (the adapter is set in
		// bindRecommendList), and the count checks stop a second copy from being added.
		if (detailListView.getHeaderViewsCount() == 0) {
			detailListView.addHeaderView(mInfoView, null, false);
		}
		if (detailListView.getFooterViewsCount() == 0) {
			detailListView.addFooterView(mEndItemView, null, false);
		}

		addView(about_content_view);
	}

	
	/**
	 * Shows or hides the parent ViewGroup of txt, not txt itself, so a field's whole label row
	 * appears or disappears as a unit. A non-null value that is neither String nor Spanned still
	 * makes the row visible but leaves the old text in place, and a null txt is ignored.
	 */
	private void setTextOrHide(TextView txt, Object o) {
		if (txt != null) {
			if (o != null) {
				if (o instanceof String) {
					txt.setText((String)o);
				} else if (o instanceof Spanned) {
					txt.setText((Spanned)o);
				}
				if (txt.getParent() != null) {
					ViewGroup vg = (ViewGroup) txt.getParent();
					vg.setVisibility(View.VISIBLE);
				}
			} else {
				if (txt.getParent() != null) {
					ViewGroup vg = (ViewGroup) txt.getParent();
					vg.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Enabled state and text colour change together, and both colours come from the current
	 * ThemeHelper theme.
	 */
	private void setSubscribeButtonState(TextView btn, boolean state) {
		if (btn != null) {
			btn.setEnabled(state);
			if (state) {
				btn.setTextColor(ThemeHelper.getInstance(context).getColor(R.color.feed_info_head_add_subscribe_word_color));
			} else {
				btn.setTextColor(ThemeHelper.getInstance(context).getColor(R.color.feed_info_head_add_subscribe_word_color_disable));
			}
		}
	}

	/**
	 * Writes the flag to the database first and then copies it onto the in-memory Subscribe, so a
	 * later updateOfflineView sees the same value that was stored.
	 */
	private void setOfflineDownload(boolean offlineDownload, Subscribe subscribe) {
		SubscribeDao.updateOffline(context, subscribe.getUid(), offlineDownload);
		subscribe.setOffline(offlineDownload);
	}
	
	/**
	 * An offLevel of 0, 1 or 2 highlights the first, second or third level button; any other value
	 * leaves the button backgrounds unchanged.
	 */
	private void updateOfflineView() {
		if (subscribe.isOffline()) {
			checkBox_offline_download.setChecked(true);
			linearLayout_offline_download_number.setVisibility(View.VISIBLE);
			int number = subscribe.getOffLevel();
			if (number == 0) {
				highlightOffline24();
			} else if (number == 1) {
				highlightOffline48();
			} else if (number == 2) {
				highlightOffline72();
			}
		} else {
			checkBox_offline_download.setChecked(false);
			linearLayout_offline_download_number.setVisibility(View.GONE);
		}
	}

	/**
	 * Exactly one of the three segmented buttons gets the pressed background; the three highlight
	 * methods differ only in which one.
	 */
	private void highlightOffline24() {
		btn_24.setBackgroundResource(R.drawable.lixianxiazai__left_btn_press);
		btn_48.setBackgroundResource(R.drawable.lixianxiazai__middle_btn_normal);
		btn_72.setBackgroundResource(R.drawable.lixianxiazai__right_btn_normal);
	}
	
	private void highlightOffline48() {
		btn_24.setBackgroundResource(R.drawable.lixianxiazai__left_btn_normal);
		btn_48.setBackgroundResource(R.drawable.lixianxiazai__middle_btn_press);
		btn_72.setBackgroundResource(R.drawable.lixianxiazai__right_btn_normal);
	}

	private void highlightOffline72() {
		btn_24.setBackgroundResource(R.drawable.lixianxiazai__left_btn_normal);
		btn_48.setBackgroundResource(R.drawable.lixianxiazai__middle_btn_normal);
		btn_72.setBackgroundResource(R.drawable.lixianxiazai__right_btn_press);
	}

	
	/**
	 * Layout for an item that is not subscribed: the add button is shown, while the read, comment
	 * and offline controls are hidden. The preview button is hidden only when the view was opened
	 * from the FROM_SUBSCRIBE source for the same uid as this subscribe.
	 */
	public void updateAddButtons() {
		if (mSourceType == SubscribeDetailsActivity1.FROM_SUBSCRIBE && subscId != null && subscId.equals(subscribe.getUid())) {
			btn_preview.setVisibility(View.GONE);
		}
		btn_comment.setVisibility(View.GONE);
		
		linearLayout_offline_download.setVisibility(View.GONE);
		
		btn_add_subscribe.setVisibility(View.VISIBLE);
		info_btread.setVisibility(View.GONE);
	}

	/**
	 * Fills the two footer tiles from the first two entries of result. With fewer than two entries
	 * nothing is touched and the tiles stay disabled.
	 */
	public void bindEnjoyBooks(int recommendStle, AtomResult result) {
		LinkedList list = result.entries;
		// both the left and the right item are read below
		if (list.size() >= 2) {
			leftItem = (AtomEntry) list.get(0);
			rightItem = (AtomEntry) list.get(1);

			// Non-book entries get the fixed header icon size, while book entries keep the size
			// given by the layout.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					context.getResources().getDimensionPixelSize(R.dimen.feed_info_head_icon_width),
					context.getResources().getDimensionPixelSize(R.dimen.feed_info_head_icon_height));
			if (!leftItem.isBookType()) {
				enjoy_icon_left.setLayoutParams(params);
			}

			if (!rightItem.isBookType()) {
				enjoy_icon_right.setLayoutParams(params);
			}

			// book covers are loaded as 203x254 thumbnails, other icons unscaled
			StringBuilder leftTarget = new StringBuilder();
			String leftUrl = leftItem.getImageThumbnailIconUrl();
			int leftWidth;
			int leftHeight;
			int leftStyle;
			if (leftItem.isBookType()) {
				leftWidth = 203;
				leftHeight = 254;
				leftStyle = 2;
			} else {
				leftStyle = 0;
				leftHeight = -1;
				leftWidth = -1;
			}
			// The left tile uses SubscribeAboutBannerCallback and the right tile
			// SubscribeAboutIconCallback. Each callback gets this view and the same StringBuilder
			// that the loader receives as its target.
			ImageLoader.getInstance().loadImageWithFlags(leftTarget, leftStyle, leftUrl,
					new SubscribeAboutBannerCallback(this, leftTarget), leftWidth, leftHeight, 1, 0);

			StringBuilder rightTarget = new StringBuilder();
			String rightUrl = rightItem.getImageThumbnailIconUrl();
			int rightWidth;
			int rightHeight;
			int rightStyle;
			if (rightItem.isBookType()) {
				rightWidth = 203;
				rightHeight = 254;
				rightStyle = 2;
			} else {
				rightStyle = 0;
				rightHeight = -1;
				rightWidth = -1;
			}
			ImageLoader.getInstance().loadImageWithFlags(rightTarget, rightStyle, rightUrl,
					new SubscribeAboutIconCallback(this, rightTarget), rightWidth, rightHeight, 1, 0);

			if (leftItem.isSubscribed()) {
				is_suscrib_add_left.setVisibility(View.VISIBLE);
			} else {
				is_suscrib_add_left.setVisibility(View.GONE);
			}
			if (rightItem.isSubscribed()) {
				is_suscrib_add_right.setVisibility(View.VISIBLE);
			} else {
				is_suscrib_add_right.setVisibility(View.GONE);
			}

			// Book entries show the cover shadow and an author line and hide the subscriber count
			// and update time. For non-book entries these views keep their layout defaults, though
			// their texts are still set below.
			if (leftItem.isBookType()) {
				mEndItemView.findViewById(R.id.book_image_shadown_left).setVisibility(View.VISIBLE);
				enjoy_addnum_left.setVisibility(View.GONE);
				enjoy_refresh_left.setVisibility(View.GONE);
				enjoy_author_left.setVisibility(View.VISIBLE);
				enjoy_author_left.setText(leftItem.getAuthorName() + " " + getResources().getString(R.string.write));
			}

			if (rightItem.isBookType()) {
				mEndItemView.findViewById(R.id.book_image_shadown_right).setVisibility(View.VISIBLE);
				enjoy_addnum_right.setVisibility(View.GONE);
				enjoy_refresh_right.setVisibility(View.GONE);
				enjoy_author_right.setVisibility(View.VISIBLE);
				enjoy_author_right.setText(rightItem.getAuthorName() + " " + getResources().getString(R.string.write));
			}

			enjoy_title_left.setText(leftItem.getTitle());
			enjoy_title_right.setText(rightItem.getTitle());
			// The star count comes from each entry's ranking level, whereas the header always uses
			// 5 stars.
			enjoy_star_left.setNumStars(leftItem.getRankingLevel());
			enjoy_star_right.setNumStars(rightItem.getRankingLevel());
			enjoy_star_left.setVisibility(View.VISIBLE);
			enjoy_star_left.setRating((float) leftItem.getRankingRating());
			enjoy_star_right.setRating((float) rightItem.getRankingRating());
			enjoy_star_right.setVisibility(View.VISIBLE);
			// The count and the label are joined directly, for example 1200 followed by the
			// people_look string.
			enjoy_addnum_left.setText(leftItem.getSubscribeCount()
					+ context.getResources().getString(R.string.people_look));
			enjoy_addnum_right.setText(rightItem.getSubscribeCount()
					+ context.getResources().getString(R.string.people_look));
			enjoy_refresh_left.setText(leftItem.getUpdatedTimeText());
			enjoy_refresh_right.setText(rightItem.getUpdatedTimeText());
			user_enjoy_left.setEnabled(true);
			user_enjoy_right.setEnabled(true);
		}
	}

	/**
	 * Only swaps the reference; nothing on screen changes until bindSubscribeInfo or another bind
	 * method runs.
	 */
	public void setSubscribe(Subscribe subscribe) {
		this.subscribe = subscribe;
	}
	
	@Override
	public void onSubscribeSelected(Subscribe s, WriteCommentView2 view) {
		if (mListener != null) {
			mListener.onSubscribeWithDialog(s, this, view);
		}
	}


	public void setCallback(SubscribeActionListener listener){
		mListener = listener;
	}
	
	
	/**
	 * With reset false, the data replaces the list: a new mCurrentItems and a new adapter are
	 * created, and the empty-comment footer is shown or hidden. With reset true, up to PAGE_SIZE
	 * further entries are appended to the existing list, so a reset call needs an earlier
	 * non-reset call. For example, 25 entries with reset false show 10, leave 15 in mFeedItems and
	 * keep the prompt visible.
	 */
	public void bindRecommendList(AtomResult feedContent, boolean reset){
		Log.d("TAG", "handleCommendData:" + feedContent.entries.size());
		mNextPageKey = feedContent.feed.getLinkValue(ApiAction.EPageNext);
		if (mFeedItems == null) {
			mFeedItems = new LinkedList();
		} else {
			// Entries still buffered from the previous call are dropped here, before the new ones
			// are copied in.
			mFeedItems.clear();
		}

		if (feedContent.entries != null) {
			for (int i = 0; i < feedContent.entries.size(); ++i) {
				mFeedItems.add(feedContent.entries.get(i));
			}
		}

		if (!reset) {
			mCurrentItems = new LinkedList();
			for (int k = 0; k < PAGE_SIZE && mFeedItems.size() > 0; ++k) {
				AtomEntry item = (AtomEntry) mFeedItems.remove(0);
				mCurrentItems.add(item);
			}
			mFeedAdapter = new UserCommentAdapter(context, mCurrentItems);
			detailListView.setAdapter(mFeedAdapter);
			mFeedAdapter.notifyDataSetChanged();
			
			if (mFeedAdapter.getCount() == 0) {
				LinearLayout_comment_empty.setVisibility(View.VISIBLE);
			} else {
				LinearLayout_comment_empty.setVisibility(View.GONE);
			}
		} else {
			for (int k = 0; k < PAGE_SIZE && mFeedItems.size() > 0; ++k) {
				AtomEntry item = (AtomEntry) mFeedItems.remove(0);
				mCurrentItems.add(item);
			}
			mFeedAdapter.notifyDataSetChanged();
		}

		// The prompt stays visible while buffered entries remain or a further page exists.
		if (mNextPageKey == null && mFeedItems.size() == 0) {
			textView_prompt.setVisibility(View.GONE);
		} else {
			textView_prompt.setVisibility(View.VISIBLE);
		}
		
		setBackgroundResource(R.drawable.center_popuwindow);
	}
	
	/**
	 * Shows up to two reviews in the header; a null or empty list leaves the review block as the
	 * layout has it. With exactly one review, the second line and its separator are hidden. A
	 * missing view id is caught as a NullPointerException and only printed.
	 */
	public void bindReviews(LinkedList list) {
		try {
			if (list != null && list.size() > 0) {
				mInfoView.findViewById(R.id.info_linear_review).setVisibility(View.VISIBLE);
				TextView txt1 = null;
				txt1 = (TextView)mInfoView.findViewById(R.id.subs_review_content1);
				txt1.setText(((BookReview)list.get(0)).getContent());
				if (list.size() > 1) {
					TextView txt2 = (TextView)mInfoView.findViewById(R.id.subs_review_content2);
					txt2.setText(((BookReview)list.get(1)).getContent());
				} else {
					mInfoView.findViewById(R.id.subs_review_content_line1).setVisibility(View.GONE);
					mInfoView.findViewById(R.id.subs_review_content2).setVisibility(View.GONE);
				}
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
	
	public void setCommentButtonVisible(boolean visible) {
		if (visible) {
			btn_comment.setVisibility(View.VISIBLE);
		} else {
			btn_comment.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Layout for a subscribed item. A non-book item also gets the read button back, plus the
	 * offline controls set to match its stored offline flag. The comment button is shown only when
	 * the account type is null or Normal.
	 */
	public void updateBookButtons() {
		if (!subscribe.isBookStyle()) {
			info_btread.setVisibility(View.VISIBLE);
			linearLayout_offline_download.setVisibility(View.VISIBLE);
			updateOfflineView();
		}
		if (subscribe.getAccountTypeValue() != null && !subscribe.getAccountTypeValue().equals(FeedType.Normal)) {
			btn_comment.setVisibility(View.GONE);
		} else {
			btn_comment.setVisibility(View.VISIBLE);
		}
		btn_preview.setVisibility(View.GONE);
		btn_add_subscribe.setVisibility(View.GONE);
	}
	
	/**
	 * Switches the header to the book layout. The buy button is hidden for book type 0. Otherwise
	 * it is shown, and it is enabled when the book type is 2 and the book is not locked, or
	 * whenever the user is a guest, because && binds tighter than ||. Button states then follow
	 * getStatus, and after that the text rows and the price are filled.
	 */
	public void bindBookInfo(Subscribe subscribe) {
		if (subscribe.getBookType() == 0) {
			info_btbuy.setVisibility(View.GONE);
		} else {
			info_btbuy.setVisibility(View.VISIBLE);
			if (subscribe.getBookType() == 2 && !subscribe.isLocked()
					|| RequestManager.getInstance().isGuest()) {
				setSubscribeButtonState(info_btbuy, true);
			} else {
				setSubscribeButtonState(info_btbuy, false);
			}
		}
		btn_preview.setText(getResources().getString(R.string.str_free_read));
		
		mInfoView.findViewById(R.id.book_image_shadown).setVisibility(View.VISIBLE);
		mInfoView.findViewById(R.id.info_linear_book_info).setVisibility(View.VISIBLE);
		mInfoView.findViewById(R.id.info_linear_author_info).setVisibility(View.VISIBLE);
		mInfoView.findViewById(R.id.info_linear_sub_info).setVisibility(View.GONE);
		
		TextView new_book_desc = null;

		new_book_desc = (TextView)mInfoView.findViewById(R.id.desc_info);
		
		// Each status case sets its own message and button states. The default case enables read
		// for a subscribed item, or swaps in the add button for a subscribable one, and changes
		// nothing otherwise.
		switch (subscribe.getStatus()) {
		case 8:
			new_book_desc.setVisibility(View.VISIBLE);
			new_book_desc.setText(R.string.main_book_need_update);
			info_btread.setVisibility(View.GONE);
			info_btdownload.setVisibility(View.VISIBLE);
			setSubscribeButtonState(info_btdownload, true);
			break;
		case 2:
			mInfoView.findViewById(R.id.item_new).setVisibility(View.VISIBLE);
			setSubscribeButtonState(info_btread, true);
			break;
		case 64:
			mInfoView.findViewById(R.id.xiazai_cover).setVisibility(View.VISIBLE);
			// For this status a cover and a progress bar are shown, and the download button is
			// disabled. The bar takes its value from the stored reading record only when that
			// record's percent is positive.
			ProgressBar proBar = (ProgressBar)mInfoView.findViewById(R.id.download_process_bar);
			proBar.setVisibility(View.VISIBLE);
			ReadingProgress pro = BookStore.getBookRecord(context, RequestManager
					.getInstance().getUserAccountOrDefault(), subscribe
					.getUid());
			if (pro != null && pro.percent > 0) {
				proBar.setProgress((int)pro.percent);
			}
			info_btread.setVisibility(View.GONE);
			info_btdownload.setVisibility(View.VISIBLE);
			setSubscribeButtonState(info_btdownload, false);
			break;
		case 4:
			new_book_desc.setVisibility(View.VISIBLE);
			new_book_desc.setText(R.string.main_book_download_fail);
			info_btread.setVisibility(View.GONE);
			info_btdownload.setVisibility(View.VISIBLE);
			setSubscribeButtonState(info_btdownload, true);
			break;
		case 16:
			new_book_desc.setVisibility(View.VISIBLE);
			new_book_desc.setText(R.string.main_book_not_support);
			setSubscribeButtonState(info_btread, false);
			break;
		case 32:
			new_book_desc.setVisibility(View.VISIBLE);
			new_book_desc.setText(R.string.main_book_new_version_support);
			setSubscribeButtonState(info_btread, false);
			break;
		default:
			if (subscribe.isSubscribed()) {
				setSubscribeButtonState(info_btread, true);
			} else if (subscribe.isSubscribable()) {
				info_btread.setVisibility(View.GONE);
				btn_add_subscribe.setVisibility(View.VISIBLE);
				setSubscribeButtonState(btn_add_subscribe, true);
			}
		}
		setTextOrHide(info_author, subscribe.getBookAuthor());
		setTextOrHide(info_translator, subscribe.getBookTranslator());
		setTextOrHide(info_publisher, subscribe.getBookSource());
		setTextOrHide(info_payDesc, subscribe.getPayDescription());
		setTextOrHide(info_category, subscribe.getBookCategory());
		// The authorizer and size rows are always hidden in the book layout.
		setTextOrHide(info_authorizer, null);
		setTextOrHide(info_size, null);

		if (subscribe.getBookType() == 0) {
			setTextOrHide(info_price, null);
		} else {
			// If getBookWords or getBookPrice is positive, those two values are used with the
			// thousand-word string; otherwise chapters and pages are used with the yuan string.
			// Either way, values are divided by 100 before they are put into the string's %1$s
			// slot.
			int showPrice = 0;
			boolean isThousands = false;
			int price = subscribe.getBookWords();
			int showOldPrice = subscribe.getBookPrice();
			if (price > 0 || showOldPrice > 0) {
				showPrice = price;
				isThousands = true;
			} else {
				showPrice = subscribe.getBookChapters();
				showOldPrice = subscribe.getBookPages();
			}
			boolean showStrikeLineOldPrice = false;
			// When the second value is positive and smaller than the first, the first is shown
			// struck through and the second is shown in red. For example, words 500 and price 300
			// give a struck-through 5.0 and a red 3.0.
			if (showOldPrice > 0) {
				if (showPrice > 0 && showOldPrice < showPrice) {
					String priceString = getResources().getString(
							isThousands ? R.string.info_book_thousand_word : R.string.info_book_yuan_word).replace(
							"%1$s", String.valueOf(showPrice / 100f));
					info_old_price.setVisibility(View.VISIBLE);
					setTextOrHide(info_old_price, Html.fromHtml(priceString));
					showStrikeLineOldPrice = true;
				} else {
					info_old_price.setVisibility(View.GONE);
				}
			} else {
				// With no positive second value, the first value is shown alone in the normal
				// colour: 500 and 0 show 5.0, while 0 and 0 (with zero chapters and pages) hide
				// the price row. A second value not smaller than the first, such as 300 and 500,
				// also shows a single normal-coloured 5.0.
				info_old_price.setVisibility(View.GONE);
				showOldPrice = showPrice;
			}
			if (showOldPrice > 0) {
				String priceString = getResources().getString(
						isThousands ? R.string.info_book_thousand_word : R.string.info_book_yuan_word).replace("%1$s",
						String.valueOf(showOldPrice / 100f));
				setTextOrHide(info_price, priceString);
				if (showStrikeLineOldPrice) {
					info_price.setTextColor(getResources().getColor(R.color.red));
				} else {
					info_price.setTextColor(getResources().getColor(R.color.feed_info_head_title_word_color));
				}
			} else {
				setTextOrHide(info_price, null);
			}
		}

		// This row is only ever set to visible, never hidden, so it stays shown when a later bind
		// has no preview link.
		if (subscribe.getBookPreviewHref() != null) {
			info_hardpay.setVisibility(View.VISIBLE);
		}

		setTextOrHide(textView_author_info, subscribe.getAuthorProfile());
	}
	
	/**
	 * Fills the header. The constructor calls it, and it can be called again after setSubscribe.
	 * Button layout is set first from the subscription state, and for book items bindBookInfo then
	 * overrides some of those choices. A null subscribe only shows a toast.
	 */
	public void bindSubscribeInfo() {
		if (subscribe != null) {
			if (subscribe.isSubscribed()) {
				updateBookButtons();
			} else {
				updateAddButtons();
			}
			
			// book covers are loaded as 203x254 thumbnails, other icons unscaled
			int style = 0;
			int w = -1;
			int h = -1;
			if (subscribe.isBookStyle()) {
				style = 2;
				w = 203;
				h = 254;
			}
			StringBuilder sb = new StringBuilder();
			String url = subscribe.getDisplayImage();
			// The loader's callback gets this view and the same StringBuilder used as the load
			// target.
			ImageLoader.getInstance().loadImageWithFlags(sb, style, url, new SubscribeAboutAvatarCallback(this, sb),
					w, h, 1, 0);
			textView_title.setText(subscribe.getTitle());
			infro_ratingbar.setNumStars(5);
			infro_ratingbar.setRating(subscribe.getRank());
			
			int subCount = subscribe.getSubCount();
			// A negative count is shown as 0.
			if (subCount < 0) {
				subCount = 0;
			}
			
			infro_add_num.setText(subCount + context.getResources().getString(R.string.people_look));
			infro_refresh_times.setText(subscribe.getUpdateFreq());
			textview_introduce.setText(subscribe.getSummary());

			if (subscribe.isBookStyle()) {
				linearLayout_offline_download.setVisibility(View.GONE);
				btn_add_subscribe.setText(getResources().getString(R.string.str_add_bookshelf));
				bindBookInfo(subscribe);
			} else {
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						context.getResources().getDimensionPixelSize(R.dimen.feed_info_head_icon_width),
						context.getResources().getDimensionPixelSize(R.dimen.feed_info_head_icon_height));
				imageView_icon.setLayoutParams(params);
				btn_add_subscribe.setText(getResources().getString(R.string.str_add_subscribe));
			}
		} else {
			ToastUtil.showToast(context, R.string.please_click_later);
		}
	}
	
	/**
	 * Checking stores the flag and shows the level buttons with the stored level highlighted;
	 * unchecking stores false and hides them. This also runs for setChecked calls in code that
	 * change the state, not only for taps.
	 */
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView == checkBox_offline_download) {
			if (checkBox_offline_download.isChecked()) {
				setOfflineDownload(true, subscribe);
				linearLayout_offline_download_number.setVisibility(View.VISIBLE);
				int number = subscribe.getOffLevel();
				if (number == 0) {
					highlightOffline24();
				} else if (number == 1) {
					highlightOffline48();
				} else if (number == 2) {
					highlightOffline72();
				}
			} else {
				setOfflineDownload(false, subscribe);
				linearLayout_offline_download_number.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// Set only for book shares; non-book shares pass null as the cover.
		String coverId = null;
		switch (v.getId()) {
		case R.id.imageView_icon:
			if (mListener != null) {
				mListener.onRefresh(subscribe, this);
			}
			break;
		case R.id.btn_add_subscribe:
			if (mListener != null) {
				mListener.onDetails(subscribe, this);
			}
			break;
		case R.id.info_btread:
			if (mListener != null) {
				mListener.onEdit(subscribe, this);
			}
			break;
		case R.id.info_btdownload:
			if (mListener != null) {
				mListener.onDelete(subscribe, this);
			}
			break;
		case R.id.info_hardpay:
			try {
				// Opens the preview link with whatever app handles ACTION_VIEW; a parse failure or
				// a failed launch is caught and printed.
				String previewUrl = subscribe.getBookPreviewHref();
				if (previewUrl != null) {
					Uri uri = Uri.parse(previewUrl);
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					context.startActivity(it);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.info_btbuy:
			// The button is disabled for 500 ms, so a quick second tap cannot open a second dialog
			// or login screen.
			setSubscribeButtonState(info_btbuy, false);
			mHandler.postDelayed(new Runnable() {
				public void run() {
					setSubscribeButtonState(info_btbuy, true);
				}
			}, 500);
			// A guest is sent to the login screen with REQUEST_LOGIN. The book id and title in the
			// bundle come from this view's subscribe.
			if (RequestManager.getInstance().isGuest()) {
				Bundle b = new Bundle();
				b.putBoolean("need_popup_login_view", true);
				b.putString("login_book_id", subscribe.getUid());
				b.putString("login_book_title", subscribe.getTitle());
				ActivityStack.getInstance().startActivityForResult(AccountManagerRetweetActivity.class,
						REQUEST_LOGIN, b);
			} else {
				// A logged-in user gets the payment dialog for this subscribe directly.
				new BookPaymentDialog(context, subscribe, null, null, true, false).show();
			}

			break;
		case R.id.btn_preview:
			if (mListener != null) {
				mListener.onUnsubscribe(subscribe, this);
			}
			break;
		case R.id.btn_comment:
			// A new popup is created on every click. Its submit callback comes back to
			// onSubscribeSelected, which forwards to the listener.
			mCommentPopup = new WriteCommentView2(context, subscribe);
			mCommentPopup.setCommentListener(this);
			mCommentPopup.show(findViewById(R.id.subscribe_details_line));
			break;
		case R.id.btn_share:
			if (subscribe != null) {
				String title;
				// Every share is sent with FeedType.Normal and this subscribe's uid, whatever the
				// subscribe's own account type.
				String shareId = subscribe.getUid();
				FeedType feedtype = FeedType.Normal;
				if (subscribe.isBookStyle()) {
					title = ShareText.getWholeBookShareText(subscribe.getTitle());
					coverId = subscribe.getDisplayImage();
				} else {
					title = ShareText.getSingleSourceShareText(subscribe.getTitle());
				}
				Bundle content = AccountManagerRetweetActivity.buildShareSourceArgs(title, shareId, coverId, false,
						feedtype.name());
				IntentParams params = new IntentParams(false, 0, content);
				
				ActivityStack.getInstance().startActivityWithFlags(
						AccountManagerRetweetActivity.class, params);
			}
			break;
		// Each level button highlights itself and writes level 0, 1 or 2 for this uid to
		// SubscribeDao.
		case R.id.btn_24:
			highlightOffline24();
			SubscribeDao.updateOffLevel(context, subscribe.getUid(), 0);
			break;
		case R.id.btn_48:
			highlightOffline48();
			SubscribeDao.updateOffLevel(context, subscribe.getUid(), 1);
			break;
		case R.id.btn_72:
			highlightOffline72();
			SubscribeDao.updateOffLevel(context, subscribe.getUid(), 2);
			break;
		// Tapping the more-reviews button calls the listener's onShare.
		case R.id.info_more_review:
			if (mListener != null) {
				mListener.onShare(subscribe, this);
			}
			break;
		// Shows the next PAGE_SIZE buffered entries if there are any; for example, 15 buffered
		// entries show 10 now and 5 on the next tap. When the buffer is empty, the listener's
		// onSubscribe is called instead, and the prompt stays hidden until a later
		// bindRecommendList shows it again.
		case R.id.textView_prompt:
			textView_prompt.setVisibility(View.GONE);
			if (mFeedItems != null && mFeedItems.size() > 0) {

				for (int k = 0; k < PAGE_SIZE && mFeedItems.size() > 0; ++k) {
					AtomEntry item = (AtomEntry) mFeedItems.remove(0);
					mCurrentItems.add(item);
				}
				mFeedAdapter.notifyDataSetChanged();

				if (mNextPageKey == null && mFeedItems.size() == 0) {
					textView_prompt.setVisibility(View.GONE);
				} else {
					textView_prompt.setVisibility(View.VISIBLE);
				}
			} else {
				if (mListener != null) {
					mListener.onSubscribe(subscribe, this);
				}
			}
			break;

		case R.id.user_enjoy_left:
			if (mListener != null) {
				mListener.onItemSelected(leftItem, this);
			}
			break;
		case R.id.user_enjoy_right:
			if (mListener != null) {
				mListener.onItemSelected(rightItem, this);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Drops the handler reference when the view leaves the window.
	 */
	protected void onDetachedFromWindow() {
		mHandler = null;
		super.onDetachedFromWindow();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only logs; key handling itself is the default LinearLayout behaviour.
		Log.d(LOG_TAG, "onKeyDown");
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		Log.d(LOG_TAG, "onKeyUp");
		return super.onKeyUp(keyCode, event);
	}

}
