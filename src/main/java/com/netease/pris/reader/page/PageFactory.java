/*
 * Breaks book chapters into measured lines and draws one reader page at a time on an Android
 * Canvas, with notes, search highlights, the text selection and a status bar. Chapters are opened
 * through BookEntry and ChapterParser, split into lines by layoutChapter using measurePaint, and
 * cached behind SoftReference objects while neighbouring chapters load in background EpubLoadTask
 * instances. Three PageInfo cursors hold the shown page and its two neighbours: navigation methods
 * fill currentCursor and copy it into the others, and the turn and flip methods shift them. Touch
 * methods read the line positions that justifyLine writes, and notes, bookmarks and progress are
 * stored through BookStore.
 */
package com.netease.pris.reader.page;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;

import com.netease.logging.Logger;
import com.netease.pris.epub.parse.ChapterParser;
import com.netease.pris.epub.parse.BookContent;
import com.netease.pris.epub.parse.ChapterInfo;
import com.netease.pris.epub.parse.LinkUtils;
import com.netease.pris.reader.io.file.BookEntry;
import com.netease.pris.stat.StatTracker;
import com.netease.pris.storage.BookStore;
import com.netease.pris.util.FileUtils;
import com.netease.pris.util.StringUtils;
import com.netease.pris.transaction.RequestManager;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * PageFactory: 封装epub分页的具体实现
 */
public class PageFactory
{
    /**
     * Public load-state codes, numbered 0 to 3 in the order none, loading, ready and error.
     */
    public static final int STATE_NONE = 0;
    
    public static final int STATE_LOADING = 1;
    
    public static final int STATE_READY = 2;
    
    public static final int STATE_ERROR = 3;
    
    private static final String TAG = "EpubPageFactory";
    
    /**
     * Set through setLeftButtonEnabled. When true, drawBottomButtons paints the left button with
     * leftButtonPressed instead of leftButtonImage.
     */
    private boolean tapFlipEnabled;
    
    /**
     * When true, drawBottomButtons paints the right button with rightButtonPressed instead of
     * rightButtonImage.
     */
    private boolean rightButtonEnabled;
    
    /**
     * Texts that buildPlaceholderChapter puts into the layout of a chapter that could not be
     * parsed. They become the lines of a non-text page, and drawBottomButtons uses the last two of
     * those lines as button labels.
     */
    private String errorText;
    
    private String loadingText;
    
    private String footerText;
    
    /**
     * Label and title pair used instead of the loading and error texts when
     * buildPlaceholderChapter takes its fixed-layout branch.
     */
    private String noteLabel;
    
    private String noteTitle;
    
    /**
     * Fill colour for a selection or mark without note text. hitTestSelection also gives it to
     * each new BookTag, and setNoteText restores it when the note text is cleared.
     */
    private int selectColor;
    
    /**
     * Fill colour for marks whose noteText is non-empty. setNoteText also copies it into the color
     * field of the selection.
     */
    private int noteColor;
    
    /**
     * Counts page turns since the current search hit was shown: turnToNextPage subtracts one and
     * turnToPrevPage adds one. drawSearchHighlight discards the hit once the absolute value
     * reaches 2. So after jumpToSearchResult, two forward turns (0, -1, -2) drop the highlight,
     * while one turn forward and one back (0, -1, 0) keep it.
     */
    private int searchOffset;
    
    /**
     * Fill colour for the search hit rectangle, set by setHighlightColor.
     */
    private int searchColor;
    
    /**
     * Text colour of the right bottom button label in drawBottomButtons.
     */
    private int markColor;
    
    /**
     * Remembered so that drawBottomButtons can give bodyPaint its text colour back after painting
     * the button labels in other colours.
     */
    private int textColor;
    
    /**
     * Read by drawBottomButtons as the text colour of the left button label.
     */
    private int backgroundColor;
    
    /**
     * Ascent-to-descent height of the base text size, computed in setFontSize. justifyLine uses it
     * plus paragraphSpacing as the largest leftover height it will spread between the lines of a
     * page.
     */
    private float footerLineHeight;
    
    /**
     * Indent of a paragraph's first line. applyTextStyle writes it (two text sizes for body
     * states, zero for headings), and layoutChapter zeroes it for non-text layouts.
     */
    private float indentWidth;
    
    private Context context;
    
    /**
     * Set by setScale and read by drawStatusBar, where it scales the width of the charge icon.
     */
    private float fontScale;
    
    /**
     * Full drawing area in pixels. contentWidth and contentHeight below are these values minus the
     * paddings, and they are recomputed only by the constructor, setSize and relayout.
     */
    private int width;
    
    private int height;
    
    private float contentWidth;
    
    private float contentHeight;
    
    /**
     * Paint used to draw text. applyPaintStyle changes its size and typeface for each paragraph,
     * and drawBottomButtons changes its alignment and colour for a while.
     */
    private Paint bodyPaint;
    
    /**
     * Paint used only during layout. applyTextStyle restyles it and derives lineHeight and
     * indentWidth from it, which keeps layout measurements apart from the drawing state of
     * bodyPaint.
     */
    private Paint measurePaint;
    
    /**
     * Page currently shown. draw, the hit tests, bookmarks and progress read it, and the
     * navigation methods fill it through the fill methods of the layout.
     */
    private PageInfo currentCursor;
    
    /**
     * Page that turnToNextPage moves into currentCursor. flipForward fills it with the page that
     * ends on the line just before the top line of currentCursor, loading the previous chapter
     * when the current page is at a chapter start.
     */
    private PageInfo nextCursor;
    
    /**
     * Page that turnToPrevPage moves into currentCursor. flipBackward fills it with the page that
     * starts on the line just after the bottom line of currentCursor, loading the next chapter
     * when the current page is at a chapter end.
     */
    private PageInfo prevCursor;
    
    /**
     * Active selection or note being edited, or null when there is none. drawNotes draws it with
     * editing true, which refreshes selectionRects and the handle bounds on every draw.
     */
    private BookTag selection;
    
    /**
     * Search result highlighted on the page. jumpToSearchResult chooses it, and
     * drawSearchHighlight drops it two turns away from that page.
     */
    private SearchHit searchHit;
    
    /**
     * One RectF for each highlighted line of the active selection, rebuilt each time it is drawn.
     * isOnSelection and getSelectionBounds read it, and an empty list means no selection is on
     * screen.
     */
    private List selectionRects;
    
    private Paint selectionPaint;
    
    private Paint infoPaint;
    
    /**
     * Marker drawn at the right margin beside the first line of a mark that has note text.
     */
    private Drawable divider;
    
    /**
     * Start handle of a selection being created. drawSelection sets its bounds and
     * drawSelectionHandles draws it; rightButton is the matching end handle.
     */
    private Drawable leftButton;
    
    /**
     * Bounds of the left bottom button as last drawn by drawBottomButtons. isOnNextButton and
     * isOnPrevButton test against it.
     */
    private RectF leftButtonRect;
    
    /**
     * Normal and pressed images for the left bottom button on placeholder pages. drawBottomButtons
     * draws one of them without a null check, so both must be set before such a page is drawn.
     */
    private Drawable leftButtonImage;
    
    private Drawable leftButtonPressed;
    
    private Drawable rightButton;
    
    /**
     * Bounds of the right bottom button as last drawn. isOnNoteArea tests against it.
     */
    private RectF rightButtonRect;
    
    /**
     * Normal and pressed images for the right bottom button. As with the left pair, both must be
     * set before a placeholder page is drawn.
     */
    private Drawable rightButtonImage;
    
    private Drawable rightButtonPressed;
    
    /**
     * Status bar icons. drawStatusBar dereferences both, so they must be set before a text page is
     * drawn while showInfo is true.
     */
    private Drawable batteryIcon;
    
    private Drawable chargeIcon;
    
    private Drawable background;
    
    /**
     * Last query passed to search, returned by getSearchKeyword.
     */
    private String searchKeyword;
    
    /**
     * Hits from the last search. The first call to search creates the list and later calls clear
     * it in place; jumpToSearchResult and searchInChapter expect it to exist.
     */
    private List searchResults;
    
    /**
     * Body text size. applyPaintStyle and applyTextStyle add 4 to it for state 31 and 2 for states
     * 32 to 36.
     */
    private float baseTextSize;
    
    /**
     * Ascent-to-descent height of measurePaint after the last applyTextStyle call. Each laid-out
     * line is this plus paragraphSpacing tall.
     */
    private float lineHeight;
    
    /**
     * Height of the status bar text, set by setInfoTextSize and used to centre the status baseline
     * inside the bottom padding.
     */
    private float footerHeight;
    
    /**
     * Page margins. Their setters only store the value, so contentWidth and contentHeight catch up
     * only after setSize or relayout.
     */
    private float paddingLeft;
    
    private float paddingRight;
    
    private float paddingTop;
    
    private float paddingBottom;
    
    /**
     * Extra height added below every laid-out line. drawPage raises each baseline by the same
     * amount, so the gap sits under the glyphs.
     */
    private float paragraphSpacing;
    
    /**
     * When true, drawPage adds the status bar after the text of a text page.
     */
    private boolean showInfo;
    
    /**
     * True when selection is an existing mark picked by hitTestNote or hitTestSelection, false for
     * a selection being created. When it is true, commitSelection updates the mark instead of
     * inserting it, and updateSelection ignores drags.
     */
    private boolean selecting;
    
    /**
     * Say which ends of a new selection follow updateSelection. hitTestSelection sets both, the
     * first drag direction clears one, and isOnSelection sets them from the handle that was
     * touched.
     */
    private boolean draggingStart;
    
    private boolean draggingEnd;
    
    /**
     * Maps a chapter id to a SoftReference of its TextLayout. The garbage collector may clear a
     * referenced layout, so a key that is present can still give null from getCachedChapter.
     */
    private HashMap chapterCache;
    
    /**
     * Maps a chapter id to the EpubLoadTask started for it, so loadChapter does not start a second
     * background load of the same chapter. A synchronous load removes the entry.
     */
    HashMap pendingLoads;
    
    /**
     * Set by each constructor call, cleared by release and returned by getInstance.
     */
    private static PageFactory instance;
    
    /**
     * Matches a tab, a run of spaces, a named entity such as &amp;, a numeric entity such as
     * &#65;, or a newline.
     */
    private static Pattern WHITESPACE_PATTERN = Pattern.compile("(\t| +|&[a-z]*;|&#[0-9]*;|\n)");
    
    /**
     * Replacements keyed by the trimmed matched token, so a tab and a run of spaces of any length
     * are looked up under the same key.
     */
    private static Map ENTITY_MAP = new HashMap();
    
    /**
     * Fills ENTITY_MAP once when the class loads and starts with no registered instance.
     */
    static
    {
        ENTITY_MAP.put("", " ");
        ENTITY_MAP.put("\n", " ");
        ENTITY_MAP.put("&nbsp;", " ");
        ENTITY_MAP.put("&amp;", "&");
        ENTITY_MAP.put("&quot;", "\"");
        ENTITY_MAP.put("&cent;", "\u5784");
        ENTITY_MAP.put("&lt;", "<");
        ENTITY_MAP.put("&gt;", ">");
        ENTITY_MAP.put("&sect;", "\u6402");
        instance = null;
    }
    
    /**
     * 构造函数
     * @param context 应用上下文
     * @param pageWidth 屏幕绘图区域宽度
     * @param pageHeight 屏幕绘图区域高度
     */
    public PageFactory(Context context, int pageWidth, int pageHeight)
    {
        // The newest instance becomes the one getInstance returns. Paddings start at zero, so the
        // content area equals the page until a padding setter is followed by setSize or relayout.
        // baseTextSize stays zero until setFontSize is called.
        PageFactory.instance = this;
        this.context = context;
        this.width = pageWidth;
        this.height = pageHeight;
        
        paddingLeft = 0;
        paddingRight = 0;
        paddingTop = 0;
        paddingBottom = 0;
        
        contentWidth = width - paddingLeft - paddingRight;
        contentHeight = height - paddingTop - paddingBottom;
        
        bodyPaint = new Paint();
        bodyPaint.setAntiAlias(true);
        bodyPaint.setTextAlign(Paint.Align.LEFT);
        
        measurePaint = new Paint();
        measurePaint.setAntiAlias(true);
        measurePaint.setTextAlign(Paint.Align.LEFT);
        
        // openBook or one of the go-to methods later fills currentCursor and copies it into both
        // neighbours.
        currentCursor = new PageInfo();
        nextCursor = new PageInfo();
        prevCursor = new PageInfo();
        selection = null;
        searchHit = null;
        
        selectionPaint = new Paint();
        selectionPaint.setAntiAlias(true);
        selectionPaint.setStyle(Paint.Style.FILL);
        
        infoPaint = new Paint();
        infoPaint.setAntiAlias(true);
        infoPaint.setTypeface(Typeface.DEFAULT);
        
        background = null;
        batteryIcon = null;
        chargeIcon = null;
        showInfo = true;
        fontScale = 1.0f;
        searchKeyword = null;
        searchResults = null;
        footerLineHeight = 0;
        
        leftButton = null;
        rightButton = null;
        selectionRects = new ArrayList();
        divider = null;
        leftButtonRect = new RectF();
        rightButtonRect = new RectF();
        tapFlipEnabled = false;
        rightButtonEnabled = false;
        leftButtonImage = null;
        leftButtonPressed = null;
        rightButtonImage = null;
        rightButtonPressed = null;
        // Both chapter maps start empty; loadChapter and layoutChapters fill them.
        chapterCache = new HashMap();
        pendingLoads = new HashMap();
        searchOffset = 0;
    }

    /**
     * Drops the search state, the selection and both chapter maps; close calls it. The cursors and
     * their layouts stay as they are.
     */
    private void resetState()
    {
        selection = null;
        searchHit = null;
        searchKeyword = null;
        if (searchResults != null) {
            searchResults.clear();
        }
        chapterCache.clear();
        pendingLoads.clear();
    }
    
