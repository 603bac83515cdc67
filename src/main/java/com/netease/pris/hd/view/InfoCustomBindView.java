/*
 * Hosts an in-page web login that binds a chosen social account, picked by an integer bind type,
 * and turns the login page's redirect URL into token values. bind() stores the pager page and
 * type, then builds a header view and starts that provider's login with loginCallback, keeping the
 * returned request id. handleCallbackUrl() parses the redirect and passes the token, code or
 * verifier to bindHandler. The header pushed onto the page's view stack is popped again in
 * onBackPressed(), and onPageReset() drops the context, callback and WebView.
 */
package com.netease.pris.hd.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.framework.ui.view.ViewpagerBaseView;
import com.netease.framework.ui.viewpager.BasePage;
import com.netease.pris.hd.R;
import com.netease.pris.provider.WeiboAccount;
import com.netease.pris.util.ResourceUtils;
import com.netease.auth.google.GoogleLoginManager;
import com.netease.note.core.MessageCallback;
import com.netease.note.core.RequestCallback;
import com.netease.oauth.callback.DoubanAccountManager;
import com.netease.oauth.NeteaseAccountManager;
import com.netease.kaixin.auth.KaixinService;
import com.netease.qqweibo.oauth.QqService;
import com.netease.social.weibo.renren.RenrenAccountManager;
import com.netease.weibo.auth.SinaAccountManager;
import com.netease.qq.auth.SohuAccountManager;

public class InfoCustomBindView extends ViewpagerBaseView {
    /**
     * Fixed at true; nothing in this class reads it.
     */
    public static final boolean DEBUG = true;
    WebView webView;
    public static final String TAG = InfoCustomBindView.class.getSimpleName();
    /**
     * Id returned by the provider's login call; -1 means no request started or the page was reset.
     */
    int requestId = -1;
    private LayoutInflater inflater;
    Context pageContext;
    IndexListener listener;
    /**
     * Receives the result of whichever provider login startBind() starts; it is set to null in
     * onPageReset().
     */
    private MessageCallback loginCallback = new InfoBindCallback(this);

    /**
     * Provider code set by bind(); 0 means none was chosen, and setupTitleBar() then does nothing.
     */
    protected int bindType;

    private LinearLayout waitLayout;

    public InfoCustomBindView(Context context) {
        this(context, null);
    }

