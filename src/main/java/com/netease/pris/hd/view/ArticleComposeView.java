/*
 * Builds one tile of a grid for a single article row. The constructor moves the shared Cursor to
 * item.index, and layoutContent then picks a layout routine from four inputs: item.selected,
 * whether the trimmed summary is empty, the config.align/config.direction pair, and whether the
 * row has a nonzero image width and height. Each routine places title, source line, summary and
 * cover image with absolute coordinates inside a config.width by config.height box inset by gap,
 * shrinking a bottom-anchored remaining height after each step. addTitle, addFrom and addSummary
 * report -1 when not even one line fits, which stops the chain. Sizes, colours and spacings come
 * from static fields filled once per class load, and addDividers then adds separator bars chosen
 * by config.type.
 */
package com.netease.pris.hd.view;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.netease.imageloader.ImageCallback;
import com.netease.imageloader.ImageLoader;
import com.netease.pris.atom.data.ArticleRecord;
import com.netease.pris.hd.R;
import com.netease.pris.hd.app.PrisHDApp;
import com.netease.pris.hd.compose.ComposeLayout;
import com.netease.pris.hd.compose.ItemInfo;
import com.netease.pris.hd.util.CommonUtil;
import com.netease.pris.hd.widget.ComposeOtherTextView;
import com.netease.pris.hd.widget.ComposeTextView;

import java.util.Date;

public class ArticleComposeView extends AbsoluteLayout implements View.OnClickListener {

    public static String TAG = "ArticleComposeView";

    /**
     * Used to build every child view and to resolve the drawable and string resources read by the
     * layout routines.
     */
    Context       context;
    /**
     * Shared cursor positioned once in the constructor; every ArticleRecord getter in this class
     * reads whatever row it currently points at.
     */
    Cursor        cursor;
    /**
     * Supplies the row index, the selected flag that picks text-only versus image layouts, and the
     * object passed to the click listener.
     */
    ItemInfo      item;
    /**
     * Tile geometry and style: width and height bound all coordinates, align and direction select
     * the image layout, and type selects the divider bars.
     */
    ComposeLayout config;

    /**
     * One callback instance per view, handed to every image request made by loadCoverImage.
     */
    ImageCallback imageCallback = new ArticleImageCallback(this);

    /**
     * These pixel sizes and colours are static, so every tile shares them; they are written only
     * by the static initializer below and stay 0 until the class loads.
     */
    public static int    titleWordSize      = 0;
    public static int    fromWordSize       = 0;
    public static int    summaryWordSize    = 0;
    public static int    gap                = 0;
    public static int    summaryLineSpacing = 0;
    public static int    titleGap           = 0;
    public static int    titleInImageWordSize     = 0;
    public static int    allImagePadding          = 0;
    public static int    allImageHalfPadding      = 0;
    public static int    titleColor              = 0;
    public static int    fromColor               = 0;
    public static int    summaryColor            = 0;
    public static int    titleBackgroundColor    = 0;
    public static int    titleInImageColor       = 0;

    /**
     * Summary line spacing as a fraction of the summary text size; with a 20px summary size this
     * gives 6px of spacing and, halved, a 3px titleGap.
     */
    private static final float LINE_SPACING_RATIO = 0.3f;

    // 封面图片
    ImageView     coverImage;
    /**
     * Receives the item when the tile is clicked; stays null until setClickListener is called, and
     * onClick checks for that.
     */
    ComposeClickListener clickListener;

    boolean visible = true;

    static {
        // Resources are read from the application singleton rather than from a view context, so
        // this block needs PrisHDApp to already have an instance when the class is first touched.
        PrisHDApp app = PrisHDApp.getInstance();

        Resources res = app.getResources();

        // getDimension returns a float in pixels; the casts truncate, so a 20.7px size becomes 20.
        titleWordSize = (int) res.getDimension(R.dimen.content_compose_title_word_size);
        fromWordSize = (int) res.getDimension(R.dimen.content_compose_from_word_size);
        summaryWordSize = (int) res.getDimension(R.dimen.content_compose_summary_word_size);
        gap = (int) res.getDimension(R.dimen.content_compose_gap);
        // Derived rather than read: summaryWordSize 20 gives summaryLineSpacing (int) 6.0 = 6 and
        // titleGap 6 / 2 = 3, both truncated.
        summaryLineSpacing = (int) (summaryWordSize * LINE_SPACING_RATIO);
        titleGap = summaryLineSpacing / 2;
        titleInImageWordSize = (int) res.getDimension(R.dimen.content_compose_title_in_image_word_size);
        allImagePadding      = (int) res.getDimension(R.dimen.content_compose_all_image_title_padding);
        // Half the title padding is used as the top and bottom padding of title strips laid over
        // images, while the full value pads left and right.
        allImageHalfPadding  = allImagePadding / 2;
        titleColor = res.getColor(R.color.content_compose_title_word_color);
        fromColor = res.getColor(R.color.content_compose_from_word_color);
        summaryColor = res.getColor(R.color.content_compose_summary_word_color);
        titleBackgroundColor = res.getColor(R.color.content_compose_title_background_color);
        titleInImageColor = res.getColor(R.color.content_compose_title_in_image_word_color);
    }

    /**
     * Does all layout work eagerly, so the view's children are complete when construction returns.
     */
    public ArticleComposeView(Context context, Cursor cursor, ItemInfo item, ComposeLayout config) {
        super(context);
        this.context = context;
        this.cursor = cursor;
        this.item = item;
        this.config = config;
        // Must run before layoutContent because every title, summary, source, size and image URL
        // read during layout comes from the cursor's current row.
        this.cursor.moveToPosition(this.item.index);

        layoutContent();
    }

