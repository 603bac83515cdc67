/*
 * Holds the display fields of one item (title, summary, cover, author, source and category) plus a
 * row count, all read and written through plain accessors; only the row count getter applies any
 * logic.
 */
package com.netease.pris.atom.data;

public class AtomItemInfo {
    String title;
    String summary;
    String cover;
    String author;
    String source;
    String category;
    int rows;
    
    public String getTitle() {
        return title;
    }
    public void setRows(int rows){
        this.rows = rows;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public String getSummary() {
        return summary;
    }
    public void setSummary(String summary) {
        this.summary = summary;
    }
    public String getCover() {
        return cover;
    }
    public void setCover(String cover) {
        this.cover = cover;
    }
    public String getAuthor() {
        return author;
    }
    public void setAuthor(String author) {
        this.author = author;
    }
    public String getSource() {
        return source;
    }
    public void setSource(String source) {
        this.source = source;
    }
    public String getCategory() {
        return category;
    }
    public void setCategory(String category) {
        this.category = category;
    }
    /**
     * A row count of zero or below is replaced by 5 and stored back, so later reads skip the
     * check; e.g. setRows(-1) followed by getRows() returns 5.
     */
    public int getRows() {
        if(this.rows<=0){
            this.rows=5;
        }
        return rows;
    }
}
