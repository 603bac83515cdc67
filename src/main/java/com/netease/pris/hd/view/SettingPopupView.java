/*
 * Builds and runs the main activity's settings popup. The constructor fills each row of the
 * ArrowPopup from the config cache, PrisConfig and account state, and makes this object the click,
 * check and seek-bar listener for those rows. Helper listeners in this package read and write its
 * package-private fields, sharing progressDialog, fontDownloadId, selectedFontName and
 * userInfoRequestId for the font download and user-info flows. The constructor registers listeners
 * with both caches and the subscribe manager, and release removes them again.
 */
package com.netease.pris.hd.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.netease.activity.settings.SettingsKeys;
import com.netease.cache2.ShardedStore;
import com.netease.cache2.StoreListener;
import com.netease.http.cache.CacheManager;
import com.netease.imageloader.ImageLoader;
import com.netease.pris.PrisCallback;
import com.netease.pris.SubscribeManager;
import com.netease.pris.atom.userinfo.UserInfo;
import com.netease.pris.hd.R;
import com.netease.pris.hd.activity.AboutActivity;
import com.netease.pris.hd.activity.AboutGuidActivity;
import com.netease.pris.hd.activity.AccountBindActivity;
import com.netease.pris.hd.activity.AccountManagerRetweetActivity;
import com.netease.pris.hd.activity.ActivityStack;
import com.netease.pris.hd.activity.FeedBackActivity;
import com.netease.pris.hd.activity.MainActivity;
import com.netease.pris.hd.activity.MsgCenterActivity;
import com.netease.pris.hd.app.ConfigPreferences;
import com.netease.pris.hd.app.PrisHDApp;
import com.netease.pris.hd.util.CommonUtil;
import com.netease.pris.hd.widget.ArrowPopup;
import com.netease.pris.hd.widget.MyCheckBox;
import com.netease.pris.notify.MessageStore;
import com.netease.pris.notify.PushManager;
import com.netease.pris.provider.WeiboAccount;
import com.netease.pris.settings.PrisConfig;
import com.netease.pris.storage.WeiboAccountStore;
import com.netease.pris.util.DeviceInfo;
import com.netease.pris.util.IntentUtil;
import com.netease.pris.transaction.RequestManager;
import com.netease.note.core.ListenerRegistry;
import com.netease.note.core.ResponseListener;
import com.netease.update.CheckVersionService;

public class SettingPopupView implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {

	
	private final static int HOME_PAGE_LIST_MODE = 1;
	private final static int HOME_PAGE_MATRIX_MODE = 2;
	
	private final static int SORT_MODE_LATEST_FIRST = 1;
	private final static int SORT_MODE_CUSTOM = 2;
	
	private final static int BRIGHTNESS_ADJUST_MODE = 1;
	private final static int BRIGHTNESS_MANUAL_MODE = 2;
	
	/**
	 * Web fallback for openMarketGrade when no installed app resolves the market intent.
	 */
	private final static String MARKET_URL = "https://market.android.com/details?id=com.netease.pris.hd";
	
