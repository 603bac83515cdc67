/*
 * Builds small chapters of fixed-height lines and checks how TextLayout fills pages forwards and
 * backwards and how it works out reading progress. A 30 px page holds exactly three 10 px lines,
 * so the expected top and bottom lines follow by counting.
 */
package com.netease.pris.reader.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TextLayoutPagingTest {

	/** a chapter whose paragraphs have the given numbers of 10 px lines of 5 characters */
	private static TextLayout chapter(int... lineCounts) {
		TextLayout layout = new TextLayout();
		for (int p = 0; p < lineCounts.length; p++) {
			StringBuilder text = new StringBuilder();
			TextPage paragraph = new TextPage(null);
			for (int l = 0; l < lineCounts[p]; l++) {
				paragraph.addLine(new LineBox(l * 5, l * 5 + 4, p, 0, 0, 100, 10));
				text.append("abcde");
			}
			paragraph.setText(text.toString());
			layout.addParagraph(paragraph);
		}
		return layout;
	}

	@Test
	public void lastPageOfChapterEndsOnItsLastLine() {
		// Gives paragraph 0 three lines and paragraph 1 two lines. Filling from the start ends on
		// paragraph 0's third line, and text is still left after it.
		TextLayout layout = chapter(3, 2);
		PageInfo first = new PageInfo();
		layout.fillPageAt(first, 0, 0, 30);
		assertSame(layout.getParagraph(0).getLine(2), first.bottom);
		assertFalse(first.isAtEnd());

		// the next page starts at the second paragraph and runs out of text before it is full
		PageInfo last = new PageInfo();
		// Only two lines are left to fill 30 px, so the page stops at paragraph 1's last line and
		// reports the end of the chapter.
		layout.fillPageStartingAt(last, 1, 0, 30);
		assertSame(layout.getParagraph(1).getLine(0), last.top);
		assertSame(layout.getParagraph(1).getLine(1), last.bottom);
		assertTrue(last.isAtEnd());
	}

	@Test
	public void pageBackFromChapterEndStartsWhereItFits() {
		TextLayout layout = chapter(3, 2);
		PageInfo page = layout.createPageEndingAt(1, 1, 30);
		assertSame(layout.getParagraph(0).getLine(2), page.top);
		assertTrue(page.isAtEnd());
		assertEquals(0.6f, layout.getProgressAt(1, 0), 0.001f);
	}
}
