/*
 * Splits a list of items into consecutive groups and gives each group a screen layout made of
 * rectangular cells, all held in static state. Three static spec lists are filled once in the
 * static initializer, depending on the device's screen size. Each spec maps a group's item count,
 * and for two of the lists its number of selected items, to a layout code. Each find method takes
 * the first match and moves it to the end of its list, so repeated lookups cycle through the codes
 * that fit. The split methods cut the items, look up a spec and pass it to a create method, whose
 * switch runs one builder that fills a Page, Layout or Path2 with cells sized from w and h; the
 * relayout methods rebuild those cells later from the spec each group kept.
 */
package com.netease.pris.hd.compose;

import android.content.res.Configuration;

import com.netease.pris.hd.app.PrisHDApp;

import java.util.Vector;

/**
 * Every member is static and nothing here creates an instance. The spec lists are shared by all
 * callers, so a lookup made by any split method changes what later lookups return, for as long as
 * the class stays loaded.
 */
public class ComposeManager {
    /**
     * Cell type codes written into each cell's type field. Some builders also write the plain
     * literals 11 and 14, which have no named constant here. LAYOUT_KIND_12 marks the single
     * full-area cell made by the full-cell builders.
     */
    public static final int LAYOUT_KIND_10 = 10;
    public static final int LAYOUT_KIND_12 = 12;
    public static final int LAYOUT_KIND_13 = 13;
    public static final int LAYOUT_KIND_0 = 0;
    public static final int LAYOUT_KIND_1 = 1;
    public static final int LAYOUT_KIND_2 = 2;
    public static final int LAYOUT_KIND_3 = 3;
    public static final int LAYOUT_KIND_4 = 4;
    public static final int LAYOUT_KIND_5 = 5;
    public static final int LAYOUT_KIND_6 = 6;
    public static final int LAYOUT_KIND_7 = 7;
    public static final int LAYOUT_KIND_8 = 8;
    public static final int LAYOUT_KIND_9 = 9;
    private static final String TAG = "ComposeManager";
    /**
     * Fraction used to cut a side into a larger and a smaller share. The int cast truncates the
     * product, so for w = 800 the larger share is (int) 494.4 = 494 and the smaller, w - 494, is
     * 306.
     */
    public static final double GOLDEN_RATIO = 0.618d;
    /**
     * Case labels in createComposeLayout, matched against the bottom field of a compose spec; each
     * value selects one pair of builders.
     */
    public static final int PAGE_STYLE_1 = 1;
    public static final int PAGE_STYLE_2 = 2;
    public static final int PAGE_STYLE_3 = 3;
    public static final int PAGE_STYLE_4 = 4;
    public static final int PAGE_STYLE_5 = 5;
    public static final int PAGE_STYLE_6 = 6;
    public static final int PAGE_STYLE_7 = 7;
    public static final int PAGE_STYLE_8 = 8;
    public static final int PAGE_STYLE_9 = 9;
    public static final int PAGE_STYLE_10 = 10;
    public static final int PAGE_STYLE_11 = 11;
    public static final int PAGE_STYLE_12 = 12;
    public static final int PAGE_STYLE_13 = 13;
    public static final int PAGE_STYLE_14 = 14;
    public static final int PAGE_STYLE_15 = 15;
    public static final int PAGE_STYLE_16 = 16;
    public static final int PAGE_STYLE_17 = 17;
    public static final int PAGE_STYLE_18 = 18;
    public static final int PAGE_STYLE_19 = 19;
    /**
     * Values a caller may pass as style. Each create method compares style with ALT_STYLE_2 alone,
     * so any other value, including 0 and the other constants here, takes the second builder of
     * each pair.
     */
    public static final int ALT_STYLE_1 = 1;
    public static final int ALT_STYLE_2 = 2;
    public static final int ALT_STYLE_4 = 4;
    public static final int ALT_STYLE_6 = 6;
    public static final int ALT_STYLE_8 = 8;
    public static final int ALT_STYLE_9 = 9;
    /**
     * Set once in the static initializer from the screen size class. When true it lets five-item
     * specs into the lists, and it raises the growth ceiling in the compose and arrange split
     * methods from 4 items to 5.
     */
    private static boolean isLargeScreen = false;

    /**
     * Compose specs stored as Rect2. The fields mean: left is the item count, top and right are
     * the lowest and highest selected count accepted, and bottom is the PAGE_STYLE code handed to
     * createComposeLayout. findComposeSpec reorders this list on every hit.
     */
    private static Vector composeSpecs;
    /**
     * Arrange specs stored as Point: horizontal is the group size and vertical the case code used
     * by createArrangeLayout. No selection range applies to these.
     */
    private static Vector arrangeSpecs;
    /**
     * Group specs stored as Margin, read like composeSpecs: left is the item count, top and right
     * bound the selected count, and bottom is the code switched on in createPageLayout.
     */
    private static Vector groupSpecs;

    /**
     * Builds five cells for PAGE_STYLE_13 when style is ALT_STYLE_2. A left column w3 wide is
     * split at h - h3 into a tall top and a short bottom. To its right, a band w - w3 wide is
     * split at h2, and its lower half is cut again at w3 * 2. For w = 1000, h = 700: w3 = 333 and
     * h3 = 233, so topLeft is 333 x 467 and bottomLeft 333 x 233. topRight is 667 x 350, and the
     * lower cells are 333 and 334 wide. Only bottomLeft is unbordered.
     */
    private static Page buildComposeLayout13Default(Page page, int w, int h) {
        // Assigning a fresh Vector drops any cells the page already held. Each builder starts this
        // way, so running two builders on one page keeps only the second set of cells.
        page.items = new Vector();
        int w3 = w / 3;
        int h2 = h / 2;
        int h3 = h / 3;

        ComposeLayout topLeft = new ComposeLayout();
        topLeft.x = 0;
        topLeft.y = 0;
        topLeft.width = w3;
        topLeft.height = h - h3;
        topLeft.type = LAYOUT_KIND_4;
        topLeft.bordered = true;
        topLeft.align = 0;
        topLeft.direction = 0;

        ComposeLayout topRight = new ComposeLayout();
        topRight.x = w3;
        topRight.y = 0;
        topRight.width = w - w3;
        topRight.height = h2;
        topRight.type = LAYOUT_KIND_8;
        topRight.bordered = true;
        topRight.align = 2;
        topRight.direction = 1;

        ComposeLayout bottomLeft = new ComposeLayout();
        bottomLeft.x = 0;
        bottomLeft.y = h - h3;
        bottomLeft.width = w3;
        bottomLeft.height = h3;
        bottomLeft.type = LAYOUT_KIND_6;
        bottomLeft.bordered = false;
        bottomLeft.align = 0;
        bottomLeft.direction = 0;

        ComposeLayout bottomMiddle = new ComposeLayout();
        bottomMiddle.x = w3;
        bottomMiddle.y = h2;
        bottomMiddle.width = w3;
        bottomMiddle.height = h - h2;
        // Type 11 is written as a literal, as it is for the other cells of this kind in this
        // class.
        bottomMiddle.type = 11;
        bottomMiddle.bordered = true;
        bottomMiddle.align = 0;
        bottomMiddle.direction = 0;

        ComposeLayout bottomRight = new ComposeLayout();
        bottomRight.x = w3 * 2;
        bottomRight.y = h2;
        // Subtracting w3 * 2 from w gives the right column the remainder of the division: with w =
        // 1000 it is 334 wide, so the columns add up to exactly w.
        bottomRight.width = w - w3 * 2;
        bottomRight.height = h - h2;
        bottomRight.type = LAYOUT_KIND_10;
        bottomRight.bordered = true;
        bottomRight.align = 0;
        bottomRight.direction = 0;

        // Cells are added from top left down, then across to the right. A cell's index in items is
        // fixed by this add order, not by its position, and the builders use different orders.
        page.items.add(topLeft);
        page.items.add(topRight);
        page.items.add(bottomLeft);
        page.items.add(bottomMiddle);
        page.items.add(bottomRight);
        return page;
    }

    /**
     * Builds five cells for PAGE_STYLE_13 when style is not ALT_STYLE_2, in bands of h3. A top row
     * is split at w3. Below it, a left column w2 wide holds a middle and a bottom cell, beside one
     * tall cell running from h3 to the bottom. For w = 1000, h = 700: the top cells are 333 and
     * 667 wide by 233. The left cells are 500 x 233 and 500 x 234, and bottomRight is 500 x 467.
     * Only topLeft is unbordered.
     */
    private static Page buildComposeLayout13(Page page, int w, int h) {
        page.items = new Vector();
        int w3 = w / 3;
        int w2 = w / 2;
        int h3 = h / 3;

        ComposeLayout topLeft = new ComposeLayout();
        topLeft.x = 0;
        topLeft.y = 0;
        topLeft.width = w3;
        topLeft.height = h3;
        topLeft.type = LAYOUT_KIND_4;
        topLeft.bordered = false;
        topLeft.align = 0;
        topLeft.direction = 0;

        ComposeLayout topRight = new ComposeLayout();
        topRight.x = w3;
        topRight.y = 0;
        topRight.width = w - w3;
        topRight.height = h3;
        topRight.type = LAYOUT_KIND_8;
        topRight.bordered = true;
        topRight.align = 2;
        topRight.direction = 1;

        ComposeLayout middleLeft = new ComposeLayout();
        middleLeft.x = 0;
        middleLeft.y = h3;
        middleLeft.width = w2;
        middleLeft.height = h3;
        middleLeft.type = LAYOUT_KIND_5;
        middleLeft.bordered = true;
        middleLeft.align = 0;
        middleLeft.direction = 0;

        ComposeLayout bottomLeft = new ComposeLayout();
        bottomLeft.x = 0;
        bottomLeft.y = h3 * 2;
        bottomLeft.width = w2;
        bottomLeft.height = h - h3 * 2;
        bottomLeft.type = LAYOUT_KIND_6;
        bottomLeft.bordered = true;
        bottomLeft.align = 0;
        bottomLeft.direction = 0;

        ComposeLayout bottomRight = new ComposeLayout();
        bottomRight.x = w2;
        bottomRight.y = h3;
        bottomRight.width = w - w2;
        bottomRight.height = h - h3;
        bottomRight.type = LAYOUT_KIND_10;
        bottomRight.bordered = true;
        bottomRight.align = 0;
        bottomRight.direction = 0;

        // The two right-hand cells go in first, then the left cells from top to bottom, so index 0
        // is the top-right cell.
        page.items.add(topRight);
        page.items.add(bottomRight);
        page.items.add(topLeft);
        page.items.add(middleLeft);
        page.items.add(bottomLeft);
        return page;
    }

    /**
     * Builds six cells in three columns for PAGE_STYLE_15 with ALT_STYLE_2. A left column w4 wide
     * is split at h2. A centre cell w - w4 * 2 wide spans the full height. A right column w4 wide,
     * starting at w - w4, is split into thirds. For w = 1000, h = 700: the centre is 500 wide from
     * x 250, and the right cells are 233, 233 and 234 tall. The three right cells are unbordered.
     */
    private static Page buildComposeLayout15Alt(Page page, int w, int h) {
        page.items = new Vector();
        int w4 = w / 4;
        int h2 = h / 2;
        int h3 = h / 3;

        ComposeLayout topLeft = new ComposeLayout();
        topLeft.x = 0;
        topLeft.y = 0;
        topLeft.width = w4;
        topLeft.height = h2;
        topLeft.type = LAYOUT_KIND_4;
        topLeft.bordered = true;
        topLeft.align = 0;
        topLeft.direction = 0;

        ComposeLayout bottomLeft = new ComposeLayout();
        bottomLeft.x = 0;
        bottomLeft.y = h2;
        bottomLeft.width = w4;
        bottomLeft.height = h - h2;
        bottomLeft.type = LAYOUT_KIND_6;
        bottomLeft.bordered = true;
        bottomLeft.align = 0;
        bottomLeft.direction = 0;

        ComposeLayout center = new ComposeLayout();
        center.x = w4;
        center.y = 0;
        // Taking both side widths off w gives the centre the remainder of w / 4; for w = 1002, w4
        // = 250 and the centre is 502, so the columns still add up to w.
        center.width = w - w4 * 2;
        center.height = h;
        center.type = LAYOUT_KIND_13;
        center.bordered = true;
        center.align = 0;
        center.direction = 1;

        ComposeLayout topRight = new ComposeLayout();
        topRight.x = w - w4;
        topRight.y = 0;
        topRight.width = w4;
        topRight.height = h3;
        topRight.type = LAYOUT_KIND_8;
        topRight.bordered = false;
        topRight.align = 0;
        topRight.direction = 0;

        ComposeLayout middleRight = new ComposeLayout();
        middleRight.x = w - w4;
        middleRight.y = h3;
        middleRight.width = w4;
        middleRight.height = h3;
        middleRight.type = LAYOUT_KIND_9;
        middleRight.bordered = false;
        middleRight.align = 0;
        middleRight.direction = 0;

        ComposeLayout bottomRight = new ComposeLayout();
        bottomRight.x = w - w4;
        bottomRight.y = h3 * 2;
        bottomRight.width = w4;
        bottomRight.height = h - h3 * 2;
        bottomRight.type = LAYOUT_KIND_10;
        bottomRight.bordered = false;
        bottomRight.align = 0;
        bottomRight.direction = 0;

        page.items.add(topLeft);
        page.items.add(bottomLeft);
        page.items.add(center);
        page.items.add(topRight);
        page.items.add(middleRight);
        page.items.add(bottomRight);
        return page;
    }

    /**
     * Builds six cells in three bands for PAGE_STYLE_15 without ALT_STYLE_2. A top row h4 tall is
     * split at w2. A full-width centre runs from h4 down to h - h4. A bottom row h4 tall is split
     * into thirds. For w = 900, h = 800: the top cells are 450 x 200, the centre is 900 x 400 and
     * the bottom cells are 300 x 200. The bottom row is unbordered.
     */
    private static Page buildComposeLayout15(Page page, int w, int h) {
        page.items = new Vector();
        int w2 = w / 2;
        int w3 = w / 3;
        int h4 = h / 4;

        ComposeLayout topLeft = new ComposeLayout();
        topLeft.x = 0;
        topLeft.y = 0;
        topLeft.width = w2;
        topLeft.height = h4;
        topLeft.type = LAYOUT_KIND_4;
        topLeft.bordered = true;
        topLeft.align = 2;
        topLeft.direction = 0;

        ComposeLayout topRight = new ComposeLayout();
        topRight.x = w2;
        topRight.y = 0;
        topRight.width = w - w2;
        topRight.height = h4;
        topRight.type = LAYOUT_KIND_8;
        topRight.bordered = true;
        topRight.align = 2;
        topRight.direction = 0;

        ComposeLayout center = new ComposeLayout();
        center.x = 0;
        center.y = h4;
        center.width = w;
        center.height = h - h4 * 2;
        // Type 14 has no named constant and is written as a plain number.
        center.type = 14;
        center.bordered = true;
        center.align = 2;
        center.direction = 1;

        ComposeLayout bottomLeft = new ComposeLayout();
        bottomLeft.x = 0;
        bottomLeft.y = h - h4;
        bottomLeft.width = w3;
        bottomLeft.height = h4;
        bottomLeft.type = LAYOUT_KIND_6;
        bottomLeft.bordered = false;
        bottomLeft.align = 0;
        bottomLeft.direction = 0;

        ComposeLayout bottomMiddle = new ComposeLayout();
        bottomMiddle.x = w3;
        bottomMiddle.y = h - h4;
        bottomMiddle.width = w3;
        bottomMiddle.height = h4;
        bottomMiddle.type = 11;
        bottomMiddle.bordered = false;
        bottomMiddle.align = 0;
        bottomMiddle.direction = 0;

        ComposeLayout bottomRight = new ComposeLayout();
        bottomRight.x = w3 * 2;
        bottomRight.y = h - h4;
        bottomRight.width = w - w3 * 2;
        bottomRight.height = h4;
        bottomRight.type = LAYOUT_KIND_10;
        bottomRight.bordered = false;
        bottomRight.align = 0;
        bottomRight.direction = 0;

        // Within each row the cells go in right before left: the top pair, then the centre, then
        // the bottom row from right to left.
        page.items.add(topRight);
        page.items.add(topLeft);
        page.items.add(center);
        page.items.add(bottomRight);
        page.items.add(bottomMiddle);
        page.items.add(bottomLeft);
        return page;
    }

    /**
     * Builds six cells for PAGE_STYLE_16 with ALT_STYLE_2, in three columns of w3, each split in
     * two. The outer columns split at h - h3, a tall top over a short bottom. The middle column
     * splits at h3, a short top over a tall bottom, so the splits stagger. For w = 900, h = 600:
     * the outer tops are 400 tall and the middle top 200. The right column is 900 - 600 = 300
     * wide. bottomLeft, topMiddle and bottomRight are unbordered.
     */
    private static Page buildComposeLayout16Alt(Page page, int w, int h) {
        page.items = new Vector();
        int w3 = w / 3;
        int h3 = h / 3;

        ComposeLayout topLeft = new ComposeLayout();
        topLeft.x = 0;
        topLeft.y = 0;
        topLeft.width = w3;
        topLeft.height = h - h3;
        topLeft.type = LAYOUT_KIND_4;
        topLeft.bordered = true;
        topLeft.align = 0;
        topLeft.direction = 0;

        ComposeLayout bottomLeft = new ComposeLayout();
        bottomLeft.x = 0;
        bottomLeft.y = h - h3;
        bottomLeft.width = w3;
        bottomLeft.height = h3;
        bottomLeft.type = LAYOUT_KIND_6;
        bottomLeft.bordered = false;
        bottomLeft.align = 0;
        bottomLeft.direction = 0;

        ComposeLayout topMiddle = new ComposeLayout();
        topMiddle.x = w3;
        topMiddle.y = 0;
        topMiddle.width = w3;
        topMiddle.height = h3;
        topMiddle.type = LAYOUT_KIND_7;
        topMiddle.bordered = false;
        topMiddle.align = 0;
        topMiddle.direction = 0;

        ComposeLayout bottomMiddle = new ComposeLayout();
        bottomMiddle.x = w3;
        bottomMiddle.y = h3;
        bottomMiddle.width = w3;
        bottomMiddle.height = h - h3;
        bottomMiddle.type = 11;
        bottomMiddle.bordered = true;
        bottomMiddle.align = 0;
        bottomMiddle.direction = 0;

        ComposeLayout topRight = new ComposeLayout();
        topRight.x = w3 * 2;
        topRight.y = 0;
        topRight.width = w - w3 * 2;
        topRight.height = h - h3;
        topRight.type = LAYOUT_KIND_8;
        topRight.bordered = true;
        topRight.align = 0;
        topRight.direction = 0;

        ComposeLayout bottomRight = new ComposeLayout();
        bottomRight.x = w3 * 2;
        bottomRight.y = h - h3;
        bottomRight.width = w - w3 * 2;
        bottomRight.height = h3;
        bottomRight.type = LAYOUT_KIND_10;
        bottomRight.bordered = false;
        bottomRight.align = 0;
        bottomRight.direction = 0;

        // Cells go in column by column from left to right, top cell before bottom in each.
        page.items.add(topLeft);
        page.items.add(bottomLeft);
        page.items.add(topMiddle);
        page.items.add(bottomMiddle);
        page.items.add(topRight);
        page.items.add(bottomRight);
        return page;
    }

    /**
     * Builds six cells for PAGE_STYLE_16 without ALT_STYLE_2, in three rows of h3 with staggered
     * splits. The top and bottom rows are cut at w3, so the narrow cell sits on the left. The
     * middle row is cut at w - w3, so the narrow cell sits on the right. For w = 900, h = 600:
     * narrow cells are 300 wide and wide ones 600, and the bottom row is h - h3 * 2 = 200 tall.
     * The three narrow cells are unbordered.
     */
    private static Page buildComposeLayout16(Page page, int w, int h) {
        page.items = new Vector();
        int w3 = w / 3;
        int h3 = h / 3;

        ComposeLayout topLeft = new ComposeLayout();
        topLeft.x = 0;
        topLeft.y = 0;
        topLeft.width = w3;
        topLeft.height = h3;
        topLeft.type = LAYOUT_KIND_4;
        topLeft.bordered = false;
        topLeft.align = 0;
        topLeft.direction = 0;

        ComposeLayout topRight = new ComposeLayout();
        topRight.x = w3;
        topRight.y = 0;
        topRight.width = w - w3;
        topRight.height = h3;
        topRight.type = LAYOUT_KIND_8;
        topRight.bordered = true;
        topRight.align = 2;
        topRight.direction = 1;

        ComposeLayout middleLeft = new ComposeLayout();
        middleLeft.x = 0;
        middleLeft.y = h3;
        middleLeft.width = w - w3;
        middleLeft.height = h3;
        middleLeft.type = LAYOUT_KIND_5;
        middleLeft.bordered = true;
        middleLeft.align = 1;
        middleLeft.direction = 1;

        ComposeLayout middleRight = new ComposeLayout();
        middleRight.x = w - w3;
        middleRight.y = h3;
        middleRight.width = w3;
        middleRight.height = h3;
        middleRight.type = LAYOUT_KIND_9;
        middleRight.bordered = false;
        middleRight.align = 0;
        middleRight.direction = 0;

        ComposeLayout bottomLeft = new ComposeLayout();
        bottomLeft.x = 0;
        bottomLeft.y = h3 * 2;
        bottomLeft.width = w3;
        bottomLeft.height = h - h3 * 2;
        bottomLeft.type = LAYOUT_KIND_6;
        bottomLeft.bordered = false;
        bottomLeft.align = 0;
        bottomLeft.direction = 0;

        ComposeLayout bottomRight = new ComposeLayout();
        bottomRight.x = w3;
        bottomRight.y = h3 * 2;
        bottomRight.width = w - w3;
        bottomRight.height = h - h3 * 2;
        bottomRight.type = LAYOUT_KIND_10;
        bottomRight.bordered = true;
        bottomRight.align = 2;
        bottomRight.direction = 1;

        // Each row goes in right cell first, then left, working from the top row down.
        page.items.add(topRight);
        page.items.add(topLeft);
        page.items.add(middleRight);
        page.items.add(middleLeft);
        page.items.add(bottomRight);
        page.items.add(bottomLeft);
        return page;
    }

    /**
     * Builds six cells for PAGE_STYLE_17 with ALT_STYLE_2. A left column w - w6 wide is split into
     * three rows of h3. A right block w6 wide holds one cell two thirds of the height tall, over a
     * bottom row split at w12 = w6 / 2. For w = 800, h = 600: w6 = 494, so the left column is 306
     * wide. topRight is 494 x 400, and the two lower cells are 247 wide at x 306 and 553.
     */
    private static Page buildComposeLayout17Alt(Page page, int w, int h) {
        page.items = new Vector();
        // w6 is the larger, truncated golden share of w. It goes to the right block, which leaves
        // the smaller share to the left column.
        int w6 = (int) (w * GOLDEN_RATIO);
        int w12 = w6 / 2;
        int h3 = h / 3;

        ComposeLayout topLeft = new ComposeLayout();
        topLeft.x = 0;
        topLeft.y = 0;
        topLeft.width = w - w6;
        topLeft.height = h3;
        topLeft.type = LAYOUT_KIND_4;
        topLeft.bordered = true;
        topLeft.align = 1;
        topLeft.direction = 1;

        ComposeLayout middleLeft = new ComposeLayout();
        middleLeft.x = 0;
        middleLeft.y = h3;
        middleLeft.width = w - w6;
        middleLeft.height = h3;
        middleLeft.type = LAYOUT_KIND_5;
        middleLeft.bordered = true;
        middleLeft.align = 1;
        middleLeft.direction = 1;

        ComposeLayout bottomLeft = new ComposeLayout();
        bottomLeft.x = 0;
        bottomLeft.y = h3 * 2;
        bottomLeft.width = w - w6;
        bottomLeft.height = h - h3 * 2;
        bottomLeft.type = LAYOUT_KIND_6;
        bottomLeft.bordered = true;
        bottomLeft.align = 1;
        bottomLeft.direction = 1;

        ComposeLayout topRight = new ComposeLayout();
        topRight.x = w - w6;
        topRight.y = 0;
        topRight.width = w6;
        topRight.height = h3 * 2;
        topRight.type = LAYOUT_KIND_8;
        topRight.bordered = true;
        topRight.align = 2;
        topRight.direction = 1;

        ComposeLayout bottomMiddle = new ComposeLayout();
        bottomMiddle.x = w - w6;
        bottomMiddle.y = h3 * 2;
        bottomMiddle.width = w12;
        bottomMiddle.height = h - h3 * 2;
        bottomMiddle.type = 11;
        bottomMiddle.bordered = true;
        bottomMiddle.align = 0;
        bottomMiddle.direction = 0;

        ComposeLayout bottomRight = new ComposeLayout();
        // Placing this cell at w - w6 + w12 with width w6 - w12 makes it end exactly at w even
        // when w6 is odd: w6 = 495 gives w12 = 247 and a width of 248.
        bottomRight.x = w - w6 + w12;
        bottomRight.y = h3 * 2;
        bottomRight.width = w6 - w12;
        bottomRight.height = h - h3 * 2;
        bottomRight.type = LAYOUT_KIND_10;
        bottomRight.bordered = true;
        bottomRight.align = 0;
        bottomRight.direction = 0;

        page.items.add(topLeft);
        page.items.add(middleLeft);
        page.items.add(bottomLeft);
        page.items.add(topRight);
        page.items.add(bottomMiddle);
        page.items.add(bottomRight);
        return page;
    }

