/*
 * Builds the HTML for reader pages and the sized URLs for images shown in them. initScreenSize
 * must run first: it records portrait screen dimensions, derives the image sizes the URL helpers
 * use, and builds the window.pris script that createPage formats for each page. Templates are
 * loaded from directories into a shared map keyed by directory name. createPage either splices the
 * script, an image-refresh script and a viewport tag into a template around the content, or
 * injects them into the content's own head. Image URLs on the image host get a param query; all
 * others are wrapped in the proxy prefix chosen when the class loads.
 */
package com.netease.pris.template;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.netease.cache2.HttpResponse2;
import com.netease.http.cache.CacheManager;
import com.netease.pris.protocol.AtomResult;
import com.netease.pris.util.Codec;
import com.netease.pris.util.DeviceInfo;
import com.netease.pris.util.PhoneUtil;
import com.netease.pris.util.FileUtils;
import com.netease.pris.util.StringUtils;
import com.netease.pris.util.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ReaderTemplates {

    private static final boolean logEnabled = true;

    private static final String TAG = "TemplateCenter";

    private static final boolean debugEnabled = false;

    /**
     * Compares two string literals, so the value is fixed when the class loads and cannot change
     * at run time.
     */
    private static final boolean isPad = "android".equals("androidPad");

    public static int getScreenWidth() {
        return screenWidth;
    }

    protected ReaderTemplates() {

    }

    /**
     * Returns null when there is no result or it has no entries, and uses only the first entry's
     * content. prisScript is assigned only by initScreenSize, so calling this earlier passes a
     * null format to String.format, which throws.
     */
    public static TemplateMeta createPage(String title, String tag,
                                          String config, AtomResult result, int orientation, int width, int height, boolean noImage,
                                          int pageOptions, boolean nightMode, int firstOrLastPage, int offlineReadTemplates) {
        if (result == null || result.entries.size() <= 0) {
            return null;
        }
        String content = result.entries.getFirst().getContent();
        String holder = null;
        // Fills the script's ten placeholders in order. fullScreenWebview is 0 when isPad is set
        // or a tag is given, and 1 otherwise; mode and nightMode become NO_IMAGE or NIGHT, or an
        // empty string.
        holder = String.format(prisScript, isPad || !TextUtils.isEmpty(tag) ? 0 : 1,
                orientation, // orientation
                width, // webWidth
                height, // webHeight
                noImage ? NO_IMAGE_FLAG : "",
                pageOptions, //font level
                nightMode ? NIGHT_FLAG : "", //night mode
                firstOrLastPage,// first/last page
                offlineReadTemplates,
                config == null ? "{}" : config);
        // Without a tag, the content is treated as a complete page. The scripts and the device-dpi
        // viewport go right after its first head tag, or are prepended when no head tag matches.
        // The meta is marked as old data and gets no tag.
        if (TextUtils.isEmpty(tag)) {
            TemplateMeta meta = new TemplateMeta();
            StringBuilder sb = new StringBuilder();
            Matcher match = headPattern.matcher(content);
            if (match.find()) {
                sb.append(content.substring(0, match.end()));
                content = content.substring(match.end());
            }
            sb.append(holder)
                    .append(REFRESH_SCRIPT_COPY)
                    .append(VIEWPORT_META_DEVICE)
                    .append(content);
            meta.setTitle(title);
            meta.setHtml(sb.toString());
            meta.setOldData(true);
            return meta;
        }
        // getTemplate hashes the tag, so a template is found only when the md5 of the tag equals
        // the directory name it was loaded under; an unknown or deleted template makes this method
        // return null.
        TemplateInfo templateInfo = getTemplate(tag);
        if (templateInfo != null) {
            TemplateMeta meta = new TemplateMeta();
            StringBuilder sb = new StringBuilder();
            // Cuts the template text at three TemplateInfo indices. The script and the medium-dpi
            // viewport go at headIndex, the refresh script goes at headEndIndex, and the content
            // replaces the placeholder at holderIndex, skipping HOLDER_DIV's length. This requires
            // the indices to be ascending and the placeholder text to sit at holderIndex.
            sb.append(templateInfo.content
                    .substring(0, templateInfo.headIndex))
                    .append(holder)
                    .append(VIEWPORT_META_MEDIUM)
                    .append(templateInfo.content.substring(
                                    templateInfo.headIndex, templateInfo.headEndIndex))
                    .append(REFRESH_SCRIPT)
                    .append(templateInfo.content.substring(
                            templateInfo.headEndIndex,
                            templateInfo.holderIndex))
                    .append("<div id=\"holder\">").append(content)
                    .append("</div>")
                    .append(templateInfo.content.substring(templateInfo.holderIndex + HOLDER_DIV.length()));

            meta.setTitle(title);
            meta.setTranslated(templateInfo.isSingleLayout());
            String defaultTag = "file://" + templateInfo.templateName;
            if (!defaultTag.endsWith("/")) {
                defaultTag += "/";
            }
            meta.setTag(defaultTag);
            meta.setHtml(sb.toString());
            meta.setOldData(false);

            return meta;
        }
        return null;
    }

    /**
     * Joins the lines without separators, since readLine strips them, and decodes with the
     * platform default charset. Closing the reader also closes the stream passed in.
     */
    private static String readStream(InputStream inputStream)
            throws IOException {
        BufferedReader br = new BufferedReader(new InputStreamReader(
                inputStream));
        StringBuffer sb = new StringBuffer();
        String line = null;
        while ((line = br.readLine()) != null) {
            sb.append(line);
        }
        br.close();
        return sb.toString();
    }

    /**
     * URLs starting with this host are resized through a param query; all other URLs go through
     * the proxy prefix.
     */
    public static final String IMAGE_HOST = "http://images.example";
    public static final String IMAGE_PROXY_PREFIX;
    private static final int PAGE_INDEX_LIMIT = 229;
    private static final String HOLDER_DIV = "<div id=\"holder\"></div>";

    /**
     * Viewport used for template pages; VIEWPORT_META_DEVICE below is used for pages without a
     * tag.
     */
    private static final String VIEWPORT_META_MEDIUM = "<meta name=\"viewport\" content=\"initial-scale=1.0,maximum-scale=1.0,"
            + "target-densityDpi=medium-dpi,width=device-width\"/>";

    private static final String VIEWPORT_META_DEVICE = "<meta name=\"viewport\" content=\"initial-scale=1.0,user-scalable=no,"
            + "target-densityDpi=device-dpi,width=device-width\" />";
    private static final String PAGE_HTML_TEMPLATE =
            "<!DOCTYPE html><html><head>"
                    + "\t<meta charset=\"utf-8\"/>  <link href=\"css/template.css\" rel=\"stylesheet\" type=\"text/css\"/>"
                    + "\t<script src=\"js/template.js\" type=\"text/javascript\"></script>"
                    + "</head><body>"
                    + "<div id=\"holder\"></div>"
                    + "</body></html>";

    /**
     * A URL must be longer than this, i.e. at least two characters past IMAGE_HOST, to count as an
     * image-host URL.
     */
    private static final int MIN_LENGTH = "http://images.example".length()
            + 1;

    private static final int DEFAULT_HEIGHT_LIMIT = 179;

    private static final int DEFAULT_WIDTH_LIMIT = 192;

    /**
     * Defines refreshImg(id, src), which records each call in imgCache and sets src on every
     * element whose data-id equals id, so images can be swapped after the page loads.
     * REFRESH_SCRIPT_COPY is the same text and is used for pages without a template.
     */
    private static final String REFRESH_SCRIPT =
            "<script type=\"text/javascript\">var imgCache = [];"
                    + "function refreshImg(id, imageSrc) {var img = {};img.id = id; img.imageSrc = imageSrc;"
                    + "imgCache.push(img);var imgs = document.querySelectorAll(\"[data-id='\"+id+\"']\");"
                    + "for (var i = 0; i < imgs.length; i++) {imgs[i].src =  imageSrc;}}</script>";
    private static final String REFRESH_SCRIPT_COPY =
            "<script type=\"text/javascript\">var imgCache = [];"
                    + "function refreshImg(id, imageSrc) {var img = {};img.id = id; img.imageSrc = imageSrc;"
                    + "imgCache.push(img);var imgs = document.querySelectorAll(\"[data-id='\"+id+\"']\");"
                    + "for (var i = 0; i < imgs.length; i++) {imgs[i].src =  imageSrc;}}</script>";
    public static final String TEMPLATE_SUFFIX = ".template";

    /**
     * Matches the first opening head tag, with any attributes; (?i) makes the rest of the pattern
     * case-insensitive.
     */
    static Pattern headPattern = Pattern.compile("<(?i)head[^>]*>"); // <HEAD>
    static Pattern headClosePattern = Pattern.compile("<(?i)/head[^>]*>");

    private static final String NO_IMAGE_FLAG = "NO_IMAGE";

    private static final String NIGHT_FLAG = "NIGHT";

    /**
     * Format string with ten placeholders, built by initScreenSize and filled for each page by
     * createPage.
     */
    private static String prisScript;
    /**
     * Maps a template directory name to its TemplateInfo; created lazily by loadTemplates or
     * reloadTemplates and null before either one runs.
     */
    private static Map templateMap;
    /**
     * Portrait dimensions in pixels, with width no greater than height; both are 0 until
     * initScreenSize runs.
     */
    static int screenWidth;
    static int screenHeight;
    static {
        // picks one of several proxy hosts from the current time
        int pow = (int) ((System.currentTimeMillis() & 0x3F) % 24);
        StringBuffer sb = new StringBuffer();
        sb.append("http://img")
                .append((char) ((pow / 8) + 'a'))
                .append((char) ((pow & 7) + '1'))
                .append(".proxy.example/image?url=");
        IMAGE_PROXY_PREFIX = sb.toString();
    }

    /**
     * Reads a template's config.json and template.html and stores it in the map under the given name.
     */
    private static void loadTemplate(Map tmpMap, String tmpName, InputStream is, String dir) {
        try {
            String temp = readStream(is);
            JSONObject jo = new JSONObject(temp);
            TemplateInfo info = new TemplateInfo(jo, dir);
            temp = readStream(new FileInputStream(new File(dir, "template.html")));
            info.loadContent(temp);
            tmpMap.put(tmpName, info);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    /**
     * Image sizes derived by initScreenSize; while they are 0, getFixedSizeUrl returns null.
     */
    private static int thumbWidth;

    private static int thumbHeight;

    private static int halfWidth;

    private static int thirdHeight;

    private static int thirdWidth;

    private static int halfHeight;

    private static int quarterHeight;

    private static int defaultImageSize;

    private static int columnCount;

    private static int rowCount;

    private static int fifthWidth;

    protected static String getThumbUrl(String imageUrl) {
        return resizeImageUrl(imageUrl, 200);
    }

    /**
     * When isPad is false, avatars and covers are requested half the screen width wide and a full
     * screen width high.
     */
    protected static String getAvatarUrl(String imageUrl) {
        return isPad ? getFixedSizeUrl(imageUrl, fifthWidth, fifthWidth)
                : getFixedSizeUrl(imageUrl, halfWidth, screenWidth);
    }

    protected static String getImageUrl(String imageUrl) {
        return isPad ? getFixedSizeUrl(imageUrl, halfWidth, thirdHeight)
                : getFixedSizeUrl(imageUrl, defaultImageSize, defaultImageSize);
    }

    protected static String getCoverUrl(String imageUrl) {
        return isPad ? getFixedSizeUrl(imageUrl, halfWidth, thirdHeight)
                : getFixedSizeUrl(imageUrl, halfWidth, screenWidth);
    }

    /**
     * coverSize is an 80 dp square in pixels, e.g. 160 at density 2.
     */
    protected static String getLargeImageUrl(String imageUrl) {
        return getFixedSizeUrl(imageUrl, coverSize, coverSize);
    }

    protected static String getFullWidthUrl(String imageUrl) {
        return resizeImageUrl(imageUrl, screenWidth);
    }

    /**
     * scale is a percentage of the screen width; e.g. width 720 and scale 50 give 360, and scale
     * 100 gives the full width. A null URL or a non-positive scale returns the input unchanged.
     */
    public static String scaleImageUrl(String imageUrl, int scale) {
        if (imageUrl != null && scale > 0) {
            imageUrl =
                    resizeImageUrl(imageUrl, scale != 100 ? screenWidth * scale / 100 : screenWidth);
        }
        return imageUrl;
    }

    private static int squareSize;

    private static int coverSize;

    protected static String getSquareUrl(String imageUrl) {
        return getFixedSizeUrl(imageUrl, squareSize, squareSize);
    }

    /**
     * Image-host URLs get param=Wx0; any other URL goes through the proxy with gif=0&w=W.
     */
    static String resizeImageUrl(String imageUrl, int pixelWidth) {

        return isHttpImageUrl(imageUrl) ? buildWidthUrl(imageUrl, pixelWidth)
                : buildGifWidthUrl(imageUrl, pixelWidth);
    }

    protected static String getIconUrl(String imageUrl) {
        return getFixedSizeUrl(imageUrl, thumbWidth, thumbHeight);
    }

    protected static String getSizedImageUrl(String imageUrl, int w, int h) {
        return chooseSizedUrl(imageUrl, w, h);
    }


    /**
     * Runs only once, because any positive screenWidth returns at once; later configuration
     * changes are therefore not picked up.
     */
    public static void initScreenSize(Context context) {
        if (screenWidth > 0) {
            return;
        }
        // Column and row counts are set only when isPad is false; otherwise they stay 0, which
        // selects thirdWidth and halfHeight below.
        if (!isPad) {
            int screenLayout = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
            if (screenLayout == Configuration.SCREENLAYOUT_SIZE_LARGE) {
                columnCount = 4;
                rowCount = 2;
            } else if (screenLayout == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
                columnCount = 3;
                rowCount = 2;
            } else if (screenLayout == Configuration.SCREENLAYOUT_SIZE_SMALL) {
                columnCount = 2;
                rowCount = 2;
            } else {
                columnCount = 4;
                rowCount = 3;
            }
        }
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // Stays 5 when the SDK string is not a number.
        int ver = 5;
        try {
            ver = Integer.valueOf(Build.VERSION.SDK).intValue();
        } catch (NumberFormatException e) {
        }

        // On API 13 and later the raw display size is read through reflection. Any failure leaves
        // the fields at 0, so the DisplayMetrics fallback runs. Which raw value lands in which
        // field does not matter, because the pair is reordered below.
        if (ver >= 13) {
            try {
                Method rawWidthGetter = Display.class.getMethod("getRawWidth");
                Method rawHeightGetter = Display.class.getMethod("getRawHeight");
                screenWidth = (Integer) rawHeightGetter.invoke(display);
                screenHeight = (Integer) rawWidthGetter.invoke(display);
            } catch (Exception e) {
            }
        }
        if (screenWidth <= 0 || screenHeight <= 0) {
            DisplayMetrics localDisplayMetrics = new DisplayMetrics();
            display.getMetrics(localDisplayMetrics);
            // Below SDK 5 the metrics are divided by density, which gives density-independent
            // units instead of pixels.
            if (DeviceInfo.getSdkVersion() >= 5) {
                screenWidth = localDisplayMetrics.widthPixels;
                screenHeight = localDisplayMetrics.heightPixels;
            } else {
                screenWidth = (int) (localDisplayMetrics.widthPixels
                        / localDisplayMetrics.density);
                screenHeight = (int) (localDisplayMetrics.heightPixels
                        / localDisplayMetrics.density);
            }
        }
        // Forces portrait order so that screenWidth is the shorter side; e.g. 1280x720 becomes
        // 720x1280.
        if (screenWidth > screenHeight) {
            int tmp = screenWidth;
            screenWidth = screenHeight;
            screenHeight = tmp;
        }
        halfHeight =  screenHeight >> 1;
        halfWidth = screenWidth >> 1;

        thirdHeight = screenHeight / 3;
        thirdWidth = screenWidth / 3;
        quarterHeight = screenHeight >> 2;
        fifthWidth = screenWidth / 5;
        // defaultImageSize is the larger of a width share chosen by rowCount and a height share
        // chosen by columnCount. For example, 720x1280 on a normal layout (3 columns, 2 rows)
        // gives max(360, 426) = 426.
        int widthSize = rowCount == 2 ? halfWidth : thirdWidth;
        int heightSize;
        if (columnCount > 2) {
            heightSize = columnCount == 4 ? quarterHeight : thirdHeight;
        } else {
            heightSize = halfHeight;
        }
        defaultImageSize = widthSize <= heightSize ? heightSize : widthSize;

        float density = PhoneUtil.getDensity(context);

        // Density-scaled sizes: at density 2.0, thumbs are 256x196, squares are 220 and covers are
        // 160.
        thumbWidth = (int) (density * 128);
        thumbHeight = (int) (density * 98);
        squareSize = (int) (density * 110);
        coverSize = (int) (density * 80);


        // Width and height are published in dp, e.g. 720x1280 at density 2 gives 360 and 640. The
        // %d and %s placeholders are left for createPage to fill.
        prisScript = "<script type=\"text/javascript\">"
                + "window.pris = {"
                + "device:\"androidPad\", "
                + "version:\"" + Utils.getShortVersionName(context) + "\","
                + "sdk_version: \"" + DeviceInfo.getSdkVersion() + "\","
                + "lang: \"" + PhoneUtil.getLocaleString(context) + "\","
                + "protocol: \"1.2.2\","
                + "density: \"" + density + "\","
                + "width: " + (int) (screenWidth / density) + ","
                + "height: " + (int) (screenHeight / density) + ","
                + "fullScreenWebview: %d,"
                + "orientation: %d,"
                + "webWidth: %d,"
                + "webHeight: %d,"
                + "mode: \"%s\","
                + "fontLevel: %d,"
                + "nightMode: \"%s\","
                + "firstOrLastPage: %d,"
                + "showImage: %d,"
                + "config:%s};" +
                "</script>";
    }

    /**
     * Loads one template directory under its directory name and skips it if that name is already
     * loaded. When config.json or template.html fails to load, the path is deleted, either as a
     * directory tree or as a single file.
     */
    public static void loadTemplates(String path) {
        if (templateMap == null) {
            templateMap = new HashMap<>();
        }
        File dir = new File(path);
        if (dir.exists()) {
            synchronized (templateMap) {
                if (templateMap.get(dir.getName()) != null) {
                    return;
                }
                try {
                    File template = new File(path, "config.json");
                    loadTemplate(templateMap, dir.getName(), new FileInputStream(template), template.getParent());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (templateMap.get(dir.getName()) == null) {
                    if (dir.isDirectory()) {
                        FileUtils.deleteDirectory(path);
                    } else {
                        dir.delete();
                    }
                }
            }
        }
    }

    /**
     * Clears the map and then loads every entry under path. Each entry path is built by plain
     * concatenation of path and name, so path needs a trailing separator. Entries that fail are
     * skipped silently, and unlike loadTemplates nothing is deleted.
     */
    public static void reloadTemplates(String path) {
        if (templateMap == null) {
            templateMap = new HashMap<String, TemplateInfo>();
        } else {
            templateMap.clear();
        }
        try {
            File dir = new File(path);
            String[] tmpList = dir.list();
            if (tmpList != null) {
                for (String itmp : tmpList) {
                    try {
                        File templateFile = new File(path + itmp, "config.json");
                        loadTemplate(templateMap, itmp, new FileInputStream(templateFile), templateFile.getParent());
                    } catch (Exception ex) {
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the md5 of path, so templates must be stored under directory names equal to that
     * hash. A cached template whose templateName no longer exists on disk is treated as absent.
     */
    public static TemplateInfo getTemplate(String path) {
        TemplateInfo info = null;
        if (templateMap != null) {
            info = (TemplateInfo) templateMap.get(Codec.md5(path));
        }
        if (info != null) {
            File file = new File(info.templateName);
            if (!file.exists()) {
                info = null;
            }
        }
        return info;
    }

    /**
     * When logo.src in the JSON has a cached copy, every occurrence of that address in the text is
     * replaced by the cached file's path. Otherwise, or on any parse error, the text is returned
     * unchanged.
     */
    public static String replaceLogoUrl(String temp) {
        if (temp != null) {
            try {
                JSONObject res = new JSONObject(temp);
                JSONObject logo = res.optJSONObject("logo");
                if (logo != null) {
                    String address = logo.optString("src");
                    if (!TextUtils.isEmpty(address)) {
                        HttpResponse2 response = CacheManager.findEntry(Codec.md5(address), false);
                        if (response != null) {
                            temp = temp.replace(address, response.getFile().toString());
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return temp;
    }

    /**
     * Compares the URL's prefix with IMAGE_HOST; interning both strings makes == a comparison of
     * content.
     */
    private static boolean isHttpImageUrl(String imageUrl) {
        return imageUrl != null && imageUrl.length() > MIN_LENGTH
                && IMAGE_HOST.intern() == imageUrl.substring(0, IMAGE_HOST.length()).intern();
    }

    /**
     * Both sizes give a crop param, width alone gives a width param, and height alone gives
     * param=0xH; with neither, the URL is returned unchanged.
     */
    private static String chooseCropUrl(String imageUrl, int pixelWidth, int pixelHeight) {
        if (pixelWidth > 0) {
            if (pixelHeight > 0) {
                imageUrl = buildCropUrl(imageUrl, pixelWidth, pixelHeight);
            } else {
                imageUrl = buildWidthUrl(imageUrl, pixelWidth);
            }
        } else if (pixelHeight > 0) {
            imageUrl = appendSizeParam(imageUrl, "%dx%d", 0, pixelHeight);
        }
        return imageUrl;
    }

    private static String buildWidthUrl(String imageUrl, int pixelWidth) {
        return appendSizeParam(imageUrl, "%dx%d", pixelWidth, 0);
    }

    /**
     * Adds param=<format> after ? or &; e.g. a.jpg with 300x0 gives a.jpg?param=300x0, and
     * a.jpg?v=1 gives a.jpg?v=1&param=300x0. A URL that already has param= after its last ? is
     * returned unchanged, so a size is never applied twice.
     */
    private static String appendSizeParam(String imageUrl, String format,
                                          int pixelWidth, int pixelHeight) {
        int questionIndex = imageUrl.lastIndexOf("?");

        if (questionIndex >= 0) {
            if (imageUrl.indexOf("param=", questionIndex) < 0) {
                // 如果已经有其他的？参数拼接在后面
                imageUrl += "&"
                        + String.format("param=" + format, pixelWidth,
                        pixelHeight);
            }

        } else {
            // 直接拼接
            imageUrl += "?"
                    + String.format("param=" + format, pixelWidth,
                    pixelHeight);
        }
        return imageUrl;
    }

    /**
     * Resizes every URL to the template's image-scale percentage of the screen width and writes
     * the results back into the same list, which is then returned; e.g. scale 80 at width 720
     * gives 576.
     */
    private static List scaleUrls(TemplateInfo info, List imagePathArray) {
        if (imagePathArray != null) {
            int newWidth = info.getImageScale() * screenWidth / 100;
            List newArray = new LinkedList();
            for (Object str : imagePathArray) {
                newArray.add(resizeImageUrl((String) str, newWidth));
            }
            imagePathArray.clear();
            imagePathArray.addAll(newArray);
        }
        return imagePathArray;

    }

    private static String chooseSizedUrl(String imageUrl, int pixelWidth,
                                         int pixelHeight) {
        return isHttpImageUrl(imageUrl) ? chooseCropUrl(imageUrl,
                pixelWidth, pixelHeight) : buildGifSizeUrl(imageUrl,
                pixelWidth, pixelHeight);
    }

    /**
     * Returns null unless both sizes are positive; e.g. before initScreenSize runs, all derived
     * sizes are 0.
     */
    private static String getFixedSizeUrl(String imageUrl, int width, int height) {
        return width > 0 && height > 0 ? (isHttpImageUrl(imageUrl) ? buildCropUrl(imageUrl, width, height)
                : buildSizedProxyUrl(imageUrl, width, height))
                : null;

    }

    /**
     * Mirrors chooseCropUrl for proxied URLs: both sizes give a fixed-size request, one size gives
     * a gif=0 width or height request, and neither returns the original URL.
     */
    private static String buildGifSizeUrl(String imageUrl, int pixelWidth,
                                          int pixelHeight) {
        if (pixelWidth > 0) {
            if (pixelHeight > 0) {
                imageUrl = buildSizedProxyUrl(imageUrl, pixelWidth,
                        pixelHeight);

            } else {
                imageUrl = buildProxyUrl(imageUrl, "gif=0&w=%d", pixelWidth);
            }
        } else if (pixelHeight > 0) {
            imageUrl = buildProxyUrl(imageUrl, "gif=0&h=%d", pixelHeight);
        }
        return imageUrl;
    }

    private static String buildGifWidthUrl(String imageUrl, int pixelWidth) {
        return buildProxyUrl(imageUrl, "gif=0&w=%d", pixelWidth);
    }

    /**
     * Concatenates the proxy prefix, the URL-encoded original and the formatted size, e.g. prefix,
     * encoded URL, then &gif=0&w=300.
     */
    private static String buildProxyUrl(String imageUrl, String format,
                                        int pixelWidth) {
        return IMAGE_PROXY_PREFIX
                + String.format("%s&" + format, URLEncoder.encode(imageUrl),
                pixelWidth);
    }

    /**
     * Passes the same width and height as both the w/h pair and the cw/ch pair, with top-center
     * gravity.
     */
    private static String buildSizedProxyUrl(String imageUrl, int width,
                                             int height) {
        return IMAGE_PROXY_PREFIX
                + String.format(
                "%s&w=%d&h=%d&cw=%d&ch=%d"
                        + "&cgra=TOP_CENTER&sbc=0&fill=0&gif=1",
                URLEncoder.encode(imageUrl), width, height, width, height);
    }

    /**
     * Builds param=WsH&axis=2; e.g. 200x150 gives param=200s150&axis=2.
     */
    private static String buildCropUrl(String imageUrl, int width, int height) {
        return appendSizeParam(imageUrl, "%ds%d&axis=2", width, height);
    }
}
