package com.netease.http.multipart;

import org.apache.http.entity.mime.content.ContentBody;

/**
 * A named part of a multipart/form-data body.
 */
public abstract class EntityPart {
	final String name;

	protected EntityPart(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	abstract ContentBody getBody();
}
