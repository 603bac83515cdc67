/*
 * Builds JSON records for UI events and reports them to StatisticService, each event named by an
 * int action id. Every public log method passes an id, an optional page string and one to three
 * values to a private builder. That builder checks the id with isEnabled, looks up its reported
 * label with actionLabel and its JSON key names with keyName, valueKey and extraKey, and drops the
 * event when a lookup it needs returns null. sendAction then adds the label and page and reports
 * the object under one fixed event name. All state is static: initialized guards init, and flags
 * gates every event, starting at 0 so nothing is reported until flags holds a matching bit.
 */
package com.netease.pris.stat;

import android.content.Context;

import com.netease.pris.transaction.RequestManager;
import com.netease.pris.atom.ContentType;
import com.netease.pris.util.PhoneUtil;
import com.netease.pris.util.StringUtils;
import com.netease.stat.StatisticService;

import org.json.JSONException;
import org.json.JSONObject;

public class StatTracker {

    // Action ids
    public static final int ACTION_REFRESH = 535;
    /**
     * isEnabled shifts an id right by 8 and ANDs the result with flags, which setFlags masks to
     * 0x110. 535 is 0x217 and 1560 is 0x618, which shift to 2 and 6. Neither shares a bit with
     * 0x110, so these ids pass only if flags is written some other way than setFlags.
     */
    public static final int ACTION_ADD_SUBSCRIPTION = 1560;

    /**
     * 1561 to 1568 are 0x619 to 0x620, so they all shift to 6. keyName gives feedName for every
     * one except ACTION_PAGE_TURN, which has no key and can only be reported through
     * logPageAction.
     */
    public static final int ACTION_SOURCE_OPEN = 1561;
    public static final int ACTION_SOURCE_OPEN_PROPERTY = 1562;
    public static final int ACTION_SOURCE_REVIEW = 1563;
    public static final int ACTION_SOURCE_UNSUBSCRIBE  = 1564;
    public static final int ACTION_SOURCE_OFFLINE = 1565;
    public static final int ACTION_SOURCE_CANCEL_OFFLINE = 1566;
    public static final int ACTION_SOURCE_CLICK = 1567;
    public static final int ACTION_PAGE_TURN = 1568;
    
    /**
     * 545 to 547 are 0x221 to 0x223 and shift to 2. None has a keyName, so logPageAction is the
     * only path that can report them.
     */
    public static final int ACTION_LIST_MODE = 545;
    public static final int ACTION_MATRIX_MODE = 546;
    public static final int ACTION_LIST_DRAG_ORDER = 547;
    
    /**
     * 1600 to 1603 are 0x640 to 0x643. ACTION_POST_COMMENT has all three keys that logRankRating
     * writes. ACTION_SOURCE_LIKE_USERS pairs feedName with from, and ACTION_CANCEL_SUBSCRIPTION
     * has no key.
     */
    public static final int ACTION_POST_COMMENT = 1600;
    public static final int ACTION_CANCEL_COMMENT = 1601;
    public static final int ACTION_SOURCE_LIKE_USERS = 1602;
    public static final int ACTION_CANCEL_SUBSCRIPTION = 1603;
    
    /**
     * 593 to 596 shift to 2. Of these, only ACTION_LOGIN_SUCCESS has a key (account), so the other
     * three can only be reported as page events.
     */
    public static final int ACTION_LOGIN_BUTTON = 593;
    public static final int ACTION_LOGIN_SUCCESS = 594;
    public static final int ACTION_FORGOT_PASSWORD = 595;
    public static final int ACTION_REGISTER_PASS = 596;
    
    /**
     * All three ids are keyed openPlatform in keyName, so a text event records the platform under
     * that name.
     */
    public static final int ACTION_BIND_CLICK = 609;
    public static final int ACTION_BIND_SUCCESS = 610;
    public static final int ACTION_UNBIND = 611;
    
    /**
     * Neither id has a key. ACTION_RETURN_SUBSCRIPTIONS gets the same label as ACTION_RETURN_SUBS,
     * and the reported record carries only the label, so the service cannot tell the two apart.
     */
    public static final int ACTION_RETURN_SUBSCRIPTIONS = 624;
    public static final int ACTION_FAVORITES_REFRESH = 625;
    
    // App id at the statistics service
    public static final String STAT_APP_ID = "YOUR_STAT_APP_ID"; 
 
    public static final int ACTION_RATE = 664;
    public static final int ACTION_ABOUT = 665;
    
    /**
     * 0x6a0 to 0x6a4 shift to 6. The category ids are keyed categoryName and the two search ids
     * are keyed searchKeyword. ACTION_CUSTOM_SEARCH_SOURCE also has openPlatform as its second
     * key.
     */
    public static final int ACTION_CATEGORY_CLICK = 0x000006a0;
    public static final int ACTION_SEARCH_SOURCE = 0x000006a1;
    public static final int ACTION_CUSTOM_SEARCH_SOURCE = 0x000006a2;
    public static final int ACTION_CATEGORY_BACK = 0x000006a3;
    public static final int ACTION_SOURCE_PROPERTY_VIEW = 0x000006a4;
    
    /**
     * ACTION_SOURCE_SUBSCRIBE and ACTION_SOURCE_UNSUBSCRIBE_OP are keyed feedName.
     * ACTION_CLEAR_SEARCH has no key.
     */
    public static final int ACTION_CLEAR_SEARCH = 0x000006a5;
    public static final int ACTION_SOURCE_SUBSCRIBE = 0x000006a6;
    public static final int ACTION_SOURCE_UNSUBSCRIBE_OP = 0x000006a7;
    
    /**
     * ACTION_PAGE_REFRESH is keyed from. ACTION_LIST_ARTICLE_CLICK pairs newsTitle with
     * typesetting, the pair logTypeAction fills. The other three ids here have no key.
     */
    public static final int ACTION_SOURCE_PROPERTY_ENTRY = 0x000006b0;
    public static final int ACTION_RETURN_SUBS = 0x000006b2;
    public static final int ACTION_PAGE_REFRESH = 0x000006b3;
    public static final int ACTION_LIST_ARTICLE_CLICK = 0x000006b4;
    public static final int ACTION_VOLUME_NAV = 0x000006c1;
    
