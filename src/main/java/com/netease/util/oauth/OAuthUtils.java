/*
 * Collects OAuth parameter names and helpers for building signed requests. buildRequest copies a
 * parameter table into a new SignedRequest and defaults the method to GET. The other helpers
 * handle UTF-8 percent encoding and decoding, conversion of strings to UTF-8 bytes, and reduction
 * of a URL to scheme, host and path.
 */
package com.netease.util.oauth;

import com.netease.framework.http.HttpMethod;
import java.net.URLDecoder;
import com.netease.util.UrlEncoder;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpEntity;

public class OAuthUtils {
	public static final String VERSION = "1.0";
	public static final String ENCODING="utf-8";
	public static final String CONSUMER_KEY = "oauth_consumer_key";
	public static final String TOKEN = "oauth_token";
	public static final String TOKEN_SECRET = "oauth_token_secret";
	public static final String SIGNATURE_METHOD = "oauth_signature_method";
	public static final String SIGNATURE = "oauth_signature";
	public static final String TIMESTAMP = "oauth_timestamp";
	public static final String NONCE = "oauth_nonce";
	public static final String OAUTH_VERSION = "oauth_version";
	public static final String CALLBACK = "oauth_callback";
	public static final String CALLBACK_CONFIRMED = "oauth_callback_confirmed";
	public static final String VERIFIER = "oauth_verifier";
	public static final String AUTHORIZATION = "Authorization";
	public static final String HMAC_SHA1 = "HMAC-SHA1";
	public static final String SCHEME ="OAuth";
	
	private static final String FORM_CONTENT_TYPE =  "application/x-www-form-urlencoded";
	
	
	
	public static SignedRequest buildRequest(HttpMethod method, String url,
			Hashtable parameter, OAuthRequest request) {
		return buildRequest(method, url, parameter, null, request);
	}
	
	
	
	@SuppressWarnings("unchecked")
	public static SignedRequest buildRequest(HttpMethod method, String url,
			Hashtable parameter, HttpEntity entity, OAuthRequest request) {
		// A null method is treated as GET rather than rejected.
		if (method == null) {
			method = HttpMethod.GET;
		}
		SignedRequest req = new SignedRequest(url, method, request);
		// A null table adds no parameters. The table is raw, so its keys and values must be
		// Strings, or the implicit casts in the assignments below throw ClassCastException.
		if (parameter != null) {
			Iterator<Map.Entry<String, String>> iter = parameter.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, String> e = iter.next();
				String key = e.getKey();
				String value = e.getValue();
				req.addParameter(key, value);
			}
		}
		// The entity is set even when it is null, so a GET built through the shorter overload
		// carries no body.
		req.setEntity(entity);
		return req;
	}
	
	
	/**
	 * percent Encode
	 * null should translate to ''
	 * **/
	public static String percentEncode(String s){
		// A null value encodes to an empty string, so a missing value still yields a parameter
		// with an empty value.
		if(s == null){
			return "";
		}
		return UrlEncoder.encode(s, ENCODING);
	}
	
	@SuppressWarnings("unchecked")
	protected static void putParam(Hashtable params,String key,String value) {
		params.put(key, value);
	}
	
	public static String urlDecode(String s){
		String result = null;
		try {
			// URLDecoder turns '+' into a space as well as decoding %XX sequences.
			result = URLDecoder.decode(s,ENCODING);
		} catch (UnsupportedEncodingException e) {
			// The checked exception is rethrown unchecked, keeping only its message.
			throw new RuntimeException(e.getMessage());
		}
		return result;
	}
	
	/**
	 * Always holds ENCODING here, so the null check below never skips the UTF-8 path.
	 */
	private static String charset = ENCODING;
	public static byte[] toUtf8Bytes(String string){
		if(charset != null){
			try {
				return string.getBytes(charset);
			} catch (UnsupportedEncodingException e) {
				// After printing the failure, the method falls through to the platform default
				// charset instead of throwing.
				e.printStackTrace();
			}
			
		}
		return string.getBytes();
	}
	
	protected static  String normalizeUrl(String url)
    {
        String scheme = null;
        String host = null;
        String path = null;

        // Assume first ':' is the one separating protocol from rest of URL.
        int pos1 = url.indexOf(":");
        if (pos1 > 0)
        {
            scheme = url.substring(0, pos1);
            // The host starts after the '//'; there better be at least one '/'
            // to separate host from path, may have port which we do not separate
            int pos21 = url.indexOf("//");
            // Without "//" the host stays null, so the method returns null.
            if (pos21 > 0)
            {
                pos1 = pos21 + "//".length();
                int pos2 = url.indexOf("/", pos1);
                if (pos2 > 0)
                {
                    host = url.substring(pos1, pos2);
                    int q = url.indexOf("?", pos2);
                    if (q > 0)
                    {
                        path = url.substring(pos2, q);
                    }
                    else
                    {
                        path = url.substring(pos2);
                    }
                }
                else
                {
                    host = url.substring(pos1);
                }
            }
        }
        if (scheme != null && host != null)
        {
            int pos3 = host.indexOf(":");
            if (pos3 > 0)
            {
                String port = host.substring(pos3+1);
                // Scheme names are compared case-sensitively, so only lowercase "http" with 80 or
                // "https" with 443 loses its port. Any other port stays in the host.
                if (("http".equals(scheme) && "80".equals(port)) ||
                    ("https".equals(scheme) && "443".equals(port)))
                {
                    host = host.substring(0, pos3);
                }
            }
            if (path == null || path.length() == 0)
            {
                path = "/";
            }            
            url = scheme + "://" + host + path;
        }
        else
        {
            // A URL without a scheme before ':' or without a "//" host part yields null.
            url = null;
        }
        return url;
    }
}
