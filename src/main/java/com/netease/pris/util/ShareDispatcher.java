/*
 * Routes one share request to a social platform client chosen by an integer provider code from 1
 * to 8; any other code does nothing. Each client receives the token, the post text and the context
 * string in its own argument order, with unused slots null.
 */
package com.netease.pris.util;

import com.netease.oauth.callback.DoubanAccountManager;
import com.netease.kaixin.auth.KaixinService;
import com.netease.oauth.NeteaseAccountManager;
import com.netease.qqweibo.oauth.QqService;
import com.netease.qq.share.QqApi;
import com.netease.social.weibo.renren.RenrenAccountManager;
import com.netease.weibo.auth.SinaAccountManager;
import com.netease.qq.auth.SohuAccountManager;

/**
 * @Desription: 用来分发分享到指定的平台
 * @File: ShareDispatcher.java
 */
public class ShareDispatcher {

	public static void send(int provider, String token, String context, String sendContent) {
		switch (provider) {
		case 3:
			SinaAccountManager.getInstance().share(token, sendContent, context, null, null, null);
			break;
		case 1:
			NeteaseAccountManager.getInstance().share(token, sendContent, context, null, null, null, null);
			break;
		case 2:
			QqService.getInstance().publish(token, sendContent, context, null, null, null);
			break;
		case 5:
			// This branch keeps only the first 30 characters and drops context, so sendContent
			// must be non-null here; a 45-character post is cut to 30.
			String newWeiboContent = sendContent;
			if (newWeiboContent.length() > 30) {
				newWeiboContent = newWeiboContent.substring(0, 30);
			}
			RenrenAccountManager.getInstance().share(token, newWeiboContent, null, null);
			break;
		case 4:
			SohuAccountManager.getInstance().share(token, sendContent, context, null);
			break;
		case 6:
			DoubanAccountManager.getInstance().share(token, sendContent, context, null);
			break;
		case 7:
			KaixinService.getInstance().publish(token, sendContent, null, null,
					null, null, null, null, context, null, null);
			break;
		case 8:
		{
			QqApi.getInstance().share(token, sendContent, context, null, null, null, null);
		}
		break;
		default:
			break;
		}
	}
}
