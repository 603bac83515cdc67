/*
 * Stores app settings as strings in one named group, CONFIG_GROUP, through putValue, getValue and
 * removeValue, which each send the call to SharedPrefsStore or ResolverStore depending on
 * useAltStore. Typed accessors wrap these three: booleans, ints and longs are turned into strings
 * on write and parsed back on read, with a fallback when the text is missing or not a number.
 * Service endpoint URLs come in as a list of links and are written in one database transaction as
 * config rows marked with type -1. isServiceUrlSynced later decides whether that set is complete
 * by comparing two timestamps and counting those rows against SERVICE_NAMES. Dotted version
 * strings are compared part by part to tell whether the stored software version is older than the
 * running one.
 */
package com.netease.pris.settings;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.netease.logging.Logger;
import com.netease.pris.atom.AtomLink;
import com.netease.pris.provider.Config;
import com.netease.pris.provider.PrisDatabaseHelper;
import com.netease.pris.storage.AccountStore;
import com.netease.pris.util.AppConstants;
import com.netease.pris.transaction.RequestManager;
import com.netease.storage.ResolverStore;
import com.netease.storage.SharedPrefsStore;

import java.util.ArrayList;
import java.util.LinkedList;

public class PrisConfig
{
  private static final String KEY_STAT_URL = "stat_url";
  private static final String KEY_STAT_CONTROL = "stat_control";
  private static final String KEY_HAS_NEW_AD = "has_new_ad";
  private static final String KEY_AD_CLOSE_TIME = "ad_close_time";
  private static final String KEY_BOOK_CAPABILITY = "book_capability";
  private static final String KEY_NOTIFICATION_OPTION = "notification_option";
  /**
   * Prefix for per-directory timestamp keys; setDirectoryTime and getDirectoryTime build the same
   * "dir>" + id text inline, so id "42" is kept under "dir>42".
   */
  private static final String DIR_KEY_PREFIX = "dir>";
  public static final String KEY_USER_NAME = "user_name";
  public static final String KEY_USER_PASSWORD = "user_password";
  public static final String KEY_USER_NICK_NAME = "user_nick_name";
  public static final String KEY_USER_REMEMBER_PASSWORD = "user_remember_password";
  public static final String KEY_USER_ANONYMITY = "user_anonymity";
  public static final String KEY_SOFTWARE_VERSION = "software_version";
  public static final String KEY_FIRST_LOGIN = "first_login";
  public static final String KEY_TEXTMODE_DLG = "textmode_dlg";
  public static final String KEY_FEED_UPDATED = "feed_updated";
  public static final String KEY_SERVICE_URL_UPDATED = "service_url_updated";
  public static final String KEY_START_UP_TIME = "start_up_time";
  public static final String KEY_APP_MID = "app_mid";

  public static final String KEY_LAST_MSG_ID = "last_msg_id";

  public static final String KEY_BANNER_VERTICAL_HEIGHT = "banner_vertial_height";
  public static final String KEY_BANNER_HORIZONTAL_HEIGHT = "banner_horizontal_height";

  public static final String KEY_FIRST_ENTER_BOOKSTORE = "first_enter_bookstore";

  private static final int INVALID_VALUE = -1;

  private static final String KEY_LAST_NOTIFICATION = "last_notification";

  private static final String KEY_ANONYMOUS_FAVORITE_COUNT = "anonyumous_favorite_count";

  private static final String KEY_ANONYMOUS_SUBSCRIBE_COUNT = "anonyumous_subscribe_count";

  private static final String KEY_LAST_PRIS_MESSAGE_UPDATED = "last_pris_message_updated";

  private static final String KEY_LAST_PRIS_SOURCE_UPDATED = "last_pris_source_updated";

  private static final String KEY_LAST_OFFLINE_CACHE_NOTIFY_SIZE = "last_offline_cache_notify_size";

