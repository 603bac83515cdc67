package com.netease.pris.protocol;

import org.xml.sax.Attributes;

/**
 * XmlTextAccumulator is a utility class for accumulating text from an
 * element.
 * Text is appended by appendText(); readText() returns the trimmed
 * accumulation and resets the accumulator.
 */

public class XmlTextAccumulator {
    private StringBuilder textBuffer;

    private String lastTag;

    private String elementName;

    public XmlTextAccumulator() {
        textBuffer = new StringBuilder();
    }

    /**
     * Appends the given text, then returns the trimmed accumulated text
     * (null if empty) and clears the buffer.
     */
    public String readText(String tag) {
        if (null != tag) {
            textBuffer.append(tag);
        }

        // Emptiness is checked after trimming, so whitespace-only text also gives null.
        char[] accBuffer = textBuffer.toString().trim().toCharArray();
        String accumulation = (accBuffer.length == 0 ? null : new String(accBuffer));

        lastTag = null;
        // The builder is cleared in place so the next element starts with no leftover text.
        textBuffer.delete(0, textBuffer.length());
        return accumulation;
    }

    public void appendText(boolean prev, String uri, Attributes attributes,
                           String content) {

        // Only content is kept. Null content adds nothing to the buffer.
        if (null != content) {
            textBuffer.append(content);
        }

    }
}
