/*
 * String helpers: strip a BookEntry's suffix from its id by length, keep the text after the last
 * colon, and decode %XX escapes one character at a time.
 */
package com.netease.pris.util.text;

import com.netease.pris.reader.io.file.BookEntry;

public class UrlUtils {

    public static String stripSuffixOf(BookEntry entry) {
        String suffix = entry.getSuffix();
        String eid = entry.getId();
        // Cuts by length only: id abc.epub with suffix .epub gives abc, and the id is not checked
        // to end with the suffix.
        return eid.substring(0, eid.length() - suffix.length());
    }

    // Keeps only the part after the last ':' unless that ':' is within the first two characters.
    public static String stripPrefix(String str) {
        // Example: a:b:c gives c, since the last colon is at 3; x:y is unchanged, since its colon
        // is at 1.
        int index = str.lastIndexOf(':');
        if (index >= 2) {
            str = str.substring(index + 1);
        }
        return str;
    }

    private static boolean isHexDigit(char c) {
        return ((c >= '0') && (c <= '9'))
                || ((c >= 'a') && (c <= 'f'))
                || ((c >= 'A') && (c <= 'F'));
    }

    public static String urlDecode(String str) {
        if (str != null) {
            int i = 0;
            // Needs two characters after the %, so a trailing %4 is left as it is.
            while (((i = str.indexOf('%', i)) != -1) && (i < str.length() - 2)) {
                if (isHexDigit(str.charAt(i + 1)) && isHexDigit(str.charAt(i + 2))) {
                    char c = 0;
                    try {
                        c = (char) Integer.decode("0x" + str.substring(i + 1, i + 3)).intValue();
                    } catch (NumberFormatException e) {
                    }
                    // Each %XX becomes the single char with that code, so a%20b gives a b. The i++
                    // then steps past that char, so a % decoded from %25 is not read again.
                    str = str.substring(0, i) + c + str.substring(i + 3);

                }
                i++;
            }
        }

        return str;
    }
}