  /**
   * Chooses the backend for putValue, getValue and removeValue: true uses SharedPrefsStore, false
   * (the initial value) uses ResolverStore. After a switch, reads go to the other store, which
   * need not hold values written before the switch.
   */
  static boolean useAltStore = false;

  /**
   * Passed with every key to both stores and bound as group_name for service URL rows; since it is
   * a mutable public static, changing it redirects all later reads and writes to another group.
   */
  public static String CONFIG_GROUP = "con_user";

  /**
   * In-memory copy of the "book_capability" key; null means it has not been loaded yet. It is
   * separate from the "pris_bookCapability" key that getBookCapability and setBookCapability use.
   */
  private static String cachedBookCapability = null;

  // Service URL keys that must all be stored before the service URLs count as loaded
  static final ArrayList SERVICE_NAMES = new ArrayList();

  /**
   * Passing null as the default means a key that was never written comes back as null, as it does
   * for the other plain string getters below.
   */
  public static String getSubRecommend()
  {
    return getValue("pris_subRecommend", null);
  }

  public static void setFavoriteGet(String val)
  {
    putValue("pris_favoriteGet", val);
  }

  public static String getSubGet()
  {
    return getValue("pris_subGet", null);
  }

  public static void setStatisticsReport(String val)
  {
    putValue("pris_statisticsReport", val);
  }

  public static String getSubAdd()
  {
    return getValue("pris_subAdd", null);
  }

  public static void setSaveSubSequence(String val)
  {
    putValue("pris_SaveSubSequence", val);
  }

  public static String getSubDel()
  {
    return getValue("pris_subDel", null);
  }

  public static void setFont(String val)
  {
    putValue("pris_font", val);
  }

  public static String getSubSummary()
  {
    return getValue("pris_subGetSummary", null);
  }

  public static void setSearchEngine(String val)
  {
    putValue("pris_searchEngine", val);
  }

  public static String getSubRefresh()
  {
    return getValue("pris_subRefresh", null);
  }

  public static void setErrReport(String val)
  {
    putValue("pris_errReport", val);
  }

  public static String getIllegalReport()
  {
    return getValue("pris_illegalReport", null);
  }

  public static void setYoudaoReaderAuth(String val)
  {
    putValue("pris_youdaoReaderAuth", val);
  }

  public static String getInfoGet()
  {
    return getValue("pris_infoGet", null);
  }

  public static void setAddBookToCart(String val)
  {
    putValue("pris_addBookToCart", val);
  }

  public static String getFavoriteAdd()
  {
    return getValue("pris_favoriteAdd", null);
  }

  public static void setBook(String val)
  {
    putValue("pris_book", val);
  }

  public static String getFavoriteDel()
  {
    return getValue("pris_favoriteDel", null);
  }

  /**
   * Writes "pris_bookCapability", a different key from the "book_capability" that
   * setCachedBookCapability writes, so the two pairs of accessors never see each other's values.
   */
  public static void setBookCapability(String val)
  {
    putValue("pris_bookCapability", val);
  }

  public static String getFavoriteGet()
  {
    return getValue("pris_favoriteGet", null);
  }

  public static void setAppMid(String val)
  {
    putValue("app_mid", val);
  }

  public static String getStatisticsReport()
  {
    return getValue("pris_statisticsReport", null);
  }

  /**
   * Deletes the key only from the store useAltStore currently selects; the other store keeps its
   * copy.
   */
  public static void removeValue(String key)
  {
    if (useAltStore)
      SharedPrefsStore.getInstance().remove(CONFIG_GROUP, key);
    else
      ResolverStore.getInstance().deleteValue(CONFIG_GROUP, key);
  }

  public static String getSaveSubSequence()
  {
    return getValue("pris_SaveSubSequence", null);
  }

  public static String getFont()
  {
    return getValue("pris_font", null);
  }

  public static String getSearchEngine()
  {
    return getValue("pris_searchEngine", null);
  }

  public static String getErrReport()
  {
    return getValue("pris_errReport", null);
  }

