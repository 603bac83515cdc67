/*
 * Marks a span of a chapter, from (beginParagraph, beginWord) to (endParagraph, endWord)
 * inclusive, along with its note text, colour and timestamps. It tests single positions and other
 * marks against that span.
 */
package com.netease.pris.reader.page;

public class BookTag {

    public long id;
    public String bookId;
    public String chapter;
    public int beginParagraph;
    public int endParagraph;
    public int beginWord;
    public int endWord;
    public String name;
    public String noteText;
    public String selectedText;
    public long creationTime;
    public long modificationTime;
    public float percentage;
    public int color;

    public BookTag() {
        id = -1;
    }

    /**
     * Compares by paragraph first and checks the word only on the two boundary paragraphs. For a
     * span from (3,5) to (7,2), position (3,4) and position (7,3) fall outside, while (5,100)
     * falls inside.
     */
    public boolean containsPosition(int paragraph, int word) {
        return paragraph >= beginParagraph && (paragraph != beginParagraph || word >= beginWord)
                && paragraph <= endParagraph && (paragraph != endParagraph || word <= endWord);
    }

    /**
     * True when both marks are in the same chapter, compared ignoring case, and their inclusive
     * spans share at least one position, so touching endpoints count as overlap.
     */
    public boolean overlaps(BookTag tag) {
        return chapter.equalsIgnoreCase(tag.chapter) && endParagraph >= tag.beginParagraph
                && (endParagraph != tag.beginParagraph || endWord >= tag.beginWord)
                && beginParagraph <= tag.endParagraph
                && (beginParagraph != tag.endParagraph || beginWord <= tag.endWord);
    }

    public String toString() {
        return String.format("BookTag is {chapter:%s; begin:[paragraph:%d; word:%d]; end:[paragraph:%d; word:%d]}", chapter, beginParagraph, beginWord, endParagraph, endWord);
    }
}
