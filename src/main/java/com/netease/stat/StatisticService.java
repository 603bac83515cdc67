/*
 * Collects app usage events (launches, logins, page visits, errors, upgrades, custom events and
 * periodic heartbeats) as JSON records and uploads them in batches through StatTransaction tasks
 * on the shared HTTP task queue. Each static report method builds its payload and passes it
 * through addRecord or addTimedRecord to cacheRecord, which serializes the record into the pending
 * list under a lock and starts a flush once the buffered text is large enough. flushCache drains
 * that list into one transaction, together with a freshly built base record describing the device,
 * and lets only one upload run at a time. The task listener callbacks clear the in-flight flag and
 * replay any flush that was asked for in the meantime. init must run first: records are dropped
 * until it does, and again after release. A repeating alarm sends HeartBeatAlarm broadcasts, which
 * add a heartbeat record and flush.
 */
package com.netease.stat;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.netease.framework.HttpManager;
import com.netease.framework.task.Task;
import com.netease.framework.task.TaskListener;
import com.netease.framework.task.TaskManager;
import com.netease.pris.util.NetworkType;
import com.netease.pris.util.PhoneUtil;
import com.netease.stat.storage.StatTransaction;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * UI运营统计集客
 */
public class StatisticService implements TaskListener
{
   private static final String TAG      = "StatisticService";
   private static final boolean DEBUG     = false;

   /**
    * Keys of the shared base record built by buildBaseRecord and sent with every batch.
    */
   private static final String KEY_XMID = "xmid";
   private static final String KEY_FIRST_EVENT_ACCOUNT = "firstEventAccount";
   private static final String KEY_CLIENT = "client";
   private static final String KEY_VER = "ver";
   private static final String KEY_CLIENT_ID = "client_id";
   private static final String KEY_MOBILE = "mobile";
   private static final String KEY_OS = "os";
   private static final String KEY_OS_VER = "os_ver";
   private static final String KEY_PRODUCT_VER = "product_ver";
   private static final String KEY_SCR_RES = "scr_res";
   private static final String KEY_REPORT_TIME = "reportTime";
   private static final String KEY_PRODUCT = "product";
   private static final String KEY_PROTOCOL_VERSION = "protocolVersion";
   private static final String KEY_MAC = "mac";

   /* method names  */
   private static final String METHOD_LAUNCH        = "launch";
   /**
    * Both this and METHOD_SWITCH_STATE hold the same method string, so reportSwitchMode and
    * reportSwitch differ only in whether a record payload with the mode is attached.
    */
   private static final String METHOD_SWITCH        = "switch";
   private static final String METHOD_LOGIN         = "login";
   private static final String METHOD_EXIT          = "exit";
   private static final String METHOD_LOGOUT        = "logout";
   
   public static final String LOCATE_URL = "http://analytics.example:8084/locate";

   /* other key */
   private static final String KEY_REF              = "ref";
   private static final String KEY_ERROR_CODE       = "errorCode";
   private static final String KEY_ERROR_MESSAGE    = "errorMessage";

   /* mode value */
   private static final String MODE_BACK            = "back";
   private static final String MODE_FRONT           = "front";

   /* type value */
   private static final String TYPE_ERROR           = "Error";
   private static final String TYPE_LOGOUT          = "Logout";

   /* operator name */
   private static final String OPERATOR_CMCC        = "cmcc";
   private static final String OPERATOR_UNICOM      = "Unicom";
   private static final String OPERATOR_CHINA_TELECOM      = "chinatelecom";

   private static final String NETWORK_WCDMA = "WCDMA";
   private static final String NETWORK_GPRS = "GPRS";
   private static final String NETWORK_CDMA2000 = "CDMA2000";
   private static final String NETWORK_TD_SCDMA = "TD-SCDMA";
   private static final String NETWORK_CDMA = "CDMA";
   private static final String NETWORK_WIFI = "WIFI";
   private static final String NETWORK_WLAN = "WLAN";
   
   /**
    * 30 * 60 * 1000 = 1,800,000 ms, which is both the delay before the first heartbeat alarm and
    * the repeat period.
    */
   private static final int     HEARTBEAT_INTERVAL_MS = 30 * 60 * 1000;
   
   private static final String PROTOCOL_VERSION = "1.8.0";
   
   /**
    * Set while an upload is in flight and another flush is asked for; onRequestFinished consumes
    * it and runs the deferred flush.
    */
   boolean pendingFlush;

   /**
    * Threshold on the total character length of the buffered serialized records, not on their
    * number; for example ten records of 420 characters (4200 in total) trigger a flush on the
    * tenth add.
    */
   private static final int MAX_CACHE_SIZE = 4096;

