/*
 * Routes taps on the article screen's controls, keyed by view id, to actions on the owning
 * ArticleContentView: praise, the original link, the retweet popup and its items, sharing,
 * comments, favourites, the catalog and reporting. It reads and writes that view's package fields
 * directly. It stores the task ids it gets back (praiseTaskId, shareTaskId) so the view's request
 * callbacks can match the later results. Items in the popup menu dismiss the retweet popup before
 * acting. A comment tap either slides in the existing comment panel or, when the adapter is empty,
 * opens the comment activity.
 */
package com.netease.pris.hd.view;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.netease.activity.util.ToastUtil;
import com.netease.pris.transaction.RequestManager;
import com.netease.pris.SubscribeManager;
import com.netease.pris.atom.ApiAction;
import com.netease.pris.hd.R;
import com.netease.pris.hd.activity.ActivityStack;
import com.netease.pris.hd.activity.IntentParams;
import com.netease.pris.hd.activity.ArticleContentActivity;
import com.netease.pris.hd.app.ConfigPreferences;
import com.netease.pris.hd.app.PrisHDApp;
import com.netease.pris.hd.popu.ArticleCommentActivity;
import com.netease.pris.hd.popu.ArticleReportActivity;
import com.netease.pris.storage.WeiboAccountStore;

final class ArticleContentClickListener implements View.OnClickListener {
	final ArticleContentView contentView;

	ArticleContentClickListener(ArticleContentView view) {
		contentView = view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.praise:
			contentView.getRetweetPopup().dismiss();
			// A praise request is sent only while praised is false; later taps still dismiss the
			// popup but send nothing.
			if (!contentView.praised) {
				contentView.praiseArticle();
			}
			break;
		case R.id.original:
			contentView.openAlternateLink();
			break;
		case R.id.retweet:
	        // Horizontal offset is the popup width minus the button width minus 10. For example, a
	        // 300 px popup over an 80 px button gives w = 210, and -210 is passed as the x offset
	        // to showAtAnchor.
	        int w = contentView.getRetweetPopup().getPopupWidth()-contentView.retweetButton.getWidth()-10;
			contentView.getRetweetPopup().showAtAnchor(contentView.retweetButton, -w, 0);
			break;
		case R.id.ret_mblog:
			// Only dismisses the popup and shows the loading dialog; nothing else is started here.
			contentView.getRetweetPopup().dismiss();
			contentView.showLoadingDialog();
			break;
		case R.id.share:
			contentView.getRetweetPopup().dismiss();
			contentView.shareArticle();
			break;
		case R.id.write_comment:
			// With comments already in the adapter, the panel and its container are made visible
			// before the slide-in starts. The break sits inside this block, so an empty adapter
			// falls through to the next case.
			if(contentView.commentAdapter.getCount()>0){
				Animation ainm = AnimationUtils.loadAnimation(contentView.context,
				R.anim.popu_right_in);
				contentView.commentPanel.setVisibility(View.VISIBLE);
				contentView.popupContainer.setVisibility(View.VISIBLE);
				contentView.commentPanel.startAnimation(ainm);
				break;
			}
			// no comments yet: fall through and open the comment page
		case R.id.imageView:
			// Opening the comment page needs the extra result's first entry, which supplies the
			// open-alternate href and the id; without it the tap is ignored.
			if (contentView.commentResult == null
					|| contentView.commentResult.entries == null
					|| contentView.commentResult.entries.getFirst() == null) {
				break;
			}
			// The alternate link is read from articleResult, which the guard above does not check,
			// so the article must already be loaded.
			String link = contentView.articleResult.entries.getFirst()
					.getLinkHref(ApiAction.EAlernate);

			// The last argument is true when at least one valid Weibo account is stored.
			IntentParams arg = new IntentParams(false,
					0,
					ArticleCommentActivity.createArguments(
							contentView.articleStyle.name(),
							contentView.articleData.getContent(),
							contentView.articleTitle,
							link,
							contentView.commentResult.entries.getFirst()
									.getOpenAlternateHref(),
							contentView.commentResult.entries.getFirst()
									.getId(),
							WeiboAccountStore
									.countValidWeiboAccounts(contentView.context) > 0));
			ActivityStack.getInstance()
					.startActivityWithFlags(
							ArticleCommentActivity.class, arg);
			break;
		case R.id.fav:
			// A missing article entry shows the favourite-failure toast instead of sending a
			// request.
			if (contentView.articleResult == null
					|| contentView.articleResult.entries == null
					|| contentView.articleResult.entries.get(0) == null) {
				ToastUtil.showToast(
						contentView.context,
						contentView.getResources().getString(R.string.fav_fail));
				break;
			}
			// Toggles on isFavorite. Add and remove both store their task id in praiseTaskId,
			// which the favourite callbacks match.
			if (contentView.isFavorite) {
				contentView.praiseTaskId = SubscribeManager.getInstance().removeFavorite(
						contentView.articleData);
			} else {
				contentView.praiseTaskId = SubscribeManager.getInstance().addFavorite(
						contentView.articleData);

				// 获取有用账户
				if (PrisHDApp
						.getInstance()
						.getConfigCache()
						.getBoolean(ConfigPreferences.FAV_YOUDAO, false)
						&& WeiboAccountStore
								.loadAccountByType(
										contentView.context,
										RequestManager.getInstance()
												.getUserAccountOrDefault(),
										-1) != null) {

					// Youdao saving happens only when the FAV_YOUDAO setting is on and an account
					// of type -1 exists for the current user; its task id goes to shareTaskId.
					contentView.shareTaskId = SubscribeManager
							.getInstance()
							.saveToYoudao(contentView.articleData,
									contentView.articleStyle);
				}
			}
			break;
		// The top activity must be an ArticleContentActivity; any other top activity makes the
		// cast throw.
		case R.id.article_list:
			((ArticleContentActivity)ActivityStack.getInstance().top()).showCatalog();
			break;

		case R.id.report:          
			// Dismisses the popup, then opens the report activity with no arguments.
			contentView.getRetweetPopup().dismiss();
			ActivityStack.getInstance()
			.startActivity(ArticleReportActivity.class);
			break;   
		default:
			break;
		}
	}
}
