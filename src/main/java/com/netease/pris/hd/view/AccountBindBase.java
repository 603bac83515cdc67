/*
 * Runs an OAuth bind flow. startBindType shows the bind panel and starts a login through the
 * manager chosen by bindType. A WebView client watches page navigations and catches known redirect
 * URLs. Each one is parsed for an authorization code, an OAuth token and verifier, or an access
 * token, and the result goes to authCallback.onResponse. Load errors other than unsupported
 * schemes are passed to bindResultListener. initViews must run before startBindType or
 * showWebView, because both use the views it looks up.
 */
package com.netease.pris.hd.view;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.netease.pris.hd.R;
import com.netease.auth.google.GoogleLoginManager;
import com.netease.note.core.MessageCallback;
import com.netease.note.core.RequestCallback;
import com.netease.oauth.callback.DoubanAccountManager;
import com.netease.kaixin.auth.KaixinService;
import com.netease.oauth.NeteaseAccountManager;
import com.netease.pris.provider.WeiboAccount;
import com.netease.qqweibo.oauth.QqService;
import com.netease.social.weibo.renren.RenrenAccountManager;
import com.netease.weibo.auth.SinaAccountManager;
import com.netease.qq.auth.SohuAccountManager;

public class AccountBindBase {
	private static final String TAG = "AppendRessBindBase";

	protected Context context;
	WebView webView;
	/**
	 * Receives every parsed redirect result as (token, code or verifier, null). It is used without
	 * a null check, so it must be set before any recognized redirect loads.
	 */
	RequestCallback authCallback;
	RelativeLayout bindLayout;
    private LinearLayout waitLayout;
	private Button backButton;

	/**
	 * Holds the id returned by the chosen manager's login. If bindType matches no branch in
	 * startBind, it keeps -1 or its previous value.
	 */
	int requestId = -1;
	/**
	 * Chooses the login manager in startBind and is passed back as the first argument of onFail.
	 */
	protected int bindType;
	protected ItemActionListener bindListener;
	protected SubscribeItemListener bindCallback;
	protected BindResultListener bindResultListener;
	
	/**
	 * Returning true tells the WebView not to load the URL, so recognized redirects are parsed
	 * here instead of opened. Returning false lets every other URL load normally.
	 */
	private class ContentWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean rc = false;
			// Branch order matters: a code-callback prefix begins with the shorter prefix tested
			// in the next branch, so checking this branch first keeps such URLs on the code path.
			if (url.startsWith("http://oauth-tool.example/callback") || url.startsWith("http://app.example/oauth2callback") 
					|| url.startsWith("http://reader.example/redirect_uri")) {
				handleRedirectUrl(url);

				rc = true;
			} else if (url.startsWith("prisblog://oauth_callback") || url.startsWith("http://app.example")) {
				handleRedirectUrl(url);

				rc = true;
			} else if (url.startsWith("http://www.qq.com")) {
				// Example: with access_token=abc&expires_in=60 in the URL, the token is abc. With
				// no '&' after it, the token is the rest of the URL. With no access_token at all,
				// the callback still fires with a null token.
				int idx = url.indexOf("access_token=");
				String token = null;
				if (idx != -1) {
					int e = idx + "access_token=".length();
					idx = url.indexOf("&", e);
					if (idx != -1 && idx > e) {
						token = url.substring(e, idx);
					} else {
						token = url.substring(e);
					}
				}

				authCallback.onResponse(token, null, null);
				rc = true;
			}
			else if(url.startsWith("http://graph.renren.com/oauth/login_success.html"))
			{
			    // Parses the access token exactly as the branch above does.
			    int idx = url.indexOf("access_token=");
                String token = null;
                if (idx != -1) {
                    int e = idx + "access_token=".length();
                    idx = url.indexOf("&", e);
                    if (idx != -1 && idx > e) {
                        token = url.substring(e, idx);
                    } else {
                        token = url.substring(e);
                    }
                }

                authCallback.onResponse(token, null, null);
                rc = true;
			}