   /**
    * Lazily created by getInstance and cleared by release; a later getInstance then yields a fresh
    * instance that is not initialized.
    */
   private static StatisticService INSTANCE;

   /**
    * Static so that getStatId works even without an instance; it is set from the callback in
    * attachCallback or by setStatId.
    */
   private static String sStatId = null;
   /**
    * Running sum of the lengths of the strings in pending, guarded by lock and reset to zero
    * whenever pending is drained.
    */
   int cacheSize;
   String clientId;

   String xmid;
   String firstEventAccount;
   String mobile;
   String product;
   String productVersion;
   String screenResolution;
   String mac;
   
   private static final String METHOD_OPEN = "open";

   
   private static final String METHOD_SWITCH_STATE = "switch";

   private static final String METHOD_INSTALL= "install";

   private static final String METHOD_UNINSTALL= "uninstall";

   private static final String METHOD_SOFT_UPGRADE = "Softupgrade";
   private static final String METHOD_AUTO_UPDATE = "autoupdate";

   private static final String METHOD_HEARTBEAT = "heartbeat";

   private static final String METHOD_PAGE_VISIT = "Pagevisit";
   /**
    * 错误事件，用于跟踪程序错误信息。
    */
   private static final String METHOD_ERROR = "error";
   private static final String KEY_METHOD = "method";
   private static final String KEY_OP_TIME = "opTime";
   private static final String KEY_COST_TIME = "costTime";
   private static final String KEY_RECORD = "record";
   private static final String KEY_MODE = "mode";
   private static final String KEY_IP = "ip";
   private static final String KEY_ACCOUNT = "account";
   private static final String KEY_MNO = "mno";
   private static final String KEY_NETWORK = "network";
   private static final String KEY_TYPE = "type";
   private static final String KEY_OPTIONS = "options";
   private static final String KEY_REASON = "reason";
   private static final String KEY_UPDATE_VER = "update_ver";
   private static final String KEY_OLD_VER = "old_ver";
   private static final String KEY_WAY = "way";
   private static final String KEY_CUR_PAGE = "curpage";
   private static final String KEY_GO_PAGE = "gopage";
   public static final String EVENTS = "events";
   
   /* product names. */
   public static final String PRODUCT_RPMMS = "RPMMS";
   public static final String PRODUCT_PRIS = "PRIS";
   public static final String PRODUCT_NBA = "NBA";
   public static final String PRODUCT_MBLOG = "MBlog";
   public static final String PRODUCT_BLOG = "Blog";
   public static final String PRODUCT_SMS_ASSISTANT = "SMSAssistant";
   public static final String PRODUCT_CONTACT_ASSISTANT = "ContactAssistant";
   public static final String PRODUCT_CLOUD_ALBUM = "CloudAlbum";
   
   private static boolean sTestMode = false;
   
   Context context;
   /**
    * Zero-length array used only as the monitor that guards pending, cacheSize, inFlight and
    * pendingFlush.
    */
   Object[] lock = new Object[0];
   IdCallback callback;
   /**
    * Captured once when the singleton is constructed; flushCache and attachCallback skip
    * submission if it is null.
    */
   TaskManager taskQueue = HttpManager.getInstance().getRequestQueue();

   /**
    * Maps a "fromPage_toPage" key to the start time in milliseconds, written by markTimerStart and
    * removed by reportPageEnd.
    */
   HashMap timers = new HashMap();
   /**
    * Serialized JSON strings of records waiting for upload, in the order they were added.
    */
   LinkedList pending = new LinkedList();
   
   /**
    * True from the moment flushCache hands a batch to the queue until the task listener reports
    * success or failure.
    */
   boolean inFlight;
   boolean initialized;

   String packageName;
   /**
    * Held so that stopHeartbeat can cancel exactly the alarm that startHeartbeat scheduled.
    */
   PendingIntent heartbeatIntent;

   public static String getStatId()
   {
      return sStatId;
   }
   
   private StatisticService()
   {
   }
   
   /**
    * Tries the telephony device id first and falls back to the Wi-Fi MAC when that is empty; any
    * exception from either lookup is printed and swallowed, and a null result becomes an empty
    * string, so the method never returns null.
    */
   private static String getDeviceIdentifier(Context context) {
       String uniqueId = null;
       try {
           uniqueId = readImei(context);
           if (TextUtils.isEmpty(uniqueId)) {
               uniqueId = readMacAddress(context);
           }
       } catch (Exception e) {
           e.printStackTrace();
       }
       if (uniqueId == null) {
           uniqueId = "";
       }
       return uniqueId;
   }
   