    /**
     * Builds six cells for PAGE_STYLE_17 without ALT_STYLE_2. A top row h - h6 tall is split into
     * thirds. Below it, a left column w3 wide is split at h12 = h6 / 2, and one cell w - w3 wide
     * fills the rest. For w = 900, h = 600: h6 = 370, so the top row is 230 tall. The left cells
     * are 185 tall each, starting at y 230 and 415, and bottomRight is 600 x 370.
     */
    private static Page buildComposeLayout17(Page page, int w, int h) {
        page.items = new Vector();
        int w3 = w / 3;
        int h6 = (int) (h * GOLDEN_RATIO);
        int h12 = h6 / 2;

        ComposeLayout topLeft = new ComposeLayout();
        topLeft.x = 0;
        topLeft.y = 0;
        topLeft.width = w3;
        topLeft.height = h - h6;
        topLeft.type = LAYOUT_KIND_4;
        topLeft.bordered = true;
        topLeft.align = 0;
        topLeft.direction = 0;

        ComposeLayout topMiddle = new ComposeLayout();
        topMiddle.x = w3;
        topMiddle.y = 0;
        topMiddle.width = w3;
        topMiddle.height = h - h6;
        topMiddle.type = LAYOUT_KIND_7;
        topMiddle.bordered = true;
        topMiddle.align = 0;
        topMiddle.direction = 0;

        ComposeLayout topRight = new ComposeLayout();
        topRight.x = w3 * 2;
        topRight.y = 0;
        topRight.width = w - w3 * 2;
        topRight.height = h - h6;
        topRight.type = LAYOUT_KIND_8;
        topRight.bordered = true;
        topRight.align = 0;
        topRight.direction = 0;

        ComposeLayout middleLeft = new ComposeLayout();
        middleLeft.x = 0;
        middleLeft.y = h - h6;
        middleLeft.width = w3;
        middleLeft.height = h12;
        middleLeft.type = LAYOUT_KIND_5;
        middleLeft.bordered = true;
        middleLeft.align = 0;
        middleLeft.direction = 1;

        ComposeLayout bottomLeft = new ComposeLayout();
        bottomLeft.x = 0;
        bottomLeft.y = h - h6 + h12;
        bottomLeft.width = w3;
        bottomLeft.height = h6 - h12;
        bottomLeft.type = LAYOUT_KIND_6;
        bottomLeft.bordered = true;
        bottomLeft.align = 0;
        bottomLeft.direction = 1;

        ComposeLayout bottomRight = new ComposeLayout();
        bottomRight.x = w3;
        bottomRight.y = h - h6;
        bottomRight.width = w - w3;
        bottomRight.height = h6;
        bottomRight.type = LAYOUT_KIND_10;
        bottomRight.bordered = true;
        bottomRight.align = 0;
        bottomRight.direction = 1;

        // The top row goes in from right to left, then the large bottom-right cell, then the left
        // column from top to bottom.
        page.items.add(topRight);
        page.items.add(topMiddle);
        page.items.add(topLeft);
        page.items.add(bottomRight);
        page.items.add(middleLeft);
        page.items.add(bottomLeft);
        return page;
    }

    /**
     * Builds six cells for PAGE_STYLE_18 with ALT_STYLE_2. A left block w - w4 * 2 wide is split
     * at h2, followed by two columns each w4 wide and also split at h2. For w = 1000, h = 700: w4
     * = 250, so the left block is 500 wide, each column 250, and both rows 350 tall. Cells go in
     * column by column, top then bottom.
     */
    private static Page buildComposeLayout18Alt(Page page, int w, int h) {
        page.items = new Vector();
        int w4 = w / 4;
        int h2 = h / 2;

        ComposeLayout topLeft = new ComposeLayout();
        topLeft.x = 0;
        topLeft.y = 0;
        topLeft.width = w - w4 * 2;
        topLeft.height = h2;
        topLeft.type = LAYOUT_KIND_4;
        topLeft.bordered = true;
        topLeft.align = 1;
        topLeft.direction = 1;

        ComposeLayout bottomLeft = new ComposeLayout();
        bottomLeft.x = 0;
        bottomLeft.y = h2;
        bottomLeft.width = w - w4 * 2;
        bottomLeft.height = h - h2;
        bottomLeft.type = LAYOUT_KIND_6;
        bottomLeft.bordered = true;
        bottomLeft.align = 1;
        bottomLeft.direction = 1;

        ComposeLayout topMiddle = new ComposeLayout();
        topMiddle.x = w - w4 * 2;
        topMiddle.y = 0;
        topMiddle.width = w4;
        topMiddle.height = h2;
        topMiddle.type = LAYOUT_KIND_7;
        topMiddle.bordered = true;
        topMiddle.align = 0;
        topMiddle.direction = 0;

        ComposeLayout topRight = new ComposeLayout();
        topRight.x = w - w4;
        topRight.y = 0;
        topRight.width = w4;
        topRight.height = h2;
        topRight.type = LAYOUT_KIND_8;
        topRight.bordered = true;
        topRight.align = 0;
        topRight.direction = 0;

        ComposeLayout bottomMiddle = new ComposeLayout();
        bottomMiddle.x = w - w4 * 2;
        bottomMiddle.y = h2;
        bottomMiddle.width = w4;
        bottomMiddle.height = h - h2;
        bottomMiddle.type = 11;
        bottomMiddle.bordered = true;
        bottomMiddle.align = 0;
        bottomMiddle.direction = 0;

        ComposeLayout bottomRight = new ComposeLayout();
        bottomRight.x = w - w4;
        bottomRight.y = h2;
        bottomRight.width = w4;
        bottomRight.height = h - h2;
        bottomRight.type = LAYOUT_KIND_10;
        bottomRight.bordered = true;
        bottomRight.align = 0;
        bottomRight.direction = 0;

        page.items.add(topLeft);
        page.items.add(bottomLeft);
        page.items.add(topMiddle);
        page.items.add(bottomMiddle);
        page.items.add(topRight);
        page.items.add(bottomRight);
        return page;
    }

    /**
     * Builds six cells for PAGE_STYLE_18 without ALT_STYLE_2, in two columns split at w2. A top
     * row is h - h4 * 2 tall, followed by two rows h4 tall starting at h - h4 * 2 and h - h4. For
     * w = 900, h = 700: h4 = 175, so the top row is 350 tall and the lower rows start at 350 and
     * 525. Each row goes in right cell first.
     */
    private static Page buildComposeLayout18(Page page, int w, int h) {
        page.items = new Vector();
        int w2 = w / 2;
        int h4 = h / 4;

        ComposeLayout topLeft = new ComposeLayout();
        topLeft.x = 0;
        topLeft.y = 0;
        topLeft.width = w2;
        topLeft.height = h - h4 * 2;
        topLeft.type = LAYOUT_KIND_4;
        topLeft.bordered = true;
        topLeft.align = 0;
        topLeft.direction = 0;

        ComposeLayout topRight = new ComposeLayout();
        topRight.x = w2;
        topRight.y = 0;
        topRight.width = w - w2;
        topRight.height = h - h4 * 2;
        topRight.type = LAYOUT_KIND_8;
        topRight.bordered = true;
        topRight.align = 0;
        topRight.direction = 0;

        ComposeLayout middleLeft = new ComposeLayout();
        middleLeft.x = 0;
        middleLeft.y = h - h4 * 2;
        middleLeft.width = w2;
        middleLeft.height = h4;
        middleLeft.type = LAYOUT_KIND_5;
        middleLeft.bordered = true;
        middleLeft.align = 2;
        middleLeft.direction = 0;

        ComposeLayout middleRight = new ComposeLayout();
        middleRight.x = w2;
        middleRight.y = h - h4 * 2;
        middleRight.width = w - w2;
        middleRight.height = h4;
        middleRight.type = LAYOUT_KIND_9;
        middleRight.bordered = true;
        middleRight.align = 2;
        middleRight.direction = 0;

        ComposeLayout bottomLeft = new ComposeLayout();
        bottomLeft.x = 0;
        bottomLeft.y = h - h4;
        bottomLeft.width = w2;
        bottomLeft.height = h4;
        bottomLeft.type = LAYOUT_KIND_6;
        bottomLeft.bordered = true;
        bottomLeft.align = 2;
        bottomLeft.direction = 0;

        ComposeLayout bottomRight = new ComposeLayout();
        bottomRight.x = w2;
        bottomRight.y = h - h4;
        bottomRight.width = w - w2;
        bottomRight.height = h4;
        bottomRight.type = LAYOUT_KIND_10;
        bottomRight.bordered = true;
        bottomRight.align = 2;
        bottomRight.direction = 0;

        page.items.add(topRight);
        page.items.add(topLeft);
        page.items.add(middleRight);
        page.items.add(middleLeft);
        page.items.add(bottomRight);
        page.items.add(bottomLeft);
        return page;
    }

    /**
     * Builds six cells for PAGE_STYLE_19 with ALT_STYLE_2. A top-left cell w2 wide covers two
     * thirds of the height. Beside it, a right column holds two cells each h3 tall. Underneath, a
     * bottom row h - h3 * 2 tall is split into thirds of w. For w = 900, h = 600: topLeft is 450 x
     * 400, the right cells are 450 x 200, and the bottom row holds three 300 x 200 cells.
     */
    private static Page buildComposeLayout19Alt(Page page, int w, int h) {
        page.items = new Vector();
        int w2 = w / 2;
        int w3 = w / 3;
        int h3 = h / 3;

        ComposeLayout topLeft = new ComposeLayout();
        topLeft.x = 0;
        topLeft.y = 0;
        topLeft.width = w2;
        topLeft.height = h3 * 2;
        topLeft.type = LAYOUT_KIND_4;
        topLeft.bordered = true;
        topLeft.align = 0;
        topLeft.direction = 1;

        ComposeLayout topRight = new ComposeLayout();
        topRight.x = w2;
        topRight.y = 0;
        topRight.width = w - w2;
        topRight.height = h3;
        topRight.type = LAYOUT_KIND_8;
        topRight.bordered = true;
        topRight.align = 2;
        topRight.direction = 0;

        ComposeLayout middleRight = new ComposeLayout();
        middleRight.x = w2;
        middleRight.y = h3;
        middleRight.width = w - w2;
        middleRight.height = h3;
        middleRight.type = LAYOUT_KIND_9;
        middleRight.bordered = true;
        middleRight.align = 2;
        middleRight.direction = 0;

        ComposeLayout bottomLeft = new ComposeLayout();
        bottomLeft.x = 0;
        bottomLeft.y = h3 * 2;
        bottomLeft.width = w3;
        bottomLeft.height = h - h3 * 2;
        bottomLeft.type = LAYOUT_KIND_6;
        bottomLeft.bordered = true;
        bottomLeft.align = 2;
        bottomLeft.direction = 0;

        ComposeLayout bottomMiddle = new ComposeLayout();
        bottomMiddle.x = w3;
        bottomMiddle.y = h3 * 2;
        bottomMiddle.width = w3;
        bottomMiddle.height = h - h3 * 2;
        bottomMiddle.type = 11;
        bottomMiddle.bordered = true;
        bottomMiddle.align = 2;
        bottomMiddle.direction = 0;

        ComposeLayout bottomRight = new ComposeLayout();
        bottomRight.x = w3 * 2;
        bottomRight.y = h3 * 2;
        bottomRight.width = w - w3 * 2;
        bottomRight.height = h - h3 * 2;
        bottomRight.type = LAYOUT_KIND_10;
        bottomRight.bordered = true;
        bottomRight.align = 2;
        bottomRight.direction = 0;

        page.items.add(topLeft);
        page.items.add(topRight);
        page.items.add(middleRight);
        page.items.add(bottomLeft);
        page.items.add(bottomMiddle);
        page.items.add(bottomRight);
        return page;
    }

    /**
     * Builds six cells for PAGE_STYLE_19 without ALT_STYLE_2. A left column w3 wide is split into
     * three rows of h3. To its right, a cell w - w3 wide and h2 tall sits over two cells split at
     * w3 * 2. For w = 900, h = 600: the left cells are 300 x 200, topRight is 600 x 300, and the
     * two lower cells are 300 x 300. The right side goes in first: top, then bottom right, then
     * bottom middle.
     */
    private static Page buildComposeLayout19(Page page, int w, int h) {
        page.items = new Vector();
        int w3 = w / 3;
        int h2 = h / 2;
        int h3 = h / 3;

        ComposeLayout topLeft = new ComposeLayout();
        topLeft.x = 0;
        topLeft.y = 0;
        topLeft.width = w3;
        topLeft.height = h3;
        topLeft.type = LAYOUT_KIND_4;
        topLeft.bordered = true;
        topLeft.align = 0;
        topLeft.direction = 0;

        ComposeLayout middleLeft = new ComposeLayout();
        middleLeft.x = 0;
        middleLeft.y = h3;
        middleLeft.width = w3;
        middleLeft.height = h3;
        middleLeft.type = LAYOUT_KIND_5;
        middleLeft.bordered = true;
        middleLeft.align = 0;
        middleLeft.direction = 0;

        ComposeLayout bottomLeft = new ComposeLayout();
        bottomLeft.x = 0;
        bottomLeft.y = h3 * 2;
        bottomLeft.width = w3;
        bottomLeft.height = h - h3 * 2;
        bottomLeft.type = LAYOUT_KIND_6;
        bottomLeft.bordered = true;
        bottomLeft.align = 0;
        bottomLeft.direction = 0;

        ComposeLayout topRight = new ComposeLayout();
        topRight.x = w3;
        topRight.y = 0;
        topRight.width = w - w3;
        topRight.height = h2;
        topRight.type = LAYOUT_KIND_8;
        topRight.bordered = true;
        topRight.align = 0;
        topRight.direction = 1;

        ComposeLayout bottomMiddle = new ComposeLayout();
        bottomMiddle.x = w3;
        bottomMiddle.y = h2;
        bottomMiddle.width = w3;
        bottomMiddle.height = h - h2;
        bottomMiddle.type = 11;
        bottomMiddle.bordered = true;
        bottomMiddle.align = 0;
        bottomMiddle.direction = 0;

        ComposeLayout bottomRight = new ComposeLayout();
        bottomRight.x = w3 * 2;
        bottomRight.y = h2;
        bottomRight.width = w - w3 * 2;
        bottomRight.height = h - h2;
        bottomRight.type = LAYOUT_KIND_10;
        bottomRight.bordered = true;
        bottomRight.align = 0;
        bottomRight.direction = 0;

        page.items.add(topRight);
        page.items.add(bottomRight);
        page.items.add(bottomMiddle);
        page.items.add(topLeft);
        page.items.add(middleLeft);
        page.items.add(bottomLeft);
        return page;
    }

    /**
     * Builds one bordered LAYOUT_KIND_12 cell covering the whole w by h area, stored in
     * layout.children. createPageLayout uses it for code 0 when style is ALT_STYLE_2. It differs
     * from buildFullPageCellAlt only in align: 2 here, 0 there.
     */
    private static Layout buildFullPageCell(Layout layout, int w, int h) {
        layout.children = new Vector();

        ComposeLayout l = new ComposeLayout();
        l.x = 0;
        l.y = 0;
        l.width = w;
        l.height = h;
        l.type = LAYOUT_KIND_12;
        l.bordered = true;
        l.align = 2;
        l.direction = 1;
        layout.children.add(l);

        return layout;
    }

    /**
     * Builds the Layout for a group spec. It copies the four Margin fields into a new Margin on
     * the layout, so relayoutArrangeGroups can pass layout.margin back in later. It then switches
     * on margin.bottom, codes 0 to 9, calling the first builder of a pair when style is
     * ALT_STYLE_2 and the second otherwise. Any other code runs no builder, and this method never
     * assigns children. A null margin throws on the first field read.
     */
    public static Layout createPageLayout(Margin margin, int style, int w, int h) {
        Layout layout = new Layout();

        // The copy keeps the layout's record separate from the spec object, which stays in
        // groupSpecs and keeps moving within it.
        layout.margin = new Margin();
        layout.margin.bottom = margin.bottom;
        layout.margin.left = margin.left;
        layout.margin.top = margin.top;
        layout.margin.right = margin.right;

        // For the group specs registered below, bottom is 0 for one item, 1 for two, 2 for three,
        // 3 or 4 for four, and 5 to 7 for five.
        switch (margin.bottom) {
            case 0:
                if (style == ALT_STYLE_2) {
                    buildFullPageCell(layout, w, h);
                } else {
                    buildFullPageCellAlt(layout, w, h);
                }

                break;
            case 1:
                if (style == ALT_STYLE_2) {
                    buildPageLayout1Alt(layout, w, h);
                } else {
                    buildPageLayout1(layout, w, h);
                }

                break;
            case 2:
                if (style == ALT_STYLE_2) {
                    buildPageLayout2Alt(layout, w, h);
                } else {
                    buildPageLayout2(layout, w, h);
                }

                break;
            case 3:
                if (style == ALT_STYLE_2) {
                    buildPageLayout3Alt(layout, w, h);
                } else {
                    buildPageLayout3(layout, w, h);
                }

                break;
            case 4:
                if (style == ALT_STYLE_2) {
                    buildPageLayout4Alt(layout, w, h);
                } else {
                    buildPageLayout4(layout, w, h);
                }

                break;
            case 5:
                if (style == ALT_STYLE_2) {
                    buildPageLayout5Alt(layout, w, h);
                } else {
                    buildPageLayout5(layout, w, h);
                }

                break;
            case 6:
                if (style == ALT_STYLE_2) {
                    buildPageLayout6Alt(layout, w, h);
                } else {
                    buildPageLayout6(layout, w, h);
                }

                break;
            case 7:
                if (style == ALT_STYLE_2) {
                    buildPageLayout7Alt(layout, w, h);
                } else {
                    buildPageLayout7(layout, w, h);
                }

                break;
            case 8:
                if (style == ALT_STYLE_2) {
                    buildPageLayout8Alt(layout, w, h);
                } else {
                    buildPageLayout8(layout, w, h);
                }

                break;
            case 9:
                if (style == ALT_STYLE_2) {
                    buildPageLayout9Alt(layout, w, h);
                } else {
                    buildPageLayout9(layout, w, h);
                }

                break;
            default:
                break;
        }

        return layout;
    }

    /**
     * Finds a compose spec for a group. It counts the items, and the ones whose ItemInfo.selected
     * flag is set. It then takes the first spec in composeSpecs with the same count whose
     * top-to-right range holds the selected count; with force, any spec of that count will do. The
     * spec is returned after being moved to the end of the list. Null comes back when no spec has
     * that count, for example an empty vector, or five items when isLargeScreen is false. Each
     * element must be an ItemInfo, or the cast throws.
     */
    public static Rect2 findComposeSpec(Vector items, boolean force) {
        Rect2 spec = null;
        int count = items.size();
        int selection = 0;

        for (int i = 0; i < items.size(); i++) {
            if (((ItemInfo) items.get(i)).selected) {
                selection++;
            }
        }

        // first spec for this item count whose selection range fits, or any one for it when forced
        for (int i = 0; i < composeSpecs.size(); i++) {
            Rect2 candidate = (Rect2) composeSpecs.get(i);

            // Worked case with the registered specs, three items and two selected. The first call
            // returns bottom 4 (range 1 to 3), and that spec moves behind 5 and 6. The next call
            // returns bottom 5 (range 1 to 2), and the one after returns bottom 6. With all three
            // items selected, bottom 5 never fits, so calls alternate between 4 and 6.
            if ((candidate.left == count)
                    && (force || ((selection <= candidate.right) && (selection >= candidate.top)))) {
                spec = candidate;
                break;
            }
        }

        // composeSpecs is static, so this reordering carries over to every later lookup from
        // either compose split method.
        if (spec != null) {
            // move the chosen spec to the end of the list
            composeSpecs.remove(spec);
            composeSpecs.add(spec);
        } else {
            spec = null;
        }

        return spec;
    }

    /**
     * Builds the Page for a compose spec. It copies the four Rect2 fields into page.rect, which
     * relayoutComposeGroups later feeds back in. It then switches on spec.bottom, PAGE_STYLE_1 to
     * PAGE_STYLE_19, and runs the first builder of the pair when style equals ALT_STYLE_2, the
     * second otherwise. A null spec throws on the first field read. A code outside 1 to 19 returns
     * the page with items never assigned here.
     */
    public static Page createComposeLayout(Rect2 spec, int style, int w, int h) {
        Page page = new Page();
        // A new Rect2 keeps the page's record separate from the spec object, which stays in
        // composeSpecs and keeps moving within it.
        page.rect = new Rect2();

        page.rect.left = spec.left;
        page.rect.top = spec.top;
        page.rect.right = spec.right;
        page.rect.bottom = spec.bottom;

        // Among the registered compose specs, bottom is 1 for one item, 2 or 3 for two, 4 to 6 for
        // three, 7 or 8 for four, and 9 to 14 for five.
        switch (spec.bottom) {
            case PAGE_STYLE_1:
                if (style == ALT_STYLE_2) {
                    buildFullComposeCell(page, w, h);
                } else {
                    buildFullComposeCellAlt(page, w, h);
                }

                break;
            case PAGE_STYLE_2:
                if (style == ALT_STYLE_2) {
                    buildComposeLayout2Alt(page, w, h);
                } else {
                    buildComposeLayout2(page, w, h);
                }

                break;
            case PAGE_STYLE_3:
                if (style == ALT_STYLE_2) {
                    buildComposeLayout3Alt(page, w, h);
                } else {
                    buildComposeLayout3(page, w, h);
                }

                break;
            case PAGE_STYLE_4:
                if (style == ALT_STYLE_2) {
                    buildComposeLayout4Alt(page, w, h);
                } else {
                    buildComposeLayout4(page, w, h);
                }

                break;
            case PAGE_STYLE_5:
                if (style == ALT_STYLE_2) {
                    buildComposeLayout5Alt(page, w, h);
                } else {
                    buildComposeLayout5(page, w, h);
                }

                break;
            case PAGE_STYLE_6:
                if (style == ALT_STYLE_2) {
                    buildComposeLayout6Alt(page, w, h);
                } else {
                    buildComposeLayout6(page, w, h);
                }

                break;
            case PAGE_STYLE_7:
                if (style == ALT_STYLE_2) {
                    buildComposeLayout7Alt(page, w, h);
                } else {
                    buildComposeLayout7(page, w, h);
                }

                break;
            case PAGE_STYLE_8:
                if (style == ALT_STYLE_2) {
                    buildComposeLayout8Alt(page, w, h);
                } else {
                    buildComposeLayout8(page, w, h);
                }

                break;
            case PAGE_STYLE_9:
                if (style == ALT_STYLE_2) {
                    buildComposeLayout9Alt(page, w, h);
                } else {
                    buildComposeLayout9(page, w, h);
                }

                break;
            case PAGE_STYLE_10:
                if (style == ALT_STYLE_2) {
                    buildComposeLayout10Alt(page, w, h);
                } else {
                    buildComposeLayout10(page, w, h);
                }

                break;
            case PAGE_STYLE_11:
                if (style == ALT_STYLE_2) {
                    buildComposeLayout11Alt(page, w, h);
                } else {
                    buildComposeLayout11(page, w, h);
                }

                break;
            case PAGE_STYLE_12:
                if (style == ALT_STYLE_2) {
                    buildComposeLayout12Alt(page, w, h);
                } else {
                    buildComposeLayout12(page, w, h);
                }

                break;
            case PAGE_STYLE_13:
                if (style == ALT_STYLE_2) {
                    buildComposeLayout13Default(page, w, h);
                } else {
                    buildComposeLayout13(page, w, h);
                }

                break;
            case PAGE_STYLE_14:
                if (style == ALT_STYLE_2) {
                    buildComposeLayout14Alt(page, w, h);
                } else {
                    buildComposeLayout14(page, w, h);
                }

                break;
            case PAGE_STYLE_15:
                if (style == ALT_STYLE_2) {
                    buildComposeLayout15Alt(page, w, h);
                } else {
                    buildComposeLayout15(page, w, h);
                }

                break;
            case PAGE_STYLE_16:
                if (style == ALT_STYLE_2) {
                    buildComposeLayout16Alt(page, w, h);
                } else {
                    buildComposeLayout16(page, w, h);
                }

                break;
            case PAGE_STYLE_17:
                if (style == ALT_STYLE_2) {
                    buildComposeLayout17Alt(page, w, h);
                } else {
                    buildComposeLayout17(page, w, h);
                }

                break;
            case PAGE_STYLE_18:
                if (style == ALT_STYLE_2) {
                    buildComposeLayout18Alt(page, w, h);
                } else {
                    buildComposeLayout18(page, w, h);
                }

                break;
            case PAGE_STYLE_19:
                if (style == ALT_STYLE_2) {
                    buildComposeLayout19Alt(page, w, h);
                } else {
                    buildComposeLayout19(page, w, h);
                }

                break;
            default:
                break;
        }

        return page;
    }

