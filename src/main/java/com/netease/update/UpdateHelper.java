/*
 * Checks a remote update descriptor over HTTP and turns the result into an update screen or a
 * status-bar notification. It also opens resumable package downloads, computes MD5 digests and
 * sends a usage report. Both check paths share the same flow: build a GET with a custom
 * User-Agent, run it through executeRequest, then handle the response. On 200 the XML is parsed
 * into an UpdateDesc, copied into a Bundle and handed to PRISActivityUpdate. On 302 the Location
 * is requested again and handled recursively, because redirects are turned off on the client. All
 * requests share one static HttpClient, which initHttpClient builds lazily under the class lock;
 * executeRequest sets it back to null after each request that returns.
 */
package com.netease.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.netease.activity.util.ToastUtil;
import com.netease.logging.Logger;
import com.netease.network.ProxyInfo;
import com.netease.network.ProxyManager;
import com.netease.pris.hd.R;
import com.netease.pris.hd.activity.ActivityStack;
import com.netease.pris.hd.activity.IntentParams;
import com.netease.pris.hd.activity.PRISActivityUpdate;
import com.netease.pris.hd.app.PrisHDApp;
import com.netease.pris.settings.PrisConfig;
import com.netease.pris.util.StringUtils;
import com.netease.pris.util.Utils;
import com.netease.xml.XmlException;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.SocketException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.util.regex.PatternSyntaxException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

// // 检测是否有新的安装包 //
public class UpdateHelper {
    // 错误码
    // 1000 通用错误码
    public static final int ERROR_GENERIC = 1000;

    // the server status code couldn't be handled
    public static final int ERROR_ABORTED = 1011; // 1011

    // operation cancelled (user interaction)
    public static final int ERROR_CANCELLED = 1004;

    // SocketException,网络异常
    public static final int ERROR_SOCKET = 1005;

    // 域名错误
    public static final int ERROR_UNKNOWN_HOST = 1006;

    // ClientProtocolException错误
    public static final int ERROR_PROTOCOL = 1007;

    // IOException错误
    public static final int ERROR_IO = 1008;

    // XMLParseException错误
    public static final int ERROR_PARSE = 1009;

    // network isn't available or isn't turned on
    public static final int ERROR_NO_NETWORK = 1010;

    // 服务器文件不存在或其它http错误
    public static final int ERROR_HTTP_STATUS = 1011;

    // data loss due to IO error
    public static final int ERROR_WRITE = 1016;

    // read file exception
    public static final int ERROR_READ = 1017;

    // declared errors (others)
    // network timeout
    public static final int ERROR_TIMEOUT = 1012; // 1012

    // resource not found
    public static final int ERROR_NOT_FOUND = 1013; // 1013

    // server not available 服务器内部错误
    public static final int ERROR_SERVER = 1014; // 1014

    // download interrupted and couldn't resume
    public static final int ERROR_RESUME = 1018; // 1018

    // disk full
    public static final int ERROR_DISK_FULL = 1015;

    // remote doesn't support resuming downloads
    public static final int ERROR_UNSPECIFIED = 1019; // 1019

    // requested type isn't supported
    public static final int ERROR_UNSUPPORTED = 1020; // 1020

    // 检测是否有新的安装包
    private static final String UPDATE_URL_FORMAT = "http://%s/au/m/update.xml";

    // 客户端版本号
    private static final String CLIENT_VERSION = "1.0.1";

    // 客户端平台类型
    // 注意：平台名尽量简短
    private static final String OS_NAME = "Android";

    // 操作系统当前支持的最低版本
    private static final String SUPPORTED_OS_VERSION = "2.2Later";

    // 通用表示列表内容
    private static final String ACCEPT_ALL = "*";

    /**
     * Shared tag for every Logger call in this class; it is package-private, so other classes in
     * the package can use it too.
     */
    static final String LOG_TAG = "Helper";

    // 通用表示列表内容
    private static final String ACCEPT_ANY = "*";

    // 更新HOST
    private static final String UPDATE_HOST = "update.host.example";

    // 更新HOST:PORT
    private static final String HTTP_PORT = "80";

    /**
     * Shared client guarded by the UpdateHelper class lock. It is null until initHttpClient runs
     * and becomes null again after every request that returns, so each such request gets a freshly
     * configured client.
     */
    private static HttpClient httpClient;

    /**
     * Chunk size in bytes that computeMd5 reads and feeds to the digest.
     */
    public static final int BUFFER_SIZE = 1024; // read buffer size

    /**
     * Product token for the User-Agent sent by checkUpdateNotify; checkUpdateDownload uses
     * PRODUCT_PREFIX instead.
     */
    public static final String PRODUCT_NAME = "PRIS-HD";
    public static final String PRODUCT_PREFIX = "PRIS";

    // file definition
    public static final String KEY_VERSION = "version";
    /**
     * Keys under which buildUpdateBundle and buildDownloadBundle store descriptor values in the
     * extras passed to PRISActivityUpdate.
     */
    public static final String KEY_NAME = "name";
    public static final String KEY_LOCATION = "location";
    public static final String KEY_SIZE = "size";
    public static final String KEY_MD5 = "md5";
    public static final String KEY_FUNCTION = "function";
    public static final String KEY_BUGFIX = "bugfix";
    public static final String KEY_OTHERS = "others";