	private static final String TAG = "SettingPopupView";
	/**
	 * Replaced on each createProgressDialog call; the font callbacks dismiss whichever dialog was
	 * created last.
	 */
	ProgressDialog progressDialog;
	LayoutInflater inflater;
	Context context;
	MainActivity activity;
	ImageView headImage;
	TextView accountNameText;
	TextView cacheSizeDownloadText;
	TextView cacheSizeText;
	TextView accountNotifyText;
	Window window;
	public ArrowPopup popup;
	/**
	 * Active and offline caches; networkListener is added to both in the constructor and removed
	 * from both in release.
	 */
	ShardedStore primaryRequestQueue;
	ShardedStore secondaryRequestQueue;
	LinearLayout clearDownloadCacheButton;
	LinearLayout clearCacheButton;
	LinearLayout odmButton;
	TextView sortModeText;
	CheckBox optionCheck;
	MyCheckBox youdaoCheck;
	SeekBar brightnessSeekBar;
	/**
	 * Null until setHomeModeCallback is called; setMatrixMode and setListMode do nothing while it
	 * is null.
	 */
	IndexChangeListener homeModeCallback;
    private LinearLayout newGuideButton;
    private LinearLayout feedbackButton;
    private LinearLayout marketGradeButton;
    private LinearLayout aboutButton;
	private LinearLayout fontSelectLayout;
	private TextView fontSizeText;
	/**
	 * The same config cache object as PrisHDApp.getInstance().getConfigCache(), which other lines
	 * call directly.
	 */
	SettingsKeys preferences;
	// -1: no font request pending (FontDownloadListener and CancelListener test it)
	int fontDownloadId = -1;
	/**
	 * Display name of the face last tapped; FontDownloadListener matches it against the server's
	 * entry names and against the two face strings.
	 */
	String selectedFontName;
	/**
	 * Levels stored under FONT_SIZE. They double as item positions in the font size dialog,
	 * because FontSizeListener passes the picked index straight to applyFontSize.
	 */
	public static final int FONT_SIZE_SMALL = 0;
	public static final int FONT_SIZE_COMMON = 1;
	public static final int FONT_SIZE_BIG = 2;
	public static final int FONT_SIZE_HUGE = 3;
	ImageView blackFontMark;
	ImageView songFontMark;
	/**
	 * Field initializers run before the constructor body, so these listeners already exist when
	 * the constructor registers them.
	 */
	PrisCallback fontListener = new FontDownloadListener(this);
	ResponseListener accountListener = new SettingsCheckResultListener(this);
	/**
	 * Id of the pending user-info request; it stays 0 when no request is made and
	 * FontDownloadListener sets it to -1 once a reply or failure arrives.
	 */
	int userInfoRequestId;
	/**
	 * Created in the constructor; release clears its queued callbacks and messages and then nulls
	 * it.
	 */
	Handler handler = null;
	StoreListener networkListener = new CacheSizeListener(this);
	private LinearLayout homePageModeLayout;
	private TextView homePageModeText;
	public SettingPopupView(Context context) {
		super();
		inflater = LayoutInflater.from(context);
		this.context = context;
		// The context must be a MainActivity, or this cast throws ClassCastException.
		this.activity = (MainActivity)context;
		handler = new Handler();
		primaryRequestQueue = CacheManager.getActiveCache();
		primaryRequestQueue.addListener(networkListener);
		secondaryRequestQueue = CacheManager.getOffCache();
		secondaryRequestQueue.addListener(networkListener);
		this.window = activity.getWindow();
		preferences = PrisHDApp.getInstance().getConfigCache();
		
		// Registered before requestUserInfo below, so that reply reaches FontDownloadListener.
		SubscribeManager.getInstance().addCallback(fontListener);
		
		// The width comes from a dimension resource; the height wraps the content.
		int dimen = (int)this.context.getResources().getDimension(R.dimen.setting_view_width);
		popup = new ArrowPopup(this.context, true, dimen, LayoutParams.WRAP_CONTENT);
		popup.setOnDismissListener(new PopupDismissListener(this));
		popup.setCustomViewResource(R.layout.setting_popup_view);
		popup.setTitle(this.context.getString(R.string.setting_title));
		
		final LinearLayout accountLayout = (LinearLayout) popup.findCustomViewById(R.id.linearLayout_account);
		accountLayout.setOnClickListener(this);
		
		headImage = (ImageView) popup.findCustomViewById(R.id.imageView_head);
		accountNameText = (TextView) popup.findCustomViewById(R.id.textView_account);
		accountNotifyText = (TextView) popup.findCustomViewById(R.id.textView_account_notify);
		// Guests get the default avatar and a login hint, and no user-info request is sent, so
		// userInfoRequestId stays 0.
		if (RequestManager.getInstance().isGuest()) {
			headImage.setImageResource(R.drawable.touxiang64x64);
			accountNameText.setText(R.string.setting_netease_account_title);
			accountNotifyText.setText(R.string.at_login_info);
		} else {
			String name = PrisConfig.getUserNickName();
			if (!TextUtils.isEmpty(name)) {
				accountNameText.setText(name);
			}
			// When both are set, the user name overrides the nickname in the name label. Only the
			// user name triggers a user-info request, which FontDownloadListener answers.
			name = PrisConfig.getUserName();
			if (!TextUtils.isEmpty(name)) {
				accountNameText.setText(name);
				// The returned id is kept so that FontDownloadListener passes only this reply on
				// to applyUserInfo.
				userInfoRequestId = SubscribeManager.getInstance().requestUserInfo(name);
			}
			accountNotifyText.setText(R.string.at_accountinfo_notify);
		}
		
		cacheSizeDownloadText = (TextView) popup.findCustomViewById(R.id.setting_donwload_cache_size);
		// Both size labels start with a calculating message; this constructor does not compute
		// either size.
		cacheSizeDownloadText.setText(this.context.getResources().getString(R.string.cache_size_computering_summary));
		
		cacheSizeText = (TextView)popup.findCustomViewById(R.id.setting_cache_size);
		cacheSizeText.setText(this.context.getString(R.string.setting_cache_calc));
		
		clearCacheButton = (LinearLayout)popup.findCustomViewById(R.id.setting_btn_clearcache);
		clearCacheButton.setOnClickListener(this);
		
		clearDownloadCacheButton = (LinearLayout)popup.findCustomViewById(R.id.setting_btn_clear_download_cache);
		clearDownloadCacheButton.setOnClickListener(this);
		
		odmButton = (LinearLayout)popup.findCustomViewById(R.id.setting_odm_btn);
		odmButton.setOnClickListener(this);
		
		homePageModeLayout = (LinearLayout) popup.findCustomViewById(R.id.home_page_mode_sel);
		homePageModeLayout.setOnClickListener(this);
		homePageModeText = (TextView) popup.findCustomViewById(R.id.home_page_current_mode);
		// The label follows the activity: editing means list mode, and anything else means matrix
		// mode.
		if(activity.isCurrentEditing()){
			homePageModeText.setText(R.string.setting_home_page_list);
		}else{
			homePageModeText.setText(R.string.setting_home_page_matrix);
		}
		LinearLayout sortModeLayout = (LinearLayout) popup.findCustomViewById(R.id.linearLayout_setting_home_page_sort_mode);
		sortModeLayout.setOnClickListener(this);
		sortModeText = (TextView)popup.findCustomViewById(R.id.setting_home_page_sort_mode);
		// A stored 0, which is also the default, means custom order; any other value shows latest
		// first.
		if(preferences.getInt(ConfigPreferences.HOME_PAGE_SORT_MODE, 0) == 0){
			sortModeText.setText(R.string.setting_home_page_sort_mode_custom);
		}else{
			sortModeText.setText(R.string.setting_home_page_sort_mode_latest_first);
		}
		
		optionCheck = (CheckBox) popup.findCustomViewById(R.id.checkBox1);
		// Auto refresh is on unless it was explicitly turned off.
		boolean autoRefresh = PrisHDApp.getInstance().getConfigCache().getBoolean(ConfigPreferences.AUTO_REFRESH, true);
		if (autoRefresh) {
			optionCheck.setChecked(true);
		} else {
			optionCheck.setChecked(false);
		}
		optionCheck.setOnCheckedChangeListener(this);
		
		youdaoCheck = (MyCheckBox) popup.findCustomViewById(R.id.checkbox_youdao);
		// Checked only when the preference is on and the current user has a bound Youdao account.
		// This box takes a click listener, so its toggles are handled in onClick.
		boolean shareToYoudao = PrisHDApp.getInstance().getConfigCache().getBoolean(ConfigPreferences.FAV_YOUDAO, false);
		if (shareToYoudao && WeiboAccountStore.loadAccountByType(this.context, RequestManager.getInstance().getUserAccountOrDefault(), WeiboAccount.YOUDAO_NOTE_TYPE_CODE) != null) {
			youdaoCheck.setChecked(true);
		} else {
			youdaoCheck.setChecked(false);
		}
		youdaoCheck.setOnClickListener(this);
		
		LinearLayout checkUpdateButton = (LinearLayout) popup.findCustomViewById(R.id.btn_check_update);
		checkUpdateButton.setOnClickListener(this);
		
		TextView textView = (TextView) popup.findCustomViewById(R.id.textView_current_version);
		// The installed version name is inserted into a format string.
		textView.setText(this.context.getString(R.string.pref_version_value_format_text, DeviceInfo.getVersionName(this.context)));
		
		brightnessSeekBar = (SeekBar) popup.findCustomViewById(R.id.seekBar_light);
		// Loaded before the listener is attached, so setting the initial progress does not write
		// the preference back.
		loadBrightness();
		brightnessSeekBar.setOnSeekBarChangeListener(this);
		
		newGuideButton = (LinearLayout) popup.findCustomViewById(R.id.btn_new_guide);
		newGuideButton.setOnClickListener(this);

		feedbackButton = (LinearLayout) popup.findCustomViewById(R.id.btn_user_feedback);
		feedbackButton.setOnClickListener(this);

		marketGradeButton = (LinearLayout) popup.findCustomViewById(R.id.btn_market_grade);
		marketGradeButton.setOnClickListener(this);

		aboutButton = (LinearLayout) popup.findCustomViewById(R.id.btn_about);
		aboutButton.setOnClickListener(this);
		LinearLayout messagecenterLayout = (LinearLayout) popup.findCustomViewById(R.id.btn_message_center);
		TextView messageCenterText = (TextView)popup.findCustomViewById(R.id.setting_message_content);
		String CenterMessageStr = this.context.getString(R.string.page_message_center);
		// The unread count is read once here, so the label does not change while the popup stays
		// open.
		int unreadCount = MessageStore.countUnread(this.context);
		// With unread messages, the count is appended through a format string and the result is
		// parsed as HTML.
		if (unreadCount > 0) {
			messageCenterText.setText(Html.fromHtml(CenterMessageStr+this.context.getString(R.string.pref_notification_center_title_format, unreadCount)));
		} else {
			messageCenterText.setText(CenterMessageStr);
		}
		messagecenterLayout.setOnClickListener(this);
		CheckBox notificationOpCheck = (CheckBox) popup.findCustomViewById(R.id.notification_option);
		notificationOpCheck.setChecked(PrisConfig.isNotificationOption());
		notificationOpCheck.setOnCheckedChangeListener(this);
		fontSelectLayout = (LinearLayout)popup.findCustomViewById(R.id.setting_font_select_layout);
		fontSizeText = (TextView)popup.findCustomViewById(R.id.setting_font_size);
		fontSelectLayout.setOnClickListener(this);
		// applyFontSize also writes the value back, so a missing FONT_SIZE gets stored as
		// FONT_SIZE_COMMON; fontSizeText must be looked up before this call.
		applyFontSize(preferences.getInt(ConfigPreferences.FONT_SIZE, FONT_SIZE_COMMON));
		// The face in use (0 black, 1 song) is marked; a face is used once it has been downloaded.
		blackFontMark = (ImageView) popup.findCustomViewById(R.id.setting_black_font_mark);
		songFontMark = (ImageView) popup.findCustomViewById(R.id.setting_song_font_mark);
		// -1 when no face was ever chosen, so neither mark shows.
		int font = preferences.getInt(ConfigPreferences.FONT, -1);
		blackFontMark.setVisibility(font == 0 ? View.VISIBLE : View.INVISIBLE);
		songFontMark.setVisibility(font == 1 ? View.VISIBLE : View.INVISIBLE);
		popup.findCustomViewById(R.id.setting_black_font_layout).setOnClickListener(this);
		popup.findCustomViewById(R.id.setting_song_font_layout).setOnClickListener(this);
	    
		CheckBox lightCheckBox = (CheckBox) popup.findCustomViewById(R.id.light_always_checkbox);
		// LIGHT_ALWAYS defaults to true when it is unset.
		boolean light = PrisHDApp.getInstance().getConfigCache().getBoolean(ConfigPreferences.LIGHT_ALWAYS, true);
		if (light) {
			lightCheckBox.setChecked(true);
		} else {
			lightCheckBox.setChecked(false);
		}
		lightCheckBox.setOnCheckedChangeListener(this);
	}
	