   /**
    * @category 错误事件
    * @param errorCode
    * @param errorMessage
    */
   public static void reportError(int errorCode, String errorMessage)
   {
      JSONObject jParam = new JSONObject();
      try
      {
         jParam.put(KEY_ERROR_CODE, errorCode);
         jParam.put(KEY_ERROR_MESSAGE, errorMessage);
      } catch (JSONException e)
      {
         e.printStackTrace();
      }

      // An opTime of -1 is not positive, so addRecord writes no cost time and stamps the record
      // with the current clock.
      getInstance().addRecord(jParam, METHOD_ERROR, -1);
   }

   /**
    * 应用程序进入时首先调用这个接口，否则其他所有接口无效
    */
   public static void init(Context context, IdCallback callback,
         String xmid, String firstEventAccount, String mobile, String product)
   {

      // Only the first call takes effect; later calls, including calls with other arguments, are
      // ignored until release resets initialized.
      StatisticService instance = StatisticService.getInstance();
      if (!instance.initialized)
      {
         instance.context = context;
         instance.packageName = context.getPackageName();
         instance.xmid = xmid;
         instance.firstEventAccount = firstEventAccount;
         instance.mobile = mobile;
         instance.product = product;
         instance.productVersion = getVersionName(context);
         instance.clientId = getDeviceIdentifier(context);
         // A failure while reading the MAC only leaves mac null, and the base record then carries
         // a null mac.
         try {
            instance.mac = readMacAddress(context);
         } catch (Exception e) {
            e.printStackTrace();
         }
         instance.screenResolution = StatisticService.getScreenResolution(context);
         // Must be set before startHeartbeat and attachCallback, since attachCallback builds the
         // base record and cacheRecord drops every event while this flag is false.
         instance.initialized = true;
         instance.startHeartbeat();
         instance.attachCallback(callback);
      }
   }

   /**
    * Stores the callback, copies its id into the static stat id, and submits a locate transaction
    * carrying the current base record.
    */
   private void attachCallback(IdCallback callback)
   {
      this.callback = callback;
      if (null != callback)
      {
         sStatId = callback.getId();
      }

      if (taskQueue != null)
      {
    	  StatTransaction task = StatTransaction.newLocateTask(packageName, buildBaseRecord(), sTestMode);
    	  taskQueue.submit(task);
      }
   }

   /**
    * 设置统计标识，并通知回调接口
    * @param key
    */
   public static void setStatId(String key)
   {
      // The static id is updated even when no callback was attached; the callback only hears about
      // the change if init supplied one.
      sStatId = key;
      StatisticService instance = StatisticService.getInstance();
      if (instance != null)
      {
         if (instance.callback != null)
         {
            instance.callback.setId(key);
         }
      }
   }
   
   /**
    * 打开应用
    */
   public static void reportLaunch(long opTime)
   {
	   getInstance().addRecord(null, METHOD_LAUNCH, opTime);
   }

   /**
    * 切换模式，支持前后台。
    */
   public static void reportSwitchMode(long opTime, boolean backMode)
   {
      JSONObject jParam = new JSONObject();
      try
      {
         // Either way the record carries a mode entry, so the server can tell this event apart
         // from reportSwitch, which sends the same method with no record.
         if (backMode)
         {
            jParam.put(KEY_MODE, MODE_BACK);
         } else
         {
            jParam.put(KEY_MODE, MODE_FRONT);
         }
      } catch (JSONException e)
      {
         e.printStackTrace();
      }

      getInstance().addRecord(jParam, METHOD_SWITCH, opTime);
   }

   public static void reportSwitch(long opTime)
   {
      getInstance().addRecord(null, METHOD_SWITCH_STATE, opTime);
   }

