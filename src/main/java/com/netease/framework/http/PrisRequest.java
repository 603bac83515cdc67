/*
 * Specialises HttpRequest for the book service. Relative URLs get a fixed base prefix, and every
 * request carries user agent, client and device headers, plus Accept-Encoding unless gzip is
 * false. Building these strings reads the application context from RequestManager. parseResponse
 * turns an authentication challenge in a response into a header to resend, using the account and
 * token from RequestManager.
 */
package com.netease.framework.http;

import android.content.Context;
import android.webkit.URLUtil;

import com.netease.pris.transaction.RequestManager;
import com.netease.pris.util.Codec;
import com.netease.pris.util.DeviceInfo;
import com.netease.pris.util.PhoneUtil;
import com.netease.pris.util.StringUtils;
import com.netease.pris.util.Utils;
import com.netease.util.BytesEncoder;

import java.security.MessageDigest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.Header;
import org.apache.http.HttpResponse;

/**
 * 封装与服务器通讯的http请求
 */
public class PrisRequest extends HttpRequest {
	private static final String DIGEST_PATTERN = "Digest\\s*realm=\"([^\"]+)\".*nonce=\"([^\"]+)\"";
	/**
	 * Built once on first use and then reused for every request, in the form (id;md5-of-mac;uuid),
	 * with empty text for any part that is null.
	 */
	private static String deviceInfo = null;

	public PrisRequest(String url) {
		this(url, HttpMethod.GET);
	}

	public PrisRequest(String url, HttpMethod method) {
		this(url, method, true);
	}

	public PrisRequest(String url, HttpMethod method, boolean gzip) {
		super((!URLUtil.isNetworkUrl(url)) ? ("http://books.example" + url) : url, method);
		RequestManager requestManager = RequestManager.getInstance();
		Context context = requestManager.getContext();
		addHeader("User-Agent", "Pris/" + Utils.getAppVersionName(context));
		addHeader("X-User-Agent", getClientInfo());
		addHeader("X-Pid", getDeviceInfo());
		if (gzip) {
			addHeader("Accept-Encoding", "gzip,deflate");
		}
	}

	private static String getDeviceInfo() {
		if (deviceInfo == null) {
			Context ctx = RequestManager.getInstance().getContext();
			String deviceId = PhoneUtil.getUniqueId(ctx);
			String mac = PhoneUtil.getMacAddress(ctx);
			String dm = StringUtils.getDeviceUuid(ctx);
			deviceInfo = String.format("(%s;%s;%s)", deviceId != null ? deviceId : "", Codec.md5(mac != null ? mac : ""), dm != null ? dm : "");
		}
		return deviceInfo;
	}

	@Override
	public NameValuePair parseResponse(HttpResponse response) {
		RequestManager requestManager = RequestManager.getInstance();
		String account = requestManager.getUserAccountOrDefault();
		String password = requestManager.getUserTokenOrDefault();
		Header header = response.getFirstHeader("PRIS-WWW-Authenticate");
		if (header != null && header.getValue() != null) {
			// The pattern captures realm and nonce: a value Digest realm="r1", nonce="n1" yields
			// r1 and n1. Any other value falls through to the Basic check.
			Pattern pattern = Pattern.compile(DIGEST_PATTERN);
			Matcher matcher = pattern.matcher(header.getValue());
			if (matcher.find()) {
				String realm = matcher.group(1);
				String nonce = matcher.group(2);
				try {
					MessageDigest digest = MessageDigest.getInstance("MD5");
					// Each digest call completes and resets the MessageDigest, so it can be reused
					// for the password. Both results are 16-byte MD5 values, so index i pairs up,
					// and the XOR result passed through BytesEncoder becomes the response field.
					byte[] stageA = digest.digest((account + ":" + realm + ":" + nonce).getBytes());
					byte[] passBytes = digest.digest(password.getBytes());
					byte[] merged = new byte[stageA.length];
					for (int i = 0; i < stageA.length; i++) {
						merged[i] = (byte) ((stageA[i] ^ passBytes[i]) & 255);
					}
					byte[] encoded = BytesEncoder.encode(merged);
					String oneTime = new String(encoded);
					String value = "Digest username=\"" + account + "\", realm=\"" + realm + "\", nonce=\"" + nonce + "\", response=\"" + oneTime + "\"";
					return new BasicNameValuePair("PRIS-Authorization", value);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		header = response.getFirstHeader("WWW-Authenticate");
		if (header != null) {
			return new BasicNameValuePair("Authorization", "Basic " + Codec.encode(account + ":" + password));
		}
		// Returns null, as the base class does, when neither challenge header is present.
		return super.parseResponse(response);
	}

	String getClientInfo() {
		Context context = RequestManager.getInstance().getContext();
		return String.format("PRIS/%s (%s; androidPad; %s; %s; android) %s", Utils.getShortVersionName(context), PhoneUtil.getScreenResolution(context),
				DeviceInfo.getSystemInfo(), PhoneUtil.getLocaleString(context), "1.2.2");
	}

	@Override
	public boolean isPersistent() {
		return true;
	}
}
