/*
 * Builds a statistics HTTP request for one action by filling an ActionStat and copying its map
 * into request parameters.
 */
package com.netease.stat2;

import com.netease.framework.http.HttpRequest;

import java.util.Iterator;
import java.util.Map;

public class StatReporter {

    static final String STAT_URL = "HTTP://stat.example/stat";

    private static HttpRequest buildRequest(ReportInfo info) {
        HttpRequest request = new HttpRequest(STAT_URL);
        Map map = info.toMap();
        if (map != null) {
            for (Iterator iterator = map.entrySet().iterator();
                    iterator.hasNext();) {
                // The cast assumes string keys and values, which StatBase's map supplies.
                Map.Entry<String, String> entry = (Map.Entry<String, String>)
                        iterator.next();
                request.addParam(entry.getKey(), entry.getValue());
            }
        }
        return request;
    }

    /**
     * Returns the request without sending it.
     */
    public static HttpRequest report(Action action, String account, String mobile,
            String updateVer, String extra) {
        ActionStat stat = new ActionStat(action);
        stat.setAccount(account);
        stat.setMobile(mobile);
        stat.setUpdateVer(updateVer);
        // The extra argument becomes the xmid for EOpenMid, the link for EOpenLink, and is ignored
        // for other actions.
        if (action == Action.EOpenMid) {
            stat.setXmid(extra);
        } else if (action == Action.EOpenLink) {
            stat.setLink(extra);
        }
        return buildRequest(stat);
    }

}