    public static final String DOWNLOAD_DIR = "/sdcard/prisHD/";
    public static final String DOWNLOAD_KEY = "download";

    /**
     * OS token used only in the User-Agent of checkUpdateDownload, where checkUpdateNotify uses
     * SUPPORTED_OS_VERSION.
     */
    public static final String LEGACY_OS_VERSION = "1.6Later";

    public static final int NOTIFY_NONE = 0;
    public static final int NOTIFY_ALL = 1;

    /**
     * Default report endpoint; reportNewUpdate falls back to it when its url argument is null or
     * empty.
     */
    public static final String STAT_URL = "HTTP://stat.host.example/stat";

    public static final int RESULT_OK = 0;

    // update version
    public static String newVersion = null;
    // download url
    public static String downloadUrl = null;
    // download file md5
    public static String downloadMd5 = null;
    // download file size
    public static String downloadSize = null;

    /**
     * reportNewUpdate appends this as os_version only when it is non-empty; nothing in this class
     * assigns it.
     */
    public static String OS_VERSION = null;

    /**
     * Lazily filled by getOsType from getPlatformName on first use.
     */
    public static String OS_TYPE = null;

    /**
     * -1 means not yet read or unparsable; getSdkVersion parses Build.VERSION.SDK again whenever
     * the cached value is below 3.
     */
    public static int SDK_VERSION = -1;

    /**
     * get the sdk version number, 如果sdkVersion小于3（含默认值-1），则尝试读取相关信息
     * 
     * @return if parsing error or no value available ,return -1, else return
     *         value of Build.VERSION.SDK
     */
    public static int getSdkVersion() {
        // need to initialize ?
        if (SDK_VERSION < 3) {
            // A successful parse is cached, e.g. "8" becomes 8 and later calls skip parsing; a
            // value such as "1" stays below 3, so it is parsed again on every call.
            try {
                SDK_VERSION = Integer.parseInt(Build.VERSION.SDK);
            } catch (NumberFormatException ne) {
                // Resetting to -1 keeps the cache in its "read again next time" state and is what
                // callers get back on a parse failure.
                SDK_VERSION = -1;
                Logger.error(LOG_TAG,
                        "getSDKVersionNumber,NumberFormatException in parsing Build.VERSION.SDK");
            }
        }
        return SDK_VERSION;
    }

    /**
     * init the update data
     * 
     * @param update
     * @return
     */
    private static Bundle buildUpdateBundle(UpdateDesc update) {
        // Returns null for a null descriptor, so callers that chain putInt on the result need a
        // non-null UpdateDesc.
        Bundle bundle = null;
        if (update != null) {
            bundle = new Bundle();
            bundle.putString(KEY_VERSION, update.getVersion());
            bundle.putString(KEY_LOCATION, update.getLocation());
            bundle.putString(KEY_SIZE, update.getSize());
            // computeMd5 prints digests through BigInteger, which drops leading zeros. Stripping
            // them here puts the server value in the same form, e.g. "00af3c" is stored as "af3c".
            bundle.putString(KEY_MD5, stripLeadingZeros(update.getMd5()));
            bundle.putStringArrayList(KEY_FUNCTION,
                    update.getFunctionItems());
            bundle.putStringArrayList(KEY_BUGFIX, update.getBugfixItems());
            bundle.putStringArrayList(KEY_OTHERS, update.getOtherItems());

            String name = update.getName();
            String url = update.getLocation();
            int index = url.lastIndexOf("/");
            if (index > 0) {
                name = url.substring(index + 1);
                index = name.lastIndexOf(".");
                if (index > 0) {
                    name = name.substring(0, index);
                }
            }
            bundle.putString(KEY_NAME, name);
        }
        return bundle;
    }