  public static String getYoudaoReaderAuth()
  {
    return getValue("pris_youdaoReaderAuth", null);
  }

  public static String getAddBookToCart()
  {
    return getValue("pris_addBookToCart", null);
  }

  public static String getBook()
  {
    return getValue("pris_book", null);
  }

  public static String getBookCapability()
  {
    return getValue("pris_bookCapability", null);
  }

  public static String getSnsSync()
  {
    return getValue("pris_snsSync", null);
  }

  public static String getSubNodeList()
  {
    return getValue("pris_subNodeList", null);
  }

  /**
   * A missing value reaches Long.parseLong as null, which throws NumberFormatException; the empty
   * catch turns that, and any non-numeric text, into 0.
   */
  public static long getServiceUrlUpdated()
  {
    String val = getValue("service_url_updated", null);
    long result = 0L;
    try {
      result = Long.parseLong(val);
    }
    catch (Exception e)
    {
    }
    return result;
  }

  public static String getAppMid()
  {
    return getValue("app_mid", null);
  }

  /**
   * Same parsing rule as getServiceUrlUpdated: unset or unreadable gives 0, so an unset start-up
   * time is never later than a stored update time.
   */
  public static long getStartUpTime()
  {
    String val = getValue("start_up_time", null);
    long result = 0L;
    try {
      result = Long.parseLong(val);
    }
    catch (Exception e)
    {
    }
    return result;
  }

  /**
   * Returns true at once when the last URL update is later than the recorded start-up time.
   * Otherwise it counts config rows with type -1 and returns true only when that count is at least
   * SERVICE_NAMES.size(), which is 26. Example: with both timestamps unset (both 0), 25 such rows
   * give false and 26 give true.
   */
  public static boolean isServiceUrlSynced()
  {
    boolean r = true;
    long beg = System.currentTimeMillis();
    try {
      long update = getServiceUrlUpdated();
      long startup = getStartUpTime();
      // The comparison is strict, so equal timestamps, including both read as 0, fall through to
      // the row count.
      if (update > startup) {
        return true;
      }

      String[] CONTENT_PROJECTION = { "count(*)" };
      // The query runs through the content resolver of RequestManager's context against
      // Config.CONTENT_URI; the text passed as the selection carries the type = -1 condition that
      // matches rows written by insertServiceUrl.
      Cursor c = RequestManager.getInstance().getContext()
        .getContentResolver().query(Config.CONTENT_URI, CONTENT_PROJECTION, " select count(*) from config where type = -1", null, null);

      // A null cursor, or one with no first row, counts as not synced.
      if ((c == null) || (!c.moveToFirst())) {
        r = false;
      }
      else {
        try {
          // Because the test is <=, more rows than names still pass; a missing column or read
          // error lands in the catch and gives false.
          r = SERVICE_NAMES.size() <= c.getLong(c.getColumnIndex("count(*)"));
        }
        catch (Exception e) {
          e.printStackTrace();
          r = false;
        }
      }

      // The cursor is closed only on the query path; the early return at 286 never opens one. The
      // finally below still logs the elapsed time in debug builds on both paths.
      if (c != null)
        c.close();
    }
    finally {
      if (AppConstants.DEBUG) {
        Logger.e("PRISConfig", "IsLoadServiceUrl time is:" + (System.currentTimeMillis() - beg));
      }
    }
    return r;
  }

  /**
   * The first call loads "book_capability" with "" as the default and keeps the result, so later
   * calls skip the store. A value written later with putValue under that key is not seen here
   * until setCachedBookCapability replaces the field.
   */
  public static String getCachedBookCapability()
  {
    if (cachedBookCapability == null) {
      cachedBookCapability = getValue("book_capability", "");
    }
    return cachedBookCapability;
  }

  public static void setStatControl(int control)
  {
    putValue("stat_control", String.valueOf(control));
  }

  public static void setAdCloseTime(long mills) {
    putValue("ad_close_time", String.valueOf(mills));
  }

