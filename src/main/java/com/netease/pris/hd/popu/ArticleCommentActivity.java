/*
 * Popup activity for writing a comment on an article. Article details arrive as intent extras
 * built by createArguments. submitComment reads the bound accounts from WeiboAccountStore into
 * channelMap, posts the comment, and optionally asks for a retweet. shareComment later uses the
 * same channelMap to post a share text to each bound channel. The ids of the comment and retweet
 * requests are kept so that the registered PrisCallback can recognise its responses. A back press
 * with unsent text asks for confirmation before leaving.
 */
package com.netease.pris.hd.popu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.activity.util.ToastUtil;
import com.netease.note.core.MessageCallback;
import com.netease.oauth.NeteaseAccountManager;
import com.netease.oauth.callback.DoubanAccountManager;
import com.netease.social.weibo.renren.RenrenAccountManager;
import com.netease.weibo.auth.SinaAccountManager;
import com.netease.qqweibo.oauth.QqService;
import com.netease.kaixin.auth.KaixinService;
import com.netease.qq.auth.SohuAccountManager;
import com.netease.pris.PrisCallback;
import com.netease.pris.SubscribeManager;
import com.netease.pris.atom.FeedType;
import com.netease.pris.storage.WeiboAccountStore;
import com.netease.pris.util.ShareText;
import com.netease.pris.hd.R;
import com.netease.pris.hd.activity.ActivityStack;
import com.netease.pris.hd.activity.BaseActivity;

import java.util.Hashtable;

public class ArticleCommentActivity extends BaseActivity {
    public static final String EXTRA_CTYPE = "extra_ctype";

    public static final String EXTRA_TITLE = "extra_title";

    public static final String EXTRA_SRC_NAME = "extra_src_name";

    public static final String EXTRA_ARTICLE_URL = "extra_article_url";

    public static final String EXTRA_ACCESS_HREF = "extra_access_herf";

    public static final String EXTRA_ID = "extra_id";

    public static final String EXTRA_IS_BLOG = "extra_is_blog";
    
    TextView cancelButton;

    TextView sendButton;

    TextView remainText;

    EditText contentEdit;

    View retweetLayout;

    CheckBox retweetCheck;

    /**
     * Stays -1 until submitComment posts a comment. After that it holds the id returned by
     * postComment.
     */
    int requestId = -1;

    /**
     * Stays -1 unless a retweet was requested during submit.
     */
    int retweetId = -1;
    
    String articleTitle;
    
    String sourceName;
    
    String articleUrl;
    
    String accessHref;
    
    private FeedType articleType = FeedType.Normal;

    /**
     * Filled by submitComment from the account cursor: an integer channel key maps to the account
     * string passed to that channel's share call.
     */
    Hashtable channelMap = new Hashtable();

    /**
     * isBlogArticle is unboxed by putBoolean, so it must not be null. feedType must name a
     * FeedType constant, because submitComment passes it to FeedType.valueOf.
     */
    public static Bundle createArguments(String feedType, String title, String sourceName, String articleUrl, String accessHref, String id, Boolean isBlogArticle) {
        Bundle args = new Bundle();
        args.putString(EXTRA_CTYPE, feedType);
        args.putString(EXTRA_TITLE, title);
        args.putString(EXTRA_SRC_NAME, sourceName);
        args.putString(EXTRA_ARTICLE_URL, articleUrl);
        args.putString(EXTRA_ACCESS_HREF, accessHref);
        args.putString(EXTRA_ID, id);
        args.putBoolean(EXTRA_IS_BLOG, isBlogArticle);
        return args;
    }

    private void initViews() {
        cancelButton = (TextView) findViewById(R.id.cancel_comment);
        sendButton = (TextView) findViewById(R.id.send_comment);
        // Starts disabled; it can only be enabled by code outside this method.
        sendButton.setEnabled(false);
        remainText = (TextView) findViewById(R.id.input_remain);
        // Shows a remaining count of 500 before anything is typed.
        remainText.setText(getResources().getString(R.string.comment_input_remain,
                Integer.valueOf(500)));
        contentEdit = (EditText) findViewById(R.id.comment_content);
        retweetLayout = findViewById(R.id.with_reteet);
        // The retweet option is shown only for blog articles; other articles hide it with GONE.
        if (this.getIntent().getBooleanExtra(EXTRA_IS_BLOG, false)) {
            retweetLayout.setVisibility(View.VISIBLE);
        } else {
            retweetLayout.setVisibility(View.GONE);
        }
        retweetCheck = (CheckBox) findViewById(R.id.sel_retweet);
    }