    /**
     * Builds a single bordered LAYOUT_KIND_12 cell filling w by h, with align 2.
     * createComposeLayout uses it for PAGE_STYLE_1 when style is ALT_STYLE_2, and otherwise
     * buildFullComposeCellAlt, which differs only in having align 0.
     */
    private static Page buildFullComposeCell(Page page, int w, int h) {
        page.items = new Vector();

        ComposeLayout l = new ComposeLayout();
        l.x = 0;
        l.y = 0;
        l.width = w;
        l.height = h;
        l.type = LAYOUT_KIND_12;
        l.bordered = true;
        l.align = 2;
        l.direction = 1;
        page.items.add(l);

        return page;
    }

    /**
     * Returns the first arrange spec whose horizontal equals num and moves it to the end of
     * arrangeSpecs, so specs sharing a count are handed out in turn. Selection plays no part here.
     * Among the registered specs only the five-item count has several candidates, so on a large
     * screen successive calls for five give 8, 9, 10, 8 and so on. Null comes back for a count
     * with no spec, such as 0 or anything above 5.
     */
    public static Point findArrangeSpec(int num) {
        Point spec = null;

        for (int i = 0; i < arrangeSpecs.size(); i++) {
            Point candidate = (Point) arrangeSpecs.get(i);

            if (candidate.horizontal == num) {
                spec = candidate;
                break;
            }
        }

        if (spec != null) {
            // move the chosen spec to the end of the list
            arrangeSpecs.remove(spec);
            arrangeSpecs.add(spec);
        } else {
            spec = null;
        }

        return spec;
    }

    /**
     * Builds the Path2 for an arrange spec. It copies the Point into path.origin, which
     * relayoutRandomGroups reuses, then switches on holder.vertical. Cases exist for 1, 2, 4, 6,
     * 8, 9, 10, 12 and 13; each runs the first builder of its pair when style is ALT_STYLE_2 and
     * the second otherwise. Any other code leaves points never assigned here. A null holder throws
     * on the first field read.
     */
    public static Path2 createArrangeLayout(Point holder, int style, int w, int h) {
        Path2 path = new Path2();
        path.origin = new Point();
        path.origin.horizontal = holder.horizontal;
        path.origin.vertical = holder.vertical;

        switch (holder.vertical) {
            case 1:
                if (style == ALT_STYLE_2) {
                    buildFullArrangeCell(path, w, h);
                } else {
                    buildFullArrangeCellAlt(path, w, h);
                }

                break;
            case 2:
                if (style == ALT_STYLE_2) {
                    buildArrangeLayout2Alt(path, w, h);
                } else {
                    buildArrangeLayout2(path, w, h);
                }

                break;
            case 4:
                if (style == ALT_STYLE_2) {
                    buildArrangeLayout4Alt(path, w, h);
                } else {
                    buildArrangeLayout4(path, w, h);
                }

                break;
            case 6:
                if (style == ALT_STYLE_2) {
                    buildArrangeLayout6Alt(path, w, h);
                } else {
                    buildArrangeLayout6(path, w, h);
                }

                break;
            case 8:
                if (style == ALT_STYLE_2) {
                    buildArrangeLayout8Alt(path, w, h);
                } else {
                    buildArrangeLayout8(path, w, h);
                }

                break;
            case 9:
                if (style == ALT_STYLE_2) {
                    buildArrangeLayout9Alt(path, w, h);
                } else {
                    buildArrangeLayout9(path, w, h);
                }

                break;
            case 10:
                if (style == ALT_STYLE_2) {
                    buildArrangeLayout10Alt(path, w, h);
                } else {
                    buildArrangeLayout10(path, w, h);
                }

                break;
            case 12:
                if (style == ALT_STYLE_2) {
                    buildArrangeLayout12Alt(path, w, h);
                } else {
                    buildArrangeLayout12(path, w, h);
                }

                break;
            case 13:
                if (style == ALT_STYLE_2) {
                    buildArrangeLayout13Alt(path, w, h);
                } else {
                    buildArrangeLayout13(path, w, h);
                }

                break;
            default:
                break;
        }

        return path;
    }

    /**
     * Builds one ArrangeCell of type LAYOUT_KIND_12 covering the whole area. The arrange builders
     * set only position, size and type on their cells, with none of the bordered, align or
     * direction values the compose cells get.
     */
    private static Path2 buildFullArrangeCell(Path2 path, int w, int h) {
        path.points = new Vector();

        ArrangeCell l = new ArrangeCell();
        l.x = 0;
        l.y = 0;
        l.width = w;
        l.height = h;
        l.type = LAYOUT_KIND_12;
        path.points.add(l);

        return path;
    }

    /**
     * Walks the items in order and cuts them into consecutive groups. Each group is wrapped in a
     * Chapter, with its items in nodes and a Page built from the chosen compose spec. A group
     * starts with up to three items. If no spec accepts that count and selection mix, items are
     * added one at a time while the group is below the ceiling (5 with isLargeScreen, else 4) and
     * items remain. If that still fails, a forced lookup takes any spec for the final count. An
     * empty list returns an empty Vector.
     */
    public static Vector splitIntoComposeGroups(Vector items, int w, int h, int style) {
        Vector organs = new Vector();
        int size = items.size();
        int start = 0;

        while (start < size) {
            Vector grains = new Vector();
            Page page = null;

            int num = 0;

            // The loop condition counts with num while the update step advances start. It
            // therefore stops after three items or at the end of the list, leaving start at the
            // first item not yet taken.
            for (num = 0; (num < 3) && (start < size); start++) {
                grains.add(items.get(start));

                num++;
            }

            Rect2 temp = findComposeSpec(grains, false);

            // Worked case on a normal screen with seven items, none selected. The first three fit
            // no spec, since every three-item spec needs at least one selected. A fourth item
            // still fails for the same reason, and the ceiling of 4 stops further growth. The
            // forced lookup then takes the first four-item spec, bottom 7. The last three items
            // fail too, cannot grow, and are forced onto the first three-item spec, bottom 4.
            while ((temp == null) && (grains.size() < (isLargeScreen ? 5 : 4)) && (start < size)) {
                grains.add(items.get(start));
                start++;
                temp = findComposeSpec(grains, false);
            }

            // The forced lookup drops the selection test but still needs a spec with exactly this
            // item count.
            if (temp == null) {
                temp = findComposeSpec(grains, true);
            }

            Chapter cell = new Chapter();
            // createComposeLayout keeps a copy of temp in page.rect, which is what the relayout
            // methods rebuild from.
            page = createComposeLayout(temp, style, w, h);

            // The Chapter holds the very Vector filled above; no copy is made.
            cell.nodes = grains;
            cell.page = page;
            organs.add(cell);
        }

        return organs;
    }

    /**
     * Adds the spec only if it covers at most four items or the screen is large. That makes
     * isLargeScreen a precondition, and the static block sets it before registering anything.
     */
    private static void registerComposeSpec(Rect2 spec) {
        if ((spec.left <= 4) || isLargeScreen) {
            composeSpecs.add(spec);
        }
    }

    /**
     * Applies the same size filter as registerComposeSpec, using the item count in margin.left.
     */
    private static void registerGroupSpec(Margin margin) {
        if ((margin.left <= 4) || isLargeScreen) {
            groupSpecs.add(margin);
        }
    }

    /**
     * Applies the same size filter, using the group size in holder.horizontal.
     */
    private static void registerArrangeSpec(Point holder) {
        if ((holder.horizontal <= 4) || isLargeScreen) {
            arrangeSpecs.add(holder);
        }
    }

    /**
     * The counterpart of buildFullPageCell for styles other than ALT_STYLE_2: the same full-area
     * bordered LAYOUT_KIND_12 cell, with align 0 instead of 2.
     */
    private static Layout buildFullPageCellAlt(Layout layout, int w, int h) {
        layout.children = new Vector();

        ComposeLayout l = new ComposeLayout();
        l.x = 0;
        l.y = 0;
        l.width = w;
        l.height = h;
        l.type = LAYOUT_KIND_12;
        l.bordered = true;
        l.align = 0;
        l.direction = 1;
        layout.children.add(l);

        return layout;
    }

    /**
     * The counterpart of buildFullComposeCell for styles other than ALT_STYLE_2: the same
     * full-area bordered cell, with align 0 instead of 2.
     */
    private static Page buildFullComposeCellAlt(Page page, int w, int h) {
        page.items = new Vector();

        ComposeLayout l = new ComposeLayout();
        l.x = 0;
        l.y = 0;
        l.width = w;
        l.height = h;
        l.type = LAYOUT_KIND_12;
        l.bordered = true;
        l.align = 0;
        l.direction = 1;
        page.items.add(l);

        return page;
    }

    /**
     * Runs the same search as findComposeSpec over groupSpecs: the count must match left, the
     * selected count must lie between top and right unless force is set, and the hit moves to the
     * end. With the registered specs, each count from 1 to 4 has a spec accepting 0 up to that
     * count, so an unforced lookup for 1 to 4 items always succeeds. Only four items rotate,
     * between bottom 3 and bottom 4, and with nothing selected only bottom 3 fits.
     */
    public static Margin findGroupSpec(Vector items, boolean force) {
        Margin margin = null;
        int count = items.size();
        int selection = 0;

        for (int i = 0; i < items.size(); i++) {
            if (((ItemInfo) items.get(i)).selected) {
                selection++;
            }
        }

        // first spec for this item count whose selection range fits, or any one for it when forced
        for (int i = 0; i < groupSpecs.size(); i++) {
            Margin candidate = (Margin) groupSpecs.get(i);

            // Five-item group specs exist only on large screens, and all of them need at least two
            // selected items.
            if ((candidate.left == count)
                    && (force || ((selection <= candidate.right) && (selection >= candidate.top)))) {
                margin = candidate;
                break;
            }
        }

        if (margin != null) {
            // move the chosen spec to the end of the list
            groupSpecs.remove(margin);
            groupSpecs.add(margin);
        } else {
            margin = null;
        }

        return margin;
    }

    /**
     * Builds the same single full-area LAYOUT_KIND_12 cell as buildFullArrangeCell.
     * createArrangeLayout calls it for code 1 when style is not ALT_STYLE_2.
     */
    private static Path2 buildFullArrangeCellAlt(Path2 path, int w, int h) {
        path.points = new Vector();

        ArrangeCell l = new ArrangeCell();
        l.x = 0;
        l.y = 0;
        l.width = w;
        l.height = h;
        l.type = LAYOUT_KIND_12;
        path.points.add(l);

        return path;
    }

    /**
     * Rebuilds every group's page for a new width, height or style. Each new Chapter shares the
     * old one's nodes Vector and gets a page built from the saved page.rect. The code chosen at
     * split time is therefore kept, and composeSpecs is neither searched nor rotated. The input
     * Chapters are not changed, but each must carry a page with a rect, as splitIntoComposeGroups
     * produces.
     */
    public static Vector relayoutComposeGroups(Vector parent, int w, int h, int style) {
        Vector children = new Vector();

        for (int i = 0; i < parent.size(); i++) {
            Chapter para = (Chapter) parent.get(i);
            Chapter cell = new Chapter();
            // Old and new Chapter hold the same nodes Vector, so changes to the items through one
            // show through the other.
            cell.nodes = para.nodes;
            cell.page = createComposeLayout(para.page.rect, style, w, h);
            children.add(cell);
        }

        return children;
    }

    /**
     * Builds two side-by-side cells for group code 1, used by the two-item group spec, when style
     * is ALT_STYLE_2. The left cell takes the larger golden share w6 at full height, and the right
     * takes the remaining w - w6. For w = 800 the widths are 494 and 306.
     */
    private static Layout buildPageLayout1Alt(Layout layout, int w, int h) {
        layout.children = new Vector();
        int w6 = (int) (w * GOLDEN_RATIO);

        ComposeLayout left = new ComposeLayout();
        left.x = 0;
        left.y = 0;
        left.width = w6;
        left.height = h;
        left.bordered = true;
        left.type = LAYOUT_KIND_0;
        left.align = 2;
        left.direction = 1;

        ComposeLayout right = new ComposeLayout();
        right.x = w6;
        right.y = 0;
        right.width = w - w6;
        right.height = h;
        right.bordered = true;
        right.type = LAYOUT_KIND_2;
        right.align = 0;
        right.direction = 1;

        layout.children.add(left);
        layout.children.add(right);
        return layout;
    }

    /**
     * Builds the same split as buildPageLayout1Alt for PAGE_STYLE_2, written to page.items: left
     * w6 wide with align 3, right w - w6 with direction 0, both full height. For w = 800 the cells
     * are 494 and 306 wide.
     */
    private static Page buildComposeLayout2Alt(Page page, int w, int h) {
        page.items = new Vector();
        int w6 = (int) (w * GOLDEN_RATIO);

        ComposeLayout left = new ComposeLayout();
        left.x = 0;
        left.y = 0;
        left.width = w6;
        left.height = h;
        left.type = LAYOUT_KIND_0;
        left.bordered = true;
        left.align = 3;
        left.direction = 1;
        page.items.add(left);

        ComposeLayout right = new ComposeLayout();
        right.x = w6;
        right.y = 0;
        right.width = w - w6;
        right.height = h;
        right.type = LAYOUT_KIND_2;
        right.bordered = true;
        right.align = 0;
        right.direction = 0;
        page.items.add(right);

        return page;
    }

    /**
     * Builds two full-height arrange cells split evenly at w2. For odd w the right cell is one
     * pixel wider: w = 801 gives 400 and 401.
     */
    private static Path2 buildArrangeLayout2Alt(Path2 path, int w, int h) {
        path.points = new Vector();
        int w2 = w / 2;

        ArrangeCell l = new ArrangeCell();
        l.x = 0;
        l.y = 0;
        l.width = w2;
        l.height = h;
        l.type = LAYOUT_KIND_0;
        ArrangeCell r = new ArrangeCell();
        r.x = w2;
        r.y = 0;
        r.width = w - w2;
        r.height = h;
        r.type = LAYOUT_KIND_2;
        path.points.add(l);
        path.points.add(r);

        return path;
    }

    /**
     * Runs the same steps as splitIntoComposeGroups, with the same three-item start, growth
     * ceiling and forced fallback. Both methods use composeSpecs, so a call to either one advances
     * the same rotation.
     */
    public static Vector splitIntoComposeGroupsAlt(Vector items, int w, int h, int style) {
        Vector organs = new Vector();
        int size = items.size();
        int start = 0;

        while (start < size) {
            Vector grains = new Vector();
            Page page = null;
            int num = 0;

            for (num = 0; (num < 3) && (start < size); ++start) {
                grains.add(items.get(start));
                ++num;
            }

            Rect2 temp = findComposeSpec(grains, false);

            while ((temp == null) && (grains.size() < (isLargeScreen ? 5 : 4)) && (start < size)) {
                grains.add(items.get(start));
                ++start;
                temp = findComposeSpec(grains, false);
            }

            if (temp == null) {
                temp = findComposeSpec(grains, true);
            }

            Chapter cell = new Chapter();
            page = createComposeLayout(temp, style, w, h);

            cell.nodes = grains;
            cell.page = page;
            organs.add(cell);
        }

        return organs;
    }

    /**
     * Builds two stacked full-width cells for group code 1 when style is not ALT_STYLE_2. The top
     * takes the larger share h6 of the height and the bottom h - h6; for h = 600 they are 370 and
     * 230 tall.
     */
    private static Layout buildPageLayout1(Layout layout, int w, int h) {
        layout.children = new Vector();
        int h6 = (int) (h * GOLDEN_RATIO);

        ComposeLayout top = new ComposeLayout();
        top.x = 0;
        top.y = 0;
        top.width = w;
        top.height = h6;
        top.bordered = true;
        top.type = LAYOUT_KIND_1;
        top.align = 2;
        top.direction = 1;

        ComposeLayout bottom = new ComposeLayout();
        bottom.x = 0;
        bottom.y = h6;
        bottom.width = w;
        bottom.height = h - h6;
        bottom.bordered = true;
        bottom.type = LAYOUT_KIND_3;
        bottom.align = 2;
        bottom.direction = 1;

        layout.children.add(top);
        layout.children.add(bottom);
        return layout;
    }

    /**
     * Builds the same stack as buildPageLayout1 for PAGE_STYLE_2: top h6 tall, bottom h - h6, both
     * full width. Only the bottom cell's direction differs, 0 here.
     */
    private static Page buildComposeLayout2(Page page, int w, int h) {
        page.items = new Vector();
        int h6 = (int) (h * GOLDEN_RATIO);

        ComposeLayout top = new ComposeLayout();
        top.x = 0;
        top.y = 0;
        top.width = w;
        top.height = h6;
        top.type = LAYOUT_KIND_1;
        top.bordered = true;
        top.align = 2;
        top.direction = 1;
        page.items.add(top);

        ComposeLayout bottom = new ComposeLayout();
        bottom.x = 0;
        bottom.y = h6;
        bottom.width = w;
        bottom.height = h - h6;
        bottom.type = LAYOUT_KIND_3;
        bottom.bordered = true;
        bottom.align = 2;
        bottom.direction = 0;
        page.items.add(bottom);

        return page;
    }

    /**
     * Builds two full-width arrange cells stacked at h2. The bottom cell takes the remainder, so h
     * = 601 gives 300 and 301.
     */
    private static Path2 buildArrangeLayout2(Path2 path, int w, int h) {
        path.points = new Vector();
        int h2 = h / 2;

        ArrangeCell top = new ArrangeCell();
        top.x = 0;
        top.y = 0;
        top.width = w;
        top.height = h2;
        top.type = LAYOUT_KIND_1;

        ArrangeCell bottom = new ArrangeCell();
        bottom.x = 0;
        bottom.y = h2;
        bottom.width = w;
        bottom.height = h - h2;
        bottom.type = LAYOUT_KIND_3;

        path.points.add(top);
        path.points.add(bottom);

        return path;
    }

    /**
     * Does the same as relayoutComposeGroups: new Chapters share the old nodes and get pages
     * rebuilt from the saved rect, without touching composeSpecs.
     */
    public static Vector relayoutComposeGroupsAlt(Vector parent, int w, int h, int style) {
        Vector children = new Vector();

        for (int i = 0; i < parent.size(); ++i) {
            Chapter para = (Chapter) parent.get(i);
            Chapter cell = new Chapter();
            cell.nodes = para.nodes;
            cell.page = createComposeLayout(para.page.rect, style, w, h);
            children.add(cell);
        }

        return children;
    }

    /**
     * Builds three cells for group code 2 with ALT_STYLE_2. A full-height left cell is w6 wide,
     * beside a right column w - w6 wide split at h2. For w = 800, h = 600: left 494 x 600, right
     * cells 306 x 300 each.
     */
    private static Layout buildPageLayout2Alt(Layout layout, int w, int h) {
        layout.children = new Vector();
        int w6 = (int) (w * GOLDEN_RATIO);
        int h2 = h / 2;

        ComposeLayout left = new ComposeLayout();
        left.x = 0;
        left.y = 0;
        left.width = w6;
        left.height = h;
        left.bordered = true;
        left.type = LAYOUT_KIND_0;
        left.align = 0;
        left.direction = 1;

        ComposeLayout topRight = new ComposeLayout();
        topRight.x = w6;
        topRight.y = 0;
        topRight.width = w - w6;
        topRight.height = h2;
        topRight.bordered = true;
        topRight.type = LAYOUT_KIND_8;
        topRight.align = 2;
        topRight.direction = 1;

        ComposeLayout bottomRight = new ComposeLayout();
        bottomRight.x = w6;
        bottomRight.y = h2;
        bottomRight.width = w - w6;
        bottomRight.height = h - h2;
        bottomRight.bordered = true;
        bottomRight.type = LAYOUT_KIND_10;
        bottomRight.align = 2;
        bottomRight.direction = 1;

        layout.children.add(left);
        layout.children.add(topRight);
        layout.children.add(bottomRight);
        return layout;
    }

    /**
     * Builds two full-height cells for PAGE_STYLE_3, split evenly at w2. Unlike PAGE_STYLE_2, the
     * cut falls at the middle rather than at the golden share.
     */
    private static Page buildComposeLayout3Alt(Page page, int w, int h) {
        page.items = new Vector();
        int w2 = w / 2;

        ComposeLayout left = new ComposeLayout();
        left.x = 0;
        left.y = 0;
        left.width = w2;
        left.height = h;
        left.type = LAYOUT_KIND_0;
        left.bordered = true;
        left.align = 0;
        left.direction = 0;
        page.items.add(left);

        ComposeLayout right = new ComposeLayout();
        right.x = w2;
        right.y = 0;
        right.width = w - w2;
        right.height = h;
        right.type = LAYOUT_KIND_2;
        right.bordered = true;
        right.align = 0;
        right.direction = 0;
        page.items.add(right);

        return page;
    }

    /**
     * Builds three full-height arrange cells at thirds of w, types 0, 13 and 2 from left to right.
     * The right column takes the remainder, so w = 1000 gives 333, 333 and 334.
     */
    private static Path2 buildArrangeThreeColumns(Path2 path, int w, int h) {
        path.points = new Vector();
        int w3 = w / 3;

        ArrangeCell l = new ArrangeCell();
        l.x = 0;
        l.y = 0;
        l.width = w3;
        l.height = h;
        l.type = LAYOUT_KIND_0;
        ArrangeCell m = new ArrangeCell();
        m.x = w3;
        m.y = 0;
        m.width = w3;
        m.height = h;
        m.type = LAYOUT_KIND_13;
        ArrangeCell r = new ArrangeCell();
        r.x = w3 * 2;
        r.y = 0;
        r.width = w - w3 * 2;
        r.height = h;
        r.type = LAYOUT_KIND_2;

        path.points.add(l);
        path.points.add(m);
        path.points.add(r);

        return path;
    }

    /**
     * Cuts the items into consecutive groups the same way as splitIntoComposeGroups, but consults
     * groupSpecs through findGroupSpec. Each group becomes a Book whose chapters hold the items
     * and whose shelf comes from createPageLayout. The three-item group spec accepts 0 to 3
     * selected, so every full group of three matches at once and no group grows. A final group of
     * one or two matches its own spec, which also starts at 0.
     */
    public static Vector splitIntoArrangeGroups(Vector items, int w, int h, int style) {
        Vector organs = new Vector();
        int size = items.size();
        int start = 0;

        while (start < size) {
            Vector grains = new Vector();
            Layout shelf = null;

            int num = 0;

            for (num = 0; (num < 3) && (start < size); start++) {
                grains.add(items.get(start));
                num++;
            }

            Margin temp = findGroupSpec(grains, false);

            while ((temp == null) && (grains.size() < (isLargeScreen ? 5 : 4)) && (start < size)) {
                grains.add(items.get(start));
                start++;
                temp = findGroupSpec(grains, false);
            }

            if (temp == null) {
                temp = findGroupSpec(grains, true);
            }

            Book cell = new Book();
            shelf = createPageLayout(temp, style, w, h);

            // The Book holds the same Vector as grains; no copy is made.
            cell.chapters = grains;
            cell.shelf = shelf;
            organs.add(cell);
        }

        return organs;
    }