  /**
   * Writes each link as one config row inside a single transaction, reusing one compiled INSERT OR
   * REPLACE statement through insertServiceUrl. Returns without opening the database when context
   * is null or the list has no elements.
   */
  public static void saveServiceUrls(Context context, LinkedList links)
  {
    if (context == null) {
      return;
    }
    if (links.size() <= 0) {
      return;
    }
    long beg = System.currentTimeMillis();
    SQLiteDatabase database = PrisDatabaseHelper.getInstance(context).getWritableDatabase();
    SQLiteStatement insertStatement = null;
    database.beginTransaction();
    try {
      int size = links.size();
      StringBuilder sbfSQL = new StringBuilder();
      sbfSQL.append(" INSERT OR REPLACE INTO ");
      sbfSQL.append("config");
      sbfSQL.append("(");
      sbfSQL.append("group_name");
      sbfSQL.append(",");

      sbfSQL.append("name");
      sbfSQL.append(",");
      sbfSQL.append("value");
      sbfSQL.append(",");
      sbfSQL.append("type");
      sbfSQL.append(")");
      sbfSQL.append(" VALUES ");
      // Four placeholders, bound by insertServiceUrl in this order: group_name, name, value, type.
      sbfSQL.append("(?,?,?,?);");

      insertStatement = database.compileStatement(sbfSQL.toString());

      for (int i = 0; i < size; i++) {
        AtomLink link = (AtomLink)links.get(i);
        insertServiceUrl(database, link, insertStatement);
      }

      // Reached only if nothing escapes the loop. insertServiceUrl catches its own errors, so a
      // link that fails to insert is skipped and the remaining rows are still committed.
      database.setTransactionSuccessful();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    // Called outside the try so it runs on both paths. Under Android's SQLite rules, if
    // setTransactionSuccessful was not reached, every row written in this call is rolled back.
    database.endTransaction();

    // The statement is closed only after the transaction has ended; it may be null if
    // compileStatement threw.
    if (insertStatement != null)
      insertStatement.close();
    if (AppConstants.DEBUG)
      Logger.e("PRISConfig", "save Service URL time is: " + (System.currentTimeMillis() - beg));
  }

  public static void setFirstEnterBookstore(Context context, boolean first)
  {
    putValue("first_enter_bookstore", Boolean.toString(first));
  }

  /**
   * Binds one link as group CONFIG_GROUP, name = rel, value = href, type = -1, and executes the
   * shared statement; a null rel or href is bound as SQL NULL. A null database, link or statement
   * returns silently, and any execute error is printed and swallowed so the caller's transaction
   * continues. Every position is bound on each call, so no value from the previous link is left on
   * the reused statement.
   */
  public static void insertServiceUrl(SQLiteDatabase db, AtomLink val, SQLiteStatement insertStatement)
  {
    if (db == null) {
      return;
    }
    if (val == null) {
      return;
    }
    if (insertStatement == null) {
      return;
    }
    try {
      insertStatement.bindString(1, CONFIG_GROUP);
      if (val.getRel() != null) {
        insertStatement.bindString(2, val.getRel());
      }
      else {
        insertStatement.bindNull(2);
      }
      if (val.getHref() != null)
        insertStatement.bindString(3, val.getHref());
      else {
        insertStatement.bindNull(3);
      }

      // type -1 marks service URL rows
      insertStatement.bindLong(4, -1L);

      insertStatement.execute();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static void setCachedBookCapability(String val)
  {
    cachedBookCapability = val;
    putValue("book_capability", val);
  }

  /**
   * Stores millis as decimal text under "dir>" + id; a null id gives the key "dir>null".
   */
  public static void setDirectoryTime(String id, long millis)
  {
    String key = new StringBuilder().append("dir>").append(id).toString();
    putValue(key, String.valueOf(millis));
  }

  /**
   * The value goes to exactly one store, chosen by useAltStore at the moment of the call.
   */
  public static void putValue(String key, String value)
  {
    if (useAltStore) {
      SharedPrefsStore.getInstance().putString(CONFIG_GROUP, key, value);
    }
    else
      ResolverStore.getInstance().saveValue(CONFIG_GROUP, key, value);
  }

  public static void setTextmodeDlg(boolean first) {
    putValue("textmode_dlg", Boolean.toString(first));
  }
  /**
   * An unset key defaults to "true". Boolean.parseBoolean accepts only "true", ignoring case, so
   * any other stored text reads as false.
   */
  public static boolean isFirstEnterBookstore(Context context) {
    return Boolean.parseBoolean(getValue("first_enter_bookstore", Boolean.toString(true)));
  }

  public static boolean isNotificationOption()
  {
    return Boolean.parseBoolean(getValue("notification_option", Boolean.toString(true)));
  }

  /**
   * Unset reads as "0"; unparsable text is printed and also gives 0.
   */
  public static int getBannerVerticalHeight()
  {
    String val = getValue("banner_vertial_height", "0");
    int r = 0;
    try {
      r = Integer.parseInt(val);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return r;
  }

  public static int getBannerHorizontalHeight()
  {
    String val = getValue("banner_horizontal_height", "0");
    int r = 0;
    try {
      r = Integer.parseInt(val);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return r;
  }

  /**
   * The default is returned only when the selected store has nothing for the key.
   */
  public static String getValue(String key, String defVal) {
    if (useAltStore) {
      return SharedPrefsStore.getInstance().getString(CONFIG_GROUP, key, defVal);
    }

    return ResolverStore.getInstance().loadValue(CONFIG_GROUP, key, defVal);
  }

  public static void setAnonymousFavoriteCount(int count)
  {
    putValue("anonyumous_favorite_count", String.valueOf(count));
  }

  public static void setLastPrisSourceUpdated(long updated)
  {
    putValue("last_pris_source_updated", String.valueOf(updated));
  }
  public static void setLastNotification(String message) {
    putValue("last_notification", message);
  }
  /**
   * Stores "1" for true and something else for false; hasNewAd tests for exactly "1", so false and
   * unset both read as false.
   */
  public static void setHasNewAd(boolean ad) {
    putValue("has_new_ad", ad ? "1" : "");
  }
  public static boolean isTextmodeDlg() {
    return Boolean.parseBoolean(getValue("textmode_dlg", Boolean.toString(true)));
  }

  /**
   * Unset gives 0 through the "0" default; unparsable text is printed and gives 0.
   */
  public static int getStatControl()
  {
    String strVal = getValue("stat_control", "0");

    int val = 0;
    try {
      val = Integer.parseInt(strVal);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return val;
  }

  /**
   * The caller's default is returned when the key is unset or its text is not an int.
   * getAnonymousFavoriteCount below uses 0 in those cases instead.
   */
  public static int getAnonymousFavoriteCountOrDefault(int defaultCount) {
    int count = defaultCount;
    String countStr = getValue("anonyumous_favorite_count", null);
    if (countStr != null) {
      try {
        count = Integer.parseInt(countStr);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return count;
  }

  public static void setLastOfflineCacheNotifySize(long size)
  {
    putValue("last_offline_cache_notify_size", String.valueOf(size));
  }
  public static void setLastPrisMessageUpdated(String lastPrisMessageUpdated) {
    putValue("last_pris_message_updated", lastPrisMessageUpdated);
  }
  public static void setUserRememberPassword(boolean rememberPassword) {
    putValue("user_remember_password", Boolean.toString(rememberPassword));
  }
  /**
   * Only NumberFormatException is caught here; unset or unparsable text gives the caller's
   * default.
   */
  public static long getLastOfflineCacheNotifySizeOrDefault(long defaultSize) {
    long size = defaultSize;
    String sizeStr = getValue("last_offline_cache_notify_size", null);
    if (sizeStr != null) {
      try {
        size = Long.parseLong(sizeStr);
      }
      catch (NumberFormatException e) {
        e.printStackTrace();
      }
    }
    return size;
  }

  /**
   * Returns -1 when no time was stored for this id or the stored text is not a long; the key is
   * built exactly as in setDirectoryTime.
   */
  public static long getDirectoryTime(String id)
  {
    long time = -1L;
    String key = new StringBuilder().append("dir>").append(id).toString();
    String timeStr = getValue(key, null);
    if (timeStr != null) {
      try {
        time = Long.parseLong(timeStr);
      }
      catch (NumberFormatException e) {
        e.printStackTrace();
      }
    }
    return time;
  }

  public static void setAnonymousSubscribeCount(int count)
  {
    putValue("anonyumous_subscribe_count", String.valueOf(count));
  }
  public static void setUserAnonymity(boolean anonymous) {
    putValue("user_anonymity", Boolean.toString(anonymous));
  }
  public static boolean hasNewAd() {
    String strHasNewAd = getValue("has_new_ad", null);
    return "1".equals(strHasNewAd);
  }

  public static int getAnonymousSubscribeCountOrDefault(int defaultCount) {
    int count = defaultCount;
    String countStr = getValue("anonyumous_subscribe_count", null);
    if (countStr != null) {
      try {
        count = Integer.parseInt(countStr);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return count;
  }
  /**
   * Unset reads as "-1", so -1 means the ad was never closed or the stored value could not be
   * parsed.
   */
  public static long getAdCloseTime() {
    long mills = -1L;
    try {
      mills = Long.parseLong(getValue("ad_close_time", "-1"));
    }
    catch (NumberFormatException e) {
      e.printStackTrace();
    }
    return mills;
  }

  public static void setServiceUrlUpdated(long utcTime)
  {
    putValue("service_url_updated", Long.toString(utcTime));
  }
  public static void setStatUrl(String url) {
    putValue("stat_url", url);
  }
  public static void setFirstLogin(boolean login) {
    putValue("first_login", Boolean.toString(login));
  }

  /**
   * Read from AccountStore, not from the KEY_USER_NAME key in this group that resetUserConfig
   * removes. The same holds for getUserNickName and getUserPassword.
   */
  public static String getUserName()
  {
    return AccountStore.getCurrentName();
  }

  public static void setBannerVerticalHeight(int height)
  {
    putValue("banner_vertial_height", String.valueOf(height));
  }

  public static void setStartUpTime(long utcTime)
  {
    putValue("start_up_time", Long.toString(utcTime));
  }

  public static void setNotificationOption(boolean option)
  {
    putValue("notification_option", Boolean.toString(option));
  }

  /**
   * Compares the stored version with the current one part by part as numbers ("1.9" is before
   * "1.10"). A missing stored version always counts as outdated.
   */
  public static boolean isSoftwareVersionOutdated(String currentVersion) {
    String cachedVertionNum = getValue("software_version", null);
    // Example: stored "2.3" and current "2.3.1" compare part by part; 2 equals 2, 3 equals 3, then
    // the missing third part reads as 0, which is below 1, so the stored version is outdated.
    return (cachedVertionNum == null) || (compareVersions(cachedVertionNum, currentVersion) < 0);
  }

  /**
   * Compares dotted versions part by part, numerically where both parts are numbers, otherwise
   * as text ignoring case; a missing part counts as 0.
   */
  public static int compareVersions(String a, String b) {
    // Each string is trimmed and split on a literal dot, so a null argument throws and "1.2 "
    // matches "1.2".
    String[] pa = a.trim().split("\\.");
    String[] pb = b.trim().split("\\.");
    // The loop runs over the longer array with the missing parts filled in as "0", so "1.0"
    // compares equal to "1".
    for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
      String x = i < pa.length ? pa[i] : "0";
      String y = i < pb.length ? pb[i] : "0";
      int c;
      try {
        // If either part is not a number, that part falls back to text comparison. Example: "10"
        // against "9a" compares '1' with '9' and comes out negative, even though 10 > 9. Only the
        // sign of the result matters to callers.
        c = Long.compare(Long.parseLong(x), Long.parseLong(y));
      } catch (NumberFormatException e) {
        c = x.compareToIgnoreCase(y);
      }
      if (c != 0)
        return c;
    }
    return 0;
  }

  public static String getUserNickName()
  {
    return AccountStore.getCurrentNickname();
  }

  /** Forgets the signed-in user's stored values, on logout. */
  public static void resetUserConfig() {
    // Removes only from the store useAltStore currently selects; the account values returned by
    // getUserName, getUserNickName and getUserPassword come from AccountStore and are not touched.
    removeValue(KEY_USER_NAME);
    removeValue(KEY_USER_PASSWORD);
    removeValue(KEY_USER_NICK_NAME);
    removeValue(KEY_USER_REMEMBER_PASSWORD);
    removeValue(KEY_USER_ANONYMITY);
  }

  public static void setSoftwareVersion(String value) {
    putValue("software_version", value);
  }

  public static void setBannerHorizontalHeight(int height)
  {
    putValue("banner_horizontal_height", String.valueOf(height));
  }

  public static String getUserPassword()
  {
    return AccountStore.getCurrentPassword();
  }

  /**
   * Writes raw text under the same key as setUserAnonymity. isUserAnonymity reads anything other
   * than "true" (ignoring case) as false, while getUserAnonymity returns the text unchanged.
   */
  public static void setUserAnonymityValue(String firstEnter) {
    putValue("user_anonymity", firstEnter);
  }
  public static void setPrisLogin(String val) {
    putValue("pris_login", val);
  }
  /**
   * An unset key reads as true, so remembering the password is on until it is explicitly stored as
   * false.
   */
  public static boolean isUserRememberPassword() {
    return Boolean.parseBoolean(getValue("user_remember_password", Boolean.toString(true)));
  }
  public static String getLastNotification() {
    return getValue("last_notification", null);
  }
  public static void setPrisCoverImage(String val) {
    putValue("pris_coverImage", val);
  }
  public static String getLastPrisMessageUpdated() {
    return getValue("last_pris_message_updated", null);
  }
  public static void setPrisShortUrl(String val) {
    putValue("pris_shortUrl", val);
  }
  /**
   * Unset or unparsable text gives 0.
   */
  public static long getLastPrisSourceUpdated() {
    String lastPrisSourceUpdated = getValue("last_pris_source_updated", "0");
    long updated = 0L;
    try {
      updated = Long.parseLong(lastPrisSourceUpdated);
    }
    catch (NumberFormatException e)
    {
    }
    return updated;
  }

  public static void setPrisUserGet(String val) {
    putValue("pris_userGet", val);
  }
  public static String getStatUrl() {
    return getValue("stat_url", null);
  }

  public static void setPrisUserModifyInfo(String val) {
    putValue("pris_userModifyInfo", val);
  }
  public static void setPrisUserModifyIcon(String val) {
    putValue("pris_userModifyIcon", val);
  }
  public static boolean isUserAnonymity() {
    return Boolean.parseBoolean(getValue("user_anonymity", Boolean.toString(true)));
  }
  public static void setPrisUserModifyPassword(String val) {
    putValue("pris_userModifyPassword", val);
  }
  public static boolean isFirstLogin() {
    return Boolean.parseBoolean(getValue("first_login", Boolean.toString(true)));
  }
  /**
   * Unlike getAnonymousFavoriteCountOrDefault, an unset or unparsable value gives 0 here;
   * getAnonymousSubscribeCount below follows the same rule.
   */
  public static int getAnonymousFavoriteCount() {
    String countStr = getValue("anonyumous_favorite_count", null);
    if (countStr != null) {
      try {
        return Integer.parseInt(countStr);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return 0;
  }
  public static void setPrisSubList(String val) {
    putValue("pris_subList", val);
  }
  public static int getAnonymousSubscribeCount() {
    String countStr = getValue("anonyumous_subscribe_count", null);
    if (countStr != null) {
      try {
        return Integer.parseInt(countStr);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return 0;
  }
  public static void setPrisSubRecommend(String val) {
    putValue("pris_subRecommend", val);
  }
  public static String getUserAnonymity() {
    return getValue("user_anonymity", null);
  }
  public static void setPrisSubGet(String val) {
    putValue("pris_subGet", val);
  }
  public static String getPrisLogin() {
    return getValue("pris_login", null);
  }
  public static void setPrisSubAdd(String val) {
    putValue("pris_subAdd", val);
  }
  public static String getPrisCoverImage() {
    return getValue("pris_coverImage", null);
  }
  public static void setPrisSubDel(String val) {
    putValue("pris_subDel", val);
  }
  public static String getPrisShortUrl() {
    return getValue("pris_shortUrl", null);
  }
  public static void setPrisSubGetSummary(String val) {
    putValue("pris_subGetSummary", val);
  }

  public static String getPrisUserGet() {
    return getValue("pris_userGet", null);
  }
  public static void setPrisSubRefresh(String val) {
    putValue("pris_subRefresh", val);
  }
  public static String getPrisUserModifyInfo() {
    return getValue("pris_userModifyInfo", null);
  }
  public static void setPrisIllegalReport(String val) {
    putValue("pris_illegalReport", val);
  }
  public static String getPrisUserModifyIcon() {
    return getValue("pris_userModifyIcon", null);
  }
  public static void setPrisInfoGet(String val) {
    putValue("pris_infoGet", val);
  }
  public static String getPrisUserModifyPassword() {
    return getValue("pris_userModifyPassword", null);
  }
  public static void setPrisFavoriteAdd(String val) {
    putValue("pris_favoriteAdd", val);
  }
  public static String getPrisSubList() {
    return getValue("pris_subList", null);
  }
  public static void setPrisFavoriteDel(String val) {
    putValue("pris_favoriteDel", val);
  }

  /**
   * Fills SERVICE_NAMES with 26 keys when the class loads. isServiceUrlSynced compares the number
   * of type -1 rows against this size, so adding or removing a name here changes how many rows
   * must exist. Some pris_ keys with accessors above, such as "pris_book", "pris_bookCapability"
   * and "pris_addBookToCart", are not in this list.
   */
  static
  {
    SERVICE_NAMES.add("pris_statisticsReport");
    SERVICE_NAMES.add("pris_favoriteGet");
    SERVICE_NAMES.add("pris_favoriteDel");
    SERVICE_NAMES.add("pris_favoriteAdd");
    SERVICE_NAMES.add("pris_illegalReport");

    SERVICE_NAMES.add("pris_subRefresh");
    SERVICE_NAMES.add("pris_subGetSummary");
    SERVICE_NAMES.add("pris_subDel");
    SERVICE_NAMES.add("pris_subAdd");
    SERVICE_NAMES.add("pris_subGet");
    SERVICE_NAMES.add("pris_subRecommend");

    SERVICE_NAMES.add("pris_subList");
    SERVICE_NAMES.add("pris_userModifyPassword");
    SERVICE_NAMES.add("pris_userModifyIcon");
    SERVICE_NAMES.add("pris_userModifyInfo");
    SERVICE_NAMES.add("pris_userGet");
    SERVICE_NAMES.add("pris_coverImage");
    SERVICE_NAMES.add("pris_login");
    SERVICE_NAMES.add("pris_infoGet");

    SERVICE_NAMES.add("pris_SaveSubSequence");
    SERVICE_NAMES.add("pris_font");
    SERVICE_NAMES.add("pris_searchEngine");
    SERVICE_NAMES.add("pris_errReport");
    SERVICE_NAMES.add("pris_shortUrl");
    SERVICE_NAMES.add("pris_youdaoReaderAuth");
    SERVICE_NAMES.add("pris_subNodeList");
  }
}