    /**
     * 706 is 0x2c2, so it shifts to 2 while its neighbours 0x6c3 to 0x6cd shift to 6.
     * ACTION_COLLECT pairs newsCollected with newsTitle, and ACTION_LIKE and ACTION_SHARE are
     * keyed newsTitle.
     */
    public static final int ACTION_FONT_MENU = 706;
    public static final int ACTION_COMMENT_BUTTON = 0x000006c3;
    public static final int ACTION_SEND_COMMENT = 0x000006c4;
    public static final int ACTION_CANCEL_COMMENT_OP = 0x000006c5;
    public static final int ACTION_COLLECT = 0x000006c6;
    public static final int ACTION_SELECT_TEXT = 0x000006c8;
    public static final int ACTION_COPY = 0x000006c9;
    public static final int ACTION_TRANSLATE = 0x000006ca;
    public static final int ACTION_BODY_SEARCH = 0x000006cb;
    public static final int ACTION_LIKE = 0x000006cc;
    public static final int ACTION_SHARE = 0x000006cd;
    /**
     * Both favourites ids are keyed newsTitle. 0x672 and 0x673 shift to 6.
     */
    public static final int ACTION_VIEW_FAVORITES_ARTICLE = 0x00000672;
    public static final int ACTION_DELETE_FAVORITE = 0x00000673;
    /**
     * 0x280 to 0x297 all shift to 2. Two ids here share a report label with other ids:
     * ACTION_SOURCE_OFFLINE_DOWNLOAD with ACTION_SOURCE_OFFLINE, and
     * ACTION_SOURCE_CANCEL_OFFLINE_DL with ACTION_SOURCE_CANCEL_OFFLINE.
     */
    public static final int ACTION_VOLUME_NAV_ON = 0x00000280;
    public static final int ACTION_VOLUME_NAV_OFF = 0x00000281;
    
    /**
     * The ids here with keys are ACTION_SET_FONT_SIZE (fontSize), ACTION_WIFI_OFFLINE_TIME
     * (wifiOfflineDownloadTime), the two source download ids (feedName), and
     * ACTION_SUBMIT_FEEDBACK, which logFeedback fills with feedbackType and content.
     */
    public static final int ACTION_SET_FONT_SIZE  = 0x00000282;
    public static final int ACTION_MOBILE_OFFLINE_ON  = 0x00000283;
    public static final int ACTION_MOBILE_OFFLINE_OFF = 0x00000284;
    public static final int ACTION_OFFLINE_MANAGE = 0x00000285;
    public static final int ACTION_WIFI_OFFLINE_ON  = 0x00000286;
    public static final int ACTION_WIFI_OFFLINE_OFF = 0x00000287;
    public static final int ACTION_WIFI_OFFLINE_TIME = 0x00000288;
    public static final int ACTION_OFFLINE_ALL_ON  = 0x00000289;
    public static final int ACTION_OFFLINE_ALL_OFF = 0x0000028a;
    public static final int ACTION_SOURCE_OFFLINE_DOWNLOAD = 0x0000028b;
    public static final int ACTION_SOURCE_CANCEL_OFFLINE_DL = 0x0000028c;
    public static final int ACTION_ACCOUNT_LOGIN = 0x0000028d;
    public static final int ACTION_ACCOUNT_LOGOUT = 0x0000028e;
    public static final int ACTION_ACCOUNT_BIND = 0x0000028f;
    public static final int ACTION_CLEAR_CACHE  = 0x00000290;
    public static final int ACTION_CLEAR_OFFLINE  = 0x00000291;
    public static final int ACTION_AUTO_REFRESH_ON  = 0x00000292;
    public static final int ACTION_AUTO_REFRESH_OFF = 0x00000293;
    public static final int ACTION_CHECK_UPDATE = 0x00000294;
    public static final int ACTION_USAGE_GUIDE = 0x00000295;
    public static final int ACTION_FEEDBACK_OPINION = 0x00000296;
    public static final int ACTION_SUBMIT_FEEDBACK = 0x00000297;

    /**
     * ACTION_VIEW_ORIGINAL and ACTION_PAGE_FLIP are keyed newsTitle. ACTION_FORWARD_WEIBO has the
     * three keys logForwardAction writes: from, modifyContent and hasImage.
     */
    public static final int ACTION_VIEW_ORIGINAL = 0x000006ce;
    public static final int ACTION_PAGE_FLIP = 0x000006cf;
    public static final int ACTION_FORWARD_WEIBO = 0x000006d0;
    public static final int ACTION_UNBIND_WEIBO = 0x000006d1;
	
    /**
     * 722 to 724 are 0x2d2 to 0x2d4. ACTION_FORWARD_TOGGLE pairs openPlatform with switchOn, the
     * two keys logSwitchAction needs.
     */
    public static final int ACTION_BIND_BUTTON = 722;
    public static final int ACTION_FORWARD_CANCEL = 723;
    public static final int ACTION_FORWARD_TOGGLE = 724;
    public static final int ACTION_IMAGE_SAVE = 0x000006e0;
	
	public static final int ACTION_IMAGE_FORWARD = 737;
	
	public static final int ACTION_IMAGE_SWIPE = 738;
	
	public static final int ACTION_VIDEO_PLAY = 739;
	
	/**
	 * 752 is 0x2f0. It is keyed fontSize and gets the same label as ACTION_SET_FONT_SIZE, so the
	 * two arrive at the service identical.
	 */
	public static final int ACTION_FONT_SIZE = 752;
	
	/**
	 * 2033 is 0x7f1 and shifts to 7. It has a label but no key, so only logPageAction can report
	 * it.
	 */
	public static final int ACTION_MESSAGE_LINK = 2033;
	
	// Labels for the position a menu was opened from
    public static final String MENU_NAME = "Menu";
	/**
	 * MENU_NAME and MENU_TAG hold equal strings, as do the two top-right labels and the two
	 * pull-down labels. Either name of a pair yields the same reported text.
	 */
	public static final String TOP_RIGHT_LABEL = "右上角";
	public static final String PULLDOWN_LABEL = "下拉";
	public static final String SELECTED_TEXT_LABEL = "选中文字";
	public static final String ARTICLE_MENU_LABEL = "正文Menu";
	public static final String LARGE_IMAGE_MENU_LABEL = "大图";
	
    public static final String MENU_TAG = "Menu";
    public static final String TOP_RIGHT_MENU_LABEL = "右上角";
    public static final String PULLDOWN_MENU_LABEL = "下拉";
    
    // Feedback types
    public static final int FEEDBACK_QUESTION = 1;

    /**
     * logFeedback maps types 1 to 4 to report labels. Any other value makes it send nothing.
     */
    public static final int FEEDBACK_SUGGESTION = 2;

    public static final int FEEDBACK_BUG = 3;

    public static final int FEEDBACK_PRAISE = 4;
    
    private static final boolean STAT_ENABLED = true;
    private static final boolean STAT_DISABLED = false;
    private static final String CUSTOM_ACTION_KEY = "custom_action";
    private static final int FLAG_MASK_8 = 0x00000008;
       
    // Page labels
    private static final String START_SCREEN_LABEL = "启动界面";
    private static final String SUBSCRIPTION_LABEL = "我的订阅";
    private static final String FAVORITES_LABEL = "我的收藏";
    private static final String CONTENT_CENTER_LABEL = "内容中心";
    private static final String SEARCH_RESULT_LABEL = "搜索结果";
    private static final String SUBSCRIPTION_PROPERTY_LABEL = "订阅源属性";
    
    private static final String CUSTOM_TAB_LABEL = "自定义tab页";
    private static final String ACCOUNT_BIND_LABEL = "帐号绑定";
    private static final String BIND_WEB_LABEL = "绑定帐号web页";
    