    /**
     * Builds three cells for group code 2 when style is not ALT_STYLE_2: a full-width top cell h6
     * tall over two cells split at w2. For w = 900, h = 600: top 900 x 370, bottom cells 450 x
     * 230. The bottom pair goes in right before left.
     */
    private static Layout buildPageLayout2(Layout layout, int w, int h) {
        layout.children = new Vector();
        int w2 = w / 2;
        int h6 = (int) (h * GOLDEN_RATIO);

        ComposeLayout top = new ComposeLayout();
        top.x = 0;
        top.y = 0;
        top.width = w;
        top.height = h6;
        top.bordered = true;
        top.type = LAYOUT_KIND_1;
        top.align = 2;
        top.direction = 1;

        ComposeLayout bottomLeft = new ComposeLayout();
        bottomLeft.x = 0;
        bottomLeft.y = h6;
        bottomLeft.width = w2;
        bottomLeft.height = h - h6;
        bottomLeft.bordered = true;
        bottomLeft.type = LAYOUT_KIND_6;
        bottomLeft.align = 2;
        bottomLeft.direction = 1;

        ComposeLayout bottomRight = new ComposeLayout();
        bottomRight.x = w2;
        bottomRight.y = h6;
        bottomRight.width = w - w2;
        bottomRight.height = h - h6;
        bottomRight.bordered = true;
        bottomRight.type = LAYOUT_KIND_10;
        bottomRight.align = 2;
        bottomRight.direction = 1;

        layout.children.add(top);
        layout.children.add(bottomRight);
        layout.children.add(bottomLeft);
        return layout;
    }

    /**
     * Builds two full-width cells for PAGE_STYLE_3 without ALT_STYLE_2, split at h2. The bottom
     * takes h - h2, so h = 701 gives 350 and 351.
     */
    private static Page buildComposeLayout3(Page page, int w, int h) {
        page.items = new Vector();
        int h2 = h / 2;

        ComposeLayout top = new ComposeLayout();
        top.x = 0;
        top.y = 0;
        top.width = w;
        top.height = h2;
        top.type = LAYOUT_KIND_1;
        top.bordered = true;
        top.align = 2;
        top.direction = 1;
        page.items.add(top);

        ComposeLayout bottom = new ComposeLayout();
        bottom.x = 0;
        bottom.y = h2;
        bottom.width = w;
        bottom.height = h - h2;
        bottom.type = LAYOUT_KIND_3;
        bottom.bordered = true;
        bottom.align = 2;
        bottom.direction = 1;
        page.items.add(bottom);

        return page;
    }

    /**
     * Builds a full-width top cell h - h6 tall over two cells split at w2, each h6 tall, so the
     * top gets the smaller share. For w = 900, h = 600: top 900 x 230, bottom cells 450 x 370
     * starting at y 230.
     */
    private static Path2 buildArrangeTopOverTwo(Path2 path, int w, int h) {
        path.points = new Vector();
        int w2 = w / 2;
        int h6 = (int) (h * GOLDEN_RATIO);

        ArrangeCell t = new ArrangeCell();
        t.x = 0;
        t.y = 0;
        t.width = w;
        t.height = h - h6;
        t.type = LAYOUT_KIND_1;
        ArrangeCell l = new ArrangeCell();
        l.x = 0;
        l.y = h - h6;
        l.width = w2;
        l.height = h6;
        l.type = LAYOUT_KIND_6;
        ArrangeCell r = new ArrangeCell();
        r.x = w2;
        r.y = h - h6;
        r.width = w - w2;
        r.height = h6;
        r.type = LAYOUT_KIND_10;

        path.points.add(t);
        path.points.add(l);
        path.points.add(r);

        return path;
    }

    /**
     * Rebuilds each Book's shelf for a new size or style from the margin saved on its old shelf,
     * sharing the chapters Vector. groupSpecs is not consulted, so the code picked at split time
     * stays. Each input Book must have a shelf with a margin.
     */
    public static Vector relayoutArrangeGroups(Vector parent, int w, int h, int style) {
        Vector children = new Vector();

        for (int i = 0; i < parent.size(); i++) {
            Book para = (Book) parent.get(i);
            Book cell = new Book();
            cell.chapters = para.chapters;
            cell.shelf = createPageLayout(para.shelf.margin, style, w, h);
            children.add(cell);
        }

        return children;
    }

    /**
     * Builds four cells for group code 3 with ALT_STYLE_2. A top row is split at w2. A bottom row
     * is split at w - w4, so its left cell spans three quarters of the width. For w = 1000, h =
     * 600: top cells 500 x 300, bottom cells 750 and 250 wide by 300.
     */
    private static Layout buildPageLayout3Alt(Layout layout, int w, int h) {
        layout.children = new Vector();
        int w2 = w / 2;
        int w4 = w / 4;
        int h2 = h / 2;

        ComposeLayout topLeft = new ComposeLayout();
        topLeft.x = 0;
        topLeft.y = 0;
        topLeft.width = w2;
        topLeft.height = h2;
        topLeft.bordered = true;
        topLeft.type = LAYOUT_KIND_4;
        topLeft.align = 2;
        topLeft.direction = 1;

        ComposeLayout topRight = new ComposeLayout();
        topRight.x = w2;
        topRight.y = 0;
        topRight.width = w - w2;
        topRight.height = h2;
        topRight.bordered = true;
        topRight.type = LAYOUT_KIND_8;
        topRight.align = 2;
        topRight.direction = 1;

        ComposeLayout bottomLeft = new ComposeLayout();
        bottomLeft.x = 0;
        bottomLeft.y = h2;
        bottomLeft.width = w - w4;
        bottomLeft.height = h - h2;
        bottomLeft.bordered = true;
        bottomLeft.type = LAYOUT_KIND_6;
        bottomLeft.align = 2;
        bottomLeft.direction = 1;

        ComposeLayout bottomRight = new ComposeLayout();
        bottomRight.x = w - w4;
        bottomRight.y = h2;
        bottomRight.width = w4;
        bottomRight.height = h - h2;
        bottomRight.bordered = true;
        bottomRight.type = LAYOUT_KIND_10;
        bottomRight.align = 0;
        bottomRight.direction = 0;

        layout.children.add(topLeft);
        layout.children.add(topRight);
        layout.children.add(bottomLeft);
        layout.children.add(bottomRight);
        return layout;
    }

    /**
     * Builds three cells for PAGE_STYLE_4 with ALT_STYLE_2: a left column w6 wide split at h2,
     * beside a full-height right cell w - w6 wide. For w = 800, h = 600: left cells 494 x 300,
     * right cell 306 x 600.
     */
    private static Page buildComposeLayout4Alt(Page page, int w, int h) {
        page.items = new Vector();
        int w6 = (int) (w * GOLDEN_RATIO);
        int h2 = h / 2;

        ComposeLayout topLeft = new ComposeLayout();
        topLeft.x = 0;
        topLeft.y = 0;
        topLeft.width = w6;
        topLeft.height = h2;
        topLeft.type = LAYOUT_KIND_4;
        topLeft.bordered = true;
        topLeft.align = 2;
        topLeft.direction = 1;

        ComposeLayout bottomLeft = new ComposeLayout();
        bottomLeft.x = 0;
        bottomLeft.y = h2;
        bottomLeft.width = w6;
        bottomLeft.height = h - h2;
        bottomLeft.type = LAYOUT_KIND_6;
        bottomLeft.bordered = true;
        bottomLeft.align = 2;
        bottomLeft.direction = 1;

        ComposeLayout right = new ComposeLayout();
        right.x = w6;
        right.y = 0;
        right.width = w - w6;
        right.height = h;
        right.type = LAYOUT_KIND_2;
        right.bordered = true;
        right.align = 0;
        right.direction = 0;

        page.items.add(topLeft);
        page.items.add(bottomLeft);
        page.items.add(right);
        return page;
    }

    /**
     * Builds three cells for arrange code 4 with ALT_STYLE_2: a full-height left cell w6 wide and
     * a right column w - w6 wide split at h2. This is the same geometry as buildPageLayout2Alt.
     */
    private static Path2 buildArrangeLayout4Alt(Path2 path, int w, int h) {
        path.points = new Vector();
        int w6 = (int) (w * GOLDEN_RATIO);
        int h2 = h / 2;

        ArrangeCell l = new ArrangeCell();
        l.x = 0;
        l.y = 0;
        l.width = w6;
        l.height = h;
        l.type = LAYOUT_KIND_0;
        ArrangeCell t = new ArrangeCell();
        t.x = w6;
        t.y = 0;
        t.width = w - w6;
        t.height = h2;
        t.type = LAYOUT_KIND_8;
        ArrangeCell r = new ArrangeCell();
        r.x = w6;
        r.y = h2;
        r.width = w - w6;
        r.height = h - h2;
        r.type = LAYOUT_KIND_10;

        path.points.add(l);
        path.points.add(t);
        path.points.add(r);

        return path;
    }

    /**
     * Cuts the items into consecutive groups sized by a running count rather than by selection.
     * Each group becomes a Group with its items and a Path2 from createArrangeLayout, and the
     * arrange spec is picked by group size alone. The first group takes up to four items. Later
     * sizes depend on how many items remain and on isLargeScreen, with Math.random choosing among
     * sizes for longer tails, so two calls on the same input can group differently.
     */
    public static Vector splitIntoRandomGroups(Vector items, int w, int h, int style) {
        Vector organs = new Vector();
        int count = 4;
        int size = items.size();
        int start = 0;
        boolean flag = true;

        // Worked case on a normal screen with 10 items. The first group takes 4, leaving 6. The
        // next takes 3 or 4: after 3, the last 3 form one group; after 4, the last 2 do. On a
        // large screen with 8 items, 4 are left after the first group, which is 5 or fewer, so
        // they form one group.
        while (start < size) {
            // the first group takes four items, later ones a size based on what is left
            if (!flag) {
                // count starts as everything left and is then narrowed. On a large screen, more
                // than 9 left gives 3, 4 or 5; 6 to 9 left gives 4; 5 or fewer keeps them all.
                // Otherwise, 4 or more left gives 3 or 4, and fewer keeps them all.
                count = size - start;

                if (isLargeScreen) {
                    if (count > 9) {
                        // (int) (Math.random() * 10.0) is 0 to 9. Modulo 3 maps 0, 3, 6 and 9 to 0
                        // and the other six values evenly to 1 and 2, so the size is 3 with odds 4
                        // in 10, and 4 or 5 with 3 in 10 each.
                        count = ((int) (Math.random() * 10.0)) % 3 + 3;
                    } else if (count <= 9 && count >= 6) {
                        count = 4;
                    }
                } else if (count >= 4) {
                    // Here 0 to 9 modulo 2 splits five and five, so 3 and 4 are equally likely.
                    count = ((int) (Math.random() * 10.0)) % 2 + 3;
                }
            } else {
                flag = false;
            }

            Vector grains = new Vector();
            Path2 shelf = null;

            int num = 0;

            // count exceeds what is left only on the first pass, where fewer than four items
            // simply form one group.
            for (num = 0; (num < count) && (start < size); ++start) {
                grains.add(items.get(start));
                ++num;
            }

            // Group sizes here stay within 1 to 5, and reach 5 only on large screens, so each size
            // has a registered arrange spec to find.
            Point holder = findArrangeSpec(grains.size());
            Group cell = new Group();
            shelf = createArrangeLayout(holder, style, w, h);

            cell.items = grains;
            cell.layer = shelf;
            organs.add(cell);
        }

        return organs;
    }

    /**
     * Builds four cells for group code 3 when style is not ALT_STYLE_2, in two halves of w split
     * at different heights. The left half splits at h - h4, a tall top over a short bottom; the
     * right half splits at h2. For w = 900, h = 800: left cells 450 x 600 and 450 x 200, right
     * cells 450 x 400 each. The right column goes in before the left.
     */
    private static Layout buildPageLayout3(Layout layout, int w, int h) {
        layout.children = new Vector();
        int w2 = w / 2;
        int h2 = h / 2;
        int h4 = h / 4;

        ComposeLayout topLeft = new ComposeLayout();
        topLeft.x = 0;
        topLeft.y = 0;
        topLeft.width = w2;
        topLeft.height = h - h4;
        topLeft.bordered = true;
        topLeft.type = LAYOUT_KIND_4;
        topLeft.align = 0;
        topLeft.direction = 1;

        ComposeLayout topRight = new ComposeLayout();
        topRight.x = w2;
        topRight.y = 0;
        topRight.width = w - w2;
        topRight.height = h2;
        topRight.bordered = true;
        topRight.type = LAYOUT_KIND_8;
        topRight.align = 2;
        topRight.direction = 1;

        ComposeLayout bottomLeft = new ComposeLayout();
        bottomLeft.x = 0;
        bottomLeft.y = h - h4;
        bottomLeft.width = w2;
        bottomLeft.height = h4;
        bottomLeft.bordered = true;
        bottomLeft.type = LAYOUT_KIND_6;
        bottomLeft.align = 0;
        bottomLeft.direction = 0;

        ComposeLayout bottomRight = new ComposeLayout();
        bottomRight.x = w2;
        bottomRight.y = h2;
        bottomRight.width = w - w2;
        bottomRight.height = h - h2;
        bottomRight.bordered = true;
        bottomRight.type = LAYOUT_KIND_10;
        bottomRight.align = 2;
        bottomRight.direction = 1;

        layout.children.add(topRight);
        layout.children.add(bottomRight);
        layout.children.add(topLeft);
        layout.children.add(bottomLeft);
        return layout;
    }

    /**
     * Builds three cells for PAGE_STYLE_4 without ALT_STYLE_2: a top row h6 tall split at w2, over
     * a full-width bottom cell h - h6 tall. The top pair goes in right before left.
     */
    private static Page buildComposeLayout4(Page page, int w, int h) {
        page.items = new Vector();
        int w2 = w / 2;
        int h6 = (int) (h * GOLDEN_RATIO);

        ComposeLayout topLeft = new ComposeLayout();
        topLeft.x = 0;
        topLeft.y = 0;
        topLeft.width = w2;
        topLeft.height = h6;
        topLeft.type = LAYOUT_KIND_4;
        topLeft.bordered = true;
        topLeft.align = 0;
        topLeft.direction = 0;

        ComposeLayout topRight = new ComposeLayout();
        topRight.x = w2;
        topRight.y = 0;
        topRight.width = w - w2;
        topRight.height = h6;
        topRight.type = LAYOUT_KIND_8;
        topRight.bordered = true;
        topRight.align = 0;
        topRight.direction = 0;

        ComposeLayout bottom = new ComposeLayout();
        bottom.x = 0;
        bottom.y = h6;
        bottom.width = w;
        bottom.height = h - h6;
        bottom.type = LAYOUT_KIND_3;
        bottom.bordered = true;
        bottom.align = 2;
        bottom.direction = 1;

        page.items.add(topRight);
        page.items.add(topLeft);
        page.items.add(bottom);
        return page;
    }

    /**
     * Builds a full-width top cell h6 tall over two cells split at w2, added top, bottom right,
     * bottom left. For w = 900, h = 600: top 900 x 370, bottom cells 450 x 230.
     */
    private static Path2 buildArrangeLayout4(Path2 path, int w, int h) {
        path.points = new Vector();
        int w2 = w / 2;
        int h6 = (int) (h * GOLDEN_RATIO);

        ArrangeCell t = new ArrangeCell();
        t.x = 0;
        t.y = 0;
        t.width = w;
        t.height = h6;
        t.type = LAYOUT_KIND_1;

        ArrangeCell l = new ArrangeCell();
        l.x = 0;
        l.y = h6;
        l.width = w2;
        l.height = h - h6;
        l.type = LAYOUT_KIND_6;

        ArrangeCell r = new ArrangeCell();
        r.x = w2;
        r.y = h6;
        r.width = w - w2;
        r.height = h - h6;
        r.type = LAYOUT_KIND_10;

        path.points.add(t);
        path.points.add(r);
        path.points.add(l);

        return path;
    }

    /**
     * Rebuilds each Group's Path2 for a new size or style from the Point saved in layer.origin,
     * sharing the items Vector. Neither the random sizing nor arrangeSpecs is touched, so group
     * sizes and codes stay as first chosen.
     */
    public static Vector relayoutRandomGroups(Vector parent, int w, int h, int style) {
        Vector children = new Vector();

        for (int i = 0; i < parent.size(); i++) {
            Group para = (Group) parent.get(i);
            Group cell = new Group();
            cell.items = para.items;
            cell.layer = createArrangeLayout(para.layer.origin, style, w, h);
            children.add(cell);
        }

        return children;
    }

    /**
     * Builds four cells for group code 4 with ALT_STYLE_2. A full-height left cell is w - w6 wide.
     * Beside it, a w6-wide block holds a top cell h6 tall over a bottom strip h - h6 tall, split
     * at w12 = w6 / 2. For w = 800, h = 600: left 306 x 600, topRight 494 x 370, bottom cells 247
     * x 230 at x 306 and 553.
     */
    private static Layout buildPageLayout4Alt(Layout layout, int w, int h) {
        layout.children = new Vector();
        int w6 = (int) (w * GOLDEN_RATIO);
        int h6 = (int) (h * GOLDEN_RATIO);
        int w12 = w6 / 2;

        ComposeLayout left = new ComposeLayout();
        left.x = 0;
        left.y = 0;
        left.width = w - w6;
        left.height = h;
        left.bordered = true;
        left.type = LAYOUT_KIND_0;
        left.align = 0;
        left.direction = 1;

        ComposeLayout topRight = new ComposeLayout();
        topRight.x = w - w6;
        topRight.y = 0;
        topRight.width = w6;
        topRight.height = h6;
        topRight.bordered = true;
        topRight.type = LAYOUT_KIND_8;
        topRight.align = 2;
        topRight.direction = 1;

        ComposeLayout bottomMiddle = new ComposeLayout();
        bottomMiddle.x = w - w6;
        bottomMiddle.y = h6;
        bottomMiddle.width = w12;
        bottomMiddle.height = h - h6;
        bottomMiddle.bordered = true;
        bottomMiddle.type = 11;
        bottomMiddle.align = 2;
        bottomMiddle.direction = 0;

        ComposeLayout bottomRight = new ComposeLayout();
        bottomRight.x = w - w6 + w12;
        bottomRight.y = h6;
        bottomRight.width = w6 - w12;
        bottomRight.height = h - h6;
        bottomRight.bordered = true;
        bottomRight.type = LAYOUT_KIND_10;
        bottomRight.align = 2;
        bottomRight.direction = 0;

        layout.children.add(left);
        layout.children.add(topRight);
        layout.children.add(bottomMiddle);
        layout.children.add(bottomRight);
        return layout;
    }

    /**
     * Builds three cells for PAGE_STYLE_5 with ALT_STYLE_2: a left column w - w6 wide split at h6,
     * beside a full-height right cell w6 wide. For w = 800, h = 600: left cells 306 x 370 and 306
     * x 230, right cell 494 x 600. Only the bottom-left cell is unbordered.
     */
    private static Page buildComposeLayout5Alt(Page page, int w, int h) {
        page.items = new Vector();
        int w6 = (int) (w * GOLDEN_RATIO);
        int h6 = (int) (h * GOLDEN_RATIO);

        ComposeLayout topLeft = new ComposeLayout();
        topLeft.x = 0;
        topLeft.y = 0;
        topLeft.width = w - w6;
        topLeft.height = h6;
        topLeft.type = LAYOUT_KIND_4;
        topLeft.bordered = true;
        topLeft.align = 0;
        topLeft.direction = 0;

        ComposeLayout right = new ComposeLayout();
        right.x = w - w6;
        right.y = 0;
        right.width = w6;
        right.height = h;
        right.type = LAYOUT_KIND_2;
        right.bordered = true;
        right.align = 0;
        right.direction = 0;

        ComposeLayout bottomLeft = new ComposeLayout();
        bottomLeft.x = 0;
        bottomLeft.y = h6;
        bottomLeft.width = w - w6;
        bottomLeft.height = h - h6;
        bottomLeft.type = LAYOUT_KIND_6;
        bottomLeft.bordered = false;
        bottomLeft.align = 0;
        bottomLeft.direction = 0;

        page.items.add(topLeft);
        page.items.add(bottomLeft);
        page.items.add(right);
        return page;
    }

    /**
     * Builds four cells in three columns derived from the golden share. The outer columns are w -
     * w6 wide; the middle one gets the amount by which w6 exceeds that, and is split at h2. For w
     * = 800: w6 = 494, so the outer columns are 306 wide, the middle 188, and the right column
     * starts at 494.
     */
    private static Path2 buildArrangeSplitMiddleColumn(Path2 path, int w, int h) {
        path.points = new Vector();
        int w6 = (int) (w * GOLDEN_RATIO);
        int leftWidth = w - w6;
        int middleWidth = w6 - leftWidth;
        // This works out to w - w6, the same as leftWidth, so the two outer columns always match.
        int rightWidth = w - leftWidth - middleWidth;
        int h2 = h / 2;

        ArrangeCell left = new ArrangeCell();
        left.x = 0;
        left.y = 0;
        left.width = leftWidth;
        left.height = h;
        left.type = LAYOUT_KIND_0;

        ArrangeCell topMiddle = new ArrangeCell();
        topMiddle.x = leftWidth;
        topMiddle.y = 0;
        topMiddle.width = middleWidth;
        topMiddle.height = h2;
        topMiddle.type = LAYOUT_KIND_7;

        ArrangeCell bottomMiddle = new ArrangeCell();
        bottomMiddle.x = leftWidth;
        bottomMiddle.y = h2;
        bottomMiddle.width = middleWidth;
        bottomMiddle.height = h - h2;
        bottomMiddle.type = 11;

        ArrangeCell right = new ArrangeCell();
        right.x = middleWidth + leftWidth;
        right.y = 0;
        right.width = rightWidth;
        right.height = h;
        right.type = LAYOUT_KIND_2;

        path.points.add(left);
        path.points.add(topMiddle);
        path.points.add(right);
        path.points.add(bottomMiddle);
        return path;
    }

    /**
     * Builds four cells for group code 4 when style is not ALT_STYLE_2. A full-width top cell is h
     * - h6 tall. Below it, a left column w - w6 wide is split at h12 = h6 / 2, beside a w6 x h6
     * cell. For w = 800, h = 600: top 800 x 230, left cells 306 x 185 each, bottomRight 494 x 370.
     */
    private static Layout buildPageLayout4(Layout layout, int w, int h) {
        layout.children = new Vector();
        int w6 = (int) (w * GOLDEN_RATIO);
        int h6 = (int) (h * GOLDEN_RATIO);
        int h12 = h6 / 2;

        ComposeLayout top = new ComposeLayout();
        top.x = 0;
        top.y = 0;
        top.width = w;
        top.height = h - h6;
        top.bordered = true;
        top.type = LAYOUT_KIND_1;
        top.align = 2;
        top.direction = 1;

        ComposeLayout middleLeft = new ComposeLayout();
        middleLeft.x = 0;
        middleLeft.y = h - h6;
        middleLeft.width = w - w6;
        middleLeft.height = h12;
        middleLeft.bordered = true;
        middleLeft.type = LAYOUT_KIND_5;
        middleLeft.align = 0;
        middleLeft.direction = 0;

        ComposeLayout bottomLeft = new ComposeLayout();
        bottomLeft.x = 0;
        bottomLeft.y = h - h6 + h12;
        bottomLeft.width = w - w6;
        bottomLeft.height = h6 - h12;
        bottomLeft.bordered = true;
        bottomLeft.type = LAYOUT_KIND_6;
        bottomLeft.align = 0;
        bottomLeft.direction = 0;

        ComposeLayout bottomRight = new ComposeLayout();
        bottomRight.x = w - w6;
        bottomRight.y = h - h6;
        bottomRight.width = w6;
        bottomRight.height = h6;
        bottomRight.bordered = true;
        bottomRight.type = LAYOUT_KIND_10;
        bottomRight.align = 2;
        bottomRight.direction = 1;

        layout.children.add(top);
        layout.children.add(bottomRight);
        layout.children.add(middleLeft);
        layout.children.add(bottomLeft);
        return layout;
    }

