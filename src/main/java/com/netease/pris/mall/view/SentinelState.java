/*
 * Plain enum with the two constants UNSET and ZERO.
 */
package com.netease.pris.mall.view;

public enum SentinelState {
    UNSET, ZERO
}