    private static final String ARTICLE_LIST_LABEL = "文章列表";
    private static final String ARTICLE_BODY_LABEL = "文章正文";
    
    private static final String LARGE_IMAGE_LABEL = "大图浏览";
    private static final String FORWARD_LABEL = "转发";
    
    private static final String MESSAGE_BODY_LABEL = "消息正文";
    
    private static final String LOGIN_LABEL = "登录";
    private static final String SETTINGS_LABEL = "设置";
    private static final String OFFLINE_MANAGE_LABEL = "离线下载管理";
    private static final String ABOUT_LABEL = "关于";
    private static final String FEEDBACK_LABEL = "反馈";
    
    private static final String NEW_FEATURE_GUIDE_LABEL = "新功能指引";

    /**
     * setFlags clears FLAG_1 through FLAG_8, because the 0x110 mask keeps only bits 4 and 8. For
     * example, setFlags(0x01F) stores 0x010.
     */
    public static final int FLAG_1 = 0x001;
    public static final int FLAG_2 = 0x002;
    
    public static final int FLAG_4 = 0x004;
    public static final int FLAG_8 = 0x008;
    /**
     * FLAG_16 and FLAG_TEST_MODE are the only bits setFlags keeps. FLAG_TEST_MODE turns on the
     * service's test mode, and FLAG_16 enables the 0x1000 action block.
     */
    public static final int FLAG_16 = 0x010;
    
    /**
     * In isEnabled this bit would match only ids with bit 16 set, and every id declared here is
     * below 0x10000. Its only effect is test mode.
     */
    public static final int FLAG_TEST_MODE = 0x100;
	/**
	 * 0x1001 to 0x100b shift to 0x10, which is FLAG_16, so this block is reported once setFlags
	 * keeps that bit. The four push ids are keyed msgId but have no valueKey, so logPairAction
	 * drops them, while logTextAction sends them.
	 */
	public static final int ACTION_PUSH_OPEN = 0x00001001;
	public static final int ACTION_PUSH_ADD_SUBSCRIPTION = 0x00001002;
	public static final int ACTION_PUSH_SHELF = 0x00001003;
	public static final int ACTION_PUSH_DETAIL = 0x00001004;
	public static final int ACTION_BOOK_COVER_CLICK = 0x00001005;
	public static final int ACTION_BOOK_CATALOG_CLICK = 0x00001006;
	public static final int ACTION_BOOK_PAGE_FLIP = 0x00001007;

	public static final int ACTION_SOURCE_VIEW = 0x00001008;
	public static final int ACTION_ARTICLE_VIEW = 0x00001009;
	public static final int ACTION_NEW_BOOK_CATALOG = 0x0000100a;
	public static final int ACTION_NEW_BOOK_PAGE_FLIP = 0x0000100b;
	/**
	 * 0x301 and 0x310 shift to 3, and 0x211 to 0x216 shift to 2. None of these ids has a keyName.
	 */
	public static final int ACTION_COVER_SWIPE = 0x00000301;
	public static final int ACTION_COVER_BACK = 0x00000310;
	public static final int ACTION_LOGIN_MENU = 0x00000211;
	public static final int ACTION_OFFLINE_DOWNLOAD = 0x00000212;
	public static final int ACTION_MY_PROFILE = 0x00000213;
	public static final int ACTION_MY_FAVORITES = 0x00000214;
	public static final int ACTION_CONTENT_CENTER = 0x00000215;
	public static final int ACTION_SETTINGS_MENU = 0x00000216;
	/**
	 * init sets this to true before calling StatisticService.init and nothing resets it. Later
	 * init calls do nothing, even after flush or after a first init that threw.
	 */
	private static boolean initialized = false;
    /**
     * Written by setFlags and read by isEnabled on every event. At 0, isEnabled returns false for
     * every id, so nothing is reported until flags is set.
     */
    static int flags = 0;
	
	/**
	 * sendAction writes CUR_PAGE_KEY into every record whose page argument is non-null.
	 */
	private static final String HAS_IMAGE_KEY = "hasImage";
	private static final String CUR_PAGE_KEY = "curPage";
	/**
	 * logFeedback stores one of these four labels as the feedbackType value.
	 */
	private static final String FEEDBACK_QUESTION_LABEL = "提问题";
	private static final String FEEDBACK_SUGGESTION_LABEL = "提建议";
	private static final String FEEDBACK_BUG_LABEL = "Bug提交";
	private static final String PRAISE_LABEL = "表扬";
	
	private static final String USAGE_HELP_LABEL = "使用帮助";
	
	private static final String OFFLINE_RESULT_LABEL = "离线下载结果";
	private static final String COMMENT_LABEL = "文章评论";
	private static final String VIDEO_PLAY_LABEL = "视频播放";
	private static final String PROFILE_LABEL = "个人信息";
	private static final String MODIFY_PROFILE_LABEL = "修改用户信息";
	private static final String CLEAR_CACHE_LABEL = "清理离线缓存";

	/**
	 * keyName, valueKey and extraKey return these same strings as literals. Renaming a key here
	 * does not change what those methods return; it must be changed there too.
	 */
	private static final String FEED_NAME_KEY = "feedName";
	private static final String FEED_ID_KEY = "feedId";
	private static final String SWITCH_ON_KEY = "switchOn";
	private static final String CATEGORY_NAME_KEY = "categoryName";
	private static final String SEARCH_KEYWORD_KEY = "searchKeyword";
	private static final String NEWS_TITLE_KEY = "newsTitle";
	private static final String FONT_SIZE_KEY = "fontSize";
	private static final String NEWS_COLLECTED_KEY = "newsCollected";
	private static final String OPEN_PLATFORM_KEY = "openPlatform";
	private static final String WIFI_OFFLINE_DOWNLOAD_TIME_KEY = "wifiOfflineDownloadTime";
	private static final String MSG_ID_KEY = "msgId";
	private static final String NEWS_ID_KEY = "newsId";
	private static final String ACCOUNT_KEY = "account";
	private static final String FEEDBACK_TYPE_KEY = "feedbackType";
	private static final String FROM_KEY = "from";
	private static final String RANK_KEY = "rank";
	private static final String CONTENT_KEY = "content";
	private static final String MODIFY_CONTENT_KEY = "modifyContent";
	private static final String TYPESETTING_KEY = "typesetting";

	/**
	 * Only forwards to StatisticService.release and leaves initialized and flags as they are. A
	 * later init therefore does not start the service again.
	 */
	public static void flush() {
	    StatisticService.release();
    }
	
	/**
	 * Test mode follows the stored bit on every call, so a later call without 0x100 turns it off
	 * again. For example, setFlags(0x111) stores 0x110, which enables the 0x1000 block and test
	 * mode.
	 */
	public static void setFlags(int flags){
		// only the 0x10 and 0x100 bits are kept; 0x100 puts the stat service into test mode
		StatTracker.flags = flags & 0x00000110;
		StatisticService.setTestMode((StatTracker.flags & FLAG_TEST_MODE) != 0);
	}


