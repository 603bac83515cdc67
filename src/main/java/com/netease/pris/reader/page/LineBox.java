/*
 * Holds one laid-out line: its character range, paragraph, position and size on the page, its
 * index within the page and whether it is selected.
 */
package com.netease.pris.reader.page;

public class LineBox {

    public boolean selected;
    public int startPos;
    public int endPos;
    /**
     * Set by TextPage.addLine to the line's position in that page's list.
     */
    public int pageIndex;
    public int paragraph;
    public float x;
    public float y;
    public float width;
    public float height;
    public float offset;

    public LineBox(int startPos, int endPos, int paragraph, float x, float y, float width, float height) {
        this.startPos = startPos;
        this.endPos = endPos;
        this.paragraph = paragraph;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        selected = false;
        offset = 0;
    }

    public void setSelected(boolean s) {
        selected = s;
    }
    
    public boolean isReversed() {
    	return startPos > endPos;
    }
}