    /**
     * Builds three cells for PAGE_STYLE_5 without ALT_STYLE_2: a top row h - h6 tall split at w -
     * w6, over a full-width bottom cell h6 tall. For w = 800, h = 600: top cells 306 and 494 wide
     * by 230, bottom cell 800 x 370. Only topLeft is unbordered.
     */
    private static Page buildComposeLayout5(Page page, int w, int h) {
        page.items = new Vector();
        int w6 = (int) (w * GOLDEN_RATIO);
        int h6 = (int) (h * GOLDEN_RATIO);

        ComposeLayout topLeft = new ComposeLayout();
        topLeft.x = 0;
        topLeft.y = 0;
        topLeft.width = w - w6;
        topLeft.height = h - h6;
        topLeft.type = LAYOUT_KIND_4;
        topLeft.bordered = false;
        topLeft.align = 0;
        topLeft.direction = 0;

        ComposeLayout topRight = new ComposeLayout();
        topRight.x = w - w6;
        topRight.y = 0;
        topRight.width = w6;
        topRight.height = h - h6;
        topRight.type = LAYOUT_KIND_8;
        topRight.bordered = true;
        topRight.align = 2;
        topRight.direction = 1;

        ComposeLayout bottom = new ComposeLayout();
        bottom.x = 0;
        bottom.y = h - h6;
        bottom.width = w;
        bottom.height = h6;
        bottom.type = LAYOUT_KIND_3;
        bottom.bordered = true;
        bottom.align = 2;
        bottom.direction = 1;

        page.items.add(topRight);
        page.items.add(topLeft);
        page.items.add(bottom);
        return page;
    }

    /**
     * Builds four quadrant cells split at w2 and h2, added clockwise from the top left: top left,
     * top right, bottom right, bottom left.
     */
    private static Path2 buildArrangeGrid2x2(Path2 path, int w, int h) {
        path.points = new Vector();
        int w2 = w / 2;
        int h2 = h / 2;

        ArrangeCell topLeft = new ArrangeCell();
        topLeft.x = 0;
        topLeft.y = 0;
        topLeft.width = w2;
        topLeft.height = h2;
        topLeft.type = LAYOUT_KIND_4;

        ArrangeCell topRight = new ArrangeCell();
        topRight.x = w2;
        topRight.y = 0;
        topRight.width = w - w2;
        topRight.height = h2;
        topRight.type = LAYOUT_KIND_8;

        ArrangeCell bottomLeft = new ArrangeCell();
        bottomLeft.x = 0;
        bottomLeft.y = h2;
        bottomLeft.width = w2;
        bottomLeft.height = h - h2;
        bottomLeft.type = LAYOUT_KIND_6;

        ArrangeCell bottomRight = new ArrangeCell();
        bottomRight.x = w2;
        bottomRight.y = h2;
        bottomRight.width = w - w2;
        bottomRight.height = h - h2;
        bottomRight.type = LAYOUT_KIND_10;

        path.points.add(topLeft);
        path.points.add(topRight);
        path.points.add(bottomRight);
        path.points.add(bottomLeft);
        return path;
    }

    /**
     * Builds five cells for group code 5 with ALT_STYLE_2: a top row of halves over a bottom row
     * of thirds, split at h2. For w = 900, h = 600: top cells 450 x 300, bottom cells 300 x 300.
     */
    private static Layout buildPageLayout5Alt(Layout layout, int w, int h) {
        layout.children = new Vector();
        int w2 = w / 2;
        int w3 = w / 3;
        int h2 = h / 2;

        ComposeLayout topLeft = new ComposeLayout();
        topLeft.x = 0;
        topLeft.y = 0;
        topLeft.width = w2;
        topLeft.height = h2;
        topLeft.bordered = true;
        topLeft.type = LAYOUT_KIND_4;
        topLeft.align = 2;
        topLeft.direction = 1;

        ComposeLayout topRight = new ComposeLayout();
        topRight.x = w2;
        topRight.y = 0;
        topRight.width = w - w2;
        topRight.height = h2;
        topRight.bordered = true;
        topRight.type = LAYOUT_KIND_8;
        topRight.align = 2;
        topRight.direction = 1;

        ComposeLayout bottomLeft = new ComposeLayout();
        bottomLeft.x = 0;
        bottomLeft.y = h2;
        bottomLeft.width = w3;
        bottomLeft.height = h - h2;
        bottomLeft.bordered = true;
        bottomLeft.type = LAYOUT_KIND_6;
        bottomLeft.align = 0;
        bottomLeft.direction = 0;

        ComposeLayout bottomMiddle = new ComposeLayout();
        bottomMiddle.x = w3;
        bottomMiddle.y = h2;
        bottomMiddle.width = w3;
        bottomMiddle.height = h - h2;
        bottomMiddle.bordered = true;
        bottomMiddle.type = 11;
        bottomMiddle.align = 0;
        bottomMiddle.direction = 0;

        ComposeLayout bottomRight = new ComposeLayout();
        bottomRight.x = w3 * 2;
        bottomRight.y = h2;
        bottomRight.width = w - w3 * 2;
        bottomRight.height = h - h2;
        bottomRight.bordered = true;
        bottomRight.type = LAYOUT_KIND_10;
        bottomRight.align = 0;
        bottomRight.direction = 0;

        layout.children.add(topLeft);
        layout.children.add(topRight);
        layout.children.add(bottomLeft);
        layout.children.add(bottomMiddle);
        layout.children.add(bottomRight);
        return layout;
    }

    /**
     * Builds three cells for PAGE_STYLE_6 with ALT_STYLE_2: a full-height left half, and a right
     * half split at h2 into two cells.
     */
    private static Page buildComposeLayout6Alt(Page page, int w, int h) {
        page.items = new Vector();
        int w2 = w / 2;
        int h2 = h / 2;

        ComposeLayout left = new ComposeLayout();
        left.x = 0;
        left.y = 0;
        left.width = w2;
        left.height = h;
        left.type = LAYOUT_KIND_0;
        left.bordered = true;
        left.align = 0;
        left.direction = 1;

        ComposeLayout topRight = new ComposeLayout();
        topRight.x = w2;
        topRight.y = 0;
        topRight.width = w - w2;
        topRight.height = h2;
        topRight.type = LAYOUT_KIND_8;
        topRight.bordered = true;
        topRight.align = 2;
        topRight.direction = 1;

        ComposeLayout bottomRight = new ComposeLayout();
        bottomRight.x = w2;
        bottomRight.y = h2;
        bottomRight.width = w - w2;
        bottomRight.height = h - h2;
        bottomRight.type = LAYOUT_KIND_10;
        bottomRight.bordered = true;
        bottomRight.align = 2;
        bottomRight.direction = 1;

        page.items.add(left);
        page.items.add(topRight);
        page.items.add(bottomRight);
        return page;
    }

    /**
     * Builds quadrants at w2 and h2 for arrange code 6 with ALT_STYLE_2, added clockwise from the
     * top left. These are the same cells, in the same order, as buildArrangeGrid2x2.
     */
    private static Path2 buildArrangeLayout6Alt(Path2 path, int w, int h) {
        path.points = new Vector();
        int w2 = w / 2;
        int h2 = h / 2;

        ArrangeCell topLeft = new ArrangeCell();
        topLeft.x = 0;
        topLeft.y = 0;
        topLeft.width = w2;
        topLeft.height = h2;
        topLeft.type = LAYOUT_KIND_4;

        ArrangeCell topRight = new ArrangeCell();
        topRight.x = w2;
        topRight.y = 0;
        topRight.width = w - w2;
        topRight.height = h2;
        topRight.type = LAYOUT_KIND_8;

        ArrangeCell bottomLeft = new ArrangeCell();
        bottomLeft.x = 0;
        bottomLeft.y = h2;
        bottomLeft.width = w2;
        bottomLeft.height = h - h2;
        bottomLeft.type = LAYOUT_KIND_6;

        ArrangeCell bottomRight = new ArrangeCell();
        bottomRight.x = w2;
        bottomRight.y = h2;
        bottomRight.width = w - w2;
        bottomRight.height = h - h2;
        bottomRight.type = LAYOUT_KIND_10;

        path.points.add(topLeft);
        path.points.add(topRight);
        path.points.add(bottomRight);
        path.points.add(bottomLeft);
        return path;
    }

    /**
     * Builds five cells for group code 5 when style is not ALT_STYLE_2: a left half in three rows
     * of h3, beside a right half in two rows of h2. For h = 700 the left rows are 233, 233 and 234
     * tall and the right rows 350 each. The right column goes in before the left.
     */
    private static Layout buildPageLayout5(Layout layout, int w, int h) {
        layout.children = new Vector();
        int w2 = w / 2;
        int h2 = h / 2;
        int h3 = h / 3;

        ComposeLayout topLeft = new ComposeLayout();
        topLeft.x = 0;
        topLeft.y = 0;
        topLeft.width = w2;
        topLeft.height = h3;
        topLeft.bordered = true;
        topLeft.type = LAYOUT_KIND_4;
        topLeft.align = 2;
        topLeft.direction = 1;

        ComposeLayout middleLeft = new ComposeLayout();
        middleLeft.x = 0;
        middleLeft.y = h3;
        middleLeft.width = w2;
        middleLeft.height = h3;
        middleLeft.bordered = true;
        middleLeft.type = LAYOUT_KIND_5;
        middleLeft.align = 2;
        middleLeft.direction = 1;

        ComposeLayout bottomLeft = new ComposeLayout();
        bottomLeft.x = 0;
        bottomLeft.y = h3 * 2;
        bottomLeft.width = w2;
        bottomLeft.height = h - h3 * 2;
        bottomLeft.bordered = true;
        bottomLeft.type = LAYOUT_KIND_6;
        bottomLeft.align = 2;
        bottomLeft.direction = 1;

        ComposeLayout topRight = new ComposeLayout();
        topRight.x = w2;
        topRight.y = 0;
        topRight.width = w - w2;
        topRight.height = h2;
        topRight.bordered = true;
        topRight.type = LAYOUT_KIND_8;
        topRight.align = 2;
        topRight.direction = 1;

        ComposeLayout bottomRight = new ComposeLayout();
        bottomRight.x = w2;
        bottomRight.y = h2;
        bottomRight.width = w - w2;
        bottomRight.height = h - h2;
        bottomRight.bordered = true;
        bottomRight.type = LAYOUT_KIND_10;
        bottomRight.align = 2;
        bottomRight.direction = 1;

        layout.children.add(topRight);
        layout.children.add(bottomRight);
        layout.children.add(topLeft);
        layout.children.add(middleLeft);
        layout.children.add(bottomLeft);
        return layout;
    }

    /**
     * Builds three cells for PAGE_STYLE_6 without ALT_STYLE_2: a full-width top half over two
     * bottom cells split at w2, added top, bottom right, bottom left.
     */
    private static Page buildComposeLayout6(Page page, int w, int h) {
        page.items = new Vector();
        int w2 = w / 2;
        int h2 = h / 2;

        ComposeLayout top = new ComposeLayout();
        top.x = 0;
        top.y = 0;
        top.width = w;
        top.height = h2;
        top.type = LAYOUT_KIND_1;
        top.bordered = true;
        top.align = 2;
        top.direction = 1;

        ComposeLayout bottomLeft = new ComposeLayout();
        bottomLeft.x = 0;
        bottomLeft.y = h2;
        bottomLeft.width = w2;
        bottomLeft.height = h - h2;
        bottomLeft.type = LAYOUT_KIND_6;
        bottomLeft.bordered = true;
        bottomLeft.align = 0;
        bottomLeft.direction = 0;

        ComposeLayout bottomRight = new ComposeLayout();
        bottomRight.x = w2;
        bottomRight.y = h2;
        bottomRight.width = w - w2;
        bottomRight.height = h - h2;
        bottomRight.type = LAYOUT_KIND_10;
        bottomRight.bordered = true;
        bottomRight.align = 0;
        bottomRight.direction = 0;

        page.items.add(top);
        page.items.add(bottomRight);
        page.items.add(bottomLeft);
        return page;
    }

    /**
     * Builds the same quadrants as buildArrangeLayout6Alt, but adds them counter-clockwise from
     * the top right: top right, bottom right, bottom left, top left.
     */
    private static Path2 buildArrangeLayout6(Path2 path, int w, int h) {
        path.points = new Vector();
        int w2 = w / 2;
        int h2 = h / 2;

        ArrangeCell topLeft = new ArrangeCell();
        topLeft.x = 0;
        topLeft.y = 0;
        topLeft.width = w2;
        topLeft.height = h2;
        topLeft.type = LAYOUT_KIND_4;

        ArrangeCell topRight = new ArrangeCell();
        topRight.x = w2;
        topRight.y = 0;
        topRight.width = w - w2;
        topRight.height = h2;
        topRight.type = LAYOUT_KIND_8;

        ArrangeCell bottomLeft = new ArrangeCell();
        bottomLeft.x = 0;
        bottomLeft.y = h2;
        bottomLeft.width = w2;
        bottomLeft.height = h - h2;
        bottomLeft.type = LAYOUT_KIND_6;

        ArrangeCell bottomRight = new ArrangeCell();
        bottomRight.x = w2;
        bottomRight.y = h2;
        bottomRight.width = w - w2;
        bottomRight.height = h - h2;
        bottomRight.type = LAYOUT_KIND_10;

        path.points.add(topRight);
        path.points.add(bottomRight);
        path.points.add(bottomLeft);
        path.points.add(topLeft);
        return path;
    }

    /**
     * Builds five cells for group code 6 with ALT_STYLE_2, using the halves-over-thirds grid of
     * buildPageLayout5Alt. Every cell here has direction 1, and the top pair has align 1.
     */
    private static Layout buildPageLayout6Alt(Layout layout, int w, int h) {
        layout.children = new Vector();
        int w2 = w / 2;
        int w3 = w / 3;
        int h2 = h / 2;

        ComposeLayout topLeft = new ComposeLayout();
        topLeft.x = 0;
        topLeft.y = 0;
        topLeft.width = w2;
        topLeft.height = h2;
        topLeft.bordered = true;
        topLeft.type = LAYOUT_KIND_4;
        topLeft.align = 1;
        topLeft.direction = 1;

        ComposeLayout topRight = new ComposeLayout();
        topRight.x = w2;
        topRight.y = 0;
        topRight.width = w - w2;
        topRight.height = h2;
        topRight.bordered = true;
        topRight.type = LAYOUT_KIND_8;
        topRight.align = 1;
        topRight.direction = 1;

        ComposeLayout bottomLeft = new ComposeLayout();
        bottomLeft.x = 0;
        bottomLeft.y = h2;
        bottomLeft.width = w3;
        bottomLeft.height = h - h2;
        bottomLeft.bordered = true;
        bottomLeft.type = LAYOUT_KIND_6;
        bottomLeft.align = 2;
        bottomLeft.direction = 1;

        ComposeLayout bottomMiddle = new ComposeLayout();
        bottomMiddle.x = w3;
        bottomMiddle.y = h2;
        bottomMiddle.width = w3;
        bottomMiddle.height = h - h2;
        bottomMiddle.bordered = true;
        bottomMiddle.type = 11;
        bottomMiddle.align = 2;
        bottomMiddle.direction = 1;

        ComposeLayout bottomRight = new ComposeLayout();
        bottomRight.x = w3 * 2;
        bottomRight.y = h2;
        bottomRight.width = w - w3 * 2;
        bottomRight.height = h - h2;
        bottomRight.bordered = true;
        bottomRight.type = LAYOUT_KIND_10;
        bottomRight.align = 2;
        bottomRight.direction = 1;

        layout.children.add(topLeft);
        layout.children.add(topRight);
        layout.children.add(bottomLeft);
        layout.children.add(bottomMiddle);
        layout.children.add(bottomRight);
        return layout;
    }

    /**
     * Builds four cells for PAGE_STYLE_7 with ALT_STYLE_2, in the geometry of buildPageLayout4Alt.
     * A full-height left cell is w - w6 wide, beside a w6 block with a top cell h6 tall and a
     * bottom strip split at w12 = w6 / 2.
     */
    private static Page buildComposeLayout7Alt(Page page, int w, int h) {
        page.items = new Vector();
        int w6 = (int) (w * GOLDEN_RATIO);
        int h6 = (int) (h * GOLDEN_RATIO);
        int w12 = w6 / 2;

        ComposeLayout left = new ComposeLayout();
        left.x = 0;
        left.y = 0;
        left.width = w - w6;
        left.height = h;
        left.type = LAYOUT_KIND_0;
        left.bordered = true;
        left.align = 0;
        left.direction = 1;

        ComposeLayout topRight = new ComposeLayout();
        topRight.x = w - w6;
        topRight.y = 0;
        topRight.width = w6;
        topRight.height = h6;
        topRight.type = LAYOUT_KIND_8;
        topRight.bordered = true;
        topRight.align = 2;
        topRight.direction = 1;

        ComposeLayout bottomMiddle = new ComposeLayout();
        bottomMiddle.x = w - w6;
        bottomMiddle.y = h6;
        bottomMiddle.width = w12;
        bottomMiddle.height = h - h6;
        bottomMiddle.type = 11;
        bottomMiddle.bordered = true;
        bottomMiddle.align = 2;
        bottomMiddle.direction = 1;

        ComposeLayout bottomRight = new ComposeLayout();
        bottomRight.x = w - w6 + w12;
        bottomRight.y = h6;
        bottomRight.width = w6 - w12;
        bottomRight.height = h - h6;
        bottomRight.type = LAYOUT_KIND_10;
        bottomRight.bordered = true;
        bottomRight.align = 2;
        bottomRight.direction = 1;

        page.items.add(left);
        page.items.add(topRight);
        page.items.add(bottomMiddle);
        page.items.add(bottomRight);
        return page;
    }

    /**
     * Builds five cells: a full-height left half, and the right half cut into a 2 x 2 grid with
     * column width restHalf = (w - w2) / 2. For w = 1001: w2 = 500, and the right half is 501
     * wide, so restHalf = 250. The right-hand columns are then 250 and 251 wide, at x 500 and 750.
     * Cells go in as left, top middle, top right, bottom right, bottom middle.
     */
    private static Path2 buildArrangeHalfAndQuad(Path2 path, int w, int h) {
        path.points = new Vector();
        int w2 = w / 2;
        int restHalf = (w - w2) / 2;
        int h2 = h / 2;

        ArrangeCell left = new ArrangeCell();
        left.x = 0;
        left.y = 0;
        left.width = w2;
        left.height = h;
        left.type = LAYOUT_KIND_0;

        ArrangeCell topMiddle = new ArrangeCell();
        topMiddle.x = w2;
        topMiddle.y = 0;
        topMiddle.width = restHalf;
        topMiddle.height = h2;
        topMiddle.type = LAYOUT_KIND_7;

        ArrangeCell topRight = new ArrangeCell();
        topRight.x = w2 + restHalf;
        topRight.y = 0;
        topRight.width = w - w2 - restHalf;
        topRight.height = h2;
        topRight.type = LAYOUT_KIND_8;

        ArrangeCell bottomRight = new ArrangeCell();
        bottomRight.x = w2 + restHalf;
        bottomRight.y = h2;
        bottomRight.width = w - w2 - restHalf;
        bottomRight.height = h - h2;
        bottomRight.type = LAYOUT_KIND_10;

        ArrangeCell bottomMiddle = new ArrangeCell();
        bottomMiddle.x = w2;
        bottomMiddle.y = h2;
        bottomMiddle.width = restHalf;
        bottomMiddle.height = h - h2;
        bottomMiddle.type = 11;

        path.points.add(left);
        path.points.add(topMiddle);
        path.points.add(topRight);
        path.points.add(bottomRight);
        path.points.add(bottomMiddle);
        return path;
    }

    /**
     * Builds five cells for group code 6 when style is not ALT_STYLE_2: a left half in three rows
     * of h3 beside a right half in two rows of h2. The geometry is that of buildPageLayout5, with
     * align 0 and direction 0 on the right cells.
     */
    private static Layout buildPageLayout6(Layout layout, int w, int h) {
        layout.children = new Vector();
        int w2 = w / 2;
        int h2 = h / 2;
        int h3 = h / 3;

        ComposeLayout topLeft = new ComposeLayout();
        topLeft.x = 0;
        topLeft.y = 0;
        topLeft.width = w2;
        topLeft.height = h3;
        topLeft.bordered = true;
        topLeft.type = LAYOUT_KIND_4;
        topLeft.align = 2;
        topLeft.direction = 1;

        ComposeLayout middleLeft = new ComposeLayout();
        middleLeft.x = 0;
        middleLeft.y = h3;
        middleLeft.width = w2;
        middleLeft.height = h3;
        middleLeft.bordered = true;
        middleLeft.type = LAYOUT_KIND_5;
        middleLeft.align = 2;
        middleLeft.direction = 1;

        ComposeLayout bottomLeft = new ComposeLayout();
        bottomLeft.x = 0;
        bottomLeft.y = h3 * 2;
        bottomLeft.width = w2;
        bottomLeft.height = h - h3 * 2;
        bottomLeft.bordered = true;
        bottomLeft.type = LAYOUT_KIND_6;
        bottomLeft.align = 2;
        bottomLeft.direction = 1;

        ComposeLayout topRight = new ComposeLayout();
        topRight.x = w2;
        topRight.y = 0;
        topRight.width = w - w2;
        topRight.height = h2;
        topRight.bordered = true;
        topRight.type = LAYOUT_KIND_8;
        topRight.align = 0;
        topRight.direction = 0;

        ComposeLayout bottomRight = new ComposeLayout();
        bottomRight.x = w2;
        bottomRight.y = h2;
        bottomRight.width = w - w2;
        bottomRight.height = h - h2;
        bottomRight.bordered = true;
        bottomRight.type = LAYOUT_KIND_10;
        bottomRight.align = 0;
        bottomRight.direction = 0;

        layout.children.add(topRight);
        layout.children.add(bottomRight);
        layout.children.add(topLeft);
        layout.children.add(middleLeft);
        layout.children.add(bottomLeft);
        return layout;
    }

    /**
     * Builds four cells for PAGE_STYLE_7 without ALT_STYLE_2, in the geometry of buildPageLayout4.
     * A full-width top is h - h6 tall. Below it, a left column w - w6 wide is split at h12, beside
     * a w6 x h6 cell at the bottom right.
     */
    private static Page buildComposeLayout7(Page page, int w, int h) {
        page.items = new Vector();
        int w6 = (int) (w * GOLDEN_RATIO);
        int h6 = (int) (h * GOLDEN_RATIO);
        int h12 = h6 / 2;

        ComposeLayout top = new ComposeLayout();
        top.x = 0;
        top.y = 0;
        top.width = w;
        top.height = h - h6;
        top.type = LAYOUT_KIND_1;
        top.bordered = true;
        top.align = 2;
        top.direction = 1;

        ComposeLayout middleLeft = new ComposeLayout();
        middleLeft.x = 0;
        middleLeft.y = h - h6;
        middleLeft.width = w - w6;
        middleLeft.height = h12;
        middleLeft.type = LAYOUT_KIND_5;
        middleLeft.bordered = true;
        middleLeft.align = 0;
        middleLeft.direction = 0;

        ComposeLayout bottomLeft = new ComposeLayout();
        bottomLeft.x = 0;
        bottomLeft.y = h - h6 + h12;
        bottomLeft.width = w - w6;
        bottomLeft.height = h6 - h12;
        bottomLeft.type = LAYOUT_KIND_6;
        bottomLeft.bordered = true;
        bottomLeft.align = 0;
        bottomLeft.direction = 0;

        ComposeLayout bottomRight = new ComposeLayout();
        bottomRight.x = w - w6;
        bottomRight.y = h - h6;
        bottomRight.width = w6;
        bottomRight.height = h6;
        bottomRight.type = LAYOUT_KIND_10;
        bottomRight.bordered = true;
        bottomRight.align = 0;
        bottomRight.direction = 1;

        page.items.add(top);
        page.items.add(bottomRight);
        page.items.add(middleLeft);
        page.items.add(bottomLeft);
        return page;
    }

    /**
     * Builds five cells: a top row h2 tall split at w3 * 2 into a wide cell and a narrow one, over
     * a bottom row of three thirds. For w = 1000, h = 600: top cells 666 and 334 wide, bottom
     * cells 333, 333 and 334. The bottom row goes in right to left.
     */
    private static Path2 buildArrangeTwoOverThree(Path2 path, int w, int h) {
        path.points = new Vector();
        int w3 = w / 3;
        int h2 = h / 2;

        ArrangeCell topLeft = new ArrangeCell();
        topLeft.x = 0;
        topLeft.y = 0;
        topLeft.width = w3 * 2;
        topLeft.height = h2;
        topLeft.type = LAYOUT_KIND_4;

        ArrangeCell topRight = new ArrangeCell();
        topRight.x = w3 * 2;
        topRight.y = 0;
        topRight.width = w - w3 * 2;
        topRight.height = h2;
        topRight.type = LAYOUT_KIND_8;

        ArrangeCell bottomLeft = new ArrangeCell();
        bottomLeft.x = 0;
        bottomLeft.y = h2;
        bottomLeft.width = w3;
        bottomLeft.height = h - h2;
        bottomLeft.type = LAYOUT_KIND_6;

        ArrangeCell bottomMiddle = new ArrangeCell();
        bottomMiddle.x = w3;
        bottomMiddle.y = h2;
        bottomMiddle.width = w3;
        bottomMiddle.height = h - h2;
        bottomMiddle.type = 11;

        ArrangeCell bottomRight = new ArrangeCell();
        bottomRight.x = w3 * 2;
        bottomRight.y = h2;
        bottomRight.width = w - w3 * 2;
        bottomRight.height = h - h2;
        bottomRight.type = LAYOUT_KIND_10;

        path.points.add(topLeft);
        path.points.add(topRight);
        path.points.add(bottomRight);
        path.points.add(bottomMiddle);
        path.points.add(bottomLeft);
        return path;
    }