    /**
     * 设置观感时的paint样式
     * @param state 文字状态
     * @return 返回当前的fontsize
     */
    private float applyPaintStyle(byte state)
    {
        // Example: with baseTextSize 18, a title (state 31) is drawn at 22 in bold, a section
        // heading (32 to 36) at 20 in bold, and body states 0 and 15 at 18 in the default face.
        float scale = baseTextSize;
        switch (state)
        {
            case 0:           // 正文
            case 15:
            {
                bodyPaint.setTypeface(Typeface.DEFAULT);
                break;
            }
            case 31:          // 标题
            {
                scale += 4;
                bodyPaint.setTypeface(Typeface.DEFAULT_BOLD);
                break;
            }
            case 32:          // 小节标题
            case 33:
            case 34:
            case 35:
            case 36:
            {
                scale += 2;
                bodyPaint.setTypeface(Typeface.DEFAULT_BOLD);
                break;
            }
        }
        
        // States not listed, such as image state 10, keep the typeface the paint last had but
        // still get the base size.
        bodyPaint.setTextSize(scale);
        
        return scale;
    }

    /**
     * 设置测量时的paint样式
     * @param state 文字状态
     * @return 返回当前的fontsize
     */
    private float applyTextStyle(byte state)
    {
        // Uses the same sizes as applyPaintStyle, so widths measured for layout match the widths
        // drawn later.
        float scale = baseTextSize;
        switch (state)
        {
            case 0:           // 正文
            case 15:
            {
                measurePaint.setTypeface(Typeface.DEFAULT);
                measurePaint.setTextSize(scale);
                // Body paragraphs indent their first line by two text sizes, for example 36 pixels
                // at size 18.
                indentWidth = 2 * measurePaint.getTextSize();
                break;
            }
            case 31:          // 标题
            {
                scale += 4;
                measurePaint.setTypeface(Typeface.DEFAULT_BOLD);
                measurePaint.setTextSize(scale);
                indentWidth = 0.0f;
                break;
            }
            case 32:          // 小节标题
            case 33:
            case 34:
            case 35:
            case 36:
            {
                scale += 2;
                measurePaint.setTypeface(Typeface.DEFAULT_BOLD);
                measurePaint.setTextSize(scale);
                indentWidth = 0.0f;
                break;
            }
        }
        
        // Ascent is negative in Android font metrics, so descent minus ascent is the full line
        // height. For states not listed, such as 10, neither the size nor the indent changes, so
        // lineHeight comes from whatever size the paint last had.
        Paint.FontMetrics fm = measurePaint.getFontMetrics();
        lineHeight = fm.descent - fm.ascent;
        
        return scale;
    }
    
    /**
     * Stores the layout under its name and replaces any earlier entry. The name must already be
     * set, as openChapter does.
     */
    private void cacheChapter(TextLayout layout)
    {
        if (layout != null) {
            SoftReference cacheRef = new SoftReference(layout);
            chapterCache.put(layout.getName(), cacheRef);
        }
    }
    
    /**
     * Returns a ready layout, or null when the chapter has to load in the background. A cached
     * layout is used unless refresh is true. On a miss with async true, it starts an EpubLoadTask
     * unless one is pending for this id, and returns null. Otherwise it opens the chapter, lays it
     * out, adds its stored notes and caches it here. Exceptions are logged and give null.
     */
    private TextLayout loadChapter(String idref, boolean refresh, boolean async)
    {
        TextLayout layout = null;
        if (!refresh) {
            layout = getCachedChapter(idref);
        }
        if (layout == null) {
            try 
            {
                if (async) {
                    if (!pendingLoads.containsKey(idref)) {
                        EpubLoadTask task = new EpubLoadTask(this);
                        task.execute(new String[] { idref });
                        pendingLoads.put(idref, task);
                    }
                } else {
                    String href = BookModel.getInstance().getPrefixedHref(idref);
                    // A null href means the id does not resolve in the book, so the result stays
                    // null.
                    if (href != null) {
                        // placeholder is true, so a chapter that cannot be parsed still gives a
                        // placeholder layout that can be shown.
                        layout = openChapter(idref, true);
                        layoutChapter(layout);
                        loadNotes(layout);
                        cacheChapter(layout);
                        pendingLoads.remove(idref);
                    }
                }
            }
            catch (Exception e)
            {
                Logger.error(TAG, "loadChapter idref = " + idref + " error : " + e.getMessage());
                layout = null;
            }
        }
        return layout;
    }
    
    /**
     * Adds each note stored for this account, book and chapter to the marks of the layout.
     * goToReadableChapter clears the marks of a reused layout before calling this.
     */
    private void loadNotes(TextLayout layout)
    {
        String userName = RequestManager.getInstance().getUserAccountOrDefault();
        String book = BookModel.getInstance().getBookId();
        BookTag[] notes = BookStore.getNotesInChapter(context, userName, book, layout.getName());
        if (notes != null) {
            for (BookTag note : notes) {
                layout.addMark(note);
            }
        }
    }
    
    /**
     * Builds the layout shown for a chapter that could not be parsed: a bold title from the entry,
     * a pair of texts, then the footer text. Its non-zero index makes drawPage show it through
     * drawBottomButtons, which uses the last two lines as button labels.
     */
    private TextLayout buildPlaceholderChapter(String idref)
    {
        TextLayout layout = new TextLayout();
        
        TextPage title = new TextPage(BookModel.getInstance().getEntryTitle(idref));
        title.setState((byte) 31);
        layout.addParagraph(title);
        
        // The fixed-layout pair (index 1) is used only when all of these hold: the book reports
        // isHasPrevious, the entry passes isFixedLayout after its layoutType is refreshed from the
        // stored catalog item, and the saved record is missing or lacks type 2 with mode 1. Every
        // other case gets the loading and error pair with index 2.
        if (BookModel.getInstance().isHasPrevious())
        {
            ChapterInfo entry = BookModel.getInstance().findEntry(idref);
            
            String userName = RequestManager.getInstance().getUserAccountOrDefault();
            String book = BookModel.getInstance().getBookId();
            // The layoutType of the catalog item overrides the one in the book model before
            // isFixedLayout reads it; the entry is changed in place.
            com.netease.pris.reader.page.ChapterInfo catalogItem = BookStore.queryCatalogItem(context, userName, book, idref);
            if(catalogItem != null){
            	entry.layoutType = catalogItem.layoutType;
            }
            ReadingProgress record = BookStore.getBookRecord(context, userName, book);
            if (isFixedLayout(entry) && (record == null || record.type != 2 
            		|| record.mode != 1))
            {
                // Pages with index 1 answer to isOnPrevButton, and pages with index 2 answer to
                // isOnNextButton.
                layout.setIndex(1);
                layout.addParagraph(new TextPage(noteLabel));
                
                TextPage note = new TextPage(noteTitle);
                note.setState((byte) 15);
                layout.addParagraph(note);
                
            }
            else
            {
                layout.setIndex(2);
                layout.addParagraph(new TextPage(loadingText));
                
                TextPage error = new TextPage(errorText);
                error.setState((byte) 15);
                layout.addParagraph(error);
            }
        }
        else
        {
            layout.setIndex(2);
            layout.addParagraph(new TextPage(loadingText));
            
            TextPage error = new TextPage(errorText);
            error.setState((byte) 15);
            layout.addParagraph(error);
        }
        
        TextPage footer = new TextPage(footerText);
        footer.setState((byte) 15);
        layout.addParagraph(footer);
        
        return layout;
    }
    
    /**
     * Finds and parses a chapter. When the prefixed href has no file, it looks for a container
     * named after the id with a .prisbookcontainer suffix, unlocks it with a key decrypted from
     * the stored catalog item, and takes the first child whose path ends with the chapter href. If
     * parsing gives null, it falls back to a placeholder only when placeholder is true. The result
     * is named with the id and gets the index of the entry as its offset.
     */
    private TextLayout openChapter(String idref, boolean placeholder)
    {
        TextLayout layout = null;
        BookEntry entry = BookEntry.fromPath(BookModel.getInstance().getPrefixedHref(idref));
        boolean loadable = entry.exists();
        if (!loadable) {
            BookEntry container = BookEntry.fromPath(BookModel.getInstance().getPathPrefix() + idref + ".prisbookcontainer");
            if (container.exists()) {
                String userName = RequestManager.getInstance().getUserAccountOrDefault();
                String book = BookModel.getInstance().getBookId();
                com.netease.pris.reader.page.ChapterInfo chapter = BookStore.queryCatalogItem(context, userName, book, idref);
                String password = null;
                // Without a complete catalog item the key stays null, and the null key is still
                // set on the container.
                if (chapter != null && chapter.encryptedId != null && chapter.decryptKey != null) {
                    password = BookStore.decryptId(chapter.encryptedId, book, chapter.decryptKey);
                }
                container.setKey(password);
                String href = BookModel.getInstance().getHrefFor(idref);
                for (Iterator iterator = container.listChildren().iterator(); iterator.hasNext();) {
                    BookEntry child = (BookEntry) iterator.next();
                    if (child.getPath().endsWith(href)) {
                        loadable = true;
                        entry = child;
                        break;
                    }
                }
            }
        }
        
        if (loadable) {
            layout = new ChapterParser().parse(entry);
        }
        if (layout == null && placeholder) {
            layout = buildPlaceholderChapter(idref);
        }
        if (layout != null) {
            layout.setName(idref);
            layout.setOffset(BookModel.getInstance().indexOfEntry(idref));
        }
        
        return layout;
    }
    
    /**
     * Returns null for a null id, for an id that was never cached, or for a layout the garbage
     * collector has cleared.
     */
    private TextLayout getCachedChapter(String idref)
    {
        if (idref == null) {
            return null;
        }
        
        TextLayout layout = null;
        SoftReference cacheRef = (SoftReference) chapterCache.get(idref);
        if (cacheRef != null) {
            layout = (TextLayout) cacheRef.get();
        }
        
        return layout;
    }
    
    /**
     * Breaks each paragraph of the layout into LineBox lines for the current contentWidth and
     * replaces any earlier lines.
     */
    private void layoutChapter(TextLayout layout)
    {
        // An empty chapter gets one paragraph holding a single space, so the layout has at least
        // one line to show.
        if(layout.getParagraphCount() <= 0) {//加入一个空的段落
        	layout.addParagraph(new TextPage(" "));
        }
        for (int j = 0; j < layout.getParagraphCount(); ++j)
        {
            TextPage page = layout.getParagraph(j);
            page.clearLines();
            
            // Sets measurePaint, lineHeight and indentWidth for the state of this paragraph before
            // measuring it.
            applyTextStyle(page.getState());
            
            switch (page.getState())
            {
                case 0:       // 正文
                case 15:
                case 31:      // 标题
                case 32:      // 小节标题
                case 33:
                case 34:
                case 35:
                case 36:
                {
                    float[] measurements = new float[page.getText().length()];
                    measurePaint.getTextWidths(page.getText(), measurements);
                    
                    // Placeholder layouts have no indent.
                    if (layout.getIndex() != 0) {
                        indentWidth = 0.0f;
                    }
                    // Greedy fill: characters are added until the next one would pass
                    // contentWidth. That character then starts a new line, and the finished line
                    // covers startIndex to w-1.
                    float measuredWidth = indentWidth;
                    int startIndex = 0;
                    
                    for (int w = 0; w < measurements.length; ++w)
                    {
                        if (measuredWidth + measurements[w] > contentWidth) 
                        {
                            float lineHeight = this.lineHeight + paragraphSpacing;
                            LineBox span = new LineBox(startIndex, w-1, j, 0, 0, measuredWidth, lineHeight);
                            // The line starting at character 0 is flagged as a paragraph start,
                            // and fillSelectionText reads that flag to insert newlines. The line
                            // is moved right by the indent and its width is reduced by the same
                            // amount, so width covers only the text.
                            if(startIndex == 0)
                            {
                            	span.setSelected(true);
                            	span.x += indentWidth;
                            	span.width -= indentWidth;
                            }
                            
                            // Justification: if the unused width is under one text size and the
                            // line has at least two characters, the unused width is split into
                            // equal gaps between the characters. Example: contentWidth 300, text
                            // size 20 and 14 characters measuring 290 leave 10, so offset is
                            // 10/13, about 0.77, and width grows by 10. A larger gap is left
                            // alone, so short lines stay ragged.
                            float leftWidth = contentWidth - measuredWidth;
                            if (leftWidth < measurePaint.getTextSize() && span.endPos - span.startPos > 0) {
                                span.offset = leftWidth/(span.endPos - span.startPos);
                                span.width += leftWidth;
                            }
                            page.addLine(span);
                            
                            measuredWidth = measurements[w];
                            startIndex = w;
                        } 
                        else 
                        {
                            measuredWidth += measurements[w];
                        }
                    }
                    // The remaining characters form the last line, justified by the same rule. An
                    // empty body paragraph still gets one line here, with endPos -1, because
                    // measuredWidth starts at the indent; an empty heading gets none.
                    if (measuredWidth > 0.0f) 
                    {
                        float lineHeight = this.lineHeight + paragraphSpacing;
                        LineBox span = new LineBox(startIndex, measurements.length-1, j, 0, 0, measuredWidth, lineHeight);
                        if(startIndex == 0){
                        	span.setSelected(true);
                        	span.x += indentWidth;
                        	span.width -= indentWidth;
                        }
                        
                        float leftWidth = contentWidth - measuredWidth;
                        if (leftWidth < measurePaint.getTextSize() && span.endPos - span.startPos > 0) {
                            span.offset = leftWidth/(span.endPos - span.startPos);
                            span.width += leftWidth;
                        }
                        page.addLine(span);
                    }
                    break;
                }
                case 10:      // 包含图片
                {
                    // An image paragraph gets a single line sized to the picture, and its href
                    // comes from getChapterName.
                    LineBox span = measureImage(page.getChapterName(), contentWidth, contentHeight);
                    span.paragraph = page.index;
                    page.addLine(span);
                    break;
                }
            }
        }
    }
    
