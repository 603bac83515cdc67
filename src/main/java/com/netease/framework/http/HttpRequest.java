package com.netease.framework.http;

import android.net.Uri;

import com.netease.pris.util.Codec;
import com.netease.pris.util.Utils;
import com.netease.stats.StatsListener;
import com.netease.util.QueueItem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

/**
 * 网络请求对象 封装http请求
 */
public class HttpRequest implements QueueItem {
	private static final int FLAG_DONE = 1;
	private static final int FLAG_ASYNC = 1 << 1;
	private static final int FLAG_GZIP = 1 << 2;
	private static final int FLAG_RETRYABLE = 1 << 3;
	private static final int FLAG_CACHE_ENABLED = 1 << 4;
	private static final int FLAG_SAVE_TO_CACHE = 1 << 5;
	private static final int FLAG_STREAM_TO_CACHE = 1 << 6;
	private static final int FLAG_OFFLINE_CACHE = 1 << 7;

	public static final int MODE_READ = 0x01;
	public static final int MODE_WRITE = 2;
	public static final int MODE_APPEND = 4;
	public static final int MODE_UPDATE = 2;

	private static int requestCounter = 0;
	String signature;
	int flags;
	int requestId;
	int retryCount;
	int attempts;
	int group;
	HttpMethod method;
	String resolvedUrl;
	String url;
	int priority;
	String suffix;
	int state;
	StatsListener progressCallback;
	HttpEntity entity;
	List params;
	List headers;
	String key;
	long timestamp;
	int cacheTime;
	RequestCallback callback;

	public HttpRequest(String url) {
		this(url, HttpMethod.GET);
	}

	public HttpRequest(String url, HttpMethod method) {
		if (url == null || url.length() == 0) {
			throw new IllegalArgumentException("url");
		}
		this.method = method;
		this.url = url;
		this.resolvedUrl = url;
		this.requestId = nextRequestId();
	}

	public static synchronized int nextRequestId() {
		if (requestCounter >= Short.MAX_VALUE) {
			requestCounter = 0;
		}
		return ++requestCounter;
	}

	private void setFlag(int mask, boolean value) {
		if (value) {
			flags = flags | mask;
		} else {
			flags = flags & ~mask;
		}
	}

	private boolean hasFlag(int mask) {
		return (flags & mask) != 0;
	}

	/**
	 * Whether the reply is looked up in and stored to the off-line cache.
	 * 
	 * @return true for the off-line cache, false otherwise.
	 */
	public boolean isOfflineCache() {
		return hasFlag(FLAG_OFFLINE_CACHE);
	}

	/**
	 * Whether the body is streamed straight into the cache file instead of being read into memory.
	 * 
	 * @return true if the body is streamed into the cache, false otherwise.
	 */
	public boolean isStreamToCache() {
		return hasFlag(FLAG_STREAM_TO_CACHE);
	}

	/**
	 * 获取流量进度接口
	 * 
	 * @return 流量进度接口
	 */
	public StatsListener getProgressCallback() {
		return progressCallback;
	}

	/**
	 * 根据HttpResponse生成需附加的认证头, 默认为null
	 * 
	 * @param response Http传输响应
	 * @return 返回响应为NameValuePair
	 */
	public NameValuePair parseResponse(HttpResponse response) {
		return null;
	}

	public void buildUrl() {
		if (params != null && url != null) {
			if (params.size() > 0) {
				StringBuilder sb = new StringBuilder(url);
				if (url.indexOf('?') < 0) {
					sb.append('?');
				} else {
					sb.append('&');
				}
				int size = params.size();
				for (int i = 0; i < size; i++) {
					NameValuePair param = (NameValuePair) params.get(i);
					sb.append(URLEncoder.encode(param.getName())).append('=').append(URLEncoder.encode(param.getValue())).append('&');
				}
				sb.deleteCharAt(sb.length() - 1);
				resolvedUrl = sb.toString();
			} else {
				resolvedUrl = url;
			}
		}
	}

	/**
	 * 设置流量请求进进度回调接口
	 * 
	 * @param callback 进度回调
	 */
	public void setProgressCallback(StatsListener callback) {
		this.progressCallback = callback;
	}

	/**
	 * 设置键值
	 * 
	 * @param key 键值
	 */
	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * 为请求URL添加参数
	 * 
	 * @param key
	 * @param value
	 */
	public void addParam(String key, String value) {
		if (key == null || value == null) {
			return;
		}
		if (params == null) {
			params = new LinkedList();
		}
		params.add(new BasicNameValuePair(key, value));
	}

	/**
	 * 设置http请求的数据传输对象.
	 * 
	 * @param entity
	 */
	public void setEntity(HttpEntity entity) {
		this.entity = entity;
	}

	@Override
	public boolean matches(Object object) {
		if (!isActive() || object == null || !(object instanceof HttpRequest)) {
			return false;
		}
		HttpRequest request = (HttpRequest) object;
		if (request.isActive() && priority == request.priority && isStreamToCache() == request.isStreamToCache() && getMethod() == request.getMethod()
				&& getRetryCount() == request.getRetryCount() && getUrl().equals(request.getUrl()) && getKey().equals(request.getKey())) {
			return true;
		}
		return false;
	}

	public String getUrl() {
		return resolvedUrl;
	}

	@Override
	public void setLevel(int level) {
		state = level;
	}

