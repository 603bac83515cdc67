package com.netease.pris.push.gcm;

/**
 * 非共享代码，用以处理HD版
 *
 */
public class GCMIntentService$GCMHDIntentService extends GCMIntentService {
}