    /**
     * 显示模板
     */
    private void layoutContent() {
        // Registers this view as its own click handler so that onClick can forward the item to
        // clickListener.
        setOnClickListener(this);
        setBackgroundDrawable(context.getResources().getDrawable(R.drawable.compose_selector));

        // Dispatch order matters: an unselected item always gets the text-only stack, even when it
        // has an image; a selected item with a blank summary (whitespace is trimmed away) always
        // gets a full image with an overlaid title, before align and direction are looked at.
        if (item.selected == false) {
            layoutTextStack();
        } else if (getSummaryText().length() == 0) {
            layoutTitleOverImage();
        } else if (config.align == 2 && config.direction == 1) {
            // The proportional layouts divide by the stored image width, so they are chosen only
            // when both stored dimensions are nonzero; otherwise a routine that stretches the
            // image to the free area is used and needs no aspect ratio.
            if (hasValidSize()) {
                layoutImageRightSplit();
            } else {
                layoutImageRightHalfTextLeft();
            }
        } else if (config.align == 0 && config.direction == 1) {
            if (hasValidSize()) {
                layoutImageAdaptive();
            } else {
                layoutImageTopHalf();
            }
        } else if (config.align == 3 && config.direction == 1) {
            if (hasValidSize()) {
                layoutImageRightSplitOverflow();
            } else {
                layoutImageRightHalfTextLeft();
            }
        } else if (config.align == 0 && config.direction == 0) {
            // These align/direction pairs have no proportional variant and do not consult the
            // stored image size.
            layoutImageTopHalf();
        } else if (config.align == 2 && config.direction == 0) {
            layoutImageRightHalfTextLeft();
        } else if (config.align == 1 && config.direction == 1) {
            if (hasValidSize()) {
                layoutImageRightGapped();
            } else {
                layoutImageLeftSplit();
            }
        }

        // Runs for every combination, including an align/direction pair that matches no branch, in
        // which case the tile holds only its dividers.
        addDividers();
    }