    /**
     * open stream to download the package
     * 
     * @param packageUrl the download url of the new package
     * @param currentSize the old package current size on put package manager
     * @return input stream
     */
    public static BufferedInputStream openPackageStream(String packageUrl,
            long currentSize, Context context) throws IOException {
        // Stays null on a bad argument, a null response, a non-2xx status, a rejected resume or a
        // missing entity stream, so the caller has to treat null as failure. Only request-level
        // IOExceptions are thrown.
        BufferedInputStream packageStream = null;
        // An empty URL or a negative size skips the request entirely; size 0 means a fresh
        // download and a positive size means resume.
        if (!TextUtils.isEmpty(packageUrl) && currentSize >= 0) {
            HttpGet httpGet = new HttpGet(packageUrl);
            if (currentSize > 0) {
                // Asks the server for the tail of the file from the bytes already on disk, e.g.
                // currentSize 1048576 sends "bytes=1048576-".
                httpGet.addHeader("RANGE", "bytes=" + currentSize + "-");
                Logger.info(LOG_TAG,
                        "be about to resume-broken-download, old file size == "
                                + currentSize);
            }
            HttpResponse httpResponse = null;
            try {
                // Runs as a GET (type 1). The exception is rethrown after logging, and
                // executeRequest has already recorded the matching lastErrorCode.
                httpResponse = executeRequest(1, null, httpGet, context);
            } catch (IOException e) {
                Logger.error(LOG_TAG,
                        "getPackageContent: IOException thrown when calling getHttpResponse method");
                throw e;
            }

            if (httpResponse != null) {
                // Handle get http status
                int statusCode = httpResponse.getStatusLine().getStatusCode();
                // Any 2xx status passes, including 206 Partial Content. When resuming (currentSize
                // > 0), the response must also carry a Content-Range header. Without it the server
                // sent the whole file, which must not be appended to the partial one, so the
                // method only warns and returns null.
                if ((statusCode >= 200) && (statusCode < 300)) {
                    // request succeed get new package to path
                    Logger.info(LOG_TAG,
                            "http get succeeded. New package found at "
                                    + packageUrl);
                    // 判断是否支持断点续传
                    if (currentSize != 0
                            && (currentSize <= 0 || httpResponse.getFirstHeader("Content-Range") == null)) {
                        // handle error: server doesn't support resume-broken
                        // download
                        Logger.warn(
                                LOG_TAG,
                                "server doesn't support resume-broken-download when calling getNewPackageContent()");
                    } else {
                        // Reached for a fresh download, or for a resume that the server confirmed
                        // with Content-Range.
                        InputStream inputStream = getResponseStream(httpResponse);
                        if (inputStream == null) {
                            Logger.error(LOG_TAG,
                                    "getPackageContent: failed to get inputstream from httpresponse");
                        } else {
                            // The caller owns this stream and must close it; the response entity
                            // is not consumed or released here.
                            packageStream = new BufferedInputStream(inputStream);
                            if (currentSize > 0) {
                                Logger.info(LOG_TAG,
                                        "Succeed to get data input stream when resume-broken-download");
                            }
                        }
                    }
                } else {
                    // status code indicate error happens
                    Logger.error(LOG_TAG, "failed to get package at: "
                            + packageUrl + ", server returned "
                            + statusCode);
                }
            }
        }
        return packageStream;
    }

    /**
     * Returns the entity's content stream. It gives null for a null response, or when getContent
     * throws; both exceptions are logged rather than propagated.
     */
    private static InputStream getResponseStream(HttpResponse httpResponse) {
        InputStream inputStream = null;
        if (httpResponse != null) {
            HttpEntity httpEntity = httpResponse.getEntity();
            try {
                inputStream = httpEntity.getContent();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                Logger.error("Response IllegalStateException", e.getMessage());
            } catch (IOException e) {
                e.printStackTrace();
                Logger.error("Response IOException", e.getMessage());
            }
        }

        return inputStream;
    }

    /**
     * compute an md5 on the business entry content input stream
     * 
     * @param packageInputStream
     * @return
     */
    public static String computeMd5(InputStream packageInputStream) {
        // Reads the stream to EOF in BUFFER_SIZE chunks without closing it, and returns lowercase
        // hex without leading zeros, so a digest starting with byte 0x0f yields a string shorter
        // than 32 characters. Returns null for a null stream or on any exception while reading or
        // digesting.
        String md5 = null;
        if (packageInputStream != null) {
            MessageDigest messageDigest = null;
            byte[] buffer = new byte[BUFFER_SIZE];
            int numRead = 0;
            try {
                messageDigest = MessageDigest.getInstance("MD5");
                while ((numRead = packageInputStream.read(buffer, 0, BUFFER_SIZE)) != -1) {
                    messageDigest.update(buffer, 0, numRead);
                }
                byte[] b = messageDigest.digest();
                // Signum 1 makes the digest a positive number even when its first byte has the
                // high bit set, so toString(16) never produces a minus sign.
                BigInteger bi = new BigInteger(1, b);
                md5 = bi.toString(16);
            } catch (Exception e) {
                Logger.error(LOG_TAG, "get md5 failed.");
                e.printStackTrace();
            }
        }
        return md5;
    }

    /**
     * Removes leading '0' characters, e.g. "00a1" becomes "a1". An all-zero string such as "000"
     * gives index -1 and therefore null, as does null or empty input.
     */
    public static String stripLeadingZeros(String input) {
        String output = null;
        if (!TextUtils.isEmpty(input)) {
            int index = indexOfFirstNonZero(input);
            if (index >= 0 && index <= input.length()) {
                output = input.substring(index);
            }
        }
        return output;
    }