    /**
     * Reads only the bounds of the image and scales them to fit inside width by height, keeping
     * the aspect ratio and never enlarging. Example: 1200 by 800 into 400 by 600 gives ratios 3
     * and 1.33; the larger one wins, so the line is 400 by about 266.7. Any failure gives a
     * full-width line of height 0, which drawPage does not paint.
     */
    private LineBox measureImage(String href, float width, float height)
    {
        LineBox span = null;
        
        try 
        {
            BitmapFactory.Options options = new BitmapFactory.Options();
            BookEntry entry = BookEntry.fromPath(href);
            InputStream inputStream = entry.openStream();
            options.inJustDecodeBounds = true;
            
            BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();
            
            float scaleX = options.outWidth / width;
            float scaleY = options.outHeight / height;
            float zoomWidth = options.outWidth;
            float zoomHeight = options.outHeight;
            
            if (scaleX > 1 || scaleY > 1)
            {
                if (scaleX > scaleY) {
                    zoomWidth = width;
                    zoomHeight = options.outHeight / scaleX;
                } else {
                    zoomWidth = options.outWidth / scaleY;
                    zoomHeight = height;
                }
            }
            span = new LineBox(0, 0, 0, 0, 0, zoomWidth, zoomHeight);
        } catch (Exception e) {
            Logger.error(TAG, "layoutBitmap load bitmap error = " + e.getMessage());
            span = null;
        }
        
        if (span == null)
        {
            span = new LineBox(0, 0, 0, 0, 0, width, 0);
        }
        
        return span;
    }

    /**
     * Replaces the whole chapter cache with only the given layouts; chapters left out have to be
     * loaded again later.
     */
    private void layoutChapters(List layouts)
    {
        chapterCache.clear();
        if (layouts != null) {
            for (Iterator iterator = layouts.iterator(); iterator.hasNext();) {
                TextLayout current = (TextLayout)iterator.next();
                cacheChapter(current);
            }
        }
    }

    /**
     * A chapter counts as fixed layout when its renderType is 1 and its layoutType is anything but
     * 2.
     */
    private boolean isFixedLayout(ChapterInfo pageItem){
    	return pageItem.renderType == 1 && pageItem.layoutType != 2;
    }
    
    /**
     * Gives each line of a page its y, stacking down from paddingTop. When the lines leave a
     * positive gap smaller than footerLineHeight plus paragraphSpacing, the gap is shared between
     * the lines so the last one reaches the bottom. Example: contentHeight 800, 11 lines totalling
     * 780 and a threshold of 30; the 20 left over adds 2 after each line. Larger gaps, as on the
     * last page of a chapter, stay at the bottom.
     */
    private void justifyLine(List spans)
    {
        float totalHeight = 0;
        for (Iterator iterator = spans.iterator(); iterator.hasNext();)
        {
            LineBox s2 = (LineBox) iterator.next();
            totalHeight += s2.height;
        }
        float padding = 0;
        if (contentHeight > totalHeight) {
            if (contentHeight - totalHeight < footerLineHeight + paragraphSpacing) {
                // With a single line the divisor is zero and padding becomes infinite in float
                // arithmetic. Padding only moves lines after the first, so that one line still
                // sits at paddingTop.
                padding = (contentHeight - totalHeight) / (spans.size() - 1);
            }
        }
        float accuHeight = paddingTop;
        for (Iterator iterator = spans.iterator(); iterator.hasNext();)
        {
            LineBox s1 = (LineBox) iterator.next();
            s1.y = accuHeight;
            accuHeight += s1.height + padding;
        }
    }

    /**
     * 
     * @param canvas 画布
     * @param currPage 当前页
     * @param startX 绘图起始X坐标
     * @param paintWidth 绘图区域宽度
     */
    private void drawPage(Canvas canvas, PageInfo currPage, float startX, float paintWidth)
    {
        // Draws one page. A text layout (index 0) gets positioned lines, highlights, text and the
        // status bar; any other layout is drawn as a placeholder page with buttons.
        if (!currPage.isValid()) {
            return;
        }
        
        TextLayout layout = currPage.layout;
        if (layout == null) {
            return;
        }
        if (layout.getIndex() == 0)
        {
            List spans = layout.getPageSpans(currPage);
            if (spans != null && spans.size() > 0)
            {
                // Lines are positioned before the highlights, so note and search rectangles use
                // the same y values as the text. The highlights are drawn first, so the glyphs lie
                // on top of them.
                justifyLine(spans);
                
                drawNotes(canvas, currPage);
                drawSearchHighlight(canvas, currPage);
                
                for (int i = 0; i < spans.size(); ++i) {
                    LineBox span = (LineBox)spans.get(i);
                    TextPage paragraph = layout.getParagraph(span.paragraph);
                    applyPaintStyle(paragraph.getState());
                    switch (paragraph.getState())
                    {
                    case 0:       // 正文
                    case 15:
                    case 31:      // 标题
                    case 32:      // 小节标题
                    case 33:
                    case 34:
                    case 35:
                    case 36:
                        {
                        // Each glyph is placed separately with drawPosText, so the justification
                        // offset from layoutChapter can be added after every character.
                        String text = layout.getParagraph(span.paragraph).getText().substring(span.startPos, span.endPos+1);
                        float[] widths = new float[span.endPos - span.startPos + 1];
                        bodyPaint.getTextWidths(text, widths);
                        float[] positions = new float[(span.endPos - span.startPos + 1) * 2];
                        float x = startX + span.x;
                        float y = span.y;
                        // The baseline sits paragraphSpacing above the bottom of the line.
                        // Example: y 100, height 30 and spacing 6 put the glyphs on 124.
                        float baseline = y + span.height;
                        for (int k = 0; k < span.endPos - span.startPos + 1; ++k) {
                            positions[k * 2] = x;
                            positions[k * 2 + 1] = baseline - paragraphSpacing;
                            x += widths[k] + span.offset;
                        }
                        canvas.drawPosText(text, positions, bodyPaint);
                        
                        break;
                    }
                    case 10:      // 包含图片
                    {
                        if (span.height > 0)
                        {
                            Matrix matrix = new Matrix();
                            float y = span.y;
                            float paintX = startX + span.x;
                            float paintY = span.height;
                            
                            // An image that would run into the bottom padding is drawn to the
                            // remaining height. The matrix scales it to that height, so the image
                            // is squeezed rather than cropped.
                            if (y + paintY > height - paddingBottom) {
                                paintY = height - paddingBottom - y;
                            }
                            
                            Bitmap bitmap = paragraph.getBitmap();
                            // The decoded bitmap is kept on the paragraph and is decoded again
                            // only when it is missing or recycled.
                            if (bitmap == null || bitmap.isRecycled())
                            {
                                String href = paragraph.getChapterName();
                                bitmap = loadBitmap(href, span.width, span.height);
                                if (bitmap != null) {
                                    paragraph.setBitmap(bitmap);
                                }
                            }
                            
                            if (bitmap != null)
                            {
                                matrix.postScale(span.width/bitmap.getWidth(), paintY/bitmap.getHeight());
                                // Centres the image horizontally by adding half of the spare
                                // width, paintWidth minus span.width, to the left start.
                                matrix.postTranslate((paintWidth-span.width)/2 + paintX, y);
                                canvas.drawBitmap(bitmap, matrix, null);
                            }
                        }
                        break;    
                    }
                    }
                }
                if (showInfo) {
                    drawStatusBar(canvas, currPage);
                }
            }
        } 
        else
        {
            drawBottomButtons(canvas, currPage);
        }
        
    }
    
    /**
     * Decodes an image sub-sampled to roughly fit width by height, trying up to three times.
     * inSampleSize is the larger of the two ratios, rounded and at least 1: 1600 by 1200 for 400
     * by 300 gives 4, while a ratio of 1.4 rounds down to 1, so the result can be larger than the
     * box. An OutOfMemoryError runs the collector, waits 100 ms and retries; any other exception
     * ends the attempts. Returns null when every attempt fails.
     */
    private Bitmap loadBitmap(String href, float width, float height)
    {
        Bitmap bitmap = null;
        BitmapFactory.Options options = null;
        InputStream inputStream = null;
        BookEntry entry = null; 
        
        for (int attempt = 0; attempt < 3; attempt++)
        {
            try
            {
                options = new BitmapFactory.Options();
                entry = BookEntry.fromPath(href);
                inputStream = entry.openStream();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(inputStream, null, options);
                inputStream.close();
                
                options.inJustDecodeBounds = false;
                float scaleX = options.outWidth / width;
                float scaleY = options.outHeight / height;
                float scale = scaleX > scaleY ? scaleX : scaleY;
                options.inSampleSize = Math.round(scale);
                if (options.inSampleSize < 1)
                {
                    options.inSampleSize = 1;
                }
                
                // The stream is opened again because the bounds pass read and closed the first
                // one.
                inputStream = entry.openStream();
                bitmap = BitmapFactory.decodeStream(inputStream, null, options);
                break;
            }
            catch (OutOfMemoryError e)
            {
                bitmap = null;
                Logger.error(TAG, "loadBitmap load bitmap error = " + e.getMessage());
                if (bitmap != null)
                {
                    bitmap.recycle();
                    bitmap = null;
                }
                options.requestCancelDecode();
                
                // Try to free some memory.
                System.gc();
                try
                {
                    Thread.sleep(100);
                }
                catch (Exception ignored)
                {
                    ignored.printStackTrace();
                }
            }
            catch (Exception e)
            {
                bitmap = null;
                Logger.error(TAG, "loadBitmap load bitmap error = " + e.getMessage());
                if (bitmap != null)
                {
                    bitmap.recycle();
                    bitmap = null;
                }
                break;
            }
            finally
            {
                // Closes the stream of the current attempt whether or not it succeeded; any
                // exception from closing is ignored.
                if (inputStream != null)
                {
                    try
                    {
                        inputStream.close();
                    }
                    catch (Exception ignored)
                    {
                    }
                }
            }
        }
        
        return bitmap;        
    }
    
    /**
     * Draws a placeholder page. Title lines go near the top, other state 0 lines go from 199 dp
     * down, and the last two lines become two centred buttons whose rectangles are saved for the
     * hit tests. It expects the page to have at least four lines and all four button images to be
     * set.
     */
    private void drawBottomButtons(Canvas canvas, PageInfo currentPage)
    {
        List lineBoxs = currentPage.getSpans();
        
        float pageHeaderOffsetY = paddingTop;
        
        float pageFooterOffsetY = StringUtils.dipToPx(context, 199);
        
        int index = 0;
        // If the third-to-last line holds one character, that line takes over the last character
        // of the line before it, so no character is left alone on its line. The change is written
        // into the LineBox objects, and later draws do not repeat it because the line then has two
        // characters.
        LineBox span = (LineBox) lineBoxs.get(lineBoxs.size()-3);
        if(span.endPos - span.startPos == 0){
        	span.startPos--;
        	span = (LineBox) lineBoxs.get(lineBoxs.size()-4);
        	span.endPos--;
        }
        
        // Lines before the last two: state 31 lines stack down from paddingTop, state 0 lines
        // stack down from 199 dp, and lines in other states are not drawn. Both kinds are centred
        // on width/2, and each advances by its own height before drawing, so these y values are
        // baselines.
        for (; index < lineBoxs.size()-2; ++index) 
        {
            span = (LineBox) lineBoxs.get(index);
            TextPage paragraph = currentPage.layout.getParagraph(span.paragraph);
            applyPaintStyle(paragraph.getState());
            bodyPaint.setTextAlign(Paint.Align.CENTER);
            if (paragraph.getState() == 31) 
            {
            	pageHeaderOffsetY += span.height ;
                canvas.drawText(paragraph.getText(), span.startPos, span.endPos+1, width/2, pageHeaderOffsetY, bodyPaint);
            } 
            else if (paragraph.getState() == 0) 
            {
                pageFooterOffsetY += span.height ;
                canvas.drawText(paragraph.getText(), span.startPos, span.endPos+1, width/2, pageFooterOffsetY, bodyPaint);
            }
        }
        // Button labels use 14 dp text whatever the font size of the chapter; applyPaintStyle sets
        // the size again on the next text draw.
        bodyPaint.setTextSize(StringUtils.dipToPx(context, 14));
        // index现在的值是在button所在行的第一个索引值
        int buttonLeftIndex = index;
        int buttonRightIndex = index + 1;
        
        //画左边按钮区域
        LineBox spanLeft = (LineBox) lineBoxs.get(buttonLeftIndex);
        TextPage paragraphLeft = currentPage.layout.getParagraph(spanLeft.paragraph);
        
        spanLeft.width = bodyPaint.measureText(paragraphLeft.getText());
        spanLeft.height = bodyPaint.getTextSize();
        
        LineBox spanRight = (LineBox) lineBoxs.get(buttonRightIndex);
        TextPage paragraphRight = currentPage.layout.getParagraph(spanRight.paragraph);
        
        spanRight.width = bodyPaint.measureText(paragraphRight.getText());
        spanRight.height = bodyPaint.getTextSize();
        
        // The buttons sit 48 dp below where the state 0 lines ended, or below 199 dp when there
        // were none.
        pageFooterOffsetY = pageFooterOffsetY + StringUtils.dipToPx(context, 48);
        
        // The left button is its label plus 40 dp wide, the gap is 20 dp and the right button is
        // its label plus 30 dp wide, 90 dp of padding in all, so spaceX centres the pair. Example
        // at 3 pixels per dp on a page 1080 wide with labels of 200 and 160: spaceX is 225, the
        // left button spans 225 to 545 and the right one 605 to 855, leaving 225 on the right.
        float spaceX = (width - spanLeft.width - spanRight.width - StringUtils.dipToPx(context, 90))/2;
        float left = spaceX;
        float top = pageFooterOffsetY;
        float right = left + spanLeft.width + StringUtils.dipToPx(context, 40);
        float bottom = top + spanLeft.height + StringUtils.dipToPx(context, 14);
        leftButtonRect.set(left, top, right, bottom);
        
        // 按钮文字的基线
        float textY = StringUtils.dipToPx(context, 4) + ((bottom - top)/2 + top);
        
        // draw left button
        bodyPaint.setColor(backgroundColor);
        
        // The left image shows its pressed form while tapFlipEnabled is true. Its label is then
        // drawn at the horizontal middle and 4 dp below the vertical middle of the button.
        Drawable drawableBuff = leftButtonImage;
        if (tapFlipEnabled)
        {
            drawableBuff = leftButtonPressed;
        }
        
        drawableBuff.setBounds((int)leftButtonRect.left, 
                (int)leftButtonRect.top, 
                (int)leftButtonRect.right, 
                (int)leftButtonRect.bottom);
        
        drawableBuff.draw(canvas);
        canvas.drawText(paragraphLeft.getText(), (leftButtonRect.left + leftButtonRect.right )/2 , textY, bodyPaint);
        
        //画右边按钮区域
        left = right + StringUtils.dipToPx(context, 20);
        top = pageFooterOffsetY;
        
        right = left + spanRight.width + StringUtils.dipToPx(context, 30);
        bottom = top + spanRight.height + StringUtils.dipToPx(context, 14);
        rightButtonRect.set(left, top, right, bottom);
        
        // draw right button
        bodyPaint.setColor(markColor);
        
        drawableBuff = rightButtonImage;
        if (rightButtonEnabled)
        {
            drawableBuff = rightButtonPressed;
        }
        
        drawableBuff.setBounds((int)rightButtonRect.left, 
                (int)rightButtonRect.top, 
                (int)rightButtonRect.right, 
                (int)rightButtonRect.bottom);
        
        drawableBuff.draw(canvas);
        canvas.drawText(paragraphRight.getText(), (rightButtonRect.left + rightButtonRect.right )/2 , textY, bodyPaint);        
        
        // bodyPaint is shared with drawPage, so its text colour and left alignment are restored
        // here.
        bodyPaint.setColor(textColor);
        
        bodyPaint.setTextAlign(Paint.Align.LEFT);
    }