    /**
     * Builds five cells for group code 7 with ALT_STYLE_2: a full-height left third, then the
     * middle and right thirds, each split at h2.
     */
    private static Layout buildPageLayout7Alt(Layout layout, int w, int h) {
        layout.children = new Vector();
        int w3 = w / 3;
        int h2 = h / 2;

        ComposeLayout left = new ComposeLayout();
        left.x = 0;
        left.y = 0;
        left.width = w3;
        left.height = h;
        left.bordered = true;
        left.type = LAYOUT_KIND_0;
        left.align = 0;
        left.direction = 1;

        ComposeLayout topMiddle = new ComposeLayout();
        topMiddle.x = w3;
        topMiddle.y = 0;
        topMiddle.width = w3;
        topMiddle.height = h2;
        topMiddle.bordered = true;
        topMiddle.type = LAYOUT_KIND_7;
        topMiddle.align = 2;
        topMiddle.direction = 1;

        ComposeLayout topRight = new ComposeLayout();
        topRight.x = w3 * 2;
        topRight.y = 0;
        topRight.width = w - w3 * 2;
        topRight.height = h2;
        topRight.bordered = true;
        topRight.type = LAYOUT_KIND_8;
        topRight.align = 2;
        topRight.direction = 1;

        ComposeLayout bottomMiddle = new ComposeLayout();
        bottomMiddle.x = w3;
        bottomMiddle.y = h2;
        bottomMiddle.width = w3;
        bottomMiddle.height = h - h2;
        bottomMiddle.bordered = true;
        bottomMiddle.type = 11;
        bottomMiddle.align = 2;
        bottomMiddle.direction = 1;

        ComposeLayout bottomRight = new ComposeLayout();
        bottomRight.x = w3 * 2;
        bottomRight.y = h2;
        bottomRight.width = w - w3 * 2;
        bottomRight.height = h - h2;
        bottomRight.bordered = true;
        bottomRight.type = LAYOUT_KIND_10;
        bottomRight.align = 2;
        bottomRight.direction = 1;

        layout.children.add(left);
        layout.children.add(topMiddle);
        layout.children.add(topRight);
        layout.children.add(bottomMiddle);
        layout.children.add(bottomRight);
        return layout;
    }

    /**
     * Builds four cells for PAGE_STYLE_8 with ALT_STYLE_2: a full-height left half, and a right
     * half in three rows of h3, with the last row taking h - h3 * 2.
     */
    private static Page buildComposeLayout8Alt(Page page, int w, int h) {
        page.items = new Vector();
        int w2 = w / 2;
        int h3 = h / 3;

        ComposeLayout left = new ComposeLayout();
        left.x = 0;
        left.y = 0;
        left.width = w2;
        left.height = h;
        left.type = LAYOUT_KIND_0;
        left.bordered = true;
        left.align = 0;
        left.direction = 1;

        ComposeLayout topRight = new ComposeLayout();
        topRight.x = w2;
        topRight.y = 0;
        topRight.width = w - w2;
        topRight.height = h3;
        topRight.type = LAYOUT_KIND_8;
        topRight.bordered = true;
        topRight.align = 2;
        topRight.direction = 1;

        ComposeLayout middleRight = new ComposeLayout();
        middleRight.x = w2;
        middleRight.y = h3;
        middleRight.width = w - w2;
        middleRight.height = h3;
        middleRight.type = LAYOUT_KIND_9;
        middleRight.bordered = true;
        middleRight.align = 2;
        middleRight.direction = 1;

        ComposeLayout bottomRight = new ComposeLayout();
        bottomRight.x = w2;
        bottomRight.y = h3 * 2;
        bottomRight.width = w - w2;
        bottomRight.height = h - h3 * 2;
        bottomRight.type = LAYOUT_KIND_10;
        bottomRight.bordered = true;
        bottomRight.align = 2;
        bottomRight.direction = 1;

        page.items.add(left);
        page.items.add(topRight);
        page.items.add(middleRight);
        page.items.add(bottomRight);
        return page;
    }

    /**
     * Builds five cells for arrange code 8 with ALT_STYLE_2: a top row split at w2 and h6 tall,
     * over a bottom row of thirds h - h6 tall. For w = 900, h = 600: top cells 450 x 370, bottom
     * cells 300 x 230.
     */
    private static Path2 buildArrangeLayout8Alt(Path2 path, int w, int h) {
        path.points = new Vector();
        int w2 = w / 2;
        int w3 = w / 3;
        int h6 = (int) (h * GOLDEN_RATIO);

        ArrangeCell topLeft = new ArrangeCell();
        topLeft.x = 0;
        topLeft.y = 0;
        topLeft.width = w2;
        topLeft.height = h6;
        topLeft.type = LAYOUT_KIND_4;

        ArrangeCell topRight = new ArrangeCell();
        topRight.x = w2;
        topRight.y = 0;
        topRight.width = w - w2;
        topRight.height = h6;
        topRight.type = LAYOUT_KIND_8;

        ArrangeCell bottomLeft = new ArrangeCell();
        bottomLeft.x = 0;
        bottomLeft.y = h6;
        bottomLeft.width = w3;
        bottomLeft.height = h - h6;
        bottomLeft.type = LAYOUT_KIND_6;

        ArrangeCell bottomMiddle = new ArrangeCell();
        bottomMiddle.x = w3;
        bottomMiddle.y = h6;
        bottomMiddle.width = w3;
        bottomMiddle.height = h - h6;
        bottomMiddle.type = 11;

        ArrangeCell bottomRight = new ArrangeCell();
        bottomRight.x = w3 * 2;
        bottomRight.y = h6;
        bottomRight.width = w - w3 * 2;
        bottomRight.height = h - h6;
        bottomRight.type = LAYOUT_KIND_10;

        path.points.add(topLeft);
        path.points.add(topRight);
        path.points.add(bottomLeft);
        path.points.add(bottomMiddle);
        path.points.add(bottomRight);
        return path;
    }

    /**
     * Builds five cells for group code 7 when style is not ALT_STYLE_2: a full-width top row h3
     * tall over two rows split at w2, the bottom row taking h - h3 * 2. The right column goes in
     * before the left.
     */
    private static Layout buildPageLayout7(Layout layout, int w, int h) {
        layout.children = new Vector();
        int w2 = w / 2;
        int h3 = h / 3;

        ComposeLayout top = new ComposeLayout();
        top.x = 0;
        top.y = 0;
        top.width = w;
        top.height = h3;
        top.bordered = true;
        top.type = LAYOUT_KIND_1;
        top.align = 2;
        top.direction = 1;

        ComposeLayout middleLeft = new ComposeLayout();
        middleLeft.x = 0;
        middleLeft.y = h3;
        middleLeft.width = w2;
        middleLeft.height = h3;
        middleLeft.bordered = true;
        middleLeft.type = LAYOUT_KIND_5;
        middleLeft.align = 2;
        middleLeft.direction = 1;

        ComposeLayout bottomLeft = new ComposeLayout();
        bottomLeft.x = 0;
        bottomLeft.y = h3 * 2;
        bottomLeft.width = w2;
        bottomLeft.height = h - h3 * 2;
        bottomLeft.bordered = true;
        bottomLeft.type = LAYOUT_KIND_6;
        bottomLeft.align = 2;
        bottomLeft.direction = 1;

        ComposeLayout middleRight = new ComposeLayout();
        middleRight.x = w2;
        middleRight.y = h3;
        middleRight.width = w - w2;
        middleRight.height = h3;
        middleRight.bordered = true;
        middleRight.type = LAYOUT_KIND_9;
        middleRight.align = 2;
        middleRight.direction = 1;

        ComposeLayout bottomRight = new ComposeLayout();
        bottomRight.x = w2;
        bottomRight.y = h3 * 2;
        bottomRight.width = w - w2;
        bottomRight.height = h - h3 * 2;
        bottomRight.bordered = true;
        bottomRight.type = LAYOUT_KIND_10;
        bottomRight.align = 2;
        bottomRight.direction = 1;

        layout.children.add(top);
        layout.children.add(middleRight);
        layout.children.add(bottomRight);
        layout.children.add(middleLeft);
        layout.children.add(bottomLeft);
        return layout;
    }

    /**
     * Builds four cells for PAGE_STYLE_8 without ALT_STYLE_2: a full-width top half over three
     * bottom cells at thirds of w. The top goes in first, then the bottom row from right to left.
     */
    private static Page buildComposeLayout8(Page page, int w, int h) {
        page.items = new Vector();
        int w3 = w / 3;
        int h2 = h / 2;

        ComposeLayout top = new ComposeLayout();
        top.x = 0;
        top.y = 0;
        top.width = w;
        top.height = h2;
        top.type = LAYOUT_KIND_1;
        top.bordered = true;
        top.align = 2;
        top.direction = 1;

        ComposeLayout bottomLeft = new ComposeLayout();
        bottomLeft.x = 0;
        bottomLeft.y = h2;
        bottomLeft.width = w3;
        bottomLeft.height = h - h2;
        bottomLeft.type = LAYOUT_KIND_6;
        bottomLeft.bordered = true;
        bottomLeft.align = 0;
        bottomLeft.direction = 0;

        ComposeLayout bottomMiddle = new ComposeLayout();
        bottomMiddle.x = w3;
        bottomMiddle.y = h2;
        bottomMiddle.width = w3;
        bottomMiddle.height = h - h2;
        bottomMiddle.type = 11;
        bottomMiddle.bordered = true;
        bottomMiddle.align = 0;
        bottomMiddle.direction = 0;

        ComposeLayout bottomRight = new ComposeLayout();
        bottomRight.x = w3 * 2;
        bottomRight.y = h2;
        bottomRight.width = w - w3 * 2;
        bottomRight.height = h - h2;
        bottomRight.type = LAYOUT_KIND_10;
        bottomRight.bordered = true;
        bottomRight.align = 0;
        bottomRight.direction = 0;

        page.items.add(top);
        page.items.add(bottomRight);
        page.items.add(bottomMiddle);
        page.items.add(bottomLeft);
        return page;
    }

    /**
     * Builds five cells for arrange code 8 without ALT_STYLE_2: a left column w - w6 wide in three
     * rows of h3, and a right column w6 wide split at h2. The right column goes in first. For w =
     * 800, h = 600: left cells 306 x 200, right cells 494 x 300.
     */
    private static Path2 buildArrangeLayout8(Path2 path, int w, int h) {
        path.points = new Vector();
        int w6 = (int) (w * GOLDEN_RATIO);
        int h3 = h / 3;
        int h2 = h / 2;

        ArrangeCell topLeft = new ArrangeCell();
        topLeft.x = 0;
        topLeft.y = 0;
        topLeft.width = w - w6;
        topLeft.height = h3;
        topLeft.type = LAYOUT_KIND_4;

        ArrangeCell middleLeft = new ArrangeCell();
        middleLeft.x = 0;
        middleLeft.y = h3;
        middleLeft.width = w - w6;
        middleLeft.height = h3;
        middleLeft.type = LAYOUT_KIND_5;

        ArrangeCell bottomLeft = new ArrangeCell();
        bottomLeft.x = 0;
        bottomLeft.y = h3 * 2;
        bottomLeft.width = w - w6;
        bottomLeft.height = h - h3 * 2;
        bottomLeft.type = LAYOUT_KIND_6;

        ArrangeCell topRight = new ArrangeCell();
        topRight.x = w - w6;
        topRight.y = 0;
        topRight.width = w6;
        topRight.height = h2;
        topRight.type = LAYOUT_KIND_8;

        ArrangeCell bottomRight = new ArrangeCell();
        bottomRight.x = w - w6;
        bottomRight.y = h2;
        bottomRight.width = w6;
        bottomRight.height = h - h2;
        bottomRight.type = LAYOUT_KIND_10;

        path.points.add(topRight);
        path.points.add(bottomRight);
        path.points.add(topLeft);
        path.points.add(middleLeft);
        path.points.add(bottomLeft);
        return path;
    }

    /**
     * Builds six cells for createPageLayout code 8 with ALT_STYLE_2, in a grid of three w3 columns
     * and two h2 rows, added row by row from left to right. The left cells use align 0 and
     * direction 0; the rest use align 2 and direction 1.
     */
    private static Layout buildPageLayout8Alt(Layout layout, int w, int h) {
        layout.children = new Vector();
        int w3 = w / 3;
        int h2 = h / 2;

        ComposeLayout topLeft = new ComposeLayout();
        topLeft.x = 0;
        topLeft.y = 0;
        topLeft.width = w3;
        topLeft.height = h2;
        topLeft.bordered = true;
        topLeft.type = LAYOUT_KIND_4;
        topLeft.align = 0;
        topLeft.direction = 0;

        ComposeLayout topMiddle = new ComposeLayout();
        topMiddle.x = w3;
        topMiddle.y = 0;
        topMiddle.width = w3;
        topMiddle.height = h2;
        topMiddle.bordered = true;
        topMiddle.type = LAYOUT_KIND_7;
        topMiddle.align = 2;
        topMiddle.direction = 1;

        ComposeLayout topRight = new ComposeLayout();
        topRight.x = w3 * 2;
        topRight.y = 0;
        topRight.width = w - w3 * 2;
        topRight.height = h2;
        topRight.bordered = true;
        topRight.type = LAYOUT_KIND_8;
        topRight.align = 2;
        topRight.direction = 1;

        ComposeLayout bottomLeft = new ComposeLayout();
        bottomLeft.x = 0;
        bottomLeft.y = h2;
        bottomLeft.width = w3;
        bottomLeft.height = h - h2;
        bottomLeft.bordered = true;
        bottomLeft.type = LAYOUT_KIND_6;
        bottomLeft.align = 0;
        bottomLeft.direction = 0;

        ComposeLayout bottomMiddle = new ComposeLayout();
        bottomMiddle.x = w3;
        bottomMiddle.y = h2;
        bottomMiddle.width = w3;
        bottomMiddle.height = h - h2;
        bottomMiddle.bordered = true;
        bottomMiddle.type = 11;
        bottomMiddle.align = 2;
        bottomMiddle.direction = 1;

        ComposeLayout bottomRight = new ComposeLayout();
        bottomRight.x = w3 * 2;
        bottomRight.y = h2;
        bottomRight.width = w - w3 * 2;
        bottomRight.height = h - h2;
        bottomRight.bordered = true;
        bottomRight.type = LAYOUT_KIND_10;
        bottomRight.align = 2;
        bottomRight.direction = 1;

        layout.children.add(topLeft);
        layout.children.add(topMiddle);
        layout.children.add(topRight);
        layout.children.add(bottomLeft);
        layout.children.add(bottomMiddle);
        layout.children.add(bottomRight);
        return layout;
    }

    /**
     * Builds five cells for PAGE_STYLE_9 with ALT_STYLE_2. A left column w6 wide is split at h3
     * into a short top and a tall bottom, beside a right column w - w6 wide in three rows of h3.
     * For w = 800, h = 600: left cells 494 x 200 and 494 x 400, right cells 306 x 200.
     */
    private static Page buildComposeLayout9Alt(Page page, int w, int h) {
        page.items = new Vector();
        int w6 = (int) (w * GOLDEN_RATIO);
        int h3 = h / 3;

        ComposeLayout topLeft = new ComposeLayout();
        topLeft.x = 0;
        topLeft.y = 0;
        topLeft.width = w6;
        topLeft.height = h3;
        topLeft.type = LAYOUT_KIND_4;
        topLeft.bordered = true;
        topLeft.align = 2;
        topLeft.direction = 0;

        ComposeLayout bottomLeft = new ComposeLayout();
        bottomLeft.x = 0;
        bottomLeft.y = h3;
        bottomLeft.width = w6;
        bottomLeft.height = h - h3;
        bottomLeft.type = LAYOUT_KIND_6;
        bottomLeft.bordered = true;
        bottomLeft.align = 2;
        bottomLeft.direction = 1;

        ComposeLayout topRight = new ComposeLayout();
        topRight.x = w6;
        topRight.y = 0;
        topRight.width = w - w6;
        topRight.height = h3;
        topRight.type = LAYOUT_KIND_8;
        topRight.bordered = true;
        topRight.align = 2;
        topRight.direction = 0;

        ComposeLayout middleRight = new ComposeLayout();
        middleRight.x = w6;
        middleRight.y = h3;
        middleRight.width = w - w6;
        middleRight.height = h3;
        middleRight.type = LAYOUT_KIND_9;
        middleRight.bordered = true;
        middleRight.align = 2;
        middleRight.direction = 0;

        ComposeLayout bottomRight = new ComposeLayout();
        bottomRight.x = w6;
        bottomRight.y = h3 * 2;
        bottomRight.width = w - w6;
        bottomRight.height = h - h3 * 2;
        bottomRight.type = LAYOUT_KIND_10;
        bottomRight.bordered = true;
        bottomRight.align = 2;
        bottomRight.direction = 0;

        page.items.add(topLeft);
        page.items.add(bottomLeft);
        page.items.add(topRight);
        page.items.add(middleRight);
        page.items.add(bottomRight);
        return page;
    }

    /**
     * Builds the same five cells, in the same order, as buildArrangeHalfAndQuad: a full-height
     * left half and a 2 x 2 grid in the right half.
     */
    private static Path2 buildArrangeLayout9Alt(Path2 path, int w, int h) {
        path.points = new Vector();
        int w2 = w / 2;
        int restHalf = (w - w2) / 2;
        int h2 = h / 2;

        ArrangeCell left = new ArrangeCell();
        left.x = 0;
        left.y = 0;
        left.width = w2;
        left.height = h;
        left.type = LAYOUT_KIND_0;

        ArrangeCell topMiddle = new ArrangeCell();
        topMiddle.x = w2;
        topMiddle.y = 0;
        topMiddle.width = restHalf;
        topMiddle.height = h2;
        topMiddle.type = LAYOUT_KIND_7;

        ArrangeCell topRight = new ArrangeCell();
        topRight.x = w2 + restHalf;
        topRight.y = 0;
        topRight.width = w - w2 - restHalf;
        topRight.height = h2;
        topRight.type = LAYOUT_KIND_8;

        ArrangeCell bottomRight = new ArrangeCell();
        bottomRight.x = w2 + restHalf;
        bottomRight.y = h2;
        bottomRight.width = w - w2 - restHalf;
        bottomRight.height = h - h2;
        bottomRight.type = LAYOUT_KIND_10;

        ArrangeCell bottomMiddle = new ArrangeCell();
        bottomMiddle.x = w2;
        bottomMiddle.y = h2;
        bottomMiddle.width = restHalf;
        bottomMiddle.height = h - h2;
        bottomMiddle.type = 11;

        path.points.add(left);
        path.points.add(topMiddle);
        path.points.add(topRight);
        path.points.add(bottomRight);
        path.points.add(bottomMiddle);
        return path;
    }

    /**
     * Builds six cells for code 8 when style is not ALT_STYLE_2: two columns split at w2, each in
     * three rows of h3. The right column goes in top to bottom first, then the left.
     */
    private static Layout buildPageLayout8(Layout layout, int w, int h) {
        layout.children = new Vector();
        int w2 = w / 2;
        int h3 = h / 3;

        ComposeLayout topLeft = new ComposeLayout();
        topLeft.x = 0;
        topLeft.y = 0;
        topLeft.width = w2;
        topLeft.height = h3;
        topLeft.bordered = true;
        topLeft.type = LAYOUT_KIND_4;
        topLeft.align = 0;
        topLeft.direction = 0;

        ComposeLayout topRight = new ComposeLayout();
        topRight.x = w2;
        topRight.y = 0;
        topRight.width = w - w2;
        topRight.height = h3;
        topRight.bordered = true;
        topRight.type = LAYOUT_KIND_8;
        topRight.align = 0;
        topRight.direction = 0;

        ComposeLayout middleLeft = new ComposeLayout();
        middleLeft.x = 0;
        middleLeft.y = h3;
        middleLeft.width = w2;
        middleLeft.height = h3;
        middleLeft.bordered = true;
        middleLeft.type = LAYOUT_KIND_5;
        middleLeft.align = 2;
        middleLeft.direction = 1;

        ComposeLayout bottomLeft = new ComposeLayout();
        bottomLeft.x = 0;
        bottomLeft.y = h3 * 2;
        bottomLeft.width = w2;
        bottomLeft.height = h - h3 * 2;
        bottomLeft.bordered = true;
        bottomLeft.type = LAYOUT_KIND_6;
        bottomLeft.align = 2;
        bottomLeft.direction = 1;

        ComposeLayout middleRight = new ComposeLayout();
        middleRight.x = w2;
        middleRight.y = h3;
        middleRight.width = w - w2;
        middleRight.height = h3;
        middleRight.bordered = true;
        middleRight.type = LAYOUT_KIND_9;
        middleRight.align = 2;
        middleRight.direction = 1;

        ComposeLayout bottomRight = new ComposeLayout();
        bottomRight.x = w2;
        bottomRight.y = h3 * 2;
        bottomRight.width = w - w2;
        bottomRight.height = h - h3 * 2;
        bottomRight.bordered = true;
        bottomRight.type = LAYOUT_KIND_10;
        bottomRight.align = 2;
        bottomRight.direction = 1;

        layout.children.add(topRight);
        layout.children.add(middleRight);
        layout.children.add(bottomRight);
        layout.children.add(topLeft);
        layout.children.add(middleLeft);
        layout.children.add(bottomLeft);
        return layout;
    }

    /**
     * Builds five cells for PAGE_STYLE_9 without ALT_STYLE_2: a top row h6 tall split at w3 * 2,
     * over a bottom row of thirds. For w = 900, h = 600: top cells 600 and 300 wide by 370, bottom
     * cells 300 x 230.
     */
    private static Page buildComposeLayout9(Page page, int w, int h) {
        page.items = new Vector();
        int w3 = w / 3;
        int h6 = (int) (h * GOLDEN_RATIO);

        ComposeLayout topLeft = new ComposeLayout();
        topLeft.x = 0;
        topLeft.y = 0;
        topLeft.width = w3 * 2;
        topLeft.height = h6;
        topLeft.type = LAYOUT_KIND_4;
        topLeft.bordered = true;
        topLeft.align = 0;
        topLeft.direction = 1;

        ComposeLayout topRight = new ComposeLayout();
        topRight.x = w3 * 2;
        topRight.y = 0;
        topRight.width = w - w3 * 2;
        topRight.height = h6;
        topRight.type = LAYOUT_KIND_8;
        topRight.bordered = true;
        topRight.align = 0;
        topRight.direction = 1;

        ComposeLayout bottomLeft = new ComposeLayout();
        bottomLeft.x = 0;
        bottomLeft.y = h6;
        bottomLeft.width = w3;
        bottomLeft.height = h - h6;
        bottomLeft.type = LAYOUT_KIND_6;
        bottomLeft.bordered = true;
        bottomLeft.align = 0;
        bottomLeft.direction = 0;

        ComposeLayout bottomMiddle = new ComposeLayout();
        bottomMiddle.x = w3;
        bottomMiddle.y = h6;
        bottomMiddle.width = w3;
        bottomMiddle.height = h - h6;
        bottomMiddle.type = 11;
        bottomMiddle.bordered = true;
        bottomMiddle.align = 0;
        bottomMiddle.direction = 0;

        ComposeLayout bottomRight = new ComposeLayout();
        bottomRight.x = w3 * 2;
        bottomRight.y = h6;
        bottomRight.width = w - w3 * 2;
        bottomRight.height = h - h6;
        bottomRight.type = LAYOUT_KIND_10;
        bottomRight.bordered = true;
        bottomRight.align = 0;
        bottomRight.direction = 0;

        page.items.add(topRight);
        page.items.add(topLeft);
        page.items.add(bottomRight);
        page.items.add(bottomMiddle);
        page.items.add(bottomLeft);
        return page;
    }

