package com.netease.pris.reader.page;

import java.util.ArrayList;
import java.util.List;

/**
 * 阅读页的描述信息（并未真正排版）
 */
public class PageInfo {

	public TextLayout layout;

	public LineBox top;

	public LineBox bottom;

	public PageInfo() {
		layout = null;
		top = null;
		bottom = null;
	}

	public PageInfo(TextLayout layout) {
		this.layout = layout;
	}

	/**
	 * queries the index of a line box on the page.
	 * 
	 * @param paragraph
	 *            paragraph index
	 * @param pos 字符位置
	 * 
	 * @return the index of the line box, or -1.
	 */
	public int indexOfSpan(int paragraph, int pos) {
		List<LineBox> spans = getSpans();
		for (int i = 0; i < spans.size(); i++) {
			LineBox l = spans.get(i);
			// Both ends are inclusive, so a position on the boundary of two lines matches the
			// earlier one.
			if (l.paragraph == paragraph && l.startPos <= pos
					&& l.endPos >= pos)
				return i;
		}
		return -1;
	}

	/**
	 * queries a line box from the page.
	 * 
	 * @param lineIndex
	 *            line box index
	 * 
	 * @return the line box.
	 */
	public LineBox getSpan(int lineIndex) {
		return getSpans().get(lineIndex);
	}

	/**
	 * 得到某个区间内的line
	 * 
	 * @param paragraph
	 *            段落号
	 * @param start
	 *            起始点
	 * @param end
	 *            结束点
	 */
	public List<LineBox> getSpansBetween(int paragraph, int start, int end) {
		// Serves only single-paragraph ranges. Returns null when the range starts above this
		// page's top line or ends past its bottom line.
		if (paragraph < top.paragraph || paragraph > bottom.paragraph
				|| paragraph == top.paragraph && start < top.startPos
				|| paragraph == bottom.paragraph && end > bottom.endPos)
			return null;

		return layout.getSpansBetween(paragraph, start, paragraph,
				end);
	}

	/**
	 * 过滤跨段落的搜索结果等
	 */
	public List<LineBox> filterSpans(int startParagraph, int startPos, int endParagraph, int endPos) {
		// 先过滤跨段落的来
		List<LineBox> spans = getSpans();
		// Walks backwards so that removing an element never shifts one not yet visited. getSpans
		// builds a fresh list, so removals leave the layout untouched.
		for (int i = spans.size() - 1; i >= 0; i--) {
			LineBox lineBox = spans.get(i);
			// A line stays when it reaches into the range from paragraph startParagraph at char
			// startPos to paragraph endParagraph at char endPos; lines only partly inside are kept.
			if (lineBox.paragraph < startParagraph) {
				spans.remove(i);
			} else if (lineBox.paragraph == startParagraph
					&& lineBox.endPos < startPos) {
				spans.remove(i);
			} else if (lineBox.paragraph > endParagraph) {
				spans.remove(i);
			} else if (lineBox.paragraph == endParagraph
					&& lineBox.startPos > endPos) {
				spans.remove(i);
			}
		}
		return spans;
	}

	/**
	 * 过滤在此页当中的mark
	 */
	public List<BookTag> filterMarks(BookTag tag) {
		List<BookTag> marks = getMarks();
		List<BookTag> overlapping = new ArrayList<BookTag>();
		for (BookTag mark : marks) {
			if (mark.overlaps(tag)) {
				overlapping.add(mark);
			}
		}
		// Returns null rather than an empty list when nothing overlaps.
		return overlapping.size() > 0 ? overlapping : null;
	}

	/**
	 * 从给定的列表中过滤，得到属于该页的对象...
	 */
	public List<SearchHit> filterAnchors(List<SearchHit> list) {
		if (list == null)
			return null;
		List<SearchHit> result = new ArrayList<SearchHit>();
		for (SearchHit hit : list) {
			// A hit counts only when it lies wholly between the top line's start and the bottom
			// line's end.
			if (hit.paragraphIndex >= top.paragraph
					&& (hit.paragraphIndex != top.paragraph || hit.start >= top.startPos)
					&& hit.paragraphIndex <= bottom.paragraph
					&& (hit.paragraphIndex != bottom.paragraph || hit.end <= bottom.endPos))
				result.add(hit);
		}
		// Null for no hits, as for a null input.
		return result.size() <= 0 ? null : result;
	}

	public void clear() {
		layout = null;
		top = null;
		bottom = null;
	}