    /**
     * Builds the share text and posts it to each channel in channelMap. Each post gets the same
     * shareListener.
     */
    void shareComment(String shortText, String longText) {
    	articleTitle = this.getIntent().getStringExtra(EXTRA_TITLE);
    	sourceName = this.getIntent().getStringExtra(EXTRA_SRC_NAME);
    	articleUrl = this.getIntent().getStringExtra(EXTRA_ARTICLE_URL);
    	String shareLocalText;
    	// A null source name selects the favourite-article text form. Otherwise the source name is
    	// included.
    	if (sourceName == null) {
    		shareLocalText = ShareText.getFavoriteArticleCommentText(contentEdit.getText().toString(), articleTitle);
    			}else {
    				shareLocalText = ShareText.getArticleCommentShareText(contentEdit.getText()
        			.toString(), articleTitle, sourceName);
    	}
    	
    	// A null piece is replaced by an empty string before formatting, so a missing short or
    	// long text never appears as the word null.
    	String neteaseContent = this.getString(R.string.web_format_text, shareLocalText == null ? "" : shareLocalText, shortText == null ? "" : shortText);
    	String otherContent = this.getString(R.string.web_format_text, shareLocalText == null ? "" : shareLocalText, longText == null ? "" : longText);

        // Keys are the channel indexes of the bound weibo accounts
        if (channelMap.containsKey(Integer.valueOf(1))) {
            // Key 1 is the only channel posted with neteaseContent, built from shortText. Every
            // other key below is posted with otherContent, built from longText.
            NeteaseAccountManager.getInstance().shareMessage(
                    (String) channelMap.get(Integer.valueOf(1)),
                    neteaseContent, null, null ,null , null, shareListener);
        }
        
        // The checks are independent, so a user with accounts under keys 3 and 5 gets two posts,
        // one from each block.
        if (channelMap.containsKey(Integer.valueOf(3))) {
            SinaAccountManager.getInstance().shareMessage(
                    (String) channelMap.get(Integer.valueOf(3)),
                    otherContent, null, null, null, shareListener);
        }

        if (channelMap.containsKey(Integer.valueOf(2))) {
            QqService.getInstance().publish(
                    (String) channelMap.get(Integer.valueOf(2)),
                    otherContent, null, null, null,
                    shareListener);
        }

        if (channelMap.containsKey(Integer.valueOf(4))) {
            SohuAccountManager.getInstance()
                    .shareMessage(
                            (String) channelMap.get(Integer
                                    .valueOf(4)),
                                    otherContent, null,
                                    shareListener);
        }

        if (channelMap.containsKey(Integer.valueOf(5))) {
            RenrenAccountManager.getInstance().shareMessage(
                    (String) channelMap.get(Integer.valueOf(5)),
                    otherContent, null, shareListener);
        }

        if (channelMap.containsKey(Integer.valueOf(6))) {
            DoubanAccountManager.getInstance().shareMessage(
                    (String) channelMap.get(Integer.valueOf(6)),
                    otherContent, null, shareListener);
        }

        if (channelMap.containsKey(Integer.valueOf(7))) {
            KaixinService.getInstance().publish(
                    (String) channelMap.get(Integer.valueOf(7)),
                    otherContent, null, null ,null, null,null,null,null, null, shareListener);
        }
    }

    MessageCallback shareListener = new CommentEmptyListener(this);

    private void bindListeners() {
        cancelButton.setOnClickListener(clickListener);
        sendButton.setOnClickListener(clickListener);
        contentEdit.addTextChangedListener(textWatcher);
    }

    TextWatcher textWatcher = new CommentTextWatcher(this);

    View.OnClickListener clickListener = new CommentButtonListener(this);

