/*
 * General helpers. Precompiled static patterns detect URLs, link/img/script tags, image size
 * attributes, and email and phone formats; the finders report hits as HtmlMatch objects holding
 * the text and its start and end offsets. Other helpers handle streams, bytes and single-file
 * zips, look up package version and meta-data, and check external storage. The free-space query
 * goes through isExternalStorageUsable, which, when write access is required, also creates and
 * probes the user book directory from CacheManager.
 */
package com.netease.pris.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.netease.http.cache.CacheManager;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Utils {

    static final String URL_PATTERN_STR = "(?i)((http|https|ftps|sftp|3g|wap)://)?((((3g|wap|www)\\.)?([a-zA-Z0-9\\u4e00-\\u9fa5\\._-]+\\.[a-zA-Z]{2,6}))|([0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}))(:[0-9]{1,6})?(/[a-zA-Z0-9$-&(-/!:;=_\\u4e00-\\u9fa5]*)*(\\?([a-zA-Z0-9$-&(-/!:;_\\u4e00-\\u9fa5]*(=[a-zA-Z0-9$-&(-/!:;_\\u4e00-\\u9fa5]*)*)?)?";

    static final String IMG_TAG_REGEX = "<(?i)img\\s+[^>]+>";
    static final String LINK_TAG_REGEX = "<(?i)link\\s+[^>]+>";
    static final String SCRIPT_TAG_REGEX = "<(?i)script\\s+[^>]+>";

    /**
     * Buffer size for IO
     */
    private static final int BUFFER_SIZE = 1024;

    static Pattern URL_PATTERN = Pattern.compile(URL_PATTERN_STR);

    /**
     * Group 2 is the width and group 3 the height, with quotes optional: size='640*480' yields 640
     * and 480.
     */
    static Pattern SIZE_PATTERN = Pattern.compile("size=('|\")?(\\d+)\\*(\\d+)('|\")?");
    /**
     * (?i) comes after the '<', so only the tag name is case-insensitive. At least one whitespace
     * after the name is required, so a bare <img> without attributes is not found.
     */
    static Pattern TAG_PATTERN = Pattern
            .compile("(<(?i)link\\s+[^>]+>|<(?i)img\\s+[^>]+>|<(?i)script\\s+[^>]+>)");
    /**
     * Email format pattern
     */
    public static final Pattern EMAIL_PATTERN = Pattern
            .compile("[a-zA-Z0-9\\+\\.\\_\\%\\-]{1,256}" +
                    "\\@" +
                    "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" +
                    "(" +
                    "\\." +
                    "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" +
                    ")+");
    /**
     * Phone nunber format pattern
     */
    public static final Pattern PHONE_PATTERN = Pattern.compile("^\\d{11}$");

    /**
     * The bytes use the platform default charset.
     */
    public static InputStream stringToStream(String text) {
        return new ByteArrayInputStream(text.getBytes());
    }

    public static InputStream bytesToStream(byte[] bytes) {
        // A null array yields an empty stream instead of failing.
        return new ByteArrayInputStream(bytes == null ? "".getBytes() : bytes);
    }

    public static String getAppVersionName(Context context) {
        String versionName = "";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pinfo;

            pinfo = pm
                    .getPackageInfo(context.getPackageName(),
                            0);
            versionName = pinfo.versionName;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }


    /**
     * 根据键值返回Meta时
     */
    public static String getMetaData(Context context,
                                     String key) {
        // Null when the key is absent, the app has no meta-data, or the package is not found.
        String value = null;
        PackageManager packageManager = context
                .getPackageManager();
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = packageManager
                    .getApplicationInfo(
                            context.getPackageName(),
                            PackageManager.GET_META_DATA);
            if (applicationInfo != null
                    && applicationInfo.metaData != null) {
                value = applicationInfo.metaData
                        .getString(key);
            }
        } catch (NameNotFoundException ignore) {
        }
        return value;
    }

    public static String readStreamToString(InputStream inputStream)
            throws IOException {
        BufferedReader bufferReader;
        String line;
        StringBuffer buffer = new StringBuffer();

        bufferReader = new BufferedReader(new InputStreamReader(inputStream));
        // Each line, the last one included, is followed by a newline, so 'a', CRLF, 'b' becomes
        // 'a\nb\n'. The stream is not closed here.
        while ((line = bufferReader.readLine()) != null) {
            buffer.append(line);
            buffer.append("\n");
        }

        return buffer.toString();
    }

    public static boolean isExternalStorageAvailable() {
        return isExternalStorageUsable(false);
    }

    public static boolean zipFile(File file, File zipFile) {

        // A missing source file returns false without creating anything.
        if (file.exists()) {

            if (!zipFile.getParentFile().exists()) {
                zipFile.getParentFile().mkdir();
            }

            FileInputStream inputStream = null;
            ZipOutputStream zip = null;
            try {
                inputStream = new FileInputStream(file);
                FileOutputStream outputSteam = new FileOutputStream(zipFile);
                zip = new ZipOutputStream(outputSteam);
                byte[] buffer = new byte[BUFFER_SIZE];
                int readBytes;
                // The archive holds one entry, named after the source file without its directory.
                zip.putNextEntry(new ZipEntry(file.getName()));
                while ((readBytes = inputStream.read(buffer)) > 0) {
                    zip.write(buffer, 0, readBytes);
                }
                zip.closeEntry();
                inputStream.close();
                zip.close();
                // true is reached only after the entry and the archive are closed. The quiet
                // closes in finally then have no effect, and they release both streams when an
                // exception skips the explicit closes.
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeQuietly(inputStream);
                closeQuietly(zip);
            }
        }
        return false;
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignore) {
            }
        }
    }

    public static boolean isExternalStorageUsable(boolean requeireWriteable) {
        boolean available = true;
        String state = Environment.getExternalStorageState();

        // Mounted: usable, unless write access is required and the cache directory cannot be made
        // writable. Mounted read-only: usable only when writing is not required. Any other state:
        // not usable.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (requeireWriteable) {
                available = isCacheDirWritable();
            }
        } else if (requeireWriteable || !Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            available = false;
        }
        return available;
    }

    /**
     * 获取 sd 卡可用容量
     */
    @SuppressWarnings("deprecation")
    public static long getAvailableExternalSize() {
        // -1 signals that storage is unavailable, as distinct from a real free size of 0.
        long availableSize = -1;
        if (Utils.isExternalStorageAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stats = new StatFs(path.getPath());
            long blockSize = stats.getBlockSize();
            // blockSize is a long, so the int block count is widened before multiplying; 1,000,000
            // blocks of 4096 bytes gives 4,096,000,000, which would overflow int arithmetic.
            availableSize = stats.getAvailableBlocks() * blockSize;
        }
        return availableSize;
    }

    public static String getShortVersionName(Context context) {
        String versionName = "";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pinfo;
            pinfo = pm
                    .getPackageInfo(context.getPackageName(),
                            0);
            versionName = pinfo.versionName.trim();
        } catch (NameNotFoundException e) {
        }
        if (versionName != null && versionName.length() > 0) {
            // Keeps the text before the first space, so '3.2.1 beta' becomes '3.2.1'; a name
            // without spaces is kept whole.
            int index = versionName.indexOf(' ');
            if (index > 0) {
                versionName = versionName.substring(0, index);
            }
        }

        return versionName;
    }

    public static List findTagMatches(String text) {
        // A raw list of HtmlMatch in text order, with end exclusive as in substring; empty for
        // null or empty text.
        List matches = new ArrayList();
        if (!TextUtils.isEmpty(text)) {
            Matcher matcher = TAG_PATTERN.matcher(text);
            while (matcher.find()) {
                int start = matcher.start();
                int end = matcher.end();
                String value = text.substring(start, end);
                matches.add(new HtmlMatch(value, start, end));
            }

        }
        return matches;

    }

    public static byte[] readAllBytes(InputStream input) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();

        try {
            byte[] buffer = new byte[BUFFER_SIZE];
            int readBytes = input.read(buffer);
            // Stops when read returns 0 or -1; the input stream is left open for the caller.
            while (readBytes > 0) {
                output.write(buffer, 0, readBytes);
                readBytes = input.read(buffer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable ignore) {
            // errors are swallowed; whatever was read so far is returned
        } finally {
            // Runs after success and failure alike, requesting a collection before the buffered
            // bytes are copied out.
            System.gc();
        }

        return output.toByteArray();
    }

    public static HtmlMatch findUrl(String text) {
        // Only the first URL is reported. With none, the result has null text and -1 offsets, and
        // is never itself null.
        HtmlMatch match = new HtmlMatch(null, -1, -1);
        if (!TextUtils.isEmpty(text)) {
            Matcher matcher = URL_PATTERN.matcher(text);
            if (matcher.find()) {
                int start = matcher.start();
                int end = matcher.end();

                match.text = (text.substring(start, end));
                match.start = (start);
                match.end = (end);
            }
        }
        return match;
    }

    // 获取屏幕分辨率
    public static String getScreenResolution(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display disPlay = windowManager.getDefaultDisplay();
        disPlay.getMetrics(displayMetrics);
        // Width then height of the default display in pixels, such as '1080x1920'.
        return String.valueOf(displayMetrics.widthPixels) + "x"
                + String.valueOf(displayMetrics.heightPixels);
    }

    private static boolean isCacheDirWritable() {
        String cacheDirPath = CacheManager.getUserBookDir();
        File cacheDir = new File(cacheDirPath);
        // Creates the directory, parents included, when it is missing; a failed creation counts as
        // not writable.
        if (!cacheDir.isDirectory()) {
            if (!cacheDir.mkdirs()) {
                return false;
            }
        }
        return cacheDir.canWrite();
    }

    /**
     * 获取版本号标识
     */
    public static String getVersionTag(Context context) {
        // Reads the application meta-data entry keyed VERSION, which is null if absent.
        return getMetaData(context, "VERSION");
    }

    /**
     * 提取图片的尺寸
     *
     * @return - 提取结果是一个 int 数组，其中第一个元素为图片的 width， 第二个元素是图片的 height，如果未匹配，width/height 均为 0
     */
    public static int[] parseImageSize(String tag) {
        int[] size = new int[]{0, 0};
        Matcher matcher = SIZE_PATTERN.matcher(tag);
        if (matcher.find()) {
            try {
                // Digits beyond int range throw here: an oversized width leaves both values 0,
                // while an oversized height keeps the parsed width and leaves height 0.
                size[0] = Integer.parseInt(matcher.group(2));
                size[1] = Integer.parseInt(matcher.group(3));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        return size;
    }

    public static boolean isEmail(String content) {
        Matcher matcher = EMAIL_PATTERN.matcher(content);
        // matches() requires the whole string to fit: 1 to 256 local characters, '@', then a
        // domain of at least two labels.
        return matcher.matches();
    }

    public static boolean isPhoneNumber(String content) {
        // Exactly 11 digits and nothing else; separators or a leading + make it fail.
        return PHONE_PATTERN.matcher(content).matches();
    }
}
