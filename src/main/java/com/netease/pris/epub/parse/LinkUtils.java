package com.netease.pris.epub.parse;

import com.netease.pris.reader.io.file.BookEntry;
import com.netease.pris.util.text.UrlUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Opens an EPUB, given as the .epub file (a zip, possibly with a password) or as the directory
 * it was unpacked into: META-INF/container.xml names the OPF, the OPF gives the metadata,
 * manifest, spine and the NCX, and the NCX the table of contents.
 */
public class LinkUtils {

	/**
	 * The path of a member of the book: inside the zip ("book.epub:name") or in the directory.
	 */
	private static String memberPath(String bookPath, String name) {
		if (new File(bookPath).isDirectory()) {
			return bookPath.endsWith("/") ? bookPath + name : bookPath + "/" + name;
		}
		return bookPath + ":" + name;
	}

	/**
	 * Reads the book. withInfo also reads the description and the cover picture. Returns null
	 * when the container or the OPF cannot be read.
	 */
	public BookContent load(String bookPath, String key, boolean withInfo) {
		BookEntry book = BookEntry.fromPath(bookPath);
		if (!new File(bookPath).isDirectory()) {
			book.setKey(key);
		}
		RootFileHandler root = new RootFileHandler();
		if (!root.read(BookEntry.fromPath(memberPath(bookPath, "META-INF/container.xml")))
				|| root.getFullPath() == null) {
			return null;
		}
		String opfPath = memberPath(bookPath, root.getFullPath());
		BookEntry opf = BookEntry.fromPath(opfPath);
		BookContent content = new BookContent();
		if (!content.read(opf)) {
			return null;
		}
		String opfDir = UrlUtils.stripSuffixOf(opf);
		String ncxHref = content.getNcxHref();
		String ncxPath = null;
		String ncxDir = opfDir;
		if (ncxHref != null) {
			NcxParser ncx = new NcxParser();
			ncxPath = opfDir + ncxHref;
			if (ncx.loadFromPath(ncxPath)) {
				ncxDir = ncx.getPath();
				content.setPrimaryItems(new ArrayList(ncx.getNavPointMap().values()));
			}
		}
		content.setPaths(opfPath, opfDir, ncxPath, ncxDir);
		if (withInfo) {
			new DescriptionHandler(content).parseDescription(opf);
			new GuideCoverHandler(content).loadCover(opf);
		}
		return content;
	}

	/**
	 * The openable path of a book's NCX, or null.
	 */
	public static String resolveNcxPath(String bookPath, String key) {
		BookContent content = new LinkUtils().load(bookPath, key, false);
		return content != null ? content.getNcxPath() : null;
	}

	/**
	 * The openable path of a book's OPF, or null.
	 */
	public static String resolveOpfPath(String bookPath, String key) {
		BookContent content = new LinkUtils().load(bookPath, key, false);
		return content != null ? content.getOpfPath() : null;
	}

	/**
	 * Releases the archives opened for the book.
	 */
	public static void closeBook(String bookPath) {
		BookEntry.close(bookPath);
	}
}
