/*
 * Receives the asynchronous results of requests an ArticleContentView starts and applies them to
 * that view. Each request's id is kept in a view field (articleTaskId, commentTaskId, loadTaskId,
 * praiseTaskId, praiseResultId). A callback acts only when its id matches that field, and it then
 * resets the field to -1 so stale or foreign results are ignored. Loading runs as a chain: a
 * loaded article starts the extra request, and the loaded extra sets the favourite state and
 * starts the comment request. Favourite and praise replies update flags and show toasts, and
 * anonymous users may be asked to log in after adding a favourite.
 */
package com.netease.pris.hd.view;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.netease.activity.util.ErrorDialogs;
import com.netease.activity.util.ToastUtil;
import com.netease.pris.transaction.ArticleResourceResult;
import com.netease.pris.PrisCallback;
import com.netease.pris.SubscribeManager;
import com.netease.pris.atom.ApiAction;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.FavoriteState;
import com.netease.pris.hd.R;
import com.netease.pris.protocol.AtomResult;
import com.netease.pris.settings.PrisConfig;
import com.netease.pris.util.StringUtils;

final class ArticleContentRequestListener extends PrisCallback {
	final ArticleContentView contentView ;
	ArticleContentRequestListener(ArticleContentView view) {
		contentView = view;
	}

	@Override
	public void onStringEvent(int taskId, int statusCode, String reasonPhrase) {
		// A string-event failure of the article request shows an error dialog chosen by the status
		// code.
		if (contentView.articleTaskId == taskId) {
			contentView.articleTaskId = -1;
			ErrorDialogs.showErrorDialog(contentView.context, statusCode);
		}
	}

	/** Article (type 900) and extra (type 902) failures share this hook; each checks its own id. */
	@Override
	public void onArticleFailed(int taskId, int statusCode, String reasonPhrase) {
		onArticleError(taskId, statusCode, reasonPhrase);
		onExtraError(taskId, statusCode, reasonPhrase);
	}

	void onArticleError(int taskId, int statusCode, String reasonPhrase) {
		if (contentView.articleTaskId == taskId) {
			contentView.articleTaskId = -1;
			contentView.showLoadError();
		}
	}

	@Override
	public void onArticleLoaded(int taskId, AtomResult result) {
		if (contentView.articleTaskId == taskId) {
			contentView.articleTaskId = -1;
			// A null result, null entries or a null first entry all end in the load-error view.
			// articleResult is stored before the first-entry check, so it is set even in that last
			// case.
			if (result == null) {
				contentView.showLoadError();
				return;
			} else if (result.entries == null) {
				contentView.showLoadError();
				return;
			}
                 
			contentView.articleResult = result;
			if (contentView.articleResult.entries.getFirst() == null) {
				contentView.showLoadError();
				return;
			}
			// When the web view reports width 0, the content is not loaded now; pendingLoad is set
			// instead so the load can happen later.
			if (contentView.webView.getViewWidth() != 0) {
				contentView.loadArticleContent(contentView.articleResult);
			} else {
				contentView.pendingLoad = true;
			}

			// The extra request starts only if the first entry has a PRIS-extra link; its id goes
			// to commentTaskId, which onArticleExtraLoaded matches.
			String uri = result.entries.getFirst()
					.getLinkHref(ApiAction.EPRISExtra);
			if (!TextUtils.isEmpty(uri)) {
				contentView.commentTaskId = SubscribeManager.getInstance().loadFromUrl(
						uri, result.entries.getFirst().getId());
			}
		}
	}

	@Override
	public void onArticleResourceLoaded(int taskId, ArticleResourceResult result) {
		if (contentView.articleTaskId == taskId) {
			contentView.articleTaskId = -1;
			if (contentView.articleResult != null && contentView.webView != null
					&& null != result.getResourcePath()) {
				String code = result.getResultCode() + "";
				String path = result.getResourcePath();
				contentView.webView.loadUrl("javascript:refreshImg('" + code + "','"
						+ escapeJsString(path) + "')");
			}
		}
	}