	/**
	 * Sends with a null page, so the record has no curPage key. object is stored under
	 * keyName(action_id), and ids without a key are dropped.
	 */
	public static void logAction(int action_id, String object) {
    	StatTracker.logTextEvent(null, action_id, object);
	}
	
	/**
	 * Needs both keyName and valueKey for the id, or nothing is sent. object goes under the first
	 * key and usage under the second.
	 */
	public static void logActionWithValue(int action_id, String object, String usage) {
		StatTracker.logPairEvent(null, action_id, object, usage);
	}

	public static void recordLong(long l){
	}
	
	public static void recordLongText(long l,String s){
	}
	
	public static void recordLongTwo(long l,String s,String p){
	}
	
	public static void recordLongThree(long l,String s,String p,String q){
	}

	public static void recordLongFlag(long l,boolean s){
	}
	
	public static void recordFlag(boolean s){
	}

	public static void recordIntText(int i, String s){
	}

	public static void recordLongValue(long l){
	}

	public static void recordText(String s){
	}

	public static void recordLongMark(long l){
	}

	public static void recordTextValue(String s){
	}

	public static void recordTextMark(String s){
	}
    
    /**
     * Does its work once per process; the initialized check means repeated calls are cheap and
     * ignore their context.
     */
    public static void init(Context context){
    	if(!initialized){
    		initialized = true;
    		// The unique id is computed from RequestManager's context, not from the context
    		// argument. That argument is passed only to StatisticService.init.
    		String userid = PhoneUtil.getUniqueId(RequestManager.getInstance().getContext());
    		// A null id is replaced with an empty string before it is passed on.
    		if(userid==null){
    			userid="";
    		}
    		// The account comes from RequestManager at this moment. setAccount can replace it
    		// later.
    		StatisticService.init(context, new StatAdapter(), userid, RequestManager.getInstance().getUserAccountOrDefault(), null, "PRIS");
    	}
    }
    
    /**
     * Passes straight to the service without checking initialized.
     */
    public static void setAccount(String account) {
    	StatisticService.setAccount(account);
	}
    
    /**
     * Needs only a label, so ids without any key can still be reported; the record holds just
     * action and curPage.
     */
    public static void logPageAction(String curPageStr, int action_id){
    	StatTracker.logPageEvent(curPageStr, action_id);
    }
    
    /**
     * The feed id is turned into a name first. Unknown ids return here without checking isEnabled,
     * so nothing is sent.
     */
    public static void logSourceAction(String curPageStr, int action_id, int feedId){
    	String feedName = StatTracker.sourceName(feedId);
    	if(feedName != null){
    		StatTracker.logTextEvent(curPageStr, action_id, feedName);
    	}
    }
    
    /**
     * Sends the source name under keyName and swOn under valueKey. Each of feedName, isEnabled,
     * the label and both keys must be present. With ACTION_FORWARD_TOGGLE that gives
     * {openPlatform: name, switchOn: swOn} plus action and curPage.
     */
    public static void logSwitchAction(String curPageStr, int action_id, int feedId, boolean swOn){
    	String feedName = StatTracker.sourceName(feedId);
    	if(feedName != null && isEnabled(action_id)){
    		String strAct = StatTracker.actionLabel(action_id);
    		String keyName = StatTracker.keyName(action_id);
    		String valueKey = StatTracker.valueKey(action_id);
    		if(strAct != null && keyName != null && valueKey != null){
	            JSONObject extraContent = new JSONObject();
	            try {
	            	extraContent.put(keyName, feedName);
	            	extraContent.put(valueKey, swOn);
	            } catch (JSONException e) {
		            	e.printStackTrace();
		        }
		        StatTracker.sendAction(strAct, curPageStr, extraContent);
    		}
    	}
    }

    /**
     * Thin pass-through to logTextEvent, which needs a label and a keyName for the id.
     */
    public static void logTextAction(String curPageStr, int action_id, String txt) {
		StatTracker.logTextEvent(curPageStr, action_id, txt);
	}
    
    /**
     * Thin pass-through to logPairEvent, which needs a label, a keyName and a valueKey for the id.
     */
    public static void logPairAction(String curPageStr, int action_id, String txt, String ext){
    	StatTracker.logPairEvent(curPageStr, action_id, txt, ext);
    	
    }
    
    /**
     * Stores flag as a JSON boolean under keyName(action_id).
     */
    public static void logFlagAction(String curPageStr, int action_id, boolean flag){
    	StatTracker.logFlagEvent(curPageStr, action_id, flag);
    }
     
	/**
	 * Always reports as ACTION_POST_COMMENT. The name goes under feedName, rank under rank and the
	 * comment text under content.
	 */
	public static void logRankRating(String curPageStr, String fname, float rank, String commentTxt) {
    	int action_id = StatTracker.ACTION_POST_COMMENT;
    	if(!isEnabled(action_id)) return;
    	
		String strAct = StatTracker.actionLabel(action_id);
		String keyName = StatTracker.keyName(action_id);
		String valueKey = StatTracker.valueKey(action_id);
		String extraKey = StatTracker.extraKey(action_id);
		// Only the label is checked, because keyName, valueKey and extraKey all return non-null
		// for ACTION_POST_COMMENT.
		if(strAct != null){
            JSONObject extraContent = new JSONObject();
            try {
            	extraContent.put(keyName, fname);
            	// rank is widened to double, and org.json rejects NaN and infinities with
            	// JSONException. The catch then leaves feedName only, and the record is still sent
            	// without rank or content.
            	extraContent.put(valueKey, rank);
            	extraContent.put(extraKey, commentTxt);
            } catch (JSONException e) {
            	e.printStackTrace();
	        }
	        StatTracker.sendAction(strAct, curPageStr, extraContent);
		}
    	
	}

	/**
	 * Reports ACTION_LIST_ARTICLE_CLICK with the title under newsTitle and a lower-case type word
	 * under typesetting.
	 */
	public static void logTypeAction(String curPageStr, String title, ContentType type) {
		String typeStr = "unknown";
		
		// A null type throws NullPointerException here, as any Java switch on a null enum does.
		// Constants without a case keep the value unknown.
		switch(type){
		case EAlbum:
			typeStr = "album";
			break;
		case EAudio:
			typeStr = "audio";
			break;
		case EEnglish:
			typeStr = "english";
			break;
		case EForum:
			typeStr = "forum";
			break;
		case EIStyle:
			typeStr = "istyle";
			break;
		case EMBlog:
			typeStr = "mblog";
			break;
		case ENews:
			typeStr = "news";
			break;
		case ERss:
			typeStr = "rss";
			break;
		case EVideo:
			typeStr = "video";
			break;
		case EPIC_News:
			typeStr = "pic_news";
			break;
		default:;
		}
		
		StatTracker.logPairAction(curPageStr, StatTracker.ACTION_LIST_ARTICLE_CLICK, title, typeStr);
    	
	}
    
