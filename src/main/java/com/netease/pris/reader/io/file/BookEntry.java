package com.netease.pris.reader.io.file;

import com.netease.zip.StreamSource;
import com.netease.zip.ZipEntry2;
import com.netease.zip.ZipFile2;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A path-addressed entry of a book: a plain file or directory, or a member of a zip archive (an
 * EPUB or a *.prisbookcontainer). A member is addressed as "archivePath:memberName"; archives may
 * nest. Opened archives are kept until {@link #close(String)}.
 */
public class BookEntry {

	private static final Map<String, ZipFile2> ARCHIVES = new HashMap<String, ZipFile2>();

	private static final Map<String, String> KEYS = new HashMap<String, String>();

	private final String path;

	/** the archive holding this entry, or null for a plain file */
	private final BookEntry parent;

	private final String member;

	private BookEntry(String path, BookEntry parent, String member) {
		this.path = path;
		this.parent = parent;
		this.member = member;
	}

	public static BookEntry fromPath(String path) {
		int index = path.lastIndexOf(':');
		if (index > 1) {
			return new BookEntry(path, fromPath(path.substring(0, index)), path.substring(index + 1));
		}
		return new BookEntry(path, null, null);
	}

	/**
	 * Drops the archives opened under the path (the path itself and its members).
	 */
	public static void close(String path) {
		if (path == null) {
			return;
		}
		synchronized (ARCHIVES) {
			for (Iterator<String> it = ARCHIVES.keySet().iterator(); it.hasNext();) {
				String key = it.next();
				if (key.equals(path) || key.startsWith(path + ":")) {
					it.remove();
				}
			}
		}
	}

	private ZipFile2 getArchive() {
		synchronized (ARCHIVES) {
			ZipFile2 zip = ARCHIVES.get(path);
			if (zip == null) {
				if (parent == null) {
					zip = new ZipFile2(path);
				} else {
					zip = new ZipFile2(new StreamSource() {
						public InputStream openStream() throws IOException {
							return BookEntry.this.openStream();
						}
					});
				}
				zip.setPassword(KEYS.get(path));
				ARCHIVES.put(path, zip);
			}
			return zip;
		}
	}

	/**
	 * The password of this archive, or for a member of an archive, of the archive holding it
	 * (a chapter container is an archive of its own). Entries are read with the password in force
	 * when the archive was scanned, so a new password reopens it.
	 */
	public void setKey(String key) {
		if (parent != null && !"prisbookcontainer".equals(getExtension())) {
			parent.setKey(key);
			return;
		}
		synchronized (ARCHIVES) {
			String old = KEYS.get(path);
			if (key == null ? old != null : !key.equals(old)) {
				ARCHIVES.remove(path);
			}
			if (key == null) {
				KEYS.remove(path);
			} else {
				KEYS.put(path, key);
			}
		}
	}

	public boolean exists() {
		if (parent == null) {
			return new File(path).exists();
		}
		if (!parent.exists()) {
			return false;
		}
		try {
			parent.getArchive().getEntry(member);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public InputStream openStream() throws IOException {
		if (parent == null) {
			return new FileInputStream(path);
		}
		return parent.getArchive().getInputStream(member);
	}

	public String getPath() {
		return path;
	}

	public String getId() {
		return path;
	}

	public String getHref() {
		return path;
	}

	/**
	 * The member name inside the archive, or the file's name.
	 */
	public String getName() {
		return parent != null ? member : new File(path).getName();
	}

	/**
	 * The last segment of the path, after the last '/' or ':'.
	 */
	public String getSuffix() {
		int index = Math.max(path.lastIndexOf('/'), path.lastIndexOf(':'));
		return path.substring(index + 1);
	}

	/**
	 * Lower case, without the dot; "" when the name has none.
	 */
	public String getExtension() {
		String name = getSuffix();
		int index = name.lastIndexOf('.');
		return index == -1 ? "" : name.substring(index + 1).toLowerCase();
	}

	/**
	 * The files under a directory, or the members of an archive.
	 */
	public List<BookEntry> listChildren() {
		List<BookEntry> list = new ArrayList<BookEntry>();
		File file = parent == null ? new File(path) : null;
		if (file != null && file.isDirectory()) {
			listFiles(file, list);
		} else if (exists()) {
			for (Object o : getArchive().getEntries()) {
				ZipEntry2 entry = (ZipEntry2) o;
				if (entry.entryName != null && !entry.entryName.endsWith("/")) {
					list.add(new BookEntry(path + ":" + entry.entryName, this, entry.entryName));
				}
			}
		}
		return list;
	}

	private static void listFiles(File dir, List<BookEntry> list) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				listFiles(f, list);
			} else {
				list.add(new BookEntry(f.getPath(), null, null));
			}
		}
	}
}