    /**
     * Builds five cells for arrange code 9 without ALT_STYLE_2: a full-width top half, and a
     * bottom half cut into a 2 x 2 grid with row height restHalf = (h - h2) / 2. For h = 701: h2 =
     * 350 and the lower half is 351 tall, so restHalf = 175. The lower rows are then 175 and 176
     * tall, at y 350 and 525.
     */
    private static Path2 buildArrangeLayout9(Path2 path, int w, int h) {
        path.points = new Vector();
        int w2 = w / 2;
        int h2 = h / 2;
        int restHalf = (h - h2) / 2;

        ArrangeCell top = new ArrangeCell();
        top.x = 0;
        top.y = 0;
        top.width = w;
        top.height = h2;
        top.type = LAYOUT_KIND_1;

        ArrangeCell middleLeft = new ArrangeCell();
        middleLeft.x = 0;
        middleLeft.y = h2;
        middleLeft.width = w2;
        middleLeft.height = restHalf;
        middleLeft.type = LAYOUT_KIND_5;

        ArrangeCell bottomLeft = new ArrangeCell();
        bottomLeft.x = 0;
        bottomLeft.y = h2 + restHalf;
        bottomLeft.width = w2;
        bottomLeft.height = h - h2 - restHalf;
        bottomLeft.type = LAYOUT_KIND_6;

        ArrangeCell middleRight = new ArrangeCell();
        middleRight.x = w2;
        middleRight.y = h2;
        middleRight.width = w - w2;
        middleRight.height = restHalf;
        middleRight.type = LAYOUT_KIND_9;

        ArrangeCell bottomRight = new ArrangeCell();
        bottomRight.x = w2;
        bottomRight.y = h2 + restHalf;
        bottomRight.width = w - w2;
        bottomRight.height = h - h2 - restHalf;
        bottomRight.type = LAYOUT_KIND_10;

        path.points.add(top);
        path.points.add(middleRight);
        path.points.add(bottomRight);
        path.points.add(bottomLeft);
        path.points.add(middleLeft);
        return path;
    }

    /**
     * Builds six cells for code 9 with ALT_STYLE_2, in the column arrangement of
     * buildComposeLayout15Alt. A left column w4 wide is split at h2, a full-height centre has type
     * 14, and a right column w4 wide is split into thirds. Here all six cells are bordered.
     */
    private static Layout buildPageLayout9Alt(Layout layout, int w, int h) {
        layout.children = new Vector();
        int w4 = w / 4;
        int h2 = h / 2;
        int h3 = h / 3;

        ComposeLayout topLeft = new ComposeLayout();
        topLeft.x = 0;
        topLeft.y = 0;
        topLeft.width = w4;
        topLeft.height = h2;
        topLeft.bordered = true;
        topLeft.type = LAYOUT_KIND_4;
        topLeft.align = 0;
        topLeft.direction = 0;

        ComposeLayout bottomLeft = new ComposeLayout();
        bottomLeft.x = 0;
        bottomLeft.y = h2;
        bottomLeft.width = w4;
        bottomLeft.height = h - h2;
        bottomLeft.bordered = true;
        bottomLeft.type = LAYOUT_KIND_6;
        bottomLeft.align = 0;
        bottomLeft.direction = 0;

        ComposeLayout center = new ComposeLayout();
        center.x = w4;
        center.y = 0;
        center.width = w - w4 * 2;
        center.height = h;
        center.bordered = true;
        center.type = 14;
        center.align = 0;
        center.direction = 1;

        ComposeLayout topRight = new ComposeLayout();
        topRight.x = w - w4;
        topRight.y = 0;
        topRight.width = w4;
        topRight.height = h3;
        topRight.bordered = true;
        topRight.type = LAYOUT_KIND_8;
        topRight.align = 2;
        topRight.direction = 1;

        ComposeLayout middleRight = new ComposeLayout();
        middleRight.x = w - w4;
        middleRight.y = h3;
        middleRight.width = w4;
        middleRight.height = h3;
        middleRight.bordered = true;
        middleRight.type = LAYOUT_KIND_9;
        middleRight.align = 2;
        middleRight.direction = 1;

        ComposeLayout bottomRight = new ComposeLayout();
        bottomRight.x = w - w4;
        bottomRight.y = h3 * 2;
        bottomRight.width = w4;
        bottomRight.height = h - h3 * 2;
        bottomRight.bordered = true;
        bottomRight.type = LAYOUT_KIND_10;
        bottomRight.align = 2;
        bottomRight.direction = 1;

        layout.children.add(topLeft);
        layout.children.add(bottomLeft);
        layout.children.add(center);
        layout.children.add(topRight);
        layout.children.add(middleRight);
        layout.children.add(bottomRight);
        return layout;
    }

    /**
     * Builds five cells for PAGE_STYLE_10 with ALT_STYLE_2: a top row of halves over a bottom row
     * of thirds, split at h2. The top row uses align 2 and direction 1; the bottom row uses 0 for
     * both.
     */
    private static Page buildComposeLayout10Alt(Page page, int w, int h) {
        page.items = new Vector();
        int w2 = w / 2;
        int w3 = w / 3;
        int h2 = h / 2;

        ComposeLayout topLeft = new ComposeLayout();
        topLeft.x = 0;
        topLeft.y = 0;
        topLeft.width = w2;
        topLeft.height = h2;
        topLeft.type = LAYOUT_KIND_4;
        topLeft.bordered = true;
        topLeft.align = 2;
        topLeft.direction = 1;

        ComposeLayout topRight = new ComposeLayout();
        topRight.x = w2;
        topRight.y = 0;
        topRight.width = w - w2;
        topRight.height = h2;
        topRight.type = LAYOUT_KIND_8;
        topRight.bordered = true;
        topRight.align = 2;
        topRight.direction = 1;

        ComposeLayout bottomLeft = new ComposeLayout();
        bottomLeft.x = 0;
        bottomLeft.y = h2;
        bottomLeft.width = w3;
        bottomLeft.height = h - h2;
        bottomLeft.type = LAYOUT_KIND_6;
        bottomLeft.bordered = true;
        bottomLeft.align = 0;
        bottomLeft.direction = 0;

        ComposeLayout bottomMiddle = new ComposeLayout();
        bottomMiddle.x = w3;
        bottomMiddle.y = h2;
        bottomMiddle.width = w3;
        bottomMiddle.height = h - h2;
        bottomMiddle.type = 11;
        bottomMiddle.bordered = true;
        bottomMiddle.align = 0;
        bottomMiddle.direction = 0;

        ComposeLayout bottomRight = new ComposeLayout();
        bottomRight.x = w3 * 2;
        bottomRight.y = h2;
        bottomRight.width = w - w3 * 2;
        bottomRight.height = h - h2;
        bottomRight.type = LAYOUT_KIND_10;
        bottomRight.bordered = true;
        bottomRight.align = 0;
        bottomRight.direction = 0;

        page.items.add(topLeft);
        page.items.add(topRight);
        page.items.add(bottomLeft);
        page.items.add(bottomMiddle);
        page.items.add(bottomRight);
        return page;
    }

    /**
     * Builds the same five cells, in the same order, as buildComposeLayout10Alt, as arrange cells
     * carrying only position, size and type.
     */
    private static Path2 buildArrangeLayout10Alt(Path2 path, int w, int h) {
        path.points = new Vector();
        int w2 = w / 2;
        int w3 = w / 3;
        int h2 = h / 2;

        ArrangeCell topLeft = new ArrangeCell();
        topLeft.x = 0;
        topLeft.y = 0;
        topLeft.width = w2;
        topLeft.height = h2;
        topLeft.type = LAYOUT_KIND_4;

        ArrangeCell topRight = new ArrangeCell();
        topRight.x = w2;
        topRight.y = 0;
        topRight.width = w - w2;
        topRight.height = h2;
        topRight.type = LAYOUT_KIND_8;

        ArrangeCell bottomLeft = new ArrangeCell();
        bottomLeft.x = 0;
        bottomLeft.y = h2;
        bottomLeft.width = w3;
        bottomLeft.height = h - h2;
        bottomLeft.type = LAYOUT_KIND_6;

        ArrangeCell bottomMiddle = new ArrangeCell();
        bottomMiddle.x = w3;
        bottomMiddle.y = h2;
        bottomMiddle.width = w3;
        bottomMiddle.height = h - h2;
        bottomMiddle.type = 11;

        ArrangeCell bottomRight = new ArrangeCell();
        bottomRight.x = w3 * 2;
        bottomRight.y = h2;
        bottomRight.width = w - w3 * 2;
        bottomRight.height = h - h2;
        bottomRight.type = LAYOUT_KIND_10;

        path.points.add(topLeft);
        path.points.add(topRight);
        path.points.add(bottomLeft);
        path.points.add(bottomMiddle);
        path.points.add(bottomRight);
        return path;
    }

    /**
     * Builds six cells for code 9 when style is not ALT_STYLE_2, in the banded arrangement of
     * buildComposeLayout15. A top row h4 tall is split at w2. A full-width centre of type
     * LAYOUT_KIND_13 spans h - h4 * 2. A bottom row h4 tall is split into thirds. Each row goes in
     * from right to left.
     */
    private static Layout buildPageLayout9(Layout layout, int w, int h) {
        layout.children = new Vector();
        int w2 = w / 2;
        int w3 = w / 3;
        int h4 = h / 4;

        ComposeLayout topLeft = new ComposeLayout();
        topLeft.x = 0;
        topLeft.y = 0;
        topLeft.width = w2;
        topLeft.height = h4;
        topLeft.bordered = true;
        topLeft.type = LAYOUT_KIND_4;
        topLeft.align = 2;
        topLeft.direction = 0;

        ComposeLayout topRight = new ComposeLayout();
        topRight.x = w2;
        topRight.y = 0;
        topRight.width = w - w2;
        topRight.height = h4;
        topRight.bordered = true;
        topRight.type = LAYOUT_KIND_8;
        topRight.align = 2;
        topRight.direction = 0;

        ComposeLayout center = new ComposeLayout();
        center.x = 0;
        center.y = h4;
        center.width = w;
        center.height = h - h4 * 2;
        center.bordered = true;
        center.type = LAYOUT_KIND_13;
        center.align = 2;
        center.direction = 1;

        ComposeLayout bottomLeft = new ComposeLayout();
        bottomLeft.x = 0;
        bottomLeft.y = h - h4;
        bottomLeft.width = w3;
        bottomLeft.height = h4;
        bottomLeft.bordered = true;
        bottomLeft.type = LAYOUT_KIND_6;
        bottomLeft.align = 2;
        bottomLeft.direction = 1;

        ComposeLayout bottomMiddle = new ComposeLayout();
        bottomMiddle.x = w3;
        bottomMiddle.y = h - h4;
        bottomMiddle.width = w3;
        bottomMiddle.height = h4;
        bottomMiddle.bordered = true;
        bottomMiddle.type = 11;
        bottomMiddle.align = 2;
        bottomMiddle.direction = 1;

        ComposeLayout bottomRight = new ComposeLayout();
        bottomRight.x = w3 * 2;
        bottomRight.y = h - h4;
        bottomRight.width = w - w3 * 2;
        bottomRight.height = h4;
        bottomRight.bordered = true;
        bottomRight.type = LAYOUT_KIND_10;
        bottomRight.align = 2;
        bottomRight.direction = 1;

        layout.children.add(topRight);
        layout.children.add(topLeft);
        layout.children.add(center);
        layout.children.add(bottomRight);
        layout.children.add(bottomMiddle);
        layout.children.add(bottomLeft);
        return layout;
    }

    /**
     * Builds five cells for PAGE_STYLE_10 without ALT_STYLE_2: a left half in three rows of h3
     * beside a right half split at h2. The right column goes in first.
     */
    private static Page buildComposeLayout10(Page page, int w, int h) {
        page.items = new Vector();
        int w2 = w / 2;
        int h2 = h / 2;
        int h3 = h / 3;

        ComposeLayout topLeft = new ComposeLayout();
        topLeft.x = 0;
        topLeft.y = 0;
        topLeft.width = w2;
        topLeft.height = h3;
        topLeft.type = LAYOUT_KIND_4;
        topLeft.bordered = true;
        topLeft.align = 2;
        topLeft.direction = 1;

        ComposeLayout middleLeft = new ComposeLayout();
        middleLeft.x = 0;
        middleLeft.y = h3;
        middleLeft.width = w2;
        middleLeft.height = h3;
        middleLeft.type = LAYOUT_KIND_5;
        middleLeft.bordered = true;
        middleLeft.align = 2;
        middleLeft.direction = 1;

        ComposeLayout bottomLeft = new ComposeLayout();
        bottomLeft.x = 0;
        bottomLeft.y = h3 * 2;
        bottomLeft.width = w2;
        bottomLeft.height = h - h3 * 2;
        bottomLeft.type = LAYOUT_KIND_6;
        bottomLeft.bordered = true;
        bottomLeft.align = 2;
        bottomLeft.direction = 1;

        ComposeLayout topRight = new ComposeLayout();
        topRight.x = w2;
        topRight.y = 0;
        topRight.width = w - w2;
        topRight.height = h2;
        topRight.type = LAYOUT_KIND_8;
        topRight.bordered = true;
        topRight.align = 0;
        topRight.direction = 0;

        ComposeLayout bottomRight = new ComposeLayout();
        bottomRight.x = w2;
        bottomRight.y = h2;
        bottomRight.width = w - w2;
        bottomRight.height = h - h2;
        bottomRight.type = LAYOUT_KIND_10;
        bottomRight.bordered = true;
        bottomRight.align = 0;
        bottomRight.direction = 0;

        page.items.add(topRight);
        page.items.add(bottomRight);
        page.items.add(topLeft);
        page.items.add(middleLeft);
        page.items.add(bottomLeft);
        return page;
    }

    /**
     * Builds the same geometry and order as buildComposeLayout10 for arrange code 10 without
     * ALT_STYLE_2.
     */
    private static Path2 buildArrangeLayout10(Path2 path, int w, int h) {
        path.points = new Vector();
        int w2 = w / 2;
        int h2 = h / 2;
        int h3 = h / 3;

        ArrangeCell topLeft = new ArrangeCell();
        topLeft.x = 0;
        topLeft.y = 0;
        topLeft.width = w2;
        topLeft.height = h3;
        topLeft.type = LAYOUT_KIND_4;

        ArrangeCell middleLeft = new ArrangeCell();
        middleLeft.x = 0;
        middleLeft.y = h3;
        middleLeft.width = w2;
        middleLeft.height = h3;
        middleLeft.type = LAYOUT_KIND_5;

        ArrangeCell bottomLeft = new ArrangeCell();
        bottomLeft.x = 0;
        bottomLeft.y = h3 * 2;
        bottomLeft.width = w2;
        bottomLeft.height = h - h3 * 2;
        bottomLeft.type = LAYOUT_KIND_6;

        ArrangeCell topRight = new ArrangeCell();
        topRight.x = w2;
        topRight.y = 0;
        topRight.width = w - w2;
        topRight.height = h2;
        topRight.type = LAYOUT_KIND_8;

        ArrangeCell bottomRight = new ArrangeCell();
        bottomRight.x = w2;
        bottomRight.y = h2;
        bottomRight.width = w - w2;
        bottomRight.height = h - h2;
        bottomRight.type = LAYOUT_KIND_10;

        path.points.add(topRight);
        path.points.add(bottomRight);
        path.points.add(topLeft);
        path.points.add(middleLeft);
        path.points.add(bottomLeft);
        return path;
    }

    /**
     * Builds five cells for PAGE_STYLE_14 with ALT_STYLE_2: a full-height left half, and a right
     * half in three rows of h3 whose top row alone is split at restHalf = (w - w2) / 2. For w =
     * 1001, h = 600: the right half is 501 wide, so the top pair is 250 and 251 wide and the two
     * lower cells are 501 x 200. The top pair is unbordered.
     */
    private static Page buildComposeLayout14Alt(Page page, int w, int h) {
        page.items = new Vector();
        int w2 = w / 2;
        int restHalf = (w - w2) / 2;
        int h3 = h / 3;

        ComposeLayout left = new ComposeLayout();
        left.x = 0;
        left.y = 0;
        left.width = w2;
        left.height = h;
        left.type = LAYOUT_KIND_0;
        left.bordered = true;
        left.align = 0;
        left.direction = 1;

        ComposeLayout topMiddle = new ComposeLayout();
        topMiddle.x = w2;
        topMiddle.y = 0;
        topMiddle.width = restHalf;
        topMiddle.height = h3;
        topMiddle.type = LAYOUT_KIND_7;
        topMiddle.bordered = false;
        topMiddle.align = 0;
        topMiddle.direction = 0;

        ComposeLayout topRight = new ComposeLayout();
        topRight.x = w2 + restHalf;
        topRight.y = 0;
        topRight.width = w - w2 - restHalf;
        topRight.height = h3;
        topRight.type = LAYOUT_KIND_8;
        topRight.bordered = false;
        topRight.align = 0;
        topRight.direction = 0;

        ComposeLayout middleRight = new ComposeLayout();
        middleRight.x = w2;
        middleRight.y = h3;
        middleRight.width = w - w2;
        middleRight.height = h3;
        middleRight.type = LAYOUT_KIND_9;
        middleRight.bordered = true;
        middleRight.align = 2;
        middleRight.direction = 1;

        ComposeLayout bottomRight = new ComposeLayout();
        bottomRight.x = w2;
        bottomRight.y = h3 * 2;
        bottomRight.width = w - w2;
        bottomRight.height = h - h3 * 2;
        bottomRight.type = LAYOUT_KIND_10;
        bottomRight.bordered = true;
        bottomRight.align = 2;
        bottomRight.direction = 1;

        page.items.add(left);
        page.items.add(topMiddle);
        page.items.add(topRight);
        page.items.add(middleRight);
        page.items.add(bottomRight);
        return page;
    }

    /**
     * Builds six cells in three columns of w3 whose splits alternate. The outer columns cut at h -
     * h6, a short top over a tall bottom; the middle column cuts at h6, a tall top over a short
     * bottom. For h = 600: h6 = 370, so the outer tops are 230 tall and the middle top is 370.
     */
    private static Path2 buildArrangeStaggeredRows(Path2 path, int w, int h) {
        path.points = new Vector();
        int w3 = w / 3;
        int h6 = (int) (h * GOLDEN_RATIO);

        ArrangeCell topLeft = new ArrangeCell();
        topLeft.x = 0;
        topLeft.y = 0;
        topLeft.width = w3;
        topLeft.height = h - h6;
        topLeft.type = LAYOUT_KIND_4;

        ArrangeCell topMiddle = new ArrangeCell();
        topMiddle.x = w3;
        topMiddle.y = 0;
        topMiddle.width = w3;
        topMiddle.height = h6;
        topMiddle.type = LAYOUT_KIND_7;

        ArrangeCell topRight = new ArrangeCell();
        topRight.x = w3 * 2;
        topRight.y = 0;
        topRight.width = w - w3 * 2;
        topRight.height = h - h6;
        topRight.type = LAYOUT_KIND_8;

        ArrangeCell bottomLeft = new ArrangeCell();
        bottomLeft.x = 0;
        bottomLeft.y = h - h6;
        bottomLeft.width = w3;
        bottomLeft.height = h6;
        bottomLeft.type = LAYOUT_KIND_6;

        ArrangeCell bottomMiddle = new ArrangeCell();
        bottomMiddle.x = w3;
        bottomMiddle.y = h6;
        bottomMiddle.width = w3;
        bottomMiddle.height = h - h6;
        bottomMiddle.type = 11;

        ArrangeCell bottomRight = new ArrangeCell();
        bottomRight.x = w3 * 2;
        bottomRight.y = h - h6;
        bottomRight.width = w - w3 * 2;
        bottomRight.height = h6;
        bottomRight.type = LAYOUT_KIND_10;

        path.points.add(topLeft);
        path.points.add(topMiddle);
        path.points.add(topRight);
        path.points.add(bottomLeft);
        path.points.add(bottomMiddle);
        path.points.add(bottomRight);
        return path;
    }

    /**
     * Builds five cells for PAGE_STYLE_14 without ALT_STYLE_2: a full-width top half over a bottom
     * half in thirds of w, whose right third is split again at restHalf = (h - h2) / 2. For h =
     * 701 the bottom half is 351 tall, so the right cells are 175 and 176 tall. Those two are
     * unbordered.
     */
    private static Page buildComposeLayout14(Page page, int w, int h) {
        page.items = new Vector();
        int w3 = w / 3;
        int h2 = h / 2;
        int restHalf = (h - h2) / 2;

        ComposeLayout top = new ComposeLayout();
        top.x = 0;
        top.y = 0;
        top.width = w;
        top.height = h2;
        top.type = LAYOUT_KIND_1;
        top.bordered = true;
        top.align = 2;
        top.direction = 1;

        ComposeLayout bottomLeft = new ComposeLayout();
        bottomLeft.x = 0;
        bottomLeft.y = h2;
        bottomLeft.width = w3;
        bottomLeft.height = h - h2;
        bottomLeft.type = LAYOUT_KIND_6;
        bottomLeft.bordered = true;
        bottomLeft.align = 0;
        bottomLeft.direction = 0;

        ComposeLayout bottomMiddle = new ComposeLayout();
        bottomMiddle.x = w3;
        bottomMiddle.y = h2;
        bottomMiddle.width = w3;
        bottomMiddle.height = h - h2;
        bottomMiddle.type = 11;
        bottomMiddle.bordered = true;
        bottomMiddle.align = 0;
        bottomMiddle.direction = 0;

        ComposeLayout middleRight = new ComposeLayout();
        middleRight.x = w3 * 2;
        middleRight.y = h2;
        middleRight.width = w - w3 * 2;
        middleRight.height = restHalf;
        middleRight.type = LAYOUT_KIND_9;
        middleRight.bordered = false;
        middleRight.align = 0;
        middleRight.direction = 0;

        ComposeLayout bottomRight = new ComposeLayout();
        bottomRight.x = w3 * 2;
        bottomRight.y = h2 + restHalf;
        bottomRight.width = w - w3 * 2;
        bottomRight.height = h - h2 - restHalf;
        bottomRight.type = LAYOUT_KIND_10;
        bottomRight.bordered = false;
        bottomRight.align = 0;
        bottomRight.direction = 0;

        page.items.add(top);
        page.items.add(middleRight);
        page.items.add(bottomRight);
        page.items.add(bottomMiddle);
        page.items.add(bottomLeft);
        return page;
    }

    /**
     * Builds six cells in a grid of three w3 columns and two h2 rows, added row by row from the
     * top left. The right column and the bottom row take the remainders.
     */
    private static Path2 buildArrangeGrid3x2(Path2 path, int w, int h) {
        path.points = new Vector();
        int w3 = w / 3;
        int h2 = h / 2;

        ArrangeCell topLeft = new ArrangeCell();
        topLeft.x = 0;
        topLeft.y = 0;
        topLeft.width = w3;
        topLeft.height = h2;
        topLeft.type = LAYOUT_KIND_4;

        ArrangeCell topMiddle = new ArrangeCell();
        topMiddle.x = w3;
        topMiddle.y = 0;
        topMiddle.width = w3;
        topMiddle.height = h2;
        topMiddle.type = LAYOUT_KIND_7;

        ArrangeCell topRight = new ArrangeCell();
        topRight.x = w3 * 2;
        topRight.y = 0;
        topRight.width = w - w3 * 2;
        topRight.height = h2;
        topRight.type = LAYOUT_KIND_8;

        ArrangeCell bottomLeft = new ArrangeCell();
        bottomLeft.x = 0;
        bottomLeft.y = h2;
        bottomLeft.width = w3;
        bottomLeft.height = h - h2;
        bottomLeft.type = LAYOUT_KIND_6;

        ArrangeCell bottomMiddle = new ArrangeCell();
        bottomMiddle.x = w3;
        bottomMiddle.y = h2;
        bottomMiddle.width = w3;
        bottomMiddle.height = h - h2;
        bottomMiddle.type = 11;

        ArrangeCell bottomRight = new ArrangeCell();
        bottomRight.x = w3 * 2;
        bottomRight.y = h2;
        bottomRight.width = w - w3 * 2;
        bottomRight.height = h - h2;
        bottomRight.type = LAYOUT_KIND_10;

        path.points.add(topLeft);
        path.points.add(topMiddle);
        path.points.add(topRight);
        path.points.add(bottomLeft);
        path.points.add(bottomMiddle);
        path.points.add(bottomRight);
        return path;
    }

