/*
 * Fetches the service URL feed with caching on, saves its links and a statistics control bitmask,
 * and then resubmits an optional parent task that was waiting for those URLs.
 */
package com.netease.pris.transaction;

import com.netease.framework.http.HttpRequest;
import com.netease.framework.http.PrisRequest;
import com.netease.framework.task.PendingTask;
import com.netease.pris.protocol.AtomResult;
import com.netease.pris.protocol.RequestBuilder;
import com.netease.pris.settings.PrisConfig;
import com.netease.pris.stat.StatTracker;
import com.netease.xml.XmlElement;

import java.util.List;

public class StatControlTransaction extends BaseProtocolTask {
	PendingTask parent;
	HttpRequest request;
    protected StatControlTransaction (int taskType, PendingTask parent) {
        super(taskType);
        this.parent = parent;
    }
    
    public static StatControlTransaction createWithParent(PendingTask parent) {
    	return new StatControlTransaction(0, parent);
    }

    public static StatControlTransaction create() {
        return new StatControlTransaction(0, null);
    }

    @Override
    public void doWork() {
        PrisRequest request = null;
        switch (getTaskType()) {
        case 0:
            request = RequestBuilder.createServiceUrlRequest();
            break;
        }
        if (request == null)
            removeFromManager();
        else {
        	this.request = request;
            this.request.setCacheEnabled(true);
            this.request.setSaveToCache(true);
            sendRequest(this.request);
        }
    }

    @Override
    public void onResult(AtomResult result) {
    	// Replaces the inherited result handling without calling super.
    	handleStatControl(result);
    }

    @Override
    protected void onSuccess(int errorId, Object errorObj) {
        super.onSuccess(errorId, errorObj);
        if (parent != null && !parent.isCancelled()) {
            // On success the parent is resubmitted as a new request with mode 1 and code 10001,
            // and the original parent is removed.
            getTaskManager().submit(parent.newRequest(null, 1, 10001));
            parent.removeFromManager();
        }
    }

    @Override
    protected void onFailure(int errorId, Object errorObj) {
        super.onFailure(errorId, errorObj);
        // On failure the parent itself is resubmitted, provided it is not cancelled and still has
        // a task manager.
        if (parent != null && !parent.isCancelled() && parent.getTaskManager() != null)
            parent.getTaskManager().submit(parent);
    }

    /**
     * 处理统计控制参数
     */
    void handleStatControl(AtomResult result) {
    	// A null result or feed returns before anything is saved, so the earlier flags and URLs
    	// remain.
    	if (result == null || result.feed == null)
    		return;
    	
    	//保存统计url
        PrisConfig.saveServiceUrls(RequestManager.getInstance().getContext(), result.feed.getLinks());
        //记录更新时间
        PrisConfig.setServiceUrlUpdated(System.currentTimeMillis());
        XmlElement control = result.feed.getChild("pris:statcontrol");
        int controller = 0;
        if (control != null) {
        	// Each c child whose v is "1" sets a bit chosen by its k: 1 to 1, 2 to 2, 3 to 4, 4 to
        	// 8, 5 to 0x10, and other k values are ignored. For example, k 1 and 3 enabled with
        	// wifionly "1" give 0x105.
        	List<XmlElement> elements = control.getChildren("c");
        	if (elements != null) {
        		for (XmlElement element : elements) {
        			int k = element.getInt("k", 0);
        			String v = element.getChildValue("v");
        			if (!"1".equals(v))
        				continue;
        			switch (k) {
        			case 1:
        			    controller |= 1;
        			    break;
        			case 2:
        				controller |= 2;
        				break;
        			case 3:
        				controller |= 4;
        				break;
        			case 4:
        				controller |= 8;
        				break;
        			case 5:
        			    controller |= 0x10;
        			    break;
        			}
        		}
        	}
        	
        	String wifionly = control.getChildValue("wifionly");
        	if ("1".equals(wifionly))
        		controller |= 0x100;
        }
        
    	// Without a statcontrol element the stored value becomes 0.
    	PrisConfig.setStatControl(controller);
    	StatTracker.setFlags(controller);
    }
}
