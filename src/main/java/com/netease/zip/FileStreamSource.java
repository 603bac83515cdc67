/*
 * Opens a new FileInputStream on the stored path on each call, which lets EntryInputStream reopen
 * a file to move backwards.
 */
package com.netease.zip;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

final class FileStreamSource implements StreamSource {
    private final String path;

    FileStreamSource(final String path) {
        this.path = path;
    }

    @Override
    public InputStream openStream() throws FileNotFoundException {
        return new FileInputStream(path);
    }
}