    /**
     * Adds action and curPage to the caller's object and reports it under custom_action. The
     * numeric id is never written, so the label is all that identifies the action.
     */
    private static void sendAction(String actionName, String curPage, JSONObject extraContent){
    	System.currentTimeMillis();
    	// Lets logPageEvent pass null; the record then holds only the keys added below.
    	if(extraContent == null){
    		extraContent = new JSONObject();
    	}
        try {
        	extraContent.put("action", actionName);
        	// For ids whose valueKey is curPage (the two book page-flip ids), a non-null page
        	// replaces the value already stored there. For example, logPairAction("reader",
        	// ACTION_BOOK_PAGE_FLIP, "42", "7") sends curPage "reader", not "7".
        	if(curPage != null){
        		extraContent.put(StatTracker.CUR_PAGE_KEY, curPage);
        	}
        } catch (JSONException e) {
        	e.printStackTrace();
        }
        // Every action shares this one event name; the service sees them apart only by the action
        // field.
        StatisticService.reportEventRecord(StatTracker.CUSTOM_ACTION_KEY, extraContent);
    }
    
    /**
     * Always reports as ACTION_FORWARD_WEIBO. content goes under from, orgHasImg under
     * modifyContent and forwardImg under hasImage, as keyName, valueKey and extraKey return for
     * that id.
     */
    public static void logForwardAction(String curPage, String content, boolean orgHasImg, boolean forwardImg) {
    	int action_id = StatTracker.ACTION_FORWARD_WEIBO;
    	if(!isEnabled(action_id)) return;
        
		String strAct = StatTracker.actionLabel(action_id);
		String keyName = StatTracker.keyName(action_id);
		String valueKey = StatTracker.valueKey(action_id);
		String extraKey = StatTracker.extraKey(action_id);
		if(strAct != null){
            JSONObject extraContent = new JSONObject();
            try {
            	extraContent.put(keyName, content);
            	extraContent.put(valueKey, orgHasImg);
            	extraContent.put(extraKey, forwardImg);
            } catch (JSONException e) {
            	e.printStackTrace();
	        }
	        StatTracker.sendAction(strAct, curPage, extraContent);
		}
	}

	/**
	 * Always reports as ACTION_COLLECT, with isCollect under newsCollected and title under
	 * newsTitle. 0x6c6 shifts to 6, so it needs a matching flags bit to pass.
	 */
	public static void logCollectAction(String curPage, boolean isCollect, String title) {
    	int action_id = StatTracker.ACTION_COLLECT;
    	if(!isEnabled(action_id)) return;
    	
		String strAct = StatTracker.actionLabel(action_id);
		String keyName = StatTracker.keyName(action_id);
		String valueKey = StatTracker.valueKey(action_id);
		if(strAct != null){
            JSONObject extraContent = new JSONObject();
            try {
            	extraContent.put(keyName, isCollect);
            	extraContent.put(valueKey, title);	
            } catch (JSONException e) {
            	e.printStackTrace();
	        }
	        StatTracker.sendAction(strAct, curPage, extraContent);
		}
		
	}
	
    /**
     * Needs only isEnabled and a label, so ids without a key still go out, carrying just action
     * and curPage.
     */
    private static void logPageEvent(String curPage, int action_id){
    	if(!isEnabled(action_id)) return;
    	
		String strAct = StatTracker.actionLabel(action_id);
		if(strAct != null){
	        StatTracker.sendAction(strAct, curPage, (JSONObject) null);
		}
    	
    }
    
    /**
     * Maps the type to a label, which is sent as feedbackType with content under content. Types
     * outside 1 to 4 leave extra null and send nothing.
     */
    public static void logFeedback(String curPage, int feedbackType, String content) {
    	int action_id = StatTracker.ACTION_SUBMIT_FEEDBACK;
		String extra = null;
		
		switch(feedbackType){
		case StatTracker.FEEDBACK_QUESTION:
			extra = StatTracker.FEEDBACK_QUESTION_LABEL;
			break;
		case StatTracker.FEEDBACK_SUGGESTION:
			extra = StatTracker.FEEDBACK_SUGGESTION_LABEL;
			break;
		case StatTracker.FEEDBACK_BUG:
			extra = StatTracker.FEEDBACK_BUG_LABEL;
			break;
		case StatTracker.FEEDBACK_PRAISE:
			extra = StatTracker.PRAISE_LABEL;
			break;
		default:;
		}
		
		if(extra != null){
			StatTracker.logPairEvent(curPage, action_id, extra, content);
		}
    }
    
    /**
     * Needs the label and both keys; any null drops the event. For example, with FLAG_16 set,
     * ACTION_ARTICLE_VIEW sends {feedId: modifyStr, newsId: content} plus action and curPage.
     */
    private static void logPairEvent(String curPage, int action_id, String modifyStr, String content){
    	if(!isEnabled(action_id)) return;
    	
		String strAct = StatTracker.actionLabel(action_id);
		String keyName = StatTracker.keyName(action_id);
		String valueKey = StatTracker.valueKey(action_id);
		if(strAct != null && keyName != null && valueKey != null){
            JSONObject extraContent = new JSONObject();
            try {
            	extraContent.put(keyName, modifyStr);
            	extraContent.put(valueKey, content);
            } catch (JSONException e) {
            	e.printStackTrace();
	        }
	        StatTracker.sendAction(strAct, curPage, extraContent);
		}
    }
    
    /**
     * Needs the label and keyName. The boolean is stored as a JSON true or false, not as a string.
     */
    private static void logFlagEvent(String curPage, int action_id, boolean flag){
    	if(!isEnabled(action_id)) return;
    	
		String strAct = StatTracker.actionLabel(action_id);
		String keyName = StatTracker.keyName(action_id);
		if(strAct != null && keyName != null){
            JSONObject extraContent = new JSONObject();
            try {
            	extraContent.put(keyName, flag);
            } catch (JSONException e) {
            	e.printStackTrace();
	        }
	        StatTracker.sendAction(strAct, curPage, extraContent);
		}
    }

	// the bits above the low byte of an action id are matched against the enabled flags
	private static boolean isEnabled(int action_id) {
		// For example, 0x1009 >> 8 is 0x10, and 0x10 & 0x110 is non-zero, so it passes. 535
		// (0x217) >> 8 is 2, and 2 & 0x110 is 0, so it is dropped.
		return ((action_id>>8)&flags) != 0;
	}
	
