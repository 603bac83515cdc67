/*
 * Extracts the Dublin Core description text from an OPF package document and passes it to a
 * BookInfo. parseDescription resets the buffer and runs the XML parse. namespaceMapChanged works
 * out the prefixed tag name. The start, end and character callbacks collect the text inside that
 * tag, joining nested elements with spaces.
 */
package com.netease.pris.epub.parse;

import com.netease.pris.reader.io.file.BookEntry;
import com.netease.pris.reader.io.xml.XmlAttributes;
import com.netease.pris.reader.io.xml.XmlHandler;
import com.netease.pris.xml.parse.XmlProcessor;
import com.netease.pris.xml.namespace.XmlNamespaces;

import java.util.Map;

/**
 * 解析epub的opf文件中的dc:description标签内容
 *
 */
class DescriptionHandler extends XmlHandler implements
        XmlNamespaces {

    private static final int STATE_IDLE = 0;
    private static final int STATE_IN_DESCRIPTION = 1;

    private int state;
    private String descriptionTag;
    private final StringBuilder text = new StringBuilder();

    private BookInfo callback;

    public DescriptionHandler(BookInfo callback) {
        this.callback = callback;
    }

    @Override
    public void namespaceMapChanged(Map namespaces) {
        // Reset first so that a map with no Dublin Core namespace leaves the tag null;
        // equalsIgnoreCase(null) is then false and no text is collected. If several prefixes
        // match, the last one iterated wins.
        descriptionTag = null;
        for (Object element : namespaces.entrySet()) {
            Map.Entry entry = (Map.Entry) element;
            String ns = (String) entry.getValue();
            if (ns.startsWith("http://purl.org/dc/elements")
                    || ns.startsWith("http://purl.org/metadata/dublin_core")) {
                descriptionTag = (String) entry.getKey() + ":description";

            }
        }
    }

    @Override
    public void characters(char[] data, int start, int length) {
        if (state == STATE_IN_DESCRIPTION) {
            // Each chunk is trimmed, so whitespace at chunk boundaries is dropped: chunks "a " and
            // "b" give "ab".
            text.append(new String(data, start, length).trim());

        }
    }

    @Override
    public boolean processNamespaces() {
        return true;
    }

    public boolean parseDescription(BookEntry entry) {
        boolean rc;
        state = STATE_IDLE;
        text.delete(0, text.length());
        if (XmlProcessor.parseSourceWithBuffer(this, entry, 512)) {
            int index = text.length();
            // A result of zero or one character is not passed to the callback, yet the method
            // still returns true.
            if (index > 1) {
                if (text.charAt(index - 1) == '\n') {
                    text.delete(index - 1, index);

                }
                callback.setDescription(text.toString());

            }
            rc = true;
        } else {
            rc = false;

        }
        return rc;
    }

    @Override
    public boolean startElement(String localName, XmlAttributes attrs) {
        if (localName.equalsIgnoreCase(descriptionTag)) {
            state = STATE_IN_DESCRIPTION;
        } else if (state == STATE_IN_DESCRIPTION) {
            // Nested tags become spaces: a<p>b</p>c inside the description gives "a b c".
            text.append(" ");
        }

        return false;
    }

    @Override
    public boolean endElement(String localName) {
        boolean rc = false;
        if (state == STATE_IN_DESCRIPTION) {
            if (localName.toLowerCase().equalsIgnoreCase(descriptionTag)) {
                rc = true;
            } else {
                text.append(" ");

            }
        }
        return rc;
    }

}
