package com.netease.pris.epub.parse;

import android.graphics.BitmapFactory;

import com.netease.pris.reader.io.file.BookEntry;
import com.netease.pris.reader.io.file.PathUtils;
import com.netease.pris.reader.io.xml.XmlAttributes;
import com.netease.pris.reader.io.xml.XmlHandler;
import com.netease.pris.util.text.UrlUtils;

import java.io.InputStream;

/**
 * Finds the first picture of a cover page (an img src or an SVG image href), resolves it
 * against the page's directory and decodes it into the owner's coverBitmap.
 */
class CoverPageHandler extends XmlHandler {

	private final GuideCoverHandler owner;

	public CoverPageHandler(GuideCoverHandler owner) {
		this.owner = owner;
	}

	@Override
	public boolean startElement(String localName, XmlAttributes attrs) {
		String name = UrlUtils.stripPrefix(localName.toLowerCase());
		String href = null;
		if ("img".equals(name)) {
			href = attrs.getValue("src");
		} else if ("image".equals(name)) {
			href = attrs.getValue("xlink:href");
			if (href == null) {
				href = attrs.getValue("href");
			}
		}
		if (href == null) {
			return false;
		}
		InputStream in = null;
		try {
			in = BookEntry.fromPath(PathUtils.normalize(owner.coverPath + UrlUtils.urlDecode(href))).openStream();
			owner.coverBitmap = BitmapFactory.decodeStream(in);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
		return true;
	}
}
