/*
 * Shared string constants for HTTP header names and some of their values, including PRIS- and
 * Stanza-prefixed authentication headers.
 */
package com.netease.pris.protocol;

public class HttpHeaders {
	public static final String HEADER_ACCEPT_LANGUAGE = "Accept-Language";
	public static final String LANGUAGE_ZH_CN = "zh-cn";
	public static final String HEADER_AUTHORIZATION = "Authorization";
	/**
	 * PRIS-prefixed counterpart of the standard Authorization header.
	 */
	public static final String HEADER_PRIS_AUTHORIZATION = "PRIS-Authorization";
	public static final String HEADER_ACCEPT_ENCODING = "Accept-Encoding";
	/**
	 * Comma-separated with no space, offering both gzip and deflate.
	 */
	public static final String ENCODING_GZIP_DEFLATE = "gzip,deflate";
	public static final String HEADER_ACCEPT = "Accept";
	public static final String ACCEPT_ANY = "*/*";
	public static final String HEADER_CONNECTION = "Connection";
	public static final  String CONNECTION_KEEP_ALIVE  = "Keep-Alive";
	public static final String HEADER_CONTENT_LENGTH = "Content-Length";
	public static final String HEADER_CONTENT_TYPE = "Content-Type";
	public static final String MIME_APPLICATION_XML = "application/xml";
	public static final String HEADER_USER_AGENT = "User-Agent";
	public static final String HEADER_X_USER_AGENT = "X-User-Agent";
	/**
	 * Template for String.format with five %s slots filled in order; the fixed androidPad and
	 * android tokens sit between them.
	 */
	public static final String USER_AGENT_FORMAT = "PRIS/%s (%s; androidPad; %s; %s; android) %s";
	public static final String HEADER_STANZA_AUTH_TITLE = "Stanza-Authentication-Title";
	public static final String HEADER_STANZA_AUTH_DIALOG = "Stanza-Authentication-Dialog";
	public static final String HEADER_STANZA_AUTH_PROMPT = "Stanza-Authentication-Prompt";
	public static final String HEADER_STANZA_AUTH_REASON = "Stanza-Authentication-Reason";
	public static final String HEADER_WWW_AUTHENTICATE = "WWW-Authenticate";
	/**
	 * PRIS-prefixed counterpart of WWW-Authenticate.
	 */
	public static final String HEADER_PRIS_WWW_AUTHENTICATE = "PRIS-WWW-Authenticate";
}