    public InfoCustomBindView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.pageContext = context;
        this.inflater = (LayoutInflater) this.pageContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    void handleCallbackUrl(String callbackUrl) {
        int oauthTokenIndex = -1;
        int oauthTokenLength = -1;
        int callbackParamsEndIndex = -1;
        String[] callbackParamsSplitResults = null;
        String callbackParamString = "";
        String param = "";
        String oauthTokenParam = "";
        String oauthTokenValue = "";
        String oathVerifierValue = "";

        if (callbackUrl == null)
            return;

        // OAuth 2 callback carrying an authorization code
        if (callbackUrl.startsWith("http://oauth-tool.example/callback")
                || callbackUrl.startsWith("http://app.example/oauth2callback")
                || callbackUrl.startsWith("http://reader.example/redirect_uri")) {
            oauthTokenParam = "code=";
            oauthTokenIndex = callbackUrl.indexOf(oauthTokenParam);
            oauthTokenValue = null;
            if (oauthTokenIndex != -1) {
                oauthTokenLength = oauthTokenParam.length();
                callbackParamsEndIndex = callbackUrl.indexOf("&", oauthTokenIndex + oauthTokenLength);
                // The value is cut at '&' only when at least one character lies between "code="
                // and that '&'; otherwise everything after "code=" to the end of the URL is taken.
                if (callbackParamsEndIndex != -1 && callbackParamsEndIndex > oauthTokenIndex + oauthTokenLength) {
                    oauthTokenValue = callbackUrl.substring(oauthTokenIndex + oauthTokenLength, callbackParamsEndIndex);
                } else {
                    oauthTokenValue = callbackUrl.substring(oauthTokenIndex + oauthTokenLength);
                }
            }
            // Passes the code in the second slot and null for the token. If "code=" is missing,
            // null is passed.
            this.bindHandler.onResponse(null, oauthTokenValue, null);
        } else if (callbackUrl.startsWith("http://www.qq.com") || callbackUrl.startsWith("http://graph.renren.com/oauth/login_success.html")) {
            // implicit grant: the access token comes directly in the URL
            oauthTokenParam = "access_token=";
            oauthTokenIndex = callbackUrl.indexOf(oauthTokenParam);
            oauthTokenValue = null;
            if (oauthTokenIndex != -1) {
                oauthTokenLength = oauthTokenParam.length();
                callbackParamsEndIndex = callbackUrl.indexOf("&", oauthTokenIndex + oauthTokenLength);
                if (callbackParamsEndIndex != -1 && callbackParamsEndIndex > oauthTokenIndex + oauthTokenLength) {
                    oauthTokenValue = callbackUrl.substring(oauthTokenIndex + oauthTokenLength, callbackParamsEndIndex);
                } else {
                    oauthTokenValue = callbackUrl.substring(oauthTokenIndex + oauthTokenLength);
                }
            }
            // Passes the token in the first slot; if "access_token=" is absent, null is passed.
            this.bindHandler.onResponse(oauthTokenValue, null, null);
        } else if (callbackUrl.startsWith("prisblog://oauth_callback") || callbackUrl.startsWith("http://app.example")) {
            // OAuth 1 callback carrying token and verifier
            if (callbackUrl.startsWith("http://app.example"))
                callbackParamString = callbackUrl.substring("http://app.example".length() + 1);
            else
                callbackParamString = callbackUrl.substring("prisblog://oauth_callback".length() + 1);
            callbackParamsSplitResults = callbackParamString.split("&");

            oauthTokenValue = null;
            oathVerifierValue = null;
            // Parameters may come in any order. A repeated key keeps its last value, and an absent
            // key stays null.
            for (int i = 0; i < callbackParamsSplitResults.length; i++) {
                param = callbackParamsSplitResults[i];
                if (param.startsWith("oauth_token=")) {
                    oauthTokenValue = param.substring("oauth_token".length() + 1);
                } else if (param.startsWith("oauth_verifier=")) {
                    oathVerifierValue = param.substring("oauth_verifier".length() + 1);
                }
            }
            this.bindHandler.onResponse(oauthTokenValue, oathVerifierValue, null);
        }

    }

    /**
     * The spinner and the WebView are set on their own, so both, either or neither can show. Focus
     * goes to the WebView only when it is shown.
     */
    void showWebView(boolean showWaitView, boolean showWebView) {
        this.waitLayout.setVisibility(showWaitView ? VISIBLE : GONE);
        if (showWebView) {
            this.webView.setVisibility(VISIBLE);
            this.webView.requestFocus();
        } else
            this.webView.setVisibility(GONE);
    }

    /**
     * Returns early without a context, a bind type or a page. The second title line is a
     * provider-specific string, and it stays empty for an unknown type.
     */
    private void setupTitleBar() {
        if (this.pageContext == null || this.bindType == 0 || this.pagerData == null)
            return;
        String left_title_text = "";
        if (bindType == 1)
            left_title_text = this.pageContext.getResources().getString(ResourceUtils.getStringId(pageContext, "info_custom_bind_netease"));
        else if (bindType == 3)
            left_title_text = this.pageContext.getResources().getString(ResourceUtils.getStringId(pageContext, "info_custom_bind_sina"));
        else if (bindType == 4)
            left_title_text = this.pageContext.getResources().getString(ResourceUtils.getStringId(pageContext, "info_custom_bind"));
        else if (bindType == 2)
            left_title_text = this.pageContext.getResources().getString(ResourceUtils.getStringId(pageContext, "info_custom_bind"));
        else if (bindType == 5)
            left_title_text = this.pageContext.getResources().getString(ResourceUtils.getStringId(pageContext, "info_custom_bind"));
        else if (bindType == 6)
            left_title_text = this.pageContext.getResources().getString(ResourceUtils.getStringId(pageContext, "info_custom_bind"));
        else if (bindType == 7) {
            left_title_text = this.pageContext.getResources().getString(ResourceUtils.getStringId(pageContext, "info_custom_bind"));
        } else if (bindType == WeiboAccount.GOOGLE_READER_TYPE_CODE) {
            left_title_text = this.pageContext.getResources().getString(ResourceUtils.getStringId(pageContext, "info_custom_bind_greader"));
        }

        LayoutInflater inflater = (LayoutInflater) this.pageContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(ResourceUtils.getLayoutId(this.pageContext, "bookstore_hd_title"), null);// 绑定微博账户
        View titleButtonLeft = ResourceUtils.findViewByName(this.pageContext, "left", view);
        titleButtonLeft.setOnClickListener(new InfoBindClickListener(this));

        TextView title1 = (TextView) ResourceUtils.findViewByName(this.pageContext, "textView1", view);
        title1.setText(ResourceUtils.getStringId(pageContext, "mall_left_title_for_infostore_text"));

        TextView title2 = (TextView) ResourceUtils.findViewByName(this.pageContext, "textView2", view);
        title2.setText(left_title_text);

        View buttonRight = ResourceUtils.findViewByName(this.pageContext, "button2", view);
        buttonRight.setVisibility(View.INVISIBLE);// 不显示
        ResourceUtils.findViewByName(this.pageContext, "view2", view).setVisibility(View.INVISIBLE);

        // Shown as the host's header and pushed on the page's stack, so onBackPressed() can pop it
        // and restore the header beneath.
        this.pagerData.getHost().setHeaderView(view);
        this.pagerData.pushView(view);
    }

