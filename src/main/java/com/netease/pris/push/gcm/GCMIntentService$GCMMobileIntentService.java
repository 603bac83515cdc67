package com.netease.pris.push.gcm;

/**
 * 非共享代码，用以处理移动版
 *
 */
public class GCMIntentService$GCMMobileIntentService extends GCMIntentService {
}
