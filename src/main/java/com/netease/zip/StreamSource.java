/*
 * Supplies an input stream on demand; EntryInputStream calls it again each time it rewinds.
 */
package com.netease.zip;

import java.io.IOException;
import java.io.InputStream;

public interface StreamSource {
    public InputStream openStream() throws IOException;
}