   /**
    * Each network field is added only when it could be read; getOperator and getNetworkType return
    * null when the instance has no context, for example before init.
    */
   public static void reportOpen(String account)
   {
      JSONObject jParam = new JSONObject();
      try
      {
         String ip = getLocalIp();
         if (ip != null)
         {
            jParam.put(KEY_IP, ip);
         }
         String operator = getOperator(getInstance().context);
         if (operator != null)
         {
            jParam.put(KEY_MNO, operator);
         }
         String networkType = getNetworkType(getInstance().context);
         if (networkType != null) {
             jParam.put(KEY_NETWORK, networkType);
         }
         if (account != null) {
             jParam.put(KEY_ACCOUNT, account);
         }
      } catch (JSONException e)
      {
         e.printStackTrace();
      }

      getInstance().addRecord(jParam, METHOD_OPEN, -1);
   }

   
   /**登录
    * 
    * @param opTime
    * @param account,user's account
    */
   public static void reportLogin(long opTime, String account)
   {
      JSONObject jParam = new JSONObject();
      try
      {
         String ip = getLocalIp();
         if (ip != null)
         {
            jParam.put(KEY_IP, ip);
         }
         String operator = getOperator(getInstance().context);
         if (operator != null) {
             jParam.put(KEY_MNO, operator);
         }
         String networkType = getNetworkType(getInstance().context);
         if (networkType != null) {
             jParam.put(KEY_NETWORK, networkType);
         }
         jParam.put(KEY_ACCOUNT, account);
      } catch (JSONException e)
      {
         e.printStackTrace();
      }
      // 先上传已缓存的事件,再修改firstAccount
      StatisticService.flushPending();
      getInstance().firstEventAccount = account;
      getInstance().addRecord(jParam, METHOD_LOGIN, opTime);
   }

   /**
    * 退出事件，用于获取退出原因。
    * 
    * @param errType 如果为true表示因异常终止引起的。
    */
   public static void reportExit(boolean errType)
   {
      JSONObject jParam = new JSONObject();
      try
      {
         if (errType)
         {
            jParam.put(KEY_TYPE, TYPE_ERROR);
         } else
         {
            jParam.put(KEY_TYPE, TYPE_LOGOUT);
         }
      } catch (JSONException e)
      {
         e.printStackTrace();
      }

      getInstance().addRecord(jParam, METHOD_EXIT, -1);

      // 退出时强制将缓存数据上传
      getInstance().flushCache(true);
   }

   public static void reportLogout(long opTime)
   {
      getInstance().addRecord(null, METHOD_LOGOUT, opTime);
   }
   
   /**
    * 安装应用
    * @param options,选项
    */
   public static void reportInstall(String options)
   {
      JSONObject jParam = new JSONObject();
      try
      {
         if (options != null)
         {
            jParam.put(KEY_OPTIONS, options);
         }
      } catch (JSONException e)
      {
         e.printStackTrace();
      }
      getInstance().addRecord(jParam, METHOD_INSTALL, -1);
   }
   
   /**
    * 卸载应用
    * @param options,选项
    * @param reason，原因
    */
   public static void reportUninstall(String options, String reason)
   {
      JSONObject jParam = new JSONObject();
      try
      {
         if (options != null)
         {
            jParam.put(KEY_OPTIONS, options);
         }
         if (reason != null)
         {
            jParam.put(KEY_REASON, reason);
         }
      } catch (JSONException e)
      {
         e.printStackTrace();
      }
      getInstance().addRecord(jParam, METHOD_UNINSTALL, -1);
   }

   /**
    * 升级应用
    * @param opTime
    * @param updateVer,升级版本号
    * @param oldVer,旧版本号
    * @param way,升级方式
    */
   public static void reportSoftUpgrade(long opTime, String updateVer, String oldVer, String way)
   {
      JSONObject jParam = new JSONObject();
      try
      {
         jParam.put(KEY_UPDATE_VER, updateVer);
         jParam.put(KEY_OLD_VER, oldVer);
         jParam.put(KEY_WAY, way);
      } catch (JSONException e)
      {
         e.printStackTrace();
      }
      getInstance().addRecord(jParam, METHOD_SOFT_UPGRADE, opTime);
   }

   /**
    * 自动升级应用
    * @param opTime
    * @param updateVer,升级版本号
    * @param oldVer,旧版本号
    */
   public static void reportAutoUpdate(long opTime, String updateVer, String oldVer)
   {
      JSONObject jParam = new JSONObject();
      try
      {
         jParam.put(KEY_UPDATE_VER, updateVer);
         jParam.put(KEY_OLD_VER, oldVer);
      } catch (JSONException e)
      {
         e.printStackTrace();
      }
      getInstance().addRecord(jParam, METHOD_AUTO_UPDATE, opTime);
   }
   
   /**
    * 页面访问
    * @param curPage,当前页
    * @param goPage,目标页
    * @param ref,referer
    */
   public static void reportPageVisit(String curPage, String goPage, String ref)
   {
      JSONObject jParam = new JSONObject();
      try
      {
    	 if (null != curPage){
    		 jParam.put(KEY_CUR_PAGE, curPage);
    	 }
         // goPage is always written, while curPage and ref are omitted when they are null.
         jParam.put(KEY_GO_PAGE, goPage);
         if (null != ref){
        	 jParam.put(KEY_REF, ref);
         }
      } catch (JSONException e)
      {
         e.printStackTrace();
      }
      getInstance().addRecord(jParam, METHOD_PAGE_VISIT, -1);
   }

