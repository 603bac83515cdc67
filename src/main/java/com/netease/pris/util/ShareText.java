/*
 * Builds share and forward texts by calling ShareTextFormatter.format with a share type and three
 * positional slots. Each method only picks the type and places its arguments in slots, leaving the
 * rest null, so the wording comes from the formatter. Parameter order does not match slot order:
 * every three-argument method passes (second, third, first), and several two-argument methods put
 * first in the last slot.
 */
package com.netease.pris.util;

import com.netease.activity.util.ShareTextFormatter;
import com.netease.activity.util.ShareTextType;

/**
 * @Desription: 分享的文本
 * @File: ShareText.java
 */
public class ShareText {
    /**
     * The single text goes into slot one, as in the other one-argument methods except the
     * whole-book and single-source ones.
     */
    public static String getWeiboShareText(String text) {
        return ShareTextFormatter.format(ShareTextType.GET_WEIBO_SHARE_TEXT,
                text, null, null);
    }

    /**
     * first fills slot one and second fills slot three, leaving slot two null.
     */
    public static String getCoverImageShareText(String first, String second) {
        return ShareTextFormatter
                .format(ShareTextType.GET_COVER_IMAGE_SHARE_TEXT, first,
                        null, second);
    }

    /**
     * Rotated order: for (a, b, c) the formatter receives (b, c, a).
     */
    public static String getArticleTextSelForwardText(String first, String second, String third) {
        return ShareTextFormatter.format(
                ShareTextType.GET_ARITICAL_TEXT_SEL_FORWARD_TEXT,
                second, third, first);
    }

    public static String getCustomizeArticleShareText(String text) {
        return ShareTextFormatter.format(
                ShareTextType.GET_COMSTOMIZE_ARITICAL_SHARE_TEXT, text,
                null, null);
    }

    public static String getWholeArticleShareText(String first, String second) {
        return ShareTextFormatter.format(
                ShareTextType.GET_WHOLE_ARITICAL_SHARE_TEXT, first,
                second, null);
    }

    public static String getArticleCommentShareText(String first, String second, String third) {
        return ShareTextFormatter.format(
                ShareTextType.GET_ARITICAL_COMMENT__SHARE_TEXT,
                second, third, first);
    }

    /**
     * The text goes into slot two, with slots one and three null.
     */
    public static String getWholeBookShareText(String text) {
        return ShareTextFormatter.format(
                ShareTextType.GET_WHOLE_BOOK_SHARE_TEXT, null, text,
                null);
    }

    public static String getArticleImageForwardText(String first, String second) {
        return ShareTextFormatter.format(
                ShareTextType.GET_ARITICAL_IMAGE_FORWARD_TEXT, first,
                second, null);
    }

    public static String getWonderfulBookCommentSelShareText(String first, String second, String third) {
        return ShareTextFormatter.format(
                ShareTextType.GET_WONDERFUL_BOOK_COMMENT_SEL_SHARE_TEXT,
                second, third, first);
    }

    public static String getFavoriteWholeArticleShareText(String text) {
        return ShareTextFormatter.format(
                ShareTextType.GET_FAVORITE_WHOLE_ARITICAL_SHARE_TEXT,
                text, null, null);
    }

    /**
     * first goes to slot three and second to slot two; slot one stays null.
     */
    public static String getBookBodySelShareText(String first, String second) {
        return ShareTextFormatter.format(
                ShareTextType.GET_BOOK_BODY_SEL_SHARE_TEXT, null,
                second, first);
    }

    public static String getFavoriteArticleImageForwardText(String text) {
        return ShareTextFormatter.format(
                ShareTextType.GET_FAVORITE_ARITICAL_IMAGE_FWD_TEXT,
                text, null, null);
    }

    /**
     * Unlike the selection variant, the arguments pass straight through as slots one and two.
     */
    public static String getWonderfulBookCommentShareText(String first, String second) {
        return ShareTextFormatter
                .format(ShareTextType.GET_WONDERFUL_BOOK_COMMENT_SHARE_TEXT,
                        first, second, null);
    }

    public static String getFavoriteWeiboNotableShareForwardText(String text) {
        return ShareTextFormatter
                .format(ShareTextType.GET_FAVORITE_WIBO_NOTABLE_SHARE_FWD_TEXT,
                        text, null, null);
    }

    /**
     * second fills slot one and first fills slot three, with the middle slot null; the favorite
     * comment text below uses the same layout.
     */
    public static String getFavoriteArticleBodySelForwardText(String first, String second) {
        return ShareTextFormatter.format(
                ShareTextType.GET_FAVORITE_ARITICAL_BODY_SEL_FWD_TEXT,
                second, null, first);
    }

    /**
     * Same layout as the whole-book text: slot two only.
     */
    public static String getSingleSourceShareText(String text) {
        return ShareTextFormatter.format(
                ShareTextType.GET_SHARE_SINGLE_SOURCE_SHARE_TEXT,
                null, text, null);
    }

    public static String getFavoriteArticleCommentText(String first, String second) {
        return ShareTextFormatter.format(
                ShareTextType.GET_FAVORITE_ARITICAL_COMMENT_TEXT,
                second, null, first);
    }
}
