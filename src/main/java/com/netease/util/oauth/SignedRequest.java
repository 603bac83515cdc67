package com.netease.util.oauth;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;

import com.netease.framework.http.HttpMethod;
import com.netease.framework.http.HttpRequest;

/**
 * An OAuth 1.0 request signed with HMAC-SHA1 under the credentials of an OAuthRequest. It signs
 * itself when the connection builds its URL; subclasses may build the body themselves
 * (buildRequest).
 */
public class SignedRequest extends HttpRequest {
	protected String url;
	protected Random random = new Random();
	protected final OAuthRequest owner;
	private final List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
	private boolean built;

	public SignedRequest(String url, HttpMethod method, OAuthRequest owner) {
		super(url, method);
		this.url = url;
		this.owner = owner;
	}

	public SignedRequest(String url, OAuthRequest owner) {
		this(url, HttpMethod.GET, owner);
	}

	public void addParameter(String name, String value) {
		if (name != null && value != null)
			requestParams.add(new BasicNameValuePair(name, value));
	}

	public List<NameValuePair> getRequestParams() {
		return requestParams;
	}

	/** The URL as the signature base names it: no query, no default port. */
	public String getRequestUrl() {
		return OAuthUtils.normalizeUrl(url);
	}

	public String getMethodName() {
		return getMethod().name();
	}

	/** METHOD&url&params, each percent-encoded, the parameters sorted by name and value. */
	public String buildSignatureBase(String url, String method, List<OAuthParameter> params) {
		List<String> pairs = new ArrayList<String>();
		for (OAuthParameter p : params)
			pairs.add(OAuthUtils.percentEncode(p.getName()) + "=" + OAuthUtils.percentEncode(p.getValue()));
		Collections.sort(pairs);
		StringBuilder sb = new StringBuilder();
		for (String pair : pairs)
			sb.append(sb.length() == 0 ? "" : "&").append(pair);
		return method + "&" + OAuthUtils.percentEncode(url) + "&" + OAuthUtils.percentEncode(sb.toString());
	}

	/**
	 * Signs the request: the oauth parameters go into the Authorization header; the request
	 * parameters go into the query (GET, or a body already set) or a form body.
	 */
	public void buildRequest() {
		List<OAuthParameter> oauth = new ArrayList<OAuthParameter>();
		oauth.add(new OAuthParameter(OAuthUtils.CONSUMER_KEY, owner.consumerKey));
		if (owner.token != null)
			oauth.add(new OAuthParameter(OAuthUtils.TOKEN, owner.token));
		oauth.add(new OAuthParameter(OAuthUtils.SIGNATURE_METHOD, owner.getSignatureMethod()));
		oauth.add(new OAuthParameter(OAuthUtils.TIMESTAMP, String.valueOf(System.currentTimeMillis() / 1000)));
		oauth.add(new OAuthParameter(OAuthUtils.NONCE, Long.toHexString(random.nextLong())));
		oauth.add(new OAuthParameter(OAuthUtils.OAUTH_VERSION, OAuthUtils.VERSION));
		List<OAuthParameter> signed = new ArrayList<OAuthParameter>(oauth);
		for (NameValuePair p : requestParams)
			signed.add(new OAuthParameter(p.getName(), p.getValue()));
		owner.sign(OAuthUtils.percentEncode(owner.consumerSecret) + "&" + OAuthUtils.percentEncode(owner.tokenSecret));
		oauth.add(new OAuthParameter(OAuthUtils.SIGNATURE,
				owner.getSigner().sign(buildSignatureBase(getRequestUrl(), getMethodName(), signed))));
		StringBuilder header = new StringBuilder(OAuthUtils.SCHEME);
		if (owner.realm != null)
			header.append(" realm=\"").append(owner.realm).append("\",");
		for (int i = 0; i < oauth.size(); i++) {
			OAuthParameter p = oauth.get(i);
			header.append(i == 0 ? " " : ", ").append(p.getName()).append("=\"")
					.append(OAuthUtils.percentEncode(p.getValue())).append('"');
		}
		addHeader(OAuthUtils.AUTHORIZATION, header.toString());
		if (getMethod() != HttpMethod.GET && getEntity() == null && !requestParams.isEmpty()) {
			try {
				setEntity(new UrlEncodedFormEntity(requestParams, OAuthUtils.ENCODING));
			} catch (UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
		} else {
			for (NameValuePair p : requestParams)
				addParam(p.getName(), p.getValue());
		}
	}

	/** Signs once, before the first connection. */
	@Override
	public void buildUrl() {
		if (!built) {
			built = true;
			buildRequest();
		}
		super.buildUrl();
	}
}
