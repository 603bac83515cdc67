/*
 * Sends a statistics report for a list of items once the service configuration is ready. create
 * fixes the type to 1301, whose request is built from the items, the ReportInfo, offset, limit and
 * mode, and doWork hands that request on through notifyResult. Until the service URL is synced and
 * a statistics report is configured, doWork sends nothing and passes the task back to
 * RequestManager.executeTask instead.
 */
package com.netease.pris.transaction;

import com.netease.framework.http.HttpRequest;
import com.netease.pris.protocol.RequestBuilder;
import com.netease.pris.settings.PrisConfig;
import com.netease.stat2.ReportInfo;

import java.util.List;

public class SetStatusTask extends BaseProtocolTask {

    static final String SET_STATUS_TAG = "PRISTranscationSetStatus";

    List items;

    ReportInfo callback2;

    int offset;

    int limit;

    int mode;

    HttpRequest request;

    protected SetStatusTask(List items, ReportInfo callback, int offset, int limit,
            int mode, int taskType) {
        super(taskType);
        this.items = items;
        this.callback2 = callback;
        this.offset = offset;
        this.limit = limit;
        this.mode = mode;
    }

    public static SetStatusTask create(List items, ReportInfo callback,
            int offset, int limit, int mode) {
        SetStatusTask task = new SetStatusTask(items, callback, offset, limit,
                mode, 1301);
        return task;
    }

    @Override
    public void doWork() {
        if (PrisConfig.isServiceUrlSynced() && PrisConfig.getStatisticsReport() != null) {
            HttpRequest request = null;
            // Only type 1301 builds a request. Any other type is removed from the manager without
            // sending anything or notifying.
            switch (getTaskType()) {
                case 1301:
                    request = buildReportRequest();
                    break;
            }

            if (request == null) {
                removeFromManager();
                return;
            }

            this.request = request;
            notifyResult(request);
        } else {
            // not ready yet, hand the task back to the manager
            RequestManager.getInstance().executeTask(this);
        }
    }

    /**
     * Builds the report from the constructor's arguments. The mode field is passed to the builder,
     * not the task type.
     */
    HttpRequest buildReportRequest() {
        return RequestBuilder.createReportRequest(items, callback2, offset,
                limit, mode);
    }

}
