/*
 * Holds one page of text: the string and its length, the ordered LineBox list, a state byte, the
 * chapter name, headline and footer, and a softly held rendered bitmap. Lines get their pageIndex
 * from their position as they are added. release recycles the bitmap and drops the text and lines.
 */
package com.netease.pris.reader.page;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class TextPage {

    public int index;

    private String chapterName;
    private String headline;
    private String footer;

    private String text;
    private int textLength;
    private List lines;
    private byte state;

    /**
     * Held through a soft reference, so the bitmap can be reclaimed under memory pressure, after
     * which getBitmap returns null.
     */
    private SoftReference bitmapRef;

    public TextPage(String pageText) {
        this.text = pageText;
        this.textLength = (this.text == null) ? 0 : this.text.length();
        this.lines = new ArrayList();
        this.state = 0;
        this.bitmapRef = null;

        chapterName = null;
        headline = null;
        footer = null;
    }

    /**
     * Returns null for an out-of-range index instead of throwing.
     */
    public LineBox getLine(int lineIndex) {
        if (lineIndex >= 0 && lineIndex < lines.size()) {
            return (LineBox) lines.get(lineIndex);
        } else {
            return null;
        }
    }

    /**
     * The bitmap is recycled, so any other holder of it can no longer draw it.
     */
    public void release() {
        if (bitmapRef != null && bitmapRef.get() != null) {
            ((Bitmap) bitmapRef.get()).recycle();
        }
        bitmapRef = null;
        lines.clear();
        text = null;
    }

    public void setState(byte state) {
        this.state = state;
    }

    /**
     * Recycles the previously held bitmap before keeping the new one; passing null only frees the
     * old one.
     */
    public void setBitmap(Bitmap bmp) {
        if (bitmapRef != null && bitmapRef.get() != null) {
            ((Bitmap) bitmapRef.get()).recycle();
        }
        bitmapRef = null;
        if (bmp != null) {
            bitmapRef = new SoftReference(bmp);
        }
    }

    /**
     * pageIndex takes the current count, so lines are numbered 0, 1, 2 in the order they are
     * added.
     */
    public void addLine(LineBox line) {
        line.pageIndex = lines.size();
        lines.add(line);
    }

    public void setChapterName(String name) {
        this.chapterName = name;
    }

    public byte getState() {
        return this.state;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public String getChapterName() {
        return this.chapterName;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public String getHeadline() {
        return this.headline;
    }

    /**
     * textLength is recomputed together with the text and is 0 for null.
     */
    public void setText(String text) {
        this.text = text;
        this.textLength = (this.text == null) ? 0 : this.text.length();
    }

    public String getFooter() {
        return this.footer;
    }

    public Bitmap getBitmap() {
        return (bitmapRef != null ? ((Bitmap) bitmapRef.get()) : null);
    }

    public void clearLines() {
        lines.clear();
    }

    public String getText() {
        return this.text;
    }

    public int getTextLength() {
        return this.textLength;
    }

    public int getLineCount() {
        return this.lines.size();
    }


}
