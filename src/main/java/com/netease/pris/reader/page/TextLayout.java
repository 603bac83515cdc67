/*
 * Holds one chapter as an ordered list of paragraphs (TextPage), a running total of their text
 * lengths, and a list of BookTag marks, and cuts pages from it by adding up line heights against a
 * maximum height. A page is a PageInfo whose top and bottom are LineBoxes. The create methods
 * return a new PageInfo, while the fill methods write into one the caller passes in. Pages are
 * built forward from a character offset or a line, or backward so that they end at a given line. A
 * line is addressed by its paragraph and its pageIndex, which the code uses as the line's position
 * inside that paragraph; getCharOffset and getSpan convert between that pair and one index counted
 * over the whole chapter.
 */
package com.netease.pris.reader.page;

import java.util.ArrayList;
import java.util.List;

/**
 * 任意文档的章节
 */
public class TextLayout {
	public static final int MODE_FIRST = 0;

	public static final int MODE_SECOND = 1;

	public static final int MODE_THIRD = 2;

	private int offset;
	private String name;
	private int index = 0;
	/**
	 * Sum of getTextLength over every paragraph added through addParagraph; clear resets it to 0.
	 * It is the denominator in getProgressAt.
	 */
	private int totalLength = 0;
	/**
	 * Each paragraph's position in this list equals the index that addParagraph gave it, so
	 * paragraphs must only be appended through addParagraph.
	 */
	private List<TextPage> paragraphs = new ArrayList<TextPage>();
	/**
	 * Marks for the whole chapter; getMarksOf picks the ones that reach a given page.
	 */
	private List<BookTag> marks = new ArrayList<BookTag>();

	// from the line's position to its line index counted over all paragraphs
	public int getCharOffset(LineBox lineBox) {
		// Adds the line counts of every paragraph before the line's own, then adds the line's
		// pageIndex. Example: paragraphs with 3 and 5 lines, line at paragraph 2, pageIndex 1
		// gives 3 + 5 + 1 = 9, and getSpan(9) returns that same line.
		int lineOffset = 0;
		for (int i = 0; i < lineBox.paragraph; i++) {
			TextPage paragraph = getParagraph(i);
			lineOffset += paragraph.getLineCount();
		}

		return lineBox.pageIndex + lineOffset;
	}

	/**
	 * 根据当前字符位置得到一个PageInfo新对象
	 * 
	 * @param pos
	 *            字符位置
	 * @param height
	 *            页面高度
	 * @return PageInfo
	 */
	public PageInfo pageAtOffset(int pos, float height) {
		// off is the text length of all paragraphs before i. The first paragraph whose end passes
		// pos holds it. Example: lengths 100 and 50 with pos 120 skip paragraph 0 (100 > 120
		// fails) and lay out paragraph 1 from local position 20. A pos at or past the total length
		// returns null.
		int off = 0;
		for (int i = 0; i < getParagraphCount(); i++) {
			if (getParagraph(i).getTextLength() + off > pos) {
				return createPageAt(i, pos - off, height);
			}
			off += getParagraph(i).getTextLength();
		}
		return null;
	}