   /**
    * @category 自定义事件
    * @param method
    * @param opTime
    * @param costTime
    * @param params
    */
   public static void reportEventWithParams(String method, long opTime, long costTime, HashMap params)
   {
      JSONObject jParam = new JSONObject();
      if (params != null)
      {
         // Keys are cast to String, so a map with keys of another type fails here; a JSONException
         // from any put stops copying the remaining entries, but the record is still sent.
         Set entrySet = params.entrySet();
         Iterator<Map.Entry> iter = entrySet.iterator();

         try
         {
            while (iter.hasNext())
            {
               Map.Entry entry = iter.next();
               jParam.put((String) entry.getKey(), entry.getValue());
            }
         } catch (JSONException e)
         {
            e.printStackTrace();
         }

      }

      
      // Unlike addRecord, this keeps the caller's opTime as the operation time and writes costTime
      // only when it is positive.
      getInstance().addTimedRecord(jParam, method,opTime, costTime);
   }

  
   public static void reportEventNow(String method)
   {
	   // A cost time of -1 means no cost-time entry is written.
	   reportEvent(method, currentTime(), -1L);
   }
   
   /**
    * 自定义事件
    * @param opTime
    * @param method
    * @param costTime
    */
   public static void reportEvent(String method, long opTime, long costTime)
   {
      getInstance().addTimedRecord(null, method, opTime, costTime);
   }

   /**
    * 记录各页面停留时间，被调用之后开始计时，直到各界面被挂起或者关掉为止
    * @param fromPage
    * @param toPage
    */
   public static void markTimerStart(String fromPage, String toPage)
   {
      if (fromPage != null && toPage != null) {
          // A later start for the same page pair overwrites the earlier start time.
          getInstance().timers.put(fromPage + "_" + toPage, currentTime());
      }
   }
   
   public static void reportPageEnd(String fromPage, String toPage, HashMap params)
   {
      if (fromPage != null && toPage != null)
      {
         // Removing the entry means each start time is reported at most once; a call with no
         // matching start records nothing.
         Long startTime = (Long) getInstance().timers.remove(fromPage + "_" + toPage);
         if (startTime != null)
         {
            long currentTime;
            currentTime = currentTime();
            
            // For example a start at 1000 ms and an end at 4500 ms give a cost of 3500 ms, which
            // addRecord stores as the cost time under the method named fromPage.
            long costTime = currentTime - startTime;
            JSONObject jParam = new JSONObject();

            if (params != null)
            {
               Set entrySet = params.entrySet();
               Iterator<Map.Entry> iter = entrySet.iterator();

               try
               {
                  while (iter.hasNext())
                  {
                     Map.Entry entry = iter.next();
                     jParam.put((String) entry.getKey(), entry.getValue());
                  }
               } catch (JSONException e)
               {
                  e.printStackTrace();
               }
            }
            getInstance().addRecord(jParam, fromPage, costTime);
         }
      }
   }

   public static void reportEventRecord(String event, JSONObject record)
   {
      getInstance().addTimedRecord(record, event, currentTime(), -1);
   }
   
   /**
    * Called by HeartBeatAlarm on every alarm; it records a heartbeat with no payload, then flushes
    * without forcing.
    */
   protected static void reportHeartbeat()
   {
      JSONObject jParam = null;
      getInstance().addRecord(jParam, METHOD_HEARTBEAT, -1);
      flushPending();
   }

   private void cacheRecord(JSONObject event)
   {
      // Records arriving before init or after release are discarded silently.
      if (this.initialized)
      {
         String cache = event.toString();
         boolean tooBig = false;
         // Serialization happens before taking the lock so that the lock is held only for the list
         // and counter updates.
         synchronized (lock)
         {
            cacheSize += cache.length();
            pending.add(cache);
            if (cacheSize >= MAX_CACHE_SIZE)
            {
               tooBig = true;
            }
         }

         if (tooBig)
         {
            // The flush runs outside the lock because flushCache takes the same lock itself.
            flushCache(false);
         }
      }
   }