	/**
	 * Returns the reported label, or null for an unlisted id, and every log path stops on null.
	 * Java rejects duplicate case values, so each id listed here must stay distinct.
	 */
	private static String actionLabel(int action_id){
		String strAct = null;
		switch(action_id){
        case StatTracker.ACTION_REFRESH:
        	strAct = "刷新";
        	break;
        case StatTracker.ACTION_LIST_MODE:
        	strAct = "列表模式";
        	break;
        case StatTracker.ACTION_MATRIX_MODE:
        	strAct = "矩阵模式";
        	break;
        case StatTracker.ACTION_LIST_DRAG_ORDER:
        	strAct = "列表模式下拖动内容源调换顺序";
        	break;
        case StatTracker.ACTION_POST_COMMENT:
        	strAct = "发表评价";
        	break;
        case StatTracker.ACTION_CANCEL_COMMENT:
        	strAct = "取消发表评价";
        	break;
        case StatTracker.ACTION_SOURCE_LIKE_USERS:
        	strAct = "各个源属性下面的用户还喜欢";
        	break;
        case StatTracker.ACTION_ADD_SUBSCRIPTION:
        	strAct = "添加订阅";
        	break;
        case StatTracker.ACTION_CANCEL_SUBSCRIPTION:
        	strAct = "取消订阅";
        	break;
        case StatTracker.ACTION_LOGIN_BUTTON:
        	strAct = "登录(button)";
        	break;
        case StatTracker.ACTION_LOGIN_SUCCESS:
        	strAct = "登录成功";
        	break;
        case StatTracker.ACTION_FORGOT_PASSWORD:
        	strAct = "忘记密码";
        	break;
        case StatTracker.ACTION_REGISTER_PASS:
        	strAct = "注册通行证";
        	break;	
        case StatTracker.ACTION_BIND_CLICK:
        	strAct = "点击绑定帐号";
        	break;
        case StatTracker.ACTION_BIND_SUCCESS:
        	strAct = "绑定帐号成功";
        	break;
        case StatTracker.ACTION_UNBIND:
        	strAct = "解绑帐号";
        	break;
        case StatTracker.ACTION_RETURN_SUBSCRIPTIONS:
        	strAct = "返回我的订阅";
        	break;
        case StatTracker.ACTION_FAVORITES_REFRESH:
        	strAct = "我的收藏刷新";
        	break;
        case StatTracker.ACTION_ABOUT:
        	strAct = "关于示例应用";
        	break;
        case StatTracker.ACTION_CATEGORY_CLICK:
        	strAct = "内容中心各分类点击分布";
        	break;
        case StatTracker.ACTION_CATEGORY_BACK:
        	strAct = "内容中心各个分类下的返回操作";
        	break;
        case StatTracker.ACTION_SEARCH_SOURCE:
        	strAct = "搜索内容源";
        	break;
        case StatTracker.ACTION_CUSTOM_SEARCH_SOURCE:
        	strAct = "自定义搜索内容源";
        	break;
        case StatTracker.ACTION_SOURCE_PROPERTY_VIEW:
        	strAct = "各个内容源属性查看";
        	break;
        case StatTracker.ACTION_SOURCE_PROPERTY_ENTRY:
        	strAct = "内容源属性入口";
        	break;
        case StatTracker.ACTION_SOURCE_SUBSCRIBE:
        	strAct = "各个内容源的添加订阅操作";
        	break;
        case StatTracker.ACTION_SOURCE_UNSUBSCRIBE_OP:
        	strAct = "各个内容源的取消订阅操作";
        	break;
        case StatTracker.ACTION_SOURCE_UNSUBSCRIBE:
        	strAct = "内容源取消订阅";
        	break;
        case StatTracker.ACTION_CLEAR_SEARCH:
        	strAct = "清除自定义添加搜索框内容按钮";
        	break;
        case StatTracker.ACTION_RETURN_SUBS:
        	strAct = "返回我的订阅";
        	break;
        case StatTracker.ACTION_PAGE_REFRESH:
        	strAct = "页面刷新";
        	break;
        case StatTracker.ACTION_LIST_ARTICLE_CLICK:
        	strAct = "点击list中具体文章";
        	break;
        case StatTracker.ACTION_SOURCE_OPEN:
        	strAct = "内容源打开";
        	break;
        case StatTracker.ACTION_SOURCE_OPEN_PROPERTY:
        	strAct = "内容源打开属性";
        	break;
        case StatTracker.ACTION_SOURCE_REVIEW:
        	strAct = "内容源评价";
        	break;
        case StatTracker.ACTION_SOURCE_CLICK:
        	strAct = "点击内容源";
        	break;
        case StatTracker.ACTION_PAGE_TURN:
        	strAct = "翻页";
        	break;
        case StatTracker.ACTION_VOLUME_NAV:
        	strAct = "音量键导航";
        	break;
        case StatTracker.ACTION_VOLUME_NAV_ON:
        	strAct = "音量键导航开启";
        	break;
        case StatTracker.ACTION_VOLUME_NAV_OFF:
        	strAct = "音量键导航关闭";
        	break;
        case StatTracker.ACTION_SET_FONT_SIZE:
        	strAct = "设置文字大小";
        	break;
        case StatTracker.ACTION_MOBILE_OFFLINE_ON:
        	strAct = "允许移动网络离线下载开启";
        	break;
        case StatTracker.ACTION_MOBILE_OFFLINE_OFF:
        	strAct = "允许移动网络离线下载关闭";
        	break;
        case StatTracker.ACTION_OFFLINE_MANAGE:
        	strAct = "离线下载管理";
        	break;
        case StatTracker.ACTION_WIFI_OFFLINE_ON:
        	strAct = "wifi定时离线下载打开";
        	break;
        case StatTracker.ACTION_WIFI_OFFLINE_OFF:
        	strAct = "wifi定时离线下载关闭";
        	break;
        case StatTracker.ACTION_WIFI_OFFLINE_TIME:
        	strAct = "wifi离线下载时间设置";
        	break;
        case StatTracker.ACTION_OFFLINE_ALL_ON:
        	strAct = "离线下载全部打开";
        	break;
        case StatTracker.ACTION_OFFLINE_ALL_OFF:
        	strAct = "离线下载全部关闭";
        	break;
        case StatTracker.ACTION_SOURCE_OFFLINE:
        	strAct = "内容源离线下载";
        	break;
        case StatTracker.ACTION_SOURCE_CANCEL_OFFLINE:
        	strAct = "内容源取消离线下载";
        	break;
        case StatTracker.ACTION_SOURCE_OFFLINE_DOWNLOAD:
        	strAct = "内容源离线下载";
        	break;
        case StatTracker.ACTION_SOURCE_CANCEL_OFFLINE_DL:
        	strAct = "内容源取消离线下载";
        	break;
        case StatTracker.ACTION_ACCOUNT_LOGIN:
        	strAct = "帐号登录";
        	break;
        case StatTracker.ACTION_ACCOUNT_LOGOUT:
        	strAct = "帐号注销";
        	break;
        case StatTracker.ACTION_ACCOUNT_BIND:
        	strAct = "账号绑定";
        	break;
        case  StatTracker.ACTION_CLEAR_CACHE:
        	strAct = "清除缓存";
        	break;
        case  StatTracker.ACTION_CLEAR_OFFLINE:
        	strAct = "清除离线下载";
        	break;
        case  StatTracker.ACTION_AUTO_REFRESH_ON:
        	strAct = "自动刷新内容源开启";
        	break;
        case  StatTracker.ACTION_AUTO_REFRESH_OFF:
        	strAct = "自动刷新内容源关闭";
        	break;
        case  StatTracker.ACTION_CHECK_UPDATE:
        	strAct = "检查更新";
        	break;
        case  StatTracker.ACTION_USAGE_GUIDE:
        	strAct = "使用指引";
        	break;
        case  StatTracker.ACTION_FEEDBACK_OPINION:
        	strAct = "反馈意见";
        	break;
        case  StatTracker.ACTION_SUBMIT_FEEDBACK:
        	strAct = "提交";
        	break;
        case  StatTracker.ACTION_RATE:
        	strAct = "评分";
        	break;
        case	StatTracker.ACTION_SHARE:
        	strAct = "分享按钮";
        	break;
        case StatTracker.ACTION_COMMENT_BUTTON:
        	strAct = "评论按钮";
        	break;
        case StatTracker.ACTION_SEND_COMMENT:
        	strAct = "发表评论";
        	break;
        case StatTracker.ACTION_CANCEL_COMMENT_OP:
			strAct = "取消评论";
        	break;
        case StatTracker.ACTION_COLLECT:
			strAct = "收藏";
        	break;
        case StatTracker.ACTION_SELECT_TEXT:
			strAct = "选择文字";
        	break;
        case StatTracker.ACTION_COPY:
			strAct = "复制";
        	break;
        case StatTracker.ACTION_TRANSLATE:
			strAct = "文字翻译";
        	break;
        case StatTracker.ACTION_BODY_SEARCH:
			strAct = "正文搜索";
        	break;
        case StatTracker.ACTION_LIKE:
			strAct = "赞";
        	break;
        case StatTracker.ACTION_FONT_MENU:
			strAct = "字体大小菜单";
        	break;	
        case StatTracker.ACTION_VIEW_ORIGINAL:
			strAct = "查看原文";
        	break;	
        case StatTracker.ACTION_PAGE_FLIP:
			strAct = "翻页操作";
        	break;	
        case StatTracker.ACTION_FORWARD_WEIBO:
			strAct = "转发微博";
        	break;	
        case StatTracker.ACTION_UNBIND_WEIBO:
			strAct = "绑定微博取消按钮";
        	break;
        case StatTracker.ACTION_BIND_BUTTON:
        	strAct = "绑定帐号按钮";
        	break;
        case StatTracker.ACTION_FORWARD_CANCEL:
        	strAct = "转发微博弹窗的取消按钮";
        	break;
        case StatTracker.ACTION_FORWARD_TOGGLE:
            strAct = "转发微博弹窗单个微薄的开关";
            break;
        case StatTracker.ACTION_VIEW_FAVORITES_ARTICLE:
        	strAct = "查看收藏文章";
        	break;
        case StatTracker.ACTION_DELETE_FAVORITE:
        	strAct = "删除收藏";
        	break;
        case StatTracker.ACTION_IMAGE_SAVE:
        	strAct = "查看图片的保存图片按钮";
        	break;
        case StatTracker.ACTION_IMAGE_FORWARD:
        	strAct = "查看图片的转发图片按钮";
        	break;	
        case StatTracker.ACTION_IMAGE_SWIPE:
        	strAct = "查看图片的滑动切换图片操作";
        	break;	
        case StatTracker.ACTION_VIDEO_PLAY:
        	strAct = "查看视频的点击播放视频操作";
        	break;	
        case StatTracker.ACTION_FONT_SIZE:
        	strAct = "设置文字大小";
        	break;	
        case StatTracker.ACTION_COVER_SWIPE:
        	strAct = "封面滑动点击";
        	break;	
        case StatTracker.ACTION_COVER_BACK:
        	strAct = "返回封面操作";
        	break;	
        case StatTracker.ACTION_MESSAGE_LINK:
        	strAct = "消息链接点击";
        	break;	
		case ACTION_PUSH_OPEN:
			strAct = "push打开";
        	break;
		case ACTION_PUSH_ADD_SUBSCRIPTION:
			strAct = "push消息点击添加订阅";
        	break;
		case ACTION_PUSH_SHELF:
			strAct = "push消息点击放入书架";
        	break;
		case ACTION_PUSH_DETAIL:
			strAct = "push消息点击查看详情 ";
        	break;
		case ACTION_BOOK_COVER_CLICK:
			strAct = "书籍封面点击";
        	break;
		case ACTION_BOOK_CATALOG_CLICK:
			strAct = "书籍目录点击";
        	break;
		case ACTION_BOOK_PAGE_FLIP:
			strAct = "书籍正文翻页";
        	break;
		case ACTION_SOURCE_VIEW:
			strAct = "查看订阅源";
        	break;
		case ACTION_ARTICLE_VIEW:
			strAct = "查看文章";
        	break;
		case StatTracker.ACTION_NEW_BOOK_CATALOG:
			strAct = "新书籍目录点击";
			break;
		case StatTracker.ACTION_NEW_BOOK_PAGE_FLIP:
			strAct = "新书籍正文翻页";
			break;
		case  StatTracker.ACTION_LOGIN_MENU:
        	strAct = "登录（Menu）";
        	break;
		case  StatTracker.ACTION_OFFLINE_DOWNLOAD:
        	strAct = "离线下载";
        	break;
		case  StatTracker.ACTION_MY_PROFILE:
        	strAct = "我的资料";
        	break;
		case  StatTracker.ACTION_MY_FAVORITES:
        	strAct = "我的收藏";
        	break;
		case  StatTracker.ACTION_CONTENT_CENTER:
        	strAct = "内容中心";
        	break;
		case  StatTracker.ACTION_SETTINGS_MENU:
        	strAct = "设置";
        	break;
        default:
        	break;
		}
		return strAct;
	}
	