	/**
	 * 设置请求的后缀
	 * 
	 * @param suffix 后缀
	 */
	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	/**
	 * 向头信息添加值
	 * 
	 * @param key
	 * @param value
	 */
	public void addHeader(String key, String value) {
		if (key == null || key.length() == 0 || value == null) {
			return;
		}
		if (headers == null) {
			headers = new LinkedList();
		}
		headers.add(new BasicNameValuePair(key, value));
	}

	/**
	 * 设置该请求的缓存时间
	 * 
	 * @param cacheTime 缓存时间
	 */
	public void setCacheTime(int cacheTime) {
		this.cacheTime = cacheTime;
	}

	/**
	 * 设置该请求是否是异步的
	 * 
	 * @param async true为异步，false为同步执行
	 */
	public void setAsync(boolean async) {
		this.setFlag(FLAG_ASYNC, async);
	}

	@Override
	public boolean isActive() {
		return hasFlag(FLAG_ASYNC);
	}

	@Override
	public int getPriority() {
		return state;
	}

	/**
	 * 设置http请求重试的次数.
	 * 
	 * @param retryCount 最大重试次数
	 */
	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	/**
	 * 设置请求的是否支持缓存
	 * 
	 * @param cacheEnabled true为缓存，false为不缓存
	 */
	public void setCacheEnabled(boolean cacheEnabled) {
		setFlag(FLAG_CACHE_ENABLED, cacheEnabled);
	}

	@Override
	public int getType() {
		return group;
	}

	/**
	 * 该请求是否可重试.
	 * 
	 * @param retryable 为true为可重试
	 */
	public void setRetryable(boolean retryable) {
		setFlag(FLAG_RETRYABLE, retryable);
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	/**
	 * 该请求是否支持Gzip压缩
	 * 
	 * @param gzip true为压缩，false为不压缩
	 */
	public void setGzip(boolean gzip) {
		setFlag(FLAG_GZIP, gzip);
	}

	public void setGroup(int group) {
		this.group = group;
	}

	/**
	 * Sets whether the reply is saved to the cache
	 * 
	 * @param saveToCache true to save, false not to
	 */
	public void setSaveToCache(boolean saveToCache) {
		this.setFlag(FLAG_SAVE_TO_CACHE, saveToCache);
	}

	/**
	 * 该请求是否持久化
	 * 
	 * @return 为false 不持久化
	 */
	public boolean isPersistent() {
		return false;
	}

	public int getCacheTime() {
		return cacheTime;
	}

	/**
	 * Sets whether the reply is looked up in and stored to the off-line cache
	 * 
	 * @param offlineCache
	 */
	public void setOfflineCache(boolean offlineCache) {
		setFlag(FLAG_OFFLINE_CACHE, offlineCache);
	}

	public int getRequestId() {
		return requestId;
	}

	public void setStreamToCache(boolean streamToCache) {
		setFlag(FLAG_STREAM_TO_CACHE, streamToCache);
	}

	public int getRetryCount() {
		return retryCount;
	}

	protected List getParams() {
		return params;
	}

	protected String getKey() {
		return key != null ? key : "";
	}

	public RequestCallback getCallback() {
		return callback;
	}

	public void setCallback(RequestCallback callback) {
		this.callback = callback;
	}

	public String getHost() {
		Uri uri = Uri.parse(url);
		return uri.getHost();
	}

	/**
	 * 获取该网络请求的请求方式
	 * 
	 * @return 请求方式
	 */
	public HttpMethod getMethod() {
		return method;
	}

	public HttpEntity getEntity() {
		return entity;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void markDone() {
		setFlag(FLAG_DONE, true);
	}

	public List getHeaders() {
		return headers;
	}

	/**
	 * 获取该网络请求的后缀
	 * 
	 * @return 请求后缀
	 */
	public String getSuffix() {
		return suffix;
	}

	public boolean isDone() {
		return hasFlag(FLAG_DONE);
	}

	/**
	 * 获取该报文的签名
	 * 
	 * @return 签名
	 */
	public String getSignature() {
		if (isCacheEnabled() && signature == null) {
			String data = getUrl() + getKey();
			if (suffix != null) {
				data += suffix;
			}
			switch (getMethod()) {
			case GET:
			case HEAD:
			case OPTIONS:
				signature = Codec.md5(data);
				break;
			case DELETE:
			case POST:
			case PUT:
				try {
					ByteArrayOutputStream bout = new ByteArrayOutputStream();
					if (entity != null) {
						entity.writeTo(bout);
					}
					bout.close();
					ByteArrayInputStream bin = new ByteArrayInputStream(bout.toByteArray());
					signature = Codec.md5(data + Utils.readStreamToString(bin));
				} catch (IOException e) {
					signature = Codec.md5(data + e.hashCode());
				}
				break;
			}
		}
		return signature;
	}

	public boolean isCacheEnabled() {
		return this.hasFlag(FLAG_CACHE_ENABLED);
	}

	public boolean isRetryable() {
		return this.hasFlag(FLAG_RETRYABLE);
	}

	public boolean isGzip() {
		return this.hasFlag(FLAG_GZIP);
	}

	/**
	 * Whether the reply is saved to the cache
	 * 
	 * @see HttpRequest#setSaveToCache(boolean)
	 * 
	 * @return true if the reply is saved to the cache
	 */
	public boolean isSaveToCache() {
		return this.hasFlag(FLAG_SAVE_TO_CACHE);
	}
}