   /**
    * The opTime parameter is written under the cost-time key when positive, and the operation time
    * is always the current clock; reportPageEnd relies on this by passing its measured duration
    * here.
    */
   private void addRecord(JSONObject jParam, String method, long opTime)
   {
      
      JSONObject jObj = new JSONObject();
      try
      {
         jObj.put(KEY_METHOD, method);
         jObj.put(KEY_OP_TIME, currentTime());
         if (opTime > 0){
        	 jObj.put(KEY_COST_TIME, opTime);
         }
         if (jParam != null){
        	 jObj.put(KEY_RECORD, jParam);
         }
      } catch (JSONException e)
      {
         e.printStackTrace();
      }

      
      cacheRecord(jObj);
   }
   
   private void addTimedRecord(JSONObject jParam, String method, long opTime, long costTime)
   {
      JSONObject jObj = new JSONObject();
      try
      {
         jObj.put(KEY_METHOD, method);
         jObj.put(KEY_OP_TIME, opTime);
         if (costTime > 0){
        	 jObj.put(KEY_COST_TIME, costTime);
         }
         if (jParam != null){
        	 jObj.put(KEY_RECORD, jParam);
         }
      } catch (JSONException e)
      {
         e.printStackTrace();
      }

      cacheRecord(jObj);
   }

   static public void setTestMode(boolean testMode)
   {
      sTestMode = testMode;
   }

   /**
    * 判断当前网络下是否允许上传
    * @param wifiOnly 为true时，EWirelessNET/EWirelessWAP 网络下返回false
    */
   public static boolean isUploadAllowed(boolean wifiOnly)
   {
      if (wifiOnly)
      {
         // Without a context the network type cannot be checked, and the upload is allowed.
         Context context = getInstance().context;
         if (context != null)
         {
            NetworkType type = PhoneUtil.getWirelessType(context);
            // Only these two wireless types block the upload; every other type, including unknown
            // ones, is allowed.
            if (type == NetworkType.EWirelessNET || type == NetworkType.EWirelessWAP)
            {
               return false;
            }
         }
      }
      return true;
   }
   
   private static String readMacAddress(Context context) {
       WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
       WifiInfo wifiInf = wifiMan.getConnectionInfo();
       String macAddr = wifiInf.getMacAddress();
       if (macAddr != null) {
           // Lower-cased so that the identifier has the same case on every read.
           macAddr = macAddr.toLowerCase();
       }
       return macAddr;
   }
   
   private static String readImei(Context context) {
      TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
      return tm.getDeviceId();
   }
   
   private static long currentTime()
   {
      return System.currentTimeMillis();
   }
   
   public static void release()
   {
      // The singleton is detached first; the heartbeat is cancelled while the context is still
      // set, because stopHeartbeat needs it to reach the AlarmManager.
      StatisticService instance = INSTANCE;
      INSTANCE = null;
      if (instance != null)
      {
         instance.initialized = false;
         instance.stopHeartbeat();
         instance.context = null;
      }
   }

   /**
    * 登录时设置account,如果在初始化的时候没有设置的话
    */
   public static void setAccount(String firstAccount)
   {
      // 先上传保存的事件,再修改firstAccount
      StatisticService.getInstance().flushCache(true);
      StatisticService.getInstance().firstEventAccount = firstAccount;
   }
   
   /**
    * 处理report任务请求结果
    */
   private void onRequestFinished()
   {
      // The flag is read and cleared under the lock, and the flush runs after the lock is released
      // because flushCache locks again.
      boolean flush = false;
      synchronized (lock)
      {
         inFlight = false;
         if (pendingFlush)
         {
            pendingFlush = false;
            flush = true;
         }
      }

      if (flush)
      {
         flushCache(false);
      }
   }
   
   public static void flushRecords(){
      // Sends buffered records through StatTransaction.addEvents directly, bypassing the in-flight
      // flag and the task queue that flushCache uses.
      getInstance().uploadRecords();
   }
   
   public static void flushPending()
   {
     getInstance().flushCache(false);
   }
   
   private void flushCache(boolean force)
   {
      if (!initialized)
      {
         return;
      }
      // Built once per flush, so its reportTime and account reflect the moment of the flush rather
      // than the moment each record was added.
      JSONObject jBase = buildBaseRecord();

      LinkedList toSend = new LinkedList();
      Task reportTask = null;
      synchronized (lock)
      {
         int cacheNum = pending.size();
         if (cacheNum == 0)
         {
            return;
         }else{
            // Only one batch is in flight at a time; while one is running, this call just marks
            // pendingFlush and leaves the records buffered, and onRequestFinished flushes them
            // later.
            if (!inFlight)
            {
               toSend.addAll(pending);
               pending.clear();
               cacheSize = 0;
               // If no task is submitted below because taskQueue is null, nothing reports
               // completion, so inFlight stays true and later flushes only set pendingFlush.
               inFlight = true;
            }else{
               pendingFlush = true;
               return;
            }
         }
      }

      
      if (toSend.size() > 0)
      {
         reportTask = StatTransaction.newRetryTask(packageName, jBase, toSend, force, sTestMode);
      }
    
      if (reportTask != null && taskQueue != null)
      {
         // Registering this instance ensures that onSuccess or onFailure clears inFlight when the
         // task ends.
         reportTask.setListener(this);
         taskQueue.submit(reportTask);
      }

   }