    /**
     * Stretches the background drawable over the whole page. With none set nothing is painted, and
     * the canvas keeps whatever it held.
     */
    private void drawBackground(Canvas canvas)
    {
        if (background != null)
        {
            background.setBounds(0, 0, width, height);
            background.draw(canvas);
        }
    }

    /**
     * Draws the bottom strip: reading progress on the left, the battery and charge icons at the
     * right margin with the clock just left of them, and the book title between. Example: a
     * progress of 0.25 is shown as 25.00%.
     */
    private void drawStatusBar(Canvas canvas, PageInfo currentPage)
    {
        int left;
        int top;
        int right;

        // Places the baseline so that text footerHeight tall is vertically centred in the bottom
        // padding.
        float baseline = height - (paddingBottom - footerHeight)/2 - infoPaint.descent();
        infoPaint.setTextAlign(Paint.Align.LEFT);
        String chapterHeader = String.format("%.2f%%", getProgress(currentPage) * 100);
        canvas.drawText(chapterHeader, paddingLeft, baseline, infoPaint);
        
        left = (int) (width - paddingRight - batteryIcon.getIntrinsicWidth());
        // Centres the icons vertically in the bottom padding: its middle is height -
        // paddingBottom/2, and taking off half the icon height gives this top.
        top = (int) (height - (paddingBottom + batteryIcon.getIntrinsicHeight())/2);
        right = left + batteryIcon.getIntrinsicWidth();
        int bottom = top + batteryIcon.getIntrinsicHeight();
        batteryIcon.setBounds(left, top, right, bottom);
        batteryIcon.draw(canvas);
        
        // The charge icon starts 3 dp inside the battery, is 14 dp times fontScale wide, and
        // shares the top and bottom of the battery.
        left = left + StringUtils.dipToPx(context, 3);
        right = left + (int)(StringUtils.dipToPx(context, 14) * fontScale);
        chargeIcon.setBounds(left, top, right, bottom);
        chargeIcon.draw(canvas);
        
        infoPaint.setTextAlign(Paint.Align.RIGHT);
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
        Date date = new Date();
        String timeHeader = dateFormat.format(date);
        // Right-aligned at left minus 3 dp, which is the left edge of the battery, so the time
        // ends where the battery begins.
        canvas.drawText(timeHeader, left - StringUtils.dipToPx(context, 3), baseline, infoPaint);
        
        if (BookModel.getInstance().getBookTitle() != null)
        {
            float chapterHeaderWidth = infoPaint.measureText(chapterHeader);
            float batteryIconWidth = batteryIcon.getIntrinsicWidth();
            float timeHeaderWidth = infoPaint.measureText(timeHeader);
            float maxWidth = contentWidth - chapterHeaderWidth - batteryIconWidth - timeHeaderWidth - StringUtils.dipToPx(context, 2);
            infoPaint.setTextAlign(Paint.Align.CENTER);
            // The title is cut with an ellipsis to twelve times the info text size and centred at
            // paddingLeft + chapterHeaderWidth + maxWidth/2.
            CharSequence bookTitle = TextUtils.ellipsize(
                    BookModel.getInstance().getBookTitle(), 
                    new TextPaint(infoPaint), 
                    infoPaint.getTextSize() * 12, 
                    TextUtils.TruncateAt.END);
            
            canvas.drawText((String) bookTitle, paddingLeft + chapterHeaderWidth + maxWidth/2, baseline, infoPaint);
        }
    }
    
    /**
     * Handles are shown only for a selection being created; an existing note picked for editing is
     * drawn without them.
     */
    private void drawSelectionHandles(Canvas canvas)
    {
        if (selection != null && !selecting) {
            leftButton.draw(canvas);
            rightButton.draw(canvas);
        }
    }
    
    /**
     * Highlights the current search hit when it belongs to the chapter of this page, comparing
     * chapter ids without regard to case.
     */
    private void drawSearchHighlight(Canvas canvas, PageInfo currPage)
    {
        if (searchHit == null) {
            return;
        }
        
        // Two or more turns away from the page that jumpToSearchResult showed, the hit is
        // discarded for good, not just hidden.
        if (Math.abs(searchOffset) >= 2){
        	searchHit = null;
        	searchOffset = 0;
        	return;
        }
        if (!searchHit.chapter.equalsIgnoreCase(currPage.layout.getName())) {
            return;
        }
        
        // For each line covering the hit, the line rectangle is narrowed by the glyph widths and
        // justification offsets of the characters outside the hit. Example: for a line holding
        // characters 10 to 29 and a hit at 15 to 18, the left edge moves past 5 glyphs and the
        // right edge moves back past 11.
        List cache = currPage.getSpansBetween(searchHit.paragraph, searchHit.startOffset, searchHit.endOffset);
        if (cache != null) 
        {
            TextPage paragraph = currPage.layout.getParagraph(searchHit.paragraph);
            String content = paragraph.getText();
            float x = paddingLeft;
            applyPaintStyle(paragraph.getState());
            Path clipPath = new Path();
            for (int k = 0; k < cache.size(); ++k)
            {
                LineBox span = (LineBox)cache.get(k);
                float left = x + span.x;
                float right = left + span.width;
                // The rectangle starts one pixel below the top of the line and ends at its bottom.
                float top = span.y + 1;
                float bottom = top + span.height - 1;
                if (searchHit.startOffset > span.startPos) {
                    float[] widths = new float[span.endPos - span.startPos + 1];
                    bodyPaint.getTextWidths(content.substring(span.startPos, span.endPos + 1), widths);
                    for (int p = 0; p < searchHit.startOffset - span.startPos; ++p) {
                        left += widths[p];
                        left += span.offset;
                    }
                }
                if (searchHit.endOffset < span.endPos) {
                    float[] widths = new float[span.endPos - span.startPos + 1];
                    bodyPaint.getTextWidths(content.substring(span.startPos, span.endPos + 1), widths);
                    for (int p = searchHit.endOffset - span.startPos + 1; p <= span.endPos - span.startPos; ++p) {
                        right -= widths[p];
                        right -= span.offset;
                    }
                }
                
                clipPath.moveTo(left, top);
                clipPath.lineTo(right, top);
                clipPath.lineTo(right, bottom);
                clipPath.lineTo(left, bottom);
                clipPath.close();
                selectionPaint.setColor(searchColor);
                canvas.drawPath(clipPath, selectionPaint);
                clipPath.reset();
            }
        }
    }
    
    /**
     * Fills the lines covered by a mark or selection, in noteColor when it has note text and
     * selectColor otherwise. With editing true it also records each rectangle in selectionRects.
     * It then centres the start handle on the left edge of the first rectangle at its top, and the
     * end handle on the right edge of the last rectangle below its bottom.
     */
    private void drawSelection(Canvas canvas, PageInfo currPage, BookTag selection, boolean editing)
    {
        if (selection == null) {
            return;
        }
        
        if (editing) {
            selectionRects.clear();
        }
        
        float x = paddingLeft;
        float top;
        float bottom;
        
        Path clipPath = new Path();
        
        List cache = currPage.filterSpans(
                selection.beginParagraph, 
                selection.beginWord, 
                selection.endParagraph, 
                selection.endWord);
        for (int k = 0; k < cache.size(); ++k) 
        {
            LineBox span = (LineBox)cache.get(k);
            TextPage paragraph = currPage.layout.getParagraph(span.paragraph);
            
            float left = x + span.x;
            float right = left + span.width;
            top = span.y + 1;
            bottom = top + span.height - 1;

            applyPaintStyle(paragraph.getState());
            // Only the first and last lines of the range are narrowed; the lines between them are
            // filled across their full width.
            if (selection.beginParagraph == span.paragraph && selection.beginWord > span.startPos) 
            {
                float[] widths = new float[span.endPos - span.startPos + 1];
                bodyPaint.getTextWidths(paragraph.getText().substring(span.startPos, span.endPos + 1), widths);
                for (int i = 0; i < selection.beginWord - span.startPos; ++i) {
                    left += widths[i];
                    left += span.offset;
                }
            }
            if (selection.endParagraph == span.paragraph && selection.endWord < span.endPos) 
            {
                float[] widths = new float[span.endPos - span.startPos + 1];
                bodyPaint.getTextWidths(paragraph.getText().substring(span.startPos, span.endPos + 1), widths);
                for (int i = selection.endWord - span.startPos + 1; i <= span.endPos - span.startPos; ++i) {
                    right -= widths[i];
                    right -= span.offset;
                }
            }
            
            clipPath.moveTo(left, top);
            clipPath.lineTo(right, top);
            clipPath.lineTo(right, bottom);
            clipPath.lineTo(left, bottom);
            clipPath.close();
            if(selection.noteText != null && selection.noteText.length() > 0)
            {
            	selectionPaint.setColor(noteColor);
            }
            else
            {
            	selectionPaint.setColor(selectColor);
            }
            canvas.drawPath(clipPath, selectionPaint);
            clipPath.reset();
            
            if (editing) {
                RectF rect = new RectF(left, top, right, bottom);
                selectionRects.add(rect);
            }
            
            // The note divider marks the first line drawn, between the right margin and the edge
            // of the page.
            if(k == 0)
            {
            	if(selection.noteText != null && selection.noteText.length() > 0)
            	{
            		divider.setBounds((int)(width - paddingRight), (int)top, width, (int)top + divider.getIntrinsicHeight());
            		divider.draw(canvas);
            	}
            }
        }
        
        if (editing && selectionRects.size() > 0) {
            
            RectF startRect = (RectF)selectionRects.get(0);
            RectF endRect = (RectF)selectionRects.get(selectionRects.size()-1);
            
            // The handles are not moved when the left edge of the first rectangle equals the right
            // edge of the last one on the same row, which is a selection with no width.
            if (startRect.left != endRect.right || startRect.top != endRect.top) {
                int handleWidth = leftButton.getIntrinsicWidth();
                int handleHeight = leftButton.getIntrinsicHeight();
                leftButton.setBounds(
                        (int)startRect.left - handleWidth/2, 
                        (int)startRect.top, 
                        (int)startRect.left + handleWidth/2, 
                        (int)startRect.top + handleHeight);
                rightButton.setBounds(
                        (int)endRect.right - handleWidth/2,
                        (int)endRect.bottom, 
                        (int)endRect.right + handleWidth/2,
                        (int)endRect.bottom + handleHeight);
            }
        }
    }

    /**
     * Copies the selected text into selection.selectedText, with both end points inclusive. When the
     * selection covers several lines, a newline goes before each later line that starts a
     * paragraph. The end points must lie on lines of currentPage.
     */
    private void fillSelectionText(PageInfo currentPage, BookTag selection)
    {
        if (selection == null || !currentPage.isValid()) {
            return;
        }
        
        int beginWord = selection.beginWord;
        int endWord = selection.endWord;

        int beginIndex = currentPage.indexOfSpan(selection.beginParagraph, selection.beginWord);
        int endIndex = currentPage.indexOfSpan(selection.endParagraph, selection.endWord);
        
        // Inside one line, the text runs straight from beginWord to endWord.
        if (beginIndex == endIndex) {
            LineBox box = currentPage.getSpan(beginIndex);
            selection.selectedText = currentPage.layout.getParagraph(box.paragraph).getText().substring(beginWord, endWord+1);
        } else {
            StringBuilder builder = new StringBuilder();
            // selectedText is reassigned after each line, so it holds the full text once the loop
            // ends. Example: a selection from character 40 of a line ending at 45, through a next
            // line that starts a paragraph at 0, up to character 3, gives characters 40 to 45, a
            // newline, then characters 0 to 3.
            for (int i = beginIndex; i <= endIndex; ++i) {
                LineBox box = currentPage.getSpan(i);
                if (i == beginIndex) {
                    builder.append(currentPage.layout.getParagraph(box.paragraph).getText().subSequence(beginWord, box.endPos+1));
                } else if (i == endIndex) {
                    if (box.selected) {
                        builder.append("\n");
                    }
                    builder.append(currentPage.layout.getParagraph(box.paragraph).getText().substring(box.startPos, endWord+1));
                } else {
                    if (box.selected) {
                        builder.append("\n");
                    }
                    builder.append(currentPage.layout.getParagraph(box.paragraph).getText().substring(box.startPos, box.endPos+1));
                }
                selection.selectedText = builder.toString();
            }
        }
    }
    
