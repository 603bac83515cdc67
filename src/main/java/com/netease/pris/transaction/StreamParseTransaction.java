/*
 * Parses the task's data as an OPDS feed through a FeedParserCallback bound to this task, but only
 * when isFailureMode is true. Data that is null, or neither an InputStream nor a byte array, is
 * left in place without parsing. Any exception raised while parsing clears the data, so later
 * readers see null.
 */
package com.netease.pris.transaction;

import com.netease.framework.task.PendingTask;
import com.netease.framework.task.RequestTask;
import com.netease.pris.protocol.OpdsContentHandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class StreamParseTransaction extends RequestTask {
    final ArticleListTransaction transaction;

    public StreamParseTransaction(ArticleListTransaction transaction, PendingTask parent, Object data,
            int status, int id) {
        super(parent, data, status, id);
        this.transaction = transaction;
    }

    public StreamParseTransaction(ArticleListTransaction transaction, Vector parents, Object data,
            int status, int id) {
        super(parents, data, status, id);
        this.transaction = transaction;
    }

    @Override
    public void doWork() {

        // get data
        Object data = getData();

        if (isFailureMode()) {
            if (data != null) {

                InputStream input = null;
                // A byte array is wrapped in a ByteArrayInputStream so both forms go through the
                // same parser. Any other type, such as a String, leaves input null and is skipped.
                if (data instanceof InputStream) {
                    input = (InputStream) data;
                } else if (data instanceof byte[]) {
                    input = new ByteArrayInputStream((byte[]) data);
                }

                if (input != null) {
                    try {
                        FeedParserCallback callback = new FeedParserCallback(this);
                        OpdsContentHandler parser = new OpdsContentHandler(callback);
                        parser.parse(input);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // if parse failed, null data and keep everything else
                        setData(null);
                    } catch (Exception e) {
                        // Also catches runtime errors from the handler, with the same outcome as
                        // an IOException.
                        e.printStackTrace();
                        setData(null);
                    }
                }
            }
        }
    }
}
