/*
 * A share popup that lets the user edit a text and post it to bound social accounts of seven
 * types. After inflation it registers a result callback with SubscribeManager, binds its child
 * views and listeners, and reads the bound accounts from WeiboAccountStore into two tables keyed
 * by type. A set*Args method then fills in the text and image. Pressing retweet validates the
 * text, gathers the checked types into selectedSources and either starts a SubscribeManager
 * request or posts message 1; sendForward then publishes to one type per call until the list is
 * empty, when it posts message 2. Detaching unregisters the callback and drops listeners, view
 * references and table contents.
 */
package com.netease.pris.hd.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.activity.util.ToastUtil;
import com.netease.imageloader.ImageLoader;
import com.netease.pris.PrisCallback;
import com.netease.pris.SubscribeManager;
import com.netease.pris.atom.FeedType;
import com.netease.pris.storage.WeiboAccountStore;
import com.netease.pris.hd.R;
import com.netease.pris.hd.activity.AccountManagerRetweetActivity;
import com.netease.pris.hd.activity.ActivityStack;
import com.netease.pris.hd.compose.FileInfo;
import com.netease.pris.util.BitmapUtils;
import com.netease.note.core.MessageCallback;
import com.netease.oauth.callback.DoubanAccountManager;
import com.netease.kaixin.auth.KaixinService;
import com.netease.oauth.NeteaseAccountManager;
import com.netease.social.weibo.renren.RenrenAccountManager;
import com.netease.weibo.auth.SinaAccountManager;
import com.netease.qq.auth.SohuAccountManager;
import com.netease.qqweibo.oauth.QqService;

import java.util.ArrayList;
import java.util.Hashtable;

// Weibo types used as keys: 1 netease, 2 tencent, 3 sina, 4 sohu, 5 renren, 6 douban, 7 kaixin
public class RetweetPopuView extends LinearLayout implements View.OnClickListener{

	private static final int TYPE_NORMAL = 1;
	
	private static final int TYPE_ALTERNATE = 2;
	
	/**
	 * Upper limit on the text length, checked in submitRetweet after any leading "//" has been
	 * stripped; 140 characters pass, 141 are rejected with a toast.
	 */
	final int maxLength = 140;

	private Button cancelButton;
	
	TextView retweetButton;
	
	TextView inputRemainText;
	
	private EditText contentEdit;
	
	ImageView retweetImage;
	
	private TextView imageSelText;
	
	View imageContainer;

	CheckBox commentCheck;
	
	private String feedTypeName;

	private String action;

	private String articleUid;
	
	String sourceUrl;
	
	private String initialText;
	
	private String imageUrl;
	
	String imagePath;
	
	private View wbContainer;
	
	private Cursor accountCursor = null;
	
	private CheckBox neteaseCheck;
	
	private CheckBox sinaCheck;
	
	private CheckBox sohuCheck;
	
	private CheckBox tencentCheck;
	
	private CheckBox renrenCheck;
	
	private CheckBox doubanCheck;
	
	private CheckBox kaixinCheck;
	
	private ImageView neteaseGoBind;
	
	private ImageView sinaGoBind;
	
	private ImageView sohuGoBind;
	
	private ImageView tencentGoBind;
	
	private ImageView renrenGoBind;
	
	private ImageView doubanGoBind;
	
	private ImageView kaixinGoBind;
	
	private View neteaseContainer;
	
	private View sinaContainer;
	
	private View sohuContainer;
	
	private View tencentContainer;
	
	private View renrenContainer;
	
	private View doubanContainer;
	
	private View kaixinContainer;
	
	private TextView neteaseName;
	
	private TextView sinaName;
	
	private TextView sohuName;
	
	private TextView tencentName;
	
	private TextView renrenName;
	
	private TextView doubanName;
	
	private TextView kaixinName;
	
	/**
	 * Maps weibo type (Integer) to the account name read from the store. loadAccounts fills it; it
	 * is read to display names, to build the share and forward flags in submitRetweet, and as the
	 * account argument of each publish call.
	 */
	Hashtable accountNames = new Hashtable();
	
	/**
	 * Maps weibo type to a Boolean that is true when the store's authorization column is nonzero.
	 * onClick reads it to decide whether to open the bind screen, and loadAccounts reads it to
	 * choose between the name and the failure prompt.
	 */
	Hashtable accountEnabled = new Hashtable();

	int pendingSource = -1;
	
	/**
	 * Type of the publish call most recently started by sendForward; -1 until the first one.
	 */
	int currentSource = -1;
	
	/**
	 * Id returned by the last share or forward request that submitRetweet made through
	 * SubscribeManager.
	 */
	int requestId = -1;
	
	private boolean hasAccounts;

	private boolean showCommentCheck;