			return rc;
		}

		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			Log.v(TAG, "webviewclient .onReceivedError");
			// Unsupported-scheme errors are not reported, and nothing is sent when no result
			// listener is set. The WebView error code is passed on unchanged.
			if (errorCode != WebViewClient.ERROR_UNSUPPORTED_SCHEME && bindResultListener != null) {
				String msg = String
						.format(context.getResources().getString(
								R.string.oauth_fail_reason_label));
				bindResultListener.onFail(bindType, errorCode, msg, null);
			}
		}
	}

	public AccountBindBase(Context context) {
		this.context = context;
	}
	
	/**
	 * Makes one authCallback call when the URL matches a known prefix. A null or unmatched URL
	 * produces no call.
	 */
	void handleRedirectUrl(String url) {
		if (url != null) {
			if (url.startsWith("http://oauth-tool.example/callback") || url.startsWith("http://app.example/oauth2callback") 
				|| url.startsWith("http://reader.example/redirect_uri")) {
				int idx = url.indexOf("code=");
				String code = null;
				if (idx != -1) {
					int e = idx + "code=".length();
					idx = url.indexOf("&", e);
					if (idx != -1 && idx > e) {
						code = url.substring(e, idx);
					} else {
						code = url.substring(e);
					}
				}

				authCallback.onResponse(null, code, null);
			} else if (url.startsWith("prisblog://oauth_callback") || url.startsWith("http://app.example")) {
				// The +1 skips the single separator character after the prefix. Example: prefix
				// plus ?oauth_token=abc&oauth_verifier=xyz gives path
				// oauth_token=abc&oauth_verifier=xyz, so the token is abc and the verifier xyz.
				// Other parameters are ignored, and missing ones stay null.
				int idx = "prisblog://oauth_callback".length() + 1;
				if (url.startsWith("http://app.example")) 
					idx = "http://app.example".length() + 1;
				String path = url.substring(idx);
				String[] params = path.split("&");
				String accessToken = null;
				String verifier = null;
				for (int i = 0; i < params.length; i++) {
					String param = params[i];
					if (param.startsWith("oauth_token=")) {
						accessToken = param.substring("oauth_token".length() + 1);
					} else if (param.startsWith("oauth_verifier=")) {
						verifier = param.substring("oauth_verifier".length() + 1);
					}
				}

				authCallback.onResponse(accessToken, verifier, null);
			} else if (url.startsWith("http://www.qq.com") || url.startsWith("http://graph.renren.com/oauth/login_success.html")) {
				int idx = url.indexOf("access_token=");
				String token = null;
				if (idx != -1) {
					int e = idx + "access_token=".length();
					idx = url.indexOf("&", e);
					if (idx != -1 && idx > e) {
						token = url.substring(e, idx);
					} else {
						token = url.substring(e);
					}
				}

				authCallback.onResponse(token, null, null);
			}
		}
	}
	
	/**
	 * The wait layout and the WebView are toggled independently, so both, either or neither can be
	 * visible. Showing the WebView also gives it focus.
	 */
	void showWebView(boolean showLayWait, boolean show) {
        waitLayout.setVisibility(showLayWait ? View.VISIBLE : View.GONE);
		if (show) {
			webView.setVisibility(View.VISIBLE);
			webView.requestFocus();
		} else {
			webView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Codes 1 to 7 and the WeiboAccount type code each pick one login manager singleton. All of
	 * them get the same oauthCallback.
	 */
	void startBind() {
		Log.v(TAG, "startBind!");
		
		if (bindType == 1) {
			requestId = NeteaseAccountManager.getInstance().login(oauthCallback);
		} else if (bindType == 3) {
			requestId = SinaAccountManager.getInstance().login(oauthCallback);
		} else if (bindType == 4) {
			requestId = SohuAccountManager.getInstance().login(oauthCallback);
		} else if (bindType == 2) {
			requestId = QqService.getInstance().login(oauthCallback);
		} else if (bindType == 5) {
			requestId = RenrenAccountManager.getInstance().login(oauthCallback);
		} else if (bindType == 6) {
			requestId = DoubanAccountManager.getInstance().login(oauthCallback);
		} else if (bindType == 7) {
			requestId = KaixinService.getInstance().login(oauthCallback);
		} else if (bindType == WeiboAccount.GOOGLE_READER_TYPE_CODE) {
			requestId = GoogleLoginManager.getInstance().login(oauthCallback);
		}
	}
	
	/**
	 * Type 0 is only logged: the panel is still shown and startBind finds no manager. bindType is
	 * set first because startBind reads it.
	 */
	protected void startBindType(int type) {
		if (type == 0) {
			Log.e(TAG, "请选择一个微博绑定！");
		}
		bindLayout.setVisibility(View.VISIBLE);
		bindType = type;
		startBind();
	}
	
	public void setBindCallback(SubscribeItemListener bindCallback) {
		this.bindCallback = bindCallback;
	}
	public void setBindResultListener(BindResultListener bindResultListener) {
		this.bindResultListener = bindResultListener;
	}
	public void setBindListener(ItemActionListener bindListener) {
		this.bindListener = bindListener;
	}

	/**
	 * Empty hooks for subclasses. This class itself calls only onBack, from the back button.
	 */
	protected void onReset() {}
	/** Called after a bind has completed. */
	protected void onBindFinished() {}
	/** Called when the bind panel is closed without binding. */
	protected void onBindCancelled() {}
	protected void onBack() {}
	
	/**
	 * Enables JavaScript for the login pages and installs the client that catches redirects.
	 */
	public void initViews(View parentView) {
		bindLayout = (RelativeLayout)parentView.findViewById(R.id.bind_layout);

		webView = (WebView) parentView.findViewById(R.id.webView);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setWebViewClient(new ContentWebViewClient());
		WebSettings webSetting = webView.getSettings();
		webSetting.setJavaScriptEnabled(true);
		
		waitLayout = (LinearLayout) parentView.findViewById(R.id.lay_wait);
		
		backButton = (Button) parentView.findViewById(R.id.back_bind);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBack();
			}

		});
	}
	
	/**
	 * Field initializers run before the constructor body, so WeiboBindCallback2 receives this
	 * while context is still null.
	 */
	private MessageCallback oauthCallback = new WeiboBindCallback2(this);
	/**
	 * The null check lets release run more than once without destroying the WebView twice.
	 */
	public void release()
	{
		context = null;
		oauthCallback = null;
		if (webView != null)
		{
			webView.destroy();
			webView = null;
		}
	}
}