	/**
	 * 从给定段落的字符位置开始排出一页
	 * 
	 * @param paragraph
	 *            段落
	 * @param start
	 *            起始点
	 * @param maxHeight
	 *            允许高度
	 */
	public PageInfo createPageAt(int paragraph, int start, float maxHeight) {
		TextPage p = getParagraph(paragraph);

		// getParagraph returns null for an index outside the list, so an out-of-range paragraph
		// gives a null page.
		if (p == null)
			return null;
		float pageHeight = maxHeight;
		float currentHeight = 0;
		int i = 0;

		boolean finished = false;
		LineBox lastSpan = null;
		PageInfo result = null;
		for (i = 0; i < p.getLineCount(); i++) {
			lastSpan = p.getLine(i);
			// Both bounds are inclusive, so a position shared by one line's endPos and the next
			// line's startPos selects the earlier line.
			if (start >= lastSpan.startPos && start <= lastSpan.endPos) {
				result = new PageInfo(this);
				result.setTop(lastSpan);
				// The top line is always counted, even if it is taller than the page on its own.
				currentHeight += lastSpan.height;

				for (i += 1; i < p.getLineCount(); i++) {
					if (currentHeight + p.getLine(i).height > pageHeight) {
						// in state 10 the overflowing line is still taken when
						// more than two thirds of it fit
						if (p.getState() == 10) {
							finished = true;
							result.setBottom(pageHeight - currentHeight > p
									.getLine(i).height * 2.0F / 3.0F ? p.getLine(i)
									: lastSpan);
							break;
						}

						finished = true;
						result.setBottom(lastSpan);
						break;
					}
					lastSpan = p.getLine(i);
					currentHeight += lastSpan.height;
				}
				break;
			}
		}

		// The running height carries over, so the page keeps filling with whole lines from the
		// following paragraphs. The state test reads the paragraph that holds the overflowing
		// line, not the paragraph where the page began.
		if (!finished) {
			// page at next paragraph
			for (i = paragraph + 1; i < getParagraphCount(); i++) {
				p = getParagraph(i);
				for (int j = 0; j < p.getLineCount(); j++) {
					if (currentHeight + p.getLine(j).height > pageHeight) {
						if (p.getState() == 10) {
							finished = true;
							result.setBottom(pageHeight - currentHeight > p
									.getLine(j).height * 2.0F / 3.0F ? p.getLine(j)
									: lastSpan);
							break;
						}

						finished = true;
						result.setBottom(lastSpan);
						break;
					}
					lastSpan = p.getLine(j);
					currentHeight += lastSpan.height;
				}

				if (finished)
					break;
			}

			// not filled yet
			if (!finished) {
				// Everything up to the end of the chapter fit, so the page ends on the chapter's
				// last line.
				p = getParagraph(getParagraphCount() - 1);
				lastSpan = p.getLine(p.getLineCount() - 1);
				result.setBottom(lastSpan);
			}
		}

		return result;
	}

	public LineBox findSpan(int paragraph, int pos) {

		// Unlike getParagraph, this indexes the list directly, so a paragraph index out of range
		// throws IndexOutOfBoundsException. A pos that falls in no line returns null.
		TextPage p = paragraphs.get(paragraph);
		for (int i = 0; i < p.getLineCount(); i++) {
			LineBox line = p.getLine(i);
			if (pos >= line.startPos && pos <= line.endPos)
				return line;
		}

		return null;
	}

	public List<LineBox> getSpansBetween(int startParagraph, int startPos, int endParagraph,
			int endPos) {
		List<LineBox> list = new ArrayList<LineBox>();
		LineBox lineStart = findSpan(startParagraph, startPos);
		LineBox lineEnd = findSpan(endParagraph, endPos);
		if (lineStart.paragraph == lineEnd.paragraph) {
			TextPage paragraph = getParagraph(lineStart.paragraph);
			for (int i = lineStart.pageIndex; i <= lineEnd.pageIndex; i++) {
				list.add(paragraph.getLine(i));
			}
		} else {
			int start = 0;
			int end = 0;
			for (int j = startParagraph; j <= endParagraph; j++) {
				TextPage paragraph = getParagraph(j);
				if (j == startParagraph) {
					start = lineStart.pageIndex;
					end = paragraph.getLineCount() - 1;
				} else if (j == endParagraph) {
					end = lineEnd.pageIndex;
					start = 0;
				} else {
					start = 0;
					end = paragraph.getLineCount() - 1;
				}

				for (int k = start; k <= end; k++) {
					list.add(paragraph.getLine(k));
				}
			}
		}

		return list;
	}