    // type: 0 = POST, 1 = GET; the client is dropped after a request was executed
    private static HttpResponse executeRequest(int type, HttpPost httpPost, HttpGet httpGet, Context context)
            throws IOException {
        // 确保客户端不重定向
        HttpResponse httpResponse = null;
        // The client reference is read inside the lock, so a concurrent reset to null between
        // initialisation and use cannot leave this call without a client.
        HttpClient client;
        synchronized (UpdateHelper.class) {
            initHttpClient();
            client = httpClient;
        }
        // Redirects are disabled, so a 302 reaches the caller, which follows Location itself in
        // handleCheckResponse or showUpdateActivity.
        HttpClientParams.setRedirecting(client.getParams(), false);
        try {
            // Type 1 runs the GET and type 0 the POST. Any other type, or a null request for the
            // chosen type, yields a null response. The early returns skip the reset below and
            // leave the shared client in place.
            switch (type) {
                case 1 : // GET
                    if (null == httpGet) {
                        return httpResponse;
                    }
                    httpResponse = client.execute(httpGet);
                    break;
                case 0 : // POST
                    if (null == httpPost) {
                        return httpResponse;
                    }
                    httpResponse = client.execute(httpPost);
                    break;
                default :
                    break;
            }
        } catch (SocketException se) {
            Logger.error(LOG_TAG, "SocketException in getHttpResponse!");
            // The connectivity check only adds a log line and does not change what is thrown.
            if (context != null && !isNetworkAvailable(context)) {
                Logger.error(LOG_TAG, "Network is not Available now!");
            }
            // handle ERROR_NETWORK
            lastErrorCode = ERROR_SOCKET;
            throw se;
        } catch (UnknownHostException ue) {
            Logger.error(LOG_TAG, "UnknownHostException in getHttpResponse!");
            if (context != null && !isNetworkAvailable(context)) {
                Logger.error(LOG_TAG, "Network is not Available now!");
            }
            // handle ERROR_NETWORK
            lastErrorCode = ERROR_UNKNOWN_HOST;
            throw ue;
        } catch (ClientProtocolException pe) {
            Logger.error(LOG_TAG, "ClientProtocolException in getHttpResponse!");
            // handle ClientProtocolException
            lastErrorCode = ERROR_PROTOCOL;
            throw pe;
        } catch (IOException ie) {
            Logger.error(LOG_TAG, "IOException in getHttpResponse! Exception: "
                    + ie.toString());
            // handle IOException
            lastErrorCode = ERROR_IO;
            throw ie;
        }
        // Dropping the client after a request that returns makes the next initHttpClient build a
        // new one, which also reads the proxy settings again.
        synchronized (UpdateHelper.class) {
            httpClient = null;
        }

        return httpResponse;

    }

    /**
     * Error code of the most recent failed request, written only by the catch blocks in
     * executeRequest; a later success does not clear it.
     */
    private static int lastErrorCode = 0;

    /**
     * Value 0x01 matches Notification.DEFAULT_SOUND, so ORing it into defaults enables the default
     * sound.
     */
    private static final int FLAG_ON = 0x01;

    private static final int FLAG_OFF = 0x00;

