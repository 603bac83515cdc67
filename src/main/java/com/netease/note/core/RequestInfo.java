package com.netease.note.core;

/**
 * A third-party account record, and the message a login transaction sends its screen at each
 * step (retryCount holds the step: 2 asks for the authorize page through the callback, 5 is a
 * bound account). Types: 1 NetEase weibo, 2 QQ weibo, 3 Sina, 8 Qzone, -1 Youdao note.
 * WeiboAccountStore names the same fields name, token, secret, mainUrl, portraitUrl and pType.
 */
public class RequestInfo {
    private int type;
    private int retryCount;
    private RequestCallback callback;
    private String title;
    private String author;
    private String path;
    private String summary;
    private String url;
    private String content;
    private String digest;
    private int mode;
    private int version;
    private long timestamp;
    private long syncTime;
    private boolean dirty;
    private boolean valid = true;

    public RequestInfo(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public RequestCallback getCallback() {
        return callback;
    }

    public void setCallback(RequestCallback callback) {
        this.callback = callback;
    }

    /** The display name. */
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    /** The portrait image URL. */
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /** The profile page URL. */
    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    /** The account id at the service. */
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** The access token (the user name for type -3). */
    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /** The token secret, or the openid for Qzone (the password for type -3). */
    public String getDigest() {
        return digest;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public void setAccessToken(String token) {
        setContent(token);
    }

    public void setOpenId(String openId) {
        setDigest(openId);
    }

    public int getMode() {
        return mode;
    }

    /** The protocol version of the binding ("ver" in the account sync). */
    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public String getName() {
        return getTitle();
    }

    public void setName(String name) {
        setTitle(name);
    }

    public String getToken() {
        return getContent();
    }

    public void setToken(String token) {
        setContent(token);
    }

    public String getSecret() {
        return getDigest();
    }

    public void setSecret(String secret) {
        setDigest(secret);
    }

    public String getMainUrl() {
        return getSummary();
    }

    public void setMainUrl(String mainUrl) {
        setSummary(mainUrl);
    }

    public String getPortraitUrl() {
        return getPath();
    }

    public void setPortraitUrl(String portraitUrl) {
        setPath(portraitUrl);
    }

    public int getPType() {
        return mode;
    }

    public void setPType(int mode) {
        this.mode = mode;
    }

    public long getSyncTime() {
        return syncTime;
    }

    public void setSyncTime(long syncTime) {
        this.syncTime = syncTime;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public boolean isEnabled() {
        return isValid();
    }
}
