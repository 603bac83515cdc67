package com.netease.pris.atom;

/**
 * 订阅状态
 */
enum SubscribeStatus {
    
    /**
     * 未订阅
     */
    EUnSubscribe,
    /**
     * 已定阅
     */
    ESubscribe,
    /**
     * 未知
     */
    EUnknown,
}