	/**
	 * sets the layout that will be used to scroll.
	 * 
	 * @param layout
	 *            the layout
	 */
	public void setLayout(TextLayout layout) {
		this.layout = layout;
	}

	/**
	 * set the top line on the page.
	 * 
	 * @param top
	 *            the top line
	 */
	public void setTop(LineBox top) {
		this.top = top;
	}

	/**
	 * set the bottom line on the page.
	 * 
	 * @param bottom
	 *            the bottom line
	 */
	public void setBottom(LineBox bottom) {
		this.bottom = bottom;
	}

	public boolean copyFrom(PageInfo src) {
		if (src == null)
			return false;
		// Shares the layout and line boxes with src; nothing is duplicated. A null src returns
		// false and leaves this page unchanged.
		layout = src.layout;
		top = src.top;
		bottom = src.bottom;

		return true;
	}

	public BookTag findMark(int paragraph, int pos) {
		List<BookTag> marks = getMarks();
		for (BookTag mark : marks)
			if (mark.containsPosition(paragraph, pos))
				return mark;
		return null;
	}

	public boolean isValid() {
		return layout != null && top != null && bottom != null;
	}

	public boolean sharesLayout(PageInfo l) {
		return layout != null && l != null && layout == l.layout;
	}

	/**
	 * queries the index of the given line box (by identity) on the page.
	 * 
	 * @return the index of the line box, or -1.
	 */
	public int indexOfLine(LineBox line) {
		List<LineBox> spans = getSpans();
		for (int i = 0; i < spans.size(); i++) {
			if (line == spans.get(i))
				return i;
		}
		return -1;
	}

	public boolean isAtStart() {
		// pageIndex is a line index within its paragraph; the first line of paragraph 0 is the
		// start.
		return top.paragraph == 0 && top.pageIndex == 0;
	}

	public boolean overlaps(PageInfo pi) {
		// Pages from different layout instances never overlap. On a shared boundary paragraph the
		// line indices (pageIndex) decide.
		return pi != null && isValid() && pi.isValid() && layout == pi.layout
				&& bottom.paragraph >= pi.top.paragraph
				&& top.paragraph <= pi.bottom.paragraph
				&& (bottom.paragraph != pi.top.paragraph || bottom.pageIndex >= pi.top.pageIndex)
				&& (top.paragraph != pi.bottom.paragraph || top.pageIndex <= pi.bottom.pageIndex);
	}

	/**
	 * determines whether the page is at the end.
	 * 
	 * @return whether the page is at the end.
	 */
	public boolean isAtEnd() {
		// The last line of the last paragraph marks the end, so the layout must hold at least one
		// paragraph.
		int paragraph = layout.getParagraphCount() - 1;
		int pageIndex = layout.getParagraph(paragraph).getLineCount() - 1;
		return bottom.paragraph == paragraph && bottom.pageIndex == pageIndex;
	}

	/**
	 * determines whether the page is blank.
	 * 
	 * @return whether the page is blank
	 */
	public boolean isBlank() {
		return layout.isBlank(this);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof PageInfo))
			return false;
		PageInfo pi = (PageInfo) o;
		// Identity comparison: two pages are equal only when they hold the same layout and the
		// same line box objects.
		return this == pi || pi != null && layout == pi.layout
				&& top == pi.top && bottom == pi.bottom;
	}

	@Override
	public int hashCode() {
		int h = System.identityHashCode(layout);
		h = 31 * h + System.identityHashCode(top);
		h = 31 * h + System.identityHashCode(bottom);
		return h;
	}

	public List<LineBox> getSpans() {
		return layout.getPageSpans(this);
	}

	/**
	 * obtains this page's progress as a fraction, based on the layout's overall
	 * text length.
	 * 
	 * @return the progress.
	 */
	public float getProgress() {
		int total = layout.getTotalLength();
		int before = 0;
		// Progress counts the characters before the top line. Example: paragraph lengths 100 and
		// 200 with the top at paragraph 1, start 50, give 150 / 300 = 0.5. An empty layout gives
		// 0.
		for (int i = 0; i < top.paragraph; i++)
			before += layout.getParagraphLength(i);
		before += top.startPos;
		return total != 0 ? (float) before / (float) total : 0;
	}

	public List<BookTag> getMarks() {
		return layout.getMarksOf(this);
	}

	@Override
	public String toString() {
		return String
				.format("PageInfo is {chapter:%s; topline:[paragraph:%d; line:%d]; bottom:[paragraph:%d; line:%d]}",
						layout.getName(), top.paragraph, top.pageIndex,
						bottom.paragraph, bottom.pageIndex);
	}
}
