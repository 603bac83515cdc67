/*
 * Pairs two PageInfo halves shown side by side as a left and a right page, and answers questions
 * about the pair by delegating to each half. It reports whether a half overlaps a half of another
 * pair, whether both halves share one layout, and whether each half reaches its boundary. copyFrom
 * and clearPages act on both halves.
 */
package com.netease.pris.reader.page;

public class DoublePage {
    public PageInfo leftPage;
    public PageInfo rightPage;

    public DoublePage() {
        leftPage = new PageInfo();
        rightPage = new PageInfo();    
    }
    
    public String getLeftChapterName() {
        if (leftPage != null && leftPage.layout != null) {
            return leftPage.layout.getName();
        }
        return null;
    }
    
    /**
     * True when any of the four left/right pairings overlaps; the checks stop at the first match,
     * and a null argument gives false.
     */
    public boolean overlaps(DoublePage other){
        boolean ret = false;
        if(other != null){
            if(leftPage.overlaps(other.leftPage)){
                ret = true;
            }
            else if(leftPage.overlaps(other.rightPage)){
                ret = true;
            }
            else if(rightPage.overlaps(other.leftPage)){
                ret = true;
            }
            else if(rightPage.overlaps(other.rightPage)){
                ret = true;
            }
        }
        return ret;
    }
    
    public String getRightChapterName() {
        if (rightPage != null && rightPage.layout != null) {
            return rightPage.layout.getName();
        }
        return null;
    }

    /**
     * Recreates a missing half before copying into it, so no half is left null. Returns false only
     * for a null source.
     */
    public boolean copyFrom(DoublePage o) {
        if (o == null) return false;
        if (leftPage == null) leftPage = new PageInfo();
        leftPage.copyFrom(o.leftPage);
        if (rightPage == null) rightPage = new PageInfo();
        rightPage.copyFrom(o.rightPage);
        return true;
    }
    
    public void clearPages() {
        if(leftPage != null)
            leftPage.clear();
        if(rightPage != null)
            rightPage.clear();
    }
    
    public boolean isLeftFilled() {
        return leftPage != null && leftPage.isValid();
    }

    /**
     * A spread means both halves show the same layout.
     */
    public boolean isSpread() {
        return leftPage.sharesLayout(rightPage);
    }

    /**
     * A left half counts as complete when it holds no valid page or when its isAtStart holds. The
     * right half follows the same rule with isAtEnd.
     */
    public boolean isLeftComplete() {
        return !leftPage.isValid() || leftPage.isAtStart();
    }

    public boolean isRightComplete() {
        return !rightPage.isValid() || rightPage.isAtEnd();
    }

    /**
     * Two pairs are equal when both their left halves and their right halves are equal.
     */
    public boolean equals(Object o) {
        boolean ret = false;
        if (o instanceof DoublePage) {
            DoublePage page = (DoublePage) o;
            ret = this == o || (page != null && leftPage.equals(page.leftPage) && rightPage.equals(page.rightPage));
        }
        return ret;
    }

    /**
     * Describes each half by layout name and by the paragraph and pageIndex of its top and bottom
     * positions, which the text labels as line.
     */
    public String toString() {
        String str = "";
        if (leftPage != null) {
            str = str + "Left page is " + String.format("{chapter:%s; top" + "line:[paragraph:%d; line:%d]; bottom:[paragraph:%d; line:%d]}", leftPage.layout.getName(), leftPage.top.paragraph, leftPage.top.pageIndex, leftPage.bottom.paragraph, leftPage.bottom.pageIndex);
        }
        else str = str + "Left page is " + "null";
        if (rightPage != null) {
            str = str + "Right page is " + String.format("{chapter:%s; top" + "line:[paragraph:%d; line:%d]; bottom:[paragraph:%d; line:%d]}", rightPage.layout.getName(), rightPage.top.paragraph, rightPage.top.pageIndex, rightPage.bottom.paragraph, rightPage.bottom.pageIndex);
        }
        else str = str + "Right page is " + "null";
        return str;
    }
}
