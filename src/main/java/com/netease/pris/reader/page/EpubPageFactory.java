/*
 * Turns parsed EPUB chapters into measured lines and pages and paints them on an Android Canvas,
 * either one page at a time or as a two-column spread. Chapters go through loadChapter, which
 * parses them (or builds a buy or end page), runs layoutLines, attaches stored notes and keeps the
 * result in a soft-reference cache. Navigation methods then fill currentPage or the spreadCurrent
 * pair with windows over those lines. pageMode decides which set of page holders every public
 * method reads. Selection runs hitTestText, updateSelection, finishSelection and saveSelectedNote,
 * which all share selectedAnnotation and selectionRects.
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
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;

import com.netease.pris.transaction.RequestManager;
import com.netease.logging.Logger;
import com.netease.pris.reader.io.file.BookEntry;
import com.netease.pris.epub.parse.BookContent;
import com.netease.pris.epub.parse.ChapterInfo;
import com.netease.pris.epub.parse.LinkUtils;
import com.netease.pris.epub.parse.ChapterParser;
import com.netease.pris.stat.StatTracker;
import com.netease.pris.storage.BookStore;
import com.netease.pris.util.FileUtils;
import com.netease.pris.util.StringUtils;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 负责 EPUB 章节的排版、分页与绘制
 */
public class EpubPageFactory {

	/**
	 * Every layout and navigation branch tests pageMode against PAGE_MODE_CENTER only: that value
	 * switches to spread pages and any other value to single pages. As a draw mode, PAGE_MODE_LEFT
	 * places the left column of a spread and PAGE_MODE_CENTER places the right column, whose text
	 * starts at viewWidth / 2 + columnGap.
	 */
	public static final int PAGE_MODE_SINGLE = 0; // 单页
	public static final int PAGE_MODE_LEFT = 1; // 双页,左页
	public static final int PAGE_MODE_CENTER = 2; // 双页
	public static final int PAGE_MODE_RIGHT = 3;

	public static final int ALIGN_NONE = 0;
	public static final int ALIGN_LEFT = 1;
	public static final int ALIGN_RIGHT = 2;

	private static final String TAG = "EpubPageFactory_v2";

	/**
	 * Each match is one unit to rewrite: a tab, a run of spaces, a lower-case named entity such as
	 * &amp;, a numeric entity such as &#65;, or a newline. unescapeHtml hands each match to
	 * replaceEntity.
	 */
	private static Pattern WHITESPACE_PATTERN = Pattern.compile("(\t| +|&[a-z]*;|&#[0-9]*;|\n)");
	/**
	 * Keys are looked up after trim(), so a tab or a run of spaces trims to the empty key and
	 * becomes one space. replaceEntity drops any named entity that is missing here.
	 */
	private static Map ENTITY_MAP = new HashMap();
	/**
	 * Set to the most recently constructed factory and returned by getInstance; it is null until
	 * the constructor has run once.
	 */
	private static EpubPageFactory sInstance;
	static {
		ENTITY_MAP.put("", " ");
		ENTITY_MAP.put("\n", " ");
		ENTITY_MAP.put("&nbsp;", " ");
		ENTITY_MAP.put("&amp;", "&");
		ENTITY_MAP.put("&quot;", "\"");
		ENTITY_MAP.put("&cent;", "\u5784");
		ENTITY_MAP.put("&lt;", "<");
		ENTITY_MAP.put("&gt;", ">");
		ENTITY_MAP.put("&sect;", "\u6402");
		sInstance = null;
	}

	private Paint textPaint;
	private Paint measurePaint;
	private float fontSize;
	/**
	 * Recomputed by applyTextStyleForMeasure for every paragraph, so it tracks that paragraph's
	 * font. layoutLines adds lineSpacing to it to get each text line's height.
	 */
	private float lineHeight; // 排版时的字体行高
	/**
	 * Comes from the body font in setFontSize and stays the same across paragraphs. spreadLines
	 * spreads leftover page height only when it is smaller than baseLineHeight + lineSpacing.
	 */
	private float baseLineHeight; // 绘制时的字体行高
	/**
	 * Added below every laid-out text line and subtracted again from the baseline when drawing, so
	 * the glyphs sit at the top of the enlarged line box.
	 */
	private float lineSpacing;
	/**
	 * Half the spine gap in a spread: each column is (contentWidth - 2 * columnGap) / 2 wide. With
	 * contentWidth 1000 and columnGap 20, a column is 480 wide and the right one starts 520 after
	 * marginLeft.
	 */
	private float columnGap;

	private float marginLeft;
	private float marginRight;
	private float marginTop;
	private float marginBottom;
	/**
	 * Set by setFooterFontSize as the footer font's descent minus ascent; drawProgress puts the
	 * footer baseline this far above the bottom of the view.
	 */
	private float footerHeight;
	/**
	 * Height budget passed to every fillPage and createPage call, and the target height in
	 * spreadLines. It and contentWidth are recomputed only in the constructor and in setViewSize,
	 * not by the margin setters.
	 */
	private float contentHeight;

	private int viewWidth; // 可用显示区域长度
	private int viewHeight; // 可用显示区域高度
	private float contentWidth; // 正文页面宽度

	private Context context; // 上下文对象

	private Drawable leftBackground;
	private Drawable rightBackground;
	private Drawable centerShadow;

	private int pageMode; // 单页显示还是双页显示
	private float firstLineIndent; // 正文首行缩进

	/**
	 * Single-page state. After any jump, prevPage and nextPage are plain copies of currentPage.
	 * drawPrevPage and drawNextPage read an overlap with currentPage as meaning the neighbour has
	 * not been computed yet, and they fill it on demand.
	 */
	private PageInfo currentPage;
	private PageInfo prevPage;
	private PageInfo nextPage;

	/**
	 * Either a fresh BookTag made by hitTestText for a new range, or an existing chapter mark
	 * picked by a hit test; noteSelected tells the two apart.
	 */
	private BookTag selectedAnnotation; // 选中的高亮

	/**
	 * Used instead of the single-page trio when pageMode is PAGE_MODE_CENTER. spreadPrev and
	 * spreadNext follow the same copy-then-overlap convention, and a spread counts as present only
	 * when isLeftFilled holds.
	 */
	private DoublePage spreadCurrent; // 双页时当前显示的对
	private DoublePage spreadPrev; // 双页时前面一页对
	private DoublePage spreadNext; // 双页时后面一页对

	/**
	 * Shared by annotation fills and search highlights. Its colour is set right before each
	 * drawPath, so no colour carries over between them.
	 */
	private Paint selectionPaint; // 选中高亮区域的画笔

	private SearchHit highlightedHit; // 当需要显示搜索结果中的部分时，缓存最后一次搜索结果
	private String lastKeyword; // 最后一次查找的关键字
	/**
	 * flipToNextPage adds one and flipToPrevPage subtracts one while a hit is highlighted.
	 * drawSearchHighlight drops the highlight once the count reaches 2 in either direction, so it
	 * survives one flip away and back.
	 */
	private int pendingSteps; // 切换页面显示带搜索结果的页时，每切换一页，改变一次
	/**
	 * Null until the first search. search clears and refills this same list, so a list returned
	 * earlier changes with each new search.
	 */
	private List searchResults; // 记录当前查找的关键字在书中出现的位置

	/**
	 * hitTestText sets both flags to true for a new range; updateSelection clears one of them on
	 * the first move to decide which end follows the finger.
	 */
	private boolean dragOnLeftHandle; // 标记是否在拖动左侧Handle
	private boolean dragOnRightHandle; // 标记是否在拖动右侧Handle
	/**
	 * Filled by drawAnnotation with one rectangle per line of the selected annotation, in view
	 * coordinates. getSelectionBounds and isOnSelection read it, so it is up to date only after a
	 * draw.
	 */
	private List selectionRects; // 记录高亮所占据的矩形区
	private Drawable leftHandle; // 左侧的Handle
	private Drawable rightHandle; // 右侧的Handle
	private Drawable noteIcon; // 记录笔记所用的图标
	/**
	 * True when the selection is an existing mark. updateSelection and finishSelection then return
	 * at once, and saveSelectedNote updates the stored note instead of inserting a new one.
	 */
	private boolean noteSelected; // 标记选中的是笔记还是范围选择

	private int textColor;
	private int noteColor; // 带笔记的高亮颜色
	private int underlineColor;
	private int selectionColor; // 用于高亮显示时的颜色
	private int specialTextColor;
	private int specialAccentColor;
	private String coverText;
	private String endText;
	private String tocText;
	private String buyText;
	private String freeText;
	private Drawable leftButton;
	private Drawable leftButtonSelected;
	private Drawable rightButton;
	private Drawable rightButtonSelected;

	/**
	 * Tappable button rectangles written by drawSpecialPage. The left half of a spread writes the
	 * page-area pair; single pages and the right half write the button-area pair. The isOn methods
	 * test points against these rectangles.
	 */
	private RectF leftPageArea;
	private RectF rightPageArea;
	private RectF leftButtonArea;
	private RectF rightButtonArea;

	private Paint footerPaint;
	private boolean showFooter; // 是否显示阅读进度状态栏

	/**
	 * Pressed-state flags. When the flag for a slot is set, drawSpecialPage draws the matching
	 * Selected drawable instead of the normal one.
	 */
	private boolean leftSpecial;
	private boolean rightSpecial;
	private boolean leftButtonSpecial;
	private boolean rightButtonSpecial;

	/**
	 * Maps a chapter href to a SoftReference of its laid-out TextLayout, so the garbage collector
	 * may drop entries when memory is short. getCachedChapter then returns null and loadChapter
	 * parses the chapter again.
	 */
	private HashMap chapterCache;
	/**
	 * Hrefs whose background ChapterLoadTask has already started, so loadChapter starts at most
	 * one task per href. A synchronous load and goToReadableChapter remove the entry.
	 */
	HashMap loadingChapters;

	/**
	 * 
	 * @param context
	 * @param width
	 *            可用显示区域的宽度
	 * @param height
	 *            可用显示区域的高度
	 */
	public EpubPageFactory(Context context, int width, int height) {
		// The static instance points at the newest factory and replaces any earlier one.
		sInstance = this;
		this.context = context;

		this.viewWidth = width;
		this.viewHeight = height;

		marginLeft = 0.0f;
		marginRight = 0.0f;
		marginTop = 0.0f;
		marginBottom = 0.0f;

		// The margins are zero at this point, so the content area starts as the whole view.
		contentWidth = viewWidth - marginLeft - marginRight;
		contentHeight = viewHeight - marginTop - marginBottom;

		// Two separate paints, so that measuring during layout never changes the typeface and size
		// that the drawing code set on textPaint.
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setTextAlign(Paint.Align.LEFT);

		measurePaint = new Paint();
		measurePaint.setAntiAlias(true);
		measurePaint.setTextAlign(Paint.Align.LEFT);

		currentPage = new PageInfo();
		prevPage = new PageInfo();
		nextPage = new PageInfo();

		selectedAnnotation = null;

		highlightedHit = null;

		selectionPaint = new Paint();
		selectionPaint.setAntiAlias(true);
		selectionPaint.setStyle(Paint.Style.FILL);

		footerPaint = new Paint();
		footerPaint.setAntiAlias(true);
		footerPaint.setTypeface(Typeface.DEFAULT);

		showFooter = true;

		lastKeyword = null;
		searchResults = null;

		baseLineHeight = 0.0f;

		leftHandle = null;
		rightHandle = null;
		selectionRects = new ArrayList();
		noteIcon = null;

		leftPageArea = new RectF();
		rightPageArea = new RectF();
		leftButtonArea = new RectF();
		rightButtonArea = new RectF();
		leftSpecial = false;
		rightSpecial = false;
		leftButtonSpecial = false;
		rightButtonSpecial = false;
		leftButton = null;
		leftButtonSelected = null;
		rightButton = null;
		rightButtonSelected = null;

		chapterCache = new HashMap();
		loadingChapters = new HashMap();
		pendingSteps = 0;

		spreadCurrent = new DoublePage();
		spreadPrev = new DoublePage();
		spreadNext = new DoublePage();
	}

	/**
	 * Called by closeBook after progress has been saved. It empties both caches and resets
	 * selection and search state, but keeps the searchResults list object.
	 */
	private void clearState() {
		selectedAnnotation = null;
		highlightedHit = null;
		lastKeyword = null;

		if (searchResults != null)
			searchResults.clear();

		chapterCache.clear();
		loadingChapters.clear();
	}

	/**
	 * Prepares measurePaint for one paragraph style and returns its text size. Codes 0 and 15 use
	 * the plain font at fontSize with a two-character indent. Code 31 is bold at fontSize + 4, and
	 * codes 32 to 36 are bold at fontSize + 2, both with no indent. Any other code leaves the
	 * paint and the indent as the previous paragraph set them. With fontSize 20, code 31 measures
	 * at 24.
	 */
	private float applyTextStyleForMeasure(byte style) {
		float size = fontSize;
		switch (style) {
		case 0:
		case 15:
			measurePaint.setTypeface(Typeface.DEFAULT);
			measurePaint.setTextSize(size);
			// firstLineIndent is a side output that layoutLines reads; at size 20 it is 40.
			firstLineIndent = measurePaint.getTextSize() * 2;
			break;

		case 31:
			size += 4;
			measurePaint.setTypeface(Typeface.DEFAULT_BOLD);
			measurePaint.setTextSize(size);
			firstLineIndent = 0;
			break;

		case 32:
		case 33:
		case 34:
		case 35:
		case 36:
			size += 2;
			measurePaint.setTypeface(Typeface.DEFAULT_BOLD);
			measurePaint.setTextSize(size);
			firstLineIndent = 0;
			break;

		default:
			break;
		}

		Paint.FontMetrics metrics = measurePaint.getFontMetrics();
		// Also a side output: layoutLines reads lineHeight right after this call.
		lineHeight = metrics.descent - metrics.ascent;
		return size;
	}

	// async为true时在后台加载章节，直接返回缓存中的结果
	private TextLayout loadChapter(String href, boolean reload, boolean async) {
		TextLayout layout = null;
		if (!reload) {
			layout = getCachedChapter(href);
		}

		if (layout == null) {
			try {
				if (async) {
					if (!loadingChapters.containsKey(href)) {
						ChapterLoadTask task = new ChapterLoadTask(this);
						task.execute(new String[] { href });
						loadingChapters.put(href, task);
					}
				} else {
					// The book model cannot prefix an href that is not part of this book, so for
					// such an href the result stays null.
					if (BookModel.getInstance().getPrefixedHref(href) != null) {
						layout = loadChapterFile(href, true);
						layoutLines(layout);
						attachAnnotations(layout);
						// The layout is cached only after layout and notes are done, because cache
						// hits are handed out as ready to draw.
						cacheChapter(layout);
						loadingChapters.remove(href);
					}
				}
			} catch (Exception e) {
				Logger.error(TAG, "loadChapter idref = " + href + " error : " + e.getMessage());
				layout = null;
			}
		}
		return layout;
	}

	public static EpubPageFactory getInstance() {
		return sInstance;
	}

