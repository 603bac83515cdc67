package com.netease.pris.template;

/**
 * The sized image URLs of ReaderTemplates under the names the atom model reads them by: covers of
 * books, square icons of sources, article images, thumbnails, full-width and large pictures.
 */
public class TemplateStrings extends ReaderTemplates {
    public static String formatBook(String imageUrl) {
        return getCoverUrl(imageUrl);
    }

    public static String formatNormal(String imageUrl) {
        return getSquareUrl(imageUrl);
    }

    public static String localize(String imageUrl) {
        return getImageUrl(imageUrl);
    }

    public static String unescape(String imageUrl) {
        return getThumbUrl(imageUrl);
    }

    public static String stripComments(String imageUrl) {
        return getFullWidthUrl(imageUrl);
    }

    public static String fixHtml(String imageUrl) {
        return getLargeImageUrl(imageUrl);
    }

    public static String expandTemplate(String imageUrl) {
        return getAvatarUrl(imageUrl);
    }
}
