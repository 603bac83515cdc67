/*
 * WebView client for the article page that turns the page's own web: URLs into native actions on
 * the owning ArticleContentView. Most overrides only log and defer to WebViewClient.
 * shouldOverrideUrlLoading dispatches on the URL prefix. Scroll start and end toggle touch
 * interception, and the page-loaded and orientation-loaded signals sync orientation and reveal the
 * views. Click URLs open videos, external links, the image viewer or the original article, or
 * start subscriptions. It returns true for every URL, so the web view never navigates on its own.
 */
package com.netease.pris.hd.view;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.netease.pris.SubscribeManager;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.ApiAction;
import com.netease.pris.atom.ImageCategory;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.hd.activity.ActivityStack;
import com.netease.pris.hd.activity.ImageViewScanActivity;
import com.netease.pris.hd.activity.IntentParams;
import com.netease.pris.hd.image.video.ActivityMovieView;

import java.util.ArrayList;
import java.util.Map;

final class ArticleWebViewClient extends WebViewClient {
	final ArticleContentView contentView;
	ArticleWebViewClient(ArticleContentView view){
		contentView = view;
	}
	/**
	 * Logs, then passes through to the base class, as most overrides below do.
	 */
	@Override
	public void doUpdateVisitedHistory(WebView view, String url,
			boolean isReload) {
		Log.d(ArticleContentView.class.getSimpleName(),
				"doUpdateVisitedHistory---");
		super.doUpdateVisitedHistory(view, url, isReload);
	}

	@Override
	public void onFormResubmission(WebView view, Message dontResend,
			Message resend) {
		Log.d(ArticleContentView.class.getSimpleName(),
				"onFormResubmission---");
		super.onFormResubmission(view, dontResend, resend);
	}

	@Override
	public void onLoadResource(WebView view, String url) {
		Log.d(ArticleContentView.class.getSimpleName(),
				"onLoadResource---");
		super.onLoadResource(view, url);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		Log.d(ArticleContentView.class.getSimpleName(),
				"onPageFinished");

		// Only cached (isOldData) content is revealed here; other loads depend on the web: signals
		// handled below.
		if (contentView.isOldData) {
			contentView.attached = true;
			contentView.waitingZone.setVisibility(View.GONE);
			contentView.loadingView.stopAnimation();
			contentView.webView.setVisibility(View.VISIBLE);
			contentView.titleBar.setVisibility(View.VISIBLE);
			if (contentView.articleResult != null) {
				// The helper is cleared first. Then each extras entry's value and integer key are
				// passed to requestImage.
				contentView.scrollHelper.clear();
				Map<Integer, String> mMap = contentView.articleResult
						.getExtras();
				if (mMap != null) {
					// The loop holds the map's lock, so other code that synchronizes on the same
					// map cannot change it mid-iteration.
					synchronized (mMap) {
						for (Map.Entry<Integer, String> entry : mMap.entrySet()) {
							int value = entry.getKey();
							contentView.scrollHelper.requestImage(entry.getValue(),
									value);
						}
					}
				}
			}
		}
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		Log.d(ArticleContentView.class.getSimpleName(),
				"onPageStarted---");
		super.onPageStarted(view, url, favicon);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description,
			String failingUrl) {
		Log.d(ArticleContentView.class.getSimpleName(),
				"onReceivedError---");
	}

	@Override
	public void onReceivedHttpAuthRequest(WebView view,
			HttpAuthHandler handler, String host, String realm) {
		Log.d(ArticleContentView.class.getSimpleName(),
				"onReceivedHttpAuthRequest---");
		super.onReceivedHttpAuthRequest(view, handler, host, realm);
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler,
			SslError error) {
		Log.d(ArticleContentView.class.getSimpleName(),
				"onReceivedSslError---");
		super.onReceivedSslError(view, handler, error);
	}

	@Override
	public void onScaleChanged(WebView view, float oldScale, float newScale) {
		Log.d(ArticleContentView.class.getSimpleName(),
				"onScaleChanged---");
		super.onScaleChanged(view, oldScale, newScale);
	}

	@Override
	public void onTooManyRedirects(WebView view, Message cancelMsg,
			Message continueMsg) {
		Log.d(ArticleContentView.class.getSimpleName(),
				"onTooManyRedirects---");
		super.onTooManyRedirects(view, cancelMsg, continueMsg);
	}