	/**
	 * A null page counts as blank. Otherwise the page is blank only when every line from top to
	 * bottom reports isReversed true. The walk over paragraphs matches getPageSpans.
	 */
	public boolean isBlank(PageInfo pi) {
		if (pi == null)
			return true;
		if (pi.top.paragraph == pi.bottom.paragraph) {
			TextPage paragraph = getParagraph(pi.top.paragraph);
			for (int i = pi.top.pageIndex; i <= pi.bottom.pageIndex; i++) {
				LineBox line = paragraph.getLine(i);
				if (line.isReversed() == false) {
					return false;
				}
			}
		} else {
			for (int j = pi.top.paragraph; j <= pi.bottom.paragraph; j++) {
				TextPage paragraph = getParagraph(j);
				if (j == pi.top.paragraph) {
					for (int i = pi.top.pageIndex; i < paragraph.getLineCount(); i++) {
						LineBox line = paragraph.getLine(i);
						if (line.isReversed() == false) {
							return false;
						}
					}
				} else if (j == pi.bottom.paragraph) {
					for (int i = 0; i <= pi.bottom.pageIndex; i++) {
						LineBox line = paragraph.getLine(i);
						if (line.isReversed() == false) {
							return false;
						}
					}
				} else {
					for (int i = 0; i < paragraph.getLineCount(); i++) {
						LineBox line = paragraph.getLine(i);
						if (line.isReversed() == false) {
							return false;
						}
					}
				}
			}
		}

		return true;
	}

	public List<LineBox> getPageSpans(PageInfo pi) {
		if (pi == null)
			return null;
		// A fresh list is built on each call, so callers such as PageInfo.filterSpans can remove
		// entries without changing the layout.
		List<LineBox> list = new ArrayList<LineBox>();
		if (pi.top.paragraph == pi.bottom.paragraph) {
			TextPage paragraph = getParagraph(pi.top.paragraph);
			for (int i = pi.top.pageIndex; i <= pi.bottom.pageIndex; i++) {
				list.add(paragraph.getLine(i));
			}
		} else {
			for (int j = pi.top.paragraph; j <= pi.bottom.paragraph; j++) {
				TextPage paragraph = getParagraph(j);
				if (j == pi.top.paragraph) {
					for (int i = pi.top.pageIndex; i < paragraph.getLineCount(); i++) {
						list.add(paragraph.getLine(i));
					}
				} else if (j == pi.bottom.paragraph) {
					for (int i = 0; i <= pi.bottom.pageIndex; i++) {
						list.add(paragraph.getLine(i));
					}
				} else {
					for (int i = 0; i < paragraph.getLineCount(); i++) {
						list.add(paragraph.getLine(i));
					}
				}
			}
		}

		return list;
	}

