/*
 * Three favourite states, which FavoriteInfo derives from the collected code.
 */
package com.netease.pris.atom;

public enum FavoriteState {
    /**
     * 收藏
     */
    EFavorited,
    /**
     * 取消收藏
     */
    EUnFavorite,
    /**
     * 未知
     */
    EUnknown,
}