	/**
	 * Needs the label and keyName. With org.json, a null modifyStr removes the key, so the record
	 * then carries only action and curPage.
	 */
	private static void logTextEvent(String curPage, int action_id, String modifyStr){
    	if(!isEnabled(action_id)) return;
    	
		String strAct = StatTracker.actionLabel(action_id);
		String keyName = StatTracker.keyName(action_id);
		if(strAct != null && keyName != null){
            JSONObject extraContent = new JSONObject();
            try {
            	extraContent.put(keyName, modifyStr);
            } catch (JSONException e) {
            	e.printStackTrace();
	        }
	        StatTracker.sendAction(strAct, curPage, extraContent);
		}
    }
	
	/**
	 * Without a default, unlisted ids return null. Every path that writes a first value then drops
	 * the event.
	 */
	private static String keyName(int action_id){
		String str = null;
		switch(action_id){
		case StatTracker.ACTION_CATEGORY_CLICK:
			str = "categoryName";
			break;
		case StatTracker.ACTION_CATEGORY_BACK:
			str = "categoryName";
			break;
		case StatTracker.ACTION_SOURCE_UNSUBSCRIBE:
		case StatTracker.ACTION_SOURCE_OPEN_PROPERTY:
		case StatTracker.ACTION_SOURCE_LIKE_USERS:
		case StatTracker.ACTION_SOURCE_OPEN:
		case StatTracker.ACTION_SOURCE_REVIEW:
		case StatTracker.ACTION_SOURCE_CLICK:
		case StatTracker.ACTION_POST_COMMENT:
		case StatTracker.ACTION_CANCEL_COMMENT:
			str = "feedName";
			break;
	    case StatTracker.ACTION_LOGIN_SUCCESS:
	    	str = "account";
			break;
	    case StatTracker.ACTION_BIND_CLICK:
	    case StatTracker.ACTION_BIND_SUCCESS:
	    	str = "openPlatform";
			break;
	    case StatTracker.ACTION_SEARCH_SOURCE:
	    case StatTracker.ACTION_CUSTOM_SEARCH_SOURCE:
	    	str = "searchKeyword";
			break;
	    case StatTracker.ACTION_UNBIND:
	    	str = "openPlatform";
			break;
	    case StatTracker.ACTION_SUBMIT_FEEDBACK:
	    	str = "feedbackType";
			break;
		case StatTracker.ACTION_COLLECT:
        	str = "newsCollected";
			break;
		case StatTracker.ACTION_DELETE_FAVORITE:
        	str = "newsTitle";
			break;
		case StatTracker.ACTION_VIEW_FAVORITES_ARTICLE:
        	str = "newsTitle";
			break;
		case StatTracker.ACTION_SET_FONT_SIZE:
		case StatTracker.ACTION_FONT_SIZE:
			str = "fontSize";
			break;
        case StatTracker.ACTION_PAGE_REFRESH:
        	str = "from";
        	break;
        case StatTracker.ACTION_SOURCE_OFFLINE:
        case StatTracker.ACTION_SOURCE_CANCEL_OFFLINE:
        case StatTracker.ACTION_SOURCE_OFFLINE_DOWNLOAD:
        case StatTracker.ACTION_SOURCE_CANCEL_OFFLINE_DL:
        	str = "feedName";
        	break;
        case StatTracker.ACTION_WIFI_OFFLINE_TIME:
        	str = "wifiOfflineDownloadTime";
        	break;
        case StatTracker.ACTION_SOURCE_PROPERTY_VIEW:
        case StatTracker.ACTION_SOURCE_SUBSCRIBE:
        case StatTracker.ACTION_SOURCE_UNSUBSCRIBE_OP:
        	str = "feedName";
        	break;
        case StatTracker.ACTION_LIKE:
        case StatTracker.ACTION_SHARE:
        case StatTracker.ACTION_VIEW_ORIGINAL:
        case StatTracker.ACTION_PAGE_FLIP:
        case StatTracker.ACTION_LIST_ARTICLE_CLICK:
        	str = "newsTitle";
			break;
        case StatTracker.ACTION_FORWARD_WEIBO:
        	str = "from";
        	break;
        case StatTracker.ACTION_FORWARD_TOGGLE:
            str = "openPlatform";
        	break;
        case ACTION_BOOK_PAGE_FLIP:
        case ACTION_NEW_BOOK_PAGE_FLIP:
        	str = "feedId";
        	break;
        case ACTION_BOOK_CATALOG_CLICK:
        case ACTION_NEW_BOOK_CATALOG:
        	str = "feedId";
        	break;
        case ACTION_BOOK_COVER_CLICK:
        	str = "feedId";
        	break;
        case ACTION_ARTICLE_VIEW:
        	str = "feedId";
        	break;
        case ACTION_SOURCE_VIEW:
        	str = "feedId";
        	break;
        case ACTION_PUSH_OPEN:
        case ACTION_PUSH_ADD_SUBSCRIPTION:
        case ACTION_PUSH_SHELF:
        case ACTION_PUSH_DETAIL:
			str = "msgId";
			break;
		}
		return str;
	}
	