    /**
     * Adds every match in the paragraphs of the layout to searchResults, without overlap and
     * matching case exactly. Each hit gets a snippet of up to 10 characters before the match and
     * 20 after it.
     */
    private void searchInChapter(TextLayout layout, String queryString)
    {
        // An empty query is refused here: each match would end before it starts, begin would never
        // advance, and the loop would not end.
        if (queryString.length() == 0) {
            return;
        }
        for (int index = 0; index < layout.getParagraphCount(); ++index)
        {
            TextPage paragraph = layout.getParagraph(index);
            if (paragraph.getText() == null) {
                continue;
            }
            String content = paragraph.getText();
            int begin = 0;
            int found;
            // Scanning resumes after each match, so matches do not overlap: aaa in aaaa is found
            // once, at 0.
            while ((found = content.substring(begin).indexOf(queryString)) != -1)
            {
                SearchHit hit = new SearchHit();
                hit.chapter = layout.getName();
                hit.paragraph = index;
                hit.startOffset = begin + found;
                hit.endOffset = hit.startOffset + queryString.length() - 1;
                
                // Example: in a paragraph of 100 characters, a match at 50 to 53 gets a snippet
                // from 40 to 73. With only 60 characters, the end is capped at 59.
                if (hit.startOffset >= 10) {
                    hit.snippetStart = hit.startOffset - 10;
                } else {
                    hit.snippetStart = 0;
                }
                if (content.length() - hit.endOffset > 20) {
                    hit.snippetEnd = hit.endOffset + 20;
                } else {
                    hit.snippetEnd = content.length() - 1;
                }
                hit.snippet = content.substring(hit.snippetStart, hit.snippetEnd + 1);
                // Progress is taken at the start of the snippet, which is where jumpToSearchResult
                // opens the page.
                hit.progress = getProgressAt(layout, index, hit.snippetStart);
                searchResults.add(hit);
                
                begin = hit.endOffset + 1;
            }
        
        }
    }
    
    /**
     * Draws the stored marks first and the active selection last. The selection is skipped among
     * the marks by identity, so it is drawn only once and in editing mode, which refreshes
     * selectionRects and the handle bounds on every draw.
     */
    private void drawNotes(Canvas canvas, PageInfo currPage)
    {
        List notes = currPage.getMarks();
        if (notes != null) 
        {
            for (int i = 0; i < notes.size(); ++i) {
                BookTag tag = (BookTag) notes.get(i);
                if (tag != selection) {
                    drawSelection(canvas, currPage, tag, false);
                }
            }
        }
        
        if (selection != null) {
            drawSelection(canvas, currPage, selection, true);
        }
    }

    /**
     * Draws the background, then the page, then the selection handles on top. A null page means
     * currentCursor, and a null canvas draws nothing.
     */
    private void drawCurrentPage(Canvas canvas, PageInfo currentPage)
    {
        if(canvas == null) {
            return;
        }
        if(currentPage == null) {
            currentPage = currentCursor;
        }
        drawBackground(canvas);
        drawPage(canvas, currentPage, paddingLeft, contentWidth);
        drawSelectionHandles(canvas);
    }
    
    /**
     * Replaces each token matched by WHITESPACE_PATTERN with the value from replaceEntity and
     * leaves the text between tokens unchanged.
     */
    private static String decodeEntities(String parameter)
    {
        StringBuffer sb = new StringBuffer();
        Matcher m = WHITESPACE_PATTERN.matcher(parameter);
        while (m.find())
        {
            m.appendReplacement(sb, replaceEntity(m));
        }
        m.appendTail(sb);
        parameter = sb.toString();
        return parameter;
    }
    /**
     * Looks up the trimmed token in ENTITY_MAP. An unmapped numeric entity is parsed as decimal,
     * so &#65; gives the character A; the int is cast to char, which keeps its low 16 bits. A
     * numeric entity that fails to parse, and any unmapped named entity such as &copy;, is
     * replaced by nothing.
     */
    private static String replaceEntity(Matcher m) 
    {
        String originalEntity = m.group(0).trim();
        String replacement = (String) ENTITY_MAP.get(originalEntity);
        if (replacement == null && originalEntity.startsWith("&#")) {
            replacement = "";
            try {
                    replacement += (char) Integer.valueOf(
                                    Integer.parseInt(originalEntity.substring(2, originalEntity.length() - 1)))
                                    .intValue();
            } catch (NumberFormatException e) {                    
            }
        } else if (replacement == null) {    
            replacement = "";
        }
        return replacement;
    }
    
    /** 
     * 初始化工厂模式: 测量数据的设置
     */
    public void setSize(int pageWidth, int pageHeight)
    {
        // Content size and layout are recomputed when the dimensions or paddings change; otherwise
        // this is a no-op.
        if (width != pageWidth || height != pageHeight
                || contentWidth != pageWidth - paddingLeft - paddingRight
                || contentHeight != pageHeight - paddingTop - paddingBottom) {
            width = pageWidth;
            height = pageHeight;
            contentWidth = width - paddingLeft - paddingRight;
            contentHeight = height - paddingTop - paddingBottom;
            // relayout also lays out the current chapter again and keeps the same top line.
            relayout();
        }
    }

    /**
     * leftButton and rightButton are the selection handles that drawSelectionHandles draws. The
     * Default and Pressed setters below supply the bottom button images of placeholder pages.
     */
    public void setLeftButtonImage(Drawable buttonImage)
    {
        leftButton = buttonImage;
    }
    public void setLeftButtonDefault(Drawable buttonImage)
    {
        leftButtonImage = buttonImage;
    }
    public void setLeftButtonPressedImage(Drawable buttonImage)
    {
        leftButtonPressed = buttonImage;
    }
    /**
     * Controls tapFlipEnabled, which picks the pressed image for the left bottom button.
     */
    public void setLeftButtonEnabled(boolean enabled)
    {
        tapFlipEnabled = enabled;
    }
    public boolean isTapFlipEnabled()
    {
        return tapFlipEnabled;
    }
    public void setRightButtonImage(Drawable buttonImage)
    {
        rightButton = buttonImage;
    }
    public void setRightButtonDefault(Drawable buttonImage)
    {
        rightButtonImage = buttonImage;
    }
    public void setRightButtonPressedImage(Drawable buttonImage)
    {
        rightButtonPressed = buttonImage;
    }
    public void setRightButtonEnabled(boolean enabled)
    {
        rightButtonEnabled = enabled;
    }
    public boolean isRightButtonEnabled()
    {
        return rightButtonEnabled;
    }
    
    /**
     * Parses the current chapter again and reopens it at the current top line. relayout true
     * bypasses the cache and leaves this chapter as the only one cached.
     */
    public void reloadCurrentChapter()
    {
        if (currentCursor.isValid()) {
            goToBookMark(currentCursor.layout.getName(), 
                    currentCursor.top.paragraph, 
                    currentCursor.top.startPos, 
                    true);
        }
    }
    
    /**
     * Finds a stored mark under the touch point on the current page. Returns 3 when the touch is
     * in the marker area beside the first line of a note, 2 when it is on the text of a mark, and
     * 0 otherwise. A hit makes that mark the selection with selecting true, and the first matching
     * mark wins.
     */
    public int hitTestNote(float x, float y)
    {
        List tags = null;
        List spans = null;
        
        float startX = paddingLeft;
        
        int hit = 0;
        
        RectF backgroundRect = new RectF();
        RectF buttonRectF = new RectF();
        
        if (!currentCursor.isValid())
        {
            return hit;
        }
            
        tags = currentCursor.getMarks();
        for (int p = 0; p < tags.size(); ++p)
        {
            BookTag tag = (BookTag)tags.get(p);
            
            // Line positions are recomputed with justifyLine only when nextCursor is valid and its
            // bottom is at or after the top of currentCursor, compared by paragraph and then by
            // pageIndex.
            if (nextCursor.isValid() && (nextCursor.bottom.paragraph > currentCursor.top.paragraph 
                    || (nextCursor.bottom.paragraph == currentCursor.top.paragraph 
                            && nextCursor.bottom.pageIndex >= currentCursor.top.pageIndex)))
            {
                spans = currentCursor.getSpans();
                justifyLine(spans);
            }
            spans = currentCursor.filterSpans(tag.beginParagraph, tag.beginWord, tag.endParagraph, tag.endWord);
            for (int i = 0; i < spans.size(); ++i)
            {
                LineBox span = (LineBox)spans.get(i);
                
                TextPage page = currentCursor.layout.getParagraph(span.paragraph);
                
                backgroundRect.left = startX + span.x;
                backgroundRect.right = backgroundRect.left + span.width;
                backgroundRect.top = span.y;
                backgroundRect.bottom = backgroundRect.top + span.height;
    
                applyPaintStyle(page.getState());
                // Unlike drawSelection, this measures only the characters left out of the mark.
                if (tag.beginParagraph == span.paragraph && tag.beginWord > span.startPos) 
                {
                    float[] widths = new float[tag.beginWord - span.startPos];
                    bodyPaint.getTextWidths(page.getText().substring(span.startPos, tag.beginWord), widths);
                    for (int k = 0; k < tag.beginWord - span.startPos; ++k) {
                        backgroundRect.left += widths[k];
                        backgroundRect.left += span.offset;
                    }
                }
                if (tag.endParagraph == span.paragraph && tag.endWord < span.endPos) 
                {
                    float[] widths = new float[span.endPos - tag.endWord];
                    bodyPaint.getTextWidths(page.getText().substring(tag.endWord + 1, span.endPos + 1), widths);
                    for (int k = 0; k < span.endPos - tag.endWord; ++k) {
                        backgroundRect.right -= widths[k];
                        backgroundRect.right -= span.offset;
                    }
                }
                
                if(i==0 && tag.noteText != null && tag.noteText.length() > 0)
                {
                    // The marker target runs from twice paddingRight before the right edge up to
                    // the edge, and from half a line above to half a line below the first line, so
                    // it is wider than the drawn divider. It is tested before the text, so the
                    // marker takes priority.
                    buttonRectF.set(width - 2 * paddingRight, 
                            backgroundRect.top - backgroundRect.height()/2, 
                            width, 
                            backgroundRect.bottom + backgroundRect.height()/2);
                    if (buttonRectF.contains(x, y)) 
                    {
                        selection = tag;
                        selecting = true;
                        hit = 3;
                        break;
                    }
                }

                if (backgroundRect.contains(x, y)) 
                {
                    selection = tag;
                    selecting = true;
                    hit = 2;
                    break;
                }
                
            }
            
            if(hit != 0)
            {
                break;
            }
        }
        
        return hit;
    }
    
    /**
     * Starts a selection at the touched character on the current page, skipping image lines.
     * Returns 0 when no text line contains the point and 2 when the character begins an existing
     * mark, which becomes the selection with selecting true. Otherwise it returns 1 for a new
     * one-character selection with both drag flags set.
     */
    public int hitTestSelection(float x, float y)
    {
        List spans = null;
        BookTag selection = null;
        
        int hit = 0;
        
        float top, left, right, bottom;
        float startX = paddingLeft;
        
        RectF backgroundRect = new RectF();
        
        if (currentCursor.isValid())
        {
            spans = currentCursor.getSpans();
            // Positions are recomputed first, so the rectangles match what drawPage drew.
            justifyLine(spans);
            
            for (int i = 0; i < spans.size(); ++i)
            {
                LineBox span = (LineBox)spans.get(i);
                TextPage page = currentCursor.layout.getParagraph(span.paragraph);
                if (page.getState() == 10) 
                {
                    continue;
                }
                
                top = span.y;
                left = startX + span.x;
                right = left + span.width;
                bottom = top + span.height;
                
                backgroundRect.left = left;
                backgroundRect.right = right;
                backgroundRect.top = top;
                backgroundRect.bottom = bottom;
                
                if (backgroundRect.contains(x, y)) 
                {
                    selection = new BookTag();
                    selection.chapter = currentCursor.layout.getName();
                    selection.color = selectColor;
                    
                    // adjust the touch point to nearest word anchor
                    float offsetX = startX + span.x;
                    float[] measurements = new float[span.endPos - span.startPos + 1];
                    applyPaintStyle(page.getState());
                    bodyPaint.getTextWidths(page.getText(), span.startPos, span.endPos+1, measurements);
                    int j = 0;
                    // Walks the glyph edges, each being a glyph width plus the justification
                    // offset, and picks the first glyph whose right edge lies past x. Example: a
                    // line starting at 40 with glyphs 20 wide and offset 1 has edges at 61, 82 and
                    // 103, so x = 85 selects startPos + 2. A touch past the last edge selects
                    // endPos.
                    for (j = 0; j < measurements.length; ++j)
                    {
                        if (x < offsetX + measurements[j] + span.offset)
                        {
                            // select word
                            selection.beginParagraph = span.paragraph;
                            selection.beginWord = span.startPos + j;
                            selection.endParagraph = span.paragraph;
                            selection.endWord = span.startPos + j;
                            break;
                        }
                        offsetX += measurements[j] + span.offset;
                    }
                    
                    if (j == measurements.length)
                    {
                        selection.beginParagraph = span.paragraph;
                        selection.beginWord = span.endPos;
                        selection.endParagraph = span.paragraph;
                        selection.endWord = span.endPos;
                    }
                    
                    // reselect exists selection
                    BookTag exist = currentCursor.findMark(selection.beginParagraph, selection.beginWord);
                    // findMark looks for a mark at the chosen character. When one exists it is
                    // reopened for editing instead of a new selection being started.
                    if (exist != null) {
                        selection = exist;
                        this.selection = selection;
                        this.selecting = true;
                        hit = 2;
                        break;
                    }
                    
                    this.selection = selection;
                    this.selecting = false;
                    this.draggingStart = true;
                    this.draggingEnd = true;
                    hit = 1;
                    break;
                }
            }
        }
        
        return hit;
    }

    /**
     * Copies the text of a new selection into selectedText; an existing note being edited keeps
     * its stored text.
     */
    public void endSelection(float x, float y)
    {
        if (!selecting) {
            fillSelectionText(currentCursor, selection);
        }
    }
    
    /**
     * Inserts a bookmark at the top line of the current text page and returns the result from the
     * store; placeholder pages and invalid cursors return false. Its text is that first line, or
     * empty for an image paragraph. Its progress is currentCursor.getProgress() divided by the
     * number of entries, so 0.5 in a book of 10 entries gives 0.05.
     */
    public boolean saveNote()
    {
        boolean done = false;
        if (currentCursor.isValid() && currentCursor.layout.getIndex() == 0) {
            // insert bookmark
            Bookmark bm = new Bookmark();
            bm.chapterId = currentCursor.layout.getName();
            bm.paragraph = currentCursor.top.paragraph;
            bm.offset = currentCursor.top.startPos;
            TextPage paragraph = currentCursor.layout.getParagraph(currentCursor.top.paragraph);
            if (paragraph.getState() == 10 || paragraph.getText() == null) {
                bm.text = "";
            } else {
                bm.text = paragraph.getText().substring(currentCursor.top.startPos, currentCursor.top.endPos+1);
            }
            bm.createdTime = System.currentTimeMillis();
            bm.modifiedTime = System.currentTimeMillis();
            bm.progress = currentCursor.getProgress() / BookModel.getInstance().getEntryCount();
            
            String userName = RequestManager.getInstance().getUserAccountOrDefault();
            String book = BookModel.getInstance().getBookId();
            done = BookStore.insertBookmark(context, userName, book, bm);
        }
        return done;
    }
    
