/*
 * Sends one of three URL requests, 402, 403 or 404, built from url and the two flags. The response
 * text arrives in onFailure, which uses regular expressions to pull out a short URL, or nurl and
 * ourl, and reports them as success.
 */
package com.netease.pris.transaction;

import com.netease.framework.http.HttpRequest;
import com.netease.framework.task.RequestTask;
import com.netease.pris.protocol.RequestBuilder;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * url转换请求：获取短地址，或从返回内容中分拆出nurl与ourl
 */
public class UrlResolveTransaction extends BaseProtocolTask {
	String url;
	boolean wantNurl;
	boolean wantOurl;

	protected UrlResolveTransaction(int taskType, String url, boolean wantNurl,
			boolean wantOurl) {
		super(taskType);
		this.url = url;
		this.wantNurl = wantNurl;
		this.wantOurl = wantOurl;
	}

	public static UrlResolveTransaction resolveShortUrl(String url,
			boolean wantNurl, boolean wantOurl) {
		return new UrlResolveTransaction(404, url,
				wantNurl, wantOurl);
	}

	public static UrlResolveTransaction resolveNurl(String url,
			boolean wantNurl, boolean wantOurl) {
		return new UrlResolveTransaction(402, url,
				wantNurl, wantOurl);
	}

	public static UrlResolveTransaction resolveOurl(String url,
			boolean wantNurl, boolean wantOurl) {
		return new UrlResolveTransaction(403, url,
				wantNurl, wantOurl);
	}

	@Override
	public RequestTask newRequest(Object data, int mode, int code) {
		return new RequestTask(this, data, mode, code);
	}

	@Override
	public void doWork() {
		HttpRequest request = null;
		switch (getTaskType()) {
		case 402:
			request = RequestBuilder.createArticleRequest(url, wantNurl, wantOurl);
			break;
		case 403:
			request = RequestBuilder.createUrlRequest(url, wantNurl, wantOurl);
			break;
		case 404:
			request = RequestBuilder.createSourceRequest(url, wantNurl, wantOurl);
			break;
		}
		// Any type other than 402, 403 and 404 fails with code 0 without sending anything.
		if (request == null) {
			notifyFailure(0, null);
			removeFromManager();
		} else {
			sendRequest(request);
		}
	}

	@Override
	protected void onFailure(int errorId, Object errorObj) {
		// Any response that is not a string is a failure with code 0.
		if (errorObj == null || (errorObj instanceof String) == false) {
			notifyFailure(0, null);
			return;
		}
		
		// The flags, not the task type, choose the parsing: with both false, the shortUrl element
		// is read.
		if (!wantNurl && !wantOurl) {
	        // 短地址
	        Pattern pattern = Pattern.compile("<shortUrl>\\s*(\\S+)\\s*</shortUrl>");
	        Matcher matcher = pattern.matcher((String)errorObj);
	        if (matcher.find())
	            notifySuccess(errorId, matcher.group(1));
	        else
	            notifyFailure(0, null);
		} else {
		    // 文章地址
		    String nurl = null;
		    String ourl = null;
		    if (wantNurl) {
		        Pattern pattern = Pattern.compile("<nurl>\\s*(\\S+)\\s*</nurl>");
		        Matcher matcher = pattern.matcher((String)errorObj);
		        if (matcher.find())
		            nurl = matcher.group(1);
		    }
		    if (wantOurl) {
		        Pattern pattern = Pattern.compile("<ourl>\\s*(\\S+)\\s*</ourl>");
		        Matcher matcher = pattern.matcher((String)errorObj);
		        if (matcher.find())
		            ourl = matcher.group(1);
		    }
		    
		    // The array is always {nurl, ourl}, and one of them may be null, for example when only
		    // wantOurl is set; the call fails only when neither is found.
		    if (nurl != null || ourl != null) {
		    	String[] urls = new String[] {nurl, ourl};
		        notifySuccess(errorId, urls);
		    } else
		    	notifyFailure(0, null);
		}
	}
}