	public void clear() {
		// Each paragraph is released before the list is emptied. The name, index and offset keep
		// their values.
		for (TextPage p : paragraphs)
			p.release();

		paragraphs.clear();
		marks.clear();
		totalLength = 0;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * Same search as pageAtOffset, but it fills info in place. If pos is at or past the total
	 * length, info is left unchanged.
	 */
	public void fillPageAtOffset(PageInfo info, int pos, float height) {
		int off = 0;
		for (int i = 0; i < getParagraphCount(); i++) {
			if (getParagraph(i).getTextLength() + off > pos) {
				fillPageAt(info, i, pos - off, height);
				break;
			}
			off += getParagraph(i).getTextLength();
		}
	}

	/**
	 * 新排页面
	 * 
	 * @param info
	 *            pageInfo
	 * @param paragraph
	 *            段落号
	 * @param start
	 *            起始点
	 * @param maxHeight
	 *            允许高度
	 */
	public void fillPageAt(PageInfo info, int paragraph, int start, float maxHeight) {
		// The layout is set before the paragraph check, so with an invalid paragraph index info
		// points at this layout but keeps its previous top and bottom.
		info.setLayout(this);

		TextPage p = getParagraph(paragraph);
		if (p == null)
			return;
		float pageHeight = maxHeight;
		float currentHeight = 0;
		int i = 0;

		boolean finished = false;
		LineBox lastSpan = null;
		for (i = 0; i < p.getLineCount(); i++) {
			lastSpan = p.getLine(i);
			if (start >= lastSpan.startPos && start <= lastSpan.endPos) {
				info.setTop(lastSpan);
				currentHeight += lastSpan.height;

				for (i += 1; i < p.getLineCount(); i++) {
					if (currentHeight + p.getLine(i).height > pageHeight) {
						// in state 10 the overflowing line is still taken when
						// more than two thirds of it fit
						if (p.getState() == 10) {
							finished = true;
							info.setBottom(pageHeight - currentHeight > p
									.getLine(i).height * 2.0F / 3.0F ? p.getLine(i)
									: lastSpan);
							break;
						}

						finished = true;
						info.setBottom(lastSpan);
						break;
					}
					lastSpan = p.getLine(i);
					currentHeight += lastSpan.height;
				}
				break;
			}
		}

		if (!finished) {
			// page at next paragraph
			for (i = paragraph + 1; i < getParagraphCount(); i++) {
				p = getParagraph(i);
				for (int j = 0; j < p.getLineCount(); j++) {
					if (currentHeight + p.getLine(j).height > pageHeight) {
						if (p.getState() == 10) {
							finished = true;
							info.setBottom(pageHeight - currentHeight > p
									.getLine(j).height * 2.0F / 3.0F ? p.getLine(j)
									: lastSpan);
							break;
						}

						finished = true;
						info.setBottom(lastSpan);
						break;
					}
					lastSpan = p.getLine(j);
					currentHeight += lastSpan.height;
				}

				if (finished)
					break;
			}

			// not filled yet
			if (!finished) {
				p = getParagraph(getParagraphCount() - 1);
				lastSpan = p.getLine(p.getLineCount() - 1);
				info.setBottom(lastSpan);
			}
		}
	}

	public void addParagraph(TextPage page) {
		// The index is taken from the size before adding, so it equals the paragraph's position in
		// the list. The length feeds totalLength, which progress is measured against.
		page.index = paragraphs.size();
		paragraphs.add(page);
		totalLength += page.getTextLength();
	}

	public void addMark(BookTag mark) {
		marks.add(mark);
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 计算当前进度
	 * 
	 * @param paragraph
	 *            段落
	 * @param pos
	 *            字偏移
	 * @return float
	 */
	public float getProgressAt(int paragraph, int pos) {
		// Example: lengths 100 and 50 (total 150), paragraph 1 at pos 20 gives (100 + 20) / 150 =
		// 0.8. An empty chapter returns 0 instead of dividing by zero.
		int before = 0;
		for (int i = 0; i < paragraph; i++) {
			before += getParagraph(i).getTextLength();
		}
		before += pos;
		return totalLength != 0 ? (float) before / (float) totalLength : 0;
	}

	public int getIndex() {
		return index;
	}

	public int indexOfParagraph(String anchor) {
		for (int i = 0; i < paragraphs.size(); i++) {
			// Compares the anchor with each paragraph's footer, ignoring case. When nothing
			// matches the result is 0, the same as a match on the first paragraph.
			if (anchor.equalsIgnoreCase(paragraphs.get(i).getFooter()))
				return i;
		}
		return 0;
	}

	/**
	 * 排出以给定行结尾的一页
	 * 
	 * @param paragraph
	 *            段落号
	 * @param lineIndex
	 *            段落内行号
	 * @param maxHeight
	 *            页面最大高度
	 */
	public PageInfo createPageEndingAt(int paragraph, int lineIndex, float maxHeight) {
		// Works backward from the given line, adding heights until the next earlier line would
		// overflow; the last line that fit becomes the top and the given line the bottom. If the
		// chapter's start is reached first, the top is the first line and the page is then filled
		// forward past the given line.
		PageInfo pageInfo = new PageInfo(this);
		TextPage p = getParagraph(paragraph);

		boolean finished = false;
		LineBox lastSpan = p.getLine(lineIndex);
		float currentHeight = lastSpan.height;

		// walk back within the current paragraph
		for (int i = lineIndex - 1; i >= 0; i--) {
			// The backward walk has no two-thirds allowance: an earlier line is taken only if it
			// fits completely.
			if (p.getLine(i).height + currentHeight > maxHeight) {
				finished = true;
				pageInfo.setTop(lastSpan);
				break;
			}
			lastSpan = p.getLine(i);
			currentHeight += lastSpan.height;
		}

		if (!finished) {
			// walk back through the previous paragraphs
			for (int i = paragraph - 1; i >= 0; i--) {
				p = getParagraph(i);
				int j = 0;
				for (j = p.getLineCount() - 1; j >= 0; j--) {
					if (p.getLine(j).height + currentHeight > maxHeight) {
						finished = true;
						pageInfo.setTop(lastSpan);
						break;
					}
					lastSpan = p.getLine(j);
					currentHeight += lastSpan.height;
				}

				if (finished)
					break;
			}

			// The top was found in an earlier paragraph, but p now points there, so the bottom is
			// taken again from the requested paragraph.
			if (finished) {
				p = getParagraph(paragraph);
				lastSpan = p.getLine(lineIndex);
				pageInfo.setBottom(lastSpan);
			} else {
				// reached the beginning: the page starts at the first line and
				// is filled forward from the given line
				pageInfo.setTop(getParagraph(0).getLine(0));
				p = getParagraph(paragraph);
				lastSpan = p.getLine(lineIndex);

				boolean next1 = true;
				// currentHeight already holds every line from the chapter start through lineIndex,
				// so the forward fill only uses the room that is left.
				for (int j = lineIndex + 1; j < p.getLineCount(); j++) {
					if (p.getLine(j).height + currentHeight > maxHeight) {
						next1 = false;
						pageInfo.setBottom(lastSpan);
						break;
					}
					lastSpan = p.getLine(j);
					currentHeight += lastSpan.height;
				}
				// page at next paragraph
				if (next1) {
					boolean next2 = true;
					for (int i = paragraph + 1; i < getParagraphCount(); i++) {
						p = getParagraph(i);
						for (int j = 0; j < p.getLineCount(); j++) {
							if (p.getLine(j).height + currentHeight > maxHeight) {
								next2 = false;

								pageInfo.setBottom(lastSpan);
								break;
							}
							lastSpan = p.getLine(j);
							currentHeight += lastSpan.height;
						}

						if (!next2)
							break;
					}

					if (next2) {
						// fill failed
						p = getParagraph(getParagraphCount() - 1);
						lastSpan = p.getLine(p.getLineCount() - 1);
						pageInfo.setBottom(lastSpan);
					}
				}
			}
		} else {
			// The top was found inside the requested paragraph, so p is still that paragraph and
			// the given line is the bottom.
			pageInfo.setBottom(p.getLine(lineIndex));
		}

		LineBox top = pageInfo.top;
		p = getParagraph(top.paragraph);
		if (p.getState() == 10
				&& pageInfo.top == pageInfo.bottom) {
			// getCharOffset gives the top's index over the whole chapter, so the loop sums the
			// heights of every line before it.
			int start = getCharOffset(top);
			float tmpHeight = 0;
			for (int i = 0; i < start; i++) {
				tmpHeight += getSpan(i).height;
			}
			if (maxHeight - tmpHeight > top.height * 2.0F / 3.0F) {
				pageInfo.top = getSpan(0);
			}
		}

		return pageInfo;
	}

	public List<BookTag> getMarksOf(PageInfo pageInfo) {
		List<BookTag> list = new ArrayList<BookTag>();

		for (BookTag mark : marks) {
			// if no cross the pages, just filter it.
			if ((mark.endParagraph < pageInfo.top.paragraph)
					|| (mark.endParagraph == pageInfo.top.paragraph && mark.endWord < pageInfo.top.startPos)
					|| (mark.beginParagraph > pageInfo.bottom.paragraph)
					|| (mark.beginParagraph == pageInfo.bottom.paragraph && mark.beginWord > pageInfo.bottom.endPos)) {
				continue;
			}

			list.add(mark);
		}

		return list;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	/**
	 * 排出以给定行结尾的一页，填入info
	 * 
	 * @param info
	 *            pageInfo
	 * @param paragraph
	 *            段落号
	 * @param lineIndex
	 *            段落内行号
	 * @param maxHeight
	 *            页面最大高度
	 */
	public void fillPageEndingAt(PageInfo info, int paragraph, int lineIndex,
			float maxHeight) {
		info.setLayout(this);

		// Same backward layout as createPageEndingAt, written into info. The paragraph is not
		// checked for null, so an invalid paragraph index fails at getLine.
		TextPage p = getParagraph(paragraph);

		boolean finished = false;
		LineBox lastSpan = p.getLine(lineIndex);
		float currentHeight = lastSpan.height;

		// walk back within the current paragraph
		for (int i = lineIndex - 1; i >= 0; i--) {
			if (p.getLine(i).height + currentHeight > maxHeight) {
				finished = true;
				info.setTop(lastSpan);
				break;
			}
			lastSpan = p.getLine(i);
			currentHeight += lastSpan.height;
		}

		if (!finished) {
			// walk back through the previous paragraphs
			for (int i = paragraph - 1; i >= 0; i--) {
				p = getParagraph(i);
				int j = 0;
				for (j = p.getLineCount() - 1; j >= 0; j--) {
					if (p.getLine(j).height + currentHeight > maxHeight) {
						finished = true;
						info.setTop(lastSpan);
						break;
					}
					lastSpan = p.getLine(j);
					currentHeight += lastSpan.height;
				}

				if (finished)
					break;
			}

			if (finished) {
				p = getParagraph(paragraph);
				lastSpan = p.getLine(lineIndex);
				info.setBottom(lastSpan);
			} else {
				// reached the beginning: the page starts at the first line and
				// is filled forward from the given line
				info.setTop(getParagraph(0).getLine(0));
				p = getParagraph(paragraph);
				lastSpan = p.getLine(lineIndex);

				boolean next1 = true;
				for (int j = lineIndex + 1; j < p.getLineCount(); j++) {
					if (p.getLine(j).height + currentHeight > maxHeight) {
						next1 = false;
						info.setBottom(lastSpan);
						break;
					}
					lastSpan = p.getLine(j);
					currentHeight += lastSpan.height;
				}
				// page at next paragraph
				if (next1) {
					boolean next2 = true;
					for (int i = paragraph + 1; i < getParagraphCount(); i++) {
						p = getParagraph(i);
						for (int j = 0; j < p.getLineCount(); j++) {
							if (p.getLine(j).height + currentHeight > maxHeight) {
								next2 = false;

								info.setBottom(lastSpan);
								break;
							}
							lastSpan = p.getLine(j);
							currentHeight += lastSpan.height;
						}

						if (!next2)
							break;
					}

					if (next2) {
						// fill failed
						p = getParagraph(getParagraphCount() - 1);
						lastSpan = p.getLine(p.getLineCount() - 1);
						info.setBottom(lastSpan);
					}
				}
			}
		} else {
			info.setBottom(p.getLine(lineIndex));
		}

		LineBox top = info.top;
		p = getParagraph(top.paragraph);
		if (p.getState() == 10
				&& info.top == info.bottom) {
			int start = getCharOffset(top);
			float tmpHeight = 0;
			for (int i = 0; i < start; i++) {
				tmpHeight += getSpan(i).height;
			}
			if (maxHeight - tmpHeight > top.height * 2.0F / 3.0F) {
				info.top = getSpan(0);
			}
		}
	}

	public void removeMark(BookTag mark) {
		// List.remove(Object) removes only the first entry equal to the mark, by BookTag's equals.
		marks.remove(mark);
	}

	public PageInfo createPageStartingAt(int paragraph, int lineIndex,
			float maxHeight) {
		// Like createPageAt, but the top is given as a line index instead of a character position,
		// so no search for the starting line is needed.
		boolean finished = false;
		PageInfo result = new PageInfo(this);
		TextPage p = getParagraph(paragraph);
		LineBox lastSpan = p.getLine(lineIndex);
		result.setTop(lastSpan);
		float currentHeight = lastSpan.height;

		// page ending at current paragraph
		for (int i = lineIndex + 1; i < p.getLineCount(); i++) {
			if (p.getLine(i).height + currentHeight > maxHeight) {
				// in state 10 the overflowing line is still taken when more
				// than two thirds of it fit
				if (p.getState() == 10) {
					finished = true;
					// The same two-thirds rule as createPageAt: the overflowing line is kept when
					// the room left is more than two thirds of its height.
					result.setBottom(maxHeight - currentHeight > p.getLine(i).height * 2.0F / 3.0F ? p
							.getLine(i) : lastSpan);
					break;
				}

				finished = true;
				result.setBottom(lastSpan);
				break;
			}
			lastSpan = p.getLine(i);
			currentHeight += lastSpan.height;
		}

		if (!finished) {
			// page at next paragraph
			for (int i = paragraph + 1; i < getParagraphCount(); i++) {
				p = getParagraph(i);
				for (int j = 0; j < p.getLineCount(); j++) {
					if (p.getLine(j).height + currentHeight > maxHeight) {
						if (p.getState() == 10) {
							finished = true;
							result.setBottom(maxHeight - currentHeight > p
									.getLine(j).height * 2.0F / 3.0F ? p.getLine(j)
									: lastSpan);
							break;
						}

						finished = true;
						result.setBottom(lastSpan);
						break;
					}
					lastSpan = p.getLine(j);
					currentHeight += lastSpan.height;
				}

				if (finished)
					break;
			}

			// not filled yet
			if (!finished) {
				p = getParagraph(getParagraphCount() - 1);
				lastSpan = p.getLine(p.getLineCount() - 1);
				result.setBottom(lastSpan);
			}
		}

		return result;
	}

	public TextPage getParagraph(int i) {
		// Returns null outside 0..size-1. Callers such as getParagraphLength and getCharOffset
		// dereference the result without a check.
		return i >= 0 && i < paragraphs.size() ? paragraphs.get(i) : null;
	}

	public String getName() {
		return name;
	}

	public void fillPageStartingAt(PageInfo info, int paragraph, int lineIndex,
			float maxHeight) {
		// Same forward layout as createPageStartingAt, written into info after tying it to this
		// layout.
		info.setLayout(this);

		boolean finished = false;
		TextPage p = getParagraph(paragraph);
		LineBox lastSpan = p.getLine(lineIndex);
		info.setTop(lastSpan);
		float currentHeight = lastSpan.height;

		// page ending at current paragraph
		for (int i = lineIndex + 1; i < p.getLineCount(); i++) {
			if (p.getLine(i).height + currentHeight > maxHeight) {
				// in state 10 the overflowing line is still taken when more
				// than two thirds of it fit
				if (p.getState() == 10) {
					finished = true;
					info.setBottom(maxHeight - currentHeight > p.getLine(i).height * 2.0F / 3.0F ? p
							.getLine(i) : lastSpan);
					break;
				}

				finished = true;
				info.setBottom(lastSpan);
				break;
			}
			lastSpan = p.getLine(i);
			currentHeight += lastSpan.height;
		}

		if (!finished) {
			// page at next paragraph
			for (int i = paragraph + 1; i < getParagraphCount(); i++) {
				p = getParagraph(i);
				for (int j = 0; j < p.getLineCount(); j++) {
					if (p.getLine(j).height + currentHeight > maxHeight) {
						if (p.getState() == 10) {
							finished = true;
							info.setBottom(maxHeight - currentHeight > p
									.getLine(j).height * 2.0F / 3.0F ? p.getLine(j)
									: lastSpan);
							break;
						}

						finished = true;
						info.setBottom(lastSpan);
						break;
					}
					lastSpan = p.getLine(j);
					currentHeight += lastSpan.height;
				}

				if (finished)
					break;
			}

			// not filled yet
			if (!finished) {
				p = getParagraph(getParagraphCount() - 1);
				lastSpan = p.getLine(p.getLineCount() - 1);
				info.setBottom(lastSpan);
			}
		}
	}

	public int getOffset() {
		return offset;
	}

	public int getParagraphLength(int i) {
		return getParagraph(i).getTextLength();
	}

	public int getParagraphCount() {
		return paragraphs.size();
	}

	public LineBox getSpan(int index) {

		int total = 0;
		for (TextPage p : paragraphs) {
			if (p.getLineCount() + total > index) {
				return p.getLine(index - total);
			}

			total += p.getLineCount();
		}
		return null;
	}

	public int getTotalLength() {
		return totalLength;
	}

	public int getSpanCount() {
		// Recounted over all paragraphs on each call; nothing is cached.
		int total = 0;
		for (TextPage p : paragraphs) {
			total += p.getLineCount();
		}

		return total;
	}

	public void clearMarks() {
		// Unlike clear, this drops only the marks; the paragraphs and totalLength stay.
		marks.clear();
	}
}