   /**
    * Creates the instance on first use with no synchronization; the instance is not initialized
    * until init runs.
    */
   private static StatisticService getInstance()
   {
      if (INSTANCE == null)
      {
         INSTANCE = new StatisticService();
      }
      return INSTANCE;
   }
   
   private static String getVersionName(Context context)
   {
      String version = "";
      PackageManager pm = context.getPackageManager();
      try
      {
         PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
         version = pi.versionName;
         // Anything after the first space is dropped, so "3.2.1 beta" becomes "3.2.1"; a leading
         // space (index 0) leaves the string unchanged.
         if (version != null){
        	 
        	// 因为增加了一个备注项，需要去除空格后的备注项
 			int tmpIndex = version.indexOf(' ');
 			if (tmpIndex > 0) {
 				version = version.substring(0, tmpIndex);
 			}
         }
      } catch (PackageManager.NameNotFoundException e)
      {
         // An unknown package leaves the version as an empty string.
         e.printStackTrace();
      }
      return version;
   }
   
   private static String getScreenResolution(Context context){
      DisplayMetrics dm = new DisplayMetrics(); 
      WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
      wm.getDefaultDisplay().getMetrics(dm);
      String scr_res;
      // At SDK level 5 and above the raw pixel sizes are reported; below that, each is divided by
      // density, so 800 px at density 1.5 gives 533, and the result is "533*w". Height always
      // comes first.
      if (StatisticService.getSdkInt() >= 5){
    	  scr_res = dm.heightPixels + "*" + dm.widthPixels;
      } else {
    	  int h = (int)(dm.heightPixels / dm.density);
    	  int w = (int)(dm.widthPixels / dm.density);
    	  scr_res = h + "*" + w;
      }
      return scr_res;
   }
   
   private static String getOperator(Context context) {
      if (context == null) {
          return null;
      }

      TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
      String subscriberId = tm.getSubscriberId();
      if (subscriberId != null) {
          // The first prefix that matches selects the operator constant; an unmatched subscriber
          // id gives "unknown", and a missing id (or no context) gives null.
          if (subscriberId.startsWith("46000") || subscriberId.startsWith("46002")) {
              return OPERATOR_CMCC;
          } else if (subscriberId.startsWith("46001")) {
              return OPERATOR_UNICOM;
          } else if (subscriberId.startsWith("46003")) {
              return OPERATOR_CHINA_TELECOM;
          } else {
              return "unknown";
          }
      }

      return null;
  }
   
   private static String getNetworkType(Context context) {
       if (context == null) {
           return null;
       }
       ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
       if (connectivity == null)
       {
          return null;
       }else{
          NetworkInfo[] info = connectivity.getAllNetworkInfo();
          if (info != null)
          {
             for (int index = 0; index < info.length; index++)
             {
                if (info[index] == null)
                {
                   continue;
                }

                // The first available network that is connected or connecting decides the result:
                // Wi-Fi gives WIFI, any mobile network gives GPRS, and any other type gives
                // "unknown".
                if (info[index].isAvailable() && info[index].isConnectedOrConnecting())
                {
                   if (info[index].getType() == ConnectivityManager.TYPE_WIFI) {
                       return NETWORK_WIFI;
                   } else if (info[index].getType() == ConnectivityManager.TYPE_MOBILE) {
                       return NETWORK_GPRS;
                   } else {
                       return "unknown";
                   }
                }
             }
          }
       }
       // Reached when there is no network info or none of the networks is available and connected.
       return null;
   }
   