    /**
     * Starts exactly one provider login for the current bindType. An unknown type leaves requestId
     * unchanged.
     */
    private void startBind() {
        Log.v(TAG, "startBind!");
        if (bindType == 1) {
            this.requestId = NeteaseAccountManager.getInstance().login(loginCallback);
        } else if (bindType == 3) {
            this.requestId = SinaAccountManager.getInstance().login(loginCallback);
        } else if (bindType == 4) {
            this.requestId = SohuAccountManager.getInstance().login(loginCallback);
        } else if (bindType == 2) {
            this.requestId = QqService.getInstance().login(loginCallback);
        } else if (bindType == 5) {
            this.requestId = RenrenAccountManager.getInstance().login(loginCallback);
        } else if (bindType == 6) {
            this.requestId = DoubanAccountManager.getInstance().login(loginCallback);
        } else if (bindType == 7) {
            this.requestId = KaixinService.getInstance().login(loginCallback);
        } else if (bindType == WeiboAccount.GOOGLE_READER_TYPE_CODE) {
            this.requestId = GoogleLoginManager.getInstance().login(this.loginCallback);
        }
    }

    /**
     * After this, setupTitleBar() returns early because pageContext is null, and startBind() would
     * pass a null callback.
     */
    @Override
    public void onPageReset() {
        super.onPageReset();
        this.pageContext = null;
        this.loginCallback = null;
        this.requestId = -1;
        if (this.webView != null) {
            this.webView.destroy();
            this.webView = null;
        }
    }

    /**
     * A bind type of 0 is only logged. Both calls still run: setupTitleBar() returns early, and
     * startBind() matches no provider.
     */
    public void bind(int bindType, BasePage pagerData) {
        if (bindType == 0) {
            Log.e(TAG, "请选择一个微博绑定！");
        }
        this.pagerData = pagerData;
        this.bindType = bindType;
        setupTitleBar();
        startBind();
    }

    public void setListener(IndexListener listener) {
        this.listener = listener;
    }

    /**
     * Pops this view's header first, then shows whatever header is now on top of the stack. While
     * visible, the view removes itself from its parent and consumes the back press; otherwise it
     * defers to the base class.
     */
    @Override
    protected boolean onBackPressed() {
        boolean outValue;

        if (this.pagerData != null) {
            this.pagerData.popView();
            if (this.pagerData.getHost() != null) {
                this.pagerData.getHost().setHeaderView(this.pagerData.peekView());
            }
        }

        if (getVisibility() == View.VISIBLE) {
            ViewGroup vg = (ViewGroup) getParent();
            vg.removeView(this);
            outValue = true;
        } else {
            outValue = super.onBackPressed();
        }

        return outValue;
    }

    public IndexListener getListener() {
        return listener;
    }

    /**
     * Needs the layout to contain R.id.webView and R.id.lay_wait. JavaScript is enabled so
     * provider login pages can run, and navigation goes through InfoWebViewClient.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        webView = (WebView) findViewById(R.id.webView);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setWebViewClient(new InfoWebViewClient(this));
        webView.getSettings().setJavaScriptEnabled(true);
        waitLayout = (LinearLayout) findViewById(R.id.lay_wait);
    }

    /**
     * Receives the parsed redirect values in handleCallbackUrl(). It is not assigned in this
     * class.
     */
    RequestCallback bindHandler;

}