	/**
	 * Color of authorized account names; textColorError is used for the authorization-failure
	 * prompt.
	 */
	int textColorNormal;
	
	int textColorError;
	
	private FeedType feedType = FeedType.Normal;

	/**
	 * Used for string lookups, toasts and the input method service; a null value makes
	 * getWeiboName and loadAccounts return early.
	 */
	Context context;
	
	/**
	 * Used when inflated from XML; both constructors cache the two name colors that loadAccounts
	 * applies.
	 */
	public RetweetPopuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		Resources rs = getResources();
		textColorNormal = rs.getColor(R.color.ret_text_wb_name);
		textColorError = rs.getColor(R.color.ret_prompt_authorization_fail);
	}

	public RetweetPopuView(Context context) {
		super(context);
		this.context = context;
		Resources rs = getResources();
		textColorNormal = rs.getColor(R.color.ret_text_wb_name);
		textColorError = rs.getColor(R.color.ret_prompt_authorization_fail);
	}
	
	/**
	 * Types still to publish to. collectSelectedSources fills it and sendForward removes one entry
	 * per call. Entries are Integer objects, so removal passes Integer.valueOf, because remove(1)
	 * with an int would remove by index instead.
	 */
	ArrayList selectedSources = new ArrayList();
	
	/**
	 * Buffer handed to ImageLoader with each image load; setArticleArgs and setCommentArgs create
	 * a fresh one.
	 */
	StringBuilder imageLoadBuffer;
	
	/**
	 * Handler for this view's internal messages; it is set to null on detach, after which
	 * sendMessage does nothing.
	 */
	Handler messageHandler = new RetweetMessageHandler(this);
	
	/**
	 * Posts an empty message with the given code. This file uses 1 when no SubscribeManager
	 * request is made, and 2 when sendForward finds nothing left to publish.
	 */
	void sendMessage(int what) {
		if(messageHandler != null) {
			messageHandler.sendEmptyMessage(what);
		}
	}

	/**
	 * Result callback passed to every publish call in sendForward.
	 */
	MessageCallback loginCallback = new RetweetCommentCallback(this);
	
	/**
	 * Computed by loadAccounts: it starts at 7 and loses one for each type that is absent from the
	 * store, or that is authorized but unchecked.
	 */
	int remainingCount;
			
	TextWatcher textWatcher = new ContentTextWatcher(this);
	
	CompoundButton.OnCheckedChangeListener checkListener = new ShareTargetCheckListener(this);
	
	/**
	 * Asks the top activity to show its bind screen for the type carried in count; if the top
	 * activity is of any other class, the request is dropped.
	 */
	private void openBindView(FileInfo count){
		Activity activity  = ActivityStack.getInstance().top();
		if(activity instanceof AccountManagerRetweetActivity){
			((AccountManagerRetweetActivity)activity).showBindView(count);
		}
	}
	
	/**
	 * Returns the display name of a weibo type from string resources, or null when context is
	 * null. Only types 1 to 7 are mapped, so callers must pass a value in that range; any other
	 * value leaves resId at 0 for the lookup.
	 */
	final String getWeiboName(int type) {
		String weiboName = null;
		if(context == null) {
			return weiboName;
		}
		int resId = 0;
		switch(type) {
		 case 1:
		 	resId = R.string.weibo_type_netease_name_text;
		 	break;
		 case 3:
		 	resId = R.string.weibo_type_sina_name_text;
		 	break;
		 case 2:
		 	resId = R.string.weibo_type_tencent_name_text;
		 	break;
		 case 4:
		 	resId = R.string.weibo_type_sohu_name_text;
		 	break;
		 case 5:
		 	resId = R.string.weibo_type_renren_name_text;
		 	break;
		 case 6:
		 	resId = R.string.weibo_type_douban_name_text;
		 	break;
		 case 7:
		 	resId = R.string.weibo_type_kaixin_name_text;
		 	break;
		}
		weiboName = context.getString(resId);
		return weiboName;
	}
	
	/**
	 * Looks up every child view by id. It must run before bindClickListeners, loadAccounts and the
	 * set*Args methods, all of which use these fields. The image label starts selected, so the
	 * image is attached unless the user toggles it off.
	 */
	private void bindViews() {

		cancelButton = (Button) findViewById(R.id.cancel);
		retweetButton = (TextView)findViewById(R.id.retweet);
		inputRemainText = (TextView) findViewById(R.id.input_remain);
		contentEdit = (EditText)findViewById(R.id.retweet_content);
		retweetImage = (ImageView)findViewById(R.id.retweet_image);
		imageSelText = (TextView)findViewById(R.id.image_sel);
		imageSelText.setSelected(true);
		imageContainer = findViewById(R.id.ret_image_container);
		commentCheck = (CheckBox)findViewById(R.id.comment_check);
		wbContainer = findViewById(R.id.wb_container);
		neteaseCheck = (CheckBox)findViewById(R.id.netease);
		sinaCheck = (CheckBox)findViewById(R.id.sina);
		tencentCheck = (CheckBox)findViewById(R.id.tencent);
		sohuCheck = (CheckBox)findViewById(R.id.sohu);
		renrenCheck = (CheckBox)findViewById(R.id.renren);
		doubanCheck = (CheckBox)findViewById(R.id.douban);
		kaixinCheck = (CheckBox)findViewById(R.id.kaixin);
		neteaseGoBind = (ImageView)findViewById(R.id.netease_goBind);
		sinaGoBind = (ImageView)findViewById(R.id.sina_goBind);
		tencentGoBind = (ImageView)findViewById(R.id.tencent_goBind);
		sohuGoBind = (ImageView)findViewById(R.id.sohu_goBind);
		renrenGoBind = (ImageView)findViewById(R.id.renren_goBind);
		doubanGoBind = (ImageView)findViewById(R.id.douban_goBind);
		kaixinGoBind = (ImageView)findViewById(R.id.kaixin_goBind);
		neteaseContainer = findViewById(R.id.netease_container);
		sinaContainer = findViewById(R.id.sina_container);
		tencentContainer = findViewById(R.id.tencent_container);
		sohuContainer = findViewById(R.id.sohu_container);
		renrenContainer = findViewById(R.id.renren_container);
		doubanContainer = findViewById(R.id.douban_container);
		kaixinContainer = findViewById(R.id.kaixin_container);
		neteaseName = (TextView)findViewById(R.id.netease_name);
		sinaName = (TextView)findViewById(R.id.sina_name);
		sohuName = (TextView)findViewById(R.id.sohu_name);
		tencentName = (TextView)findViewById(R.id.tencent_name);
		renrenName = (TextView)findViewById(R.id.renren_name);
		doubanName = (TextView)findViewById(R.id.douban_name);
		kaixinName = (TextView)findViewById(R.id.kaixin_name);
		
	}

	/**
	 * Sends the cancel button, the retweet button, the image area and every account row to
	 * onClick. Every account checkbox shares checkListener, and the text watcher follows edits to
	 * the content box.
	 */
	private void bindClickListeners() {
		cancelButton.setOnClickListener(this);
		retweetButton.setOnClickListener(this);
		imageContainer.setOnClickListener(this);
		contentEdit.addTextChangedListener(textWatcher);
		neteaseCheck.setOnCheckedChangeListener(checkListener);
		sinaCheck.setOnCheckedChangeListener(checkListener);
		tencentCheck.setOnCheckedChangeListener(checkListener);
		sohuCheck.setOnCheckedChangeListener(checkListener);
		renrenCheck.setOnCheckedChangeListener(checkListener);
		doubanCheck.setOnCheckedChangeListener(checkListener);
		kaixinCheck.setOnCheckedChangeListener(checkListener);
		neteaseContainer.setOnClickListener(this);
		sinaContainer.setOnClickListener(this);
		tencentContainer.setOnClickListener(this);
		sohuContainer.setOnClickListener(this);
		renrenContainer.setOnClickListener(this);
		doubanContainer.setOnClickListener(this);
		kaixinContainer.setOnClickListener(this);
		
		
	}
	
	/**
	 * Text to publish. submitRetweet sets it after validation, and sendForward reads it for every
	 * type except 1.
	 */
	String content;
	
	String articleId;

	/**
	 * Text published to type 1 in place of content.
	 */
	String neteaseUrl;
	
	/**
	 * Validates the text and the selection, then starts the share. The action picks the route: a
	 * source share, or a forward for forward actions, asks SubscribeManager for a request and
	 * keeps its id; other cases post message 1. The two flags come from the bound accounts, not
	 * the selection: the first says whether type 1 is bound, the second whether any other type is.
	 * Bound types {1,3} give (true,true), {1} gives (true,false) and {3} gives (false,true).
	 */
	private void submitRetweet() {
		
		content = contentEdit.getText().toString();
		// A leading "//" is stripped only when it is the last "//" in the text. "//hello" becomes
		// "hello", but "//a//b" is kept because lastIndexOf returns 3.
		if(content.lastIndexOf("//") == 0) {
			content = content.substring(2);
		}
		if(content.length() == 0) {
			ToastUtil.showToast(context, getResources().getString(R.string.no_retweet_content));
			return ;
		}
		if(content.length() > maxLength) {
			ToastUtil.showToast(context, getResources().getString(R.string.beyond_max));
			return ;
		}
		collectSelectedSources();
		if(selectedSources.size() == 0) {
			ToastUtil.showToast(context, getResources().getString(R.string.which_item));
			return ;
		}
		// action must already have been set by a set*Args method. Actions other than the two
		// forward actions either ask for a source share or post message 1 without a request; both
		// paths return here.
		if(!(action.equals("action_comment_forward") || action.equals("action_icon_forward"))) {
			if(action.equals("action_share_source")) {
				if(accountNames.containsKey(1)) {
					if(accountNames.size() > 1) {
						requestId = SubscribeManager.getInstance().requestSourceShare(articleId, true, true);
					}else{
						requestId = SubscribeManager.getInstance().requestSourceShare(articleId, true, false);
					}
				}else{
					requestId = SubscribeManager.getInstance().requestSourceShare(articleId, false, true);
				}						
			} else{
				sendMessage(1);
			}
			return ;
		}
		// feedTypeName must be the name of a FeedType constant; Enum.valueOf throws for null or
		// for any other string.
		feedType = FeedType.valueOf(feedTypeName);
		if(feedType == FeedType.Normal) {
			if(accountNames.containsKey(1)) {
				if(accountNames.size() > 1) {
					requestId = SubscribeManager.getInstance().requestArticleForward(articleId, true, true);
				}else{
					requestId = SubscribeManager.getInstance().requestArticleForward(articleId, true, false);
				}
			}else{
				requestId = SubscribeManager.getInstance().requestArticleForward(articleId, false, true);
			}
			
		}else if(!TextUtils.isEmpty(articleUid)) {
			if(accountNames.containsKey(1)) {
				if(accountNames.size() > 1) {
					requestId = SubscribeManager.getInstance().requestUidForward(articleUid, true, true);
				}else{
					requestId = SubscribeManager.getInstance().requestUidForward(articleUid, true, false);
				}
			}else{
				requestId = SubscribeManager.getInstance().requestUidForward(articleUid, false, true);
			}
		}else{
			sendMessage(1);	
		}
		
	}

	/**
	 * Only visible containers count, so types that are absent from the store are never picked. An
	 * unauthorized account's checkbox is hidden but its container is not, so its checked state
	 * still counts. The list is cleared before the current selection is added.
	 */
	private void collectSelectedSources() {
		selectedSources.clear();
		if(neteaseContainer.getVisibility() == View.VISIBLE && neteaseCheck.isChecked()) {
			selectedSources.add(Integer.valueOf(1));
		}
		if(sinaContainer.getVisibility() == View.VISIBLE && sinaCheck.isChecked()) {
			selectedSources.add(Integer.valueOf(3));
		}
		if(tencentContainer.getVisibility() == View.VISIBLE && tencentCheck.isChecked()) {
			selectedSources.add(Integer.valueOf(2));
		}
		if(sohuContainer.getVisibility() == View.VISIBLE && sohuCheck.isChecked()) {
			selectedSources.add(Integer.valueOf(4));
		}
		if(renrenContainer.getVisibility() == View.VISIBLE && renrenCheck.isChecked()) {
			selectedSources.add(Integer.valueOf(5));
		}
		if(doubanContainer.getVisibility() == View.VISIBLE && doubanCheck.isChecked()) {
			selectedSources.add(Integer.valueOf(6));
		}
		if(kaixinContainer.getVisibility() == View.VISIBLE && kaixinCheck.isChecked()) {
			selectedSources.add(Integer.valueOf(7));
		}
	}
	
	// Sends to one selected weibo per call and removes it from the pending list
	final void sendForward() {
		if(selectedSources.size() > 0) {
			// This clears the field itself, not a local copy, so the path stays null for the
			// remaining sendForward calls.
			if(!imageSelText.isSelected()) {
				imagePath = null;
			}
			// Types are taken in the fixed order 1, 3, 2, 4, 5, 6, 7, whatever order they were
			// checked in. contains(1) autoboxes to Integer and so matches the stored entries.
			if(selectedSources.contains(1)) {
				currentSource = 1;
				// Type 1 publishes neteaseUrl rather than the edited content.
				NeteaseAccountManager.getInstance().publish(
						(String)accountNames.get(Integer.valueOf(1)),
						neteaseUrl, imagePath, null, null, null, loginCallback);
				selectedSources.remove(Integer.valueOf(1));
			}else if(selectedSources.contains(3)) {
				currentSource = 3;
				SinaAccountManager.getInstance().publish(
						(String)accountNames.get(Integer.valueOf(3)),
						content , imagePath, null, null, loginCallback);
				selectedSources.remove(Integer.valueOf(3));
			}else if(selectedSources.contains(2)) {
				currentSource = 2;
				QqService.getInstance().publish(
						(String)accountNames.get(Integer.valueOf(2)),
						content ,	imagePath, null, null, loginCallback);
				selectedSources.remove(Integer.valueOf(2));
			}else if(selectedSources.contains(4)) {
				currentSource = 4;
				SohuAccountManager.getInstance().publish(
						(String) accountNames.get(Integer.valueOf(4)), content,
						imagePath, loginCallback);
				selectedSources.remove(Integer.valueOf(4));
			}else if(selectedSources.contains(5)) {
				currentSource = 5;
				// Type 5 is published without the image path.
				RenrenAccountManager.getInstance().publish((String) accountNames.get(Integer.valueOf(5)), content,
						null, loginCallback);
				selectedSources.remove(Integer.valueOf(5));
			}else if(selectedSources.contains(6)) {
				currentSource = 6;
				DoubanAccountManager.getInstance().publish((String) accountNames.get(Integer.valueOf(6)), content, imagePath,
						loginCallback);
				selectedSources.remove(Integer.valueOf(6));
			}else if(selectedSources.contains(7)) {
				currentSource = 7;
				KaixinService.getInstance().publish((String) accountNames.get(Integer.valueOf(7)), content, null, null,
						null,null, null, null, imagePath, null, loginCallback);
				selectedSources.remove(Integer.valueOf(7));
			}
			
		}else{
			// With the list empty, the call after the last publish posts message 2 instead of
			// publishing.
			sendMessage(2);
		}
		
	}

	/**
	 * Closes the popup by finishing the activity at the top of ActivityStack.
	 */
	final void dismissPopup() {
		ActivityStack.getInstance().finishTop();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Visibility is applied only on attach, so showCommentCheck must be set through
		// setCommentArgs or setIconArgs before attachment to take effect.
		if(showCommentCheck) {
			commentCheck.setVisibility(View.VISIBLE);
		}else{
			commentCheck.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		FileInfo info = new FileInfo();
		// A row whose type is unauthorized opens the bind screen with the type in FileInfo.count
		// and returns. An authorized row falls through to the switch, where its id matches no
		// case, so the click does nothing more. loadAccounts sets rows of types absent from the
		// store to GONE.
		if(v == neteaseContainer) {
			if(!((Boolean)accountEnabled.get(1)).booleanValue()){
				info.count = 1;
				openBindView(info);
				return ;
			}
		}else if(v == sinaContainer) {
			if(!((Boolean)accountEnabled.get(3)).booleanValue()){
				info.count = 3;
				openBindView(info);
				return ;
			}
		}else if(v == tencentContainer) {
			if(!((Boolean)accountEnabled.get(2)).booleanValue()){
				info.count = 2;
				openBindView(info);
				return ;
			}
		}else if(v == sohuContainer) {
			if(!((Boolean)accountEnabled.get(4)).booleanValue()){
				info.count = 4;
				openBindView(info);
				return ;
			}
		}else if(v == renrenContainer) {
			if(!((Boolean)accountEnabled.get(5)).booleanValue()){
				info.count = 5;
				openBindView(info);
				return ;
			}
		}else if(v == doubanContainer) {
			if(!((Boolean)accountEnabled.get(6)).booleanValue()){
				info.count = 6;
				openBindView(info);
				return ;
			}
		}else if(v == kaixinContainer) {
			if(!((Boolean)accountEnabled.get(7)).booleanValue()){
				info.count = 7;
				openBindView(info);
				return ;
			}
		}
		
		switch(v.getId()) {
		 case R.id.cancel:
		 	// Cancel hides the soft keyboard and, when the top activity is an
		 	// AccountManagerRetweetActivity, shows its unsaved dialog; it does not close the popup
		 	// itself.
		 	InputMethodManager imm = (InputMethodManager) context
		 					.getSystemService(Context.INPUT_METHOD_SERVICE);
		 	imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		 	Activity activity  = ActivityStack.getInstance().top();
		 	if(activity instanceof AccountManagerRetweetActivity){
		 		((AccountManagerRetweetActivity)activity).createUnsavedDialog().show();
		 	}
		 	break;
		 case R.id.retweet:
			submitRetweet();
		 	break;
		 case R.id.ret_image_container:
			// Toggles the selected state that sendForward reads to decide whether imagePath is
			// attached.
			imageSelText.setSelected(!imageSelText.isSelected());
		 	break;
		}
	}


	@Override
	protected void onDetachedFromWindow() {
		// Removes the same object that onFinishInflate added, so this must run before prisCallback
		// is nulled.
		SubscribeManager.getInstance().removeCallback(prisCallback);
		prisCallback = null;
		if(contentEdit != null) {
			// The text is cleared while the watcher is still attached, so the watcher sees one
			// last change to empty text.
			contentEdit.setText("");
			contentEdit.removeTextChangedListener(textWatcher);
			textWatcher = null;
			contentEdit = null;
		}
		if(neteaseCheck != null) {
			neteaseCheck.setOnCheckedChangeListener(null);
			neteaseCheck = null;
		}
		if(sinaCheck != null) {
			sinaCheck.setOnCheckedChangeListener(null);
			sinaCheck = null;
		}
		if(tencentCheck != null) {
			tencentCheck.setOnCheckedChangeListener(null);
			tencentCheck = null;
		}
		if(sohuCheck != null) {
			sohuCheck.setOnCheckedChangeListener(null);
			sohuCheck = null;
		}
		if(renrenCheck != null) {
			renrenCheck.setOnCheckedChangeListener(null);
			renrenCheck = null;
		}
		if(doubanCheck != null) {
			doubanCheck.setOnCheckedChangeListener(null);
			doubanCheck = null;
		}
		if(kaixinCheck != null) {
			kaixinCheck.setOnCheckedChangeListener(null);
			kaixinCheck = null;
		}
		if(cancelButton != null) {
			cancelButton.setOnClickListener(null);
			cancelButton = null;
		}
		if(imageContainer != null) {
			imageContainer.setOnClickListener(null);
			imageContainer = null;
		}
		if(retweetButton != null) {
			retweetButton.setOnClickListener(null);
			retweetButton = null;
		}
		loginCallback = null;
		checkListener = null;
		// The tables are emptied but stay non-null, so a later loadAccounts still passes its null
		// guard.
		accountNames.clear();
		accountEnabled.clear();
		selectedSources.clear();
		// With the handler gone, any later sendMessage call does nothing.
		messageHandler = null;
		super.onDetachedFromWindow();
	}
	
	/**
	 * Must be called after inflation, because it writes to contentEdit and retweetImage. It sets
	 * imagePath to the loader's local path for imageUrl and sizes the preview to the popup width
	 * and height dimensions. When imageUrl is non-empty it starts a load that reports to
	 * RetweetAvatarCallback.
	 */
	public void setArticleArgs(String feedTypeName, String action ,String initialText,
			String articleId, String imageUrl) {
		this.feedTypeName = feedTypeName;
		this.action = action;
		this.articleId = articleId;
		this.initialText = initialText;
		this.imageUrl = imageUrl;
		contentEdit.setText(this.initialText);
		imagePath = ImageLoader.getInstance().getLocalPath(this.imageUrl);
		int size = (int) getResources().getDimension(R.dimen.article_retweet_popup_width);
		int height = (int) getResources().getDimension(R.dimen.article_retweet_popup_height);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(size, height);
        retweetImage.setLayoutParams(layoutParams);
		imageLoadBuffer = new StringBuilder();
		if(!TextUtils.isEmpty(imageUrl)) {
			ImageLoader.getInstance().loadImage(imageLoadBuffer, 0, imageUrl,
				new RetweetAvatarCallback(this, imageUrl), 4, 0);
		}
	}

	/**
	 * Serves the same role as setArticleArgs but leaves imagePath unchanged. It resizes the
	 * preview only when scale is true, stores showCommentCheck for onAttachedToWindow, and sends
	 * the loaded image to RetweetPreviewCallback.
	 */
	public void setCommentArgs(String feedTypeName, String action ,String initialText, String articleId,
			String sourceUrl, String title, String articleUid, String imageUrl,
			boolean showCommentCheck, boolean scale) {
		this.feedTypeName = feedTypeName;
		this.action = action;
		this.sourceUrl = sourceUrl;
		this.articleId = articleId;
		this.initialText = initialText;
		this.articleUid = articleUid;
		this.imageUrl = imageUrl;
		this.showCommentCheck = showCommentCheck;
		contentEdit.setText(this.initialText);
		imageLoadBuffer = new StringBuilder();
		int size = (int) getResources().getDimension(R.dimen.article_retweet_popup_width);
		if(scale) {
			int height = (int) getResources().getDimension(R.dimen.article_retweet_popup_height);
	        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(size, height);
	        retweetImage.setLayoutParams(layoutParams);
		}
		if(!TextUtils.isEmpty(imageUrl)) {
			ImageLoader.getInstance().loadImage(imageLoadBuffer, 0, imageUrl,
				new RetweetPreviewCallback(this, imageUrl), 4, 0);
		}
	}

	/**
	 * Parameter order differs from the other set*Args methods: articleId comes before initialText.
	 * It decodes the locally cached file, scaled to a square of the popup width, and shows the
	 * image area only when decoding returns a bitmap; otherwise the area keeps its current
	 * visibility.
	 */
	public void setIconArgs(String feedTypeName, String action ,String articleId, String initialText,
			String sourceUrl, String imageUrl, boolean showCommentCheck, String articleUid) {
		this.feedTypeName = feedTypeName;
		this.action = action;
		this.initialText = initialText;
		this.sourceUrl = sourceUrl;
		this.articleId = articleId;
		this.imageUrl = imageUrl;
		this.showCommentCheck = showCommentCheck;
		this.articleUid = articleUid;
		contentEdit.setText(this.initialText);
		imagePath = ImageLoader.getInstance().getLocalPath(this.imageUrl);
		Bitmap bitmap = null;
		int size = (int) getResources().getDimension(R.dimen.article_retweet_popup_width);
		if(imagePath != null) {
			bitmap = BitmapUtils.decodeFileScaled(imagePath, size, size);
		}
		if(bitmap != null) {
			retweetImage.setImageBitmap(bitmap);
			imageContainer.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Rebuilds both tables from WeiboAccountStore, updates every account row, and returns true
	 * only when the store has at least one row. Rows with the same type overwrite each other, so
	 * the last one wins. With no rows the whole account area is hidden, while the rows and
	 * remainingCount keep their previous state.
	 */
	public boolean loadAccounts() {
		
		boolean result = false;
		if(context == null) {
			return result;
		}
		if(accountNames == null || accountEnabled == null) {
			return result;
		}
		accountCursor = WeiboAccountStore.queryWeiboAccounts(context);
		accountNames.clear();
		accountEnabled.clear();
		
		if(accountCursor.moveToFirst()) {
			wbContainer.setVisibility(View.VISIBLE);
			// column 4: weibo type, column 2: account name, column 12: authorization flag
			do{
				// getInt returns an int that is boxed to Integer, so lookups written with int
				// literals or Integer.valueOf find the same keys.
				accountNames.put(accountCursor.getInt(4), accountCursor.getString(2));
				accountEnabled.put(accountCursor.getInt(4), new Boolean(accountCursor.getInt(12) != 0));
			}while(accountCursor.moveToNext());
			if(accountCursor != null) {
				accountCursor.close();
				accountCursor = null;
			}
			// Example: type 1 is authorized and checked, type 3 authorized and unchecked, type 2
			// unauthorized, and types 4 to 7 are absent. Type 3 takes one and the four absent
			// types take four, leaving 7 − 5 = 2 for types 1 and 2.
			remainingCount = 7;
			if(accountNames.containsKey(1)) {
				neteaseContainer.setVisibility(View.VISIBLE);
				// An authorized type shows its name and checkbox. An unauthorized one shows the
				// failure prompt in the error color with the bind icon and no checkbox, and it is
				// not subtracted from remainingCount.
				if(((Boolean)accountEnabled.get(1)).booleanValue()) {
					neteaseName.setTextColor(textColorNormal);
					neteaseName.setText((String)accountNames.get(Integer.valueOf(1)));
                    neteaseCheck.setVisibility(View.VISIBLE);
					neteaseGoBind.setVisibility(View.GONE);
					if(!neteaseCheck.isChecked()) {
						remainingCount -= 1;
					}
				}else{
					neteaseName.setTextColor(textColorError);
					neteaseName.setText(R.string.weibo_authorization_fail);
                    neteaseCheck.setVisibility(View.GONE);
					neteaseGoBind.setVisibility(View.VISIBLE);
				}
			}else{
				neteaseContainer.setVisibility(View.GONE);
				remainingCount -= 1;
			}
			
			if(accountNames.containsKey(3)) {		
				sinaContainer.setVisibility(View.VISIBLE);
				if(((Boolean)accountEnabled.get(3)).booleanValue()) {
					sinaName.setTextColor(textColorNormal);
					sinaName.setText((String)accountNames.get(Integer.valueOf(3)));
					sinaCheck.setVisibility(View.VISIBLE);
					sinaGoBind.setVisibility(View.GONE);
					if(!sinaCheck.isChecked()) {
						remainingCount -= 1;
					}
				}else{
					sinaName.setTextColor(textColorError);
					sinaName.setText(R.string.weibo_authorization_fail);
					sinaCheck.setVisibility(View.GONE);
					sinaGoBind.setVisibility(View.VISIBLE);
				}
			}else{
				sinaContainer.setVisibility(View.GONE);
				remainingCount -= 1;
			}
			if(accountNames.containsKey(2)) {
				tencentContainer.setVisibility(View.VISIBLE);
				if(((Boolean)accountEnabled.get(2)).booleanValue()) {
					tencentName.setTextColor(textColorNormal);
					tencentName.setText((String)accountNames.get(Integer.valueOf(2)));
					tencentCheck.setVisibility(View.VISIBLE);
					tencentGoBind.setVisibility(View.GONE);
					if(!tencentCheck.isChecked()) {
						remainingCount -= 1;
					}
				}else{
					tencentName.setTextColor(textColorError);
					tencentName.setText(R.string.weibo_authorization_fail);
					tencentCheck.setVisibility(View.GONE);
					tencentGoBind.setVisibility(View.VISIBLE);
				}
			}else{
				tencentContainer.setVisibility(View.GONE);
				remainingCount -= 1;
			}
			if(accountNames.containsKey(4)) {
				sohuContainer.setVisibility(View.VISIBLE);
				if(((Boolean)accountEnabled.get(4)).booleanValue()) {
					sohuName.setTextColor(textColorNormal);
					sohuName.setText((String)accountNames.get(Integer.valueOf(4)));
					sohuCheck.setVisibility(View.VISIBLE);
					sohuGoBind.setVisibility(View.GONE);
					if(!sohuCheck.isChecked()) {
						remainingCount -= 1;
					}
				}else{
					sohuName.setTextColor(textColorError);
					sohuName.setText(R.string.weibo_authorization_fail);
					sohuCheck.setVisibility(View.GONE);
					sohuGoBind.setVisibility(View.VISIBLE);
				}
			}else{
				sohuContainer.setVisibility(View.GONE);
				remainingCount -= 1;
			}
			if(accountNames.containsKey(5)) {
				renrenContainer.setVisibility(View.VISIBLE);
				if(((Boolean)accountEnabled.get(5)).booleanValue()) {
					renrenName.setTextColor(textColorNormal);
					renrenName.setText((String)accountNames.get(Integer.valueOf(5)));
					renrenCheck.setVisibility(View.VISIBLE);
					renrenGoBind.setVisibility(View.GONE);
					if(!renrenCheck.isChecked()) {
						remainingCount -= 1;
					}
				}else{
					renrenName.setTextColor(textColorError);
					renrenName.setText(R.string.weibo_authorization_fail);
					renrenCheck.setVisibility(View.GONE);
					renrenGoBind.setVisibility(View.VISIBLE);
				}
			}else{
				renrenContainer.setVisibility(View.GONE);
				remainingCount -= 1;
			}
			if(accountNames.containsKey(6)) {
				doubanContainer.setVisibility(View.VISIBLE);
				if(((Boolean)accountEnabled.get(6)).booleanValue()) {
					doubanName.setTextColor(textColorNormal);
					doubanName.setText((String)accountNames.get(Integer.valueOf(6)));
					doubanCheck.setVisibility(View.VISIBLE);
					doubanGoBind.setVisibility(View.GONE);
					if(!doubanCheck.isChecked()) {
						remainingCount -= 1;
					}
				}else{
					doubanName.setTextColor(textColorError);
					doubanName.setText(R.string.weibo_authorization_fail);
					doubanCheck.setVisibility(View.GONE);
					doubanGoBind.setVisibility(View.VISIBLE);
				}
			}else{
				doubanContainer.setVisibility(View.GONE);
				remainingCount -= 1;
			}
			if(accountNames.containsKey(7)) {
				kaixinContainer.setVisibility(View.VISIBLE);
				if(((Boolean)accountEnabled.get(7)).booleanValue()) {
					kaixinName.setTextColor(textColorNormal);
					kaixinName.setText((String)accountNames.get(Integer.valueOf(7)));
					kaixinCheck.setVisibility(View.VISIBLE);
					kaixinGoBind.setVisibility(View.GONE);
					if(!kaixinCheck.isChecked()) {
						remainingCount -= 1;
					}
				}else{
					kaixinName.setTextColor(textColorError);
					kaixinName.setText(R.string.weibo_authorization_fail);
					kaixinCheck.setVisibility(View.GONE);
					kaixinGoBind.setVisibility(View.VISIBLE);
				}
			}else{
				kaixinContainer.setVisibility(View.GONE);
				remainingCount -= 1;
			}
			result = true;
		} else {
			// No accounts: only the account area is hidden; the per-type rows are left as they
			// were.
			wbContainer.setVisibility(View.GONE);
			if (accountCursor != null) {
				accountCursor.close();
				accountCursor = null;
			}
		}
		return result;
	}

	/**
	 * Result of the last loadAccounts call made by onFinishInflate or reset.
	 */
	public boolean hasAccounts() {
		return hasAccounts;
	}

	/** Reloads the bound accounts after the account pages have changed them. */
	public void reset() {
		hasAccounts = loadAccounts();
	}

	public void disableInput() {
		contentEdit.setEnabled(false);
	}
	
	public void enableInput() {
		contentEdit.setEnabled(true);
	}

	@Override
	protected void onFinishInflate() {
		// Order matters: the views are bound before listeners are attached and before loadAccounts
		// fills the rows. The callback registered here is removed in onDetachedFromWindow.
		super.onFinishInflate();
		SubscribeManager.getInstance().addCallback(prisCallback);
		bindViews();
		bindClickListeners();
		hasAccounts = loadAccounts();
	}
	
	/**
	 * Instance initializers run at construction whatever their position in the class, so this is
	 * already set when onFinishInflate registers it.
	 */
	PrisCallback prisCallback = new CommentResultListener(this);
}