   private void startHeartbeat() {
	   // Cancels any earlier alarm first so that repeated starts never leave two repeating alarms
	   // scheduled.
	   stopHeartbeat();
	   
	   Context context = this.context;
	   if (context != null) {
		   Intent intent = new Intent(context, HeartBeatAlarm.class);
		   heartbeatIntent= PendingIntent.getBroadcast(context, 0, intent, 0);

		   AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		   // RTC_WAKEUP lets the alarm wake the device, and the first heartbeat fires one interval
		   // after now rather than at once.
		   am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + HEARTBEAT_INTERVAL_MS, HEARTBEAT_INTERVAL_MS, heartbeatIntent);
	   }
   }
   
   private void stopHeartbeat() {
	   Context context = this.context;
	   PendingIntent intent = heartbeatIntent;
	   if (context != null && intent != null) {
		   AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		   am.cancel(intent);
		   heartbeatIntent = null;
	   }
   }
   
   private static int getSdkInt() {
       try {
           // Parses the string SDK field, falling back to 5 when it is not a number, which makes
           // getScreenResolution take its raw-pixel branch.
           return Integer.valueOf(android.os.Build.VERSION.SDK).intValue();
       } catch (NumberFormatException e) {
       }
       return 5;
   }
   
   private static String getOsRelease()
   {
      return android.os.Build.VERSION.RELEASE;
   }
   
   private static String getOsVersion()
   {
      String osVer;
      int sdkInt = getSdkInt();
      switch (sdkInt)
      {
         // Level 6 reports a fixed label instead of the release string; every other level reports
         // Build.VERSION.RELEASE.
         case 6:
            osVer = "2.0Later";
            break;
         default:
            osVer = getOsRelease();
            break;
      }
      return osVer;
   }
   
   private static String getLocalIp() {
      try {  
         Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
         if (en != null) {
            // Returns the first non-loopback address of any interface, which may be IPv4 or IPv6
            // depending on enumeration order; returns null if there is none or the lookup throws.
            for (; en.hasMoreElements();) {  
                 NetworkInterface intf = en.nextElement();  
                 for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {  
                     InetAddress inetAddress = enumIpAddr.nextElement();
                     if (inetAddress != null && !inetAddress.isLoopbackAddress()) {  
                         return inetAddress.getHostAddress();
                     }  
                 }  
            }  
         }
      } catch (Exception ex) { 
    	  ex.printStackTrace();
      }  
      return null;
   }
   
   private static String getModel()
   {
      return android.os.Build.MODEL;

   }
   
   /* 
    * Return String SDK 
    */
   private static String getSdkIntString()
   {
      int sdk = android.os.Build.VERSION.SDK_INT;
      return String.valueOf(sdk);
   }
   
   private JSONObject buildBaseRecord()
   {
      // Device and session fields shared by every batch; firstEventAccount and mobile are left out
      // when empty, while xmid, clientId and mac are written as they are.
      JSONObject jEvent = new JSONObject();

      try
      {
         jEvent.put(KEY_PROTOCOL_VERSION, PROTOCOL_VERSION);
         jEvent.put(KEY_XMID, xmid);
         if (!TextUtils.isEmpty(firstEventAccount))
         {
            jEvent.put(KEY_FIRST_EVENT_ACCOUNT, firstEventAccount);
         }
         jEvent.put(KEY_CLIENT, getModel());
         jEvent.put(KEY_VER, getSdkIntString());
         jEvent.put(KEY_CLIENT_ID, clientId);
         jEvent.put(KEY_MAC, mac);
         if (!TextUtils.isEmpty(mobile))
         {
            jEvent.put(KEY_MOBILE, mobile);
         }
         jEvent.put(KEY_OS, "androidpad");
         jEvent.put(KEY_OS_VER, getOsVersion());
         jEvent.put(KEY_PRODUCT_VER, productVersion);
         jEvent.put(KEY_SCR_RES, screenResolution);
         // Stamped when the base record is built, which for uploads is flush time.
         jEvent.put(KEY_REPORT_TIME, currentTime());
         jEvent.put(KEY_PRODUCT, product);

      } catch (JSONException e)
      {
         e.printStackTrace();
      }
      
      return jEvent;
   }
   
   private void uploadRecords()
   {
     if(!initialized)
     {
       return;
     }
     LinkedList<String> toSend = new LinkedList<String>();
     JSONObject jBase = buildBaseRecord();
     
       int cacheNum;
       // get cache records.
       synchronized (lock)
       {
          // Pending is drained and cacheSize reset under the lock, and the list, which may be
          // empty, is handed over outside it.
          cacheNum = pending.size();
          if (cacheNum > 0)
          {
             toSend.addAll(pending);
             pending.clear();
             cacheSize = 0;
          }
       }
       
      StatTransaction.addEvents(packageName, jBase, toSend);
   }
   
   @Override
   public void onSuccess(int resultCode, int taskid, int retCode, Object responseData)
   {
      // Success and failure both end the in-flight state, so a failed batch does not block later
      // flushes.
      onRequestFinished();
   }

   @Override
   public void onFailure(int resultCode, int taskid, int retCode, Object responseData)
   {
      onRequestFinished();      
   }

}
