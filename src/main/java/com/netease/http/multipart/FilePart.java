/*
 * Builds one file part of a multipart body, either from a file on disk or from a bundled resource
 * stream. getBody hands out the ContentBody made once in the constructor.
 */
package com.netease.http.multipart;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.InputStreamBody;

/**
 * A file part: a file on disk, or a bundled resource.
 */
public class FilePart extends EntityPart {
	private final ContentBody body;

	public FilePart(String name, File file) throws FileNotFoundException {
		// The part's file name is taken from the file. A null file goes through as null and is
		// rejected by the main constructor.
		this(name, file == null ? null : file.getName(), file, null, null);
	}

	public FilePart(String name, String fileName, File file) throws FileNotFoundException {
		this(name, fileName, file, null, null);
	}

	public FilePart(String name, String fileName, File file, String type, String charset) throws FileNotFoundException {
		super(name);
		// Throws for a null file, a missing path or a directory.
		if (file == null || !file.isFile())
			throw new FileNotFoundException(String.valueOf(file));
		// Without a type the part is sent as application/octet-stream. With a type, the charset
		// may be null.
		ContentType contentType = type == null ? ContentType.APPLICATION_OCTET_STREAM : ContentType.create(type, charset);
		body = new FileBody(file, contentType, fileName);
	}

	public FilePart(String name, ResourcePartSource source) throws FileNotFoundException {
		super(name);
		// The resource stream is opened here, when the part is built, and its name is "<id>.png".
		body = new InputStreamBody(source.createInputStream(), ContentType.APPLICATION_OCTET_STREAM, source.getFileName());
	}

	@Override
	ContentBody getBody() {
		return body;
	}
}
