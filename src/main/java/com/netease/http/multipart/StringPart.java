/*
 * Builds a multipart text part whose body is text/plain in the given charset, or UTF-8 by default.
 */
package com.netease.http.multipart;

import java.nio.charset.Charset;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.StringBody;

/**
 * A text part (UTF-8 unless a charset is given).
 */
public class StringPart extends EntityPart {
	private final ContentBody body;

	public StringPart(String name, String value) {
		this(name, value, "UTF-8");
	}

	public StringPart(String name, String value, String charset) {
		super(name);
		// Charset.forName throws for a charset name it does not know, so the part is never built
		// with one.
		body = new StringBody(value, ContentType.create("text/plain", Charset.forName(charset)));
	}

	@Override
	ContentBody getBody() {
		return body;
	}
}
