package com.netease.pris.template;

import android.text.TextUtils;

/**
 * The sized image URLs of ReaderTemplates under the names the atom model reads them by: covers of
 * books, square icons of sources, article images, thumbnails, full-width and large pictures.
 * A row without an image (null or empty) has no sized URL either: it is handed back as it is.
 */
public class TemplateStrings extends ReaderTemplates {
    public static String toCoverUrl(String imageUrl) {
        return TextUtils.isEmpty(imageUrl) ? imageUrl : getCoverUrl(imageUrl);
    }

    public static String toSquareUrl(String imageUrl) {
        return TextUtils.isEmpty(imageUrl) ? imageUrl : getSquareUrl(imageUrl);
    }

    public static String toImageUrl(String imageUrl) {
        return TextUtils.isEmpty(imageUrl) ? imageUrl : getImageUrl(imageUrl);
    }

    public static String toThumbUrl(String imageUrl) {
        return TextUtils.isEmpty(imageUrl) ? imageUrl : getThumbUrl(imageUrl);
    }

    public static String toFullWidthUrl(String imageUrl) {
        return TextUtils.isEmpty(imageUrl) ? imageUrl : getFullWidthUrl(imageUrl);
    }

    public static String toLargeImageUrl(String imageUrl) {
        return TextUtils.isEmpty(imageUrl) ? imageUrl : getLargeImageUrl(imageUrl);
    }

    public static String toAvatarUrl(String imageUrl) {
        return TextUtils.isEmpty(imageUrl) ? imageUrl : getAvatarUrl(imageUrl);
    }
}
