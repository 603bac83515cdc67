package com.netease.cache2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A file in a disk store: a cached reply body, or (as DiskStore) a store directory. The entry
 * counts of a store pass up to its parent, so every store knows the entries and bytes below it.
 * An entry holds at most one open input and one open output stream.
 */
public class HttpResponse2 implements Comparable {
	final HttpResponse2 parent;
	final File file;
	private long size = -1;
	private long timestamp = -1;
	private InputStream in;
	private OutputStream out;
	/** Bytes of the file already counted in the store. */
	private long counted;

	public HttpResponse2(HttpResponse2 parent, String name) {
		this.parent = parent;
		this.file = parent == null ? new File(name) : new File(parent.getFile(), name);
	}

	public File getFile() {
		return file;
	}

	public String getPath() {
		return file.getPath();
	}

	public String getName() {
		return file.getName();
	}

	public boolean exists() {
		return file.exists();
	}

	public long length() {
		return file.length();
	}

	/** Reads the size and time of the file again. */
	public void refresh() {
		size = file.length();
		timestamp = file.lastModified();
	}

	public long getSize() {
		if (timestamp < 0)
			refresh();
		return size;
	}

	public long getTimestamp() {
		if (timestamp < 0)
			refresh();
		return timestamp;
	}

	/** Directories and dot files (".size") are not trimmed. */
	public boolean isKept() {
		return file.isDirectory() || getName().startsWith(".");
	}

	/** Whether e may stand for this entry; plain entries accept only themselves. */
	public boolean acceptsEntry(HttpResponse2 e) {
		return equals(e);
	}

	public boolean isOverLimit() {
		return parent != null && parent.isOverLimit();
	}

	protected void addBytes(long bytes) {
		if (parent != null)
			parent.addBytes(bytes);
	}

	protected void addCount(int count) {
		if (parent != null)
			parent.addCount(count);
	}

	/** Creates the empty file, counting it in the store. */
	public boolean create() {
		try {
			file.getParentFile().mkdirs();
			if (file.createNewFile()) {
				addCount(1);
				counted = 0;
				return true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	public void delete() {
		release();
		closeOutputStream();
		if (file.exists()) {
			long len = file.length();
			if (file.delete()) {
				addBytes(-len);
				addCount(-1);
			}
		}
		counted = 0;
	}

	/** Opens the file for reading; release() closes it. */
	public InputStream getInputStream() throws IOException {
		release();
		in = new FileInputStream(file);
		return in;
	}

	public void release() {
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
			}
			in = null;
		}
	}

	/** Opens the file for a new body; the bytes are counted at commit() and at close. */
	public OutputStream openOutputStream() throws IOException {
		closeOutputStream();
		if (!file.exists())
			create();
		else
			counted = file.length();
		// The body goes to a temporary file that replaces this one at close, so a reader never
		// gets the old body truncated under it while the new one is written.
		final File temp = File.createTempFile("." + getName(), null, file.getParentFile());
		out = new FilterOutputStream(new FileOutputStream(temp)) {
			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				this.out.write(b, off, len);
			}

			@Override
			public void close() throws IOException {
				super.close();
				temp.renameTo(file);
				commit();
			}
		};
		return out;
	}

	/** Counts the bytes written so far in the store. */
	public void commit() {
		long len = file.length();
		addBytes(len - counted);
		counted = len;
		timestamp = -1;
	}

	public void closeOutputStream() {
		if (out != null) {
			try {
				out.close();
			} catch (IOException e) {
			}
			out = null;
		}
	}

	/** Copies the file to target; false if this entry has no file or the copy fails. */
	public boolean writeTo(File target) {
		if (!file.exists())
			return false;
		try {
			target.getParentFile().mkdirs();
			InputStream is = new FileInputStream(file);
			OutputStream os = null;
			try {
				os = new FileOutputStream(target);
				byte[] buf = new byte[8192];
				for (int n; (n = is.read(buf)) > 0;)
					os.write(buf, 0, n);
			} finally {
				is.close();
				if (os != null)
					os.close();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			target.delete();
			return false;
		}
	}

	/** Copies this entry into another store's entry. */
	public boolean copyTo(HttpResponse2 target) {
		target.delete();
		if (!writeTo(target.file))
			return false;
		target.addCount(1);
		target.commit();
		return true;
	}

	/** Moves the file out of the store to target (copying when a rename fails). */
	public boolean moveTo(File target) {
		release();
		long len = file.length();
		if (!file.renameTo(target)) {
			if (!writeTo(target))
				return false;
			file.delete();
		}
		addBytes(-len);
		addCount(-1);
		counted = 0;
		return true;
	}

	/** Oldest first. */
	@Override
	public int compareTo(Object another) {
		long t = getTimestamp(), o = ((HttpResponse2) another).getTimestamp();
		return t < o ? -1 : (t > o ? 1 : 0);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof HttpResponse2 && file.equals(((HttpResponse2) o).file);
	}

	@Override
	public int hashCode() {
		return file.hashCode();
	}
}
