/*
 * Reads the full-path attribute of a rootfile element in an EPUB container document and exposes it
 * through getFullPath.
 */
package com.netease.pris.epub.parse;

import com.netease.pris.reader.io.xml.XmlAttributes;
import com.netease.pris.reader.io.xml.XmlHandler;

/**
 * 处理EPUB根文件中的rootfile标签。
 * 
 */
class RootFileHandler extends XmlHandler {

    private String fullPath;

    public String getFullPath() {
        return fullPath;
    }

    @Override
    public boolean startElement(String localName, XmlAttributes attrs) {
        if ("rootfile".equalsIgnoreCase(localName)) {
            fullPath = attrs.getValue("full-path");
            // A rootfile lacking full-path leaves fullPath null and returns false.
            if (fullPath != null) {
                return true;
            }
        }
        return false;
    }

}
