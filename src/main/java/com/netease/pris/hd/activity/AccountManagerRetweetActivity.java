/*
 * Hosts account management and sharing on one screen, moving among five pages of a ViewFlipper:
 * the share popup, the account manager list, the profile info page, the profile editor and an
 * account bind page. An intent with a non-empty action-type extra opens it in forward mode on the
 * share popup, with the article data copied from the extras into the popup; otherwise it opens in
 * manage mode on the manager page. restoreState sets up the layout, the view references and the
 * click wiring that every other method relies on. Bound accounts come from a cursor over the
 * account store, whose rows fill a fixed list of slots that is rebuilt on reinitialization or
 * refresh. Profile edits gather an avatar through the camera, gallery and crop activities under
 * request codes 2, 3 and 4 before saveProfile hands the result to SubscribeManager.
 */
package com.netease.pris.hd.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ViewFlipper;

import com.netease.activity.util.ToastUtil;
import com.netease.pris.PrisCallback;
import com.netease.pris.SubscribeManager;
import com.netease.pris.atom.userinfo.UserInfo;
import com.netease.pris.stat.StatTracker;
import com.netease.pris.hd.R;
import com.netease.pris.hd.app.PrisHDApp;
import com.netease.pris.hd.compose.FileInfo;
import com.netease.pris.hd.image.video.ActivityCropImage;
import com.netease.pris.hd.util.CommonUtil;
import com.netease.pris.hd.view.AccountLoginView;
import com.netease.pris.hd.view.AccountRetweetBindView;
import com.netease.pris.hd.view.AccountRetweetEditView;
import com.netease.pris.hd.view.AccountRetweetInfoView;
import com.netease.pris.hd.view.AccountRetweetManagerView;
import com.netease.pris.hd.view.AccountRetweetWbItemView;
import com.netease.pris.hd.view.RetweetPopuView;
import com.netease.pris.notify.PushManager;
import com.netease.pris.protocol.RequestBuilder;
import com.netease.pris.settings.PrisConfig;
import com.netease.pris.storage.AccountStore;
import com.netease.pris.storage.WeiboAccountStore;
import com.netease.pris.transaction.RequestManager;
import com.netease.pris.util.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Click handler for every wired button and container. Page changes set the flipper's in and out
 * animations first and only then change the displayed child, so the animation choice must come
 * before setDisplayedChild.
 */
