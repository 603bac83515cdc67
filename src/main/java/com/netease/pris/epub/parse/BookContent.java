package com.netease.pris.epub.parse;

import android.graphics.Bitmap;

import com.netease.pris.reader.io.xml.XmlAttributes;
import com.netease.pris.reader.io.xml.XmlHandler;
import com.netease.pris.util.text.UrlUtils;
import com.netease.pris.reader.io.file.PathUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An opened EPUB: the OPF's metadata, manifest and spine, and the NCX's table of contents. The
 * paths are openable BookEntry paths: ncxDir is the NCX's directory (NCX hrefs are relative
 * to it), opfDir the OPF's (manifest hrefs). Built by LinkUtils.
 */
public class BookContent extends XmlHandler implements BookInfo {

	private final Map<String, String> manifest = new HashMap<String, String>();
	private final Map<String, String> mediaTypes = new HashMap<String, String>();
	private final List<String> spine = new ArrayList<String>();
	private final List<String> subjects = new ArrayList<String>();
	private List primaryItems = new ArrayList();
	private String tocId;
	private String title;
	private String publisher;
	private String language;
	private String description;
	private Bitmap coverBitmap;
	private String ncxDir;
	private String opfDir;
	private String ncxPath;
	private String opfPath;
	private int fileType;
	private int pageMode;
	private int layoutType;

	private StringBuilder text;
	private String textTag;

	// OPF reading

	@Override
	public boolean startElement(String tag, XmlAttributes attrs) {
		String name = UrlUtils.stripPrefix(tag.toLowerCase());
		if ("item".equals(name)) {
			String id = attrs.getValue("id");
			String href = attrs.getValue("href");
			if (id != null && href != null) {
				manifest.put(id, PathUtils.normalize(UrlUtils.urlDecode(href)));
				mediaTypes.put(id, attrs.getValue("media-type"));
			}
		} else if ("spine".equals(name)) {
			tocId = attrs.getValue("toc");
		} else if ("itemref".equals(name)) {
			String idref = attrs.getValue("idref");
			if (idref != null) {
				spine.add(idref);
			}
		} else if ("meta".equals(name)) {
			String metaName = attrs.getValue("name");
			int value = parseInt(attrs.getValue("content"));
			if ("fileType".equalsIgnoreCase(metaName)) {
				fileType = value;
			} else if ("pageMode".equalsIgnoreCase(metaName)) {
				pageMode = value;
			} else if ("layoutType".equalsIgnoreCase(metaName)) {
				layoutType = value;
			}
		} else if ("title".equals(name) || "subject".equals(name) || "publisher".equals(name)
				|| "language".equals(name)) {
			textTag = name;
			text = new StringBuilder();
		}
		return false;
	}

	@Override
	public void characters(char[] data, int start, int length) {
		if (text != null) {
			text.append(data, start, length);
		}
	}

	@Override
	public boolean endElement(String tag) {
		if (text != null && UrlUtils.stripPrefix(tag.toLowerCase()).equals(textTag)) {
			String value = text.toString().trim();
			if ("title".equals(textTag)) {
				if (title == null) {
					title = value;
				}
			} else if ("subject".equals(textTag)) {
				subjects.add(value);
			} else if ("publisher".equals(textTag)) {
				publisher = value;
			} else {
				language = value;
			}
			text = null;
		}
		return false;
	}

	private static int parseInt(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * The manifest href of the NCX: the spine's toc item, or else the first item of the NCX
	 * media type.
	 */
	String getNcxHref() {
		if (tocId != null && manifest.containsKey(tocId)) {
			return manifest.get(tocId);
		}
		for (Map.Entry<String, String> e : mediaTypes.entrySet()) {
			if ("application/x-dtbncx+xml".equals(e.getValue())) {
				return manifest.get(e.getKey());
			}
		}
		return null;
	}

	void setPaths(String opfPath, String opfDir, String ncxPath, String ncxDir) {
		this.opfPath = opfPath;
		this.opfDir = opfDir;
		this.ncxPath = ncxPath;
		this.ncxDir = ncxDir;
	}

	void setPrimaryItems(List items) {
		primaryItems = items;
	}

	// BookInfo

	public void setDescription(String description) {
		this.description = description;
	}

	public void setCoverBitmap(Bitmap bitmap) {
		this.coverBitmap = bitmap;
	}

	// the book

	/** The table of contents (ChapterInfo) in reading order. */
	public List getPrimaryItems() {
		return primaryItems;
	}

	/** The spine's idrefs in reading order. */
	public List getSpine() {
		return spine;
	}

	/** The manifest href of an idref, relative to getOpfDir(). */
	public String getEntryHref(String idref) {
		return manifest.get(idref);
	}

	public String getNcxDir() {
		return ncxDir;
	}

	public String getOpfDir() {
		return opfDir;
	}

	/** The book's title. */
	public String getTitle() {
		return title;
	}

	public Bitmap getCoverBitmap() {
		return coverBitmap;
	}

	/** The openable path of the NCX. */
	public String getNcxPath() {
		return ncxPath;
	}

	/** The openable path of the OPF. */
	public String getOpfPath() {
		return opfPath;
	}

	public List getSubjects() {
		return subjects;
	}

	public String getPublisher() {
		return publisher;
	}

	public String getLanguage() {
		return language;
	}

	public int getFileType() {
		return fileType;
	}

	public int getPageMode() {
		return pageMode;
	}

	public int getLayoutType() {
		return layoutType;
	}
}
