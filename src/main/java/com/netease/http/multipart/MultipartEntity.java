package com.netease.http.multipart;

import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.HttpEntityWrapper;

/**
 * A multipart/form-data body of the given parts (null parts are left out).
 */
public class MultipartEntity extends HttpEntityWrapper {

	public MultipartEntity(EntityPart[] parts) {
		super(build(parts));
	}

	private static HttpEntity build(EntityPart[] parts) {
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		for (EntityPart part : parts) {
			if (part != null)
				builder.addPart(part.getName(), part.getBody());
		}
		return builder.build();
	}
}
