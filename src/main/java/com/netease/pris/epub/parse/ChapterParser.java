package com.netease.pris.epub.parse;

import com.netease.pris.reader.io.file.BookEntry;
import com.netease.pris.reader.io.file.PathUtils;
import com.netease.pris.reader.io.xml.XmlAttributes;
import com.netease.pris.reader.io.xml.XmlHandler;
import com.netease.pris.reader.page.TextLayout;
import com.netease.pris.reader.page.TextPage;
import com.netease.pris.util.text.UrlUtils;

/**
 * Reads an XHTML chapter into a TextLayout, one TextPage per paragraph. A paragraph's state tells
 * its style: 0 body text, 31 a level-1 heading, 32..36 headings h2..h6, 10 a picture, whose
 * openable path goes into the page's chapter name. The first id met in a paragraph goes into its
 * footer, where TextLayout.indexOfParagraph finds anchors.
 */
public class ChapterParser extends XmlHandler {

	private static final String[] BLOCKS = { "p", "div", "li", "blockquote", "tr", "dt", "dd", "pre",
			"section", "article", "table", "ul", "ol", "body", "br", "hr" };

	private TextLayout layout;
	private String baseDir;
	private final StringBuilder text = new StringBuilder();
	private byte state;
	private String anchor;
	private int skipDepth;

	/**
	 * Null when the chapter cannot be read.
	 */
	public TextLayout parse(BookEntry entry) {
		layout = new TextLayout();
		baseDir = UrlUtils.stripSuffixOf(entry);
		text.setLength(0);
		state = 0;
		anchor = null;
		skipDepth = 0;
		if (!read(entry)) {
			return null;
		}
		endParagraph();
		return layout;
	}

	private static boolean isBlock(String name) {
		for (String b : BLOCKS) {
			if (b.equals(name)) {
				return true;
			}
		}
		return false;
	}

	private static byte headingState(String name) {
		if (name.length() == 2 && name.charAt(0) == 'h' && name.charAt(1) >= '1' && name.charAt(1) <= '6') {
			return (byte) (30 + name.charAt(1) - '0');
		}
		return -1;
	}

	/**
	 * Ends the paragraph being collected: its whitespace collapsed and trimmed, dropped when
	 * empty.
	 */
	private void endParagraph() {
		String s = text.toString().replaceAll("\\s+", " ").trim();
		text.setLength(0);
		if (s.length() > 0) {
			TextPage page = new TextPage(s);
			page.setState(state);
			page.setFooter(anchor);
			layout.addParagraph(page);
			anchor = null;
		}
		state = 0;
	}

	@Override
	public boolean startElement(String tag, XmlAttributes attrs) {
		String name = UrlUtils.stripPrefix(tag.toLowerCase());
		if (skipDepth > 0 || "head".equals(name) || "script".equals(name) || "style".equals(name)) {
			skipDepth++;
			return false;
		}
		byte heading = headingState(name);
		if (heading > 0 || isBlock(name)) {
			endParagraph();
			if (heading > 0) {
				state = heading;
			}
		}
		String id = attrs.getValue("id");
		if (id != null && anchor == null) {
			anchor = id;
		}
		String src = null;
		if ("img".equals(name)) {
			src = attrs.getValue("src");
		} else if ("image".equals(name)) {
			src = attrs.getValue("xlink:href");
		}
		if (src != null) {
			String keep = anchor;
			endParagraph();
			TextPage image = new TextPage(" ");
			image.setState((byte) 10);
			image.setChapterName(PathUtils.normalize(baseDir + UrlUtils.urlDecode(src)));
			image.setFooter(keep);
			layout.addParagraph(image);
			anchor = null;
		}
		return false;
	}

	@Override
	public boolean endElement(String tag) {
		if (skipDepth > 0) {
			skipDepth--;
			return false;
		}
		String name = UrlUtils.stripPrefix(tag.toLowerCase());
		if (headingState(name) > 0 || isBlock(name)) {
			endParagraph();
		}
		return false;
	}

	@Override
	public void characters(char[] data, int start, int length) {
		if (skipDepth == 0) {
			text.append(data, start, length);
		}
	}
}