public class AccountManagerRetweetActivity extends BaseActivity implements
		View.OnClickListener {

	AccountLoginView loginPopup;
	/**
	 * Row views in the same order as itemModels and as the children of bindList; logoutAndExit
	 * relies on the last entry being the slot built last.
	 */
	List itemViews;
	/**
	 * MODE_FORWARD when the starting intent has a non-empty action-type extra, else MODE_MANAGE;
	 * it decides which account query runs and whether the three extra slots with counts -1, -2 and
	 * -3 are built.
	 */
	public int mode;
	public static final int MODE_FORWARD = 1;
	public static final int MODE_MANAGE = 0;
	ViewFlipper viewFlipper;
	/**
	 * Child indexes of viewFlipper in layout order: home holds the share popup, then the manager,
	 * info, edit and bind pages.
	 */
	private final int FLIPPER_HOME = 0;
	private final int FLIPPER_MANAGER = 1;
	private final int FLIPPER_INFO = 2;
	private final int FLIPPER_EDIT = 3;
	private final int FLIPPER_BIND = 4;
	RetweetPopuView retweetPopup;
	View bindAccountEntry;
	AccountRetweetManagerView managerView;
	Button finishButton;
	View unloginContainer;
	View loginedContainer;
	LinearLayout bindList;
	AccountRetweetInfoView infoView;
	Button infoBackButton;
	Button editButton;
	AccountRetweetEditView editView;
	Button cancelButton;
	Button saveButton;
	Button takePhotoButton;
	Button photoAlbumButton;
	Button loginOutButton;
	AccountRetweetBindView bindView;
	Button bindBackButton;
	Animation rightInAnimation;

	public static final String EXTRA_ACTION_TYPE = "extra_action_type";
	public static final String EXTRA_SHARING_URL = "extra_sharing_url";
	public static final String EXTRA_ARTICLE_URL = "extra_article_url";
	public static final String EXTRA_ARTICLE_UID = "extra_article_uid";
	public static final String EXTRA_ARTICLE_TITLE = "extra_article_title";
	public static final String EXTRA_ICON_URL = "extra_icon_url";
	public static final String EXTRA_COMMENT_URL = "extra_comment_url";
	public static final String EXTRA_CTYPE = "extra_ctype";
	public static final String EXTRA_NEED_COMMENT = "extra_need_comment";
	public static final String EXTRA_IS_BOOK = "extra_is_book";
	private String forwardAction;
	public static final String ACTION_COMMENT_FORWARD = "action_comment_forward";
	public static final String ACTION_ICON_FORWARD = "action_icon_forward";
	public static final String ACTION_SHARE_SOURCE = "action_share_source";
	private String articleUid;
	private String articleTitle;
	private String commentUrl;
	private String articleUrl;
	private String iconUrl;
	private Boolean needComment;
	private String sharingUrl;
	/**
	 * Set by any RESULT_OK activity result, whatever the request code, so confirmDiscardChanges
	 * treats it as an unsaved change even if a later crop was cancelled.
	 */
	boolean resultOk;
	/**
	 * Becomes true only after a crop succeeds; it decides whether saveProfile uploads the edit
	 * view's avatar bitmap.
	 */
	boolean avatarChanged;
	/**
	 * Cursor over account rows, read at columns 0, 2, 4, 7, 8 and 12 by refreshWeiboItems;
	 * initWeiboList replaces it together with its observer, and onDestroy closes it.
	 */
	Cursor weiboCursor = null;
	boolean flagOne;
	boolean hadAccountsAtStart;
	boolean popupShowing;
	DialogInterface.OnClickListener dialogClickListener = new RetweetDialogListener(
			this);
	UserInfo userInfo;
	/**
	 * Set to the stored user name on every syncAccountInfo call, even when nothing is fetched.
	 */
	String accountUid;
	PrisCallback accountSyncListener = new UserInfoCallback(this);
	Animation.AnimationListener animationListener = new ProgressAnimationListener(
			this);
	ProgressDialog savingDialog;
	LayoutInflater layoutInflater;
	ContentObserver contentObserver;
	List itemModels;
	/**
	 * Scratch slot shared by initWeiboList and refreshWeiboItems; it ends up pointing at the last
	 * model touched.
	 */
	FileInfo currentItem;
	PopupWindow popupWindow;

	/**
	 * Packs the extras read by the comment-forward branch of applyForwardAction; the action-type
	 * key is what puts the activity into forward mode.
	 */
	public static Bundle buildCommentForwardArgs(final String articleTitle,
			final String articleUID, final String comment_url,
			final String shareURL, final String articleUrl,
			final String iconUrl, final boolean needComment,
			final boolean isBook, final String ctype) {
		final Bundle args = new Bundle();
		args.putString(EXTRA_ACTION_TYPE, ACTION_COMMENT_FORWARD);
		args.putString(EXTRA_ARTICLE_TITLE, articleTitle);
		args.putString(EXTRA_ARTICLE_UID, articleUID);
		args.putString(EXTRA_COMMENT_URL, comment_url);
		args.putString(EXTRA_SHARING_URL, shareURL);
		args.putString(EXTRA_ARTICLE_URL, articleUrl);
		args.putString(EXTRA_ICON_URL, iconUrl);
		args.putString(EXTRA_CTYPE, ctype);
		args.putBoolean(EXTRA_NEED_COMMENT, needComment);
		args.putBoolean(EXTRA_IS_BOOK, isBook);
		return args;
	}

	/**
	 * Like the comment builder but for the icon branch: no sharing URL or is-book flag is stored,
	 * and that branch reads neither.
	 */
	public static Bundle buildIconForwardArgs(final String articleUrl,
			final String articleUID, final String articleTitle,
			final String comment_url, final String iconUrl,
			final boolean needComment, final String ctype) {
		final Bundle args = new Bundle();
		args.putString(EXTRA_ACTION_TYPE, ACTION_ICON_FORWARD);
		args.putString(EXTRA_ARTICLE_UID, articleUID);
		args.putString(EXTRA_ARTICLE_TITLE, articleTitle);
		args.putString(EXTRA_COMMENT_URL, comment_url);
		args.putString(EXTRA_ICON_URL, iconUrl);
		args.putBoolean(EXTRA_NEED_COMMENT, needComment);
		args.putString(EXTRA_CTYPE, ctype);
		args.putString(EXTRA_ARTICLE_URL, articleUrl);
		return args;
	}

	/**
	 * Extras for the share-source branch, which reads only the title, uid, icon URL and ctype.
	 */
	public static Bundle buildShareSourceArgs(final String comic_title,
			final String comic_uid, final String iconUrl,
			final boolean needComment, final String ctype) {
		final Bundle args = new Bundle();
		args.putString(EXTRA_ACTION_TYPE, ACTION_SHARE_SOURCE);
		args.putString(EXTRA_ARTICLE_TITLE, comic_title);
		args.putString(EXTRA_ARTICLE_UID, comic_uid);
		args.putString(EXTRA_ICON_URL, iconUrl);
		args.putString(EXTRA_CTYPE, ctype);
		args.putBoolean(EXTRA_NEED_COMMENT, needComment);
		return args;
	}

	/**
	 * Looks up every page view from the flipper layout, so setContentView must have run. Without a
	 * camera the photo button is only hidden, so bindClickListeners still wires it.
	 */
	public void bindViews() {
		viewFlipper = (ViewFlipper) findViewById(R.id.account_ret_viewflipper);
		retweetPopup = (RetweetPopuView) findViewById(R.id.article_retweet_container);
		bindAccountEntry = retweetPopup.findViewById(R.id.bind_account);
		managerView = (AccountRetweetManagerView) findViewById(R.id.account_manager_container);
		finishButton = (Button) managerView.findViewById(R.id.finish);
		unloginContainer = managerView.findViewById(R.id.unlogin_container);
		loginedContainer = managerView.findViewById(R.id.logined_container);
		bindList = (LinearLayout) managerView.findViewById(R.id.bind_list);
		infoView = (AccountRetweetInfoView) findViewById(R.id.account_info_container);
		infoBackButton = (Button) infoView.findViewById(R.id.info_back);
		editButton = (Button) infoView.findViewById(R.id.edit);
		editView = (AccountRetweetEditView) findViewById(R.id.account_edit_container);
		cancelButton = (Button) editView.findViewById(R.id.cancel);
		saveButton = (Button) findViewById(R.id.save);
		takePhotoButton = (Button) findViewById(R.id.take_photo);
		photoAlbumButton = (Button) findViewById(R.id.photo_album);
		loginOutButton = (Button) findViewById(R.id.login_out);
		if (!CommonUtil.isCameraAvailable()) {
			takePhotoButton.setVisibility(View.GONE);
		}
		bindView = (AccountRetweetBindView) findViewById(R.id.account_bind_container);
		bindBackButton = (Button) bindView.findViewById(R.id.bind_back);
	}

	/**
	 * Routes all these views to onClick, which dispatches on the view id; bindBackButton gets no
	 * listener here.
	 */
	public void bindClickListeners() {
		this.bindAccountEntry.setOnClickListener(this);
		this.finishButton.setOnClickListener(this);
		this.loginedContainer.setOnClickListener(this);
		this.unloginContainer.setOnClickListener(this);
		this.infoBackButton.setOnClickListener(this);
		this.editButton.setOnClickListener(this);
		this.cancelButton.setOnClickListener(this);
		this.saveButton.setOnClickListener(this);
		this.takePhotoButton.setOnClickListener(this);
		this.photoAlbumButton.setOnClickListener(this);
		this.loginOutButton.setOnClickListener(this);
	}

	/**
	 * Returns true and shows the logged-out container when the request layer reports a guest or no
	 * UserInfo is loaded; otherwise it shows the logged-in container and passes userInfo to the
	 * manager view.
	 */
	public boolean refreshLoginState() {
		boolean isGuest = RequestManager.getInstance().isGuest();
		if (isGuest || userInfo == null) {
			this.unloginContainer.setVisibility(View.VISIBLE);
			this.loginedContainer.setVisibility(View.GONE);
			return true;
		} else {
			this.unloginContainer.setVisibility(View.GONE);
			this.loginedContainer.setVisibility(View.VISIBLE);
			this.managerView.setUserInfo(userInfo);
		}
		return false;
	}

	/**
	 * Copies the extras for the current forward action into fields and hands them to the share
	 * popup. It expects forwardAction to be non-null, which holds because restoreState calls it
	 * only in forward mode. An unrecognised action leaves the popup unconfigured. A missing
	 * need-comment extra defaults to true and a missing is-book extra to false.
	 */
	public void applyForwardAction() {
		if (this.forwardAction.equals(AccountManagerRetweetActivity.ACTION_COMMENT_FORWARD)) {
			this.articleTitle = getIntent().getStringExtra(EXTRA_ARTICLE_TITLE);
			this.articleUid = getIntent().getStringExtra(EXTRA_ARTICLE_UID);
			this.commentUrl = getIntent().getStringExtra(EXTRA_COMMENT_URL);
			this.sharingUrl = getIntent().getStringExtra(EXTRA_SHARING_URL);
			this.articleUrl = getIntent().getStringExtra(EXTRA_ARTICLE_URL);
			this.iconUrl = getIntent().getStringExtra(EXTRA_ICON_URL);
			this.needComment = getIntent().getBooleanExtra(EXTRA_NEED_COMMENT,
					true);
			boolean isBook = getIntent().getBooleanExtra(
					AccountManagerRetweetActivity.EXTRA_IS_BOOK, false);
			this.retweetPopup
					.setCommentArgs(
							getIntent()
									.getStringExtra(
											AccountManagerRetweetActivity.EXTRA_CTYPE),
							this.forwardAction, this.articleTitle,
							this.articleUid, this.commentUrl, this.sharingUrl,
							this.articleUrl, this.iconUrl,
							this.needComment.booleanValue(), isBook);
		} else if (this.forwardAction.equals(ACTION_ICON_FORWARD)) {
			this.articleUid = getIntent().getStringExtra(EXTRA_ARTICLE_UID);
			this.articleUrl = getIntent().getStringExtra(EXTRA_ARTICLE_URL);
			this.articleTitle = getIntent().getStringExtra(EXTRA_ARTICLE_TITLE);
			this.commentUrl = getIntent().getStringExtra(EXTRA_COMMENT_URL);
			this.iconUrl = getIntent().getStringExtra(EXTRA_ICON_URL);
			this.needComment = getIntent().getBooleanExtra(EXTRA_NEED_COMMENT,
					true);
			this.retweetPopup
					.setIconArgs(
							getIntent()
									.getStringExtra(
											AccountManagerRetweetActivity.EXTRA_CTYPE),
							this.forwardAction, this.articleUid,
							this.articleTitle, this.commentUrl, this.iconUrl,
							this.needComment.booleanValue(), this.articleUrl);
		} else if (this.forwardAction.equals(ACTION_SHARE_SOURCE)) {
			this.articleTitle = getIntent().getStringExtra(EXTRA_ARTICLE_TITLE);
			this.articleUid = getIntent().getStringExtra(EXTRA_ARTICLE_UID);
			this.iconUrl = getIntent().getStringExtra(EXTRA_ICON_URL);
			this.retweetPopup
					.setArticleArgs(
							getIntent()
									.getStringExtra(
											AccountManagerRetweetActivity.EXTRA_CTYPE),
							this.forwardAction, this.articleTitle,
							this.articleUid, this.iconUrl);

		}
	}

	@Override
	public void restoreState(final Bundle save) {
		super.restoreState(save);
		// Added before any fetch is started, and removed again in onDestroy.
		SubscribeManager.getInstance().addCallback(this.accountSyncListener);
		// Any non-empty action type selects forward mode, even one that applyForwardAction does
		// not recognise.
		this.forwardAction = getIntent().getStringExtra(EXTRA_ACTION_TYPE);
		if (!TextUtils.isEmpty(this.forwardAction)) {
			this.mode = MODE_FORWARD;
		} else {
			this.mode = MODE_MANAGE;
		}
		this.layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// The layout must be set before bindViews looks up the views.
		setContentView(R.layout.account_ret_flipper);

		bindViews();
		bindClickListeners();

		// At this point userInfo is still null, so the logged-out container shows; loadUserInfo
		// repeats the call once a user is known.
		refreshLoginState();

		// Forward mode stays on the flipper's initial child, the share popup, and builds no
		// account list here; that happens when the bind-account entry is tapped.
		if (this.mode == MODE_FORWARD) {
			this.finishButton.setBackgroundResource(R.drawable.btn_forword_selector);
			applyForwardAction();
		} else {
			this.viewFlipper.setDisplayedChild(FLIPPER_MANAGER);
			// Builds the slot models that the bind-flag branches below search.
			initWeiboList();
			final Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				boolean showLoginView = bundle.getBoolean(
						"need_popup_login_view", false);
				boolean showWeiboBindView = bundle.getBoolean(
						"need_popup_sina_bind_view", false);
				boolean showNeteaseBindView = bundle.getBoolean(
						"need_popup_netease_bind_view", false);
				// Caller flags can request an initial login popup, the bind page for the slot with
				// count 3, or the bind page for the slot with count 1. Only the last flag decides
				// whether loading and syncing user info is skipped; with it unset, those steps run
				// even after a login popup.
				if (showLoginView == true) {
					showLoginPopup();
				}
				if (showWeiboBindView == true) {
					// Slot counts are unique within itemModels, so at most one slot matches; with
					// none, the fresh empty FileInfo is passed to the bind page.
					FileInfo fileInfo = new FileInfo();
					for (int i = 0; i < itemModels.size(); i++) {
						FileInfo fi = (FileInfo) itemModels.get(i);
						if (fi.count == 3) {
							fileInfo = fi;
						}
					}
					showBindView(fileInfo);
				}
				if (showNeteaseBindView == true) {
					FileInfo fileInfo = new FileInfo();
					for (int i = 0; i < itemModels.size(); i++) {
						FileInfo fi = (FileInfo) itemModels.get(i);
						if (fi.count == 1) {
							fileInfo = (FileInfo) itemModels.get(i);
						}
					}
					showBindView(fileInfo);
				} else {
					loadUserInfo();
					syncAccountInfo();
				}
			} else {
				loadUserInfo();
				syncAccountInfo();
			}
		}
	}

	/**
	 * Hands the chosen slot to the bind page and slides forward to it with the left-in and
	 * left-out pair. Finish and bind-back are disabled first, so taps during the slide are not
	 * delivered; the listener on the in-animation is the hook that runs when the slide ends.
	 */
	public void showBindView(FileInfo fileInfo) {
		bindView.onAccountSelected(fileInfo);
		this.finishButton.setEnabled(false);
		this.bindBackButton.setEnabled(false);
		this.viewFlipper.setOutAnimation(
				getApplicationContext(),
				R.anim.left_out);
		Animation inAnimation = AnimationUtils
				.loadAnimation(this, R.anim.left_in);
		inAnimation.setAnimationListener(new EnableButtonsAnimationListener(
				this));
		this.viewFlipper.setInAnimation(inAnimation);
		this.viewFlipper.setDisplayedChild(FLIPPER_BIND);
	}
	
	/**
	 * Resets every slot to empty, then fills the slots that have a cursor row. It reuses the row
	 * views already in bindList, so initWeiboList must have created them; before that itemModels
	 * is null and nothing happens.
	 */
	public void refreshWeiboItems() {
		if (itemModels != null) {
			itemModels.clear();
			// Seven numbered slots with counts 1 to 7 at positions 0 to 6 are rebuilt fresh, so
			// rows deleted from the store go back to empty.
			for (int i = 0; i < 7; i++) {
				FileInfo fileInfo = new FileInfo();
				fileInfo.hidden = false;
				fileInfo.count = i + 1;
				itemModels.add(fileInfo);
				AccountRetweetWbItemView view = (AccountRetweetWbItemView) bindList
						.getChildAt(i);
				if (view != null)
					view.bindItem(fileInfo, i);
			}
			// Manage mode adds slots at positions 7 to 9 with counts -1, -2 and -3; forward mode
			// keeps only the seven.
			if (mode == MODE_MANAGE) {
				FileInfo fileInfo = new FileInfo();
				fileInfo.hidden = false;
				fileInfo.count = -1;
				itemModels.add(fileInfo);
				AccountRetweetWbItemView view = (AccountRetweetWbItemView) bindList
						.getChildAt(7);
				if (view != null)
					view.bindItem(fileInfo, 7);

				fileInfo = new FileInfo();
				fileInfo.hidden = false;
				fileInfo.count = -2;
				itemModels.add(fileInfo);
				view = (AccountRetweetWbItemView) bindList
						.getChildAt(8);
				if (view != null)
					view.bindItem(fileInfo, 8);

				fileInfo = new FileInfo();
				fileInfo.hidden = false;
				fileInfo.count = -3;
				itemModels.add(fileInfo);
				view = (AccountRetweetWbItemView) bindList
						.getChildAt(9);
				if (view != null)
					view.bindItem(fileInfo, 9);				
			}

			// Requery picks up store changes before the rows are walked.
			weiboCursor.requery();
			if (weiboCursor.moveToFirst()) {
				do {
					// Column 4 holds the account type, which equals the slot's count: type 3 maps
					// to index 2, type -1 to 6 + 1 = 7 and type -3 to 9.
					int type = weiboCursor.getInt(4);
					// negative account types are listed after the seven numbered ones
					int index = type < 0 ? (6 - type) : (type - 1);
					// Types must be 1 to 7, or -1 to -3 in manage mode, for the index to fall
					// inside itemModels.
					currentItem = (FileInfo) itemModels.get(index);

					if (currentItem == null)
						continue;
					currentItem.size = weiboCursor.getLong(0);
					currentItem.title = weiboCursor.getString(2);
					// hidden is true for slots that have a stored row and false for empty ones.
					currentItem.hidden = true;
					currentItem.url = weiboCursor.getString(7);
					currentItem.path = weiboCursor.getString(8);
					// A non-zero value in column 12 marks the account enabled.
					currentItem.enabled = weiboCursor.getInt(12) == 0 ? false
							: true;
					// For both signs this equals index (type 3 gives count 3 - 1 = 2), so each
					// model and its row view stay at the same position.
					int position = type < 0 ? index : (currentItem.count - 1);
					AccountRetweetWbItemView view = (AccountRetweetWbItemView) bindList
							.getChildAt(position);
					if (view != null)
						view.bindItem(currentItem, position);
				} while (weiboCursor.moveToNext());
			}
		}
	}

	/**
	 * Fetches the profile and runs a full sync only when a user name is stored and the app reports
	 * a network; otherwise it does nothing.
	 */
	public void syncAccountInfo() {
		this.accountUid = PrisConfig.getUserName();
		if (!TextUtils.isEmpty(this.accountUid)
				&& PrisHDApp.getInstance().hasNetwork()) {
			SubscribeManager.getInstance().fetchUserInfo(this.accountUid);
			SubscribeManager.getInstance().syncAll();
		}
	}

	/**
	 * Guests get no userInfo. The nickname and the user name both go to setNickname, and a non-empty
	 * user name overwrites the nickname.
	 */
	public void loadUserInfo() {
		if (!RequestManager.getInstance().isGuest()) {
			this.userInfo = new UserInfo();
			String nickname = PrisConfig.getUserNickName();
			if (!TextUtils.isEmpty(nickname)) {
				this.userInfo.setNickname(nickname);
			}
			String name = PrisConfig.getUserName();
			if (!TextUtils.isEmpty(name)) {
				this.userInfo.setNickname(name);
			}
			// Now that userInfo is non-null this switches to the logged-in container, unless the
			// request layer reports a guest.
			refreshLoginState();
		}
	}

	/**
	 * Rebuilds the account list from scratch. The old cursor's observer is unregistered and the
	 * cursor closed before a new one opens, so each repeated call leaves a single open cursor with
	 * a single observer. Forward mode queries only weibo accounts and manage mode queries all
	 * accounts.
	 */
	private void initWeiboList() {
		if (weiboCursor != null) {
			weiboCursor.unregisterContentObserver(contentObserver);
			weiboCursor.close();
		}
		// restoreState sets mode to one of these two values, so one branch assigns weiboCursor
		// before the observer is registered.
		if (mode == MODE_FORWARD)
			weiboCursor = WeiboAccountStore.queryWeiboAccounts(this);
		else if (mode == MODE_MANAGE)
			weiboCursor = WeiboAccountStore.queryAllAccounts(this);
		contentObserver = new AccountObserver(this, new Handler());
		weiboCursor.registerContentObserver(contentObserver);
		itemModels = new ArrayList<FileInfo>();
		itemViews = new ArrayList<AccountRetweetWbItemView>();
		itemModels.clear();
		itemViews.clear();
		// Clears row views left by a previous call, so bindList children line up with itemViews
		// and itemModels by position.
		bindList.removeAllViews();
		for (int i = 0; i < 7; i++) {
			currentItem = new FileInfo();
			currentItem.hidden = false;
			currentItem.count = i + 1;
			itemModels.add(currentItem);
			AccountRetweetWbItemView view = (AccountRetweetWbItemView) getLayoutInflater()
					.inflate(R.layout.account_ret_wb_item, null);
			// The position given to bindItem is the child index in bindList, the same index
			// refreshWeiboItems uses with getChildAt.
			view.bindItem(currentItem, i);
			itemViews.add(view);
			bindList.addView(view);
		}
		if (mode == MODE_MANAGE) {
			currentItem = new FileInfo();
			currentItem.hidden = false;
			currentItem.count = -1;
			itemModels.add(currentItem);
			AccountRetweetWbItemView view = (AccountRetweetWbItemView) getLayoutInflater()
					.inflate(R.layout.account_ret_wb_item, null);
			view.bindItem(currentItem, 7);
			itemViews.add(view);
			bindList.addView(view);

			currentItem = new FileInfo();
			currentItem.hidden = false;
			currentItem.count = -2;
			itemModels.add(currentItem);
			view = (AccountRetweetWbItemView) getLayoutInflater().inflate(
					R.layout.account_ret_wb_item, null);
			view.bindItem(currentItem, 8);
			itemViews.add(view);
			bindList.addView(view);

			currentItem = new FileInfo();
			currentItem.hidden = false;
			currentItem.count = -3;
			itemModels.add(currentItem);
			view = (AccountRetweetWbItemView) getLayoutInflater().inflate(
					R.layout.account_ret_wb_item, null);
			view.bindItem(currentItem, 9);
			itemViews.add(view);
			bindList.addView(view);
		}
		// Fills the new empty slots from the cursor.
		this.refreshWeiboItems();
	}

	/**
	 * Creates the login view and posts RetweetLoadRunnable to run about 300 ms later on the
	 * calling thread's looper; the dismiss listener is attached at once, before that delay ends.
	 */
	private void showLoginPopup() {
		this.loginPopup = new AccountLoginView(this);
		new Handler().postDelayed(new RetweetLoadRunnable(this), 300L);
		this.loginPopup.dialog
				.setDismissListener(new RetweetDismissListener(this));
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Back on the edit page goes through the save prompt and is consumed; on every other page
		// the default handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (this.viewFlipper.getDisplayedChild() == FLIPPER_EDIT) {
				confirmDiscardChanges();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Logs out and finishes the top of ActivityStack. In manage mode the last row view is the slot
	 * with count -3, and its cookies are cleared; forward mode has no such slot. The time taken by
	 * AccountStore.logout is recorded, then stats switch to the anonymous account and the main
	 * activity refreshes from the network.
	 */
	final void logoutAndExit() {
		if (mode == MODE_MANAGE)
			((AccountRetweetWbItemView) itemViews.get(itemViews.size() - 1))
					.clearCookies();

		PushManager.getInstance().startPush();

		RequestManager.getInstance().logout();
		ActivityStack.getInstance().finishTop();
		long time = System.currentTimeMillis();
		PrisConfig.getUserName();
		AccountStore.logout();
		StatTracker.recordLong(System.currentTimeMillis() - time);
		StatTracker.setAccount(RequestBuilder.ANONYMOUS_NAME);
		MainActivity.getInstance().refreshFromNet();
	}

	/**
	 * checkChanged must run first so that editView.dataChanged reflects the current fields. Edited
	 * fields, an OK result from the photo flow or a new avatar open a save, don't-save or cancel
	 * dialog whose three buttons share dialogClickListener; with nothing changed it slides
	 * straight back to the info page.
	 */
	private void confirmDiscardChanges() {
		this.editView.checkChanged();
		if ((this.resultOk) || (this.avatarChanged)
				|| (this.editView.dataChanged)) {
			new android.app.AlertDialog.Builder(this).setIcon(
					R.drawable.ic_dialog_pointout).setTitle(
					getString(R.string.to_save_profile)).setMessage(
					getString(R.string.ask_to_save)).setPositiveButton(
					getString(R.string.to_save),
					this.dialogClickListener)
					.setNeutralButton(getString(R.string.not_to_save),
							this.dialogClickListener).setNegativeButton(
							getString(R.string.to_cancel),
							this.dialogClickListener).create().show();
		} else {
			returnToInfoView();
		}
	}

	/**
	 * Disables save so a second tap sends nothing, replaces userInfo with the edited copy and
	 * shows an indeterminate, cancelable progress dialog held in savingDialog. The avatar goes
	 * along only after a successful crop, otherwise null, and the soft keyboard is closed against
	 * the edit view's window.
	 */
	final void saveProfile() {
		this.saveButton.setEnabled(false);
		this.userInfo = this.editView.buildUserInfo();
		this.savingDialog = ProgressDialog.show(this, null,
				getString(R.string.is_saving), true, true);
		SubscribeManager.getInstance().saveUserInfo(this.userInfo,
				(this.avatarChanged) ? this.editView.avatarBitmap : null, null);
		final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(this.editView.getWindowToken(), 0);
	}

	/**
	 * Loaded once and cached with animationListener attached; onDestroy detaches the listener and
	 * drops the cache.
	 */
	private Animation getRightInAnimation() {
		if (this.rightInAnimation == null) {
			this.rightInAnimation = AnimationUtils.loadAnimation(this,
					R.anim.right_in);
			this.rightInAnimation.setAnimationListener(this.animationListener);
		}
		return this.rightInAnimation;
	}

	/**
	 * Reads the current page before switching, so the in-animation listener knows whether the
	 * slide came from info or bind. Only that page's buttons and finish are disabled for the
	 * slide.
	 */
	private void backToManager() {
		int displayedChild = this.viewFlipper.getDisplayedChild();
		this.finishButton.setEnabled(false);
		if (displayedChild == FLIPPER_INFO) {
			this.infoBackButton.setEnabled(false);
			this.editButton.setEnabled(false);
		} else if (displayedChild == FLIPPER_BIND) {
			this.bindBackButton.setEnabled(false);
		}
		this.viewFlipper.setOutAnimation(getApplicationContext(),
				R.anim.right_out);
		Animation inAnimation = AnimationUtils.loadAnimation(this,
				R.anim.right_in);
		inAnimation
				.setAnimationListener(new ConditionalEnableAnimationListener(
						this, displayedChild));
		this.viewFlipper.setInAnimation(inAnimation);
		this.viewFlipper.setDisplayedChild(FLIPPER_MANAGER);
	}

	/**
	 * Forward slide to the info page; finish, info-back and edit stay disabled until the
	 * in-animation's listener runs.
	 */
	private void showInfoView() {
		this.finishButton.setEnabled(false);
		this.infoBackButton.setEnabled(false);
		this.editButton.setEnabled(false);
		this.viewFlipper.setOutAnimation(getApplicationContext(),
				R.anim.left_out);
		Animation inAnimation = AnimationUtils.loadAnimation(this,
				R.anim.left_in);
		inAnimation.setAnimationListener(new ThreeButtonsEnableListener(this));
		this.viewFlipper.setInAnimation(inAnimation);
		this.viewFlipper.setDisplayedChild(FLIPPER_INFO);
	}

	/**
	 * Backward slide from edit to info with the right-side animations; cancel, save, info-back and
	 * edit are disabled while it runs.
	 */
	final void returnToInfoView() {
		this.cancelButton.setEnabled(false);
		this.saveButton.setEnabled(false);
		this.infoBackButton.setEnabled(false);
		this.editButton.setEnabled(false);
		this.viewFlipper.setOutAnimation(getApplicationContext(),
				R.anim.right_out);
		Animation inAnimation = AnimationUtils.loadAnimation(this,
				R.anim.right_in);
		inAnimation
				.setAnimationListener(new FourButtonsEnableListenerAlt(this));
		this.viewFlipper.setInAnimation(inAnimation);
		this.viewFlipper.setDisplayedChild(FLIPPER_INFO);
	}

	/**
	 * Forward slide from info to edit, disabling the same four buttons as the return slide.
	 */
	private void showEditView() {
		this.cancelButton.setEnabled(false);
		this.saveButton.setEnabled(false);
		this.infoBackButton.setEnabled(false);
		this.editButton.setEnabled(false);
		this.viewFlipper.setOutAnimation(getApplicationContext(),
				R.anim.left_out);
		Animation inAnimation = AnimationUtils.loadAnimation(this,
				R.anim.left_in);
		inAnimation.setAnimationListener(new FourButtonsEnableListener(this));
		this.viewFlipper.setInAnimation(inAnimation);
		this.viewFlipper.setDisplayedChild(FLIPPER_EDIT);
	}

	/**
	 * Starts any camera app under request code 2; with no app to handle the intent,
	 * startActivityForResult throws ActivityNotFoundException and a toast shows instead.
	 */
	private void openCamera() {
		try {
			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
			startActivityForResult(intent, 2);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			ToastUtil.showToast(this, R.string.can_not_use_camera);
		}
	}

	/**
	 * The "data" extra is the camera's small thumbnail bitmap, and it is handed to the crop
	 * activity under request code 4.
	 */
	private void handleCameraResult(final int result, final Intent intent) {
		switch (result) {
		case RESULT_OK:
			Bitmap photo = (Bitmap) intent.getExtras().get("data");
			Intent cropIntent = new Intent(this, ActivityCropImage.class);
			Bundle bundle = new Bundle();
			bundle.putParcelable("data", photo);
			cropIntent.putExtras(bundle);
			startActivityForResult(cropIntent, 4);
			photo.recycle();
			return;
		// A cancelled capture does nothing.
		case RESULT_CANCELED:
		}
	}

	/**
	 * Turns the picked content URI into a file path through the MediaStore DATA column, decodes
	 * that file, passes it through BitmapUtils.scaleDownBitmap with 256 and 256, and starts the
	 * crop under request code 4. If the query gives no row, nothing starts; the cursor is closed
	 * in finally even if decoding throws.
	 */
	private void handlePhotoAlbumResult(final int result, final Intent intent) {
		switch (result) {
		case RESULT_OK:
			Uri bitmapUri = intent.getData();
			String bitmapPath = "";
			Cursor c = null;
			try {
				String[] proj = { MediaStore.Images.Media.DATA };
				c = getContentResolver().query(bitmapUri, proj, null, null,
						null);
				if (c != null && c.moveToFirst()) {
					bitmapPath = c.getString(0);
					final Bitmap photo = BitmapFactory.decodeFile(bitmapPath);
					ActivityCropImage.startCrop(this, 4,
							BitmapUtils.scaleDownBitmap(photo, 256, 256));
				}
			} finally {
				if (c != null) {
					c.close();
				}
			}
			return;
		case RESULT_CANCELED:
		}
	}

	/**
	 * Last step of the avatar flow under request code 4: it stores the cropped bitmap on the edit
	 * view and sets avatarChanged, which makes saveProfile upload it.
	 */
	private void handleCropResult(final int result, final Intent intent) {
		switch (result) {
		// The cropped bitmap is kept unrounded for upload, and only the preview shows the rounded
		// copy.
		case RESULT_OK:
			Bitmap photo = (Bitmap) intent.getExtras().getParcelable("data");
			this.editView.avatarBitmap = photo;
			this.editView.userIcon.setImageBitmap(BitmapUtils
					.getRoundedBitmap(photo));
			this.avatarChanged = true;
			return;
		case RESULT_CANCELED:
		case ActivityCropImage.RESULT_NO_PICTURE:
		default:
			return;
		// Only RESULT_TOO_SMALL falls out of the switch to the toast. Cancel, RESULT_NO_PICTURE and
		// any other unlisted code return silently.
		case ActivityCropImage.RESULT_TOO_SMALL:
		}
		ToastUtil.showToast(this, R.string.can_not_user_for_head_photo);
	}

	/**
	 * Forward mode with no bound accounts asks the user to bind one through dialog id 0, built in
	 * onCreateDialog.
	 */
	private void showLoginPromptIfNeeded() {
		if ((this.mode == MODE_FORWARD) && (!this.retweetPopup.hasAccounts()))
			showDialog(0);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		// Any OK result sets resultOk before dispatch, whatever the request code.
		if (resultCode == RESULT_OK) {
			this.resultOk = true;
		}
		// Request 2 (camera) and request 3 (gallery) both lead on to request 4, the crop, whose
		// result sets the avatar.
		switch (requestCode) {
		case 2:
			handleCameraResult(resultCode, data);
			break;
		case 3:
			handlePhotoAlbumResult(resultCode, data);
			break;
		case 4:
			handleCropResult(resultCode, data);
		}
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog result;
		// Android keeps managed dialogs per id, so the bind prompt is built once per activity
		// instance and later showDialog(0) calls reuse it.
		if (id == 0) {
			result = new BackKeyDialog(this, this, R.style.midTitleDialog);
			result.setTitle(getString(R.string.bind_account_retweet));

			View layout = this.layoutInflater.inflate(R.layout.retweetdialog,
					null);
			Button cancelButton = (Button) layout
					.findViewById(R.id.dialog_cancel);
			cancelButton.setOnClickListener(new BackClickListener(this));
			Button bindButton = (Button) layout.findViewById(R.id.dialog_bind);
			// The bind listener receives the dialog that is being built.
			bindButton.setOnClickListener(new DialogActionClickListener(this,
					result));

			result.setContentView(layout);
		} else {
			result = super.onCreateDialog(id);
		}
		return result;
	}

	@Override
	protected void onDestroy() {
		// Removes the SubscribeManager callback and closes the cursor first, then detaches
		// animations and listeners and drops the view references; after this no method that
		// touches views can run. System.gc is only a request to the VM.
		SubscribeManager.getInstance().removeCallback(this.accountSyncListener);
		if (weiboCursor != null) {
			weiboCursor.unregisterContentObserver(contentObserver);
			weiboCursor.close();
		}
		if (this.rightInAnimation != null) {
			this.rightInAnimation.setAnimationListener(null);
			this.rightInAnimation = null;
		}
		if (this.viewFlipper != null) {
			this.viewFlipper.setOutAnimation(null);
			this.viewFlipper.setInAnimation(null);
			this.viewFlipper.clearAnimation();
			this.viewFlipper.removeAllViews();
			this.viewFlipper = null;
		}
		if (this.bindView != null) {
			this.bindView.release();
			this.bindView.removeAllViews();
			this.bindView = null;
		}
		if (this.itemViews != null) {
			this.itemViews.clear();
			this.itemViews = null;
		}
		if (this.bindList != null) {
			this.bindList.removeAllViews();
			this.bindList = null;
		}
		if (this.editView != null) {
			this.editView.release();
			this.editView = null;
		}
		if (this.infoView != null) {
			this.infoView.removeAllViews();
			this.infoView = null;
		}
		if (this.itemModels != null) {
			this.itemModels.clear();
			this.itemModels = null;
		}
		if (this.bindBackButton != null) {
			this.bindBackButton.setOnClickListener(null);
			this.bindBackButton = null;
		}
		if (this.editButton != null) {
			this.editButton.setOnClickListener(null);
			this.editButton = null;
		}
		if (this.bindAccountEntry != null) {
			this.bindAccountEntry.setOnClickListener(null);
			this.bindAccountEntry = null;
		}
		this.cancelButton = null;
		this.takePhotoButton = null;
		this.loginOutButton = null;
		this.photoAlbumButton = null;
		this.saveButton = null;
		this.unloginContainer = null;
		this.loginedContainer = null;
		this.finishButton = null;
		this.currentItem = null;
		this.managerView = null;
		this.infoBackButton = null;
		this.retweetPopup = null;
		this.accountSyncListener = null;
		this.animationListener = null;
		this.contentObserver = null;
		this.dialogClickListener = null;
		super.onDestroy();
		System.gc();
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The bind prompt is checked only once the window is attached, after restoreState has
		// configured the popup.
		showLoginPromptIfNeeded();
	}

	/**
	 * Builds, without showing, a cancelable yes-or-no dialog; showing it is left to the caller.
	 */
	public Dialog createUnsavedDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(R.string.no_net_notes);
		alert.setMessage(getString(R.string.ret_un_submitted));
		alert.setCancelable(true);
		alert.setPositiveButton(getString(R.string.yes),
				new ExitDialogListener(this));
		alert.setNegativeButton(getString(R.string.no),
				new CancelDialogListener2(this));
		return alert.create();
	}

	/**
	 * Resets the slots from the cursor before sliding back, so the manager page shows current
	 * bindings, then starts a fresh profile fetch and sync.
	 */
	public void onInfoBack() {
		refreshWeiboItems();
		backToManager();
		syncAccountInfo();
	}

	/**
	 * Returns to the share popup after resetting it, using plain backward animations without the
	 * cached listener that the finish button uses.
	 */
	public void resetToHome() {
		this.retweetPopup.reset();
		this.viewFlipper.setOutAnimation(getApplicationContext(),
				R.anim.right_out);
		this.viewFlipper.setInAnimation(getApplicationContext(),
				R.anim.right_in);
		this.viewFlipper.setDisplayedChild(FLIPPER_HOME);
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		// The keyboard is closed before the save prompt can appear.
		case R.id.cancel:
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editView.getWindowToken(), 0);
			confirmDiscardChanges();
			break;
		case R.id.save:
			saveProfile();
			break;
		case R.id.take_photo:
			openCamera();
			break;
		case R.id.photo_album:
			// Picks from the external-storage image collection under request code 3.
			Uri bitmapUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			startActivityForResult(
					new Intent("android.intent.action.PICK", bitmapUri), 3);
			break;
		// The confirmation names the current account, or the default that RequestManager supplies.
		case R.id.login_out:
			new AlertDialog.Builder(this)
					.setIcon(R.drawable.ic_dialog_choose)
					.setTitle(R.string.user_logout_dialog_title_text)
					.setMessage(
							getResources().getString(
									R.string.user_logout_dialog_message_text,
									RequestManager.getInstance()
											.getUserAccountOrDefault()))
					.setPositiveButton(
							R.string.common_positive_btn_text,
							new RetweetConfirmListener(
									this))
					.setNegativeButton(R.string.common_negative_btn_text,
							new NoOpClickListener(this)).create()
					.show();
			break;
		case R.id.finish:
			// In forward mode finish returns to the retweet popup. In manage mode it closes
			// this activity.
			if (this.mode == MODE_FORWARD) {
				this.retweetPopup.reset();
				this.viewFlipper.setOutAnimation(this, R.anim.right_out);
				// The cached right-in animation carries animationListener, unlike the plain
				// animations in resetToHome.
				this.viewFlipper.setInAnimation(getRightInAnimation());
				this.viewFlipper.setDisplayedChild(FLIPPER_HOME);
			} else {
				ActivityStack.getInstance().finishTop();
			}
			break;
		case R.id.unlogin_container:
			// Login needs a network; without one only a toast shows.
			if (PrisHDApp.getInstance().hasNetwork()) {
				showLoginPopup();
			} else {
				ToastUtil.showToast(this, R.string.error_ui_without_net);
			}
			break;
		case R.id.logined_container:
			// The info page needs a loaded profile, and userInfo is null for guests and before
			// loadUserInfo runs.
			if (userInfo != null) {
				infoView.setUserInfo(this.userInfo);
				showInfoView();
			} else {
				ToastUtil.showToast(this, R.string.userinfo_fail_to_aquire_text);
			}
			break;
		case R.id.info_back:
			onInfoBack();
			break;
		case R.id.edit:
			// Without a profile, tapping edit does nothing.
			if (this.userInfo != null) {
				this.editView.bindUserInfo(this.userInfo);
				showEditView();
			}
			break;
		// Moves from the share popup to the manager page; the account list is rebuilt on every
		// tap, re-querying the store for the current mode.
		case R.id.bind_account:
			this.viewFlipper.setOutAnimation(this, R.anim.left_out);
			this.viewFlipper.setInAnimation(this, R.anim.left_in);
			this.viewFlipper.setDisplayedChild(FLIPPER_MANAGER);
			syncAccountInfo();
			initWeiboList();
			break;
		}
	}
}