	/**
	 * Reads only the image bounds and fits them into width by height, keeping the aspect ratio and
	 * never enlarging. A 2000 by 1000 image in a 500 by 800 box gives s = 4 and t = 1.25, so it
	 * becomes 500 by 250. A failed read yields a zero-height line of full width, so the paragraph
	 * still gets one line.
	 */
	private LineBox layoutImage(String path, float width, float height) {
		LineBox line = null;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			InputStream bis = BookEntry.fromPath(path).openStream();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(bis, null, opts);
			bis.close();
			float s = opts.outWidth / width;
			float t = opts.outHeight / height;
			float w = opts.outWidth;
			float h = opts.outHeight;
			if (s > 1 || t > 1) {
				if (s > t) {
					h = h / s;
					w = width;
				} else {
					w = w / t;
					h = height;
				}
			}
			// The three leading zeros are startPos, endPos and paragraph; layoutLines sets
			// paragraph afterwards.
			line = new LineBox(0, 0, 0, 0, 0, w, h);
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
	 * Matches not in ENTITY_MAP are dropped, except numeric entities. For those, "&#65;" becomes
	 * "A", and an unparsable number gives "".
	 */
	private static String replaceEntity(Matcher matcher) {
		// trim() turns a run of spaces, a tab or a newline into the empty key, which maps to a
		// single space.
		String key = matcher.group(0).trim();
		String value = (String) ENTITY_MAP.get(key);
		if (value == null) {
			if (key.startsWith("&#")) {
				value = "";
				try {
					// substring(2, length - 1) removes the leading "&#" and the trailing ";".
					value = "" + (char) Integer.parseInt(key.substring(2, key.length() - 1));
				} catch (NumberFormatException e) {
				}
			} else {
				value = "";
			}
		}
		return value;
	}

	/**
	 * Single-page painter; a null page means currentPage. The background is drawn first and the
	 * selection handles last, so the handles sit above the text.
	 */
	private void drawPage(Canvas canvas, PageInfo page) {
		if (canvas != null) {
			if (page == null) {
				page = currentPage;
			}
			drawBackground(canvas);
			drawChapterLines(canvas, page, PAGE_MODE_SINGLE, marginLeft, contentWidth);
			drawHandles(canvas);
		}
	}

	// 绘制搜索结果的高亮
	private void drawSearchHighlight(Canvas canvas, PageInfo page, int mode) {
		// Paints the highlighted hit when it lies in this page's chapter. For each line span the
		// hit covers, it starts from the full line box and trims off the characters outside the
		// hit. For a line holding characters 10 to 19 and a hit from 13 to 15, the left edge moves
		// past three characters and the right edge moves back over four, each step including the
		// justification offset.
		if (highlightedHit != null) {
			if (Math.abs(pendingSteps) >= 2) {
				highlightedHit = null;
				pendingSteps = 0;
			} else if (highlightedHit.chapterId.equalsIgnoreCase(page.layout.getName())) {
				List lines = page.getSpansBetween(highlightedHit.paragraphIndex, highlightedHit.start,
						highlightedHit.end);
				if (lines != null) {
					float left;
					// The draw mode only chooses the x origin of the column.
					switch (mode) {
					case PAGE_MODE_SINGLE:
						left = marginLeft;
						break;

					case PAGE_MODE_LEFT:
						left = marginLeft;
						break;

					case PAGE_MODE_CENTER:
						left = viewWidth / 2 + columnGap;
						break;

					default:
						left = 0;
						break;
					}
					TextPage paragraph = page.layout.getParagraph(highlightedHit.paragraphIndex);
					String text = paragraph.getText();
					// The hit paragraph's style must be set on textPaint so that the measured
					// widths match the glyphs drawn there.
					applyTextStyle(paragraph.getState());
					Path path = new Path();
					for (int i = 0; i < lines.size(); i++) {
						LineBox lineInfo = (LineBox) lines.get(i);
						float start = left + lineInfo.x;
						float right = start + lineInfo.width;
						// top is one pixel below the top of the line box, and bottom equals the
						// bottom of the box.
						float top = 1 + lineInfo.y;
						float bottom = lineInfo.height + top - 1;

						if (highlightedHit.start > lineInfo.startPos) {
							float[] widths = new float[lineInfo.endPos - lineInfo.startPos + 1];
							textPaint.getTextWidths(text.substring(lineInfo.startPos, lineInfo.endPos + 1), widths);
							for (int k = 0; k < highlightedHit.start - lineInfo.startPos; k++) {
								start = start + widths[k] + lineInfo.offset;
							}
						}

						if (highlightedHit.end < lineInfo.endPos) {
							float[] widths = new float[lineInfo.endPos - lineInfo.startPos + 1];
							textPaint.getTextWidths(text.substring(lineInfo.startPos, lineInfo.endPos + 1), widths);
							for (int k = highlightedHit.end - lineInfo.startPos + 1; k <= lineInfo.endPos - lineInfo.startPos; k++) {
								right = right - widths[k] - lineInfo.offset;
							}
						}

						path.moveTo(start, top);
						path.lineTo(right, top);
						path.lineTo(right, bottom);
						path.lineTo(start, bottom);
						path.close();

						selectionPaint.setColor(selectionColor);
						canvas.drawPath(path, selectionPaint);
						path.reset();
					}
				}
			}
		}
	}

	/**
	 * Paints one page into a column that starts at left. Ordinary chapters (index 0) get their y
	 * positions from spreadLines, then annotation fills and the search highlight under the text,
	 * then each line glyph by glyph, then the footer. A nonzero index, which buildSpecialChapter
	 * sets for its buy and end pages, goes to drawSpecialPage.
	 */
	private void drawChapterLines(Canvas canvas, PageInfo page, int mode, float left, float width) {
		if (page.isValid()) {
			TextLayout chapter = page.layout;
			if (chapter != null) {
				if (chapter.getIndex() == 0) {
					List lines = chapter.getPageSpans(page);
					if (lines != null && lines.size() > 0) {
						// Must run first, because annotation, highlight and text drawing all read
						// the y values it assigns.
						spreadLines(lines);
						drawAnnotations(canvas, page, mode);
						drawSearchHighlight(canvas, page, mode);
						for (int i = 0; i < lines.size(); i++) {
							LineBox lineInfo = (LineBox) lines.get(i);
							TextPage ti = chapter.getParagraph(lineInfo.paragraph);
							applyTextStyle(ti.getState());
							switch (ti.getState()) {
							case 0:
							case 15:
							case 31:
							case 32:
							case 33:
							case 34:
							case 35:
							case 36: {
								String line = chapter.getParagraph(lineInfo.paragraph).getText().substring(
										lineInfo.startPos, lineInfo.endPos + 1);
								float[] widths = new float[lineInfo.endPos - lineInfo.startPos + 1];
								textPaint.getTextWidths(line, widths);

								// Each character gets its own position so that the justification
								// offset from layoutLines can be added after it.
								float[] positions = new float[(lineInfo.endPos - lineInfo.startPos + 1) * 2];
								float xPos = left + lineInfo.x;
								float yBase = lineInfo.y;
								float yPos = lineInfo.height + yBase;
								for (int j = 0; j < (lineInfo.endPos - lineInfo.startPos + 1); j++) {
									positions[j * 2] = xPos;
									// The baseline is the bottom of the box minus lineSpacing:
									// with y 100, height 30 and spacing 6, it is 124.
									positions[j * 2 + 1] = yPos - lineSpacing;
									xPos = xPos + widths[j] + lineInfo.offset;
								}

								canvas.drawPosText(line, positions, textPaint);
							}
								break;

							// Image paragraphs: the box is cut off at the bottom margin, the
							// bitmap is loaded on first draw and stored on the paragraph, it is
							// scaled down only when taller than the room left, and it is centred
							// in the column using its scaled width.
							case 10:
								if (lineInfo.height > 0) {
									Matrix m = new Matrix();
									float y = lineInfo.y;
									float x = left + lineInfo.x;
									float h = lineInfo.height;
									if ((y + h) > (viewHeight - marginBottom)) {
										h = (viewHeight - marginBottom) - y;
									}
									Bitmap bitmap = ti.getBitmap();
									// A recycled bitmap counts as missing and is decoded again at
									// the laid-out box size.
									if (bitmap == null || bitmap.isRecycled()) {
										bitmap = loadBitmap(ti.getChapterName(), lineInfo.width, lineInfo.height);
										if (bitmap != null) {
											ti.setBitmap(bitmap);
										}
									}
									if (bitmap != null) {
										// With 400 pixels of room and a bitmap 800 pixels high, s
										// is 0.5.
										float s = h / bitmap.getHeight();
										if (s < 1.0f) {
											m.postScale(s, s);
										}
										m.postTranslate(x + ((width - bitmap.getWidth() * s) / 2), y);

										canvas.drawBitmap(bitmap, m, null);
									}
								}
								break;

							default:
								break;
							}
						}
						drawProgress(canvas, page, mode);
					}
				} else {
					drawSpecialPage(canvas, page, mode);
				}
			}
		}
	}

	/**
	 * Fills an annotation's range on one page, using noteColor when it has note text and
	 * underlineColor otherwise, and draws the note icon beside its first line. With isSelect, it
	 * also records one rectangle per line in selectionRects and places both handles from the first
	 * and last rectangles.
	 */
	private void drawAnnotation(Canvas canvas, PageInfo page, BookTag annot, boolean isSelect, int mode) {
		if (annot == null || page == null) {
			return;
		}
		float left;
		int noteLeft;
		// The left column and the single page clear selectionRects; the right column does not.
		// drawSpread draws the left column first, so a selection that crosses the spine collects
		// rectangles from both columns.
		switch (mode) {
		case PAGE_MODE_SINGLE:
			if (isSelect) {
				selectionRects.clear();
			}
			left = marginLeft;
			// Centres the icon in the right margin; in the left column it is centred on the gap
			// left of the spine.
			noteLeft = (int) (viewWidth - marginRight / 2 - noteIcon.getIntrinsicWidth() / 2);
			break;

		case PAGE_MODE_LEFT:
			if (isSelect) {
				selectionRects.clear();
			}
			left = marginLeft;
			noteLeft = (int) (viewWidth / 2 - columnGap / 2 - noteIcon.getIntrinsicWidth() / 2);
			break;

		case PAGE_MODE_CENTER:
			left = viewWidth / 2 + columnGap;
			noteLeft = (int) (viewWidth - marginRight / 2 - noteIcon.getIntrinsicWidth() / 2);
			break;

		default:
			left = 0;
			noteLeft = 0;
			break;
		}

		if (page.layout.getName().equalsIgnoreCase(annot.chapter)) {
			// Returns only the lines of this page that the range touches.
			List lines = page.filterSpans(annot.beginParagraph, annot.beginWord, annot.endParagraph,
					annot.endWord);
			if (lines.size() > 0) {
				Path path = new Path();
				for (int i = 0; i < lines.size(); i++) {
					LineBox lineInfo = (LineBox) lines.get(i);
					TextPage ti = page.layout.getParagraph(lineInfo.paragraph);

					float xMin = left + lineInfo.x;
					// width here holds the fill's left edge, which moves right past the characters
					// before beginWord.
					float width = xMin;
					float right = xMin + lineInfo.width;
					float top = lineInfo.y + 1;
					float bottom = lineInfo.height + top - 1;
					float size = lineInfo.offset;

					applyTextStyle(ti.getState());
					// Trimming applies only to the line holding the start of the range; middle
					// lines stay full width.
					if (annot.beginParagraph == lineInfo.paragraph && annot.beginWord > lineInfo.startPos) {
						float[] widths = new float[lineInfo.endPos - lineInfo.startPos + 1];
						String content = ti.getText().substring(lineInfo.startPos, lineInfo.endPos + 1);
						textPaint.getTextWidths(content, widths);
						for (int k = 0; k < annot.beginWord - lineInfo.startPos; k++) {
							width = width + widths[k] + size;
						}
					}

					if (annot.endParagraph == lineInfo.paragraph && annot.endWord < lineInfo.endPos) {
						float[] widths = new float[lineInfo.endPos - lineInfo.startPos + 1];
						String content = ti.getText().substring(lineInfo.startPos, lineInfo.endPos + 1);
						textPaint.getTextWidths(content, widths);
						for (int k = annot.endWord - lineInfo.startPos + 1; k <= lineInfo.endPos - lineInfo.startPos; k++) {
							right = right - widths[k] - size;
						}
					}

					path.moveTo(width, top);
					path.lineTo(right, top);
					path.lineTo(right, bottom);
					path.lineTo(width, bottom);
					path.close();

					if (annot.noteText != null && annot.noteText.length() > 0) {
						selectionPaint.setColor(noteColor);
					} else {
						selectionPaint.setColor(underlineColor);
					}
					canvas.drawPath(path, selectionPaint);

					path.reset();

					if (isSelect) {
						selectionRects.add(new RectF(width, top, right, bottom));
					}
					// The icon is drawn once, level with the first line of the range.
					if (i == 0 && annot.noteText != null && annot.noteText.length() > 0) {
						noteIcon.setBounds(noteLeft, (int) top, noteLeft + noteIcon.getIntrinsicWidth(),
								(int) top + noteIcon.getIntrinsicHeight());
						noteIcon.draw(canvas);
					}
				}

				if (isSelect && selectionRects.size() > 0) {
					RectF firstRect = (RectF) selectionRects.get(0);
					RectF lastRect = (RectF) selectionRects.get(selectionRects.size() - 1);
					// Handles are placed unless the first box's left equals the last box's right
					// on the same row. The left handle hangs below the top-left corner and the
					// right one below the bottom-right corner, both centred on the edge and sized
					// by leftHandle.
					if (firstRect.left != lastRect.right || firstRect.top != lastRect.top) {
						int rw = leftHandle.getIntrinsicWidth();
						int rh = leftHandle.getIntrinsicHeight();
						leftHandle.setBounds((int) firstRect.left - rw / 2, (int) firstRect.top,
								(int) firstRect.left + rw / 2, (int) firstRect.top + rh);
						rightHandle.setBounds((int) lastRect.right - rw / 2, (int) lastRect.bottom,
								(int) lastRect.right + rw / 2, (int) lastRect.bottom + rh);
					}
				}
			}
		}
	}

	/**
	 * Paints a two-column spread; a null spread means spreadCurrent, and with no left page only
	 * the background is drawn. Handles are drawn after both columns.
	 */
	private void drawSpread(Canvas canvas, DoublePage spread) {
		if (canvas != null) {
			if (spread == null) {
				spread = spreadCurrent;
			}
			drawBackground(canvas);
			if (spread.isLeftFilled()) {
				// Same column width as in layoutLines, so the drawn columns match the laid-out
				// lines.
				float w = (contentWidth - columnGap * 2) / 2;
				float l = marginLeft;
				drawChapterLines(canvas, spread.leftPage, PAGE_MODE_LEFT, l, w);

				l = marginLeft + w + columnGap * 2;
				drawChapterLines(canvas, spread.rightPage, PAGE_MODE_CENTER, l, w);

				drawHandles(canvas);
			}
		}
	}

	/**
	 * Builds annot.selectedText from the lines between the two ends of the range on one page. A
	 * single line gives a plain substring. Across several lines it takes the first line from
	 * beginWord, the middle lines whole, and the last line up to endWord. A line flagged selected
	 * starts a paragraph, because layoutLines flags the first line of each paragraph, so a newline
	 * goes before it.
	 */
	private void fillAnnotationText(PageInfo page, BookTag annot) {
		if (annot == null || !page.isValid()) {
			return;
		}
		int startCharOffset = annot.beginWord;
		int endCharOffset = annot.endWord;
		int startLineOffset = page.indexOfSpan(annot.beginParagraph, annot.beginWord);
		int endLineOffset = page.indexOfSpan(annot.endParagraph, annot.endWord);

		if (startLineOffset == endLineOffset) {
			LineBox line = page.getSpan(startLineOffset);
			annot.selectedText = page.layout.getParagraph(line.paragraph).getText().substring(startCharOffset,
					endCharOffset + 1);
		} else {
			StringBuilder text = new StringBuilder();
			for (int i = startLineOffset; i <= endLineOffset; i++) {
				LineBox line = page.getSpan(i);
				if (i == startLineOffset) {
					text.append(page.layout.getParagraph(line.paragraph).getText().subSequence(startCharOffset,
							line.endPos + 1));
				} else if (i == endLineOffset) {
					if (line.selected) {
						text.append("\n");
					}
					text.append(page.layout.getParagraph(line.paragraph).getText().substring(line.startPos,
							endCharOffset + 1));
				} else {
					if (line.selected) {
						text.append("\n");
					}
					text.append(page.layout.getParagraph(line.paragraph).getText().substring(line.startPos,
							line.endPos + 1));
				}
				annot.selectedText = text.toString();
			}
		}
	}

	/**
	 * Breaks every paragraph into LineBoxes that fit one column; x, width, offset and height are
	 * set here, and y is set later by spreadLines. Text wraps greedily per character: when the
	 * next character would pass the column width, the line closes before it. A line that ends less
	 * than one em short and has at least two characters is justified by spreading the gap over its
	 * character gaps: 10 pixels over 11 characters gives offset 1.
	 */
	void layoutLines(TextLayout chapter) {
		float width;
		// Column width depends on pageMode, so layouts made in one mode have the wrong width in
		// the other mode until they are laid out again.
		if (pageMode != PAGE_MODE_CENTER) {
			width = contentWidth;
		} else {
			width = (contentWidth - columnGap * 2) / 2;
		}

		// An empty chapter gets one blank paragraph so that paging has at least one line.
		if (chapter.getParagraphCount() <= 0) {
			chapter.addParagraph(new TextPage(" "));
		}

		for (int i = 0; i < chapter.getParagraphCount(); i++) {
			TextPage ti = chapter.getParagraph(i);
			ti.clearLines();
			// Sets measurePaint, lineHeight and firstLineIndent for this paragraph's style.
			applyTextStyleForMeasure(ti.getState());
			switch (ti.getState()) {
			case 0:
			case 15:
			case 31:
			case 32:
			case 33:
			case 34:
			case 35:
			case 36: {
				float[] charWidths = new float[ti.getText().length()];
				measurePaint.getTextWidths(ti.getText(), charWidths);
				// Generated buy and end pages get no first-line indent.
				if (chapter.getIndex() != 0) {
					firstLineIndent = 0;
				}
				// startIndent holds the width used so far on the open line, starting at the
				// indent.
				float startIndent = firstLineIndent;
				int startIdx = 0;
				for (int j = 0; j < charWidths.length; j++) {
					// Example with no indent, width 300 and 20-pixel characters: after 15
					// characters the total is 300. The 16th character makes 320 > 300, so
					// characters startIdx to j - 1 close the line and character j opens the next
					// one.
					if ((charWidths[j] + startIndent) > width) {
						float lh = lineSpacing + lineHeight;
						LineBox line = new LineBox(startIdx, j - 1, i, 0, 0, startIndent, lh);
						// The first line of a paragraph is flagged and shifted right by the
						// indent, and its width, which included the indent, is reduced to match.
						if (startIdx == 0) {
							line.setSelected(true);
							line.x += firstLineIndent;
							line.width -= firstLineIndent;
						}
						float diff = width - startIndent;
						if (diff < measurePaint.getTextSize() && (line.endPos - line.startPos) > 0) {
							line.offset = diff / (line.endPos - line.startPos);
							line.width = diff + line.width;
						}
						ti.addLine(line);
						// The overflowing character starts the next line, so its width seeds the
						// new running total.
						startIndent = charWidths[j];
						startIdx = j;
					} else {
						startIndent += charWidths[j];
					}
				}
				// Closes the last, partial line. The same justification test applies, so only a
				// nearly full last line is stretched.
				if (startIndent > 0) {
					int endIdx = charWidths.length - 1;
					float lh = lineSpacing + lineHeight;
					LineBox line = new LineBox(startIdx, endIdx, i, 0, 0, startIndent, lh);
					if (startIdx == 0) {
						line.setSelected(true);
						line.x += firstLineIndent;
						line.width -= firstLineIndent;
					}
					float diff = width - startIndent;
					if (diff < measurePaint.getTextSize() && (line.endPos - line.startPos) > 0) {
						line.offset = diff / (line.endPos - line.startPos);
						line.width = diff + line.width;
					}
					ti.addLine(line);
				}
				break;
			}

			// An image paragraph becomes one line, sized by layoutImage to fit the column and the
			// full content height.
			case 10: {
				LineBox line = layoutImage(ti.getChapterName(), width, contentHeight);
				line.paragraph = ti.index;
				ti.addLine(line);
				break;
			}

			default:
				break;
			}
		}
	}

	// paragraph、offset为章节内的段落序号与字符偏移
	private void gotoPosition(TextLayout chapter, int paragraph, int offset, boolean reload) {
		int lineIdx = 0;
		if (pageMode != PAGE_MODE_CENTER) {
			chapter.fillPageAt(currentPage, paragraph, offset, contentHeight);
			prevPage.copyFrom(currentPage);
			nextPage.copyFrom(currentPage);
			loadChapter(BookModel.getInstance().getNextLink(currentPage.layout.getName()), reload, true);
			loadChapter(BookModel.getInstance().getPreviousLink(currentPage.layout.getName()), reload, true);
		} else {
			chapter.fillPageAt(spreadCurrent.leftPage, paragraph, offset, contentHeight);
			if (!spreadCurrent.leftPage.isAtEnd()) {
				int rightIdx = spreadCurrent.leftPage.bottom.paragraph;
				int leftLine = spreadCurrent.leftPage.bottom.pageIndex;
				if (leftLine == chapter.getParagraph(rightIdx).getLineCount() - 1) {
					rightIdx++;
				} else {
					lineIdx = leftLine + 1;
				}
				chapter.fillPageStartingAt(spreadCurrent.rightPage, rightIdx, lineIdx, contentHeight);
			} else {
				// Loaded synchronously because the right page is needed now; when there is no next
				// chapter the right page is cleared.
				TextLayout next = loadChapter(BookModel.getInstance().getNextLink(chapter.getName()), reload, false);
				if (next != null) {
					next.fillPageAt(spreadCurrent.rightPage, 0, 0, contentHeight);
				} else {
					spreadCurrent.rightPage.clear();
				}
			}
			spreadPrev.copyFrom(spreadCurrent);
			spreadNext.copyFrom(spreadCurrent);
			// Preloading uses the right page's chapter going forward and the left page's chapter
			// going back.
			loadChapter(BookModel.getInstance().getNextLink(spreadCurrent.getRightChapterName()), reload, true);
			loadChapter(BookModel.getInstance().getPreviousLink(spreadCurrent.getLeftChapterName()), reload, true);
		}
	}

	/**
	 * Appends every occurrence of keyword in each paragraph to searchResults. A hit stores its
	 * inclusive start and end, a snippet of up to 10 characters before and 20 after, and the book
	 * progress at the start of the snippet. In a 100-character paragraph, a two-character hit at 5
	 * gives snippet 0 to 26, and one at 90 gives 80 to 99.
	 */
	private void addSearchHits(TextLayout chapter, String keyword) {
		for (int i = 0; i < chapter.getParagraphCount(); i++) {
			TextPage ti = chapter.getParagraph(i);
			if (ti.getText() != null) {
				String str = ti.getText();
				int pos = 0;
				while (true) {
					// Searching the remainder and adding pos back keeps hit positions relative to
					// the whole paragraph.
					int idx = str.substring(pos).indexOf(keyword);
					if (idx == -1) {
						break;
					}
					SearchHit hit = new SearchHit();
					hit.chapterId = chapter.getName();
					hit.paragraphIndex = i;
					hit.start = pos + idx;
					hit.end = hit.start + keyword.length() - 1;

					int left;
					if (hit.start >= 10) {
						left = hit.start - 10;
					} else {
						left = 0;
					}

					int right;
					if (str.length() - hit.end > 20) {
						right = hit.end + 20;
					} else {
						right = str.length() - 1;
					}

					hit.snippet = str.substring(left, right + 1);
					hit.snippetStart = left;
					hit.snippetEnd = right;
					hit.progress = getBookProgress(chapter, i, hit.snippetStart);
					searchResults.add(hit);
					// Resuming after the end of the hit means hits never overlap: "aa" is found
					// once in "aaa".
					pos = hit.end + 1;
				}
			}
		}
	}

	/**
	 * Replaces the whole cache with the given chapters, so any layout not in the list is dropped;
	 * callers pass the chapters they have just laid out.
	 */
	private void cacheChapters(List chapters) {
		chapterCache.clear();
		if (chapters != null) {
			for (Iterator iterator = chapters.iterator(); iterator.hasNext();) {
				TextLayout chapter = (TextLayout) iterator.next();
				cacheChapter(chapter);
			}
		}
	}

	/**
	 * True only when vip is 1 and payStatus is not 2; buildSpecialChapter uses it to choose the
	 * buy page.
	 */
	private boolean isPurchasable(ChapterInfo item) {
		return item.vip == 1 && item.payStatus != 2;
	}

	/**
	 * Drawing twin of applyTextStyleForMeasure with the same size rules; both must agree, or the
	 * drawn glyphs would not fit the measured lines. Unlike the measuring version, it sets the
	 * size for every code, so an unknown code draws at fontSize with the previous typeface.
	 */
	private float applyTextStyle(byte style) {
		float size = fontSize;
		switch (style) {
		case 0:
		case 15:
			textPaint.setTypeface(Typeface.DEFAULT);
			break;

		case 31:
			size += 4;
			textPaint.setTypeface(Typeface.DEFAULT_BOLD);
			break;

		case 32:
		case 33:
		case 34:
		case 35:
		case 36:
			size += 2;
			textPaint.setTypeface(Typeface.DEFAULT_BOLD);
			break;

		default:
			break;
		}
		textPaint.setTextSize(size);
		return size;
	}

	// 内存不足时最多重试3次
	private Bitmap loadBitmap(String bitmapPath, float frameWidth, float frameHeight) {
		Bitmap bitmap = null;
		InputStream bis = null;
		BitmapFactory.Options opts = null;

		int attempts = 0;
		while (attempts < 3) {
			attempts++;
			try {
				opts = new BitmapFactory.Options();
				BookEntry bookEntry = BookEntry.fromPath(bitmapPath);
				bis = bookEntry.openStream();
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(bis, null, opts);
				bis.close();

				opts.inJustDecodeBounds = false;

				float s = opts.outWidth / frameWidth;
				float t = opts.outHeight / frameHeight;
				float tmp = s > t ? s : t;
				opts.inSampleSize = Math.round(tmp);
				if (opts.inSampleSize < 1) {
					opts.inSampleSize = 1;
				}

				// The bounds pass used up the first stream, so a new one is opened for the real
				// decode.
				bis = bookEntry.openStream();
				bitmap = BitmapFactory.decodeStream(bis, null, opts);

				break;

			} catch (OutOfMemoryError e) {
				// On running out of memory: drop any partial bitmap, cancel the decode, request a
				// garbage collection and wait 100 ms before the next try.
				Logger.error(TAG, "loadBitmap load bitmap error = " + e.getMessage());
				if (bitmap != null) {
					bitmap.recycle();
					bitmap = null;
				}
				opts.requestCancelDecode();
				System.gc();
				try {
					Thread.sleep(100);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			} catch (Exception e) {
				// Any other failure ends the loop with no bitmap.
				Logger.error(TAG, "loadBitmap load bitmap error = " + e.getMessage());
				if (bitmap != null) {
					bitmap.recycle();
					bitmap = null;
				}
				break;
			} finally {
				// Runs after every try, so each opened stream is closed before the next attempt or
				// the return.
				try {
					if (bis != null) {
						bis.close();
						bis = null;
					}
				} catch (Exception e) {
				}
			}
		}
		return bitmap;
	}

	/**
	 * Finds and parses a chapter without laying it out; callers run layoutLines themselves. If the
	 * plain entry is missing, the chapter is looked up inside a container entry next to it, whose
	 * key comes from the stored catalog record. When nothing parses and loadCover is set, a
	 * generated buy or end page is used in its place. The result is named by href and gets its
	 * entry index as offset.
	 */
	TextLayout loadChapterFile(String href, boolean loadCover) {
		boolean loadContent;
		BookEntry bookEntry;
		TextLayout content;

		bookEntry = BookEntry.fromPath(BookModel.getInstance().getPrefixedHref(href));
		if (!bookEntry.exists()) {
			loadContent = false;
			BookEntry container = BookEntry.fromPath(BookModel.getInstance().getPathPrefix() + href
					+ ".prisbookcontainer");
			if (container.exists()) {
				com.netease.pris.reader.page.ChapterInfo record = BookStore.queryCatalogItem(context,
						RequestManager.getInstance().getUserAccountOrDefault(),
						BookModel.getInstance().getBookId(), href);
				// The key stays null unless the record has both cipher and nonce.
				container.setKey(record != null && record.cipher != null && record.nonce != null
						? BookStore.decryptId(record.cipher, BookModel.getInstance().getBookId(), record.nonce)
						: null);
				String chapterHref = BookModel.getInstance().getHrefFor(href);
				for (Iterator iterator = container.listChildren().iterator(); iterator.hasNext();) {
					BookEntry entry = (BookEntry) iterator.next();
					// Matching on the end of the name picks this chapter's child among the
					// container's entries.
					if (entry.getName().endsWith(chapterHref)) {
						loadContent = true;
						bookEntry = entry;
						break;
					}
				}
			}
		} else {
			loadContent = true;
		}

		if (loadContent) {
			content = new ChapterParser().parse(bookEntry);
		} else {
			content = null;
		}

		if (content == null && loadCover) {
			content = buildSpecialChapter(href);
		}

		if (content != null) {
			content.setName(href);
			content.setOffset(BookModel.getInstance().indexOfEntry(href));
		}
		return content;
	}

	/**
	 * Spread version of fillAnnotationText that also handles a selection that is only partly on
	 * this page. A -1 from indexOfSpan counts as an end outside this page. A missing start means
	 * the selection began earlier, so copying starts at the page's first line (anchor 1). A
	 * missing end copies through the last line (anchor 2). With both ends missing it returns the
	 * empty string.
	 */
	private String extractSelectionText(PageInfo page, BookTag annot) {
		String text = "";
		if (annot == null || !page.isValid()) {
			return text;
		}
		int startCharOffset = annot.beginWord;
		int endCharOffset = annot.endWord;
		int startLineOffset = page.indexOfSpan(annot.beginParagraph, annot.beginWord);
		int endLineOffset = page.indexOfSpan(annot.endParagraph, annot.endWord);

		if (startLineOffset == -1 && endLineOffset == -1) {
			return text;
		}

		if (startLineOffset == endLineOffset) {
			LineBox line = page.getSpan(startLineOffset);
			text += page.layout.getParagraph(line.paragraph).getText().substring(startCharOffset,
					endCharOffset + 1);
		} else {
			StringBuilder builder = new StringBuilder();
			List lines = page.getSpans();
			int anchor = 0;
			if (startLineOffset == -1) {
				anchor = 1;
				startLineOffset = 0;
			} else if (endLineOffset == -1) {
				anchor = 2;
				endLineOffset = lines.size() - 1;
			}
			for (int i = startLineOffset; i <= endLineOffset; i++) {
				LineBox line = (LineBox) lines.get(i);
				String paragraphText = page.layout.getParagraph(line.paragraph).getText();
				if (i == startLineOffset) {
					if (anchor == 1) {
						if (line.selected) {
							builder.append("\n");
						}
						builder.append(paragraphText.subSequence(line.startPos, line.endPos + 1));
					} else {
						builder.append(paragraphText.subSequence(startCharOffset, line.endPos + 1));
					}
				} else if (i == endLineOffset) {
					if (line.selected) {
						builder.append("\n");
					}
					if (anchor == 2) {
						builder.append(paragraphText.substring(line.startPos, line.endPos + 1));
					} else {
						builder.append(paragraphText.substring(line.startPos, endCharOffset + 1));
					}
				} else {
					if (line.selected) {
						builder.append("\n");
					}
					builder.append(paragraphText.substring(line.startPos, line.endPos + 1));
				}
			}
			text += builder.toString();
		}
		return text;
	}

	// 购买页、末页等特殊页面：标题、正文与底部两个按钮
	private void drawSpecialPage(Canvas canvas, PageInfo page, int mode) {
		float width;
		RectF buttonAreaLeft;
		RectF buttonAreaRight;
		boolean buttonSpecialLeft;
		boolean buttonSpecialRight;
		float left;
		// The mode picks the column and decides which rectangles and pressed flags the two buttons
		// use; only the left half of a spread uses the page-area pair.
		switch (mode) {
		case PAGE_MODE_SINGLE:
			width = viewWidth;
			buttonAreaLeft = leftButtonArea; // 按钮
			buttonAreaRight = rightButtonArea; // 按钮
			buttonSpecialLeft = leftButtonSpecial;
			buttonSpecialRight = rightButtonSpecial;
			left = 0;
			break;
		case PAGE_MODE_LEFT:
			width = viewWidth / 2;
			buttonAreaLeft = leftPageArea;
			buttonAreaRight = rightPageArea;
			buttonSpecialLeft = leftSpecial;
			buttonSpecialRight = rightSpecial;
			left = 0;
			break;
		case PAGE_MODE_CENTER:
			left = viewWidth / 2;
			buttonAreaLeft = leftButtonArea; // 按钮
			buttonAreaRight = rightButtonArea; // 按钮
			buttonSpecialLeft = leftButtonSpecial;
			buttonSpecialRight = rightButtonSpecial;
			width = left;
			break;
		default:
			buttonSpecialRight = false;
			buttonSpecialLeft = false;
			buttonAreaRight = null;
			buttonAreaLeft = null;
			left = 0;
			width = 0;
			break;
		}

		try {
			List lines = page.getSpans();
			float top = marginTop;
			float height = StringUtils.dipToPx(context, 199.0f);

			// A third-to-last line holding one character takes one more character from the line
			// before it, so no single character stands alone above the buttons.
			LineBox line = (LineBox) lines.get(lines.size() - 3);
			if (line.endPos - line.startPos == 0) {
				line.startPos--;
				((LineBox) lines.get(lines.size() - 4)).endPos--;
			}
			int i;
			for (i = 0; i < lines.size() - 2; i++) {
				LineBox item = (LineBox) lines.get(i);
				TextPage ti = page.layout.getParagraph(item.paragraph);
				applyTextStyle(ti.getState());
				textPaint.setTextAlign(Paint.Align.CENTER);
				if (ti.getState() == 31) {
					top += item.height;
					canvas.drawText(ti.getText(), item.startPos, item.endPos + 1, left + width / 2, top, textPaint);
				} else if (ti.getState() == 0) {
					height += item.height;
					canvas.drawText(ti.getText(), item.startPos, item.endPos + 1, left + width / 2, height, textPaint);
				}
			}

			// Button labels are measured at 16 dp, overriding whatever size the body lines set.
			textPaint.setTextSize(StringUtils.dipToPx(context, 16.0f)); // 字体尺寸
			LineBox leftLine = (LineBox) lines.get(i);
			TextPage lItem = page.layout.getParagraph(leftLine.paragraph);
			leftLine.width = textPaint.measureText(lItem.getText());
			leftLine.height = textPaint.getTextSize();

			LineBox rightLine = (LineBox) lines.get(i + 1);
			TextPage rItem = page.layout.getParagraph(rightLine.paragraph);
			rightLine.width = textPaint.measureText(rItem.getText());
			rightLine.height = textPaint.getTextSize();

			float y1 = StringUtils.dipToPx(context, 48.0f) + height;
			// The left button is its label + 50 dp wide, the gap is 40 dp and the right button is
			// its label + 40 dp, so both labels plus 130 dp are centred. With a 400-pixel column,
			// labels of 100 and 80 pixels and one pixel per dp, left1 is 45.
			float left1 = (width - leftLine.width - rightLine.width - StringUtils.dipToPx(context, 130.0f)) / 2 + left;
			float right1 = leftLine.width + left1 + StringUtils.dipToPx(context, 50.0f);
			float y2 = StringUtils.dipToPx(context, 16.0f) + (leftLine.height + y1);
			buttonAreaLeft.set(left1, y1, right1, y2);

			// The label baseline sits 6 dp below the vertical centre of the button.
			float baseline = StringUtils.dipToPx(context, 6.0f) + ((y2 - y1) / 2 + y1);

			Drawable cButton = buttonSpecialLeft ? leftButtonSelected : leftButton;
			textPaint.setColor(specialTextColor);
			cButton.setBounds((int) buttonAreaLeft.left, (int) buttonAreaLeft.top,
					(int) buttonAreaLeft.right, (int) buttonAreaLeft.bottom);
			cButton.draw(canvas);
			canvas.drawText(lItem.getText(), (left1 + right1) / 2, baseline, textPaint);

			float left2 = right1 + StringUtils.dipToPx(context, 40.0f);
			float right2 = StringUtils.dipToPx(context, 40.0f) + (rightLine.width + left2);
			buttonAreaRight.set(left2, y1, right2, y2);

			cButton = buttonSpecialRight ? rightButtonSelected : rightButton;
			textPaint.setColor(specialAccentColor);
			cButton.setBounds((int) buttonAreaRight.left, (int) buttonAreaRight.top,
					(int) buttonAreaRight.right, (int) buttonAreaRight.bottom);
			cButton.draw(canvas);
			canvas.drawText(rItem.getText(), (right2 + left2) / 2, baseline, textPaint);

			// textPaint is shared with the body text, so colour and alignment are restored for the
			// next draw.
			textPaint.setColor(textColor);
			textPaint.setTextAlign(Paint.Align.LEFT);

		} catch (Exception e) {
			Logger.error(TAG, "drawSpecialPage err = " + e.getMessage());
		}
	}

	/**
	 * Adds every stored note for this chapter, for the current account and book, as a mark on the
	 * layout; loadChapter runs it right after layoutLines.
	 */
	void attachAnnotations(TextLayout chapter) {
		BookTag[] bookTags = BookStore.getNotesInChapter(context,
				RequestManager.getInstance().getUserAccountOrDefault(),
				BookModel.getInstance().getBookId(), chapter.getName());
		if (bookTags != null) {
			for (int i = 0; i < bookTags.length; i++) {
				BookTag annot = bookTags[i];
				chapter.addMark(annot);
			}
		}
	}

	// 剩余高度不足一行时，把它均分到行间
	private void spreadLines(List lines) {
		// After any leftover height is shared among the gaps, each line gets its y from marginTop
		// down. Example: contentHeight 800 and 21 lines totalling 780, with a base line of 30,
		// leave 20, so each of the 20 gaps grows by 1.
		float spaceH = 0;
		float sumH = 0;
		for (Iterator iterator = lines.iterator(); iterator.hasNext();) {
			LineBox li = (LineBox) iterator.next();
			sumH = li.height + sumH;
		}

		if ((contentHeight - sumH) > 0 && (contentHeight - sumH) < (baseLineHeight + lineSpacing)) {
			spaceH = (contentHeight - sumH) / (lines.size() - 1);
		}

		float top = marginTop;
		for (Iterator iterator1 = lines.iterator(); iterator1.hasNext();) {
			LineBox li = (LineBox) iterator1.next();
			li.y = top;
			top = li.height + top + spaceH;
		}
	}

	// 绘制进度条
	private void drawProgress(Canvas canvas, PageInfo page, int mode) {
		// With the footer on, prints the book percentage at the left of the column and, when a
		// title exists, the title shortened with an ellipsis and centred in the space to the right
		// of the percentage. A progress of 0.1234 prints as "12.34%".
		float width = 0;
		if (showFooter) {
			float left;
			switch (mode) {
			case PAGE_MODE_SINGLE:
				left = marginLeft;
				width = contentWidth;
				break;

			case PAGE_MODE_LEFT:
				left = marginLeft;
				width = contentWidth / 2 - columnGap;
				break;

			case PAGE_MODE_CENTER:
				left = viewWidth / 2 + columnGap;
				width = contentWidth / 2 - columnGap;
				break;

			default:
				left = 0;
				break;
			}

			float bottom = viewHeight - footerHeight;
			footerPaint.setTextAlign(Paint.Align.LEFT);
			String text = String.format("%.2f%%", getBookProgress(page) * 100);
			canvas.drawText(text, left, bottom, footerPaint);

			if (BookModel.getInstance().getBookTitle() != null) {
				// Centre of the space from the end of the percentage text to the right edge of the
				// column: left + (textWidth + width) / 2.
				float center = left + (footerPaint.measureText(text) / 2 + width / 2);
				footerPaint.setTextAlign(Paint.Align.CENTER);
				// The title may use the column width minus the percentage and 30 dp before it is
				// cut.
				canvas.drawText((String) TextUtils.ellipsize(BookModel.getInstance().getBookTitle(),
						new TextPaint(footerPaint),
						width - footerPaint.measureText(text) - StringUtils.dipToPx(context, 30.0f),
						TextUtils.TruncateAt.END), center, bottom, footerPaint);
			}

		} else {
			// 如果在没有显示progress时，以底部为基点(居中显示)
			float left = 0;
			// Columns are centred at one half, one quarter or three quarters of the view width.
			switch (mode) {
			case PAGE_MODE_SINGLE:
				left = viewWidth / 2;
				break;

			case PAGE_MODE_LEFT:
				left = viewWidth / 4;
				break;

			case PAGE_MODE_CENTER:
				left = viewWidth * 3 / 4;
				break;

			default:
				break;
			}

			float bottom = viewHeight - footerHeight;
			footerPaint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(String.format("%.2f%%", getBookProgress(page) * 100), left, bottom, footerPaint);
		}
	}

	/**
	 * Keyed by the layout's name, which is the href that loadChapter looks up.
	 */
	void cacheChapter(TextLayout chapter) {
		if (chapter != null) {
			chapterCache.put(chapter.getName(), new SoftReference(chapter));
		}
	}

	/**
	 * Backgrounds are tiled. A spread with a left background splits the view at the middle and
	 * draws centerShadow over the spine; every other case covers the whole view with the right
	 * background. Both drawables must be BitmapDrawables for the tile-mode cast.
	 */
	private void drawBackground(Canvas canvas) {
		if (canvas != null) {
			if (pageMode != PAGE_MODE_CENTER) {
				if (rightBackground != null) {
					((BitmapDrawable) rightBackground).setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
					rightBackground.setBounds(0, 0, viewWidth, viewHeight);
					rightBackground.draw(canvas);
				}
			} else if (leftBackground != null) {
				((BitmapDrawable) leftBackground).setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
				leftBackground.setBounds(0, 0, viewWidth / 2, viewHeight);
				leftBackground.draw(canvas);
				if (rightBackground != null) {
					((BitmapDrawable) rightBackground).setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
					rightBackground.setBounds(viewWidth / 2, 0, viewWidth, viewHeight);
					rightBackground.draw(canvas);
				}
				if (centerShadow != null) {
					int deltaX = centerShadow.getIntrinsicWidth() / 2;
					int deltaY = centerShadow.getIntrinsicHeight() / 2;
					// Keeps the shadow at least two pixels wide even when its intrinsic width is 0
					// or 1.
					if (deltaX == 0) {
						deltaX = 1;
					}
					centerShadow.setBounds(viewWidth / 2 - deltaX, viewHeight / 2 - deltaY, deltaX + viewWidth / 2,
							deltaY + viewHeight / 2);
					centerShadow.draw(canvas);
				}
			} else if (rightBackground != null) {
				((BitmapDrawable) rightBackground).setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
				rightBackground.setBounds(0, 0, viewWidth, viewHeight);
				rightBackground.draw(canvas);
			}
		}
	}

	/**
	 * Other marks are drawn first and the selected one last, so it paints over them and its pass
	 * refills selectionRects and the handle bounds. The selected one is drawn even when it is a
	 * new range that is not yet among the page's marks.
	 */
	private void drawAnnotations(Canvas canvas, PageInfo page, int mode) {
		List annotations = page.getMarks();
		if (annotations != null) {
			for (Iterator iterator = annotations.iterator(); iterator.hasNext();) {
				BookTag ti = (BookTag) iterator.next();
				if (ti != selectedAnnotation) {
					drawAnnotation(canvas, page, ti, false, mode);
				}
			}
		}

		if (selectedAnnotation != null) {
			drawAnnotation(canvas, page, selectedAnnotation, true, mode);
		}
	}

	/**
	 * Handles belong to range selections only; a picked note shows none.
	 */
	private void drawHandles(Canvas canvas) {
		if (selectedAnnotation != null && !noteSelected) {
			leftHandle.draw(canvas);
			rightHandle.draw(canvas);
		}
	}

	/**
	 * Collapses whitespace and decodes entities in one pass: "a&nbsp;&amp;  b" becomes "a & b".
	 */
	private static String unescapeHtml(String text) {
		StringBuffer result = new StringBuffer();
		Matcher matcher = WHITESPACE_PATTERN.matcher(text);
		while (matcher.find()) {
			matcher.appendReplacement(result, replaceEntity(matcher));
		}
		matcher.appendTail(result);
		return result.toString();
	}

	// 只保留书中实际存在的章节
	private void updateAvailableChapters(String filePath) {
		// Keeps each primary item whose file, with any "#" fragment removed and the prefix added,
		// matches a child of filePath (ignoring case), or whose container entry exists. Order is
		// kept, and the result becomes the secondary item list.
		List items = new ArrayList();
		String pathPrefix = BookModel.getInstance().getPathPrefix();
		List bookEntries = BookEntry.fromPath(filePath).listChildren();
		for (Iterator iterator = BookModel.getInstance().getPrimaryItems().iterator(); iterator.hasNext();) {
			ChapterInfo it = (ChapterInfo) iterator.next();
			String href = it.src;
			// Only the part before "#" names a file, so the fragment is dropped before comparing.
			int pos = href.indexOf('#');
			if (pos != -1) {
				href = href.substring(0, pos);
			}
			href = pathPrefix + href;
			boolean contains = false;
			for (Iterator iterator1 = bookEntries.iterator(); iterator1.hasNext();) {
				BookEntry bookEntry = (BookEntry) iterator1.next();
				if (bookEntry.getPath().equalsIgnoreCase(href)) {
					items.add(it);
					contains = true;
					break;
				}
			}
			// A chapter stored in a container entry named after the item id also counts.
			if (!contains && BookEntry.fromPath(pathPrefix + it.id + ".prisbookcontainer").exists()) {
				items.add(it);
			}
		}

		BookModel.getInstance().setSecondaryItems(items);
	}

	// 章节内容不可用时生成购买页或末页
	private TextLayout buildSpecialChapter(String href) {
		TextLayout content = new TextLayout();
		TextPage titleText = new TextPage(BookModel.getInstance().getEntryTitle(href));
		titleText.setState((byte) 31);
		content.addParagraph(titleText);

		if (BookModel.getInstance().isHasPrevious()) {
			ChapterInfo chapter = BookModel.getInstance().findEntry(href);
			com.netease.pris.reader.page.ChapterInfo record = BookStore.queryCatalogItem(context,
					RequestManager.getInstance().getUserAccountOrDefault(),
					BookModel.getInstance().getBookId(), href);
			if (record != null) {
				// The stored catalog state overrides the in-memory payStatus before the check.
				chapter.payStatus = record.payStatus;
			}
			ReadingProgress progress = BookStore.getBookRecord(context,
					RequestManager.getInstance().getUserAccountOrDefault(),
					BookModel.getInstance().getBookId());
			// A buy page is shown unless the progress record has both vip 2 and payment 1.
			if (isPurchasable(chapter) && (progress == null || progress.vip != 2 || progress.payment != 1)) {
				content.setIndex(1);

				content.addParagraph(new TextPage(buyText));

				TextPage label = new TextPage(freeText);
				label.setState((byte) 15);
				content.addParagraph(label);
			} else {
				content.setIndex(2);

				content.addParagraph(new TextPage(coverText));

				TextPage title = new TextPage(endText);
				title.setState((byte) 15);
				content.addParagraph(title);
			}

		} else {
			content.setIndex(2);

			content.addParagraph(new TextPage(coverText));

			TextPage v = new TextPage(endText);
			v.setState((byte) 15);
			content.addParagraph(v);
		}

		TextPage tocPage = new TextPage(tocText);
		tocPage.setState((byte) 15);
		content.addParagraph(tocPage);

		return content;
	}

	/**
	 * A null href and a cleared soft reference both mean the chapter is not cached.
	 */
	private TextLayout getCachedChapter(String href) {
		TextLayout cc;
		if (href == null) {
			cc = null;
		} else {
			SoftReference sr = (SoftReference) chapterCache.get(href);
			cc = sr != null ? (TextLayout) sr.get() : null;
		}
		return cc;
	}

	/**
	 * Union of the selection rectangles, cut to whole pixels; for a range it also reaches down to
	 * the bottom of the right handle. With no rectangles it returns an empty rect at 0,0.
	 */
	public Rect getSelectionBounds() {
		Rect rect = new Rect();
		if (selectionRects.size() > 0) {
			for (int i = 0; i < selectionRects.size(); i++) {
				RectF r = (RectF) selectionRects.get(i);
				if (i == 0) {
					rect.left = (int) r.left;
					rect.top = (int) r.top;
					rect.right = (int) r.right;
					rect.bottom = (int) r.bottom;
				} else {
					if (rect.top > r.top) {
						rect.top = (int) r.top;
					}
					if (rect.left > r.left) {
						rect.left = (int) r.left;
					}
					if (rect.right < r.right) {
						rect.right = (int) r.right;
					}
					if (rect.bottom < r.bottom) {
						rect.bottom = (int) r.bottom;
					}
				}
			}

			if (!noteSelected && rightHandle.getBounds().bottom > rect.bottom) {
				rect.bottom = rightHandle.getBounds().bottom;
			}
		}
		return rect;
	}

	/**
	 * The drag flags are left unchanged.
	 */
	public void clearSelection() {
		selectedAnnotation = null;
		noteSelected = false;
		selectionRects.clear();
	}

	public String getSelectedText() {
		return selectedAnnotation != null ? selectedAnnotation.selectedText : null;
	}

	public String getSelectedNote() {
		return selectedAnnotation != null ? selectedAnnotation.noteText : null;
	}

	/**
	 * 保存当前选中的笔记或划线
	 */
	public void saveSelectedNote() {
		// An existing note only gets a new modification time and is written back.
		if (noteSelected) {
			selectedAnnotation.modificationTime = System.currentTimeMillis();
			BookStore.updateNote(context,
					RequestManager.getInstance().getUserAccountOrDefault(),
					BookModel.getInstance().getBookId(), selectedAnnotation);
		} else if (pageMode != PAGE_MODE_CENTER) {
			// A new range replaces every mark it overlaps: those marks are removed from the layout
			// and the store before it is added.
			List affectedAnnotations = currentPage.filterMarks(selectedAnnotation);
			if (affectedAnnotations != null) {
				for (Iterator iterator = affectedAnnotations.iterator(); iterator.hasNext();) {
					BookTag tag = (BookTag) iterator.next();
					currentPage.layout.removeMark(tag);
					BookStore.deleteNote(context, tag.id);
				}
			}

			selectedAnnotation.creationTime = System.currentTimeMillis();
			selectedAnnotation.modificationTime = selectedAnnotation.creationTime;
			// Progress at the start of the range divided by the entry count, without the chapter
			// index that getBookProgress adds.
			selectedAnnotation.percentage = currentPage.layout.getProgressAt(selectedAnnotation.beginParagraph,
					selectedAnnotation.beginWord) / BookModel.getInstance().getEntryCount();
			currentPage.layout.addMark(selectedAnnotation);
			// The id the store returns for the insert is kept on the tag for later updates or
			// deletes.
			selectedAnnotation.id = BookStore.insertNote(context,
					RequestManager.getInstance().getUserAccountOrDefault(),
					BookModel.getInstance().getBookId(), selectedAnnotation);
		} else {
			PageInfo left = spreadCurrent.leftPage;
			List affectedAnnotations = left.filterMarks(selectedAnnotation);
			if (affectedAnnotations != null) {
				for (Iterator iterator = affectedAnnotations.iterator(); iterator.hasNext();) {
					BookTag ti = (BookTag) iterator.next();
					left.layout.removeMark(ti);
					BookStore.deleteNote(context, ti.id);
				}
			}

			if (spreadCurrent.rightPage.isValid()) {
				PageInfo right = spreadCurrent.rightPage;
				List affectedAnnotations1 = right.filterMarks(selectedAnnotation);
				if (affectedAnnotations1 != null) {
					for (Iterator iterator1 = affectedAnnotations1.iterator(); iterator1.hasNext();) {
						BookTag ti = (BookTag) iterator1.next();
						right.layout.removeMark(ti);
						BookStore.deleteNote(context, ti.id);
					}
				}
			}

			// The tag joins the left page's layout when its chapter is the left chapter, and the
			// right page's layout otherwise.
			if (spreadCurrent.getLeftChapterName().equalsIgnoreCase(selectedAnnotation.chapter)) {
				selectedAnnotation.percentage = spreadCurrent.leftPage.layout.getProgressAt(selectedAnnotation.beginParagraph,
						selectedAnnotation.beginWord) / BookModel.getInstance().getEntryCount();
				spreadCurrent.leftPage.layout.addMark(selectedAnnotation);
			} else {
				selectedAnnotation.percentage = spreadCurrent.rightPage.layout.getProgressAt(selectedAnnotation.beginParagraph,
						selectedAnnotation.beginWord) / BookModel.getInstance().getEntryCount();
				spreadCurrent.rightPage.layout.addMark(selectedAnnotation);
			}

			selectedAnnotation.creationTime = System.currentTimeMillis();
			selectedAnnotation.modificationTime = selectedAnnotation.creationTime;
			selectedAnnotation.id = BookStore.insertNote(context,
					RequestManager.getInstance().getUserAccountOrDefault(),
					BookModel.getInstance().getBookId(), selectedAnnotation);
		}
		// Every path ends by clearing the selection.
		clearSelection();
	}

	/**
	 * Removes the selected mark from the visible layouts and deletes it from the store by id, then
	 * clears the selection; with nothing selected it only clears.
	 */
	public void deleteSelectedNote() {
		if (selectedAnnotation != null) {
			if (pageMode != PAGE_MODE_CENTER) {
				currentPage.layout.removeMark(selectedAnnotation);
			} else {
				spreadCurrent.leftPage.layout.removeMark(selectedAnnotation);
				if (spreadCurrent.rightPage.isValid()) {
					spreadCurrent.rightPage.layout.removeMark(selectedAnnotation);
				}
			}
			BookStore.deleteNote(context, selectedAnnotation.id);
		}

		clearSelection();
	}

	/**
	 * Book position is (chapter index + progress within the chapter) / entry count: chapter 3 of
	 * 10 at half way gives 0.35. A null page means the current page for the mode, and a page that
	 * is not valid gives 0.
	 */
	public float getBookProgress(PageInfo page) {
		if (page == null) {
			if (pageMode != PAGE_MODE_CENTER) {
				page = currentPage;
			} else {
				page = spreadCurrent.leftPage;
			}
		}
		return page.isValid() ? (float) BookModel.getInstance().indexOfEntry(page.layout.getName())
				/ BookModel.getInstance().getEntryCount() + page.getProgress()
				/ BookModel.getInstance().getEntryCount() : 0;
	}

	/**
	 * Same formula at a paragraph and character offset inside a chapter; addSearchHits uses it.
	 */
	public float getBookProgress(TextLayout chapter, int idx, int offset) {
		return (float) BookModel.getInstance().indexOfEntry(chapter.getName())
				/ BookModel.getInstance().getEntryCount() + chapter.getProgressAt(idx, offset)
				/ BookModel.getInstance().getEntryCount();
	}

	/**
	 * Maps a fraction of the book to an entry and a character inside it. With 8 entries and 0.4,
	 * 3.2 gives entry 3 and 0.2 of the way in, so a 1001-character chapter opens at character 200.
	 * A value of 1.0 would give entry 8, so it is clamped to the last entry and the page ends at
	 * the chapter's last line. Generated pages and character 0 open at the start.
	 */
	public void goToPercentage(float percent, boolean includePages) {
		try {
			int rightOffset = 0;
			if (pageMode != PAGE_MODE_CENTER) {
				int entry = (int) (BookModel.getInstance().getEntryCount() * percent);
				if (entry == BookModel.getInstance().getEntryCount()) {
					entry--;
				}
				float deltaPerc = BookModel.getInstance().getEntryCount() * percent - entry;
				String entryName = BookModel.getInstance().getEntryName(entry);
				if (entryName != null) {
					TextLayout chapter = loadChapter(entryName, false, false);
					if (chapter != null) {
						int charIdx = (int) (deltaPerc * (chapter.getTotalLength() - 1));
						if (percent == 1.0f) {
							int lastIdx = chapter.getParagraphCount() - 1;
							int lastLine = chapter.getParagraph(lastIdx).getLineCount() - 1;
							chapter.fillPageEndingAt(currentPage, lastIdx, lastLine, contentHeight);
						} else if (charIdx > 0 && chapter.getIndex() == 0) {
							chapter.fillPageAtOffset(currentPage, charIdx, contentHeight);
						} else {
							chapter.fillPageAt(currentPage, 0, 0, contentHeight);
						}
						prevPage.copyFrom(currentPage);
						nextPage.copyFrom(currentPage);
						if (includePages) {
							loadChapter(BookModel.getInstance().getNextLink(entryName), false, true);
							loadChapter(BookModel.getInstance().getPreviousLink(entryName), false, true);
						}
					}
				}
			} else {
				int entry = (int) (BookModel.getInstance().getEntryCount() * percent);
				if (entry == BookModel.getInstance().getEntryCount()) {
					entry--;
				}
				float deltaPerc = BookModel.getInstance().getEntryCount() * percent - entry;
				String entryName = BookModel.getInstance().getEntryName(entry);
				if (entryName != null) {
					TextLayout chapter = loadChapter(entryName, false, false);
					if (chapter != null) {
						int charIdx = (int) ((chapter.getTotalLength() - 1) * deltaPerc);
						if (percent == 1.0f) {
							int lastIdx = chapter.getParagraphCount() - 1;
							int lastLine = chapter.getParagraph(lastIdx).getLineCount() - 1;
							chapter.fillPageEndingAt(spreadCurrent.leftPage, lastIdx, lastLine, contentHeight);
						} else if (charIdx > 0 && chapter.getIndex() == 0) {
							chapter.fillPageAtOffset(spreadCurrent.leftPage, charIdx, contentHeight);
						} else {
							chapter.fillPageAt(spreadCurrent.leftPage, 0, 0, contentHeight);
						}

						// The right page follows the left page as in gotoPosition. When the left
						// page ends the chapter and no next chapter exists, chapter becomes null
						// and the right page is cleared.
						int rightIdx = spreadCurrent.leftPage.bottom.paragraph;
						int leftLine = spreadCurrent.leftPage.bottom.pageIndex;

						if (spreadCurrent.leftPage.isAtEnd()) {
							chapter = loadChapter(BookModel.getInstance().getNextLink(chapter.getName()), false, false);
							if (chapter != null) {
								rightIdx = 0;
							} else {
								rightOffset = leftLine;
							}
						} else if (leftLine == chapter.getParagraph(rightIdx).getLineCount() - 1) {
							rightIdx++;
						} else {
							rightOffset = leftLine + 1;
						}

						if (chapter != null) {
							chapter.fillPageStartingAt(spreadCurrent.rightPage, rightIdx, rightOffset, contentHeight);
						} else {
							spreadCurrent.rightPage.clear();
						}

						spreadPrev.copyFrom(spreadCurrent);
						spreadNext.copyFrom(spreadCurrent);

						if (includePages) {
							loadChapter(BookModel.getInstance().getPreviousLink(spreadCurrent.getLeftChapterName()),
									false, true);
							loadChapter(BookModel.getInstance().getNextLink(spreadCurrent.getRightChapterName()),
									false, true);
						}
					}
				}
			}
		} catch (Exception e) {
			Logger.error(TAG, "goToPercentage error : " + e.getMessage());
		}
	}

	/**
	 * Content size and layout are redone only when the size actually changes.
	 */
	public void setViewSize(int width, int height) {
		if (viewWidth != width || viewHeight != height) {
			viewWidth = width;
			viewHeight = height;
			contentWidth = viewWidth - marginLeft - marginRight;
			contentHeight = viewHeight - marginTop - marginBottom;
			refreshLayout();
		}
	}

	public void setLeftBackground(Drawable leftBackground) {
		this.leftBackground = leftBackground;
	}

	public void setRightBackground(Drawable rightBackground) {
		this.rightBackground = rightBackground;
	}

	public void setLeftSpecial(boolean leftSpecial) {
		this.leftSpecial = leftSpecial;
	}

	public void setEndText(String endText) {
		this.endText = endText;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public void setCoverText(String coverText) {
		this.coverText = coverText;
	}

	/**
	 * cached is passed as loadChapter's reload flag, so true rereads the chapter from the book and
	 * then makes it the only cached layout. For generated pages the saved position is ignored and
	 * the page opens at its start.
	 */
	public void goToBookMark(String href, int pos, int offset, boolean cached) {
		try {
			int idx = 0;
			TextLayout chapter;
			if (pageMode != PAGE_MODE_CENTER) {
				chapter = loadChapter(href, cached, false);
				if (chapter == null) {
					return;
				}
				if (cached) {
					List chapters = new ArrayList();
					chapters.add(chapter);
					cacheChapters(chapters);
				}
				if (chapter.getIndex() != 0) {
					offset = 0;
				} else {
					idx = pos;
				}
			} else {
				chapter = loadChapter(href, cached, false);
				if (chapter == null) {
					return;
				}
				if (cached) {
					List chapters = new ArrayList();
					chapters.add(chapter);
					cacheChapters(chapters);
				}
				if (chapter.getIndex() != 0) {
					offset = 0;
				} else {
					idx = pos;
				}
			}
			gotoPosition(chapter, idx, offset, cached);
		} catch (Exception e) {
			Logger.error(TAG, "goToBookMark error : " + e.getMessage());
		}
	}

	/**
	 * Opens an entry at the paragraph named by the "#" fragment of its src, or at paragraph 0 when
	 * there is no fragment or the chapter is generated; the character offset is always 0. cached
	 * works as in goToBookMark.
	 */
	public void goToChapter(String href, boolean cached) {
		try {
			ChapterInfo chapter = BookModel.getInstance().findEntry(href);
			if (chapter != null) {
				String anchor = null;
				int pos = chapter.src.indexOf('#');
				if (pos != -1) {
					anchor = chapter.src.substring(pos + 1);
				}
				TextLayout layout;
				int idx;
				if (pageMode != PAGE_MODE_CENTER) {
					layout = loadChapter(href, cached, false);
					if (layout == null) {
						return;
					}
					if (cached) {
						List chapters = new ArrayList();
						chapters.add(layout);
						cacheChapters(chapters);
					}
					if (layout.getIndex() != 0) {
						idx = 0;
					} else if (anchor != null) {
						idx = layout.indexOfParagraph(anchor);
					} else {
						idx = 0;
					}
				} else {
					layout = loadChapter(href, cached, false);
					if (layout == null) {
						return;
					}
					if (cached) {
						List chapters = new ArrayList();
						chapters.add(layout);
						cacheChapters(chapters);
					}
					if (layout.getIndex() != 0) {
						idx = 0;
					} else if (anchor != null) {
						idx = layout.indexOfParagraph(anchor);
					} else {
						idx = 0;
					}
				}
				gotoPosition(layout, idx, 0, cached);
			}
		} catch (Exception e) {
			Logger.error(TAG, "goToChapter error : " + e.getMessage());
		}
	}

	public void setShowFooter(boolean showFooter) {
		this.showFooter = showFooter;
	}

	/**
	 * Stores the margin and reports whether it changed; contentWidth and contentHeight keep their
	 * old values until setViewSize recomputes them.
	 */
	public boolean setMarginLeft(float marginLeft) {
		boolean changed;
		if (this.marginLeft == marginLeft) {
			changed = false;
		} else {
			this.marginLeft = marginLeft;
			changed = true;
		}
		return changed;
	}

	// 判断坐标所在页是否为购买页、末页等特殊页面
	public boolean isSpecialPageAt(float x, float y) {
		if (pageMode != PAGE_MODE_CENTER) {
			if (currentPage.isValid()) {
				return currentPage.layout.getIndex() != 0;
			}
		} else if (spreadCurrent.isLeftFilled()) {
			if (x < viewWidth / 2) {
				return spreadCurrent.leftPage.layout.getIndex() != 0;
			}
			if (spreadCurrent.rightPage.isValid()) {
				return spreadCurrent.rightPage.layout.getIndex() != 0;
			}
		}
		return false;
	}

	/**
	 * Switching out of spreads keeps the left page as the single page; switching into spreads puts
	 * the single page on the left and clears the right one. Lines keep the old column width until
	 * layoutLines runs again, for example through refreshLayout.
	 */
	public boolean setPageMode(int pageMode) {
		boolean changed;
		if (this.pageMode == pageMode) {
			changed = false;
		} else {
			this.pageMode = pageMode;
			if (this.pageMode != PAGE_MODE_CENTER) {
				if (spreadCurrent.isLeftFilled()) {
					currentPage.copyFrom(spreadCurrent.leftPage);
				}
			} else if (currentPage.isValid()) {
				spreadCurrent.leftPage.copyFrom(currentPage);
				spreadCurrent.rightPage.clear();
			}
			changed = true;
		}
		return changed;
	}

	/**
	 * Computes the page before the current one, and draws it when canvas is not null; the flip
	 * methods pass null to compute only. Returns false when no previous chapter can be loaded at
	 * the start of the current one. Afterwards it starts a background load of the chapter before
	 * the new previous page.
	 */
	public boolean drawPrevPage(Canvas canvas) {
		if (pageMode != PAGE_MODE_CENTER) {
			// No overlap means prevPage was computed earlier and can be drawn as it is.
			if (!prevPage.overlaps(currentPage)) {
				if (canvas != null) {
					drawPage(canvas, prevPage);
				}
			} else {
				int idx = currentPage.top.paragraph;
				int offset = currentPage.top.pageIndex;
				TextLayout chapter;
				// The line just before the current top is the last line of the previous chapter,
				// the previous line in this paragraph, or the last line of the previous paragraph.
				if (currentPage.isAtStart()) {
					chapter = loadChapter(BookModel.getInstance().getPreviousLink(currentPage.layout.getName()), false,
							false);
					if (chapter == null) {
						return false;
					}
					idx = chapter.getParagraphCount() - 1;
					offset = chapter.getParagraph(idx).getLineCount() - 1;
				} else {
					chapter = currentPage.layout;
					if (offset == 0) {
						idx--;
						offset = chapter.getParagraph(idx).getLineCount() - 1;
					} else {
						offset--;
					}
				}
				// Fills backwards so the page ends exactly on that line.
				chapter.fillPageEndingAt(prevPage, idx, offset, contentHeight);
				// A blank result is skipped by computing again.
				if (prevPage.isBlank()) {
					return drawPrevPage(canvas);
				}
				if (canvas != null) {
					drawPage(canvas, prevPage);
				}
			}
			loadChapter(BookModel.getInstance().getPreviousLink(prevPage.layout.getName()), false, true);
		} else {
			// Builds the previous spread backwards: the right page ends on the line before the
			// current left page, and the left page ends before that.
			if (!spreadPrev.overlaps(spreadCurrent)) {
				if (canvas != null) {
					drawSpread(canvas, spreadPrev);
				}
			} else {
				PageInfo left = spreadCurrent.leftPage;
				int idx = left.top.paragraph;
				int startLine = left.top.pageIndex;
				int offset;

				TextLayout leftChapter;
				if (left.isAtStart()) {
					leftChapter = loadChapter(BookModel.getInstance().getPreviousLink(left.layout.getName()), false,
							false);
					if (leftChapter == null) {
						return false;
					}
					idx = leftChapter.getParagraphCount() - 1;
					offset = leftChapter.getParagraph(idx).getLineCount() - 1;
				} else {
					leftChapter = left.layout;
					if (startLine == 0) {
						idx--;
						offset = leftChapter.getParagraph(idx).getLineCount() - 1;
					} else {
						offset = startLine - 1;
					}
				}
				PageInfo rightPage = leftChapter.createPageEndingAt(idx, offset, contentHeight);

				idx = rightPage.top.paragraph;
				offset = rightPage.top.pageIndex;
				PageInfo leftPage = null;
				// When the right page starts a chapter with nothing before it, the left page
				// becomes that chapter's first page.
				if (rightPage.isAtStart()) {
					TextLayout prevChapter = loadChapter(BookModel.getInstance().getPreviousLink(
							rightPage.layout.getName()), false, false);
					if (prevChapter == null) {
						leftPage = leftChapter.createPageAt(0, 0, contentHeight);
					} else {
						idx = prevChapter.getParagraphCount() - 1;
						offset = prevChapter.getParagraph(idx).getLineCount() - 1;
						leftChapter = prevChapter;
					}
				} else {
					leftChapter = rightPage.layout;
					if (offset == 0) {
						idx--;
						offset = leftChapter.getParagraph(idx).getLineCount() - 1;
					} else {
						offset--;
					}
				}

				if (leftPage == null) {
					leftPage = leftChapter.createPageEndingAt(idx, offset, contentHeight);
				}

				// 前面已无内容时，右页改为紧接左页的内容
				if (leftPage.overlaps(rightPage)) {
					int nextIdx = leftPage.bottom.paragraph;
					int nextOffset = leftPage.bottom.pageIndex;
					TextLayout chapter;
					if (leftPage.isAtEnd()) {
						chapter = loadChapter(BookModel.getInstance().getNextLink(leftPage.layout.getName()), false,
								false);
						if (chapter != null) {
							nextOffset = 0;
							nextIdx = 0;
						}
					} else {
						chapter = leftPage.layout;
						if (nextOffset == chapter.getParagraph(nextIdx).getLineCount() - 1) {
							nextIdx++;
							nextOffset = 0;
						} else {
							nextOffset++;
						}
					}
					if (chapter != null) {
						rightPage = chapter.createPageStartingAt(nextIdx, nextOffset, contentHeight);
					} else {
						rightPage.clear();
					}
				}
				spreadPrev.leftPage.copyFrom(leftPage);
				spreadPrev.rightPage.copyFrom(rightPage);
				if (canvas != null) {
					drawSpread(canvas, spreadPrev);
				}
			}
			loadChapter(BookModel.getInstance().getPreviousLink(spreadPrev.getLeftChapterName()), false, true);
		}
		return true;
	}

	public boolean setMarginRight(float marginRight) {
		boolean changed;
		if (this.marginRight == marginRight) {
			changed = false;
		} else {
			this.marginRight = marginRight;
			changed = true;
		}
		return changed;
	}

	/**
	 * True in spread mode when the left page is a generated end page (index 2) and the point lies
	 * in leftPageArea.
	 */
	public boolean isOnLeftPageEndButton(float x, float y) {
		return pageMode == PAGE_MODE_CENTER && spreadCurrent.isLeftFilled() && spreadCurrent.leftPage.layout.getIndex() == 2
				&& leftPageArea.contains(x, y);
	}

	/**
	 * Mirror of drawPrevPage going forward. In a spread it returns false when there is no right
	 * page, and when the new left page ends the last chapter the right page is an empty PageInfo.
	 */
	public boolean drawNextPage(Canvas canvas) {
		if (pageMode != PAGE_MODE_CENTER) {
			if (!nextPage.overlaps(currentPage)) {
				if (canvas != null) {
					drawPage(canvas, nextPage);
				}
			} else {
				int idx = currentPage.bottom.paragraph;
				int offset = currentPage.bottom.pageIndex;
				TextLayout chapter;
				if (currentPage.isAtEnd()) {
					chapter = loadChapter(BookModel.getInstance().getNextLink(currentPage.layout.getName()), false, false);
					if (chapter == null) {
						return false;
					}
					idx = 0;
					offset = 0;
				} else {
					chapter = currentPage.layout;
					if (offset == chapter.getParagraph(idx).getLineCount() - 1) {
						idx++;
						offset = 0;
					} else {
						offset++;
					}
				}

				chapter.fillPageStartingAt(nextPage, idx, offset, contentHeight);
				if (nextPage.isBlank()) {
					return drawNextPage(canvas);
				}
				if (canvas != null) {
					drawPage(canvas, nextPage);
				}
			}
			loadChapter(BookModel.getInstance().getNextLink(nextPage.layout.getName()), false, true);
		} else {
			if (!spreadNext.overlaps(spreadCurrent)) {
				if (canvas != null) {
					drawSpread(canvas, spreadNext);
				}
			} else {
				PageInfo right = spreadCurrent.rightPage;
				if (!right.isValid()) {
					return false;
				}
				int idx = right.bottom.paragraph;
				int endLine = right.bottom.pageIndex;
				int offset;

				TextLayout leftChapter;
				if (right.isAtEnd()) {
					leftChapter = loadChapter(BookModel.getInstance().getNextLink(right.layout.getName()), false,
							false);
					if (leftChapter == null) {
						return false;
					}
					idx = 0;
					offset = 0;
				} else {
					leftChapter = right.layout;
					if (endLine == leftChapter.getParagraph(idx).getLineCount() - 1) {
						idx++;
						offset = 0;
					} else {
						offset = endLine + 1;
					}
				}
				PageInfo leftPage = leftChapter.createPageStartingAt(idx, offset, contentHeight);

				idx = leftPage.bottom.paragraph;
				offset = leftPage.bottom.pageIndex;
				PageInfo emptyPage = null;
				TextLayout rightChapter;
				if (leftPage.isAtEnd()) {
					rightChapter = loadChapter(BookModel.getInstance().getNextLink(leftPage.layout.getName()), false,
							false);
					if (rightChapter == null) {
						emptyPage = new PageInfo();
					} else {
						offset = 0;
						idx = 0;
					}
				} else {
					rightChapter = leftPage.layout;
					if (offset == rightChapter.getParagraph(idx).getLineCount() - 1) {
						idx++;
						offset = 0;
					} else {
						offset++;
					}
				}

				PageInfo rightPage = emptyPage == null ? rightChapter.createPageStartingAt(idx, offset, contentHeight)
						: emptyPage;

				spreadNext.leftPage.copyFrom(leftPage);
				spreadNext.rightPage.copyFrom(rightPage);
				if (canvas != null) {
					drawSpread(canvas, spreadNext);
				}
			}
			loadChapter(BookModel.getInstance().getNextLink(spreadNext.getRightChapterName()), false, true);
		}
		return true;
	}

	/**
	 * Re-measures the visible chapters after a change of font, spacing or size, and refills the
	 * pages from the same top paragraph and character so the top text stays in view. Neighbours
	 * that are already cached are laid out as well, and the cache is then limited to these
	 * chapters, dropping layouts made with the old metrics.
	 */
	public void refreshLayout() {
		if (pageMode != PAGE_MODE_CENTER) {
			if (currentPage.isValid()) {
				List chapters = new ArrayList();
				TextLayout chapter = currentPage.layout;
				layoutLines(chapter);
				// top.startPos is a character offset, so the page restarts at the same text even
				// when line breaks move.
				chapter.fillPageAt(currentPage, currentPage.top.paragraph, currentPage.top.startPos,
						contentHeight);
				prevPage.copyFrom(currentPage);
				nextPage.copyFrom(currentPage);
				chapters.add(chapter);
				// The async call returns a neighbour only if it is already cached.
				TextLayout next = loadChapter(BookModel.getInstance().getNextLink(currentPage.layout.getName()), false,
						true);
				if (next != null) {
					layoutLines(next);
					chapters.add(next);
				}
				TextLayout prev = loadChapter(BookModel.getInstance().getPreviousLink(currentPage.layout.getName()),
						false, true);
				if (prev != null) {
					layoutLines(prev);
					chapters.add(prev);
				}
				cacheChapters(chapters);
			}
		} else if (spreadCurrent.isLeftFilled()) {
			List chapters = new ArrayList();
			TextLayout chapter = spreadCurrent.leftPage.layout;
			layoutLines(chapter);
			chapter.fillPageAt(spreadCurrent.leftPage, spreadCurrent.leftPage.top.paragraph,
					spreadCurrent.leftPage.top.startPos, contentHeight);
			if (!spreadCurrent.leftPage.isAtEnd()) {
				int idx = spreadCurrent.leftPage.bottom.paragraph;
				int offset = spreadCurrent.leftPage.bottom.pageIndex;
				if (offset == chapter.getParagraph(idx).getLineCount() - 1) {
					idx++;
					offset = 0;
				} else {
					offset++;
				}
				chapter.fillPageStartingAt(spreadCurrent.rightPage, idx, offset, contentHeight);
			} else {
				TextLayout next = loadChapter(BookModel.getInstance().getNextLink(chapter.getName()), false, false);
				if (next != null) {
					next.fillPageAt(spreadCurrent.rightPage, 0, 0, contentHeight);
				} else {
					spreadCurrent.rightPage.clear();
				}
			}
			if (spreadCurrent.leftPage.isValid()) {
				chapters.add(spreadCurrent.leftPage.layout);
			}
			if (spreadCurrent.rightPage.isValid()) {
				chapters.add(spreadCurrent.rightPage.layout);
			}
			spreadPrev.copyFrom(spreadCurrent);
			spreadNext.copyFrom(spreadCurrent);
			TextLayout prev = loadChapter(BookModel.getInstance().getPreviousLink(spreadCurrent.getLeftChapterName()),
					false, true);
			if (prev != null) {
				layoutLines(prev);
				chapters.add(prev);
			}
			TextLayout next = loadChapter(BookModel.getInstance().getNextLink(spreadCurrent.getRightChapterName()),
					false, true);
			if (next != null) {
				layoutLines(next);
				chapters.add(next);
			}
			cacheChapters(chapters);
		}
	}

	public void setFooterColor(int color) {
		footerPaint.setColor(color);
	}

	/**
	 * Public paint entry point; exceptions are logged so that a bad page does not break the
	 * caller's draw.
	 */
	public void draw(Canvas canvas) {
		try {
			if (pageMode != PAGE_MODE_CENTER) {
				drawPage(canvas, currentPage);
			} else {
				drawSpread(canvas, spreadCurrent);
			}
		} catch (Exception e) {
			Logger.error(TAG, "onDraw err = " + e.getMessage());
		}
	}

	public void setCenterShadow(Drawable centerShadow) {
		this.centerShadow = centerShadow;
	}

	public void setTocText(String tocText) {
		this.tocText = tocText;
	}

	public void setRightSpecial(boolean rightSpecial) {
		this.rightSpecial = rightSpecial;
	}

	public boolean setMarginTop(float marginTop) {
		boolean changed;
		if (this.marginTop == marginTop) {
			changed = false;
		} else {
			this.marginTop = marginTop;
			changed = true;
		}
		return changed;
	}

	/**
	 * End-button test: in a spread only the right page counts, and both modes test leftButtonArea.
	 */
	public boolean isOnEndButton(float x, float y) {
		boolean result = false;
		if (pageMode != PAGE_MODE_CENTER) {
			if (currentPage.isValid()) {
				result = currentPage.layout.getIndex() == 2 && leftButtonArea.contains(x, y);
			}
		} else if (spreadCurrent.isLeftFilled() && spreadCurrent.rightPage.isValid()) {
			result = spreadCurrent.rightPage.layout.getIndex() == 2 && leftButtonArea.contains(x, y);
		}
		return result;
	}

	public Drawable getLeftBackground() {
		return leftBackground;
	}

	public void setNoteColor(int color) {
		noteColor = color;
	}

	public void setLeftHandle(Drawable drawable) {
		leftHandle = drawable;
	}

	public void setBuyText(String buyText) {
		this.buyText = buyText;
	}

	public void setLeftButtonSpecial(boolean leftButtonSpecial) {
		this.leftButtonSpecial = leftButtonSpecial;
	}

	public boolean setMarginBottom(float marginBottom) {
		boolean changed;
		if (this.marginBottom == marginBottom) {
			changed = false;
		} else {
			this.marginBottom = marginBottom;
			changed = true;
		}
		return changed;
	}

	/**
	 * Buy-button test for the left page of a spread.
	 */
	public boolean isOnLeftPageBuyButton(float x, float y) {
		return pageMode == PAGE_MODE_CENTER && spreadCurrent.isLeftFilled()
				? spreadCurrent.leftPage.layout.getIndex() == 1 && leftPageArea.contains(x, y)
				: false;
	}

	public Drawable getRightBackground() {
		return rightBackground;
	}

	public void setUnderlineColor(int color) {
		underlineColor = color;
	}

	public void setRightHandle(Drawable drawable) {
		rightHandle = drawable;
	}

	public void setFreeText(String freeText) {
		this.freeText = freeText;
	}

	public void setRightButtonSpecial(boolean rightButtonSpecial) {
		this.rightButtonSpecial = rightButtonSpecial;
	}

	public boolean setColumnGap(float columnGap) {
		boolean changed;
		if (this.columnGap == columnGap) {
			changed = false;
		} else {
			this.columnGap = columnGap;
			changed = true;
		}
		return changed;
	}

	/**
	 * Buy-button test against leftButtonArea for the single page, or for the right page of a
	 * spread.
	 */
	public boolean isOnBuyButton(float x, float y) {
		boolean result = false;
		if (pageMode != PAGE_MODE_CENTER) {
			if (currentPage.isValid()) {
				result = currentPage.layout.getIndex() == 1 && leftButtonArea.contains(x, y);
			}
		} else if (spreadCurrent.isLeftFilled() && spreadCurrent.rightPage.isValid()) {
			result = spreadCurrent.rightPage.layout.getIndex() == 1 && leftButtonArea.contains(x, y);
		}
		return result;
	}

	public Drawable getCenterShadow() {
		return centerShadow;
	}

	/**
	 * Scans every entry synchronously, parsing each file again without layout or caching, and
	 * collects hits from ordinary chapters only. A chapter that fails is logged and skipped.
	 */
	public List search(String keyword) {
		lastKeyword = keyword;
		if (searchResults == null) {
			searchResults = new ArrayList();
		} else {
			searchResults.clear();
		}
		for (int i = 0; i < BookModel.getInstance().getEntryCount(); i++) {
			String entryName = BookModel.getInstance().getEntryName(i);
			if (entryName != null) {
				try {
					TextLayout chapter = loadChapterFile(entryName, false);
					if (chapter != null && chapter.getIndex() == 0) {
						addSearchHits(chapter, keyword);
					}
				} catch (Exception e) {
					Logger.error(TAG, "search chapter = " + entryName + " error = " + e.getMessage());
				}
			}
		}
		return searchResults;
	}

	public void setSearchHighlightColor(int color) {
		selectionColor = color;
	}

	public void setNoteIcon(Drawable drawable) {
		noteIcon = drawable;
	}

	/**
	 * Applies the size to both paints at once and resets them to the plain font; baseLineHeight is
	 * recomputed even when the size has not changed. The return value only tells whether fontSize
	 * changed.
	 */
	public boolean setFontSize(float size) {
		textPaint.setTextSize(size);
		measurePaint.setTextSize(size);
		textPaint.setTypeface(Typeface.DEFAULT);
		measurePaint.setTypeface(Typeface.DEFAULT);
		Paint.FontMetrics metrics = textPaint.getFontMetrics();
		baseLineHeight = metrics.descent - metrics.ascent;
		boolean changed;
		if (fontSize == size) {
			changed = false;
		} else {
			fontSize = size;
			changed = true;
		}
		return changed;
	}

	/**
	 * True when the left page of a spread is any generated page and the point lies in
	 * rightPageArea.
	 */
	public boolean isOnLeftPageRightButton(float x, float y) {
		return pageMode == PAGE_MODE_CENTER && spreadCurrent.isLeftFilled() && spreadCurrent.leftPage.layout.getIndex() != 0
				&& rightPageArea.contains(x, y);
	}

	// 跳到前/后一个可阅读(非特殊页)的章节
	public boolean goToReadableChapter(boolean next) {
		boolean result = false;
		try {
			TextLayout chapter;
			if (pageMode != PAGE_MODE_CENTER) {
				if (currentPage.isValid()) {
					String href = currentPage.layout.getName();
					if (next) {
						String hrefz = BookModel.getInstance().getNextLink(href);
						chapter = getCachedChapter(hrefz);
						if (chapter == null || chapter.getIndex() != 0) {
							for (; hrefz != null; hrefz = BookModel.getInstance().getNextLink(hrefz)) {
								chapter = loadChapterFile(hrefz, false);

								if (chapter != null && chapter.getIndex() == 0) {
									break;
								}

								if (chapter != null) {
									chapter.clear();
								}
							}
						}
					} else {
						String hrefz = BookModel.getInstance().getPreviousLink(href);
						chapter = getCachedChapter(hrefz);
						if (chapter == null || chapter.getIndex() != 0) {
							for (; hrefz != null; hrefz = BookModel.getInstance().getPreviousLink(hrefz)) {
								chapter = loadChapterFile(hrefz, false);

								if (chapter != null && chapter.getIndex() == 0) {
									break;
								}

								if (chapter != null) {
									chapter.clear();
								}
							}
						}
					}

					if (chapter != null && chapter.getIndex() == 0) {
						// Marks are cleared before attachAnnotations so that a cached chapter does
						// not get its notes twice.
						chapter.clearMarks();
						cacheChapter(chapter);
						loadingChapters.remove(chapter.getName());
						layoutLines(chapter);
						attachAnnotations(chapter);
						gotoPosition(chapter, 0, 0, false);
						result = true;
					} else {
						result = false;
					}
				}
			} else if (spreadCurrent.isLeftFilled()) {
				String href = spreadCurrent.leftPage.layout.getName();
				if (next) {
					String hrefz = BookModel.getInstance().getNextLink(href);
					chapter = getCachedChapter(hrefz);
					if (chapter == null || chapter.getIndex() != 0) {
						for (; hrefz != null; hrefz = BookModel.getInstance().getNextLink(hrefz)) {
							chapter = loadChapterFile(hrefz, false);

							if (chapter != null && chapter.getIndex() == 0) {
								break;
							}

							if (chapter != null) {
								chapter.clear();
							}
						}
					}
				} else {
					String hrefz = BookModel.getInstance().getPreviousLink(href);
					chapter = getCachedChapter(hrefz);
					if (chapter == null || chapter.getIndex() != 0) {
						for (; hrefz != null; hrefz = BookModel.getInstance().getPreviousLink(hrefz)) {
							chapter = loadChapterFile(hrefz, false);

							if (chapter != null && chapter.getIndex() == 0) {
								break;
							}

							if (chapter != null) {
								chapter.clear();
							}
						}
					}
				}

				if (chapter != null && chapter.getIndex() == 0) {
					chapter.clearMarks();
					cacheChapter(chapter);
					loadingChapters.remove(chapter.getName());
					layoutLines(chapter);
					attachAnnotations(chapter);
					gotoPosition(chapter, 0, 0, false);
					result = true;
				}
			}
		} catch (Exception e) {
			Logger.error(TAG, "goToReadableChapter error : " + e.getMessage());
		}

		return result;
	}

	/**
	 * The footer height follows the new size and sets where drawProgress puts the baseline.
	 */
	public void setFooterFontSize(float size) {
		footerPaint.setTextSize(size);
		Paint.FontMetrics metrics = footerPaint.getFontMetrics();
		footerHeight = metrics.descent - metrics.ascent;
	}

	public void setSpecialTextColor(int color) {
		this.specialTextColor = color;
	}

	public void setLeftButton(Drawable drawable) {
		this.leftButton = drawable;
	}

	/**
	 * The colour tracks whether the note has text: noteColor with text, underlineColor when the
	 * note is null or empty.
	 */
	public void setNoteText(String noteContent) {
		if (selectedAnnotation != null) {
			selectedAnnotation.noteText = noteContent;

			if (noteContent != null && noteContent.length() > 0) {
				selectedAnnotation.color = noteColor;
			} else {
				selectedAnnotation.color = underlineColor;
			}
		}
	}

	public boolean isLeftSpecial() {
		return leftSpecial;
	}

	/**
	 * True when a generated page is shown (the right page in a spread) and the point lies in
	 * rightButtonArea.
	 */
	public boolean isOnRightButton(float x, float y) {
		boolean result = false;
		if (pageMode != PAGE_MODE_CENTER) {
			if (currentPage.isValid()) {
				result = currentPage.layout.getIndex() != 0 && rightButtonArea.contains(x, y);
			}
		} else if (spreadCurrent.isLeftFilled() && spreadCurrent.rightPage.isValid()) {
			result = spreadCurrent.rightPage.layout.getIndex() != 0 && rightButtonArea.contains(x, y);
		}
		return result;
	}

	public void setSpecialAccentColor(int color) {
		this.specialAccentColor = color;
	}

	public void setLeftButtonSelected(Drawable drawable) {
		this.leftButtonSelected = drawable;
	}

	public boolean isRightSpecial() {
		return rightSpecial;
	}

	public boolean setLineSpacing(float lineSpacing) {
		boolean changed;
		if (this.lineSpacing == lineSpacing) {
			changed = false;
		} else {
			this.lineSpacing = lineSpacing;
			changed = true;
		}
		return changed;
	}

	/**
	 * Decides what a touch on an active selection grabs. The handle areas are enlarged: the left
	 * handle by half its width on each side and half its height upwards, the right handle sideways
	 * by the same amounts and downwards. A touch inside a line box, widened by 2 pixels up and
	 * down, clears both drag flags.
	 */
	public boolean isOnSelection(float x, float y) {
		boolean result;
		if (selectionRects.size() <= 0) {
			result = false;
		} else {
			Rect leftRect = leftHandle.copyBounds();
			int w = leftRect.width();
			int h = leftRect.height();

			leftRect.left -= w / 2;
			leftRect.right += w / 2;
			leftRect.top -= h / 2;

			if (leftRect.contains((int) x, (int) y)) {
				dragOnLeftHandle = true;
				dragOnRightHandle = false;
				result = true;
			} else {
				Rect rightRect = rightHandle.copyBounds();
				rightRect.left -= w / 2;
				rightRect.right = w / 2 + rightRect.right;
				rightRect.bottom += h / 2;

				if (rightRect.contains((int) x, (int) y)) {
					dragOnLeftHandle = false;
					dragOnRightHandle = true;
					result = true;
				} else {
					result = false;
					for (Iterator iterator = selectionRects.iterator(); iterator.hasNext();) {
						RectF rect = new RectF((RectF) iterator.next());
						rect.top -= 2;
						rect.bottom += 2;
						if (rect.contains(x, y)) {
							dragOnLeftHandle = false;
							dragOnRightHandle = false;
							result = true;
							break;
						}
					}
				}
			}
		}
		return result;
	}

	// 返回2表示点中划线，3表示点中笔记图标，0表示未点中
	public int hitTestAnnotation(float x, float y) {
		int result = 0;
		if (pageMode != PAGE_MODE_CENTER) {
			if (currentPage.isValid()) {
				float left = marginLeft;
				RectF hitRect = new RectF();
				RectF areaRect = new RectF();

				for (Iterator iterator = currentPage.getMarks().iterator(); iterator.hasNext();) {
					BookTag ti = (BookTag) iterator.next();

					// Line y values are refreshed from this page's spans only when prevPage is
					// valid and ends at or after the current top, that is, while prevPage still
					// overlaps the current page.
					if (prevPage.isValid() && (prevPage.bottom.paragraph > currentPage.top.paragraph
							|| prevPage.bottom.paragraph == currentPage.top.paragraph
									&& prevPage.bottom.pageIndex >= currentPage.top.pageIndex)) {
						spreadLines(currentPage.getSpans());
					}

					List lines = currentPage.filterSpans(ti.beginParagraph, ti.beginWord, ti.endParagraph,
							ti.endWord);

					for (int i = 0; i < lines.size(); i++) {
						LineBox lineInfo = (LineBox) lines.get(i);
						TextPage ptic = currentPage.layout.getParagraph(lineInfo.paragraph);
						hitRect.left = lineInfo.x + left;
						hitRect.right = hitRect.left + lineInfo.width;
						hitRect.top = lineInfo.y;
						hitRect.bottom = hitRect.top + lineInfo.height;

						applyTextStyle(ptic.getState());
						if (ti.beginParagraph == lineInfo.paragraph && ti.beginWord > lineInfo.startPos) {
							// Only the characters outside the mark are measured, so the arrays are
							// sized to fit them.
							float[] widths = new float[ti.beginWord - lineInfo.startPos];
							textPaint.getTextWidths(ptic.getText().substring(lineInfo.startPos, ti.beginWord), widths);
							for (int k = 0; k < ti.beginWord - lineInfo.startPos; k++) {
								hitRect.left += widths[k];
								hitRect.left += lineInfo.offset;
							}
						}

						if (ti.endParagraph == lineInfo.paragraph && ti.endWord < lineInfo.endPos) {
							float[] widths = new float[lineInfo.endPos - ti.endWord];
							textPaint.getTextWidths(ptic.getText().substring(ti.endWord + 1, lineInfo.endPos + 1), widths);
							for (int k = 0; k < lineInfo.endPos - ti.endWord; k++) {
								hitRect.right -= widths[k];
								hitRect.right -= lineInfo.offset;
							}
						}

						if (i == 0 && ti.noteText != null && ti.noteText.length() > 0) {
							areaRect.set(viewWidth - marginRight, hitRect.top - hitRect.height() / 2, viewWidth,
									hitRect.bottom + hitRect.height() / 2);
							if (areaRect.contains(x, y)) {
								selectedAnnotation = ti;
								noteSelected = true;
								result = 3;
								break;
							}
						}

						if (hitRect.contains(x, y)) {
							selectedAnnotation = ti;
							noteSelected = true;
							result = 2;
							break;
						}
					}

					if (result != 0) {
						return result;
					}
				}
			}
		} else if (spreadCurrent.isLeftFilled()) {
			PageInfo tmpPage;
			float left;
			int noteLeft;
			int noteWidth;
			// On the left half the icon zone is the gap just left of the spine, columnGap wide; on
			// the right half it is the right margin.
			if (x < viewWidth / 2) {
				tmpPage = spreadCurrent.leftPage;
				if (!tmpPage.isValid()) {
					return result;
				}
				left = marginLeft;
				noteLeft = viewWidth / 2 - (int) columnGap;
				noteWidth = (int) columnGap;
			} else {
				tmpPage = spreadCurrent.rightPage;
				if (!tmpPage.isValid()) {
					return result;
				}
				left = viewWidth / 2 + columnGap;
				noteLeft = viewWidth - (int) marginRight;
				noteWidth = (int) marginRight;
			}
			RectF hitRect = new RectF();
			RectF areaRect = new RectF();

			for (Iterator iterator = tmpPage.getMarks().iterator(); iterator.hasNext();) {
				BookTag ti = (BookTag) iterator.next();
				spreadLines(tmpPage.getSpans());

				List lines = tmpPage.filterSpans(ti.beginParagraph, ti.beginWord, ti.endParagraph, ti.endWord);

				for (int i = 0; i < lines.size(); i++) {
					LineBox lineInfo = (LineBox) lines.get(i);
					TextPage ptic = tmpPage.layout.getParagraph(lineInfo.paragraph);
					hitRect.left = lineInfo.x + left;
					hitRect.right = hitRect.left + lineInfo.width;
					hitRect.top = lineInfo.y;
					hitRect.bottom = hitRect.top + lineInfo.height;

					applyTextStyle(ptic.getState());
					if (ti.beginParagraph == lineInfo.paragraph && ti.beginWord > lineInfo.startPos) {
						float[] widths = new float[ti.beginWord - lineInfo.startPos];
						textPaint.getTextWidths(ptic.getText().substring(lineInfo.startPos, ti.beginWord), widths);
						for (int k = 0; k < ti.beginWord - lineInfo.startPos; k++) {
							hitRect.left += widths[k];
							hitRect.left += lineInfo.offset;
						}
					}

					if (ti.endParagraph == lineInfo.paragraph && ti.endWord < lineInfo.endPos) {
						float[] widths = new float[lineInfo.endPos - ti.endWord];
						textPaint.getTextWidths(ptic.getText().substring(ti.endWord + 1, lineInfo.endPos + 1), widths);
						for (int k = 0; k < lineInfo.endPos - ti.endWord; k++) {
							hitRect.right -= widths[k];
							hitRect.right -= lineInfo.offset;
						}
					}

					if (i == 0 && ti.noteText != null && ti.noteText.length() > 0) {
						areaRect.set(noteLeft, hitRect.top - hitRect.height() / 2, noteLeft + noteWidth,
								hitRect.bottom + hitRect.height() / 2);
						if (areaRect.contains(x, y)) {
							selectedAnnotation = ti;
							noteSelected = true;
							result = 3;
							break;
						}
					}

					if (hitRect.contains(x, y)) {
						selectedAnnotation = ti;
						noteSelected = true;
						result = 2;
						break;
					}
				}

				if (result != 0) {
					return result;
				}
			}
		}
		return result;
	}

	/**
	 * An out-of-range index clears the highlight. Otherwise it opens the hit's chapter at its
	 * paragraph and snippet start without forcing a reread, and resets pendingSteps so the
	 * highlight survives one flip in either direction.
	 */
	public void highlightSearchHit(int hitIdx) {
		if (hitIdx >= 0 && hitIdx < searchResults.size()) {
			highlightedHit = (SearchHit) searchResults.get(hitIdx);
			pendingSteps = 0;
			goToBookMark(highlightedHit.chapterId, highlightedHit.paragraphIndex, highlightedHit.snippetStart, false);
		} else {
			highlightedHit = null;
			pendingSteps = 0;
		}
	}

	public void setRightButton(Drawable drawable) {
		this.rightButton = drawable;
	}

	public boolean isLeftButtonSpecial() {
		return leftButtonSpecial;
	}

	// 返回1表示开始新的选择，2表示点中已有划线，0表示未点中文字
	public int hitTestText(float x, float y) {
		int result = 0;
		if (pageMode != PAGE_MODE_CENTER) {
			if (currentPage.isValid()) {
				float left = marginLeft;
				List lines = currentPage.getSpans();
				RectF rect = new RectF();
				spreadLines(lines);
				for (int i = 0; i < lines.size(); i++) {
					LineBox lineInfo = (LineBox) lines.get(i);
					TextPage ti = currentPage.layout.getParagraph(lineInfo.paragraph);
					if (ti.getState() == 10) {
						continue;
					}

					rect.set(lineInfo.x + left, lineInfo.y, lineInfo.x + left + lineInfo.width,
							lineInfo.y + lineInfo.height);

					if (rect.contains(x, y)) {
						selectedAnnotation = new BookTag();
						selectedAnnotation.chapter = currentPage.layout.getName();
						selectedAnnotation.color = underlineColor;

						float width = left + lineInfo.x;
						float[] widths = new float[lineInfo.endPos - lineInfo.startPos + 1];
						applyTextStyle(ti.getState());
						textPaint.getTextWidths(ti.getText(), lineInfo.startPos, lineInfo.endPos + 1, widths);
						int k = 0;
						for (; k < widths.length; k++) {
							if (x < (widths[k] + width + lineInfo.offset)) {
								selectedAnnotation.beginParagraph = lineInfo.paragraph;
								selectedAnnotation.beginWord = lineInfo.startPos + k;
								selectedAnnotation.endParagraph = lineInfo.paragraph;
								selectedAnnotation.endWord = lineInfo.startPos + k;
								break;
							} else {
								width = width + widths[k] + lineInfo.offset;
							}
						}
						// A tap past the last character lands on endPos.
						if (k == widths.length) {
							selectedAnnotation.beginParagraph = lineInfo.paragraph;
							selectedAnnotation.beginWord = lineInfo.endPos;
							selectedAnnotation.endParagraph = lineInfo.paragraph;
							selectedAnnotation.endWord = lineInfo.endPos;
						}

						// An existing mark at that character takes priority over a new range.
						BookTag tag = currentPage.findMark(selectedAnnotation.beginParagraph,
								selectedAnnotation.beginWord);

						if (tag == null) {
							result = 1;
							noteSelected = false;
							dragOnLeftHandle = true;
							dragOnRightHandle = true;
							return result;
						}
						result = 2;
						selectedAnnotation = tag;
						noteSelected = true;
						return result;
					}
				}
				return 0;
			}
		} else if (spreadCurrent.isLeftFilled()) {
			PageInfo tmpPage;
			float left;
			if (x < viewWidth / 2) {
				tmpPage = spreadCurrent.leftPage;
				left = marginLeft;
			} else {
				tmpPage = spreadCurrent.rightPage;
				left = viewWidth / 2 + columnGap;
			}

			if (tmpPage.isValid()) {
				List lines = tmpPage.getSpans();
				RectF rect = new RectF();
				spreadLines(lines);
				for (int i = 0; i < lines.size(); i++) {
					LineBox lineInfo = (LineBox) lines.get(i);
					TextPage ti = tmpPage.layout.getParagraph(lineInfo.paragraph);
					if (ti.getState() == 10) {
						continue;
					}

					rect.set(lineInfo.x + left, lineInfo.y, lineInfo.x + left + lineInfo.width,
							lineInfo.y + lineInfo.height);

					if (rect.contains(x, y)) {
						selectedAnnotation = new BookTag();
						selectedAnnotation.chapter = tmpPage.layout.getName();
						selectedAnnotation.color = underlineColor;

						float width = lineInfo.x + left;
						float[] widths = new float[lineInfo.endPos - lineInfo.startPos + 1];
						applyTextStyle(ti.getState());
						textPaint.getTextWidths(ti.getText(), lineInfo.startPos, lineInfo.endPos + 1, widths);
						int k = 0;
						for (; k < widths.length; k++) {
							if (x < (widths[k] + width + lineInfo.offset)) {
								selectedAnnotation.beginParagraph = lineInfo.paragraph;
								selectedAnnotation.beginWord = lineInfo.startPos + k;
								selectedAnnotation.endParagraph = lineInfo.paragraph;
								selectedAnnotation.endWord = lineInfo.startPos + k;
								break;
							} else {
								width = width + widths[k] + lineInfo.offset;
							}
						}

						if (k == widths.length) {
							selectedAnnotation.beginParagraph = lineInfo.paragraph;
							selectedAnnotation.beginWord = lineInfo.endPos;
							selectedAnnotation.endParagraph = lineInfo.paragraph;
							selectedAnnotation.endWord = lineInfo.endPos;
						}

						BookTag tag = tmpPage.findMark(selectedAnnotation.beginParagraph, selectedAnnotation.beginWord);

						if (tag == null) {
							result = 1;
							noteSelected = false;
							dragOnLeftHandle = true;
							dragOnRightHandle = true;
							return result;
						}
						result = 2;
						selectedAnnotation = tag;
						noteSelected = true;
						return result;
					}
				}
			}
		}
		return result;
	}

	public void setRightButtonSelected(Drawable drawable) {
		this.rightButtonSelected = drawable;
	}

	public boolean isRightButtonSpecial() {
		return rightButtonSpecial;
	}

	// 保存阅读进度
	public void saveReadingProgress() {
		boolean isNew = true;
		if (pageMode != PAGE_MODE_CENTER) {
			if (currentPage.isValid() && BookModel.getInstance().getBookId() != null) {
				String account = RequestManager.getInstance().getUserAccountOrDefault();
				String bookId = BookModel.getInstance().getBookId();
				ReadingProgress progress = BookStore.getBookRecord(context, account, bookId);
				if (progress == null) {
					progress = new ReadingProgress();
					progress.id = 0L;
				} else {
					isNew = false;
				}
				progress.chapter = currentPage.layout.getName();
				progress.paragraph = currentPage.top.paragraph;
				progress.word = currentPage.top.startPos;
				progress.readTime = System.currentTimeMillis();
				// The percentage uses only the chapter progress divided by the entry count.
				progress.readPercentage = currentPage.getProgress() / BookModel.getInstance().getEntryCount();
				if (isNew) {
					BookStore.insertBook(context, account, bookId, progress);
				} else {
					BookStore.updateBook(context, account, bookId, progress);
				}
			}
		} else if (spreadCurrent.isLeftFilled() && BookModel.getInstance().getBookId() != null) {
			String account = RequestManager.getInstance().getUserAccountOrDefault();
			String bookId = BookModel.getInstance().getBookId();
			ReadingProgress progress = BookStore.getBookRecord(context, account, bookId);
			if (progress == null) {
				progress = new ReadingProgress();
				progress.id = 0L;
			} else {
				isNew = false;
			}
			progress.chapter = spreadCurrent.getLeftChapterName();
			progress.paragraph = spreadCurrent.leftPage.top.paragraph;
			progress.word = spreadCurrent.leftPage.top.startPos;
			progress.readTime = System.currentTimeMillis();
			progress.readPercentage = spreadCurrent.leftPage.getProgress() / BookModel.getInstance().getEntryCount();
			if (isNew) {
				BookStore.insertBook(context, account, bookId, progress);
			} else {
				BookStore.updateBook(context, account, bookId, progress);
			}
		}
	}

	/**
	 * Moves one end of a new range to the character under the finger; picked notes are ignored.
	 * While both drag flags are still set, the first move decides the end: a move forward of the
	 * start extends the end and drops the left flag, and a move backward shifts the start and
	 * drops the right flag. Later moves shift only that end and never past the other one. With no
	 * flag set, touching a handle's bounds arms that handle.
	 */
	public void updateSelection(float x, float y) {
		if (noteSelected) {
			return;
		}
		if (pageMode != PAGE_MODE_CENTER) {
			if (currentPage.isValid()) {
				if (dragOnLeftHandle || dragOnRightHandle) {
					float left = marginLeft;
					List lines = currentPage.getSpans();
					for (int i = 0; i < lines.size(); i++) {
						LineBox lineInfo = (LineBox) lines.get(i);
						TextPage ti = currentPage.layout.getParagraph(lineInfo.paragraph);

						// Images and lines that do not span y are skipped; y comes from the last
						// spreadLines pass.
						if (ti.getState() == 10 || !(y >= lineInfo.y) || !(y < lineInfo.y + lineInfo.height)) {
							continue;
						}

						int idx = lineInfo.paragraph;
						int offset = lineInfo.startPos;
						float width = lineInfo.x + left;
						float[] widths = new float[lineInfo.endPos - lineInfo.startPos + 1];
						// The widths come from textPaint as the last draw left it.
						textPaint.getTextWidths(ti.getText(), lineInfo.startPos, lineInfo.endPos + 1, widths);
						int k;
						for (k = 0; k < widths.length; k++) {
							if (x < (widths[k] + width + lineInfo.offset)) {
								offset = lineInfo.startPos + k;
								break;
							}
							width = width + widths[k] + lineInfo.offset;
						}
						if (k == widths.length) {
							offset = lineInfo.endPos;
						}
						if (dragOnLeftHandle && dragOnRightHandle) {
							if (idx > selectedAnnotation.beginParagraph
									|| (idx == selectedAnnotation.beginParagraph && offset > selectedAnnotation.beginWord)) {
								selectedAnnotation.endParagraph = idx;
								selectedAnnotation.endWord = offset;
								dragOnLeftHandle = false;
							} else if (idx < selectedAnnotation.beginParagraph
									|| (idx == selectedAnnotation.beginParagraph && offset < selectedAnnotation.beginWord)) {
								selectedAnnotation.beginParagraph = idx;
								selectedAnnotation.beginWord = offset;
								dragOnRightHandle = false;
							}
						} else if (dragOnLeftHandle) {
							if (idx < selectedAnnotation.endParagraph
									|| (idx == selectedAnnotation.endParagraph && offset <= selectedAnnotation.endWord)) {
								selectedAnnotation.beginParagraph = idx;
								selectedAnnotation.beginWord = offset;
							}
						} else if (dragOnRightHandle) {
							if (idx > selectedAnnotation.beginParagraph
									|| (idx == selectedAnnotation.beginParagraph && offset >= selectedAnnotation.beginWord)) {
								selectedAnnotation.endParagraph = idx;
								selectedAnnotation.endWord = offset;
							}
						}
						break;
					}
				} else {
					Rect leftRect = leftHandle.getBounds();
					Rect rightRect = rightHandle.getBounds();
					if (leftRect.contains((int) x, (int) y)) {
						dragOnLeftHandle = true;
					} else if (rightRect.contains((int) x, (int) y)) {
						dragOnRightHandle = true;
					}
				}
			}
		} else if (spreadCurrent.isLeftFilled()) {
			if (dragOnLeftHandle || dragOnRightHandle) {
				PageInfo tmpPage;
				float left;
				if (x < viewWidth / 2) {
					tmpPage = spreadCurrent.leftPage;
					// A drag onto a page of another chapter is ignored, because offsets from that
					// chapter would not fit the tag.
					if (!tmpPage.isValid() || !tmpPage.layout.getName().equalsIgnoreCase(selectedAnnotation.chapter)) {
						return;
					}
					left = marginLeft;
				} else {
					tmpPage = spreadCurrent.rightPage;
					if (!tmpPage.isValid() || !tmpPage.layout.getName().equalsIgnoreCase(selectedAnnotation.chapter)) {
						return;
					}
					left = viewWidth / 2 + columnGap;
				}

				List lines = tmpPage.getSpans();
				for (int i = 0; i < lines.size(); i++) {
					LineBox lineInfo = (LineBox) lines.get(i);
					TextPage ti = tmpPage.layout.getParagraph(lineInfo.paragraph);

					if (ti.getState() == 10 || !(y >= lineInfo.y) || !(y < lineInfo.y + lineInfo.height)) {
						continue;
					}

					int idx = lineInfo.paragraph;
					int offset = lineInfo.startPos;
					float width = left + lineInfo.x;
					float[] widths = new float[lineInfo.endPos - lineInfo.startPos + 1];
					textPaint.getTextWidths(ti.getText(), lineInfo.startPos, lineInfo.endPos + 1, widths);
					int k;
					for (k = 0; k < widths.length; k++) {
						if (x < (widths[k] + width + lineInfo.offset)) {
							offset = lineInfo.startPos + k;
							break;
						}
						width = width + widths[k] + lineInfo.offset;
					}
					if (k == widths.length) {
						offset = lineInfo.endPos;
					}

					if (dragOnLeftHandle && dragOnRightHandle) {
						if (idx > selectedAnnotation.beginParagraph
								|| (idx == selectedAnnotation.beginParagraph && offset > selectedAnnotation.beginWord)) {
							selectedAnnotation.endParagraph = idx;
							selectedAnnotation.endWord = offset;
							dragOnLeftHandle = false;
						} else if (idx < selectedAnnotation.beginParagraph
								|| (idx == selectedAnnotation.beginParagraph && offset < selectedAnnotation.beginWord)) {
							selectedAnnotation.beginParagraph = idx;
							selectedAnnotation.beginWord = offset;
							dragOnRightHandle = false;
						}
					} else if (dragOnLeftHandle) {
						if (idx < selectedAnnotation.endParagraph
								|| (idx == selectedAnnotation.endParagraph && offset <= selectedAnnotation.endWord)) {
							selectedAnnotation.beginParagraph = idx;
							selectedAnnotation.beginWord = offset;
						}
					} else if (dragOnRightHandle) {
						if (idx > selectedAnnotation.beginParagraph
								|| (idx == selectedAnnotation.beginParagraph && offset >= selectedAnnotation.beginWord)) {
							selectedAnnotation.endParagraph = idx;
							selectedAnnotation.endWord = offset;
						}
					}
					break;
				}
			} else {
				Rect leftRect = leftHandle.getBounds();
				Rect rightRect = rightHandle.getBounds();
				if (leftRect.contains((int) x, (int) y)) {
					dragOnLeftHandle = true;
				} else if (rightRect.contains((int) x, (int) y)) {
					dragOnRightHandle = true;
				}
			}
		}
	}

	/**
	 * Progress is saved before anything is cleared, because saving reads the current page. The
	 * unzipped folder is closed when it exists, and the book file otherwise.
	 */
	public void closeBook() {
		saveReadingProgress();
		String path = BookModel.getInstance().getBookPath();
		if (path != null) {
			int epubPos = path.lastIndexOf('.');
			String bookDir = FileUtils.getUnzipDir(epubPos != -1 ? path.substring(0, epubPos) : path);
			LinkUtils.closeBook(!new File(bookDir).exists() ? BookModel.getInstance().getBookPath() : bookDir);
		}
		clearState();
	}

	/**
	 * Copies the selected characters into selectedText for a new range; for a picked note it
	 * returns at once. A spread joins the left page's part and the right page's part.
	 */
	public void finishSelection(float x, float y) {
		if (noteSelected) {
			return;
		}

		if (pageMode != PAGE_MODE_CENTER) {
			fillAnnotationText(currentPage, selectedAnnotation);
		} else {
			selectedAnnotation.selectedText = "";
			if (spreadCurrent.leftPage.isValid()) {
				selectedAnnotation.selectedText = selectedAnnotation.selectedText
						+ extractSelectionText(spreadCurrent.leftPage, selectedAnnotation);
			}

			if (spreadCurrent.rightPage.isValid()) {
				selectedAnnotation.selectedText = selectedAnnotation.selectedText
						+ extractSelectionText(spreadCurrent.rightPage, selectedAnnotation);
			}
		}
	}

	/**
	 * Loads the book content, trying the unzipped folder beside the book first, with a key
	 * decrypted from the stored record when it has both cipher and nonce. It opens at the location
	 * set on the book model, otherwise at the saved progress, otherwise at the first entry, and
	 * returns true once a chapter is shown.
	 */
	public boolean openBook() {
		try {
			String path = BookModel.getInstance().getBookPath();
			Logger.debug(TAG, "book path = " + path + "book name = " + BookModel.getInstance().getBookTitle());
			ReadingProgress progress = BookStore.getBookRecord(context,
					RequestManager.getInstance().getUserAccountOrDefault(),
					BookModel.getInstance().getBookId());
			String key = null;
			if (progress != null && progress.cipher != null && progress.nonce != null) {
				key = BookStore.decryptId(progress.cipher, BookModel.getInstance().getBookId(), progress.nonce);
			}

			// The last dot marks the extension: "/books/novel.epub" becomes "/books/novel" before
			// getUnzipDir.
			int epubPos = path.lastIndexOf('.');
			String bookDir = FileUtils.getUnzipDir(epubPos != -1 ? path.substring(0, epubPos) : path);
			if (!new File(bookDir).exists()) {
				bookDir = BookModel.getInstance().getBookPath();
			} else {
				BookModel.getInstance().setBookPath(bookDir);
			}

			BookContent content = new LinkUtils().load(bookDir, key, true);
			BookModel.getInstance().setContent(content);
			// Unless the first list is used, chapters are filtered down to those actually present.
			if (!BookModel.getInstance().isUseFirstList()) {
				updateAvailableChapters(bookDir);
			}

			String idref;
			int idx;
			int offset;
			if (BookModel.getInstance().getLocation() != null) {
				idref = BookModel.getInstance().getLocation().chapter;
				idx = BookModel.getInstance().getLocation().paragraph;
				offset = BookModel.getInstance().getLocation().word;
			} else if (progress != null && progress.chapter != null && progress.chapter.length() > 0) {
				idref = progress.chapter;
				idx = progress.paragraph;
				offset = progress.word;
				// A saved chapter that is no longer in the book falls back to the start of the
				// first entry.
				if (BookModel.getInstance().getPrefixedHref(idref) == null) {
					idref = BookModel.getInstance().getEntryName(0);
					idx = 0;
					offset = 0;
				}
			} else {
				idref = BookModel.getInstance().getEntryName(0);
				idx = 0;
				offset = 0;
			}

			// reload true forces a fresh parse, and the same flag makes gotoPosition reload the
			// neighbours in the background instead of taking them from the cache.
			TextLayout chapter = loadChapter(idref, true, false);
			if (chapter != null) {
				if (chapter.getIndex() != 0) {
					offset = 0;
					idx = 0;
				}
				gotoPosition(chapter, idx, offset, true);
				return true;
			}
		} catch (Exception e) {
			Logger.error(TAG, "openBook = " + e.getMessage());
		}
		return false;
	}

	/**
	 * Rereads the shown chapter from the book and reopens it at the same top paragraph and
	 * character; the cache then holds only that chapter.
	 */
	public void refreshCurrentPage() {
		if (pageMode != PAGE_MODE_CENTER) {
			if (currentPage.isValid()) {
				goToBookMark(currentPage.layout.getName(), currentPage.top.paragraph,
						currentPage.top.startPos, true);
			}
		} else if (spreadCurrent.isLeftFilled()) {
			goToBookMark(spreadCurrent.getLeftChapterName(), spreadCurrent.leftPage.top.paragraph,
					spreadCurrent.leftPage.top.startPos, true);
		}
	}

	public String getLastKeyword() {
		return lastKeyword;
	}

	public List getSearchResults() {
		return searchResults;
	}

	// 添加书签
	public boolean addBookmark() {
		boolean result = false;
		if (pageMode != PAGE_MODE_CENTER) {
			if (currentPage.isValid() && currentPage.layout.getIndex() == 0) {
				Bookmark bookmark = new Bookmark();
				bookmark.chapter = currentPage.layout.getName();
				bookmark.paragraph = currentPage.top.paragraph;
				bookmark.word = currentPage.top.startPos;
				TextPage ti = currentPage.layout.getParagraph(currentPage.top.paragraph);
				if (ti.getState() != 10 && ti.getText() != null) {
					bookmark.text = ti.getText().substring(currentPage.top.startPos, currentPage.top.endPos + 1);
				} else {
					bookmark.text = "";
				}
				bookmark.creationTime = System.currentTimeMillis();
				bookmark.modificationTime = System.currentTimeMillis();
				bookmark.percentage = currentPage.getProgress() / BookModel.getInstance().getEntryCount();
				result = BookStore.insertBookmark(context,
						RequestManager.getInstance().getUserAccountOrDefault(),
						BookModel.getInstance().getBookId(), bookmark);
			}
		} else if (spreadCurrent.isLeftFilled() && spreadCurrent.leftPage.layout.getIndex() == 0) {
			Bookmark bookmark = new Bookmark();
			bookmark.chapter = spreadCurrent.leftPage.layout.getName();
			bookmark.paragraph = spreadCurrent.leftPage.top.paragraph;
			bookmark.word = spreadCurrent.leftPage.top.startPos;
			TextPage ti = spreadCurrent.leftPage.layout.getParagraph(spreadCurrent.leftPage.top.paragraph);
			if (ti.getState() != 10 && ti.getText() != null) {
				bookmark.text = ti.getText().substring(spreadCurrent.leftPage.top.startPos,
						spreadCurrent.leftPage.top.endPos + 1);
			} else {
				bookmark.text = "";
			}
			bookmark.creationTime = System.currentTimeMillis();
			bookmark.modificationTime = System.currentTimeMillis();
			bookmark.percentage = spreadCurrent.leftPage.getProgress() / BookModel.getInstance().getEntryCount();
			result = BookStore.insertBookmark(context,
					RequestManager.getInstance().getUserAccountOrDefault(),
					BookModel.getInstance().getBookId(), bookmark);
		}
		return result;
	}

	// 删除书签
	public boolean deleteBookmark() {
		boolean deletedLeft;
		boolean deletedRight;
		if (pageMode != PAGE_MODE_CENTER) {
			if (currentPage.isValid()) {
				deletedLeft = BookStore.deleteBookmarksInRange(context,
						RequestManager.getInstance().getUserAccountOrDefault(),
						BookModel.getInstance().getBookId(), currentPage.layout.getName(),
						currentPage.top.paragraph, currentPage.top.startPos, currentPage.bottom.paragraph,
						currentPage.bottom.endPos);
				deletedRight = false;
			} else {
				deletedRight = false;
				deletedLeft = false;
			}
		} else if (spreadCurrent.isLeftFilled()) {
			deletedLeft = BookStore.deleteBookmarksInRange(context,
					RequestManager.getInstance().getUserAccountOrDefault(),
					BookModel.getInstance().getBookId(), spreadCurrent.leftPage.layout.getName(),
					spreadCurrent.leftPage.top.paragraph, spreadCurrent.leftPage.top.startPos,
					spreadCurrent.leftPage.bottom.paragraph, spreadCurrent.leftPage.bottom.endPos);

			if (spreadCurrent.rightPage.isValid()) {
				deletedRight = BookStore.deleteBookmarksInRange(context,
						RequestManager.getInstance().getUserAccountOrDefault(),
						BookModel.getInstance().getBookId(), spreadCurrent.rightPage.layout.getName(),
						spreadCurrent.rightPage.top.paragraph, spreadCurrent.rightPage.top.startPos,
						spreadCurrent.rightPage.bottom.paragraph, spreadCurrent.rightPage.bottom.endPos);
			} else {
				deletedRight = false;
			}
		} else {
			deletedRight = false;
			deletedLeft = false;
		}
		return deletedLeft || deletedRight;
	}

	// bookmark
	public boolean hasBookmark() {
		boolean flag = false;
		if (pageMode != PAGE_MODE_CENTER) {
			if (currentPage.isValid()) {
				flag = BookStore.hasBookmarkInRange(context,
						RequestManager.getInstance().getUserAccountOrDefault(),
						BookModel.getInstance().getBookId(), currentPage.layout.getName(),
						currentPage.top.paragraph, currentPage.top.startPos, currentPage.bottom.paragraph,
						currentPage.bottom.endPos);
			}
		} else if (spreadCurrent.isLeftFilled()) {
			flag = BookStore.hasBookmarkInRange(context,
					RequestManager.getInstance().getUserAccountOrDefault(),
					BookModel.getInstance().getBookId(), spreadCurrent.leftPage.layout.getName(),
					spreadCurrent.leftPage.top.paragraph, spreadCurrent.leftPage.top.startPos,
					spreadCurrent.leftPage.bottom.paragraph, spreadCurrent.leftPage.bottom.endPos);
			if (!flag && spreadCurrent.rightPage.isValid()) {
				flag = BookStore.hasBookmarkInRange(context,
						RequestManager.getInstance().getUserAccountOrDefault(),
						BookModel.getInstance().getBookId(), spreadCurrent.rightPage.layout.getName(),
						spreadCurrent.rightPage.top.paragraph, spreadCurrent.rightPage.top.startPos,
						spreadCurrent.rightPage.bottom.paragraph, spreadCurrent.rightPage.bottom.endPos);
			}
		}

		return flag;
	}

	/**
	 * 判断当前是否位于首章章首
	 */
	public boolean isFirstPage() {
		// Returns true by default when nothing valid is shown.
		boolean result = true;
		if (pageMode != PAGE_MODE_CENTER) {
			if (currentPage.isValid()
					&& (BookModel.getInstance().getPreviousLink(currentPage.layout.getName()) != null
							|| !currentPage.isAtStart())) {
				result = false;
			}
		} else if (spreadCurrent.isLeftFilled()
				&& (BookModel.getInstance().getPreviousLink(spreadCurrent.getLeftChapterName()) != null
						|| !spreadCurrent.isLeftComplete())) {
			result = false;
		}
		return result;
	}

	/**
	 * 判断当前是否位于末章章末
	 */
	public boolean isLastPage() {
		boolean result = true;
		if (pageMode != PAGE_MODE_CENTER) {
			if (currentPage.isValid()
					&& (BookModel.getInstance().getNextLink(currentPage.layout.getName()) != null
							|| !currentPage.isAtEnd())) {
				result = false;
			}
		} else if (spreadCurrent.isLeftFilled()) {
			// True when the spread has no right chapter, or when the right chapter is the last one
			// and its page reaches the end.
			result = spreadCurrent.getRightChapterName() == null
					|| BookModel.getInstance().getNextLink(spreadCurrent.getRightChapterName()) == null
							&& spreadCurrent.isRightComplete();
		}
		return result;
	}

	// 前一页
	public boolean flipToPrevPage() {
		boolean result = false;
		if (pageMode != PAGE_MODE_CENTER) {
			if (!currentPage.overlaps(prevPage) || drawPrevPage(null)) {
				nextPage.copyFrom(currentPage);
				currentPage.copyFrom(prevPage);
				if (highlightedHit != null) {
					pendingSteps--;
				}
				// The new current page now overlaps prevPage, so this call computes the next
				// previous page ahead of time.
				drawPrevPage(null);
				if (!nextPage.layout.getName().equalsIgnoreCase(currentPage.layout.getName())
						&& !isSpecialPageAt(viewWidth / 2, viewHeight / 2)) {
					StatTracker.logActionWithValue(4107, BookModel.getInstance().getBookId(),
							BookModel.getInstance().getTitleChain(currentPage.layout.getName()));
				}
				result = true;
			}
		} else if (!spreadCurrent.overlaps(spreadPrev) || drawPrevPage(null)) {
			spreadNext.copyFrom(spreadCurrent);
			spreadCurrent.copyFrom(spreadPrev);
			if (highlightedHit != null) {
				pendingSteps--;
			}
			drawPrevPage(null);

			// In a spread, the right page's chapter is logged when it differs from the old left
			// chapter; otherwise, when isSpread is false and the left page is not generated, the
			// left page's chapter is logged.
			if (!spreadNext.getLeftChapterName().equalsIgnoreCase(spreadCurrent.getRightChapterName())
					&& !isSpecialPageAt(viewWidth * 3 / 4, viewHeight / 2)) {
				StatTracker.logActionWithValue(4107, BookModel.getInstance().getBookId(),
						BookModel.getInstance().getTitleChain(spreadCurrent.getRightChapterName()));
			} else if (!spreadCurrent.isSpread() && !isSpecialPageAt(viewWidth / 4, viewHeight / 2)) {
				StatTracker.logActionWithValue(4107, BookModel.getInstance().getBookId(),
						BookModel.getInstance().getTitleChain(spreadCurrent.getLeftChapterName()));
			}
			result = true;
		}
		return result;
	}

	// 后一页
	public boolean flipToNextPage() {
		boolean result = false;
		if (pageMode != PAGE_MODE_CENTER) {
			if (!currentPage.overlaps(nextPage) || drawNextPage(null)) {
				prevPage.copyFrom(currentPage);
				currentPage.copyFrom(nextPage);
				if (highlightedHit != null) {
					pendingSteps++;
				}
				drawNextPage(null);
				if (!prevPage.layout.getName().equalsIgnoreCase(currentPage.layout.getName())
						&& !isSpecialPageAt(viewWidth / 2, viewHeight / 2)) {
					StatTracker.logActionWithValue(4107, BookModel.getInstance().getBookId(),
							BookModel.getInstance().getTitleChain(currentPage.layout.getName()));
				}
				result = true;
			}
		} else if (!spreadCurrent.overlaps(spreadNext) || drawNextPage(null)) {
			spreadPrev.copyFrom(spreadCurrent);
			spreadCurrent.copyFrom(spreadNext);
			if (highlightedHit != null) {
				pendingSteps++;
			}
			drawNextPage(null);

			if (!spreadPrev.getRightChapterName().equalsIgnoreCase(spreadCurrent.getLeftChapterName())
					&& !isSpecialPageAt(viewWidth / 4, viewHeight / 2)) {
				StatTracker.logActionWithValue(4107, BookModel.getInstance().getBookId(),
						BookModel.getInstance().getTitleChain(spreadCurrent.getLeftChapterName()));
			} else if (!spreadCurrent.isSpread() && spreadCurrent.getRightChapterName() != null
					&& !isSpecialPageAt(viewWidth * 3 / 4, viewHeight / 2)) {
				StatTracker.logActionWithValue(4107, BookModel.getInstance().getBookId(),
						BookModel.getInstance().getTitleChain(spreadCurrent.getRightChapterName()));
			}
			result = true;
		}
		return result;
	}

	/**
	 * Chapter of the single page, or of the left page in a spread.
	 */
	public String getCurrentChapterId() {
		return pageMode != PAGE_MODE_CENTER ? currentPage.isValid() ? currentPage.layout.getName() : null
				: spreadCurrent.getLeftChapterName();
	}

	/**
	 * Left chapter in spread mode only; null otherwise.
	 */
	public String getSpreadChapterId() {
		return pageMode == PAGE_MODE_CENTER ? spreadCurrent.getLeftChapterName() : null;
	}

	/**
	 * Chapter of the single page, or of the right page in a spread.
	 */
	public String getLastChapterId() {
		return pageMode != PAGE_MODE_CENTER ? currentPage.isValid() ? currentPage.layout.getName() : null
				: spreadCurrent.getRightChapterName();
	}
}
