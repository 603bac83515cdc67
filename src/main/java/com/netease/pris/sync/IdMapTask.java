package com.netease.pris.sync;

import com.netease.framework.task.PendingTask;
import com.netease.framework.task.RequestTask;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * Reads a book's pay-info reply, a JSON object from chapter id to pay state, into the HashMap of
 * Integer pay states that the catalog sync applies to the chapters.
 */
class IdMapTask extends RequestTask {
    final BookTransaction transaction;

    IdMapTask(BookTransaction transaction, PendingTask owner, Object data, int mode, int code) {
        super(owner, data, mode, code);
        this.transaction = transaction;
    }

    IdMapTask(BookTransaction transaction, Vector owners, Object data, int mode, int code) {
        super(owners, data, mode, code);
        this.transaction = transaction;
    }

    @Override
    public void convertDataToString() {
        super.convertDataToString();
        Object data = getData();
        if (isFailureMode() && data instanceof String) {
            try {
                JSONObject states = new JSONObject((String) data);
                HashMap orders = new HashMap();
                for (Iterator it = states.keys(); it.hasNext();) {
                    String chapterId = (String) it.next();
                    orders.put(chapterId, Integer.valueOf(states.optInt(chapterId)));
                }
                setData(orders);
            } catch (Exception e) {
                setData(null);
                setModeAndCode(1, 10012);
            }
        }
    }
}
