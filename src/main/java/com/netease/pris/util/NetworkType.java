package com.netease.pris.util;

/**
 * @Desription: 网络类型
 * @File: NetworkType.java
 */

public enum NetworkType {
    /**
     * Declaration order fixes each ordinal(); inserting a constant shifts every later one.
     */
    EWirelessNULL,//空
    EWirelessUnknow,//未知
    EWirelessWAP,//wap网络
    EWirelessNET,//net网络
    EWirelessWIFI,//wifi网络
    EWirelessWAPI// wapi网络
}
