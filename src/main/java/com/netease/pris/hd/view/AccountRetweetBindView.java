/*
 * A layout that binds one external account for reposting. onFinishInflate finds the child views
 * and sets up the WebView. onAccountSelected then picks a flow by the account type code: 0 hands
 * back to the hosting activity, YOUDAO_READER inflates a name/password form sent to
 * PrisLoginManager, and other codes register bindCallbackListener with the matching account
 * service and show the waiting view. handleOauthCallback parses redirect URLs into tokens for
 * bindCallback. release drops the callbacks and destroys the WebView.
 */
package com.netease.pris.hd.view;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.activity.util.ToastUtil;
import com.netease.pris.hd.R;
import com.netease.pris.hd.activity.AccountManagerRetweetActivity;
import com.netease.pris.hd.activity.ActivityStack;
import com.netease.pris.hd.compose.FileInfo;
import com.netease.pris.provider.WeiboAccount;
import com.netease.pris.util.Utils;
import com.netease.auth.google.GoogleLoginManager;
import com.netease.auth.pris.PrisLoginManager;
import com.netease.note.core.MessageCallback;
import com.netease.note.core.RequestCallback;
import com.netease.oauth.callback.DoubanAccountManager;
import com.netease.kaixin.auth.KaixinService;
import com.netease.oauth.NeteaseAccountManager;
import com.netease.social.weibo.renren.RenrenAccountManager;
import com.netease.weibo.auth.SinaAccountManager;
import com.netease.qq.auth.SohuAccountManager;
import com.netease.qqweibo.oauth.QqService;
import com.netease.note.service.YdNoteService;

public class AccountRetweetBindView extends LinearLayout implements View.OnClickListener {

    private static final String TAG = "AccountRetweetBindView";

    private TextView titleView;

    private Button backButton;

    WebView webView;

    private View waitingView;

    /**
     * Id returned by an account service on registration; unregister must receive the same id, and
     * each new registration overwrites it.
     */
    private int requestId;

    Button cancelButton;

    EditText nameEdit;

    EditText passwordEdit;

    ImageView nameClearButton;

    ImageView passwordClearButton;

    private InputMethodManager inputMethodManager;

    Button bindButton;

    private FrameLayout loginContainer;

    private LayoutInflater layoutInflater;

    private View loginView;

    boolean bound;

    /**
     * Type code taken from the selected FileInfo's count; every switch here uses it to pick the
     * name, the service and the flow.
     */
    int accountType;

    /**
     * Handed to the account services on registration, and to YdNoteService by registerCallback.
     */
    private MessageCallback bindCallbackListener = new WeiboBindCallback(this);

    /**
     * Receives parsed OAuth results from handleOauthCallback, so it must be non-null before a
     * matching redirect is handled.
     */
    RequestCallback bindCallback;

    /**
     * Receives the result of PrisLoginManager.login for the form flow.
     */
    private MessageCallback loginCallback = new WeiboUnbindCallback(this);

    /**
     * Text watchers and focus listeners built with this view; bindLoginViews attaches them to the
     * form fields and release detaches them.
     */
    private TextWatcher passwordWatcher = new PasswordTextWatcher(this);

    OnFocusChangeListener nameFocusListener = new UsernameFocusListener(this);

    OnFocusChangeListener passwordFocusListener = new PasswordFocusListener(this);

    private TextWatcher nameWatcher = new LoginFormWatcher(this);

    Refreshable2 listener;

    Context context;