    /**
     * Posts an auto-cancelling notification whose tap opens PRISActivityUpdate with the given
     * bundle as extras. The ticker and body text come from textId, and the title is the app name.
     */
    private static void showNotification(Context context, int iconId,
            long time, String keyString, int textId, Bundle bundle) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(iconId, null, time);
        notification.defaults |= FLAG_ON;
        // flags
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // Tickets
        notification.tickerText = context.getResources().getString(textId);
        // Intent
        Intent it = new Intent();
        it.setClass(context, PRISActivityUpdate.class);
        it.putExtras(bundle);
        // 设置标志FLAG_ACTIVITY_CLEAR_TOP：如果被启动的Activity在栈中存在，则将实例上面的Activity销毁并且不创建新的Activity
        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        // Request code 0 with FLAG_UPDATE_CURRENT means an existing pending intent is reused and
        // its extras are replaced by the newest bundle.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, it,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // 指明点击该notification的destination是contentIntent
        notification.setLatestEventInfo(context,
                context.getText(R.string.app_name),
                context.getText(textId), contentIntent);
        // A fixed id of 101 means each new update notification replaces the previous one instead
        // of stacking.
        notificationManager.notify(101, notification);
    }

    /**
     * check update and show notification or dialog
     * 
     * @param context
     * @param dialogOrNotification
     */
    public static void checkUpdateNotify(Context context,
            boolean dialogOrNotification) {
        // A null context makes the check a silent no-op.
        if (null == context) {
            return;
        }

        String url = String.format(UPDATE_URL_FORMAT, UPDATE_HOST);
        HttpGet httpGet = new HttpGet(url);
        String agent = PRODUCT_NAME + "/" + CLIENT_VERSION + " (" + OS_NAME
                + "/" + SUPPORTED_OS_VERSION + ":" + ACCEPT_ANY +
                "/" + ACCEPT_ALL + ")";
        httpGet.addHeader("User-Agent", agent);
        HttpResponse httpResponse = null;
        try {
            // 获取httpResponse,此时判断是否联网
            httpResponse = executeRequest(1, null, httpGet, context);

            // 处理请求结果
            handleCheckResponse(httpResponse, context, dialogOrNotification);
        } catch (SocketException se) {
            // 获取不到网络
            if (dialogOrNotification) {
                // 网络当前不可用，请稍后再试
                ToastUtil.showToast(context,
                        R.string.network_connect_error_text);
            }
        } catch (UnknownHostException ue) {
            // 域名错误
            if (dialogOrNotification) {
                // 请先配置网络连接
                ToastUtil.showToast(context,
                        R.string.network_error_for_networking_not_set);
            }
        } catch (IOException e) {
            // Other IO failures and XML parse failures are only logged, in both modes.
            Logger.error(LOG_TAG, "IOException in checkUpdate! Exception: "
                    + e.toString());
        } catch (XmlException e) {
            e.printStackTrace();
            Logger.error(LOG_TAG, "XMLParseException:" + e.toString());
        }
    }

    /**
     * check update and open the download page
     * 
     * @param context
     */
    public static void checkUpdateDownload(Context context) {
        // A null context makes the call a silent no-op.
        if (null == context) {
            return;
        }

        String url = String.format(UPDATE_URL_FORMAT, UPDATE_HOST);
        HttpGet httpGet = new HttpGet(url);
        String agent = PRODUCT_PREFIX + "/" + CLIENT_VERSION + " (" + OS_NAME
                + "/" + LEGACY_OS_VERSION + ":" + ACCEPT_ANY +
                "/" + ACCEPT_ALL + ")";
        httpGet.addHeader("User-Agent", agent);
        try {
            HttpResponse httpResponse = executeRequest(1, null, httpGet, context);
            // No version comparison happens on this path; any 200 response opens the download
            // page.
            showUpdateActivity(httpResponse, context);
        } catch (SocketException se) {
            // 网络当前不可用，请稍后再试
            ToastUtil.showToast(context,
                    R.string.network_connect_error_text);
        } catch (UnknownHostException ue) {
            // 请先配置网络连接
            ToastUtil.showToast(context,
                    R.string.network_error_for_networking_not_set);
        } catch (IOException e) {
            Logger.error(LOG_TAG, "IOException in checkUpdate! Exception: "
                    + e.toString());
        } catch (XmlException e) {
            e.printStackTrace();
            Logger.error(LOG_TAG, "XMLParseException:" + e.toString());
        }
    }

    /**
     * A 200 response is parsed and opens PRISActivityUpdate in download mode, while a 302 is
     * followed recursively. Every other status, and a 200 without a stream, does nothing. An
     * XmlException from parsing propagates to checkUpdateDownload.
     */
    private static void showUpdateActivity(HttpResponse httpResponse, Context context)
            throws XmlException {
        if (null == httpResponse || context == null)
            return;
        
        // 获取状态码
        int statusCode = httpResponse.getStatusLine().getStatusCode();

        switch (statusCode) {
            case HttpStatus.SC_OK : { // 获取到新版本，弹出下载页面
                // 获取XML文件输入流
                InputStream stream = getResponseStream(httpResponse);
                if (stream != null) {
                    // 新建一个UpdateDesc，并解析数据
                    UpdateDesc update = new UpdateDesc();
                    try {
                        update.parse(stream);
                    } finally {
                        // The stream is closed in finally, so it is released even when parse
                        // throws.
                        Utils.closeQuietly(stream);
                    }
                    // Unlike buildUpdateBundle, this bundle holds only location, size, md5 and
                    // name, with no version or change lists.
                    Bundle accumulatedBundle = buildDownloadBundle(update);
                    accumulatedBundle.putInt("action", PRISActivityUpdate.ACTION_DOWNLOAD);

                    // FLAG_ACTIVITY_NEW_TASK is passed along with the extras for the activity
                    // start through ActivityStack.
                    IntentParams params = new IntentParams(false, Intent.FLAG_ACTIVITY_NEW_TASK, accumulatedBundle);

                    ActivityStack.getInstance().startActivityWithFlags(PRISActivityUpdate.class, params);
                }
                break;
            }
            case HttpStatus.SC_MOVED_TEMPORARILY : {
                // Only the first Location header is used; an empty header array ends handling
                // without any request.
                Header[] locations = httpResponse.getHeaders("location");
                if (locations.length != 0) {
                    String location = locations[0].getValue();
                    HttpGet httpGetNew = new HttpGet(location);
                    try {
                        HttpResponse httpResponseNew = executeRequest(
                                1, null, httpGetNew, context);
                        // IOExceptions from the followed request are printed and swallowed here,
                        // so no toast is shown for them.
                        showUpdateActivity(httpResponseNew, context);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
        }
    }

    /*
     * @param boolean dialogOrNotification
     */
    private static void handleCheckResponse(HttpResponse httpResponse, Context context,
            boolean dialogOrNotification) throws XmlException {
        // Compares the server version with the installed versionName and, when the server's is
        // newer, shows a confirm page or a notification. Null input, a missing remote version, an
        // unknown package or an unhandled status end without feedback. An XmlException propagates
        // to checkUpdateNotify.
        if (null == httpResponse || context == null)
            return;
        
        // 获取状态码
        int statusCode = httpResponse.getStatusLine().getStatusCode();

        switch (statusCode) {
            case HttpStatus.SC_OK : { // 获取到新版本，弹出下载确认页面
                // 获取XML文件输入流
                InputStream stream = getResponseStream(httpResponse);
                if (stream != null) {
                    // 新建一个UpdateDesc，并解析数据
                    UpdateDesc update = new UpdateDesc();
                    try {
                        update.parse(stream);
                    } finally {
                        Utils.closeQuietly(stream);
                    }
                    
                    // A descriptor without a version ends handling with no message in either mode.
                    String remoteVer = update.getVersion();
                    if (remoteVer == null)
                        break;
                    Log.d("TAG", "new version:" + remoteVer);
                    
                    // 比较版本号
                    String localVer;
                    PackageManager pm = context.getPackageManager();
                    PackageInfo pi;
                    try {
                        pi = pm.getPackageInfo(context.getPackageName(), 0);
                        localVer = pi.versionName;
                    } catch (NameNotFoundException e) {
                        e.printStackTrace();
                        break;
                    }
                    
                    // Anything after the first space in versionName is dropped before comparing,
                    // e.g. "1.2.0 beta" is compared as "1.2.0".
                    localVer = localVer.trim();
                    if (localVer.contains(" ")) {
                        localVer = localVer
                            .substring(0, localVer.indexOf(" "));
                    }
                    remoteVer = remoteVer.trim();
                    // 下载
                    if (PrisConfig.compareVersions(localVer, remoteVer) < 0) {
                        // 保存必要的升级信息
                        Bundle accumulatedBundle = buildUpdateBundle(update);
                        accumulatedBundle.putInt("action", PRISActivityUpdate.ACTION_CONFIRM);

                        // 旧版本，弹出对话框/显示notification
                        if (dialogOrNotification) {
                            Intent it = new Intent();
                            it.setClass(context, PRISActivityUpdate.class);
                            it.putExtras(accumulatedBundle);
                            // 设置FLAG_ACTIVITY_NEW_TASK：在栈中启动一个新的Activity
                            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(it);
                        } else {
                            // In notification mode the same bundle goes into the notification's
                            // pending intent, so tapping it opens the same confirm page.
                            showNotification(
                                    context,
                                    R.drawable.ic_stat_tishi,
                                    System.currentTimeMillis(),
                                    "update.UpdateConfirm",
                                    R.string.new_version_available,
                                    accumulatedBundle);
                        }
                    } else {
                        // 弹出当前已经是最新版本
                        if (dialogOrNotification) {
                            // The up-to-date toast appears only in dialog mode; notification mode
                            // stays silent.
                            ToastUtil.showToast(context,
                                    R.string.version_already_newest);
                        }
                    }
                }
                break;
            }
            // Same redirect handling as showUpdateActivity: the first Location is requested again
            // and the result is handled recursively with the same mode.
            case HttpStatus.SC_MOVED_TEMPORARILY : {
                Header[] locations = httpResponse.getHeaders("location");
                if (locations.length != 0) {
                    String location = locations[0].getValue();
                    HttpGet httpGetNew = new HttpGet(location);
                    try {
                        HttpResponse httpResponseNew = executeRequest(
                                1, null, httpGetNew, context);
                        handleCheckResponse(httpResponseNew, context,
                                dialogOrNotification);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
        }
    }

    /**
     * check whether the network is available
     * 
     * @param context
     * @return boolean
     */
    public static boolean isNetworkAvailable(Context context) {
        // Returns true as soon as any network reports CONNECTED. It returns false when there is no
        // connectivity service, no network list, or no connected network.
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            Logger.warn(LOG_TAG, "couldn't get connectivity manager");
        } else {
            NetworkInfo[] networkInfo = connectivityManager
                    .getAllNetworkInfo();
            if (networkInfo != null) {
                for (int i = 0; i < networkInfo.length; i++) {
                    if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        Logger.debug(LOG_TAG, "network is available");
                        return true;
                    }
                }
            }
        }
        Logger.debug(LOG_TAG, "network is not available");
        return false;
    }

    /**
     * Builds a GET report URL from the base url (or STAT_URL) plus method=autoupdate, followed by
     * each non-empty device and app field and the new version, e.g.
     * "…/stat?method=autoupdate&client=Nexus%20One&ver=2.1&os=Android&update_ver=2.2". It returns
     * false only for a null context or a URL HttpGet rejects, and true even when the request
     * fails.
     */
    public static boolean reportNewUpdate(String newUpdate, String url,
            Context context) {
        if (context == null) {
            Logger.error(LOG_TAG, "invalid input for method reportNewUpdate");
            return false;
        }
        String statUrl = "";
        if (!TextUtils.isEmpty(url)) {
            statUrl += url;
        } else {
            // use default value
            statUrl += STAT_URL;
        }

        statUrl += "?method=autoupdate";
        // client type (phone model)
        String clientType = getPhoneModel();
        if (!TextUtils.isEmpty(clientType)) {
            // Only the phone model is URL-encoded; the other values are appended as they are, and
            // a character invalid in a URI makes HttpGet throw below.
            statUrl += "&client=";
            statUrl += clientType;
        }
        // client version
        String clientVersion = getClientVersion(context);
        if (!TextUtils.isEmpty(clientVersion)) {
            statUrl += "&ver=";
            statUrl += clientVersion;
        }
        // phone IMEI
        String phoneImei = getPhoneImei(context);
        if (!TextUtils.isEmpty(phoneImei)) {
            statUrl += "&id=";
            statUrl += phoneImei;
        }
        // phone no, reserve
        String phoneNo;
        phoneNo = getPhoneNumber(context);
        if (!TextUtils.isEmpty(phoneNo)) {
            statUrl += "&mobile=";
            statUrl += phoneNo;
        }

        // os type
        String osType = getOsType();
        if (!TextUtils.isEmpty(osType)) {
            statUrl += "&os=";
            statUrl += osType;
        }

        // os version
        if (!TextUtils.isEmpty(OS_VERSION)) {
            statUrl += "&os_version=";
            statUrl += OS_VERSION;
        }

        // to newest version
        statUrl += "&update_ver=";
        // update_ver is always appended, and a null newUpdate becomes the text "null".
        statUrl += newUpdate;

        HttpGet httpGet = null;
        Logger.info(LOG_TAG,
                "report new package download. update_ver: " + newUpdate);
        try {
            httpGet = new HttpGet(statUrl);
        } catch (IllegalArgumentException e) {
            Logger.error(LOG_TAG,
                    "IllegalArgumentException thrown when creating HttpGet for update_ver "
                            + newUpdate);
            return false;
        }

        // execute http get
        try {
            HttpResponse httpResponse = executeRequest(1, null, httpGet, context);
            if (httpResponse != null && httpResponse.getEntity() != null) {
                // The response body is consumed and discarded; the server's status and content are
                // not checked.
                httpResponse.getEntity().consumeContent();
            }
        } catch (IOException e) {
            Logger.error(LOG_TAG,
                    "IOException thrown when report new update to server");
        }

        return true;
    }

    /**
     * get the first pos index of char which not zero
     * 
     * @ param input
     * 
     * @ return the position index of first char not equal to zero of the input,
     * 
     * if no such char, return -1
     */
    private static int indexOfFirstNonZero(String input) {
        // Scans for the first character other than '0', e.g. "0f3" gives 1. It returns -1 for
        // null, empty or all-zero input.
        int nonZeroIndex = -1;
        if (!TextUtils.isEmpty(input)) {
            for (int i = 0; i < input.length(); i++) {
                if (input.charAt(i) != '0') {
                    nonZeroIndex = i;
                    break;
                }
            }
        }
        return nonZeroIndex;
    }

    /**
     * 用于下载更新包的Bundle
     * 
     * @param desc
     * @return
     */
    private static Bundle buildDownloadBundle(UpdateDesc desc) {
        // Returns null for a null descriptor; the name is derived from the location URL exactly as
        // in buildUpdateBundle.
        Bundle bundle = null;
        if (desc != null) {
            bundle = new Bundle();
            bundle.putString(KEY_LOCATION, desc.getLocation());
            bundle.putString(KEY_SIZE, desc.getSize());
            bundle.putString(KEY_MD5, stripLeadingZeros(desc.getMd5()));

            String name = desc.getName();
            String url = desc.getLocation();
            int index = url.lastIndexOf("/");
            if (index > 0) {
                name = url.substring(index + 1);
                index = name.lastIndexOf(".");
                if (index > 0) {
                    name = name.substring(0, index);
                }
            }
            bundle.putString(KEY_NAME, name);
        }
        return bundle;
    }

    // // 内部函数 //

    /**
     * 获取手机型号
     * 
     * @param
     * @return
     */
    private static String getPhoneModel() {
        // URLEncoder turns spaces into '+', so they are then rewritten as %20, e.g. "Nexus One"
        // becomes "Nexus+One" and then "Nexus%20One". An empty model or an encoding error gives
        // "".
        String result = "";
        final String model = Build.MODEL;
        // 注意：传给Server时，型号必须先进行URL encode，否则可能收不到参数，并且空格要换成%20
        // 先将空格转为“+”，然后用URLEncoder编码，然后替换所有的“+”为%20
        if (!(TextUtils.isEmpty(model))) {
            try {
                result = URLEncoder.encode(model, "UTF-8");
                result = result.replaceAll("\\+", "%20");
            } catch (UnsupportedEncodingException e1) {
                Logger.error(LOG_TAG, "Failed to encode to scheme UTF-8: " + model);
                result = "";
            } catch (PatternSyntaxException e2) {
                Logger.error(LOG_TAG,
                        "Failed to replace all '+' with %20: " + model);
                result = "";
            }
        }
        return result;
    }

    /**
     * 获取手机号码
     * 
     * @param context
     * @return the phone number, maybe null
     */
    private static String getPhoneNumber(Context context) {
        // Returns "" for a null context, and null when there is no TelephonyManager or
        // getLine1Number returns null; reportNewUpdate skips both cases.
        String result = null;
        if (context == null) {
            Logger.warn(LOG_TAG, "invalid input when calling getPhoneImei()");
            result = "";
        } else {
            final TelephonyManager tm = (TelephonyManager) context.
                getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                result = tm.getLine1Number();
            }
        }
        return result;
    }

    /**
     * 获取操作系统类型
     * 
     * @param
     * @return
     */
    public static String getPlatformName() {
        // Always returns the fixed OS_NAME constant.
        return OS_NAME;
    }

    /**
     * 获取手机IMEI
     * 
     * @param context
     * @return
     */
    private static String getPhoneImei(Context context) {
        // Returns "" for a null context and null without a TelephonyManager; otherwise it returns
        // whatever getDeviceId reports.
        String result = null;
        if (context == null) {
            Logger.warn(LOG_TAG, "invalid input when calling getPhoneImei()");
            result = "";
        } else {
            final TelephonyManager tm = (TelephonyManager) context.
                getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                result = tm.getDeviceId();
            }
        }
        return result;
    }

    /**
     * 获取客户端版本号
     * 
     * @param context
     * @return
     */
    private static String getClientVersion(Context context) {
        // Defaults to "" when the context is null or the package lookup fails. Text from the first
        // space on is cut, e.g. "2.1 build5" becomes "2.1". A string that starts with a space is
        // left whole because the index must be above 0.
        String clientVersion = "";
        if (context == null) {
            Logger.warn(LOG_TAG, "invalid input when calling getClientVersion()");
        } else {
            try {
                PackageManager packageManager = context.getPackageManager();
                PackageInfo info = packageManager
                        .getPackageInfo(context.getPackageName(), 0);
                clientVersion = info.versionName;

            } catch (NameNotFoundException e) {
                Logger.warn(LOG_TAG, "failed to get the rpmms version");
            }

            if (!TextUtils.isEmpty(clientVersion)) {
                int index = clientVersion.indexOf(" ");
                if (index > 0) {
                    clientVersion = clientVersion.substring(0, index);
                }
            }
        }
        return clientVersion;
    }

    /**
     * 获取操作系统版本
     * 
     * @param
     * @return
     */
    public static String getOsVersion() {
        // Returns a new String built from Build.VERSION.RELEASE rather than the field itself.
        return new String(Build.VERSION.RELEASE);
    }

    /**
     * 获取操作系统类型
     * 
     * @param
     * @return
     */
    public static String getOsType() {
        // Caches the platform name on first call; a non-null OS_TYPE set elsewhere is returned as
        // it is.
        if (OS_TYPE == null) {
            OS_TYPE = getPlatformName();
        }
        return OS_TYPE;
    }

    /**
     * Builds the shared client only when none exists; executeRequest calls it while holding the
     * class lock. Connect and read timeouts are both 20 seconds, the socket buffer is 8 KB, and
     * Expect: 100-Continue is enabled. Only the plain "http" scheme is registered.
     */
    private static void initHttpClient() {
        if (null == httpClient) {
            HttpParams params = new BasicHttpParams(); // 创建其他参数
            HttpConnectionParams.setConnectionTimeout(params, 20 * 1000); // 设置连接超时和
                                                                             // 请求超时
                                                                             // 各为
                                                                             // 20秒
            HttpConnectionParams.setSoTimeout(params, 20 * 1000);
            HttpConnectionParams.setSocketBufferSize(params, 8 * 1024);
            HttpProtocolParams.setUseExpectContinue(params, true); // 设置使用Expect
                                                                      // :
                                                                      // 100-Continue
                                                                      // 握手
            SchemeRegistry schemeRegistry = new SchemeRegistry(); // 创建scheme注册表
            schemeRegistry.register(new Scheme(
                    "http", PlainSocketFactory
                            .getSocketFactory(), Integer
                            .parseInt(HTTP_PORT)));
            // A thread-safe connection manager lets several threads run requests on the same
            // client while it exists.
            ThreadSafeClientConnManager connectionManager = new ThreadSafeClientConnManager(
                    params, schemeRegistry);
            // 创建ThreadSafeClientConnManager连接管理
            // 这是在多线程环境中建立连接的一个储蓄池
            httpClient = new DefaultHttpClient(connectionManager, params);
            // 这样，我们就可以在单个进程的多个线程中使用相同的连接管理器，即使在多线程应用程序中。它是一个线程安全的实现。
            httpClient.getParams().setParameter("http.protocol.cookie-policy",
                    CookiePolicy.BEST_MATCH);
            // apply the configured proxy, if any
            ProxyInfo proxy = ProxyManager.getInstance(PrisHDApp.getInstance()).getProxy();
            // A proxy is applied only when ProxyManager returns one with a non-empty host. Because
            // the proxy is read only while building the client, changes take effect with the next
            // new client.
            if (proxy != null && !StringUtils.isEmpty(proxy.host)) {
                HttpHost httpHost = new HttpHost(proxy.host, proxy.port);
                httpClient.getParams().setParameter(
                        "http.route.default-proxy", httpHost);
            }
        }
    }

}