	@Override
	public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
		Log.d(ArticleContentView.class.getSimpleName(),
				"onUnhandledKeyEvent---");
		super.onUnhandledKeyEvent(view, event);
	}

	@Override
	public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
		Log.d(ArticleContentView.class.getSimpleName(),
				"shouldOverrideKeyEvent---");
		return super.shouldOverrideKeyEvent(view, event);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Scroll begin turns on the web view's interception. Scroll end turns it off and asks the
		// page to report its status through window.WebView.getPageStatus.
		if (url.startsWith("web:scroll_begin")) {
			Log.d(ArticleContentView.class.getSimpleName(),
					"web:scroll_begin");
			contentView.webView.setInterceptEnabled(true);
		} else if (url.startsWith("web:scroll_end")) {
			Log.d(ArticleContentView.class.getSimpleName(),
					"web:scroll_end");
			contentView.webView.setInterceptEnabled(false);
			contentView.webView
					.loadUrl("javascript:window.WebView.getPageStatus(pris.getPageStatus());");
		} else if (url.startsWith("web:orichangeloaded")) {
			Log.d(ArticleContentView.class.getSimpleName(),
					"web:orichangeloaded");
			// After an orientation-change load, translated content also reports its status; the
			// views are then shown 100 ms later by ShowContentRunnable.
			if (contentView.isTranslated) {
				contentView.webView
						.loadUrl("javascript:window.WebView.getPageStatus(pris.getPageStatus());");
			}

			contentView.postDelayed(new ShowContentRunnable(this), 100);

		} else if (url.startsWith("web:pageloaded")) {
			Log.d(ArticleContentView.class.getSimpleName(),
					"web:pageloaded");

			Configuration configuration = contentView.getResources()
					.getConfiguration();
			// By these branches, orientationMode is 0 for portrait and 1 for landscape. When it
			// disagrees with the configuration, it is flipped and the page gets the new mode plus
			// the web view size in density-independent units, e.g. 1280 x 752 px at density 2.0
			// becomes 640 and 376. Returning early skips the status request and ShowViewsRunnable
			// for this call.
			if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				if (contentView.orientationMode == 0) {
					contentView.orientationMode = 1;
					String str = "javascript:pris.updateOrientation("
							+ contentView.orientationMode + "," + (int) (contentView.webView.getViewWidth() / ArticleContentView.screenDensity)
							+ "," + (int) (contentView.webView.getViewHeight() / ArticleContentView.screenDensity) + ")";
					contentView.webView.loadUrl(str);
					return true;
				}
			} else {
				if (contentView.orientationMode == 1) {
					contentView.orientationMode = 0;
					String str = "javascript:pris.updateOrientation("
							+ contentView.orientationMode + "," + (int) (contentView.webView.getViewWidth() / ArticleContentView.screenDensity)
							+ "," + (int) (contentView.webView.getViewHeight() / ArticleContentView.screenDensity) + ")";
					contentView.webView.loadUrl(str);
					return true;
				}
			}

			// Orientation already matches here: translated content reports its status, then
			// ShowViewsRunnable is posted.
			if (contentView.isTranslated) {
				contentView.webView
						.loadUrl("javascript:window.WebView.getPageStatus(pris.getPageStatus());");
			}

			contentView.post(new ShowViewsRunnable(this));
		} else if (url.startsWith("web:getvideoclick;")) {
			// The text after the prefix is passed as it is to the video activity.
			ActivityMovieView.launch(contentView.context,
					url.substring("web:getvideoclick;".length()));
		} else if (url.startsWith("web:gethtmlclick;")) {
			try {
				// The rest of the URL is opened with ACTION_VIEW; any exception, such as no
				// activity to handle it, is only printed.
				final String clickUrl = url.substring("web:gethtmlclick;"
						.length());
				Uri uri = Uri.parse(clickUrl);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				contentView.context.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (url.startsWith("web:getimageclick;")) {

			ArrayList<String> imgUrls = new ArrayList<String>();
			ArrayList<String> fullUrls = new ArrayList<String>();
			ArrayList<String> imgLabels = new ArrayList<String>();
			if (contentView.articleResult != null) {
				ImageCategory[] imgs = contentView.articleResult.entries
						.get(0).getImageCategories();
				// The image index is the text after the last '='; non-numeric text makes parseInt
				// throw, and that is not caught here.
				String index = url.substring(
						url.lastIndexOf("=") + 1, url.length());
				int imgIndex = Integer.parseInt(index);
				int j = 0;
				if (imgs != null) {
					// j ends as the array position of the last image whose sequence index matches,
					// or 0 if none matches. imgUrls and imgLabels are filled together and stay
					// parallel, skipping repeated alt URLs. fullUrls is de-duplicated on its own,
					// so its length can differ.
					for (int i = 0; i < imgs.length; i++) {
						if (imgs[i].getSeqIndex() == imgIndex) {
							j = i;
						}

						String imgUrl = imgs[i].getAltUrl();

						if (!imgUrls.contains(imgUrl)) {

							imgUrls.add(imgUrl);
							imgLabels.add(imgs[i].getExifInfoText());
						}
						String fullUrl = imgs[i].getFullUrl();
						if (!fullUrls.contains(fullUrl)) {
							fullUrls.add(fullUrl);
						}
					}

					String title = "";
					String articleLink = null;
					String articleId = null;
					if (contentView.articleResult != null
							&& contentView.articleResult.entries != null
							&& contentView.articleResult.entries
									.getFirst() != null) {
						AtomEntry mEntry = contentView.articleResult.entries
								.getFirst();
						// Type 8192 takes the title from the entry and other types use
						// articleTitle; a null title becomes empty.
						if (contentView.articleType == 8192) {
							title = mEntry.getTitle();
						} else {
							title = contentView.articleTitle;
						}

						if (title == null) {
							title = "";
						}
						articleId = mEntry.getId();
						if (null != contentView.commentResult
								&& contentView.commentResult.entries != null
								&& contentView.commentResult.entries
										.getFirst() != null) {
							// mEntry switches to the comment entry here, so when a comment result
							// exists, the alternate link passed to the viewer comes from it.
							mEntry = contentView.commentResult.entries
									.getFirst();
							// Hrefs that are not network URLs get the host prefix; network URLs
							// are used as they are.
							if (!URLUtil.isNetworkUrl(mEntry.getOpenAlternateHref())) {
								articleLink = "http://reader.example"
										+ mEntry.getOpenAlternateHref();
							} else {
								articleLink = mEntry.getOpenAlternateHref();
							}

						}
						// j counts raw array positions while imgLabels skips duplicates, so j is
						// clamped. For example, 5 images with one repeated alt URL give 4 labels,
						// and j = 4 becomes 3. With no labels, j becomes -1.
						if (j >= imgLabels.size()) {
							j = imgLabels.size() - 1;
						}

						// Type 512 opens the viewer for a result with request code 4096; other
						// types use startActivityWithFlags with the same arguments.
						if (contentView.articleType == 512) {
							Log.d(ArticleContentView.class.getSimpleName(),
									"onclick FORMAT_ALBUM");
							Bundle args = ImageViewScanActivity
									.buildArguments(
											contentView.articleSource,
											contentView.sourceType,
											contentView.subscribeData,
											mEntry.getLinkHref(ApiAction.EAlernate),
											articleId,
											contentView.articleData.getTitle(),
											title, articleLink,
											imgUrls, fullUrls,
											imgLabels, j,
											contentView.commentsEnabled,
											contentView.articleStyle.name());
							ActivityStack
									.getInstance()
									.startActivityForResult(ImageViewScanActivity.class,
											4096,
											args);
						} else {
							Log.d(ArticleContentView.class.getSimpleName(),
									"onclick  not FORMAT_ALBUM");
							IntentParams arg = new IntentParams(
									false,
									0,
									ImageViewScanActivity
											.buildArguments(
													contentView.articleSource,
													contentView.sourceType,
													contentView.subscribeData,
													mEntry.getLinkHref(ApiAction.EAlernate),
													articleId,
													contentView.articleData.getTitle(),
													title, articleLink,
													imgUrls, fullUrls,
													imgLabels, j,
													contentView.commentsEnabled,
													contentView.articleStyle
															.name()));
							ActivityStack
									.getInstance()
									.startActivityWithFlags(
											ImageViewScanActivity.class, arg);
						}

					}
				}
			}
		} else if (url.startsWith("web:rpmmsloadoriginweb;")) {
			contentView.openAlternateLink();
		} else if (url.startsWith("web:getsourcesubscriptionclick")) {
			// The source id starts one character after the prefix, skipping a separator. The
			// subscribe task id is stored in articleTaskId, so its reply is matched by the request
			// listener's articleTaskId checks.
			String rt = ArticleContentView.extractSourceId(url,
					"web:getsourcesubscriptionclick".length() + 1);
			Subscribe s = new Subscribe(rt);
			contentView.articleTaskId = SubscribeManager.getInstance().subscribe(s);
		} else if (url.startsWith("web:getbooksubscriptionclick")) {
			String rt = ArticleContentView.extractSourceId(url,
					"web:getbooksubscriptionclick".length() + 1);
			// Book subscriptions pass 4096 as the second Subscribe argument.
			Subscribe s = new Subscribe(rt, 4096);
			contentView.articleTaskId = SubscribeManager.getInstance().subscribe(s);
		}
		return true;
	}

}