	/**
	 * Second key for an id. Returns null for most ids, and logPairEvent and logSwitchAction
	 * require it, so only the ids listed here can go through them.
	 */
	private static String valueKey(int action_id){
		String str = null;
		switch(action_id){
        case StatTracker.ACTION_LIST_ARTICLE_CLICK:
			str = "typesetting";
			break;
        case StatTracker.ACTION_SUBMIT_FEEDBACK:
			str = "content";
			break;
        case StatTracker.ACTION_FORWARD_WEIBO:
			str = "modifyContent";
			break;
        case StatTracker.ACTION_CUSTOM_SEARCH_SOURCE:
			str = "openPlatform";
			break;
        case StatTracker.ACTION_FORWARD_TOGGLE:
			str = "switchOn";
			break;
		case StatTracker.ACTION_COLLECT:
			str = "newsTitle";
			break;
        case StatTracker.ACTION_BOOK_PAGE_FLIP:
        case StatTracker.ACTION_NEW_BOOK_PAGE_FLIP:
			str = "curPage";
        	break;
        case StatTracker.ACTION_ARTICLE_VIEW:
        	str = "newsId";
        	break;
        case ACTION_BOOK_CATALOG_CLICK:
        case ACTION_NEW_BOOK_CATALOG:
        	str = "categoryName";
        	break;
        case StatTracker.ACTION_POST_COMMENT:
			str = "rank";
			break;
        case StatTracker.ACTION_SOURCE_LIKE_USERS:
			str = "from";
			break;
		}
		return str;
	}
	
	/**
	 * Key of the third value reported with an action.
	 * @param action_id
	 * @return the key, or null if the action has none
	 */
	private static String extraKey(int action_id){
		String str = null;
		switch(action_id){
		// logRankRating and logForwardAction are the only readers, each with its fixed id, and
		// both ids are listed here.
		case StatTracker.ACTION_POST_COMMENT:
			str = "content";
			break;
		case StatTracker.ACTION_FORWARD_WEIBO:
			str = "hasImage";
			break;
		}
		return str;
	}
	/**
	 * Maps ids -3 to -1 and 1 to 8 to display names. 0 and any other id give null, which makes
	 * logSourceAction and logSwitchAction send nothing.
	 */
	private static String sourceName(int feedId){
		String feedName = null;
		switch(feedId){
		case -2: 
			feedName = "Google Reader";
            break; 
                      
        case 3:
        	feedName = "新浪微博";
            break;
                
        case 1:
        	feedName = "网易微博";
            break;
            
        case 2:
        	feedName = "腾讯微博";
            break;
                
        case 4:
        	feedName = "搜狐微博";
            break;
                
        case 5:
        	feedName = "人人";
            break;

        case 7:
        	feedName = "开心网";
            break;

        case 8:
        	feedName = "QQ空间";
            break;

        case 6:
        	feedName = "豆瓣";
            break;
                
        case -1:
        	feedName = "有道笔记";
            break;
        case -3:
        	feedName = "有道阅读";
            break;
		}
		return feedName;
	}

}