	private static String escapeJsString(String value) {
		StringBuilder sb = new StringBuilder(value.length() + 16);
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '\\' || c == '\'' || c == '"' || c == '%' || c == '<'
					|| c == '>' || c == '&' || c < 0x20 || c == '\u2028'
					|| c == '\u2029') {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	@Override
	public void onProtocolEvent(int taskId, AtomResult result) {
		// Shares articleTaskId with the subscribe calls made from the web client. A non-empty
		// result toasts the book or non-book "added" message, chosen by the first entry's type.
		if (contentView.articleTaskId == taskId) {
			contentView.articleTaskId = -1;
			if (result != null && result.entries.size() > 0) {
				AtomEntry e = result.entries.getFirst();
				Toast.makeText(
						contentView.context,
						e.isBookType()?R.string.mall_add_ok_book:R.string.mall_add_ok,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onCommentsLoaded(int taskId, AtomResult result,
			boolean isOnCache) {
		if (contentView.loadTaskId == taskId) {
			contentView.loadTaskId = -1;
			if (result != null) {

				// Count badge: 1 to 99 entries show the number, 100 or more show 99+, and zero
				// leaves the badge as it was.
				if (result.entries.size() > 0 && result.entries.size() < 100) {
					contentView.commentNumView.setText("" + result.entries.size());
					contentView.commentNumView.setVisibility(View.VISIBLE);
				} else if (result.entries.size() >= 100) {
					contentView.commentNumView.setText("99+");
					contentView.commentNumView.setVisibility(View.VISIBLE);
				}
				// Each load replaces the adapter's comments rather than adding to them.
				contentView.commentAdapter.clearComments();
				contentView.commentAdapter.appendComments(result.entries);
			}
		}
	}

	@Override
	public void onCommentsFailed(int taskId, int statusCode,
			String reasonPhrase, boolean isOnCache) {
		// A failed comment load only clears the id; no message is shown.
		if (contentView.loadTaskId == taskId) {
			contentView.loadTaskId = -1;
		}
	}

	@Override
	public void onArticleResourcesDone(int taskId) {
		if (contentView.articleTaskId == taskId) {
			contentView.articleTaskId = -1;
		}
	}

	@Override
	public void onArticleExtraLoaded(int taskId, AtomResult result) {
		if (contentView.commentTaskId == taskId) {
				contentView.commentTaskId = -1;
				// Null or empty entries leave commentResult unchanged; otherwise it is stored
				// before the null-entry check.
				if(result==null || result.entries==null || result.entries.isEmpty()){
					return;
				}
				contentView.commentResult = result;
				AtomEntry e = result.entries.getFirst();
				if (e == null) {
					return;
				}
				// The favourite flag mirrors the state on the first extra entry, and the icon is
				// then refreshed from that entry.
				if (e.getFavoriteState() == FavoriteState.EFavorited) {
					contentView.isFavorite = true;
				} else {
					contentView.isFavorite = false;
				}
				contentView.updateFavIcon(result.entries.get(0));
				// Comments are requested only when the article is known and has a comment link;
				// the id goes to loadTaskId for onCommentsLoaded.
				if (null != contentView.articleResult) {
					String cUri = contentView.articleResult.entries.get(0)
							.getLinkHref(ApiAction.EComment);
					if (!TextUtils.isEmpty(cUri)) {
						contentView.loadTaskId = SubscribeManager.getInstance().requestComments(cUri,
								contentView.articleResult.entries.get(0).getId());
					}
				}
		}
	}

	void onExtraError(int taskId, int statusCode, String reasonPhrase) {
		if (contentView.commentTaskId == taskId) {
			contentView.commentTaskId = -1;
			ToastUtil
					.showToast(contentView.context, contentView.getResources().getString(R.string.extra_get_fail));
		}
	}

	@Override
	public void onFavoriteAddFailed(int taskId, int statusCode, String reasonPhrase) {
		if (contentView.praiseTaskId == taskId) {
			contentView.praiseTaskId = -1;
			ToastUtil
					.showToast(contentView.context, contentView.getResources().getString(R.string.fav_fail));
		}
	}

	@Override
	public void onFavoriteAdded(int taskId, AtomResult result) {
		if (contentView.praiseTaskId == taskId) {
			contentView.praiseTaskId = -1;
			contentView.isFavorite = true;
			contentView.updateFavIcon(contentView.articleResult.entries.get(0));

			// A logged-in user, meaning one with a non-empty user name, always gets the success
			// toast.
			if (!TextUtils.isEmpty(PrisConfig.getUserName())) {
				ToastUtil.showToast(contentView.context, contentView.getResources()
						.getString(R.string.fav_success));
			} else {
				// For anonymous users, a true result from StringUtils.isCountReached (given the
				// anonymous favourite count, 20 and 10) shows a dialog asking them to log in, with
				// cancel and login buttons. Otherwise the plain success toast is shown.
				if (StringUtils.isCountReached(PrisConfig.getAnonymousFavoriteCount(),
						20, 10)) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							contentView.context);

					builder.setTitle(contentView.context.getResources()
							.getString(R.string.ask_login));
					builder.setMessage(contentView.context.getResources()
							.getString(R.string.add_fav_more));
					builder.setNegativeButton(
							contentView.context.getResources().getString(R.string.cancle),
							new DismissClickListener(this));

					builder.setPositiveButton(
							contentView.context.getResources().getString(R.string.login_login),
							new AccountLoginClickListener(this));

					builder.show();
				} else {
					ToastUtil.showToast(contentView.context,
							contentView.getResources().getString(R.string.fav_success));
				}
			}

		}
	}

	@Override
	public void onFavoriteRemoveFailed(int taskId, int statusCode, String reasonPhrase) {
		if (contentView.praiseTaskId == taskId) {
			contentView.praiseTaskId = -1;
			ToastUtil.showToast(contentView.context,
					contentView.getResources().getString(R.string.fav_cancel_fail));
		}
	}

	@Override
	public void onFavoriteRemoved(int taskId, AtomResult result) {
		if (contentView.praiseTaskId == taskId) {
			contentView.praiseTaskId = -1;
			contentView.isFavorite = false;
			contentView.updateFavIcon(contentView.articleResult.entries.get(0));
			ToastUtil.showToast(contentView.context,
					contentView.getResources()
							.getString(R.string.fav_cancel_success));
		}
	}

	@Override
	public void onPraiseFailed(int taskId, int code, String error) {
		// Praise results use praiseResultId, separate from the praiseTaskId that favourites use.
		if (contentView.praiseResultId == taskId) {
			contentView.praiseResultId = -1;
			ToastUtil
					.showToast(contentView.context, contentView.getResources().getString(R.string.praise_fail));
		}
	}

	@Override
	public void onPraised(int taskId, AtomResult result) {
		// praised is set only on success; the click listener checks it before sending another
		// praise.
		if (contentView.praiseResultId == taskId) {
			contentView.praiseResultId = -1;				
			contentView.praised = true;
			ToastUtil.showToast(contentView.context,
					contentView.getResources().getString(R.string.praise_success));
		}
	}

}
