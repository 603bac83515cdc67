/*
 * Builds and draws the pages of an image-based book on an Android canvas, using three page slots:
 * current, next and previous. Chapters are read from book entries and laid out in one of two ways:
 * an index-0 chapter becomes a single image page, and any other chapter becomes text paragraphs
 * plus two drawn buttons. Finished layouts are cached by name through soft references, and
 * neighbouring chapters are preloaded by CartoonLoadTask workers tracked in loaderMap. openBook,
 * goToBookMark and gotoReadableChapter fill currentSlot and copy it into the other slots. Touch
 * and zoom setters only store values, and the next drawPage applies them to touchMatrix. Reading
 * progress and bookmarks go through BookStore, keyed by account and book id.
 */
package com.netease.pris.reader.page;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.netease.pris.transaction.RequestManager;
import com.netease.logging.Logger;
import com.netease.pris.epub.parse.BookContent;
import com.netease.pris.epub.parse.LinkUtils;
import com.netease.pris.reader.io.file.BookEntry;
import com.netease.pris.stat.StatTracker;
import com.netease.pris.storage.BookStore;
import com.netease.pris.util.FileUtils;
import com.netease.pris.util.StringUtils;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CartoonPageFactory {
    private static final String TAG = "CartoonPageFactory";
    // --- attributes ---
    private PageInfo currentSlot;
    /**
     * After a slot is filled, this is a copy of currentSlot; drawNext sees the overlap and fills
     * it from the start of the next chapter.
     */
    private PageInfo nextSlot;
    private PageInfo prevSlot;
    /**
     * Fit-to-page transform, rebuilt on every draw at scale 1. touchMatrix starts from it and then
     * collects pan and zoom.
     */
    private Matrix pageMatrix;
    private Matrix touchMatrix;
    /**
     * Screen bounds of the current slot's image, recomputed from touchMatrix after each draw. Pan
     * clamping and isInPageRect read it.
     */
    private RectF pageRect;
    /**
     * Zoom pivot for the pending scaleDelta. Each draw at scale 1 resets it to the page centre.
     */
    private PointF scaleCenter;
    /**
     * Last touch point already applied to touchMatrix. drawPage copies movePoint into it, so each
     * draw pans only by the new movement.
     */
    private PointF downPoint;
    private PointF movePoint;
    /**
     * Hit areas set by drawChoiceButtons on the last text-page draw and read by the isOn* tests.
     */
    private RectF firstButtonRect;
    private RectF secondButtonRect;
    private boolean secondHighlighted;

    /**
     * Pending zoom factor from scale(). The next image draw applies it once and sets it back to 0.
     */
    private float scaleDelta;
    
    /**
     * Chapter name to SoftReference of TextLayout. Entries can be cleared under memory
     * pressure, so lookups may return null.
     */
    private HashMap chapterCache;
    /**
     * Maps each idref with a started async load to its task, so getChapter starts at most one
     * worker per idref until the entry is removed.
     */
    HashMap loaderMap;
    
    // --- parameters ---
    private float pageWidth;
    private float pageHeight;
    private float lineSpacing;
    private float fontSize;
    /**
     * Set as a side effect of applyTextStyle, so it always reflects the paragraph state measured
     * last.
     */
    private float lineHeight;
    private boolean nightMode;
    /**
     * Cumulative zoom factor. scale() keeps it between 0.5 and 3, and exactly 1 selects the
     * fit-to-page path in drawPage.
     */
    private float scale;
    
    // --- resources ---
    private Drawable normalBackground;
    private Drawable highlightBackground;
    private Context context;
    private String footerLeft;
    private String footerCenter;
    private String footerRight;
    private int infoColor;
    private String title;
    private String subtitle;
    
    private int backgroundColor;
    private int textColor;
    /**
     * textPaint is used for drawing and measurePaint for layout, so measuring during layout leaves
     * the drawing size and typeface untouched.
     */
    private Paint textPaint;
    private Paint measurePaint;
    
    private static CartoonPageFactory instance = null;
    
    /**
     * Width and height are in pixels. Font size, spacing, colours, strings and drawables stay
     * unset until their setters run, and drawChoiceButtons draws the background drawables, so both
     * must be set before a text page is drawn.
     */
    public CartoonPageFactory(Context context, int width, int height) {
        // Each construction replaces the shared instance returned by getInstance.
        CartoonPageFactory.instance = this;
        this.context = context;
        this.pageWidth = width;
        this.pageHeight = height;
        currentSlot = new PageInfo();
        nextSlot = new PageInfo();
        prevSlot = new PageInfo();
        pageMatrix = new Matrix();
        touchMatrix = new Matrix();
        scaleDelta = 0;
        scale = 1.0f;
        pageRect = new RectF();
        scaleCenter = new PointF();
        downPoint = new PointF();
        movePoint = new PointF();
        normalBackground = null;
        highlightBackground = null;
        firstButtonRect = new RectF();
        secondButtonRect = new RectF();
        nightMode = false;
        secondHighlighted = false;
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        measurePaint = new Paint();
        measurePaint.setAntiAlias(true);
        chapterCache = new HashMap();
        loaderMap = new HashMap();
    }
    
    /**
     * Sets measurePaint's size and typeface for a paragraph state, then derives lineHeight from
     * its font metrics. State 31 adds 4 to fontSize and states 32 to 36 add 2, both in bold.
     * States 0 and 15 reset the typeface to the default, and any other state keeps the typeface
     * set last. Example: fontSize 20 with state 33 gives 22.
     */
    private float applyTextStyle(byte state) {
        float textSize = fontSize;
        switch (state) {
        case 31:
            textSize += 4;
            measurePaint.setTypeface(Typeface.DEFAULT_BOLD);
            break;
            
        case 32:
        case 33:
        case 34:
        case 35:
        case 36:
            textSize += 2;
            measurePaint.setTypeface(Typeface.DEFAULT_BOLD);
            break;
            
        case 0:
        case 15:
            measurePaint.setTypeface(Typeface.DEFAULT);
            break;
            
        default:
            break;
        }
        measurePaint.setTextSize(textSize);
        Paint.FontMetrics metrics = measurePaint.getFontMetrics();
        // Ascent is negative, so descent minus ascent adds both extents into one line height.
        lineHeight = metrics.descent - metrics.ascent;
        return textSize;
    }
        
    /**
     * Decodes an image in two passes, first reading bounds only and then decoding with a sample
     * size that fits the target box. It makes up to three attempts after OutOfMemoryError. Any
     * other exception returns null at once, and three memory failures also end in null.
     */
    private Bitmap loadBitmap(String idref, float width, float height) {
        Bitmap bitmap = null;
        BitmapFactory.Options ops = null;
        InputStream is = null;
        int retry = 0;
        while (retry < 3) {
            retry++;
            try {
                BookEntry entry = BookEntry.fromPath(idref);
                is = entry.openStream();
                ops = new BitmapFactory.Options();
                // A bounds-only decode returns no pixels and fills only outWidth and outHeight.
                ops.inJustDecodeBounds = true;
                bitmap = BitmapFactory.decodeStream(is, null, ops);
                // The first pass consumes the stream, so the entry is opened again for the real
                // decode.
                is.close();
                ops.inJustDecodeBounds = false;
                float scaleX = ops.outWidth / width;
                float scaleY = ops.outHeight / height;
                // The larger ratio wins. Example: a 2000x3000 image into a 1000x1000 box gives
                // ratios 2 and 3, so the sample size is 3. An image smaller than about half the
                // box rounds to 0, which is raised to 1.
                ops.inSampleSize = Math.round(scaleX > scaleY ? scaleX : scaleY);
                if (ops.inSampleSize < 1) {
                    ops.inSampleSize = 1;
                }
                is = entry.openStream();
                bitmap = BitmapFactory.decodeStream(is, null, ops);
                return bitmap;
            } catch (OutOfMemoryError e) {
                Logger.error(TAG, "loadBitmap load bitmap error = " + e.getMessage());
                if (bitmap != null) {
                    bitmap.recycle();
                    bitmap = null;
                }
                ops.requestCancelDecode();
                // Asks for a collection and waits 100 ms before the loop retries the decode.
                System.gc();
                try {
                    Thread.sleep(100);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            } catch (Exception e) {
                Logger.error(TAG, "loadBitmap load bitmap error = " + e.getMessage());
                if (bitmap != null) {
                    bitmap.recycle();
                    bitmap = null;
                }
                return bitmap;
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (Exception e) {
                }
            }
        }
        return bitmap;
    }
    
    /**
     * Finds the chapter file through its prefixed href. If that is missing, it looks for a
     * container file named after idref and unlocks it with a token from the catalog item. In that
     * case the chapter counts only when a child path ends with the entry's href. A found chapter
     * becomes one page whose chapter name is the entry href, and drawPage later decodes the image
     * from that path. A missing chapter gets a placeholder only when isRequired is set.
     */
    private TextLayout loadChapter(String idref, boolean isRequired) {
        TextLayout chapter = null;
        try {
            BookEntry entry;
            String prefix = BookModel.getInstance().getPrefixedHref(idref);
            entry = BookEntry.fromPath(prefix);
            boolean exists = entry.exists();
            if (!exists) {
                entry = BookEntry.fromPath(BookModel.getInstance().getPathPrefix() + idref + ".prisbookcontainer");
                exists = entry.exists();
                if (exists) {
                    com.netease.pris.reader.page.ChapterInfo info = BookStore.queryCatalogItem(context, RequestManager.getInstance()
                            .getUserAccountOrDefault(), BookModel.getInstance().getBookId(), idref);
                    String token = null;
                    // The token is decrypted only when the catalog item has both encoded parts,
                    // otherwise the container gets a null key.
                    if (info != null && info.encodedId != null && info.encodedKey != null) {
                        token = BookStore.decryptId(info.encodedId, BookModel.getInstance().getBookId(), info.encodedKey);
                    }
                    entry.setKey(token);
                    String matchedHref = BookModel.getInstance().getHrefFor(idref);
                    List list = entry.listChildren();
                    // the chapter only counts as found when a child of the container matches
                    exists = false;
                    for (Object element : list) {
                        entry = (BookEntry) element;
                        if (entry.getPath().endsWith(matchedHref)) {
                            exists = true;
                            break;
                        }
                    }
                }
            }
            if (exists) {
                // Opening the stream makes an unreadable entry throw into the catch, which leaves
                // chapter null.
                InputStream in = entry.openStream();
                in.close();
                chapter = new TextLayout();
                TextPage page = new TextPage(null);
                page.setChapterName(entry.getHref());
                chapter.addParagraph(page);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On a failed load the caller gets a placeholder only when it requires one, so searches
        // with isRequired false can skip such chapters.
        if (chapter == null && isRequired) {
            chapter = createEmptyChapter(idref);
        }
        if (chapter != null) {
            chapter.setName(idref);
            // The offset is the entry's position in the book, which getProgress also relies on.
            chapter.setOffset(BookModel.getInstance().indexOfEntry(idref));
        }
        return chapter;
    }
    
    /**
     * Returns the cached layout unless reload is set. On a miss, the async path starts a
     * CartoonLoadTask once per idref and returns null. The sync path loads with a placeholder
     * fallback, lays out, caches, and clears any loader record. Example: two async calls for an
     * uncached idref start one task and both return null.
     */
    private TextLayout getChapter(String idref, boolean reload, boolean async) {
        TextLayout chapter = null;
        if (!reload) {
            chapter = getCachedChapter(idref);
        }
        if (chapter == null) {
            try {
                CartoonLoadTask worker;
                if (async) {
                    if (!loaderMap.containsKey(idref)) {
                        worker = new CartoonLoadTask(this);
                        worker.execute(new String[] { idref });
                        loaderMap.put(idref, worker);
                    }
                } else if (BookModel.getInstance().getPrefixedHref(idref) != null) {
                    chapter = loadChapter(idref, true);
                    layoutChapter(chapter);
                    cacheChapter(chapter);
                    // Dropping the record lets a later async request for this idref start a new
                    // worker.
                    loaderMap.remove(idref);
                }
            } catch (Exception e) {
                Logger.error(TAG, "loadChapter idref = " + idref + " error : " + e.getMessage());
                chapter = null;
            }
        }
        return chapter;
    }
    
    /**
     * Returns the most recently constructed factory, or null before any construction and after
     * release.
     */
    public static CartoonPageFactory getInstance() {
        return instance;
    }

    /**
     * Draws one slot, using currentSlot when pageInfo is null. The background is painted before
     * the validity check, so an empty slot shows a blank page. Index-0 chapters are drawn as an
     * image with pan and zoom; every other chapter goes to drawChoiceButtons.
     */
    private void drawPage(Canvas canvas, PageInfo pageInfo) {
        if (canvas == null) {
            return;
        }
        if (pageInfo == null) {
            pageInfo = currentSlot;
        }
        canvas.drawColor(backgroundColor);
        if (!pageInfo.isValid()) {
            return;
        }
        TextLayout chapter = pageInfo.layout;
        if (chapter == null) {
            return;
        }
        if (chapter.getIndex() == 0) {
            TextPage picPage = chapter.getParagraph(0);
            Bitmap bitmap = picPage.getBitmap();
            // The decoded bitmap is kept on the page and decoded again at page size only when it
            // is missing or recycled.
            if ((bitmap == null) || (bitmap.isRecycled())) {
                bitmap = loadBitmap(picPage.getChapterName(), pageWidth, pageHeight);
                if (bitmap != null) {
                    picPage.setBitmap(bitmap);
                }
            }
            if (bitmap == null) {
                return;
            }
            // At scale 1 the image is fitted by its tighter side and centred. Example: a 540x1200
            // bitmap on a 1080x1920 page gives ratios 2 and 1.6. It scales by 1.6 to 864 wide, so
            // x = (1080 - 864) / 2 = 108.
            if (scale == 1.0f) {
                pageMatrix.reset();
                float scaleX = pageWidth / bitmap.getWidth();
                float scaleY = pageHeight / bitmap.getHeight();
                float x = 0;
                float y = 0;
                if (scaleX < scaleY) {
                    pageMatrix.postScale(scaleX, scaleX);
                    y = (pageHeight - scaleX * bitmap.getHeight()) / 2;
                } else {
                    pageMatrix.postScale(scaleY, scaleY);
                    x = (pageWidth - scaleY * bitmap.getWidth()) / 2;
                }
                pageMatrix.postTranslate(x, y);
                canvas.drawBitmap(bitmap, pageMatrix, null);
                // Zoomed views start from the fitted transform, pivoting on the page centre until
                // setScaleCenter changes it.
                touchMatrix.set(pageMatrix);
                scaleCenter.set(pageWidth / 2, pageHeight / 2);
            } else {
                // A change in touch point since the last draw means a pan; otherwise any pending
                // zoom is applied.
                if (!downPoint.equals(movePoint.x, movePoint.y)) {
                    float detalX = movePoint.x - downPoint.x;
                    float detalY = movePoint.y - downPoint.y;
                    float deltaX = 0;
                    // A drag to the left may only pull the right edge back to the page edge.
                    // Example: page width 1080, right edge 1300, drag -300 is limited to -220. It
                    // does not move at all when the image already ends inside the page.
                    if (detalX < 0) {
                        if (pageWidth >= pageRect.right) {
                            deltaX = 0;
                        } else if (detalX < pageWidth - pageRect.right) {
                            deltaX = pageWidth - pageRect.right;
                        } else {
                            deltaX = detalX;
                        }
                    } else {
                        // A drag to the right may only bring the left edge to 0, and does nothing
                        // when the image already starts at or right of 0.
                        if (pageRect.left >= 0) {
                            deltaX = 0;
                        } else if (detalX > 0 - pageRect.left) {
                            deltaX = 0 - pageRect.left;
                        } else {
                            deltaX = detalX;
                        }
                    }
                    float deltaY = 0;
                    // The same clamping is applied vertically, against the top and bottom edges.
                    if (detalY < 0) {
                        if (pageHeight >= pageRect.bottom) {
                            deltaY = 0;
                        } else if (detalY < pageHeight - pageRect.bottom) {
                            deltaY = pageHeight - pageRect.bottom;
                        } else {
                            deltaY = detalY;
                        }
                    } else {
                        if (pageRect.top >= 0) {
                            deltaY = 0;
                        } else if (detalY > 0 - pageRect.top) {
                            deltaY = 0 - pageRect.top;
                        } else {
                            deltaY = detalY;
                        }
                    }
                    touchMatrix.postTranslate(deltaX, deltaY);
                    canvas.drawBitmap(bitmap, touchMatrix, null);
                } else {
                    if (scaleDelta != 0) {
                        touchMatrix.postScale(scaleDelta, scaleDelta, scaleCenter.x, scaleCenter.y);
                    }
                    canvas.drawBitmap(bitmap, touchMatrix, null);
                }
                // Both inputs are consumed here, so the next draw without new input redraws the
                // same view.
                scaleDelta = 0;
                downPoint.set(movePoint.x, movePoint.y);
            }
            // Only the current slot updates pageRect, so drawing a neighbour does not move the hit
            // area. Index 0 holds the x scale and indexes 2 and 5 hold the translation. The x
            // scale also serves for height, since only equal x and y scales are applied.
            if (pageInfo == currentSlot) {
                float[] values = new float[9];
                touchMatrix.getValues(values);
                pageRect.left = values[2];
                pageRect.top = values[5];
                pageRect.right = pageRect.left + values[0] * bitmap.getWidth();
                pageRect.bottom = pageRect.top + values[0] * bitmap.getHeight();
            }
        } else {
            drawChoiceButtons(canvas, pageInfo);
        }
    }

    /**
     * An image chapter gets a single line sized by measureBitmap. In a text chapter, each
     * paragraph of a known state is broken greedily into lines within the page width minus two
     * 16dp margins. Each line's height is lineHeight plus lineSpacing. All lines get the same left
     * and top; vertical placement is worked out later in drawChoiceButtons.
     */
    private void layoutChapter(TextLayout chapter) {
        if (chapter.getIndex() == 0) {
            if (chapter.getParagraphCount() > 0) {
                TextPage body = chapter.getParagraph(0);
                body.clearLines();
                LineBox line = measureBitmap(body.getChapterName(), pageWidth, pageHeight);
                line.paragraph = body.index;
                body.addLine(line);
            }
        } else {
            float horizontalMargin = StringUtils.dipToPx(context, 16);
            float verticalMargin = StringUtils.dipToPx(context, 42);
            float width = pageWidth - 2 * horizontalMargin;
            for (int i = 0; i < chapter.getParagraphCount(); i++) {
                TextPage body = chapter.getParagraph(i);
                body.clearLines();
                // Sets measurePaint and lineHeight for this paragraph's state before its widths
                // are measured.
                applyTextStyle(body.getState());
                switch (body.getState()) {
                case 0:
                case 15:
                case 31:
                case 32:
                case 33:
                case 34:
                case 35:
                case 36:
                    if ((body.getText() != null) && (body.getText().length() > 0)) {
                        float left = horizontalMargin;
                        float top = verticalMargin;
                        float[] widths = new float[body.getText().length()];
                        measurePaint.getTextWidths(body.getText(), widths);
                        float sumWidth = 0;
                        int lline = 0;
                        for(int j = 0; j < widths.length; j++) {
                            if (sumWidth + widths[j] > width) {
                                LineBox line = new LineBox(lline, j - 1, i, left, top, sumWidth, lineHeight + lineSpacing);
                                // The first line of each paragraph is marked selected.
                                if (lline == 0) {
                                    line.setSelected(true);
                                }
                                body.addLine(line);
                                lline = j;
                                sumWidth = widths[j];
                            } else {
                                sumWidth += widths[j];
                            }
                        }
                        if (sumWidth > 0) {
                            LineBox line = new LineBox(lline, widths.length - 1, i, left, top, sumWidth, lineHeight + lineSpacing);
                            if (lline == 0) {
                                line.setSelected(true);
                            }
                            body.addLine(line);
                        }
                    } else {
                        // Empty or null text still gets one zero-width line, so the paragraph
                        // keeps a span.
                        LineBox line = new LineBox(0, 0, i, horizontalMargin, verticalMargin, 0, lineHeight
                                + lineSpacing);
                        body.addLine(line);
                    }
                    break;
                // Paragraphs in any other state get no lines and take no space on the page.
                default:
                    break;
                }
            }
        }
    }
    
    /**
     * Replaces the whole cache with the given chapters; a null list just empties it.
     */
    private void cacheChapters(List chapters) {
        chapterCache.clear();
        if (chapters != null) {
            for (Object element : chapters) {
                TextLayout chapter = (TextLayout) element;
                cacheChapter(chapter);
            }
        }
    }
    
    /**
     * Plain-line means layoutType 1 with any sourceType other than 2.
     */
    private boolean isPlainLine(com.netease.pris.epub.parse.ChapterInfo chapterInfo) {
        return chapterInfo.layoutType == 1 && chapterInfo.sourceType != 2;
    }
    
    /**
     * Same size and typeface rules as applyTextStyle, but applied to the drawing paint and without
     * touching lineHeight.
     */
    private float applyPaintStyle(byte state) {
        float textSize = fontSize;
        switch (state) {
        case 31:
            textSize += 4;
            textPaint.setTypeface(Typeface.DEFAULT_BOLD);
            break;
            
        case 32:
        case 33:
        case 34:
        case 35:
        case 36:
            textSize += 2;
            textPaint.setTypeface(Typeface.DEFAULT_BOLD);
            break;
            
        case 0:
        case 15:
            textPaint.setTypeface(Typeface.DEFAULT);
            break;
            
        default:
            break;
        }
        textPaint.setTextSize(textSize);
        return textSize;
    }

    /**
     * Reads only the image bounds and returns a line with the size the image would have on the
     * page. An image larger than the page in either direction is shrunk to fit with its aspect
     * kept, and a smaller one keeps its natural size. Example: 2000x1000 into 1000x1000 gives
     * 1000x500. Any failure yields a full-width line of zero height.
     */
    private LineBox measureBitmap(String idref, float width, float height) {
        LineBox line = null;
        try {
            BitmapFactory.Options ops = new BitmapFactory.Options();
            BookEntry entry = BookEntry.fromPath(idref);
            InputStream is = entry.openStream();
            ops.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(is, null, ops);
            is.close();
            // scale page and image to the same scale
            float deltaX = ops.outWidth / width;
            float deltaY = ops.outHeight / height;
            float x = ops.outWidth;
            float y = ops.outHeight;
            if (deltaX > 1.0f || deltaY > 1.0f) {
                // image can't be rendered into page directly, scale down image
                if (deltaX > deltaY) {
                    x = width;
                    y /= deltaX;
                } else {
                    x /= deltaY;
                    y = height;
                }
            }
            line = new LineBox(0, 0, 0, 0, 0, x, y);
        } catch (Exception e) {
            Logger.error(TAG, "layoutBitmap load bitmap error = " + e.getMessage());
            line = null;
        }
        if (line == null) {
            line = new LineBox(0, 0, 0, 0, 0, width, 0);
        }
        return line;
    }

    /**
     * Draws a text page from its spans. Title lines (state 31) are centred from 42dp down, and
     * body lines (state 0) from 199dp down; each baseline moves down by the line's height before
     * drawing. The last two spans become the labels of two buttons on one row below the body. At
     * least four spans are required.
     */
    private void drawChoiceButtons(Canvas canvas, PageInfo pageInfo) {
        List spans = pageInfo.getSpans();
        float titleY = StringUtils.dipToPx(context, 42);
        float y = StringUtils.dipToPx(context, 199);
        float btnHeight = StringUtils.dipToPx(context, 14);
        float vSpace = StringUtils.dipToPx(context, 4);
        float hSpace = StringUtils.dipToPx(context, 40);
        float turnsHSpace = StringUtils.dipToPx(context, 20);
        float tailHSpace = StringUtils.dipToPx(context, 30);
        float sideSpace = StringUtils.dipToPx(context, 90);
        float btnVSpace = StringUtils.dipToPx(context, 48);
        int i = 0;
        // When the last body line holds one character (end equal to start, ends inclusive), it
        // takes one character from the line before. The change is stored in the spans, so later
        // draws no longer match.
        LineBox line = (LineBox) spans.get(spans.size() - 3);
        if (line.endPos - line.startPos == 0) {
            line.startPos--;
            line = (LineBox) spans.get(spans.size() - 4);
            line.endPos--;
        }
        // The loop stops before the two label spans, leaving i at the first label.
        for (i = 0; i < spans.size() - 2; i++) {
            line = (LineBox) spans.get(i);
            TextPage body = pageInfo.layout.getParagraph(line.paragraph);
            applyPaintStyle(body.getState());
            textPaint.setTextAlign(Paint.Align.CENTER);
            if (body.getState() == 31) {
                titleY += line.height;
                if ((body.getText() != null) && (body.getText().length() > 0)) {
                    // endPos is inclusive, hence the +1 for drawText's exclusive end.
                    canvas.drawText(body.getText(), line.startPos, line.endPos + 1, pageWidth / 2, titleY, textPaint);
                }
            } else if (body.getState() == 0) {
                y += line.height;
                canvas.drawText(body.getText(), line.startPos, line.endPos + 1, pageWidth / 2, y, textPaint);
            }
        }
        // The labels use infoColor at 14dp. Their widths are measured here and written back onto
        // their spans.
        textPaint.setColor(infoColor);
        textPaint.setTextSize(StringUtils.dipToPx(context, 14));
        line = (LineBox) spans.get(i);
        TextPage body1 = pageInfo.layout.getParagraph(line.paragraph);
        line.width = textPaint.measureText(body1.getText());
        line.height = textPaint.getTextSize();
        LineBox line2 = (LineBox) spans.get(i + 1);
        TextPage body2 = pageInfo.layout.getParagraph(line2.paragraph);
        line2.width = textPaint.measureText(body2.getText());
        line2.height = textPaint.getTextSize();
        y += btnVSpace;
        float top = y;
        float bottom = (top + line.height) + btnHeight;
        // The two buttons plus gaps are exactly 90dp wider than both labels: 40dp padding, a 20dp
        // gap and 30dp padding. Subtracting sideSpace therefore centres the pair on the page.
        float left = (pageWidth - line.width - line2.width - sideSpace) / 2;
        float right = (left + line.width) + hSpace;
        firstButtonRect.set(left, top, right, bottom);
        // The label baseline is the button's vertical middle plus 4dp.
        float cy = top + ((bottom - top) / 2) + vSpace;
        // The first button uses the highlight drawable in night mode; the second uses it when
        // secondHighlighted is set.
        Drawable background = nightMode ? highlightBackground : normalBackground;
        background.setBounds((int) firstButtonRect.left, (int) firstButtonRect.top, (int) firstButtonRect.right,
                (int) firstButtonRect.bottom);
        background.draw(canvas);
        canvas.drawText(body1.getText(), (left + right) / 2, cy, textPaint);
        left = right + turnsHSpace;
        right = left + line2.width + tailHSpace;
        secondButtonRect.set(left, top, right, bottom);
        background = secondHighlighted ? highlightBackground : normalBackground;
        background.setBounds((int) secondButtonRect.left, (int) secondButtonRect.top, (int) secondButtonRect.right,
                (int) secondButtonRect.bottom);
        background.draw(canvas);
        canvas.drawText(body2.getText(), (left + right) / 2, cy, textPaint);
        // Restores colour and alignment so later drawing with textPaint starts from the plain text
        // style.
        textPaint.setColor(textColor);
        textPaint.setTextAlign(Paint.Align.LEFT);
    }   
    
    private void cacheChapter(TextLayout chapter) {
        if (chapter == null) {
            return;
        }
        // Keyed by chapter name, which is the idref set in loadChapter. Under memory pressure the
        // layout can be reclaimed, and the entry then reads as a miss.
        chapterCache.put(chapter.getName(), new SoftReference(chapter));
    }
    
    /**
     * Only the maps are cleared here; no started task is cancelled.
     */
    private void clearCaches() {
        chapterCache.clear();
        loaderMap.clear();
    }

    /**
     * Builds a placeholder of four paragraphs: the entry title in state 31, a text paragraph, a
     * state-15 paragraph, and the subtitle in state 15. The last two give drawChoiceButtons its
     * two button labels. Index 1 (footerRight and footerCenter) is chosen for plain-line chapters
     * without a saved state-2, mode-1 record. Every other case gets index 2, with title and
     * footerLeft.
     */
    private TextLayout createEmptyChapter(String href) {
        TextLayout chapter = new TextLayout();
        TextPage body;
        body = new TextPage(BookModel.getInstance().getEntryTitle(href));
        body.setState((byte) 31);
        chapter.addParagraph(body);
        // Only then is the catalog consulted, and its sourceType is copied onto the book's chapter
        // entry before the plain-line test.
        if (BookModel.getInstance().isHasPrevious()) {
            com.netease.pris.epub.parse.ChapterInfo chapterInfo = BookModel.getInstance().findEntry(href);
            com.netease.pris.reader.page.ChapterInfo info = BookStore.queryCatalogItem(context, RequestManager.getInstance().getUserAccountOrDefault(), BookModel.getInstance()
                    .getBookId(), href);
            if (info != null) {
                chapterInfo.sourceType = info.sourceType;
            }
            ReadingProgress progress = BookStore.getBookRecord(context, RequestManager.getInstance().getUserAccountOrDefault(),
                    BookModel.getInstance().getBookId());
            // With no saved record the plain-line test alone decides. A record blocks it only when
            // its state is 2 and its mode is 1.
            boolean isPlainText = isPlainLine(chapterInfo)
                    && (progress == null || progress.state != 2 || progress.mode != 1);
            if (isPlainText) {
                chapter.setIndex(1);
                body = new TextPage(footerRight);
                chapter.addParagraph(body);
                body = new TextPage(footerCenter);
                body.setState((byte) 15);
                chapter.addParagraph(body);
            } else {
                chapter.setIndex(2);
                body = new TextPage(title);
                chapter.addParagraph(body);
                body = new TextPage(footerLeft);
                body.setState((byte) 15);
                chapter.addParagraph(body);
            }
        } else {
            chapter.setIndex(2);
            body = new TextPage(title);
            chapter.addParagraph(body);
            body = new TextPage(footerLeft);
            body.setState((byte) 15);
            chapter.addParagraph(body);
        }
        body = new TextPage(subtitle);
        body.setState((byte) 15);
        chapter.addParagraph(body);
        return chapter;
    }
    
    /**
     * A null idref, an absent entry and a reclaimed reference all return null.
     */
    private TextLayout getCachedChapter(String idref) {
        if (idref == null) {
            return null;
        }
        SoftReference ref = (SoftReference) chapterCache.get(idref);
        TextLayout chapter = ref != null ? (TextLayout) ref.get() : null;
        return chapter;
    }

    /**
     * Adds the chapter's index fraction to the slot's own progress, both divided by the entry
     * count. Example: entry 3 of 10 contributes 0.3 before the slot's share is added.
     */
    public float getProgress(PageInfo pageInfo) {
        if (pageInfo == null) {
            pageInfo = currentSlot;
        }
        if (!pageInfo.isValid()) {
            return 0;
        }
        float progress = BookModel.getInstance().indexOfEntry(pageInfo.layout.getName())
                / (float) BookModel.getInstance().getEntryCount();
        progress += pageInfo.getProgress() / BookModel.getInstance().getEntryCount();
        return progress;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    /**
     * Does nothing when the size is unchanged. Otherwise it lays out the current chapter again and
     * refills the page from its top paragraph and position, so the reading place is kept. The
     * neighbours are laid out only if already cached, because async getChapter returns null on a
     * miss. The cache then holds only these chapters.
     */
    public void resize(int width, int height) {
        if ((pageWidth == width) && (pageHeight == height)) {
            return;
        }
        pageWidth = width;
        pageHeight = height;
        if (!currentSlot.isValid()) {
            return;
        }
        List chapters = new ArrayList();
        // layout current chapter
        TextLayout chapter = currentSlot.layout;
        layoutChapter(chapter);
        chapter.fillPageAt(currentSlot, currentSlot.top.paragraph, currentSlot.top.startPos, pageHeight);
        // copy current slot to next slot and prev slot
        nextSlot.copyFrom(currentSlot);
        prevSlot.copyFrom(currentSlot);
        chapters.add(chapter);
        // load & layout previous chapter
        String idref = BookModel.getInstance().getPreviousLink(currentSlot.layout.getName());
        TextLayout prev = getChapter(idref, false, true);
        if (prev != null) {
            layoutChapter(prev);
            chapters.add(prev);
        }
        // load & layout next chapter
        idref = BookModel.getInstance().getNextLink(currentSlot.layout.getName());
        TextLayout next = getChapter(idref, false, true);
        if (next != null) {
            layoutChapter(next);
            chapters.add(next);
        }
        // add them to cache
        cacheChapters(chapters);
    }

    public void draw(Canvas canvas) {
        drawPage(canvas, currentSlot);
    }

    public void setNormalBackground(Drawable drawable) {
        normalBackground = drawable;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Loads the chapter synchronously and fills the current page at the given paragraph and
     * offset. Both neighbours are then requested asynchronously, bypassing the cache when isReload
     * is set. On reload the cache is reset to this chapter alone. Errors are logged and leave the
     * slots as they were before the failing step.
     */
    public void goToBookMark(String chapter, int paragraph, int offset, boolean isReload) {
        try {
            TextLayout currentChapter = getChapter(chapter, isReload, false);
            if (currentChapter == null) {
                return;
            }
            if (isReload) {
                List chapters = new ArrayList();
                chapters.add(currentChapter);
                cacheChapters(chapters);
            }
            currentChapter.fillPageAt(currentSlot, paragraph, offset, pageHeight);
            nextSlot.copyFrom(currentSlot);
            prevSlot.copyFrom(currentSlot);
            String idref = BookModel.getInstance().getNextLink(currentSlot.layout.getName());
            getChapter(idref, isReload, true);
            idref = BookModel.getInstance().getPreviousLink(currentSlot.layout.getName());
            getChapter(idref, isReload, true);
        } catch (Exception e) {
            Logger.error(TAG, "goToBookMark error : " + e.getMessage());
        }
    }

    public void setNightMode(boolean enabled) {
        nightMode = enabled;
    }

    /**
     * Returns true only when the value changed; existing layouts are not redone here, so callers
     * must trigger a new layout.
     */
    public boolean setLineSpacing(float space) {
        if (lineSpacing == space) {
            return false;
        }
        lineSpacing = space;
        return true;
    }

    public boolean isInPageRect(float x, float y) {
        return pageRect.contains(x, y);
    }

    /**
     * Afterwards methods that touch slots, paints, matrices or maps hit null references, and
     * getInstance returns null.
     */
    public void release() {
        currentSlot = null;
        nextSlot = null;
        prevSlot = null;
        pageMatrix = null;
        touchMatrix = null;
        pageRect = null;
        normalBackground = null;
        highlightBackground = null;
        firstButtonRect = null;
        secondButtonRect = null;
        textPaint = null;
        measurePaint = null;
        chapterCache = null;
        loaderMap = null;
        instance = null;
    }

    public void setScaleCenter(float x, float y) {
        scaleCenter.set(x, y);
    }

    /**
     * Both paints take the colour, so measured and drawn text stay in step.
     */
    public void setTextColor(int color) {
        textColor = color;
        textPaint.setColor(textColor);
        measurePaint.setColor(textColor);
    }

    public void setHighlightBackground(Drawable drawable) {
        highlightBackground = drawable;
    }

    public void setFooterLeft(String left) {
        footerLeft = left;
    }

    public void setSecondHighlighted(boolean enabled) {
        secondHighlighted = enabled;
    }

    /**
     * Returns true only on a change; like setLineSpacing, it does not lay anything out again.
     */
    public boolean setFontSize(float size) {
        if (fontSize == size) {
            return false;
        }
        fontSize = size;
        return true;
    }

    /**
     * If nextSlot already differs from the current page, it is drawn as is. Otherwise the next
     * chapter is loaded synchronously and its start is filled into nextSlot. Returns false only
     * when no next chapter loads. A null canvas only prepares the slot. Either way the chapter
     * after it is then preloaded.
     */
    public boolean drawNext(Canvas canvas) {
        if (!nextSlot.overlaps(currentSlot)) {
            if (canvas != null) {
                drawPage(canvas, nextSlot);
            }
        } else {
            TextLayout next = getChapter(BookModel.getInstance().getNextLink(
                    currentSlot.layout.getName()), false, false);
            if (next != null) {
                next.fillPageAt(nextSlot, 0, 0, pageHeight);
                if (canvas != null) {
                    drawPage(canvas, nextSlot);
                }
            } else {
                return false;
            }
        }
        getChapter(BookModel.getInstance().getNextLink(nextSlot.layout.getName()), false, true);
        return true;
    }

    /**
     * Multiplies the cumulative zoom and rejects results outside 0.5 to 3. Example: at 2.5, a
     * factor of 1.4 would give 3.5, so it is ignored and scaleDelta becomes 0. A factor of 1.2
     * gives 3.0 and is accepted.
     */
    public void scale(float scale) {
        float newScale = this.scale * scale;
        if ((newScale < 0.5f) || (newScale > 3)) {
            scaleDelta = 0;
        } else {
            scaleDelta = scale;
            this.scale = newScale;
        }
    }

    /**
     * Down and move points start equal, so the next draw applies no pan until setTouchPoint moves.
     */
    public void setTouchDown(float x, float y) {
        downPoint.set(x, y);
        movePoint.set(x, y);
    }

    public void setInfoColor(int color) {
        infoColor = color;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    /**
     * Looks for the nearest chapter with index 0 in the given direction. A cached chapter is used
     * when it qualifies; otherwise chapters are loaded one by one without placeholders, and each
     * rejected one is cleared. The match is laid out, cached, shown from its start, and both its
     * neighbours are preloaded. Returns false when none is found or on any exception.
     */
    public boolean gotoReadableChapter(boolean next) {
        if (!currentSlot.isValid()) {
            return false;
        }
        String idref = currentSlot.layout.getName();
        TextLayout chapter = null;
        try {
            if (next) {
                idref = BookModel.getInstance().getNextLink(idref);
                chapter = getCachedChapter(idref);
                if (chapter == null || chapter.getIndex() != 0) {
                    while (idref != null) {
                        chapter = loadChapter(idref, false);
                        if (chapter != null && chapter.getIndex() == 0) {
                            break;
                        }
                        if (chapter != null) {
                            chapter.clear();
                            chapter = null;
                        }
                        idref = BookModel.getInstance().getNextLink(idref);
                    }
                }
            } else {
                idref = BookModel.getInstance().getPreviousLink(idref);
                chapter = getCachedChapter(idref);
                if (chapter == null || chapter.getIndex() != 0) {
                    while (idref != null) {
                        chapter = loadChapter(idref, false);
                        if (chapter != null && chapter.getIndex() == 0) {
                            break;
                        }
                        if (chapter != null) {
                            chapter.clear();
                            chapter = null;
                        }
                        idref = BookModel.getInstance().getPreviousLink(idref);
                    }
                }
            }
            if (chapter == null || chapter.getIndex() != 0) {
                return false;
            }
            layoutChapter(chapter);
            cacheChapter(chapter);
            // The chapter is now loaded synchronously, so a pending loader record is dropped.
            loaderMap.remove(chapter.getName());
            chapter.fillPageAt(currentSlot, 0, 0, pageHeight);
            nextSlot.copyFrom(currentSlot);
            prevSlot.copyFrom(currentSlot);
            idref = BookModel.getInstance().getPreviousLink(chapter.getName());
            getChapter(idref, false, true);
            idref = BookModel.getInstance().getNextLink(chapter.getName());
            getChapter(idref, false, true);
            return true;
        } catch (Exception e) {
            Logger.error(TAG, "goToReadableChapter error : " + e.getMessage());
            return false;
        }
    }

    /**
     * Mirror of drawNext. When prevSlot overlaps the current page, the previous chapter is filled
     * from paragraph 0, offset 0, which is its start.
     */
    public boolean drawPrev(Canvas canvas) {
        if (!prevSlot.overlaps(currentSlot)) {
            if (canvas != null) {
                drawPage(canvas, prevSlot);
            }
        } else {
            TextLayout prev = getChapter(BookModel.getInstance().getPreviousLink(currentSlot.layout.getName()),
                    false, false);
            if (prev != null) {
                prev.fillPageAt(prevSlot, 0, 0, pageHeight);
                if (canvas != null) {
                    drawPage(canvas, prevSlot);
                }
            } else {
                return false;
            }
        }
        getChapter(BookModel.getInstance().getPreviousLink(prevSlot.layout.getName()), false, true);
        return true;
    }

    public boolean isScaled() {
        return scale != 1.0f;
    }

    public void setTouchPoint(float x, float y) {
        movePoint.set(x, y);
    }

    public void setFooterRight(String right) {
        footerRight = right;
    }

    public boolean isZoomedIn() {
        return scale > 1.0f;
    }

    public void setFooterCenter(String center) {
        footerCenter = center;
    }

    public boolean isZoomedOut() {
        return scale < 1.0f;
    }

    /**
     * True only for a valid current chapter of index 2, such as the layout createEmptyChapter
     * builds with title and footerLeft, and only when the point is inside the first button as last
     * drawn.
     */
    public boolean isOnRightButton(float x, float y) {
        if (!currentSlot.isValid()) {
            return false;
        }
        if (currentSlot.layout.getIndex() != 2) {
            return false;
        }
        return firstButtonRect.contains(x, y);
    }
    
    /**
     * Only the factor is reset; the next draw sees scale 1 and rebuilds both matrices from the
     * fit.
     */
    public void resetScale() {
        scale = 1.0f;
    }

    /**
     * Same test as isOnRightButton but for index 1, the layout built with footerRight and
     * footerCenter.
     */
    public boolean isOnLeftButton(float x, float y) {
        if (!currentSlot.isValid()) {
            return false;
        }
        if (currentSlot.layout.getIndex() != 1) {
            return false;
        }
        return firstButtonRect.contains(x, y);
    }

    public boolean isNightMode() {
        return nightMode;
    }
    
    /**
     * Applies to any chapter that is not an image chapter, testing the second button's rectangle.
     */
    public boolean isOnRightArea(float x, float y) {
        if (!currentSlot.isValid()) {
            return false;
        }
        if (currentSlot.layout.getIndex() == 0) {
            return false;
        }
        return secondButtonRect.contains(x, y);
    }

    public boolean isSecondHighlighted() {
        return secondHighlighted;
    }
    
    /**
     * Needs a valid slot and a book id. The first save creates a record with id 0.
     */
    public void saveReadingProgress() {
        if (!currentSlot.isValid()) {
            return;
        }
        if (BookModel.getInstance().getBookId() == null) {
            return;
        }
        String account = RequestManager.getInstance().getUserAccountOrDefault();
        String nameKey = BookModel.getInstance().getBookId();
        boolean create = false;
        ReadingProgress progress = BookStore.getBookRecord(context, account, nameKey);
        if (progress == null) {
            create = true;
            progress = new ReadingProgress();
            progress.id = 0;
        }
        progress.chapterName = currentSlot.layout.getName();
        // The saved position is the top of the current page: its paragraph and start offset.
        progress.paragraph = currentSlot.top.paragraph;
        progress.offset = currentSlot.top.startPos;
        progress.timestamp = System.currentTimeMillis();
        // Unlike getProgress, this stores only the slot's progress divided by the entry count,
        // without the chapter's index share.
        progress.progress = currentSlot.getProgress() / BookModel.getInstance().getEntryCount();
        if (create) {
            BookStore.insertBook(context, account, nameKey, progress);
        } else {
            BookStore.updateBook(context, account, nameKey, progress);
        }
    }

    /**
     * Saves progress while the slots are still valid, then records the last path. That is the
     * cache path of the book without its extension if it exists, else the book path.
     */
    public void closeBook() {
        saveReadingProgress();
        String path = BookModel.getInstance().getBookPath();
        if (path != null) {
            // Strips the extension before looking up the extracted directory. Example:
            // "/books/a.epub" becomes "/books/a".
            int i = path.lastIndexOf('.');
            if (i != -1) {
                path = path.substring(0, i);
            }
            String dest = FileUtils.getUnzipDir(path);
            File f = new File(dest);
            if (!f.exists()) {
                dest = BookModel.getInstance().getBookPath();
            }
            LinkUtils.closeBook(dest);
        }
        // Runs after saving and closing, so the next book starts with empty maps.
        clearCaches();
    }

    /**
     * Prefers the extracted cache path, remembered as the unzip dir. The start position comes from
     * the explicit location, else the saved record if its chapter still exists, else the first
     * entry at 0,0. Returns false on any exception or missing chapter.
     */
    public boolean openBook() {
        try {
            String bookPath = BookModel.getInstance().getBookPath();
            Logger.info(TAG, "book path = " + bookPath + " book name = " + BookModel.getInstance().getBookTitle());
            ReadingProgress record = BookStore.getBookRecord(context, RequestManager.getInstance().getUserAccountOrDefault(),
                    BookModel.getInstance().getBookId());
            String token = null;
            // As in loadChapter, the token is decrypted only when both encoded parts are present.
            if (record != null && record.encodedId != null && record.encodedKey != null) {
                token = BookStore.decryptId(record.encodedId, BookModel.getInstance().getBookId(), record.encodedKey);
            }
            
            int i = bookPath.lastIndexOf('.');
            if (i != -1) {
                bookPath = bookPath.substring(0, i);
            }
            String dest = FileUtils.getUnzipDir(bookPath);
            File f = new File(dest);
            if (!f.exists()) {
                dest = BookModel.getInstance().getBookPath();
            } else {
                // Only an existing extracted directory is remembered; otherwise the packed book
                // path is loaded directly.
                BookModel.getInstance().setUnzipDir(dest);
            }
            LinkUtils lu = new LinkUtils();
            BookContent content = lu.load(dest, token, true);
            BookModel.getInstance().setContent(content);
            
            String href;
            int paragraph;
            int offset;
            if (BookModel.getInstance().getLocation() != null) {
                href = BookModel.getInstance().getLocation().chapterName;
                paragraph = BookModel.getInstance().getLocation().paragraph;
                offset = BookModel.getInstance().getLocation().offset;
            } else if (record != null && record.chapterName != null && record.chapterName.length() > 0) {
                href = record.chapterName;
                paragraph = record.paragraph;
                offset = record.offset;
                // A saved chapter that is no longer in the book falls back to the first entry at
                // 0,0.
                if (BookModel.getInstance().getPrefixedHref(href) == null) {
                    href = BookModel.getInstance().getEntryName(0);
                    paragraph = 0;
                    offset = 0;
                }
            } else {
                href = BookModel.getInstance().getEntryName(0);
                paragraph = 0;
                offset = 0;
            }
            // reload bypasses the cache, so a freshly loaded book never reuses another book's
            // layout under the same name.
            TextLayout chapter = getChapter(href, true, false);
            if (chapter != null) {
                layoutChapter(chapter);
                chapter.fillPageAt(currentSlot, paragraph, offset, pageHeight);
                nextSlot.copyFrom(currentSlot);
                prevSlot.copyFrom(currentSlot);
                String idref = BookModel.getInstance().getNextLink(currentSlot.layout.getName());
                // Neighbours are also requested with reload set, so they are fetched again instead
                // of served from the cache.
                getChapter(idref, true, true);
                idref = BookModel.getInstance().getPreviousLink(currentSlot.layout.getName());
                getChapter(idref, true, true);
                return true;
            }
        } catch (Exception e) {
            Logger.error(TAG, "openBook = " + e.getMessage());
        }
        return false;
    }

    /**
     * True for any valid chapter that is not an image chapter.
     */
    public boolean isInBody() {
        return currentSlot.isValid() && currentSlot.layout.getIndex() != 0;
    }

    public String getCurrentChapterId() {
        return currentSlot.isValid() ? currentSlot.layout.getName() : null;
    }

    /**
     * Bookmarks are added only on image chapters. The progress uses the same share as
     * saveReadingProgress, and the result is whatever BookStore reports.
     */
    public boolean addBookmark() {
        if (!currentSlot.isValid()) {
            return false;
        }
        if (currentSlot.layout.getIndex() != 0) {
            return false;
        }
        Bookmark bookmark = new Bookmark();
        bookmark.chapter = currentSlot.layout.getName();
        bookmark.paragraph = currentSlot.top.paragraph;
        bookmark.startPos = currentSlot.top.startPos;
        bookmark.title = BookModel.getInstance().getEntryTitle(bookmark.chapter);
        bookmark.createdAt = System.currentTimeMillis();
        bookmark.updatedAt = System.currentTimeMillis();
        bookmark.progress = currentSlot.getProgress() / BookModel.getInstance().getEntryCount();
        boolean updated = BookStore.insertBookmark(context, RequestManager.getInstance().getUserAccountOrDefault(), BookModel.getInstance()
                .getBookId(), bookmark);
        return updated;
    }

    public boolean isBookmarked() {
        if (!currentSlot.isValid()) {
            return false;
        }
        // The range covers the page from its top position to its bottom end position, so any
        // bookmark inside the visible page counts.
        boolean has = BookStore.hasBookmarkInRange(context, RequestManager.getInstance().getUserAccountOrDefault(), BookModel.getInstance().getBookId(),
                currentSlot.layout.getName(), currentSlot.top.paragraph, currentSlot.top.startPos,
                currentSlot.bottom.paragraph, currentSlot.bottom.endPos);
        return has;
    }

    public boolean removeBookmark() {
        if (!currentSlot.isValid()) {
            return false;
        }
        boolean deleted = BookStore.deleteBookmarksInRange(context, RequestManager.getInstance().getUserAccountOrDefault(), BookModel.getInstance()
                .getBookId(), currentSlot.layout.getName(), currentSlot.top.paragraph, currentSlot.top.startPos,
                currentSlot.bottom.paragraph, currentSlot.bottom.endPos);
        return deleted;
    }

    /**
     * An empty slot counts as both the first and the last chapter.
     */
    public boolean isFirstChapter() {
        if (!currentSlot.isValid()) {
            return true;
        }
        return BookModel.getInstance().getPreviousLink(currentSlot.layout.getName()) == null;
    }

    public boolean isLastChapter() {
        if (!currentSlot.isValid()) {
            return true;
        }
        return BookModel.getInstance().getNextLink(currentSlot.layout.getName()) == null;
    }

    /**
     * If nextSlot still overlaps the current page, drawNext(null) must prepare it first; failing
     * that means there is no next page. The slots then shift forward, leaving nextSlot and
     * currentSlot on the same page, and drawNext(null) prepares the one after.
     */
    public boolean flipNext() {
        if (currentSlot.overlaps(nextSlot) && !drawNext(null)) {
            return false;
        }
        prevSlot.copyFrom(currentSlot);
        currentSlot.copyFrom(nextSlot);
        drawNext(null);
        // Only a chapter change that lands outside an image chapter logs stat action 4107, with
        // the book id and the chapter's title chain.
        if (!prevSlot.layout.getName().equalsIgnoreCase(currentSlot.layout.getName())) {
            if (!isInBody()) {
                StatTracker.logActionWithValue(4107, BookModel.getInstance().getBookId(),
                        BookModel.getInstance().getTitleChain(currentSlot.layout.getName()));
            }
        }
        return true;
    }
    
    /**
     * Mirror of flipNext, shifting the slots backward and preparing the previous page.
     */
    public boolean flipPrev() {
        if (currentSlot.overlaps(prevSlot) && !drawPrev(null)) {
            return false;
        }
        nextSlot.copyFrom(currentSlot);
        currentSlot.copyFrom(prevSlot);
        drawPrev(null);
        if (!nextSlot.layout.getName().equalsIgnoreCase(currentSlot.layout.getName())) {
            if (!isInBody()) {
                StatTracker.logActionWithValue(4107, BookModel.getInstance().getBookId(),
                        BookModel.getInstance().getTitleChain(currentSlot.layout.getName()));
            }
        }
        return true;
    }

    /**
     * Reloads the current chapter at the top of the page, bypassing and resetting the cache.
     */
    public void reloadCurrent() {
        if (currentSlot.isValid()) {
            this.goToBookMark(currentSlot.layout.getName(), currentSlot.top.paragraph, currentSlot.top.startPos, true);
        }
        
    }
}