    /**
     * Calls deleteBookmarksInRange for the range from the start of the top line of the page to the
     * end of its bottom line, and returns that result. Returns false when no page is shown.
     */
    public boolean addBookmark()
    {
        boolean done = false;
        if (currentCursor.isValid()) {
            String userName = RequestManager.getInstance().getUserAccountOrDefault();
            String book = BookModel.getInstance().getBookId();
            done = BookStore.deleteBookmarksInRange(context, userName, book, 
                    currentCursor.layout.getName(), 
                    currentCursor.top.paragraph, 
                    currentCursor.top.startPos, 
                    currentCursor.bottom.paragraph, 
                    currentCursor.bottom.endPos);
        }
        return done;
    }
    
    /**
     * Returns the result of hasBookmarkInRange over the visible range of the current page, or
     * false when no page is shown.
     */
    public boolean removeBookmark()
    {
        boolean done = false;
        if (currentCursor.isValid()) {
            String userName = RequestManager.getInstance().getUserAccountOrDefault();
            String book = BookModel.getInstance().getBookId();
            done = BookStore.hasBookmarkInRange(context, userName, book, 
                    currentCursor.layout.getName(), 
                    currentCursor.top.paragraph, 
                    currentCursor.top.startPos, 
                    currentCursor.bottom.paragraph, 
                    currentCursor.bottom.endPos);
        }
        return done;
    }
    
    /**
     * A nextCursor that no longer overlaps currentCursor was computed earlier and is used at once.
     * Otherwise flipForward computes it, and a false return there means no page is available, so
     * nothing turns. After the shift, flipForward runs again to prepare the following neighbour.
     */
    public boolean turnToNextPage()
    {
        boolean turned = false;
        if (!currentCursor.overlaps(nextCursor) || flipForward(null)) 
        {
            prevCursor.copyFrom(currentCursor);
            currentCursor.copyFrom(nextCursor);
            // Moving away from a search hit counts toward the two-turn limit in
            // drawSearchHighlight.
            if(searchHit != null){
            	searchOffset = searchOffset - 1;
            }
            flipForward(null);
                        
            // When the turn enters a different chapter on a text page, a StatTracker event is
            // recorded with the book id and the title chain.
            if (!prevCursor.layout.getName().equalsIgnoreCase(currentCursor.layout.getName())
            		&& !isImagePage()) 
            {
            	StatTracker.track(4107, BookModel.getInstance().getBookId(), 
            			BookModel.getInstance().getTitleChain(currentCursor.layout.getName()));
            }
            turned = true;
        }
        return turned;
    }
    
    /**
     * Mirror of turnToNextPage using prevCursor and flipBackward; the search counter goes up
     * instead of down.
     */
    public boolean turnToPrevPage()
    {
        boolean turned = false;
        if (!currentCursor.overlaps(prevCursor) || flipBackward(null)) 
        {
            nextCursor.copyFrom(currentCursor);
            currentCursor.copyFrom(prevCursor);
            if(searchHit != null){
            	searchOffset = searchOffset + 1;
            }
            flipBackward(null);
            
            if (!nextCursor.layout.getName().equalsIgnoreCase(currentCursor.layout.getName())
            		&& !isImagePage()) 
            {
            	StatTracker.track(4107, BookModel.getInstance().getBookId(), 
            			BookModel.getInstance().getTitleChain(currentCursor.layout.getName()));
            }
            turned = true;
        }
        return turned;
    }
    
    /**
     * An invalid cursor counts as the first page. Otherwise the book must have no previous link
     * and the cursor must be at the start of its chapter.
     */
    public boolean isAtFirstPage()
    {
        if (!currentCursor.isValid())
        {
            return true;
        }
        return BookModel.getInstance().getPreviousLink(currentCursor.layout.getName()) == null 
                && currentCursor.isAtStart();
    }
    
    /**
     * Same test toward the end, using the next link and isAtEnd.
     */
    public boolean isAtLastPage()
    {
        if (!currentCursor.isValid())
        {
            return true;
        }
        return BookModel.getInstance().getNextLink(currentCursor.layout.getName()) == null 
                && currentCursor.isAtEnd();
    }
    
    /**
     * Writes the current top position and progress to the reading record of the book, creating the
     * record with id 0 when none exists. Nothing is written without a valid page or a book id.
     */
    public void saveProgress()
    {
        if (!currentCursor.isValid() || BookModel.getInstance().getBookId() == null) {
            return;
        }
        boolean insert = false; 
        String userName = RequestManager.getInstance().getUserAccountOrDefault();
        String book = BookModel.getInstance().getBookId();
        ReadingProgress record = BookStore.getBookRecord(context, userName, book);
        if (record == null) {
            insert = true;
            record = new ReadingProgress();
            record.id = 0;
        }
        record.chapterId = currentCursor.layout.getName();
        record.paragraph = currentCursor.top.paragraph;
        record.offset = currentCursor.top.startPos;
        record.timestamp = System.currentTimeMillis();
        // Progress is currentCursor.getProgress() divided by the number of entries, the same
        // formula saveNote uses.
        record.progress = currentCursor.getProgress() / BookModel.getInstance().getEntryCount();
        if (insert) {
            BookStore.insertBook(context, userName, book, record);
        } else {
            BookStore.updateBook(context, userName, book, record);
        }
    }
    
    /**
     * Prefers an unpacked copy of the book: the path without its extension, mapped through
     * getUnpackedPath. If that copy exists, it becomes the book's path. The start position
     * comes, in order, from an explicit location, the saved record (if its chapter still
     * resolves), or the first entry. The start chapter is loaded synchronously and its neighbours
     * in the background. Any exception makes this return false.
     */
    public boolean openBook()
    {
        try 
        {
            String path = BookModel.getInstance().getBookPath();
            Logger.info(TAG, "book path = " + path + "book name = " + BookModel.getInstance().getBookTitle());
            String userName = RequestManager.getInstance().getUserAccountOrDefault();
            String book = BookModel.getInstance().getBookId();
            ReadingProgress record = BookStore.getBookRecord(context, userName, book);
            // decode decryption key
            String password = null;
            // A stored encrypted id and key give the password for opening the book; otherwise it
            // stays null.
            if (record != null && record.encryptedId != null && record.encryptKey != null) {
                password = BookStore.decryptId(record.encryptedId, book, record.encryptKey);
            }
            
            // Example: a book stored as name.epub is looked up as the unpacked directory derived
            // from name.
            int pos = path.lastIndexOf('.');
            String altpath = path;
            if (pos != -1) {
                altpath = path.substring(0, pos);
            }
            altpath = FileUtils.getUnzipDir(altpath);
            if (!new File(altpath).exists()) {
                altpath = BookModel.getInstance().getBookPath();
            } else {
                BookModel.getInstance().setBookPath(altpath);
            }
            
            LinkUtils linkUtils = new LinkUtils();
            // The loaded content replaces the content of the book model before any chapter id is
            // resolved.
            BookContent booksave = linkUtils.load(altpath, password, true);            
            BookModel.getInstance().setContent(booksave);
            
            String chapterId = null;
            int paragraph = 0;
            int offset = 0;
            
            if (BookModel.getInstance().getLocation() != null) {
                chapterId = BookModel.getInstance().getLocation().chapterId;
                paragraph = BookModel.getInstance().getLocation().paragraph;
                offset = BookModel.getInstance().getLocation().offset;
            } else if (record != null && record.chapterId != null && record.chapterId.length() > 0) {
                chapterId = record.chapterId;
                paragraph = record.paragraph;
                offset = record.offset;
                // getPrefixedHref returning null is the test for an unusable saved chapter; the
                // position then resets to paragraph 0 and offset 0 of the first entry.
                if (BookModel.getInstance().getPrefixedHref(chapterId) == null) {
                    chapterId = BookModel.getInstance().getEntryName(0);
                    paragraph = 0;
                    offset = 0;
                }
            } else {
                chapterId = BookModel.getInstance().getEntryName(0);
                paragraph = 0;
                offset = 0;
            }
            
            // The start chapter is read fresh and synchronously, so a null layout here makes
            // openBook return false.
            TextLayout layout = loadChapter(chapterId, true, false);
            if (layout != null) 
            {
                // fill current page
                if (layout.getIndex() != 0) {
                    // Placeholder layouts open at their start whatever the saved position.
                    paragraph = 0;
                    offset = 0;
                }
                layout.fillPageAt(currentCursor, paragraph, offset, contentHeight);
                // Both neighbours begin as copies of currentCursor. turnToNextPage and
                // turnToPrevPage compute a neighbour when it overlaps the current page.
                nextCursor.copyFrom(currentCursor);
                prevCursor.copyFrom(currentCursor);

                // With refresh and async both true, the adjacent chapters are queued for
                // background loading without looking in the cache.
                loadChapter(BookModel.getInstance().getNextLink(currentCursor.layout.getName()), true, true);
                loadChapter(BookModel.getInstance().getPreviousLink(currentCursor.layout.getName()), true, true);
                
                return true;
            }
        } catch (Exception e) {
            Logger.error(TAG, "openBook = " + e.getMessage());
        }
        return false;
    }
    
    /**
     * Opens the chapter that BookModel.getNextLink gives for the current chapter, without
     * relayout; a null link leaves the page unchanged. currentCursor must hold a layout.
     */
    public void goToPrevChapter()
    {        
        String chapterId = BookModel.getInstance().getNextLink(currentCursor.layout.getName());
        if (chapterId != null) {
            goToChapter(chapterId, false);
        }
    }
    
    /**
     * Opens the chapter that BookModel.getPreviousLink gives for the current chapter, without
     * relayout; a null link leaves the page unchanged.
     */
    public void goToNextChapter()
    {
        String chapterId = BookModel.getInstance().getPreviousLink(currentCursor.layout.getName());
        if (chapterId != null) {
            goToChapter(chapterId, false);
        }
    }
    