    /**
     * 左图右文：标题和来源横跨整行，图片按比例放在左半边，摘要放在右半边；图片较矮时，摘要先占满图片上方整行，
     * 余下部分接在图片右侧。
     */
    private void layoutImageRightGapped() {
        // Precondition: hasValidSize() is true, since imageMaxHeight divides by the stored width.
        // The image column is the left half minus one gap, and its height follows the stored
        // aspect ratio; for a 600x400 image and imageMaxWidth 300 this gives 400 * 300 / 600 =
        // 200.
        int containerWidth = config.width;
        int containerHalfWidth = containerWidth / 2;
        int containerHeight = config.height;
        int containerInnerHeight = containerHeight - gap * 2;

        int imageMaxWidth = containerHalfWidth - gap;
        int imageOriginalWidth = ArticleRecord.getWidth(cursor);
        int imageMaxHeight = ArticleRecord.getHeight(cursor) * imageMaxWidth / imageOriginalWidth;

        // containerInnerHeight is the free height measured up from the bottom inset, so
        // containerHeight - gap - containerInnerHeight is always the top of the free area; with
        // height 300, gap 10 and a 30px title, the source line starts at 300 - 10 - 247 = 43.
        int titleHeight = addTitle(gap, gap, containerWidth - gap * 2, containerInnerHeight);
        if (titleHeight != -1) {
            containerInnerHeight -= titleHeight + titleGap;

            int fromheight = addFrom(
                    gap,
                    containerHeight - gap - containerInnerHeight,
                    containerWidth - gap * 2,
                    containerInnerHeight);

            if (fromheight != -1) {
                // After subtracting the source line and a gap, the remainder is the area shared by
                // image and summary; a -1 from either helper means nothing further is placed.
                containerInnerHeight -= fromheight + gap;

                if (containerInnerHeight > 0) {
                    // When the free area is no taller than the scaled image, the image takes the
                    // whole free height at full column width (FIT_XY stretches it), and the
                    // summary sits beside it in the right half.
                    if (containerInnerHeight <= imageMaxHeight) {
                        coverImage = createCoverImage();

                        int imageHeight = containerInnerHeight;
                        int imageWidth = imageMaxWidth;

                        int x = gap;
                        int y = containerHeight - gap - imageHeight;

                        AbsoluteLayout.LayoutParams layout = new AbsoluteLayout.LayoutParams(imageWidth, imageHeight, x, y);
                        addView(coverImage, layout);
                        loadCoverImage();

                        // A probe view: its line height without spacing decides whether even one
                        // summary line fits before any text or spacing is applied.
                        ComposeTextView test = new ComposeTextView(context);
                        test.setTextColor(summaryColor);
                        test.setTextSize(TypedValue.COMPLEX_UNIT_PX, summaryWordSize);
                        test.setIncludeFontPadding(false);
                        int lineHeight = test.getLineHeight();
                        if (containerInnerHeight >= lineHeight) {
                            int textHeight = containerInnerHeight;
                            int textX = gap + containerHalfWidth;
                            int textY = containerHeight - gap - containerInnerHeight;
                            int textWidth = containerWidth - containerHalfWidth - gap * 2;

                            layout = new AbsoluteLayout.LayoutParams(textWidth, textHeight, textX, textY);
                            test.setText(getSummaryText());
                            test.setLineSpacing(summaryLineSpacing, 1.0f);
                            lineHeight = test.getLineHeight();
                            // getLineHeight includes the added spacing once setLineSpacing runs,
                            // and n lines need n * lineHeight - spacing pixels, so spacing is
                            // added back before dividing; height 100, spacing 6 and lineHeight 26
                            // give (6 + 100) / 26 = 4 lines.
                            int maxLine = (summaryLineSpacing + textHeight) / lineHeight;
                            test.setDisplayLines(maxLine);
                            addView(test, layout);
                        }
                    } else if (containerInnerHeight > imageMaxHeight) {
                        coverImage = createCoverImage();

                        int imageHeight = imageMaxHeight;
                        int imageWidth = imageMaxWidth;

                        int x = gap;
                        int y = containerHeight - gap - imageHeight;

                        // Height of the full-width band above the image, less one line spacing so
                        // the text stops short of the image top.
                        int testHeight = containerInnerHeight - imageMaxHeight - summaryLineSpacing;

                        AbsoluteLayout.LayoutParams layout = new AbsoluteLayout.LayoutParams(imageWidth, imageHeight, x, y);
                        addView(coverImage, layout);
                        loadCoverImage();

                        ComposeTextView test = new ComposeTextView(context);
                        test.setTextColor(summaryColor);
                        test.setTextSize(TypedValue.COMPLEX_UNIT_PX, summaryWordSize);
                        test.setIncludeFontPadding(false);
                        int lineHeight = test.getLineHeight();
                        // If the band cannot hold a line, the summary goes only beside the image,
                        // provided the image is at least one line tall.
                        if (testHeight < lineHeight) {
                            if (imageHeight >= lineHeight) {
                                int textHeight = imageHeight;
                                int textX = gap + containerHalfWidth;
                                int textY = containerHeight - gap - imageHeight;
                                int textWidth = containerWidth - containerHalfWidth - gap * 2;

                                int maxLine;

                                layout = new AbsoluteLayout.LayoutParams(textWidth, textHeight, textX, textY);
                                test.setText(getSummaryText());
                                test.setLineSpacing(summaryLineSpacing, 1.0f);
                                lineHeight = test.getLineHeight();

                                maxLine = (textHeight + summaryLineSpacing) / lineHeight;
                                test.setDisplayLines(maxLine);
                                addView(test, layout);
                            }
                        } else {
                            // Otherwise the summary starts as a full-width block at the top of the
                            // free area and continues in a second view beside the image.
                            int textHeight = testHeight;
                            int textX = gap;
                            int textY = containerHeight - gap - containerInnerHeight;
                            int textWidth = containerWidth - gap * 2;

                            int maxLine;

                            layout = new AbsoluteLayout.LayoutParams(textWidth, textHeight, textX, textY);
                            test.setText(getSummaryText());
                            test.setLineSpacing(summaryLineSpacing, 1.0f);
                            lineHeight = test.getLineHeight();

                            maxLine = (textHeight + summaryLineSpacing) / lineHeight;
                            test.setDisplayLines(maxLine);
                            addView(test, layout);

                            textWidth = containerWidth - containerHalfWidth - gap * 2;
                            textX = gap + containerHalfWidth;
                            // The continuation starts exactly below the last whole line of the
                            // first block; with free height 200, image 120, spacing 6 and
                            // lineHeight 26, the band is 74px, holds (74 + 6) / 26 = 2 lines, and
                            // the second view starts 52px lower.
                            textY = textY + lineHeight * maxLine;

                            ComposeOtherTextView secondView = new ComposeOtherTextView(context);
                            // The second view is registered on the first via setOverflowView and
                            // placed in the right half; the two split one summary between them.
                            test.setOverflowView(secondView);

                            secondView.setTextColor(summaryColor);
                            secondView.setTextSize(TypedValue.COMPLEX_UNIT_PX, summaryWordSize);
                            secondView.setIncludeFontPadding(false);
                            lineHeight = secondView.getLineHeight();
                            if (imageMaxHeight >= lineHeight) {
                                secondView.setLineSpacing(summaryLineSpacing, 1.0f);
                                lineHeight = secondView.getLineHeight();

                                // The second view runs from its start to the bottom inset, so its
                                // height absorbs any rounding left over from the first block.
                                textHeight = containerHeight - gap - textY;
                                maxLine = (textHeight + summaryLineSpacing) / lineHeight;

                                layout = new AbsoluteLayout.LayoutParams(textWidth, textHeight, textX, textY);
                                secondView.setDisplayLines(maxLine);
                                addView(secondView, layout);
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * 右图左文：标题和来源横跨整行，图片按比例放在右半边，摘要放在左半边；图片较矮时，摘要先占满图片上方整行，
     * 余下部分接在图片左侧。
     */
    private void layoutImageRightSplit() {
        // Mirror of layoutImageRightGapped with the image in the right half at x = containerWidth
        // / 2 and the summary in the left half; the same hasValidSize() precondition applies
        // because the stored width is a divisor.
        int containerWidth = config.width;
        int containerXHalf = containerWidth / 2;
        int containerHeight = config.height;
        int containerInnerHeight = containerHeight - gap * 2;

        // The right column is containerWidth - half - gap, which keeps the odd pixel of an odd
        // width on the image side; width 501 gives half 250 and image width 251 - gap.
        int imageMaxWidth = containerWidth - containerXHalf - gap;
        int imageOriginalWidth = ArticleRecord.getWidth(cursor);
        int imageMaxHeight = ArticleRecord.getHeight(cursor) * imageMaxWidth / imageOriginalWidth;

        int titleHeight = addTitle(gap, gap, containerWidth - gap * 2, containerInnerHeight);
        if (titleHeight != -1) {
            containerInnerHeight -= titleHeight + titleGap;

            int fromheight = addFrom(
                    gap,
                    containerHeight - gap - containerInnerHeight,
                    containerWidth - gap * 2,
                    containerInnerHeight);

            if (fromheight != -1) {
                containerInnerHeight -= fromheight + gap;

                if (containerInnerHeight > 0) {
                    // Free area no taller than the scaled image: the image fills the free height
                    // and the summary fills the same height in the left column.
                    if (containerInnerHeight <= imageMaxHeight) {
                        coverImage = createCoverImage();

                        int imageHeight = containerInnerHeight;
                        int imageWidth = imageMaxWidth;

                        int x = containerXHalf;
                        int y = containerHeight - gap - imageHeight;

                        AbsoluteLayout.LayoutParams layout = new AbsoluteLayout.LayoutParams(imageWidth, imageHeight, x, y);
                        addView(coverImage, layout);
                        loadCoverImage();

                        ComposeTextView test = new ComposeTextView(context);
                        test.setTextColor(summaryColor);
                        test.setTextSize(TypedValue.COMPLEX_UNIT_PX, summaryWordSize);
                        test.setIncludeFontPadding(false);
                        int lineHeight = test.getLineHeight();
                        if (containerInnerHeight >= lineHeight) {
                            int textHeight = containerInnerHeight;
                            int textX = gap;
                            int textY = containerHeight - gap - containerInnerHeight;
                            int textWidth = containerXHalf - gap * 2;

                            layout = new AbsoluteLayout.LayoutParams(textWidth, textHeight, textX, textY);
                            test.setText(getSummaryText());
                            test.setLineSpacing(summaryLineSpacing, 1.0f);
                            lineHeight = test.getLineHeight();
                            // Same line count rule as elsewhere: the trailing spacing is not
                            // needed after the last line, hence the added summaryLineSpacing.
                            int maxLine = (containerInnerHeight + summaryLineSpacing) / lineHeight;
                            test.setDisplayLines(maxLine);
                            addView(test, layout);
                        }

                    } else if (containerInnerHeight > imageMaxHeight) {
                        coverImage = createCoverImage();

                        int imageHeight = imageMaxHeight;
                        int imageWidth = imageMaxWidth;

                        int x = containerXHalf;
                        int y = containerHeight - gap - imageHeight;

                        // Full-width band above the bottom-anchored image, minus one spacing.
                        int testHeight = containerInnerHeight - imageMaxHeight - summaryLineSpacing;

                        AbsoluteLayout.LayoutParams layout = new AbsoluteLayout.LayoutParams(imageWidth, imageHeight, x, y);
                        addView(coverImage, layout);
                        loadCoverImage();

                        ComposeTextView test = new ComposeTextView(context);
                        test.setTextColor(summaryColor);
                        test.setTextSize(TypedValue.COMPLEX_UNIT_PX, summaryWordSize);
                        test.setIncludeFontPadding(false);
                        int lineHeight = test.getLineHeight();
                        // Too short for a line, so the summary is placed only beside the image and
                        // only if the image can hold one line.
                        if (testHeight < lineHeight) {
                            if (imageHeight >= lineHeight) {
                                int textHeight = imageHeight;
                                int textX = gap;
                                int textY = containerHeight - gap - imageHeight;
                                int textWidth = containerXHalf - gap * 2;

                                int maxLine;

                                layout = new AbsoluteLayout.LayoutParams(textWidth, textHeight, textX, textY);
                                test.setText(getSummaryText());
                                test.setLineSpacing(summaryLineSpacing, 1.0f);
                                lineHeight = test.getLineHeight();

                                maxLine = (textHeight + summaryLineSpacing) / lineHeight;
                                test.setDisplayLines(maxLine);
                                addView(test, layout);
                            }
                        } else {
                            // Full-width block first, then a continuation in the left column
                            // beside the image.
                            int textHeight = testHeight;
                            int textX = gap;
                            int textY = containerHeight - gap - containerInnerHeight;
                            int textWidth = containerWidth - gap * 2;

                            int maxLine;

                            layout = new AbsoluteLayout.LayoutParams(textWidth, textHeight, textX, textY);
                            test.setText(getSummaryText());
                            test.setLineSpacing(summaryLineSpacing, 1.0f);
                            lineHeight = test.getLineHeight();

                            maxLine = (textHeight + summaryLineSpacing) / lineHeight;
                            test.setDisplayLines(maxLine);
                            addView(test, layout);

                            textWidth = containerXHalf - gap * 2;
                            textX = gap;
                            // Continuation begins after the first block's whole lines and runs
                            // down to the bottom inset.
                            textY = textY + maxLine * lineHeight;

                            ComposeOtherTextView secondView = new ComposeOtherTextView(context);
                            test.setOverflowView(secondView);

                            secondView.setTextColor(summaryColor);
                            secondView.setTextSize(TypedValue.COMPLEX_UNIT_PX, summaryWordSize);
                            secondView.setIncludeFontPadding(false);
                            lineHeight = secondView.getLineHeight();
                            // The continuation is added only when the image column is at least one
                            // line tall.
                            if (imageMaxHeight >= lineHeight) {
                                secondView.setLineSpacing(summaryLineSpacing, 1.0f);
                                lineHeight = secondView.getLineHeight();

                                textHeight = containerHeight - gap - textY;
                                maxLine = (textHeight + summaryLineSpacing) / lineHeight;

                                layout = new AbsoluteLayout.LayoutParams(textWidth, textHeight, textX, textY);
                                secondView.setDisplayLines(maxLine);
                                addView(secondView, layout);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 右图左文溢出：图片按比例放在右半边上部，摘要先填满左半边，余下文字接到图片下方。
     */
    private void layoutImageRightSplitOverflow() {
        // Same column split as layoutImageRightSplit, but when there is room to spare the image is
        // pinned to the top of the free area and the text flows in an L shape: left column first,
        // then the space under the image. Requires hasValidSize().
        int containerWidth = config.width;
        int containerXHalf = containerWidth / 2;
        int containerHeight = config.height;
        int containerInnerHeight = containerHeight - gap * 2;

        int imageMaxWidth = containerWidth - containerXHalf - gap;
        int imageOriginalWidth = ArticleRecord.getWidth(cursor);
        int imageMaxHeight = ArticleRecord.getHeight(cursor) * imageMaxWidth / imageOriginalWidth;

        int titleHeight = addTitle(gap, gap, containerWidth - gap * 2, containerInnerHeight);
        if (titleHeight != -1) {
            containerInnerHeight -= titleHeight + titleGap;

            int fromheight = addFrom(
                    gap,
                    containerHeight - gap - containerInnerHeight,
                    containerWidth - gap * 2,
                    containerInnerHeight);

            if (fromheight != -1) {
                containerInnerHeight -= fromheight + gap;

                if (containerInnerHeight > 0) {
                    // Free area no taller than the scaled image: the image and the left-column
                    // summary both take the full free height.
                    if (containerInnerHeight <= imageMaxHeight) {
                        coverImage = createCoverImage();

                        int imageHeight = containerInnerHeight;
                        int imageWidth = imageMaxWidth;

                        int x = containerXHalf;
                        int y = containerHeight - gap - imageHeight;

                        AbsoluteLayout.LayoutParams layout = new AbsoluteLayout.LayoutParams(imageWidth, imageHeight, x, y);
                        addView(coverImage, layout);
                        loadCoverImage();

                        ComposeTextView test = new ComposeTextView(context);
                        test.setTextColor(summaryColor);
                        test.setTextSize(TypedValue.COMPLEX_UNIT_PX, summaryWordSize);
                        test.setIncludeFontPadding(false);
                        int lineHeight = test.getLineHeight();
                        if (containerInnerHeight >= lineHeight) {
                            int textHeight = containerInnerHeight;
                            int textX = gap;
                            int textY = containerHeight - gap - containerInnerHeight;
                            int textWidth = containerXHalf - gap * 2;

                            layout = new AbsoluteLayout.LayoutParams(textWidth, textHeight, textX, textY);
                            test.setText(getSummaryText());
                            test.setLineSpacing(summaryLineSpacing, 1.0f);
                            lineHeight = test.getLineHeight();
                            int maxLine = (containerInnerHeight + summaryLineSpacing) / lineHeight;
                            test.setDisplayLines(maxLine);
                            addView(test, layout);
                        }
                    } else if (containerInnerHeight > imageMaxHeight) {
                        coverImage = createCoverImage();

                        int imageHeight = imageMaxHeight;
                        int imageWidth = imageMaxWidth;

                        int x = containerXHalf;
                        // Unlike the other proportional layouts, the image is aligned to the top
                        // of the free area, leaving empty space below it in the right column.
                        int y = containerHeight - gap - containerInnerHeight;

                        AbsoluteLayout.LayoutParams layout = new AbsoluteLayout.LayoutParams(imageWidth, imageHeight, x, y);
                        addView(coverImage, layout);
                        loadCoverImage();

                        ComposeTextView test = new ComposeTextView(context);
                        test.setTextColor(summaryColor);
                        test.setTextSize(TypedValue.COMPLEX_UNIT_PX, summaryWordSize);
                        test.setIncludeFontPadding(false);
                        int lineHeight = test.getLineHeight();
                        if (containerInnerHeight >= lineHeight) {
                            // The left column takes the whole free height, not just the image
                            // height.
                            int textHeight = containerInnerHeight;
                            int textX = gap;
                            int textY = containerHeight - gap - containerInnerHeight;
                            int textWidth = containerXHalf - gap * 2;

                            layout = new AbsoluteLayout.LayoutParams(textWidth, textHeight, textX, textY);
                            test.setText(getSummaryText());
                            test.setLineSpacing(summaryLineSpacing, 1.0f);
                            lineHeight = test.getLineHeight();
                            int maxLine = (containerInnerHeight + summaryLineSpacing) / lineHeight;
                            test.setDisplayLines(maxLine);

                            addView(test, layout);

                            // What stays below the image after one gap; for free height 200, image
                            // 120 and gap 10 this leaves 70px.
                            containerInnerHeight -= imageMaxHeight + gap;

                            ComposeOtherTextView secondView = new ComposeOtherTextView(context);
                            test.setOverflowView(secondView);

                            secondView.setTextColor(summaryColor);
                            secondView.setTextSize(TypedValue.COMPLEX_UNIT_PX, summaryWordSize);
                            secondView.setIncludeFontPadding(false);
                            lineHeight = secondView.getLineHeight();
                            // The second view is added only if that 70px (or whatever remains)
                            // holds at least one line; it then sits bottom-anchored under the
                            // image with the image's width.
                            if (containerInnerHeight >= lineHeight) {
                                test.setOverflowView(secondView);

                                secondView.setLineSpacing(summaryLineSpacing, 1.0f);
                                lineHeight = secondView.getLineHeight();
                                maxLine = (containerInnerHeight + summaryLineSpacing) / lineHeight;

                                x = containerXHalf;
                                y = containerHeight - gap - containerInnerHeight;

                                layout = new AbsoluteLayout.LayoutParams(imageMaxWidth, containerInnerHeight, x, y);
                                secondView.setDisplayLines(maxLine);
                                addView(secondView, layout);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 上图下文：图片按比例放在上方，下方依次放标题、来源和摘要；图片占满或下方放不下标题时，标题叠在图片底部。
     */
    private void layoutImageAdaptive() {
        // Requires hasValidSize(). The image spans the full inner width with its scaled height,
        // and the result decides whether text goes below it or is laid over it.
        int containerWidth = config.width;
        int containerHeight = config.height;
        int containerInnerHeight = containerHeight - gap * 2;
        int containerInnerWidth = containerWidth - gap * 2;

        {
            int imageWidth = containerInnerWidth;
            int imageOriginalWidth = ArticleRecord.getWidth(cursor);
            int imageHeight = ArticleRecord.getHeight(cursor) * imageWidth / imageOriginalWidth;
            // A scaled image at least as tall as the inner area is clipped to it, leaving no room
            // below, so the title is laid over the image bottom and no source or summary is shown.
            if (imageHeight >= containerInnerHeight) {
                coverImage = createCoverImage();

                AbsoluteLayout.LayoutParams layout = new AbsoluteLayout.LayoutParams(containerInnerWidth, containerInnerHeight, gap, gap);
                addView(coverImage, layout);
                loadCoverImage();

                // set title
                TextView test = new TextView(context);
                test.setText(getTitleText());
                test.setBackgroundColor(titleBackgroundColor);
                test.setPadding(allImagePadding, allImageHalfPadding, allImagePadding, allImageHalfPadding);
                test.setTextColor(titleInImageColor);
                test.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleInImageWordSize);
                test.setIncludeFontPadding(false);
                // Strip height adds the top and bottom padding to the text line; a 24px line with
                // 5px half padding gives a 34px strip.
                int lineHeight = test.getLineHeight() + allImageHalfPadding * 2;
                if (containerInnerHeight >= lineHeight) {
                    int textHeight = lineHeight;
                    int textX = gap;
                    int textY = containerHeight - gap - textHeight;
                    int textWidth = containerWidth - gap * 2;

                    layout = new AbsoluteLayout.LayoutParams(textWidth, textHeight, textX, textY);
                    addView(test, layout);
                }
            } else if (imageHeight < containerInnerHeight) {
                coverImage = createCoverImage();

                AbsoluteLayout.LayoutParams layout = new AbsoluteLayout.LayoutParams(containerInnerWidth, imageHeight, gap, gap);
                addView(coverImage, layout);
                loadCoverImage();

                // Space under the image after one separating gap, measured from the bottom inset.
                int freeHeight = containerInnerHeight - imageHeight - gap;
                TextView test = new TextView(context);
                test.setText(getTitleText());
                test.setTextColor(titleColor);
                test.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleWordSize);
                test.setIncludeFontPadding(false);
                // This view is only a probe for the normal title size when there is space below;
                // addTitle creates the view that is actually shown.
                int lineHeight = test.getLineHeight();
                if (freeHeight >= lineHeight) {
                    int titleheight = addTitle(gap, containerHeight - gap - freeHeight, containerWidth - gap * 2, freeHeight);
                    if (titleheight != -1) {
                        freeHeight -= titleheight + titleGap;

                        int fromheight = addFrom(gap, containerHeight - gap - freeHeight, containerWidth - gap * 2, freeHeight);

                        if (fromheight != -1) {
                            freeHeight -= fromheight + gap;
                            addSummary(gap, containerHeight - gap - freeHeight, containerWidth - gap * 2, freeHeight);
                        }
                    }
                } else {
                    // No room for a title below, so the probe is resized to the in-image size and
                    // reused as the overlay strip, shown only if the image is at least one strip
                    // tall.
                    test.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleInImageWordSize);
                    lineHeight = test.getLineHeight();
                    lineHeight = lineHeight + allImageHalfPadding * 2;

                    if (imageHeight >= lineHeight) {
                        int textHeight = lineHeight;
                        int textX = gap;
                        // The title's bottom edge is set at the image's bottom, which is one gap
                        // above the top of the free area.
                        int textY = containerHeight - gap - freeHeight - gap - textHeight;
                        int textWidth = containerWidth - gap * 2;

                        test.setBackgroundColor(titleBackgroundColor);
                        test.setPadding(allImagePadding, allImageHalfPadding, allImagePadding, allImageHalfPadding);
                        test.setTextColor(titleInImageColor);
                        layout = new AbsoluteLayout.LayoutParams(textWidth, textHeight, textX, textY);
                        addView(test, layout);
                    }
                }
            }
        }
    }

    /**
     * 无图：标题、来源和摘要自上而下排列
     */
    private void layoutTextStack() {
        // Text-only tile: title, source and summary are chained top to bottom, each placed only if
        // the previous one fit.
        int containerHeight = config.height;
        int containerWidth = config.width;

        int containerInnerHeight = containerHeight - gap * 2;

        int titleheight = addTitle(gap, gap, containerWidth - gap * 2, containerInnerHeight);
        if (titleheight != -1) {
            containerInnerHeight -= titleheight + titleGap;

            int fromheight = addFrom(gap, containerHeight - gap - containerInnerHeight, containerWidth - gap * 2, containerInnerHeight);

            if (fromheight != -1) {
                containerInnerHeight -= fromheight + gap;
                // The summary takes all height left after the title, titleGap, source line and one
                // gap.
                addSummary(gap, containerHeight - gap - containerInnerHeight, containerWidth - gap * 2, containerInnerHeight);
            }
        }
    }

    /**
     * 无摘要：图片铺满，标题叠在图片底部
     */
    private void layoutTitleOverImage() {
        // The image fills the whole inner area regardless of its aspect ratio, so no stored size
        // is read.
        int containerWidth = config.width;
        int containerHeight = config.height;
        int containerInnerHeight = containerHeight - gap * 2;
        int containerInnerWidth = containerWidth - gap * 2;

        // set image
        coverImage = createCoverImage();

        AbsoluteLayout.LayoutParams layout = null;

        layout = new AbsoluteLayout.LayoutParams(containerInnerWidth, containerInnerHeight, gap, gap);
        addView(coverImage, layout);
        loadCoverImage();

        // set title
        TextView test = new TextView(context);
        test.setText(getTitleText());
        test.setBackgroundColor(titleBackgroundColor);
        test.setPadding(allImagePadding, allImageHalfPadding, allImagePadding, allImageHalfPadding);
        test.setTextColor(titleInImageColor);
        test.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleInImageWordSize);
        test.setIncludeFontPadding(false);
        // The overlay strip is one in-image text line plus top and bottom padding, bottom-aligned
        // inside the inset.
        int lineHeight = test.getLineHeight() + allImageHalfPadding * 2;
        // The strip is omitted when the tile is too short to hold it, leaving only the image.
        if (containerInnerHeight >= lineHeight) {
            int textHeight = lineHeight;
            int textX = gap;
            int textY = containerHeight - gap - textHeight;
            int textWidth = containerWidth - gap * 2;

            layout = new AbsoluteLayout.LayoutParams(textWidth, textHeight, textX, textY);
            addView(test, layout);
        }
    }

    /**
     * 右图左文：标题和来源横跨整行，图片占右半边，摘要放在左半边
     */
    private void layoutImageRightHalfTextLeft() {
        // Fallback used without a valid stored size: the image is stretched to the whole free
        // height of the right column, so no aspect ratio is needed.
        int containerWidth = config.width;
        int containerHeight = config.height;
        int containerXHalf = containerWidth / 2;
        int containerInnerHeight = containerHeight - gap * 2;

        int imageWidth = containerWidth - containerXHalf - gap;

        int titleheight = addTitle(gap, gap, containerWidth - gap * 2, containerInnerHeight);

        if (titleheight != -1) {

            containerInnerHeight -= titleheight + titleGap;

            int fromheight = addFrom(gap, containerHeight - gap - containerInnerHeight, containerWidth - gap * 2, containerInnerHeight);

            if (fromheight != -1) {
                containerInnerHeight -= fromheight + gap;

                // A title and source that consume all height leave no room, so neither image nor
                // summary is added.
                if (containerInnerHeight <= 0) {
                    return;
                } else {

                    // set image
                    coverImage = createCoverImage();

                    int imageHeight = containerInnerHeight;

                    int x = containerXHalf;
                    int y = containerHeight - gap - imageHeight;

                    AbsoluteLayout.LayoutParams layout = new AbsoluteLayout.LayoutParams(imageWidth, imageHeight, x, y);
                    addView(coverImage, layout);
                    loadCoverImage();

                    // set other view
                    addSummary(gap, containerHeight - gap - containerInnerHeight, containerXHalf - gap * 2, containerInnerHeight);
                }
            }
        }
    }

    /**
     * 左图右文：标题和来源横跨整行，图片占左半边，摘要放在右半边
     */
    private void layoutImageLeftSplit() {
        // Left-column counterpart of layoutImageRightHalfTextLeft, also independent of stored
        // image size.
        int containerWidth = config.width;
        int containerHeight = config.height;
        int containerXHalf = containerWidth / 2;
        int containerInnerHeight = containerHeight - gap * 2;

        // The left column is half the width minus one gap, and the summary starts one gap past the
        // midpoint.
        int imageWidth = containerXHalf - gap;

        int titleheight = addTitle(gap, gap, containerWidth - gap * 2, containerInnerHeight);

        if (titleheight != -1) {

            containerInnerHeight -= titleheight + titleGap;

            int fromheight = addFrom(gap, containerHeight - gap - containerInnerHeight, containerWidth - gap * 2, containerInnerHeight);

            if (fromheight != -1) {
                containerInnerHeight -= fromheight + gap;

                if (containerInnerHeight <= 0) {
                    return;
                } else {

                    // set image
                    coverImage = createCoverImage();

                    int imageHeight = containerInnerHeight;

                    int x = gap;
                    int y = containerHeight - gap - imageHeight;

                    AbsoluteLayout.LayoutParams layout = new AbsoluteLayout.LayoutParams(imageWidth, imageHeight, x, y);
                    addView(coverImage, layout);
                    loadCoverImage();

                    // set other view
                    addSummary(gap + containerXHalf, containerHeight - gap - containerInnerHeight, containerWidth - containerXHalf
                            - gap * 2, containerInnerHeight);
                }
            }
        }
    }

    /**
     * 图片居上：图片占上半部分，下方依次放标题、来源和摘要
     */
    private void layoutImageTopHalf() {
        // The image takes the top half minus one gap; with height 300 and gap 10 that is 140px,
        // and the text stack starts at 300 - 10 - 130 = 160.
        int containerWidth = config.width;
        int containerHeight = config.height;
        int containerYHalf = containerHeight / 2;
        int containerInnerHeight = containerHeight - gap * 2;

        // set image
        coverImage = createCoverImage();

        int imageX = gap;
        int imageY = gap;

        int imageWidth = containerWidth - gap * 2;
        int imageHeight = containerYHalf - gap;

        AbsoluteLayout.LayoutParams layout = new AbsoluteLayout.LayoutParams(imageWidth, imageHeight, imageX, imageY);

        // Added before any text check, so the image is shown even when no title line fits below
        // it.
        addView(coverImage, layout);

        loadCoverImage();

        containerInnerHeight -= imageHeight + gap;

        int titleheight = addTitle(gap, containerHeight - gap - containerInnerHeight, containerWidth - gap * 2, containerInnerHeight);

        if (titleheight != -1) {

            containerInnerHeight -= titleheight + titleGap;

            int fromheight = addFrom(gap, containerHeight - gap - containerInnerHeight, containerWidth - gap * 2, containerInnerHeight);

            if (fromheight != -1) {
                containerInnerHeight -= fromheight + gap;
                addSummary(gap, containerHeight - gap - containerInnerHeight, containerWidth - gap * 2, containerInnerHeight);
            }
        }
    }

    /**
     * 标题加入，返回标题高度，如果返回-1表示无效
     */
    private int addTitle(int x, int y, int width, int height) {
        // set title
        TextView test = new TextView(context);
        // Returns the height used, or -1 when height is below one title line; callers add titleGap
        // after a positive result.
        test.setText(getTitleText());
        test.setTextColor(titleColor);
        test.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleWordSize);
        test.setIncludeFontPadding(false);
        int lineHeight = test.getLineHeight();

        if (height < lineHeight) {
            lineHeight = -1;
        } else if (height >= lineHeight && height < lineHeight * 2 + titleGap) {
            int textHeight = lineHeight;
            AbsoluteLayout.LayoutParams layout = new AbsoluteLayout.LayoutParams(width, textHeight, x, y);
            addView(test, layout);
        } else {
            int textHeight;

            // 标题一行放得下时只占一行，否则占两行
            Paint paintText = new Paint();
            paintText.setTextSize(titleWordSize);
            String longest = getTitleText();
            int textSizeInImage = (int) paintText.measureText(longest);

            if (textSizeInImage <= width) {
                textHeight = lineHeight;
                AbsoluteLayout.LayoutParams layout = new AbsoluteLayout.LayoutParams(width, textHeight, x, y);
                addView(test, layout);
            } else {
                // Two lines plus spacing; with a 30px line and 3px gap this returns 63.
                lineHeight = lineHeight * 2 + titleGap;
                textHeight = lineHeight;
                AbsoluteLayout.LayoutParams layout = new AbsoluteLayout.LayoutParams(width, textHeight, x, y);
                test.setLineSpacing(titleGap, 1.0f);
                addView(test, layout);
            }
        }

        return lineHeight;
    }

    /**
     * 来源加入，返回来源高度，如果返回-1表示无效
     */
    private int addFrom(int x, int y, int width, int height) {
        // set author
        TextView test = new TextView(context);
        // Single-line source row; it is either placed at full line height or reported as -1
        // without being added.
        test.setText(getSourceText());
        test.setTextColor(fromColor);
        test.setTextSize(TypedValue.COMPLEX_UNIT_PX, fromWordSize);

        test.setIncludeFontPadding(false);
        int fromLineHeight = test.getLineHeight();
        if (height < fromLineHeight) {
            fromLineHeight = -1;
        } else {
            int fromHeight = fromLineHeight;
            AbsoluteLayout.LayoutParams layout = new AbsoluteLayout.LayoutParams(width, fromHeight, x, y);
            addView(test, layout);
        }

        return fromLineHeight;
    }

    /**
     * 摘要加入，返回摘要高度，如果返回-1表示无效
     */
    private int addSummary(int x, int y, int width, int height) {
        ComposeTextView summary = new ComposeTextView(context);
        summary.setTextColor(summaryColor);
        summary.setTextSize(TypedValue.COMPLEX_UNIT_PX, summaryWordSize);
        summary.setIncludeFontPadding(false);
        int lineHeight = summary.getLineHeight();
        // The returned value is the height given, not the height used, or -1 when not even one
        // summary line fits; the shown callers ignore it.
        if (height < lineHeight) {
            height = -1;
        } else {
            summary.setText(getSummaryText());
            summary.setLineSpacing(summaryLineSpacing, 1.0f);
            lineHeight = summary.getLineHeight();

            int textHeight = height;
            // Spacing is added before dividing because the last line needs no trailing spacing;
            // height 74, spacing 6 and lineHeight 26 give 3 lines.
            int maxLine = (height + summaryLineSpacing) / lineHeight;
            AbsoluteLayout.LayoutParams layout = new AbsoluteLayout.LayoutParams(width, textHeight, x, y);
            summary.setDisplayLines(maxLine);
            addView(summary, layout);
        }

        return height;
    }

    /**
     * Separators are added last so they are drawn above the content placed earlier.
     */
    private void addDividers() {
        int w = config.width;
        int h = config.height;

        // 右侧竖分割线
        if (config.type == 0 ||
                config.type == 4 ||
                config.type == 5 ||
                config.type == 6 ||
                config.type == 7 ||
                config.type == 11 ||
                config.type == 13) {

            Bitmap lineBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.list_line);
            // The bitmap's height is the line thickness; after rotating it 90 degrees that
            // thickness becomes the bar width at the tile's right edge.
            int barWidth = lineBitmap.getHeight();

            Matrix matrix = new Matrix();
            matrix.setRotate(90);
            // The drawable is decoded again for each tile and each bar.
            Bitmap rotatedBitmap = Bitmap.createBitmap(lineBitmap, 0, 0, lineBitmap.getWidth(), lineBitmap.getHeight(), matrix, true);

            ImageView bar = new ImageView(context);
            bar.setImageBitmap(rotatedBitmap);
            bar.setScaleType(ScaleType.FIT_XY);

            AbsoluteLayout.LayoutParams layout = new AbsoluteLayout.LayoutParams(barWidth, h, w - barWidth, 0);

            addView(bar, layout);
        }

        // 底部横分割线
        if (config.type == 1 ||
                config.type == 4 ||
                config.type == 5 ||
                config.type == 7 ||
                config.type == 8 ||
                config.type == 9 ||
                config.type == 14) {
            Bitmap lineBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.list_line);
            int barWidth = lineBitmap.getHeight();

            ImageView bar = new ImageView(context);
            bar.setImageBitmap(lineBitmap);
            bar.setScaleType(ScaleType.FIT_XY);

            // The unrotated bitmap is stretched across the full width, with its height as
            // thickness, at the bottom edge.
            AbsoluteLayout.LayoutParams layout = new AbsoluteLayout.LayoutParams(w, barWidth, 0, h - barWidth);

            addView(bar, layout);
        }

    }

    /**
     * The proportional layouts use this as a guard against dividing by a zero stored width.
     */
    private boolean hasValidSize() {
        boolean zeroWidth = ArticleRecord.getWidth(cursor) == 0;
        boolean zeroHeight = ArticleRecord.getHeight(cursor) == 0;

        return !(zeroWidth || zeroHeight);
    }

    private String getTitleText() {

        String title = ArticleRecord.getTitle(cursor);
        // A null title becomes an empty string, so text views and Paint.measureText always receive
        // a value.
        return title != null ? title : "";
    }

    private String getSummaryText() {

        String text = ArticleRecord.getContent(cursor);

        // Trimming makes a whitespace-only summary count as empty, which sends selected items to
        // layoutTitleOverImage.
        return text != null ? text.trim() : "";

    }

    private String getSourceText() {
        // Builds the source line from the optional date and author: date only gives the formatted
        // date; author only gives the source label, ':' and the author; both give the date, two
        // spaces, then the labelled author; neither gives an empty string.
        String time = null;
        Date mood = ArticleRecord.getTime(cursor);
        if (mood != null) {
            time = CommonUtil.formatDateTime(mood ,context);
        }

        String author = ArticleRecord.getAuthor(cursor);
        if (time != null && author == null) {
            // nothing
        } else if (time == null && author != null) {
            time = context.getString(R.string.source) + ":" + author;
        } else if (time != null && author != null) {
            time = time + "  " + context.getString(R.string.source) + ":" + author;
        } else {
            time = "";
        }

        return time;
    }

    /**
     * 创建显示图片的控件
     */
    private ImageView createCoverImage() {

        // Shows a loading drawable until the requested image arrives; FIT_XY lets every layout
        // stretch the image to whatever box it assigns.
        ImageView view = new ImageView(context);
        view.setImageResource(R.drawable.image_loading_bj);
        view.setScaleType(ScaleType.FIT_XY);
        return view;
    }

    /**
     * 加载图片封面
     */
    private void loadCoverImage() {
        // Reads the coverImage field, so each layout routine must assign it with createCoverImage
        // before calling this; an empty or null URL leaves the loading drawable in place.
        String url = ArticleRecord.getImageUrl(this.cursor);
        if (!TextUtils.isEmpty(url)) {
            // A fresh object per request: it is stored as the view's tag and also passed as the
            // first argument of the load call, linking the view to the request by identity.
            StringBuilder token = new StringBuilder();
            this.coverImage.setTag(token);

            // -1 for both dimensions is passed instead of the stored article size.
            int originalWidth = -1;
            int originalHeight = -1;
            int flags = 1;

            ImageLoader.getInstance().loadImageWithFlags(token, 0,
                        url, imageCallback, originalWidth, originalHeight,
                        flags, 0);
        }
    }


    /** Shows or clears the selected state of the compose_selector background. */
    public void setHighlight(boolean highlight) {
        // The compose_selector background set in layoutContent can change with this selected
        // state.
        setSelected(highlight);
    }

    public void setClickListener(ComposeClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Only stores the flag; the shown code does not read it.
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public void onClick(View v) {
        // Clicks before a listener is set are dropped; otherwise the item this tile was built from
        // is forwarded.
        if (this.clickListener != null) {
            this.clickListener.onComposeClick(item);
        }
    }
}