    /**
     * Builds five cells for PAGE_STYLE_11 with ALT_STYLE_2: a top row h2 tall split at w3 into a
     * narrow cell and a wide one, over a bottom row of thirds.
     */
    private static Page buildComposeLayout11Alt(Page page, int w, int h) {
        page.items = new Vector();
        int w3 = w / 3;
        int h2 = h / 2;

        ComposeLayout topLeft = new ComposeLayout();
        topLeft.x = 0;
        topLeft.y = 0;
        topLeft.width = w3;
        topLeft.height = h2;
        topLeft.type = LAYOUT_KIND_4;
        topLeft.bordered = true;
        topLeft.align = 0;
        topLeft.direction = 0;

        ComposeLayout topRight = new ComposeLayout();
        topRight.x = w3;
        topRight.y = 0;
        topRight.width = w - w3;
        topRight.height = h2;
        topRight.type = LAYOUT_KIND_8;
        topRight.bordered = true;
        topRight.align = 2;
        topRight.direction = 1;

        ComposeLayout bottomLeft = new ComposeLayout();
        bottomLeft.x = 0;
        bottomLeft.y = h2;
        bottomLeft.width = w3;
        bottomLeft.height = h - h2;
        bottomLeft.type = LAYOUT_KIND_6;
        bottomLeft.bordered = true;
        bottomLeft.align = 0;
        bottomLeft.direction = 0;

        ComposeLayout bottomMiddle = new ComposeLayout();
        bottomMiddle.x = w3;
        bottomMiddle.y = h2;
        bottomMiddle.width = w3;
        bottomMiddle.height = h - h2;
        bottomMiddle.type = 11;
        bottomMiddle.bordered = true;
        bottomMiddle.align = 0;
        bottomMiddle.direction = 0;

        ComposeLayout bottomRight = new ComposeLayout();
        bottomRight.x = w3 * 2;
        bottomRight.y = h2;
        bottomRight.width = w - w3 * 2;
        bottomRight.height = h - h2;
        bottomRight.type = LAYOUT_KIND_10;
        bottomRight.bordered = true;
        bottomRight.align = 0;
        bottomRight.direction = 0;

        page.items.add(topLeft);
        page.items.add(topRight);
        page.items.add(bottomLeft);
        page.items.add(bottomMiddle);
        page.items.add(bottomRight);
        return page;
    }

    /**
     * Builds six cells in two mirrored halves. The left half holds a cell h6 tall over two cells h
     * - h6 tall; the right half holds two cells h - h6 tall over one cell h6 tall. For w = 800, h
     * = 600: topLeft is 400 x 370, with small cells of 200 x 230 at x 0 and 200 below it. Small
     * cells of 200 x 230 at x 400 and 600 sit above a bottom-right cell of 400 x 370 at y 230.
     */
    private static Path2 buildArrangeLayout12Alt(Path2 path, int w, int h) {
        path.points = new Vector();
        int w2 = w / 2;
        int restHalf = (w - w2) / 2;
        int h6 = (int) (h * GOLDEN_RATIO);

        ArrangeCell topLeft = new ArrangeCell();
        topLeft.x = 0;
        topLeft.y = 0;
        topLeft.width = w2;
        topLeft.height = h6;
        topLeft.type = LAYOUT_KIND_4;

        ArrangeCell bottomLeft = new ArrangeCell();
        bottomLeft.x = 0;
        bottomLeft.y = h6;
        bottomLeft.width = restHalf;
        bottomLeft.height = h - h6;
        bottomLeft.type = LAYOUT_KIND_6;

        ArrangeCell bottomMiddle = new ArrangeCell();
        bottomMiddle.x = restHalf;
        bottomMiddle.y = h6;
        bottomMiddle.width = w - w2 - restHalf;
        bottomMiddle.height = h - h6;
        bottomMiddle.type = 11;

        ArrangeCell topMiddle = new ArrangeCell();
        topMiddle.x = w2;
        topMiddle.y = 0;
        topMiddle.width = restHalf;
        topMiddle.height = h - h6;
        topMiddle.type = LAYOUT_KIND_7;

        ArrangeCell topRight = new ArrangeCell();
        topRight.x = w2 + restHalf;
        topRight.y = 0;
        topRight.width = w - w2 - restHalf;
        topRight.height = h - h6;
        topRight.type = LAYOUT_KIND_8;

        ArrangeCell bottomRight = new ArrangeCell();
        bottomRight.x = w2;
        bottomRight.y = h - h6;
        bottomRight.width = w2;
        bottomRight.height = h6;
        bottomRight.type = LAYOUT_KIND_10;

        path.points.add(topLeft);
        path.points.add(bottomLeft);
        path.points.add(bottomMiddle);
        path.points.add(topMiddle);
        path.points.add(topRight);
        path.points.add(bottomRight);
        return path;
    }

    /**
     * Builds five cells for PAGE_STYLE_11 without ALT_STYLE_2: a left half in three rows of h3,
     * beside a right half cut at h3 into a short top and a tall bottom h - h3. For h = 600 the
     * left rows are 200 each and the right cells 200 and 400.
     */
    private static Page buildComposeLayout11(Page page, int w, int h) {
        page.items = new Vector();
        int w2 = w / 2;
        int h3 = h / 3;

        ComposeLayout topLeft = new ComposeLayout();
        topLeft.x = 0;
        topLeft.y = 0;
        topLeft.width = w2;
        topLeft.height = h3;
        topLeft.type = LAYOUT_KIND_4;
        topLeft.bordered = true;
        topLeft.align = 2;
        topLeft.direction = 1;

        ComposeLayout middleLeft = new ComposeLayout();
        middleLeft.x = 0;
        middleLeft.y = h3;
        middleLeft.width = w2;
        middleLeft.height = h3;
        middleLeft.type = LAYOUT_KIND_5;
        middleLeft.bordered = true;
        middleLeft.align = 2;
        middleLeft.direction = 1;

        ComposeLayout bottomLeft = new ComposeLayout();
        bottomLeft.x = 0;
        bottomLeft.y = h3 * 2;
        bottomLeft.width = w2;
        bottomLeft.height = h - h3 * 2;
        bottomLeft.type = LAYOUT_KIND_6;
        bottomLeft.bordered = true;
        bottomLeft.align = 2;
        bottomLeft.direction = 1;

        ComposeLayout topRight = new ComposeLayout();
        topRight.x = w2;
        topRight.y = 0;
        topRight.width = w - w2;
        topRight.height = h3;
        topRight.type = LAYOUT_KIND_8;
        topRight.bordered = true;
        topRight.align = 2;
        topRight.direction = 1;

        ComposeLayout bottomRight = new ComposeLayout();
        bottomRight.x = w2;
        bottomRight.y = h3;
        bottomRight.width = w - w2;
        bottomRight.height = h - h3;
        bottomRight.type = LAYOUT_KIND_10;
        bottomRight.bordered = true;
        bottomRight.align = 0;
        bottomRight.direction = 0;

        page.items.add(topRight);
        page.items.add(bottomRight);
        page.items.add(topLeft);
        page.items.add(middleLeft);
        page.items.add(bottomLeft);
        return page;
    }

    /**
     * Builds six cells with the two large cells on a diagonal. The top half is a left column w -
     * w6 wide, split at restHalf = (h - h2) / 2, beside a w6 x h2 cell. The bottom half is a w6 x
     * h2 cell beside a right column w - w6 wide, also split at restHalf. For w = 800, h = 600: w6
     * = 494 and restHalf = 150, so the large cells are 494 x 300 and the four small ones 306 x
     * 150.
     */
    private static Path2 buildArrangeLayout12(Path2 path, int w, int h) {
        path.points = new Vector();
        int w6 = (int) (w * GOLDEN_RATIO);
        int h2 = h / 2;
        int restHalf = (h - h2) / 2;

        ArrangeCell topLeft = new ArrangeCell();
        topLeft.x = 0;
        topLeft.y = 0;
        topLeft.width = w - w6;
        topLeft.height = restHalf;
        topLeft.type = LAYOUT_KIND_4;

        ArrangeCell middleLeft = new ArrangeCell();
        middleLeft.x = 0;
        middleLeft.y = restHalf;
        middleLeft.width = w - w6;
        middleLeft.height = h - h2 - restHalf;
        middleLeft.type = LAYOUT_KIND_5;

        ArrangeCell bottomLeft = new ArrangeCell();
        bottomLeft.x = 0;
        bottomLeft.y = h - h2;
        bottomLeft.width = w6;
        bottomLeft.height = h2;
        bottomLeft.type = LAYOUT_KIND_6;

        ArrangeCell topRight = new ArrangeCell();
        topRight.x = w - w6;
        topRight.y = 0;
        topRight.width = w6;
        topRight.height = h2;
        topRight.type = LAYOUT_KIND_8;

        ArrangeCell middleRight = new ArrangeCell();
        middleRight.x = w6;
        middleRight.y = h2;
        middleRight.width = w - w6;
        middleRight.height = restHalf;
        middleRight.type = LAYOUT_KIND_9;

        ArrangeCell bottomRight = new ArrangeCell();
        bottomRight.x = w6;
        bottomRight.y = h2 + restHalf;
        bottomRight.width = w - w6;
        bottomRight.height = h - h2 - restHalf;
        bottomRight.type = LAYOUT_KIND_10;

        path.points.add(topRight);
        path.points.add(topLeft);
        path.points.add(middleLeft);
        path.points.add(middleRight);
        path.points.add(bottomRight);
        path.points.add(bottomLeft);
        return path;
    }

    /**
     * Builds five cells for PAGE_STYLE_12 with ALT_STYLE_2: a full-height left third, with the
     * middle and right thirds each split at h2. This is the geometry of buildPageLayout7Alt.
     */
    private static Page buildComposeLayout12Alt(Page page, int w, int h) {
        page.items = new Vector();
        int w3 = w / 3;
        int h2 = h / 2;

        ComposeLayout left = new ComposeLayout();
        left.x = 0;
        left.y = 0;
        left.width = w3;
        left.height = h;
        left.type = LAYOUT_KIND_0;
        left.bordered = true;
        left.align = 0;
        left.direction = 1;

        ComposeLayout topMiddle = new ComposeLayout();
        topMiddle.x = w3;
        topMiddle.y = 0;
        topMiddle.width = w3;
        topMiddle.height = h2;
        topMiddle.type = LAYOUT_KIND_7;
        topMiddle.bordered = true;
        topMiddle.align = 0;
        topMiddle.direction = 0;

        ComposeLayout topRight = new ComposeLayout();
        topRight.x = w3 * 2;
        topRight.y = 0;
        topRight.width = w - w3 * 2;
        topRight.height = h2;
        topRight.type = LAYOUT_KIND_8;
        topRight.bordered = true;
        topRight.align = 0;
        topRight.direction = 0;

        ComposeLayout bottomMiddle = new ComposeLayout();
        bottomMiddle.x = w3;
        bottomMiddle.y = h2;
        bottomMiddle.width = w3;
        bottomMiddle.height = h - h2;
        bottomMiddle.type = 11;
        bottomMiddle.bordered = true;
        bottomMiddle.align = 0;
        bottomMiddle.direction = 0;

        ComposeLayout bottomRight = new ComposeLayout();
        bottomRight.x = w3 * 2;
        bottomRight.y = h2;
        bottomRight.width = w - w3 * 2;
        bottomRight.height = h - h2;
        bottomRight.type = LAYOUT_KIND_10;
        bottomRight.bordered = true;
        bottomRight.align = 0;
        bottomRight.direction = 0;

        page.items.add(left);
        page.items.add(topMiddle);
        page.items.add(topRight);
        page.items.add(bottomMiddle);
        page.items.add(bottomRight);
        return page;
    }

    /**
     * Builds six cells for arrange code 13 with ALT_STYLE_2, in the same grid and order as
     * buildArrangeGrid3x2.
     */
    private static Path2 buildArrangeLayout13Alt(Path2 path, int w, int h) {
        path.points = new Vector();
        int w3 = w / 3;
        int h2 = h / 2;

        ArrangeCell topLeft = new ArrangeCell();
        topLeft.x = 0;
        topLeft.y = 0;
        topLeft.width = w3;
        topLeft.height = h2;
        topLeft.type = LAYOUT_KIND_4;

        ArrangeCell topMiddle = new ArrangeCell();
        topMiddle.x = w3;
        topMiddle.y = 0;
        topMiddle.width = w3;
        topMiddle.height = h2;
        topMiddle.type = LAYOUT_KIND_7;

        ArrangeCell topRight = new ArrangeCell();
        topRight.x = w3 * 2;
        topRight.y = 0;
        topRight.width = w - w3 * 2;
        topRight.height = h2;
        topRight.type = LAYOUT_KIND_8;

        ArrangeCell bottomLeft = new ArrangeCell();
        bottomLeft.x = 0;
        bottomLeft.y = h2;
        bottomLeft.width = w3;
        bottomLeft.height = h - h2;
        bottomLeft.type = LAYOUT_KIND_6;

        ArrangeCell bottomMiddle = new ArrangeCell();
        bottomMiddle.x = w3;
        bottomMiddle.y = h2;
        bottomMiddle.width = w3;
        bottomMiddle.height = h - h2;
        bottomMiddle.type = 11;

        ArrangeCell bottomRight = new ArrangeCell();
        bottomRight.x = w3 * 2;
        bottomRight.y = h2;
        bottomRight.width = w - w3 * 2;
        bottomRight.height = h - h2;
        bottomRight.type = LAYOUT_KIND_10;

        path.points.add(topLeft);
        path.points.add(topMiddle);
        path.points.add(topRight);
        path.points.add(bottomLeft);
        path.points.add(bottomMiddle);
        path.points.add(bottomRight);
        return path;
    }

    /**
     * Builds five cells for PAGE_STYLE_12 without ALT_STYLE_2: a full-width top row h3 tall over
     * two rows split at w2. After the top, the right column goes in top to bottom, then the left.
     */
    private static Page buildComposeLayout12(Page page, int w, int h) {
        page.items = new Vector();
        int w2 = w / 2;
        int h3 = h / 3;

        ComposeLayout top = new ComposeLayout();
        top.x = 0;
        top.y = 0;
        top.width = w;
        top.height = h3;
        top.type = LAYOUT_KIND_1;
        top.bordered = true;
        top.align = 2;
        top.direction = 1;

        ComposeLayout middleLeft = new ComposeLayout();
        middleLeft.x = 0;
        middleLeft.y = h3;
        middleLeft.width = w2;
        middleLeft.height = h3;
        middleLeft.type = LAYOUT_KIND_5;
        middleLeft.bordered = true;
        middleLeft.align = 0;
        middleLeft.direction = 0;

        ComposeLayout bottomLeft = new ComposeLayout();
        bottomLeft.x = 0;
        bottomLeft.y = h3 * 2;
        bottomLeft.width = w2;
        bottomLeft.height = h - h3 * 2;
        bottomLeft.type = LAYOUT_KIND_6;
        bottomLeft.bordered = true;
        bottomLeft.align = 0;
        bottomLeft.direction = 0;

        ComposeLayout middleRight = new ComposeLayout();
        middleRight.x = w2;
        middleRight.y = h3;
        middleRight.width = w - w2;
        middleRight.height = h3;
        middleRight.type = LAYOUT_KIND_9;
        middleRight.bordered = true;
        middleRight.align = 0;
        middleRight.direction = 0;

        ComposeLayout bottomRight = new ComposeLayout();
        bottomRight.x = w2;
        bottomRight.y = h3 * 2;
        bottomRight.width = w - w2;
        bottomRight.height = h - h3 * 2;
        bottomRight.type = LAYOUT_KIND_10;
        bottomRight.bordered = true;
        bottomRight.align = 0;
        bottomRight.direction = 0;

        page.items.add(top);
        page.items.add(middleRight);
        page.items.add(bottomRight);
        page.items.add(middleLeft);
        page.items.add(bottomLeft);
        return page;
    }

    /**
     * Builds six cells for arrange code 13 without ALT_STYLE_2: two w2 columns in three rows of
     * h3, with the right column added first, as in buildPageLayout8.
     */
    private static Path2 buildArrangeLayout13(Path2 path, int w, int h) {
        path.points = new Vector();
        int w2 = w / 2;
        int h3 = h / 3;

        ArrangeCell topLeft = new ArrangeCell();
        topLeft.x = 0;
        topLeft.y = 0;
        topLeft.width = w2;
        topLeft.height = h3;
        topLeft.type = LAYOUT_KIND_4;

        ArrangeCell topRight = new ArrangeCell();
        topRight.x = w2;
        topRight.y = 0;
        topRight.width = w - w2;
        topRight.height = h3;
        topRight.type = LAYOUT_KIND_8;

        ArrangeCell middleLeft = new ArrangeCell();
        middleLeft.x = 0;
        middleLeft.y = h3;
        middleLeft.width = w2;
        middleLeft.height = h3;
        middleLeft.type = LAYOUT_KIND_5;

        ArrangeCell middleRight = new ArrangeCell();
        middleRight.x = w2;
        middleRight.y = h3;
        middleRight.width = w - w2;
        middleRight.height = h3;
        middleRight.type = LAYOUT_KIND_9;

        ArrangeCell bottomLeft = new ArrangeCell();
        bottomLeft.x = 0;
        bottomLeft.y = h3 * 2;
        bottomLeft.width = w2;
        bottomLeft.height = h - h3 * 2;
        bottomLeft.type = LAYOUT_KIND_6;

        ArrangeCell bottomRight = new ArrangeCell();
        bottomRight.x = w2;
        bottomRight.y = h3 * 2;
        bottomRight.width = w - w2;
        bottomRight.height = h - h3 * 2;
        bottomRight.type = LAYOUT_KIND_10;

        path.points.add(topRight);
        path.points.add(middleRight);
        path.points.add(bottomRight);
        path.points.add(topLeft);
        path.points.add(middleLeft);
        path.points.add(bottomLeft);
        return path;
    }

    static {
        // Runs once, when the class is first used. It calls PrisHDApp.getInstance() and reads that
        // instance's resources, so the instance has to exist before anything in this class is
        // touched. isLargeScreen must be settled before the first register call, because each
        // register method filters on it.
        isLargeScreen = false;

        int screenLayout = PrisHDApp.getInstance().getResources().getConfiguration().screenLayout;
        // SCREENLAYOUT_SIZE_MASK keeps only the size bits of screenLayout, so the tests below
        // ignore the other flags packed into the same int.
        int screenSize = screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

        // specs for five items are only registered on screens beyond the large size class
        if ((screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL)
                || (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE)
                || (screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL)) {
            isLargeScreen = false;
        } else {
            // The else branch covers every other size value, including SCREENLAYOUT_SIZE_XLARGE
            // and SCREENLAYOUT_SIZE_UNDEFINED.
            isLargeScreen = true;
        }

        // Registration order sets the initial search order: for any count, the first registered
        // spec that fits wins until findComposeSpec rotates it to the back.
        composeSpecs = new Vector();

        {
            // One item with 0 or 1 selected maps to page code 1, the single full-area cell.
            Rect2 p = new Rect2();
            p.left = 1;
            p.top = 0;
            p.right = 1;
            p.bottom = 1;
            registerComposeSpec(p);
        }

        {
            // Two items: this spec (code 2) and the next (code 3) both accept 0 to 2 selected, so
            // two-item groups alternate between them.
            Rect2 p = new Rect2();
            p.left = 2;
            p.top = 0;
            p.right = 2;
            p.bottom = 2;
            registerComposeSpec(p);
        }

        {
            Rect2 p = new Rect2();
            p.left = 2;
            p.top = 0;
            p.right = 2;
            p.bottom = 3;
            registerComposeSpec(p);
        }

        {
            // Each three-item spec needs at least one selected item. Code 5 also caps the count at
            // 2, so a group with all three selected can get only code 4 or 6.
            Rect2 p = new Rect2();
            p.left = 3;
            p.top = 1;
            p.right = 3;
            p.bottom = 4;
            registerComposeSpec(p);
        }

        {
            Rect2 p = new Rect2();
            p.left = 3;
            p.top = 1;
            p.right = 2;
            p.bottom = 5;
            registerComposeSpec(p);
        }

        {
            Rect2 p = new Rect2();
            p.left = 3;
            p.top = 1;
            p.right = 3;
            p.bottom = 6;

            registerComposeSpec(p);
        }

        {
            // Four items: codes 7 and 8 both accept 1 to 4 selected, so they alternate. With none
            // selected neither fits, and they are used only through a forced lookup.
            Rect2 p = new Rect2();
            p.left = 4;
            p.top = 1;
            p.right = 4;
            p.bottom = 7;
            registerComposeSpec(p);
        }

        {
            Rect2 p = new Rect2();
            p.left = 4;
            p.top = 1;
            p.right = 4;
            p.bottom = 8;
            registerComposeSpec(p);
        }

        {
            // Five-item specs, kept only on large screens. Code 9 accepts 1 to 5 selected, codes
            // 10 to 12 need 2 to 5, code 13 needs 2 to 4, and code 14 needs 1 to 3.
            Rect2 p = new Rect2();
            p.left = 5;
            p.top = 1;
            p.right = 5;
            p.bottom = 9;
            registerComposeSpec(p);
        }

        {
            Rect2 p = new Rect2();
            p.left = 5;
            p.top = 2;
            p.right = 5;
            p.bottom = 10;
            registerComposeSpec(p);
        }

        {
            Rect2 p = new Rect2();
            p.left = 5;
            p.top = 2;
            p.right = 5;
            p.bottom = 11;
            registerComposeSpec(p);
        }

        {
            Rect2 p = new Rect2();
            p.left = 5;
            p.top = 2;
            p.right = 5;
            p.bottom = 12;
            registerComposeSpec(p);
        }

        {
            Rect2 p = new Rect2();
            p.left = 5;
            p.top = 2;
            p.right = 4;
            p.bottom = 13;
            registerComposeSpec(p);
        }

        {
            Rect2 p = new Rect2();
            p.left = 5;
            p.top = 1;
            p.right = 3;
            p.bottom = 14;
            registerComposeSpec(p);
        }

        // Arrange codes by group size: 1 for one item, 2 for two, 4 for three and 6 for four. Five
        // items, on large screens only, rotate through 8, 9 and 10.
        arrangeSpecs = new Vector();

        {
            Point p = new Point();
            p.horizontal = 1;
            p.vertical = 1;
            registerArrangeSpec(p);
        }

        {
            Point p = new Point();
            p.horizontal = 2;
            p.vertical = 2;
            registerArrangeSpec(p);
        }

        {
            Point p = new Point();
            p.horizontal = 3;
            p.vertical = 4;
            registerArrangeSpec(p);
        }

        {
            Point p = new Point();
            p.horizontal = 4;
            p.vertical = 6;
            registerArrangeSpec(p);
        }

        {
            Point p = new Point();
            p.horizontal = 5;
            p.vertical = 8;
            registerArrangeSpec(p);
        }

        {
            Point p = new Point();
            p.horizontal = 5;
            p.vertical = 9;
            registerArrangeSpec(p);
        }

        {
            Point p = new Point();
            p.horizontal = 5;
            p.vertical = 10;
            registerArrangeSpec(p);
        }

        // Group specs: one to four items map to codes 0 to 3 and accept any selection. A second
        // four-item spec, code 4, needs at least one selected. Five items, on large screens only,
        // map to codes 5 to 7 and need at least two selected.
        groupSpecs = new Vector();

        {
            Margin p = new Margin();
            p.left = 1;
            p.top = 0;
            p.right = 1;
            p.bottom = 0;
            registerGroupSpec(p);
        }

        {
            Margin p = new Margin();
            p.left = 2;
            p.top = 0;
            p.right = 2;
            p.bottom = 1;
            registerGroupSpec(p);
        }

        {
            Margin p = new Margin();
            p.left = 3;
            p.top = 0;
            p.right = 3;
            p.bottom = 2;
            registerGroupSpec(p);
        }

        {
            Margin p = new Margin();
            p.left = 4;
            p.top = 0;
            p.right = 4;
            p.bottom = 3;
            registerGroupSpec(p);
        }

        {
            // This second four-item spec alternates with code 3 only while at least one of the
            // four items is selected.
            Margin p = new Margin();
            p.left = 4;
            p.top = 1;
            p.right = 4;
            p.bottom = 4;
            registerGroupSpec(p);
        }

        {
            Margin p = new Margin();
            p.left = 5;
            p.top = 2;
            p.right = 5;
            p.bottom = 5;
            registerGroupSpec(p);
        }

        {
            Margin p = new Margin();
            p.left = 5;
            p.top = 2;
            p.right = 5;
            p.bottom = 6;
            registerGroupSpec(p);
        }

        {
            Margin p = new Margin();
            p.left = 5;
            p.top = 2;
            p.right = 5;
            p.bottom = 7;
            registerGroupSpec(p);
        }
    }
}