    /**
     * Maps a fraction of the whole book to an entry and a position inside it. Example: 10 entries
     * and 0.37 give entry 3 and a chapter fraction of about 0.7, so the page opens near 70 percent
     * of the total length of that chapter. At exactly 1.0 the index 10 is clamped to 9, and the
     * page is filled so that it ends on the last line of the last paragraph.
     */
    public void goToPercentage(float percentage, boolean relayout)
    {
        try {
            int chapterIndex = (int)(BookModel.getInstance().getEntryCount() * percentage);
            chapterIndex = (chapterIndex == BookModel.getInstance().getEntryCount()) ? chapterIndex - 1 : chapterIndex;
            float chapterPercent = BookModel.getInstance().getEntryCount() * percentage - chapterIndex;
            
            String chapterId = BookModel.getInstance().getEntryName(chapterIndex);
            if (chapterId != null) {
                TextLayout layout = loadChapter(chapterId, false, false);
                if (layout != null)
                {
                    int offsetX = (int)(chapterPercent * (layout.getTotalLength() - 1));
                    if(percentage == 1.0f){
                        int paragraphIndex = layout.getParagraphCount() - 1;
                    	int lineIndex = layout.getParagraph(paragraphIndex).getLineCount() - 1;
                    	layout.fillPageEndingAt(currentCursor, paragraphIndex, lineIndex, contentHeight);
                    }else{
                        // A zero offset or a placeholder layout opens at the start of the chapter.
                        if(offsetX <= 0 || layout.getIndex() != 0){
                    	    layout.fillPageAt(currentCursor, 0, 0, contentHeight);
                        }else{
                    	    layout.fillPageAtOffset(currentCursor, offsetX, contentHeight);
                        }
                    }
                    nextCursor.copyFrom(currentCursor);
                    prevCursor.copyFrom(currentCursor);
                    
                    // Neighbours are preloaded only when relayout is true.
                    if (relayout) {
                        loadChapter(BookModel.getInstance().getNextLink(chapterId), false, true);
                        loadChapter(BookModel.getInstance().getPreviousLink(chapterId), false, true);
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "goToPercentage error : " + e.getMessage());
        }
    }
    
    /**
     * Progress through the whole book is the share of entries before this chapter plus the
     * progress inside the chapter, scaled by one entry. Example: chapter 3 of 10 at 0.5 within it
     * gives 0.3 + 0.05 = 0.35.
     */
    public float getProgressAt(TextLayout layout, int paragraph, int offset)
    {
        int chapterIndex = BookModel.getInstance().indexOfEntry(layout.getName());
        return (float)chapterIndex / BookModel.getInstance().getEntryCount() + 
                layout.getProgressAt(paragraph, offset) / BookModel.getInstance().getEntryCount();
    }
    
    /**
     * Same formula for a page. A null page means currentCursor, and an invalid page reports 0.
     */
    public float getProgress(PageInfo currentPage)
    {
        if(currentPage == null) {
            currentPage = currentCursor;
        }
        if (currentPage.isValid()) 
        {
            int chapterIndex = BookModel.getInstance().indexOfEntry(currentPage.layout.getName());
            return (float)chapterIndex / BookModel.getInstance().getEntryCount() + 
                    currentPage.getProgress() / BookModel.getInstance().getEntryCount();
        }
        return 0.0f;
    }
    
    /**
     * Shows a result by its index. The page opens at the start of the snippet, so it begins at or
     * before the match, and searchOffset restarts at 0. An index out of range clears the
     * highlight. search must have run first, so that searchResults exists.
     */
    public void jumpToSearchResult(int index)
    {
        if (index >= 0 && index < searchResults.size()) {
            searchHit = (SearchHit)searchResults.get(index);
            searchOffset = 0;
            goToBookMark(searchHit.chapter, searchHit.paragraph, searchHit.snippetStart, false);
        } else {
            searchHit = null;
            searchOffset = 0;
        }
    }
    
    /**
     * Searches every entry and returns searchResults, which after the first call is the same list
     * object each time, cleared and refilled. Chapters are opened fresh, without placeholders or
     * layout, and only text layouts (index 0) are searched. A chapter that throws is logged and
     * skipped.
     */
    public List search(String queryString)
    {
        this.searchKeyword = queryString;
        if (searchResults == null) {
            searchResults = new ArrayList();
        } else {
            searchResults.clear();
        }
        
        for (int index = 0; index < BookModel.getInstance().getEntryCount(); ++index) {
            String chapterId = BookModel.getInstance().getEntryName(index);
            if (chapterId == null) {
                continue;
            }
            
            try 
            {
                TextLayout layout = openChapter(chapterId, false);
                if (layout != null && layout.getIndex() == 0) {
                    searchInChapter(layout, queryString);
                }
            }
            catch (Exception e)
            {
                Logger.error(TAG, "search chapter = " + chapterId + " error = " + e.getMessage());
            }            
        }
        return searchResults;
    }
    
    public String getSearchKeyword()
    {
        return searchKeyword;
    }
    
    public List getSearchResults()
    {
        return searchResults;
    }
    
    /**
     * Opens a chapter at the paragraph named by the anchor after # in its href, or at its start
     * when there is no anchor. relayout true reads the chapter fresh and makes it the only cached
     * chapter. The neighbours are then requested in the background. A missing entry does nothing,
     * and exceptions are logged.
     */
    public void goToChapter(String idref, boolean relayout)
    {
        try {
            ChapterInfo entry = BookModel.getInstance().findEntry(idref);
            if (entry != null) {
                String anchor = null;
                int pos = entry.href.indexOf('#');
                if (pos != -1) {
                    anchor = entry.href.substring(pos + 1);
                }
                
                // reload target chapter
                TextLayout layout = loadChapter(idref, relayout, false);
                if (layout != null) {
                    
                    if (relayout) {
                        List layouts = new ArrayList();
                        layouts.add(layout);
                        layoutChapters(layouts);
                    }
                    
                    int paragraphIndex = 0;
                    if (layout.getIndex() != 0) {
                        paragraphIndex = 0;
                    } else {
                        paragraphIndex = anchor != null ? layout.indexOfParagraph(anchor) : 0;
                    }
                    layout.fillPageAt(currentCursor, paragraphIndex, 0, contentHeight);
                    nextCursor.copyFrom(currentCursor);
                    prevCursor.copyFrom(currentCursor);
                    
                    loadChapter(BookModel.getInstance().getNextLink(idref), relayout, true);
                    loadChapter(BookModel.getInstance().getPreviousLink(idref), relayout, true);
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "goToChapter error : " + e.getMessage());
        }
    }
    
    /**
     * Opens a chapter at an explicit paragraph and offset; placeholder layouts ignore them and
     * open at the start. relayout works as in goToChapter.
     */
    public void goToBookMark(String idref, int paragraph, int offset, boolean relayout)
    {
        try {
            // reload target chapter
            TextLayout layout = loadChapter(idref, relayout, false);
            if (layout != null) {
                
                if (relayout) {
                    List layouts = new ArrayList();
                    layouts.add(layout);
                    layoutChapters(layouts);
                }
                
                int currentParagraph = 0;
                int currentOffset = 0;
                
                if (layout.getIndex() != 0) {
                    currentParagraph = 0;
                    currentOffset = 0;
                } else {
                    currentParagraph = paragraph;
                    currentOffset = offset;
                }
                layout.fillPageAt(currentCursor, currentParagraph, currentOffset, contentHeight);
                nextCursor.copyFrom(currentCursor);
                prevCursor.copyFrom(currentCursor);
                
                loadChapter(BookModel.getInstance().getNextLink(idref), relayout, true);
                loadChapter(BookModel.getInstance().getPreviousLink(idref), relayout, true);
            }
        } catch (Exception e) {
            Logger.error(TAG, "goToBookMark error : " + e.getMessage());
        }
    }
    
    /**
     * True when the touch is inside the right bottom button of a placeholder page, as last drawn.
     */
    public boolean isOnNoteArea(float x, float y)
    {
        if (currentCursor.isValid() && currentCursor.layout.getIndex() != 0) {
            if (rightButtonRect.contains(x, y)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True for a touch on the left bottom button when the page is a placeholder with index 2.
     */
    public boolean isOnNextButton(float x, float y)
    {
        if (currentCursor.isValid() && currentCursor.layout.getIndex() == 2) {
            if (leftButtonRect.contains(x, y)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True for a touch on the left bottom button when the page is a placeholder with index 1.
     */
    public boolean isOnPrevButton(float x, float y)
    {
        if (currentCursor.isValid()) 
        {
            if (currentCursor.layout.getIndex() == 1) {
                if (leftButtonRect.contains(x, y)) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Decides which part of an on-screen selection a touch is on and sets the drag flags. The box
     * of each handle is widened by half its width on both sides, clamped to the page, and extended
     * by half its height away from the text: up for the start handle, down for the end handle.
     * Example: a handle 40 wide at 100 to 140 accepts 80 to 160. Failing both, a touch inside the
     * box around all selected lines returns true with neither flag set.
     */
    public boolean isOnSelection(float x, float y)
    {
        if (selectionRects.size() > 0) {
            Rect bounds = new Rect(leftButton.getBounds());
            int width = bounds.width();
            int height = bounds.height();
            bounds.left = bounds.left - width/2 > 0 ? bounds.left - width/2 : 0;
            bounds.right = bounds.right + width/2 < this.width ? bounds.right + width/2 : this.width;
            bounds.top -= height/2;
            if (bounds.contains((int)x, (int)y)) {
                draggingStart = true;
                draggingEnd = false;
                return true;
            }
            // The widening uses the width and height of the start handle for both handles.
            bounds = new Rect(rightButton.getBounds());
            bounds.left = bounds.left - width/2 > 0 ? bounds.left - width/2 : 0;
            bounds.right = bounds.right + width/2 < this.width ? bounds.right + width/2 : this.width;
            bounds.bottom += height/2;
            if (bounds.contains((int)x, (int)y)) {
                draggingStart = false;
                draggingEnd = true;
                return true;
            }
            // The box spans the leftmost and rightmost line edges, from the top of the first line
            // to the bottom of the last.
            bounds.left = (int) ((RectF)selectionRects.get(0)).left;
            bounds.top = (int) ((RectF)selectionRects.get(0)).top;
            bounds.right = (int) ((RectF)selectionRects.get(0)).right;
            bounds.bottom = (int) ((RectF)selectionRects.get(0)).bottom;
            for (Iterator iterator = selectionRects.iterator(); iterator.hasNext();) {
                RectF rect = (RectF) iterator.next();
                if (bounds.left > rect.left) {
                    bounds.left = (int) rect.left; 
                }
                if (bounds.right < rect.right) {
                    bounds.right = (int) rect.right;
                }
                bounds.bottom = (int) rect.bottom;
            }
            if (bounds.contains((int)x, (int)y)) {
                draggingStart = false;
                draggingEnd = false;
                return true;
            }
        }
        return false;
    }
    
    /**
     * Moves an end of a new selection to the touched character while it is dragged. It does
     * nothing for an existing note. When no end is being dragged, a touch on a handle only chooses
     * that end.
     */
    public void updateSelection(float x, float y)
    {
        List spans = null;
        LineBox span = null;
        TextPage page = null;
        int paragraph;
        int startPos;
        
        float offsetX;
        float startX = paddingLeft;
        
        if (selecting || !currentCursor.isValid()) {
            return;
        }
        
        if (!draggingStart && !draggingEnd) {
            Rect startRect = leftButton.getBounds();
            Rect endRect = rightButton.getBounds();
            if (startRect.contains((int)x, (int)y)) {
                draggingStart = true;
            } else if (endRect.contains((int)x, (int)y)) {
                draggingEnd = true;
            }
            return;
        }
        
        spans = currentCursor.getSpans();
        
        for (int k = 0; k < spans.size(); ++k)
        {
            span = (LineBox)spans.get(k);
            page = currentCursor.layout.getParagraph(span.paragraph);
            if (page.getState() == 10) {
                continue;
            }
            
            // Only the line whose vertical band contains y is used; touches between lines or on
            // image lines change nothing.
            if (y >= span.y && y < span.y + span.height)
            {
                // find selection endpoint at start or end position
                paragraph = span.paragraph;
                startPos = span.startPos;
                
                // adjust the touch point to nearest word anchor
                offsetX = startX + span.x;
                float[] measurements = new float[span.endPos - span.startPos + 1];
                bodyPaint.getTextWidths(
                        currentCursor.layout.getParagraph(span.paragraph).getText(), 
                        span.startPos, 
                        span.endPos+1, 
                        measurements);
                // Maps x to a character the same way hitTestSelection does.
                int j = 0;
                for (j = 0; j < measurements.length; ++j)
                {
                    if (x < offsetX + measurements[j] + span.offset)
                    {
                        // select word
                        startPos = span.startPos + j;
                        break;
                    }
                    offsetX += measurements[j] + span.offset;
                }
                
                if (j == measurements.length) 
                {
                    startPos = span.endPos;
                }
                
                // Right after hitTestSelection both ends are live, and the first drag decides
                // which end moves. Past the anchor, the end moves and the start stops following;
                // before the anchor, the start moves and the end stops following; on the anchor
                // itself nothing changes.
                if (draggingStart && draggingEnd) 
                {
                    if (paragraph > selection.beginParagraph 
                            || (paragraph == selection.beginParagraph && startPos > selection.beginWord)) 
                    {
                        selection.endParagraph = paragraph;
                        selection.endWord = startPos;
                        draggingStart = false;
                        break;
                    }
                    
                    if (paragraph < selection.beginParagraph 
                            || (paragraph == selection.beginParagraph && startPos < selection.beginWord)) 
                    {
                        selection.beginParagraph = paragraph;
                        selection.beginWord = startPos;
                        draggingEnd = false;
                        break;
                    }
                    break;
                }
                
                // A dragged end may not cross the other one; a crossing collapses it onto the
                // other end. Example: with the start at paragraph 2 character 5 and the end at
                // character 9, dragging the start to character 12 puts it at character 9.
                if (draggingStart) 
                {
                    if (paragraph < selection.endParagraph 
                            || (paragraph == selection.endParagraph && startPos <= selection.endWord)) 
                    {
                        selection.beginParagraph = paragraph;
                        selection.beginWord = startPos;
                    } 
                    else 
                    {
                        // collapse onto the other anchor
                        selection.beginParagraph = selection.endParagraph;
                        selection.beginWord = selection.endWord;
                    }
                    break;
                }
                
                if (draggingEnd) 
                {
                    if (paragraph > selection.beginParagraph 
                            || (paragraph == selection.beginParagraph && startPos >= selection.beginWord)) 
                    {
                        selection.endParagraph = paragraph;
                        selection.endWord = startPos;
                    } 
                    else 
                    {
                        // collapse onto the other anchor
                        selection.endParagraph = selection.beginParagraph;
                        selection.endWord = selection.beginWord;
                    }
                    break; 
                }
                break;
            }
        }

    }
    
    /**
     * Finds the nearest chapter in the given direction whose layout is text (index 0) and opens it
     * at its start. The cached neighbour is used if it is text; otherwise chapters are opened one
     * by one without placeholders, and non-text ones are cleared. Returns false when none is
     * found, when no page is shown, or when an exception occurs.
     */
    public boolean goToReadableChapter(boolean next)
    {
        boolean done = false;
        if (!currentCursor.isValid()) {
            return done;
        }
        
        String currentChapterId = currentCursor.layout.getName();
        try 
        {
            TextLayout layout = null;
            String chapterId = null;
            if (next) {
                chapterId = BookModel.getInstance().getNextLink(currentChapterId);
                layout = getCachedChapter(chapterId);
                if (layout == null || layout.getIndex() != 0) {
                    while (chapterId != null) {
                        layout = openChapter(chapterId, false);
                        if (layout != null && layout.getIndex() == 0) {
                            break;
                        }
                        if (layout != null) {
                            layout.clear();
                            layout = null;
                        }
                        chapterId = BookModel.getInstance().getNextLink(chapterId);
                    }
                }
            } else {
                chapterId = BookModel.getInstance().getPreviousLink(currentChapterId);
                layout = getCachedChapter(chapterId);
                if (layout == null || layout.getIndex() != 0) {
                    while (chapterId != null) {
                        layout = openChapter(chapterId, false);
                        if (layout != null && layout.getIndex() == 0) {
                            break;
                        }
                        if (layout != null) {
                            layout.clear();
                            layout = null;
                        }
                        chapterId = BookModel.getInstance().getPreviousLink(chapterId);
                    }
                }
            }
            // display the found text chapter
            if (layout != null && layout.getIndex() == 0) 
            {
                // Marks are cleared before loadNotes adds the stored notes, since a cached layout
                // may already carry them.
                layout.clearMarks();
                cacheChapter(layout);
                // The chapter is now cached here, so any background load still pending for it is
                // forgotten.
                pendingLoads.remove(layout.getName());
                layoutChapter(layout);
                loadNotes(layout);
                layout.fillPageAt(currentCursor, 0, 0, contentHeight);
                nextCursor.copyFrom(currentCursor);
                prevCursor.copyFrom(currentCursor);
                
                loadChapter(BookModel.getInstance().getPreviousLink(layout.getName()), false, true);
                loadChapter(BookModel.getInstance().getNextLink(layout.getName()), false, true);
                done = true;
            }
        }
        catch (Exception e)
        {
            Logger.error(TAG, "goToReadableChapter error : " + e.getMessage());
        }
        return done;
    }
    
    /**
     * Saves the active selection, which must exist. An existing note only gets a new modification
     * time and is updated. For a new selection, every mark that filterMarks returns for it is
     * first removed from the layout and the store; the selection is then stamped, added to the
     * layout and inserted, keeping the returned id. Either way the selection is cleared at the
     * end.
     */
    public void commitSelection()
    {
        if (selecting) 
        {
            // update note
            selection.modificationTime = System.currentTimeMillis();
            
            String userName = RequestManager.getInstance().getUserAccountOrDefault();
            String book = BookModel.getInstance().getBookId();
            BookStore.updateNote(context, userName, book, selection);
        } else {
            // add note
            List marks = currentCursor.filterMarks(selection);
            if (marks != null) {
                for (int i = 0; i < marks.size(); ++i) {
                    BookTag mark = (BookTag) marks.get(i);
                    // delete existing mark
                    currentCursor.layout.removeMark(mark);
                    BookStore.deleteNote(context, mark.id);
                }
            }
            
            selection.creationTime = System.currentTimeMillis();
            selection.modificationTime = selection.creationTime;
            // The percentage uses the same formula as saveProgress.
            selection.percentage = currentCursor.getProgress() / BookModel.getInstance().getEntryCount();
            currentCursor.layout.addMark(selection);
            
            String userName = RequestManager.getInstance().getUserAccountOrDefault();
            String book = BookModel.getInstance().getBookId();
            selection.id = BookStore.insertNote(context, userName, book, selection);
            
        }
        clearSelection();
    }
    
    /**
     * Removes the active selection from the layout and the store, then clears it; with no
     * selection it only clears.
     */
    public void deleteNote()
    {
        if (selection != null) {
            currentCursor.layout.removeMark(selection);
            
            BookStore.deleteNote(context, selection.id);
        }
        
        clearSelection();
    }
    
    public String getCurrentChapterId()
    {
        return currentCursor.isValid() ? currentCursor.layout.getName() : null;
    }
    
    /**
     * Recomputes the content area and lays out the current chapter again, keeping the top line of
     * the page. Neighbours are laid out again only if they are already cached, and missing ones
     * are queued in the background. The cache then holds just these layouts. Without a valid page
     * only the content area changes.
     */
    public void relayout()
    {
        try 
        {
            contentWidth = width - paddingLeft - paddingRight;
            contentHeight = height - paddingTop - paddingBottom;
            if (!currentCursor.isValid()) 
            {
                return;
            }
            
            List layouts = new ArrayList();
            TextLayout layout = currentCursor.layout;
            layoutChapter(layout);
            layout.fillPageAt(currentCursor, 
                    currentCursor.top.paragraph, 
                    currentCursor.top.startPos, 
                    contentHeight);
            nextCursor.copyFrom(currentCursor);
            prevCursor.copyFrom(currentCursor);
            layouts.add(layout);
            
            // With async true this returns a layout only from the cache; otherwise it starts a
            // load and returns null.
            layout = loadChapter(BookModel.getInstance().getNextLink(currentCursor.layout.getName()), false, true);
            if (layout != null) {
                layoutChapter(layout);
                layouts.add(layout);
            }

            layout = loadChapter(BookModel.getInstance().getPreviousLink(currentCursor.layout.getName()), false, true);
            if (layout != null) {
                layoutChapter(layout);
                layouts.add(layout);
            }
            
            layoutChapters(layouts);
        }
        catch (Exception e)
        {
            Logger.error(TAG, "reLayout error : " + e.getMessage());
        }
    }
    
    public void draw(Canvas canvas)
    {
        drawCurrentPage(canvas, currentCursor);
    }
    
    /**
     * Stores fontScale, which drawStatusBar applies to the width of the charge icon.
     */
    public void setScale(float textSize)
    {
        this.fontScale = textSize;
    }
    
    /**
     * Sets the base size on both paints and computes footerLineHeight, returning true only when
     * the size changed. Nothing is laid out here, so a new size reaches existing lines only after
     * relayout or a fresh load.
     */
    public boolean setFontSize(float textSize)
    {
        bodyPaint.setTextSize(textSize);
        measurePaint.setTextSize(textSize);
        bodyPaint.setTypeface(Typeface.DEFAULT);
        measurePaint.setTypeface(Typeface.DEFAULT);
        Paint.FontMetrics fm = bodyPaint.getFontMetrics();
        footerLineHeight = fm.descent - fm.ascent;
        
        if (baseTextSize != textSize) {
            baseTextSize = textSize;
            return true;
        }
        
        return false;
    }
    
    /**
     * Each padding setter returns true only when the value changed. contentWidth and contentHeight
     * follow only after setSize or relayout.
     */
    public boolean setPaddingLeft(float paddingLeft)
    {
        if (this.paddingLeft != paddingLeft) {
            this.paddingLeft = paddingLeft;
            return true;
        }
        
        return false;
    }
    
    public boolean setPaddingRight(float paddingRight)
    {
        if (this.paddingRight != paddingRight) {
            this.paddingRight = paddingRight;
            return true;
        }
        
        return false;
    }
    
    public boolean setPaddingTop(float paddingTop)
    {
        if (this.paddingTop != paddingTop) {
            this.paddingTop = paddingTop;
            return true;
        }
        
        return false;
    }
    
    public boolean setPaddingBottom(float paddingBottom)
    {
        if (this.paddingBottom != paddingBottom) {
            this.paddingBottom = paddingBottom;
            return true;
        }
        
        return false;
    }
    
    /**
     * Returns true when the spacing changed; existing lines keep their old height until they are
     * laid out again.
     */
    public boolean setParagraphSpacing(float paragraphSpacing)
    {
        if (this.paragraphSpacing != paragraphSpacing) {
            this.paragraphSpacing = paragraphSpacing;
            return true;
        }
        
        return false;
    }
    
    /**
     * Footer text for placeholder chapters built after this call.
     */
    public void setFooterText(String text)
    {
        footerText = text;
    }
    
    /**
     * Also sets footerHeight, which drawStatusBar uses to place its baseline.
     */
    public void setInfoTextSize(float textSize)
    {
        infoPaint.setTextSize(textSize);
        Paint.FontMetrics fm = infoPaint.getFontMetrics();
        footerHeight = (fm.descent - fm.ascent);

    }
    
    /**
     * Sets the note text of the active selection and switches its colour: noteColor for non-empty
     * text, selectColor for null or empty text. Without a selection nothing happens.
     */
    public void setNoteText(String path)
    {
        if (selection != null) {
            selection.noteText = path;
            if(path != null && path.length() > 0)
            {
                selection.color = noteColor;
            }
            else
            {
            	selection.color = selectColor;
            }
        }
    }
    
    /**
     * endSelection fills this text for a new selection.
     */
    public String getSelectedText()
    {
        return selection != null ? selection.selectedText : null;
    }
    
    public String getSelectedNote()
    {
        return selection != null ? selection.noteText : null;
    }
    
    public void setLoadingText(String text)
    {
        loadingText = text;
    }
    
    public void setErrorText(String text)
    {
        errorText = text;
    }
    
    public void setNoteLabel(String text)
    {
        noteLabel = text;
    }
    
    public void setNoteTitle(String text)
    {
        noteTitle = text;
    }
    
    public void setSelectColor(int selectColor)
    {
        this.selectColor = selectColor;
    }
    
    public void setNoteColor(int noteColor)
    {
        this.noteColor = noteColor;
    }
    
    public void setHighlightColor(int region)
    {
        this.searchColor = region;
    }
    
    /**
     * Colours both paints and remembers the colour so drawBottomButtons can restore it.
     */
    public void setTextColor(int textColor)
    {
        this.textColor = textColor;
        bodyPaint.setColor(textColor);
        measurePaint.setColor(textColor);
    }
    
    public void setInfoColor(int infoColor)
    {
        this.infoPaint.setColor(infoColor);
    }
    
    /**
     * Read by drawBottomButtons as the colour of the left button label.
     */
    public void setBackgroundColor(int backgroundColor)
    {
        this.backgroundColor = backgroundColor;
    }
    
    /**
     * Read by drawBottomButtons as the colour of the right button label.
     */
    public void setMarkColor(int markColor)
    {
        this.markColor = markColor;
    }
    
    public void setBackground(Drawable background)
    {
        this.background = background;
    }

    public void setBatteryIcon(Drawable icon)
    {
        this.batteryIcon = icon;
    }
    
    public void setChargeIcon(Drawable icon)
    {
        chargeIcon = icon;
    }
    
    public void setDivider(Drawable icon)
    {
        divider = icon;
    }
    
    public void setShowInfo(boolean showInfo)
    {
        this.showInfo = showInfo;
    }
    
    /**
     * True when a valid page belongs to a placeholder layout (non-zero index). False for text
     * pages and when no page is valid.
     */
    public boolean isImagePage()
    {
    	if(currentCursor.isValid())
    	{
            return (currentCursor.layout.getIndex() != 0);
    	}
    	else
    	{
    		return false;
    	}
    }
    
    /**
     * Drops the selection and its rectangles, which hides the handles and makes isOnSelection
     * return false. The drag flags stay as they are.
     */
    public void clearSelection()
    {
        selection = null;
        selecting = false;
        selectionRects.clear();
    }
    
    /**
     * Returns the box around the selected lines (leftmost and rightmost edges, top of the first
     * line, bottom of the last). For a selection being created, the box is extended down to the
     * end handle. Returns an empty Rect when nothing is selected.
     */
    public Rect getSelectionBounds()
    {
        Rect rect = new Rect();
        if (selectionRects.size() > 0) {
            for(int index = 0; index < selectionRects.size(); index++) {
                RectF r2 = (RectF) selectionRects.get(index);
                if (index == 0) {
                    rect.left = (int) r2.left;
                    rect.top = (int) r2.top;
                    rect.right = (int) r2.right;
                    rect.bottom = (int) r2.bottom;
                } else {
                    if (rect.left > r2.left) {
                        rect.left = (int) r2.left;
                    }
                    if (rect.right < r2.right) {
                        rect.right = (int) r2.right;
                    }
                    rect.bottom = (int) r2.bottom;
                }
            }
            
            if (!selecting) {
                Rect r2 = rightButton.getBounds();
                if (r2.bottom > rect.bottom) {
                    rect.bottom = r2.bottom;
                }
            }
        }
        
        return rect;
    }
    
    public boolean flipForward(Canvas canvas)
    {
        if (nextCursor.overlaps(currentCursor)) 
        {                
            int paragraphIndex = currentCursor.top.paragraph;
            int lineIndex = currentCursor.top.pageIndex;
            TextLayout layout = null;
            
            if (currentCursor.isAtStart()) 
            {
                layout = loadChapter(BookModel.getInstance().getPreviousLink(currentCursor.layout.getName()), false, false);
                if (layout == null) {
                    return false;
                }
                paragraphIndex = layout.getParagraphCount() - 1;
                lineIndex = layout.getParagraph(paragraphIndex).getLineCount() - 1;
            } 
            else 
            {
                layout = currentCursor.layout;
                if (lineIndex == 0) {
                    paragraphIndex = paragraphIndex - 1;
                    lineIndex = layout.getParagraph(paragraphIndex).getLineCount() - 1;
                } else {
                    lineIndex = lineIndex - 1;
                }
            }
            
            layout.fillPageEndingAt(nextCursor, paragraphIndex, lineIndex, contentHeight);
            // A blank result triggers another pass.
            if (nextCursor.isBlank()) {
                return flipForward(canvas);
            }
            if(canvas != null) {
                drawCurrentPage(canvas, nextCursor);
            }
        }
        else
        {
            if(canvas != null) {
                drawCurrentPage(canvas, nextCursor);
            }
        }
        
        // pre-load the adjacent chapter
        loadChapter(BookModel.getInstance().getPreviousLink(nextCursor.layout.getName()), false, true);
        
        return true;
    }
    
    public boolean flipBackward(Canvas canvas)
    {
        if (prevCursor.overlaps(currentCursor)) 
        {
            
            int paragraphIndex = currentCursor.bottom.paragraph;
            int lineIndex = currentCursor.bottom.pageIndex;
            
            TextLayout layout = null;
            
            if (currentCursor.isAtEnd()) 
            {
                layout = loadChapter(BookModel.getInstance().getNextLink(currentCursor.layout.getName()), false, false);
                if (layout == null) {
                    return false;
                }
                
                paragraphIndex = 0;
                lineIndex = 0;
            } 
            else 
            {
                layout = currentCursor.layout;
                
                if (lineIndex == layout.getParagraph(paragraphIndex).getLineCount() - 1) {
                    paragraphIndex = paragraphIndex + 1;
                    lineIndex = 0;
                } else {
                    lineIndex = lineIndex + 1;
                }
            }
            
            layout.fillPageStartingAt(prevCursor, paragraphIndex, lineIndex, contentHeight);
            if (prevCursor.isBlank()) {
                return flipBackward(canvas);
            }
            if(canvas != null) {
                drawCurrentPage(canvas, prevCursor);
            }
        } 
        else 
        {
            if(canvas != null) {
                drawCurrentPage(canvas, prevCursor);
            }
        }
        
        // pre-load the adjacent chapter
        loadChapter(BookModel.getInstance().getNextLink(prevCursor.layout.getName()), false, true);
        
        return true;
    }
    
    /**
     * Drops all references, including the registered instance. The object cannot draw or navigate
     * afterwards because the cursors and paints are null.
     */
    public void release()
    {
        bodyPaint = null;
        measurePaint = null;
        
        background = null;
        
        currentCursor = null;
        nextCursor = null;
        prevCursor = null;
        
        selection = null;
        searchHit = null;
        
        batteryIcon = null;
        chargeIcon = null;
        
        searchKeyword = null;
        if (searchResults != null) {
            searchResults.clear();
        }
        searchResults = null;
        
        leftButton = null;
        rightButton = null;
        selectionRects = null;
        divider = null;
        leftButtonRect = null;
        rightButtonRect = null;
        
        leftButtonImage = null;
        leftButtonPressed = null;
        rightButtonImage = null;
        rightButtonPressed = null;
        
        chapterCache = null;
        pendingLoads = null;
        instance = null;
    }

    /**
     * Returns the most recently constructed factory, or null before any construction and after
     * release.
     */
    public static PageFactory getInstance() {
        return instance;
    }
    
    /**
     * Saves progress, then closes the book at the same path openBook resolved (the unpacked
     * directory when it exists). Finally resetState clears the search, the selection and the
     * caches.
     */
    public void close()
    {
        // save book progress
        saveProgress();
        String path = BookModel.getInstance().getBookPath();
        if (path != null) {
            int pos = path.lastIndexOf('.');
            String altpath = path;
            if (pos != -1) {
                altpath = path.substring(0, pos);
            }
            altpath = FileUtils.getUnzipDir(altpath);
            altpath = new File(altpath).exists() ? altpath : BookModel.getInstance().getBookPath();
            LinkUtils.closeBook(altpath);
        }
        resetState();
    }
}
