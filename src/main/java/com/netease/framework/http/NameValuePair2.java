package com.netease.framework.http;

import org.apache.http.message.BasicNameValuePair;

/**
 * A header or query parameter: name and value.
 */
public class NameValuePair2 extends BasicNameValuePair {
	public NameValuePair2(String name, String value) {
		super(name, value);
	}
}