    /**
     * Validates the input, loads the bound accounts, posts the comment and, when the retweet box
     * is checked, requests a retweet. Error cases only show a toast and send nothing.
     */
    final void submitComment() {
        String href = getIntent().getStringExtra(EXTRA_ACCESS_HREF);
        String id = getIntent().getStringExtra(EXTRA_ID);
        articleUrl = getIntent().getStringExtra(EXTRA_ARTICLE_URL);
        // Enum.valueOf throws if the extra is null or not a FeedType constant name. This happens
        // before the validation branches below.
        articleType = FeedType.valueOf(getIntent().getStringExtra(EXTRA_CTYPE));
        // A missing access href fails first, so even a non-empty comment is not sent without it.
        if (TextUtils.isEmpty(href)) {
            ToastUtil.showToast(this, getString(R.string.comment_fail));
        } else if (TextUtils.isEmpty(contentEdit.getText().toString().trim())){
            ToastUtil.showToast(this, getString(R.string.no_comment_content));
        }else {
            Cursor cursor = WeiboAccountStore.queryWeiboAccounts(this);
            if (cursor.moveToFirst()) {
                do {
                    // Column 4 gives the integer channel key and column 2 the account string. Keys
                    // are put without clearing the map first, so entries from an earlier submit
                    // remain.
                    channelMap.put(cursor.getInt(4),
                            cursor.getString(2));
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }

            // The returned id lets commentListener match the server response to this post.
            requestId = SubscribeManager.getInstance().postComment(href, id,
                    contentEdit.getText().toString());
            if (retweetCheck.isChecked()) {
                // Normal feeds retweet by article id. Other types retweet by article URL, and only
                // when that URL is non-empty.
                if (articleType == FeedType.Normal) {
                    // The first flag is true when key 1 is bound. The second flag is false only
                    // when key 1 is the sole bound key. Example: keys {1, 3} give (true, true);
                    // {1} gives (true, false); {3} gives (false, true).
                    if (channelMap.containsKey(1)) {
                        if (channelMap.size() > 1) {
                            retweetId = SubscribeManager.getInstance().retweetById(id, true, true);
                        } else {
                            retweetId = SubscribeManager.getInstance().retweetById(id, true, false);
                        }
                    } else {
                        retweetId = SubscribeManager.getInstance().retweetById(id, false, true);
                    }
                } else if (!TextUtils.isEmpty(articleUrl)) {
                    if (channelMap.containsKey(1)) {
                        if (channelMap.size() > 1) {
                            retweetId = SubscribeManager.getInstance().retweetByUrl(articleUrl, true, true);
                        } else {
                            retweetId = SubscribeManager.getInstance().retweetByUrl(articleUrl, true, false);
                        }
                    } else {
                        retweetId = SubscribeManager.getInstance().retweetByUrl(articleUrl, false, true);
                    }
                }
            } 
        }
    }

    /**
     * Registered with SubscribeManager in onCreate. It is removed, given onSecondaryEvent and set
     * to null in onDestroy.
     */
    PrisCallback commentListener = new CommentCallback(this);

    /**
     * Confirmation dialog for leaving with unsent text. Yes finishes the top activity; No only
     * cancels the dialog.
     */
    final Dialog createExitDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.no_net_notes);
        builder.setMessage(getString(R.string.comment_un_submitted));
        builder.setCancelable(true);
        builder.setPositiveButton(getString(R.string.yes), new ExitConfirmListener(this));
        builder.setNegativeButton(getString(R.string.no), new CancelDialogListener(this));
        return builder.create();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.article_comment);
        // register listener
        SubscribeManager.getInstance().addListener(commentListener);
        // Views must be found before listeners are bound, because bindListeners uses the fields
        // set here.
        initViews();
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistered before the callback is nulled, so SubscribeManager is never left holding a
        // listener this activity has cleared.
        SubscribeManager.getInstance().removeListener(commentListener);
        // The null check keeps a repeated onDestroy from calling onSecondaryEvent on a cleared
        // field.
        if (commentListener != null) {
            commentListener.onSecondaryEvent();
            commentListener = null;
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        boolean ret = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Non-blank text triggers the confirmation dialog. Otherwise the activity closes
                // immediately with a slide-down exit animation. Either way the key is consumed
                // because ret stays true.
                if (!TextUtils.isEmpty(contentEdit.getText().toString().trim())) {
                    createExitDialog().show();
                } else {
                    ActivityStack.getInstance().finishTop();
                    overridePendingTransition(0, R.anim.popu_top_to_bottom);
                }
                break;
            default:
                ret = super.onKeyDown(keyCode, event);
                break;
        }
        return ret;
    }
}
