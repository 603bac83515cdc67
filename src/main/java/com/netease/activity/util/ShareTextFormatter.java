/*
 * Builds share or forward text from a ShareTextType and up to three strings. Each type picks one
 * format string resource from the application instance and passes a type-specific subset of the
 * parameters in a fixed order, so each resource's placeholders must match the order its case uses.
 * Parameters a case doesn't pass are ignored.
 */
package com.netease.activity.util;

import android.content.Context;

import com.netease.pris.hd.R;
import com.netease.pris.hd.app.PrisHDApp;

public class ShareTextFormatter {

    /**
     * Strings come from the application object, so callers don't need to supply a Context.
     */
    public static Context getAppContext(){
        return PrisHDApp.getInstance();
    }

    public static String format(ShareTextType shareTextType, String param1,
                                String param2, String param3) {

        // Nulls become empty strings first; otherwise resource formatting would write the word
        // "null" into the shared text.
        if (param1 == null) {
            param1 = "";
        }

        if (param2 == null) {
            param2 = "";
        }

        if (param3 == null) {
            param3 = "";
        }

        String shareText = null;
        // Switching on a null type throws NullPointerException before any case runs.
        switch (shareTextType) {
            // Passes param1 then param3; param2 is ignored.
            case GET_COVER_IMAGE_SHARE_TEXT: {
                shareText = getAppContext().getString(R.string.cover_image_share_text,
                        param1, param3);
            }
            break;
            // Passes param1 then param2.
            case GET_WHOLE_ARITICAL_SHARE_TEXT: {
                shareText = getAppContext().getString(
                        R.string.whole_article_share_text_format, param1, param2);
            }
            break;
            case GET_WEIBO_SHARE_TEXT: {
                shareText = getAppContext().getString(
                        R.string.weibo_notable_share_text_format, param1);
            }
            break;
            case GET_COMSTOMIZE_ARITICAL_SHARE_TEXT: {
                shareText = getAppContext().getString(
                        R.string.customize_source_share_text_format, param1);
            }
            break;
            // The third parameter goes first, then param1 and param2. The comment, book-selection
            // and favourite selection and comment cases also lead with param3.
            case GET_ARITICAL_TEXT_SEL_FORWARD_TEXT: {
                shareText = getAppContext().getString(
                        R.string.article_body_sel_forward_text_format, param3, param1,
                        param2);
            }
            break;
            case GET_ARITICAL_IMAGE_FORWARD_TEXT: {
                shareText = getAppContext().getString(
                        R.string.article_image_forward_text_format, param1, param2);
            }
            break;
            case GET_ARITICAL_COMMENT__SHARE_TEXT: {
                shareText = getAppContext().getString(
                        R.string.article_comment_forward_text_format, param3, param1,
                        param2);
            }
            break;
            // Only param2 is passed, as in the single-source case.
            case GET_WHOLE_BOOK_SHARE_TEXT: {
                shareText = getAppContext().getString(R.string.whole_book_share_text_format,
                        param2);
            }
            break;
            case GET_BOOK_BODY_SEL_SHARE_TEXT: {
                shareText = getAppContext().getString(R.string.book_body_sel_share_text_format,
                        param3, param2);
            }
            break;
            case GET_WONDERFUL_BOOK_COMMENT_SHARE_TEXT: {
                shareText = getAppContext().getString(
                        R.string.wonderful_book_comment_share_text_format,
                        param1, param2);
            }
            break;
            case GET_WONDERFUL_BOOK_COMMENT_SEL_SHARE_TEXT: {
                shareText = getAppContext().getString(
                        R.string.wonderful_book_comment_sel_text_format,
                        param3, param1, param2);
            }
            break;
            case GET_FAVORITE_WHOLE_ARITICAL_SHARE_TEXT: {
                shareText = getAppContext().getString(
                        R.string.fav_whole_artical_share_fwd_text_format,
                        param1);
            }
            break;
            // Reuses the weibo_notable resource, so for the same param1 this gives the same text
            // as GET_WEIBO_SHARE_TEXT.
            case GET_FAVORITE_WIBO_NOTABLE_SHARE_FWD_TEXT: {
                shareText = getAppContext().getString(
                        R.string.weibo_notable_share_text_format,
                        param1);
            }
            break;
            case GET_FAVORITE_ARITICAL_BODY_SEL_FWD_TEXT: {
                shareText = getAppContext().getString(
                        R.string.fav_article_body_sel_fwd_text_format,
                        param3, param1);
            }
            break;
            case GET_FAVORITE_ARITICAL_IMAGE_FWD_TEXT: {
                shareText = getAppContext().getString(
                        R.string.fav_article_image_fwd_text_format,
                        param1);
            }
            break;
            case GET_FAVORITE_ARITICAL_COMMENT_TEXT: {
                shareText = getAppContext().getString(
                        R.string.fav_article_comment_fwd_text_format,
                        param3, param1);
            }
            break;
            case GET_SHARE_SINGLE_SOURCE_SHARE_TEXT: {
                shareText = getAppContext().getString(
                        R.string.share_single_source_text_format,
                        param2);
            }
            break;
            default:
                break;
        }

        // Every current ShareTextType has a case, so null is returned only for a constant added
        // without one.
        return shareText;
    }

}
