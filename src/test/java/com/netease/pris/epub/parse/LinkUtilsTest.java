/*
 * Builds a small EPUB on disk and opens it through LinkUtils and ChapterParser. The book's NCX
 * lists its chapters out of reading order and nests one point inside another. The contents check
 * therefore shows that points are sorted by playOrder, flattened with a depth level, and given
 * normalized hrefs. The chapter check parses one XHTML file into paragraphs and resolves ids and
 * image paths against the book.
 */
package com.netease.pris.epub.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.netease.pris.reader.io.file.BookEntry;
import com.netease.pris.reader.page.TextLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LinkUtilsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static void put(ZipOutputStream out, String name, String text) throws Exception {
		out.putNextEntry(new ZipEntry(name));
		out.write(text.getBytes("UTF-8"));
		out.closeEntry();
	}

	/**
	 * children is inserted inside the element, so a navPoint string passed there becomes a nested
	 * point one level down.
	 */
	private static String navPoint(String id, int order, String title, String src, String children) {
		return "<navPoint id=\"" + id + "\" playOrder=\"" + order + "\"><navLabel><text>" + title
				+ "</text></navLabel><content src=\"" + src + "\"/>" + children + "</navPoint>";
	}

	/** a two-chapter EPUB whose NCX lists the chapters out of reading order */
	private File book() throws Exception {
		File file = tmp.newFile("book.epub");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file));
		// mimetype goes first, as the EPUB container format expects; container.xml then names the
		// OPF package file.
		put(out, "mimetype", "application/epub+zip");
		put(out, "META-INF/container.xml", "<?xml version=\"1.0\"?><container><rootfiles>"
				+ "<rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/>"
				+ "</rootfiles></container>");
		put(out, "OEBPS/content.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\""
				+ " xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><metadata><dc:title>Small Book</dc:title>"
				+ "<dc:language>en</dc:language><dc:description>About it</dc:description></metadata>"
				+ "<manifest><item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
				+ "<item id=\"c1\" href=\"text/c1.html\" media-type=\"application/xhtml+xml\"/>"
				+ "<item id=\"c2\" href=\"text/c2.html\" media-type=\"application/xhtml+xml\"/></manifest>"
				+ "<spine toc=\"ncx\"><itemref idref=\"c1\"/><itemref idref=\"c2\"/></spine></package>");
		// Two (playOrder 3) is listed before One (1), whose child One A has 2. One's src also
		// takes a detour through text/../.
		put(out, "OEBPS/toc.ncx", "<?xml version=\"1.0\"?><ncx><navMap>"
				+ navPoint("c2", 3, "Two", "text/c2.html", "")
				+ navPoint("c1", 1, "One", "text/../text/c1.html", navPoint("c1a", 2, "One A", "text/c1.html#a", ""))
				+ "</navMap></ncx>");
		// The chapter has an external DTD, an &nbsp; entity, inline <b>, an id on a paragraph and
		// an image reached through ../.
		put(out, "OEBPS/text/c1.html", "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.1//EN\""
				+ " \"http://www.w3.org/TR/xhtml11/DTD/xhtml11.dtd\"><html><head><title>x</title></head><body>"
				+ "<h1>One</h1><p>First&nbsp;line.</p><p id=\"a\">Second <b>part</b>.</p>"
				+ "<div><img src=\"../images/p.png\"/></div></body></html>");
		put(out, "OEBPS/text/c2.html", "<html><body><p>Two.</p></body></html>");
		out.close();
		return file;
	}

	@Test
	public void opensEpubWithContentsInReadingOrder() throws Exception {
		String path = book().getPath();
		BookContent content = new LinkUtils().load(path, null, true);
		assertNotNull(content);
		assertEquals("Small Book", content.getTitle());
		assertEquals("text/c1.html", content.getEntryHref("c1"));
		// Entries inside the archive are addressed as the file path, a colon, then the path within
		// the zip.
		assertEquals(path + ":OEBPS/", content.getNcxDir());

		List items = content.getPrimaryItems();
		// Sorted by playOrder: c1 (1), c1a (2), c2 (3). c1a keeps level 1 as a child of c1.
		assertEquals(3, items.size());
		String[] ids = { "c1", "c1a", "c2" };
		int[] levels = { 0, 1, 0 };
		for (int i = 0; i < 3; i++) {
			ChapterInfo item = (ChapterInfo) items.get(i);
			assertEquals(ids[i], item.id);
			assertEquals(levels[i], item.level);
		}
		assertEquals("One A", ((ChapterInfo) items.get(1)).title);
		// text/../text/c1.html reduces to text/c1.html.
		assertEquals("text/c1.html", ((ChapterInfo) items.get(0)).src);
		LinkUtils.closeBook(path);
	}

	@Test
	public void readsChapterIntoStyledParagraphs() throws Exception {
		String path = book().getPath();
		TextLayout layout = new ChapterParser().parse(BookEntry.fromPath(path + ":OEBPS/text/c1.html"));
		assertNotNull(layout);
		// Four paragraphs: the h1, the two p elements and the div holding the image.
		assertEquals(4, layout.getParagraphCount());
		assertEquals(31, layout.getParagraph(0).getState());
		// &nbsp; survives as U+00A0 instead of becoming a plain space.
		assertEquals("First\u00a0line.", layout.getParagraph(1).getText());
		assertEquals("Second part.", layout.getParagraph(2).getText());
		assertEquals(2, layout.indexOfParagraph("a"));
		assertEquals(10, layout.getParagraph(3).getState());
		// ../images/p.png is resolved against OEBPS/text/ to OEBPS/images/p.png, then prefixed
		// with the book path.
		assertEquals(path + ":OEBPS/images/p.png", layout.getParagraph(3).getChapterName());
		LinkUtils.closeBook(path);
	}
}