    public AccountRetweetBindView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
    }

    /**
     * Maps the type code to a display name. An unknown code leaves the resource id at 0, and
     * getString(0) then throws Resources.NotFoundException.
     */
    private String getWeiboTypeName(int accountType) {

        int resourceId = 0;
        switch (accountType) {
        case 1:
            resourceId = R.string.weibo_type_netease_name_text;
            break;
        case 2:
            resourceId = R.string.weibo_type_tencent_name_text;
            break;
        case 3:
            resourceId = R.string.weibo_type_sina_name_text;
            break;
        case 4:
            resourceId = R.string.weibo_type_sohu_name_text;
            break;

        case 5:
            resourceId = R.string.weibo_type_renren_name_text;
            break;
        case 6:
            resourceId = R.string.weibo_type_douban_name_text;
            break;

        case WeiboAccount.GOOGLE_READER_TYPE_CODE:
            resourceId = R.string.weibo_type_google_reader_name_text;
            break;
        case WeiboAccount.YOUDAO_READER_TYPE_CODE:
            resourceId = R.string.weibo_type_yd_reader_name_text;
            break;
        case WeiboAccount.YOUDAO_NOTE_TYPE_CODE:
            resourceId = R.string.weibo_type_yd_note_name_text;
            break;
        case 7:
            resourceId = R.string.weibo_type_kaixin_name_text;
            break;
        default:
            break;
        }

        return getContext().getString(resourceId);
    }

    /**
     * Wraps text in a centred h1 heading; the content is inserted as is, without escaping.
     */
    public static String wrapHtml(String content) {
        return "<h1><center>" + content + "</center></h1>";
    }

    /**
     * Exactly one of the waiting indicator and the WebView is visible afterwards, and the WebView
     * takes focus when shown.
     */
    void showWebView(boolean isShow) {
        if (isShow) {
            waitingView.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            webView.requestFocus();
        } else {
            waitingView.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        }
    }

    /**
     * 激活授权时的回调，得到授权码
     * 
     * @param url
     */
    final void handleOauthCallback(String url) {
        // Three redirect families are recognised by URL prefix. A null URL or any other prefix is
        // ignored, and bindCallback is not called.
        if (url != null) {
            if (url.startsWith("http://oauth-tool.example/callback")
                    || url.startsWith("http://app.publisher.example/oauth2callback")
                    || url.startsWith("http://reader.example/redirect_uri")) { // 如果是oauth2.0的回调方式
                String code = null;
                // The code runs from after "code=" to the next "&" or the end, so
                // "...?code=abc&state=x" gives "abc"; without "code=" a null code is still
                // reported.
                int pos = url.indexOf("code=");
                if (pos != -1) {
                    int startIndex = pos + "code=".length();
                    int endIndex = url.indexOf("&", startIndex);
                    if (endIndex != -1 && endIndex > startIndex) {
                        code = url.substring(startIndex, endIndex);
                    } else {
                        code = url.substring(startIndex);
                    }
                }
                bindCallback.onResponse(null, code, null);
            } else if (url.startsWith("prisblog://oauth_callback")
                    || url.startsWith("http://app.example")) { // 如果是oauth1.0的回调方式
                String result = null;
                if (url.startsWith("http://app.example")) {
                    // Skips the prefix plus one separator character, leaving the key=value pairs
                    // to split on "&".
                    result = url.substring(("http://app.example").length() + 1);
                } else {
                    result = url.substring(("prisblog://oauth_callback").length() + 1);
                }

                String[] tokenArray = result.split("&");
                String token = null;
                String verifier = null;
                for (int i = 0; i < tokenArray.length; i++) {
                    String perToken = tokenArray[i];
                    if (perToken.startsWith("oauth_token=")) {
                        // Pairs are matched by name and the value is taken after "="; if a name
                        // repeats, the last value wins, and missing pairs stay null.
                        token = perToken.substring("oauth_token".length() + 1);
                    } else if (perToken.startsWith("oauth_verifier=")) {
                        verifier = perToken.substring("oauth_verifier".length() + 1);
                    }
                }
                bindCallback.onResponse(token, verifier, null);
            } else if (url.startsWith("http://www.qq.com")
                    || url.startsWith("http://graph.renren.com/oauth/login_success.html")) {
                String token = null;
                // The access token is cut out the same way as the code above and reported alone.
                int pos = url.indexOf("access_token=");
                if (pos != -1) {
                    int startIndex = pos + "access_token=".length();
                    int endIndex = url.indexOf("&", startIndex);
                    if (endIndex != -1 && endIndex > startIndex) {
                        token = url.substring(startIndex, endIndex);
                    } else {
                        token = url.substring(startIndex);
                    }
                }

                bindCallback.onResponse(token, null, null);
            }
        }
    }

    final boolean isValidName(String nameText) {
        // A name is valid only when it is non-empty and Utils.isEmail accepts it.
        return !TextUtils.isEmpty(nameText) && Utils.isEmail(nameText);
    }

    final boolean isNotEmpty(String text) {
        return !TextUtils.isEmpty(text);
    }

    private void bindViews() {
        waitingView = findViewById(R.id.waiting_container);
        webView = (WebView) findViewById(R.id.bind_webview);
        backButton = (Button) findViewById(R.id.bind_back);
        titleView = (TextView) findViewById(R.id.bind_title);
        loginContainer = (FrameLayout) findViewById(R.id.youdao_login_layout);
    }

    private void setupWebView() {
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setWebViewClient(new RetweetBindWebViewClient(this));
        webView.getSettings().setJavaScriptEnabled(true);

        // The back button has its own BindViewClickListener; this view's onClick handles only the
        // form controls.
        backButton.setOnClickListener(new BindViewClickListener(this));
    }

    /**
     * Stores the id returned by the service for the current type. YOUDAO_READER has no case
     * because it uses the password form, and an unmatched type leaves requestId unchanged.
     */
    private void registerAccountListener() {
        switch (accountType) {
        case 1:
            requestId = NeteaseAccountManager.getInstance().register(bindCallbackListener);
            break;
        case 2:
            requestId = QqService.getInstance().login(bindCallbackListener);
            break;
        case 3:
            requestId = SinaAccountManager.getInstance().register(bindCallbackListener);
            break;
        case 4:
            requestId = SohuAccountManager.getInstance().register(bindCallbackListener);
            break;
        case 5:
            requestId = RenrenAccountManager.getInstance().register(bindCallbackListener);
            break;
        case 6:
            requestId = DoubanAccountManager.getInstance().register(bindCallbackListener);
            break;
        case WeiboAccount.GOOGLE_READER_TYPE_CODE:
            requestId = GoogleLoginManager.getInstance().login(bindCallbackListener);
            break;

        case WeiboAccount.YOUDAO_NOTE_TYPE_CODE:
            requestId = YdNoteService.getInstance().register(bindCallbackListener);
            break;
        case 7:
            requestId = KaixinService.getInstance().login(bindCallbackListener);
            break;
        default:
            break;
        }
    }

    /**
     * Picks the service by accountType, so the type must still match the one used at registration
     * for requestId to be released there.
     */
    final void unregisterAccountListener() {
        switch (accountType) {
        case 1:
            NeteaseAccountManager.getInstance().unregister(requestId);
            break;
        case 2:
            QqService.getInstance().unregister(requestId);
            break;
        case 3:
            SinaAccountManager.getInstance().unregister(requestId);
            break;
        case 4:
            SohuAccountManager.getInstance().unregister(requestId);
            break;
        case 5:
            RenrenAccountManager.getInstance().unregister(requestId);
            break;
        case 6:
            DoubanAccountManager.getInstance().unregister(requestId);
            break;

        case WeiboAccount.GOOGLE_READER_TYPE_CODE:
            GoogleLoginManager.getInstance().unregister(requestId);
            break;
        case WeiboAccount.YOUDAO_NOTE_TYPE_CODE:
            YdNoteService.getInstance().unregister(requestId);
            break;
        case 7:
            KaixinService.getInstance().unregister(requestId);
            break;
        default:
            break;
        }
    }

    /**
     * Acts only when the top activity is AccountManagerRetweetActivity: mode 0 calls onInfoBack,
     * mode 1 calls resetToHome, and other modes do nothing.
     */
    final void refreshActivity() {
        Activity activity = ActivityStack.getInstance().top();
        if (activity instanceof AccountManagerRetweetActivity) {
            AccountManagerRetweetActivity retweetActivity = (AccountManagerRetweetActivity) activity;
            if (retweetActivity.mode == 0) {
                retweetActivity.onInfoBack();
            } else if (retweetActivity.mode == 1) {
                retweetActivity.resetToHome();
            }
        }
    }

    /**
     * Requires loginView to be inflated. Bind and cancel start disabled and non-clickable; nothing
     * in this method enables them.
     */
    private void bindLoginViews() {
        nameEdit = (EditText) loginView.findViewById(R.id.ui_login_name);
        passwordEdit = (EditText) loginView.findViewById(R.id.ui_login_password);
        bindButton = (Button) loginView.findViewById(R.id.bind_btn);
        cancelButton = (Button) loginView.findViewById(R.id.cancel_btn);
        nameClearButton = (ImageView) loginView.findViewById(R.id.name_button_delete);
        passwordClearButton = (ImageView) loginView.findViewById(R.id.pw_button_delete);

        nameEdit.addTextChangedListener(nameWatcher);
        nameEdit.setOnFocusChangeListener(nameFocusListener);

        passwordEdit.addTextChangedListener(passwordWatcher);
        passwordEdit.setOnFocusChangeListener(passwordFocusListener);

        bindButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        nameClearButton.setOnClickListener(this);
        passwordClearButton.setOnClickListener(this);

        bindButton.setClickable(false);
        bindButton.setEnabled(false);

        cancelButton.setClickable(false);
        cancelButton.setEnabled(false);

        // The input method manager is fetched only here, so onBindClicked hides the keyboard only
        // after a form has been shown.
        inputMethodManager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        nameEdit.requestFocus();
    }

    private void submitLogin() {
        // Both fields must hold text; otherwise a toast asks for input and nothing is sent.
        if (nameEdit.length() > 0 && passwordEdit.length() > 0) {
            String userName = nameEdit.getEditableText().toString();
            String userPassword = passwordEdit.getEditableText().toString();

            PrisLoginManager.getInstance().login(userName, userPassword, loginCallback);

        } else {
            ToastUtil.showToast(context, "Input Name or Password");
        }
    }

    @Override
    public void onClick(View view) {
        // Only the two clear icons and the bind and cancel buttons route here; cancel leaves the
        // form through onBindClicked.
        switch (view.getId()) {
        case R.id.name_button_delete:
            clearName(view);
            break;
        case R.id.pw_button_delete:
            clearPassword(view);
            break;
        case R.id.bind_btn:
            submitLogin();
            break;
        case R.id.cancel_btn:
            onBindClicked();
            break;
        }
    }

    @Override
    protected void onFinishInflate() {
        // Looking up children needs them inflated, so this must finish before any method touches
        // titleView, webView, backButton or loginContainer.
        bindViews();
        setupWebView();

        super.onFinishInflate();
    }

    /**
     * Registers with YdNoteService whatever accountType is, overwriting requestId;
     * unregisterCallback releases that same id.
     */
    public void registerCallback() {
        // 注册回调监听器
        requestId = YdNoteService.getInstance().register(bindCallbackListener);
    }

    public void clearName(View view) {
        if (nameEdit != null) {
            nameEdit.setText("");
        }
    }

    public void onAccountSelected(FileInfo accountInfo) {
        accountType = accountInfo.count;
        // Type 0 means no account was chosen: a toast is shown and the hosting activity is
        // refreshed.
        if (this.accountType == 0) {
            ToastUtil.showToast(getContext(), R.string.please_select_one_weibo_account_first);
            refreshActivity();
        } else if (this.accountType == WeiboAccount.YOUDAO_READER_TYPE_CODE) {
            showLoginForm();
            titleView.setText(getContext().getString(R.string.bound_account_format_text,
                    getWeiboTypeName(this.accountType)));
            showWebView(false);
        } else { // 第三方账号
            // Clearing the history and the current page keeps an earlier page from showing. The
            // waiting view stays up until showWebView(true) is called.
            webView.clearHistory();
            webView.clearView();
            loginContainer.setVisibility(View.GONE);
            titleView.setText(getContext().getString(R.string.bound_account_format_text,
                    getWeiboTypeName(this.accountType)));
            showWebView(false);

            registerAccountListener(); // 注册授权认证监听器
        }
    }

    public void setListener(Refreshable2 listener) {
        this.listener = listener;
    }

    public void unregisterCallback() {
        // 解除绑定回调监听器
        YdNoteService.getInstance().unregister(requestId);
    }

    public void clearPassword(View view) {
        if (passwordEdit != null) {
            passwordEdit.setText("");
        }
    }

    public void showError(String errorMessage) {
        // Besides showing the message in the title, marks bound and switches the back button to
        // the cancel selector.
        bound = true;
        titleView.setText(errorMessage);
        backButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_quxiao_selector));
    }

    public void showLoginForm() {
        // Inflates a fresh form on each call, replaces any earlier one in the container, then
        // rebinds the fields and listeners to the new views.
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        loginView = layoutInflater.inflate(R.layout.youdao_reader_binder_layout, null);
        loginContainer.setVisibility(View.VISIBLE);
        loginContainer.removeAllViews();
        loginContainer.addView(loginView);
        bindLoginViews();
    }

    protected void onBindClicked() {
        Log.v(TAG, "onBindWeibo");
        // nameEdit and passwordEdit are set whenever inputMethodManager is, since both come from
        // bindLoginViews. The keyboard is hidden for each field's window before the form is
        // removed.
        if (inputMethodManager != null) {
            nameEdit.clearFocus();
            passwordEdit.clearFocus();
            IBinder nameToken = nameEdit.getWindowToken();
            inputMethodManager.hideSoftInputFromWindow(nameToken, 0);
            IBinder passwordToken = passwordEdit.getWindowToken();
            inputMethodManager.hideSoftInputFromWindow(passwordToken, 0);
        }

        loginContainer.removeAllViews();

        refreshActivity();
    }

    /**
     * Drops the callback references and destroys the WebView, but does not unregister from the
     * account services, so unregisterAccountListener or unregisterCallback should run first while
     * a registration is live. Later calls that touch webView throw NullPointerException.
     */
    public void release() {

        loginCallback = null;
        bindCallbackListener = null;
        listener = null;
        if (webView != null) {

            webView.destroy();
            webView = null;
        }

        if (passwordEdit != null) {
            // Detaching uses the same watcher objects, so it must happen before the fields are set
            // to null below.
            passwordEdit.removeTextChangedListener(passwordWatcher);
            passwordEdit.setOnFocusChangeListener(null);
            passwordEdit = null;
        }

        if (nameEdit != null) {
            nameEdit.removeTextChangedListener(nameWatcher);
            nameEdit.setOnFocusChangeListener(null);
            nameEdit = null;
        }

        nameFocusListener = null;
        passwordFocusListener = null;
        passwordWatcher = null;
        nameWatcher = null;

        bindCallback = null;
    }

}