	/**
	 * Saves and shows one of the four FONT_SIZE levels; any other value leaves both the preference
	 * and the label unchanged.
	 */
	void applyFontSize(final int fontSizeMode) {
		switch (fontSizeMode) {
		case FONT_SIZE_SMALL:
			preferences.putInt(ConfigPreferences.FONT_SIZE, FONT_SIZE_SMALL);
			fontSizeText.setText(R.string.setting_text_body_font_small);
			break;
		case FONT_SIZE_COMMON:
			preferences.putInt(ConfigPreferences.FONT_SIZE, FONT_SIZE_COMMON);
			fontSizeText.setText(R.string.setting_text_body_font_common);
			break;
		case FONT_SIZE_BIG:
			preferences.putInt(ConfigPreferences.FONT_SIZE, FONT_SIZE_BIG);
			fontSizeText.setText(R.string.setting_text_body_font_big);
			break;
		case FONT_SIZE_HUGE:
			preferences.putInt(ConfigPreferences.FONT_SIZE, FONT_SIZE_HUGE);
			fontSizeText.setText(R.string.setting_text_body_font_huge);
			break;
		default:
			break;
		}
	}
	
	/**
	 * A null userInfo changes nothing. The response name is shown first, but the user name, when
	 * set, overrides it.
	 */
	void applyUserInfo(final UserInfo userInfo) {
		if (userInfo != null) {
			final String name = userInfo.getNickname();
			userInfo.getNickname();
			if (!TextUtils.isEmpty(name)) {
				accountNameText.setText(name);
			}
			String userName = PrisConfig.getUserName();
			if (!TextUtils.isEmpty(userName)) {
				accountNameText.setText(userName);
			}
			// With an icon, the avatar is loaded at headImage's current size. The same empty
			// StringBuilder goes to the loader and to ImageLoadCallback, which compares keys
			// against its text.
			if (userInfo.hasIcon()) {
				final String url = userInfo.getIconHref();
				final StringBuilder key = new StringBuilder();
				ImageLoader.getInstance().loadImageWithMode(key, 
						1, url, new ImageLoadCallback(this, key),
						headImage.getWidth(), headImage.getHeight(), 1);
			} else {
				headImage.setImageResource(R.drawable.touxiang64x64);
			}
		}
	}

	
	/**
	 * Preselects the stored sort mode, 0 by default; SortModeClickListener handles the pick.
	 */
	private void showSortModeDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.setting_home_page_dialog_select));
		builder.setSingleChoiceItems(R.array.setting_home_page_sort_mode_select, 
				preferences.getInt(ConfigPreferences.HOME_PAGE_SORT_MODE, 0), 
				new SortModeClickListener(this));
		builder.show();
	}
	
	/**
	 * Preselects the stored size, defaulting to 1, which is FONT_SIZE_COMMON.
	 */
	private void showFontSizeDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.setting_home_page_dialog_select));
		builder.setSingleChoiceItems(R.array.setting_font_size_select, 
				preferences.getInt(ConfigPreferences.FONT_SIZE, 1), 
				new FontSizeListener(this));
		builder.show();
	}
	
	/**
	 * Preselects 1 (list) while the activity is editing and 0 (matrix) otherwise, the same indexes
	 * that HomePageModeListener maps back.
	 */
	private void showHomePageModeDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.setting_home_page_dialog_select));
		builder.setSingleChoiceItems(R.array.setting_home_page_mode_select,
				activity.isCurrentEditing() ? 1 : 0, 
						new HomePageModeListener(this));
		builder.show();
	}
	/**
	 * Acts only when leaving editing (list) mode and a callback is set, so choosing matrix while
	 * already in matrix changes nothing. The callback gets index 0.
	 */
	final void setMatrixMode() {
		if(activity.isCurrentEditing() && homeModeCallback != null){
			//如果是编辑模式,则可以切换到矩阵创建界面
			homePageModeText.setText(R.string.setting_home_page_matrix);
			homeModeCallback.onIndexChanged(0);
		}
	}
	
	/**
	 * Mirror of setMatrixMode: it acts only when not editing, updates the label and sends index 1.
	 */
	final void setListMode() {
		if(!activity.isCurrentEditing() && homeModeCallback != null){
			homePageModeText.setText(R.string.setting_home_page_list);
			homeModeCallback.onIndexChanged(1);
		}
	}
	
	private void clearCache() {
		Log.v(TAG,"准备删除缓存了");
		// The two cache buttons differ only in the byte selector passed to CacheClearTask.
		CacheClearTask.start(this.context, CacheClearTask.TYPE_ACTIVE_CACHE);
	}
	
	/**
	 * Offline-cache counterpart of clearCache.
	 */
	private void clearDownloadCache() {
		CacheClearTask.start(this.context, CacheClearTask.TYPE_OFFLINE_CACHE);
	}
	
	/**
	 * Yes starts the font list request through ConfirmDownloadListener; no or back only cancels,
	 * so fontDownloadId stays as it was.
	 */
	private Dialog createFontDownloadDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.download);
		builder.setMessage(context.getString(R.string.nedd_download_font));
	    builder.setCancelable(true);
	    builder.setPositiveButton(context.getString(R.string.yes), new ConfirmDownloadListener(this));
	    builder.setNegativeButton(context.getString(R.string.no), new CancelClickListener(this));
	    return builder.create();
	}
	
	/**
	 * Prefers an installed app that handles the market intent and falls back to opening
	 * MARKET_URL.
	 */
	private void openMarketGrade()
	{
		Intent intent = IntentUtil.getMarketIntent(activity);		
		if (IntentUtil.canResolveIntent(activity, intent)) 
		{
			activity.startActivity(intent);
		}
		else
		{
        	IntentUtil.openUrl(activity, SettingPopupView.MARKET_URL);
		}
		
	}
	
	/**
	 * Each call makes a new dialog and overwrites progressDialog; cancelling it goes to
	 * CancelListener.
	 */
	public ProgressDialog createProgressDialog() {
		progressDialog = new ProgressDialog(context);
		progressDialog.setTitle(R.string.please_wait);
        String text = context.getString(R.string.downloading);
        progressDialog.setMessage(text);
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new CancelListener(this));
		
		return progressDialog;
	}
	public void setHomeModeCallback(final IndexChangeListener homeModeCallback) {
		this.homeModeCallback = homeModeCallback;
	}
	
	/**
	 * A stored LIGHT value is used as it is. Without one, the system brightness is mapped onto the
	 * bar: values up to 20 give 0, and others give (b - 20) * 100 / 235 in integer math. For
	 * example, 255 gives 100, and 138 gives 118 * 100 / 235 = 50.
	 */
	public void loadBrightness() {
		int brightness = -1;
		brightness = preferences.getInt(ConfigPreferences.LIGHT, -1);
		if (brightness == -1) {
			brightness = CommonUtil.getScreenBrightness(context);
			if (brightness <= 20) {
				brightness = 0;
			} else {
				brightness -= 20;
				brightness = brightness*100/235;
			}
		} 
		brightnessSeekBar.setProgress(brightness);
	}

	public boolean isPopupShowing() {
	    return popup != null && popup.isShowing();
	}
	
	/**
	 * Undoes the constructor's registrations plus accountListener's, which is added only on the
	 * Youdao bind path, then drops the three listener references. removeCallbacksAndMessages(null)
	 * clears every queued runnable and message.
	 */
	public void release() {
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		CacheManager.getActiveCache().removeListener(networkListener);
		CacheManager.getOffCache().removeListener(networkListener);
		ListenerRegistry.getInstance().removeListener(accountListener);
		SubscribeManager.getInstance().removeCallback(fontListener);
		networkListener = null;
		accountListener = null;
		fontListener = null;
	}
	/**
	 * Each plain check box writes its setting as soon as it changes; the notification box also
	 * connects or disconnects push.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch(buttonView.getId()) {
		
		case R.id.notification_option:
			PrisConfig.setNotificationOption(isChecked);
			if (isChecked) {
				PushManager.getInstance().connect();
			} else {
				PushManager.getInstance().disconnect();
			}
			break;
		case R.id.light_always_checkbox:
			PrisHDApp.getInstance().getConfigCache().putBoolean(ConfigPreferences.LIGHT_ALWAYS, isChecked);
			break;
		case R.id.checkBox1:
			PrisHDApp.getInstance().getConfigCache().putBoolean(ConfigPreferences.AUTO_REFRESH, isChecked);
			break;
		case R.id.checkbox_youdao:
			// Without a bound Youdao account nothing is saved: accountListener is registered, the
			// bind screen opens and the popup closes.
			boolean isYoudaoBinded = WeiboAccountStore.loadAccountByType(this.context, RequestManager.getInstance().getUserAccountOrDefault(), WeiboAccount.YOUDAO_NOTE_TYPE_CODE)!=null;
			if (isYoudaoBinded) {
				PrisHDApp.getInstance().getConfigCache().putBoolean(ConfigPreferences.FAV_YOUDAO, isChecked);
			} else {
				ListenerRegistry.getInstance().addListener(accountListener);
				ActivityStack.getInstance().startActivity(AccountBindActivity.class);
				popup.dismiss();
			}
			break;
		default:
			break;
		}
		
	}

	/**
	 * Dispatches by view id. The about, message, account, odm, guide, feedback and market rows
	 * dismiss the popup, while the dialogs, cache clearing, the update check and the Youdao box
	 * leave it open.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
        case R.id.btn_about:
        	popup.dismiss();
        	ActivityStack.getInstance().startActivity(AboutActivity.class);
            break;
		case R.id.btn_message_center:
			popup.dismiss();
            MsgCenterActivity.start(context, null);
			break;
		case R.id.linearLayout_account:
			popup.dismiss();
			ActivityStack.getInstance().startActivity(AccountManagerRetweetActivity.class);
			break;
		case R.id.home_page_mode_sel:
			showHomePageModeDialog();
			break;
		case R.id.linearLayout_setting_home_page_sort_mode:
			showSortModeDialog();
			break;
		case R.id.setting_font_select_layout:
			showFontSizeDialog();
			break;
		case R.id.setting_odm_btn:
			if(activity != null){
				activity.showOdmPopup();
				popup.dismiss();
			}
			break;
		case R.id.setting_black_font_layout:
		case R.id.setting_song_font_layout:
			// Asks first; yes fetches the server's font list, then the file of this face.
			selectedFontName = context.getString(v.getId() == R.id.setting_black_font_layout
					? R.string.setting_black_font : R.string.setting_song_font);
			// selectedFontName is set before the prompt opens, because the font callbacks read it
			// after the user confirms.
			createFontDownloadDialog().show();
			break;
		case R.id.setting_btn_clearcache:
			clearCache();
			break;
		case R.id.setting_btn_clear_download_cache:
			clearDownloadCache();
			break;
		case R.id.checkbox_youdao:
			boolean isYoudaoBinded = WeiboAccountStore.loadAccountByType(this.context, RequestManager.getInstance().getUserAccountOrDefault(), WeiboAccount.YOUDAO_NOTE_TYPE_CODE)!=null;
			if (isYoudaoBinded) {
				// MyCheckBox is toggled by hand here and the new state is saved. With no bound
				// account the box stays unchanged while accountListener is registered and the bind
				// screen opens.
				youdaoCheck.setChecked(!youdaoCheck.isChecked());
				PrisHDApp.getInstance().getConfigCache().putBoolean(ConfigPreferences.FAV_YOUDAO, youdaoCheck.isChecked());
			} else {
				ListenerRegistry.getInstance().addListener(accountListener);
				ActivityStack.getInstance().startActivity(AccountBindActivity.class);
			}
			break;
		case R.id.btn_check_update:
			CheckVersionService.start(context, true);
			break;
        case R.id.btn_new_guide:
        	popup.dismiss();
            AboutGuidActivity.start(activity, false);
            break;
        case R.id.btn_user_feedback:
        	popup.dismiss();
        	ActivityStack.getInstance().startActivity(FeedBackActivity.class);
            break;
        case R.id.btn_market_grade:
        	popup.dismiss();
            openMarketGrade();
            break;
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only user drags count; the saved value is the bar position, not the window brightness.
		if (fromUser) {
			preferences.putInt(ConfigPreferences.LIGHT, progress);
			WindowManager.LayoutParams lp = window.getAttributes();
			// Inverse of the loadBrightness mapping: progress 0 to 100 becomes 20 to 255 out of
			// 255, so 0 gives about 0.078 and 100 gives 1.0, and the window never goes fully dark.
			lp.screenBrightness = ((progress / 100f * 235f + 20f) / 255f);
			window.setAttributes(lp);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}

}
