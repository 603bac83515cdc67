/*
 * Sends a feedback message, optionally preceded by a log upload whose file id is attached to it.
 * With useWifi the task starts in STATE_CHECK, where it logs network details and sends a log
 * upload request; otherwise it starts in STATE_SEND. onSuccess hands its code and data to
 * notifyFailure, and onFailure reads the reply as a String. The upload reply sets STATE_SEND and
 * resubmits the task. The feedback reply reports success or failed through notifySuccess and sets
 * STATE_DONE.
 */
package com.netease.pris.transaction;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.netease.framework.http.HttpRequest;
import com.netease.framework.task.PendingTask;
import com.netease.logging.Logger;
import com.netease.pris.protocol.PRISFbResultInfo;
import com.netease.pris.protocol.RequestBuilder;

import java.net.InetAddress;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookTransaction extends PendingTask{

	
	private String appKey, secret, message, fileId;
	private int state = 0;
	private final int STATE_CHECK = 1;
	private final int STATE_SEND = 2;
	private final int STATE_DONE = 3;
	private boolean useWifi = false;
	/**
	 * A fixed request id passed to every feedback request.
	 */
	private long requestId = 16029L;
	
	protected FacebookTransaction(String appKey, String secret ,  String message, boolean flag) {
		super(2200);
		this.appKey = appKey;
		this.secret = secret;
		this.useWifi = flag;
		state = this.useWifi ? STATE_CHECK : STATE_SEND ;
		this.message = message;
	}
	
	
	// formats an address stored with its lowest byte first
	private static String formatIp(int val) {
		// For example, 0x0100A8C0 yields 192.168.0.1. The 0xFF mask keeps each octet within 0..255
		// even though >> is a signed shift.
		final StringBuilder sb = new StringBuilder();
		sb.append(val & 0xFF).append(".");
		sb.append((val >> 8) & 0xFF).append(".");
		sb.append((val >> 16) & 0xFF).append(".");
		sb.append((val >> 24) & 0xFF);

		return sb.toString();
	}
	
	// logs the resolved cdn addresses and the current dhcp settings
	private void logNetworkInfo() {
	    // A lookup or Wi-Fi failure is only printed here, so doWork still goes on to build the
	    // upload request.
	    try {
	        InetAddress[] addrs = InetAddress.getAllByName("cdn.example");
	        if(addrs != null) {
	        	for(InetAddress addr : addrs) {
	        	    if(addr != null)	Logger.d("cdn ip", ""+ addr.getHostAddress());
	        	}
	        }
	        WifiManager wifi = (WifiManager) RequestManager.getInstance().getContext().getSystemService(Context.WIFI_SERVICE);
	        if(wifi  != null)
	    	{
	    		DhcpInfo d = wifi.getDhcpInfo();
	    		if(d != null) {
	    			Logger.d("dns1", formatIp(d.dns1));
	    			Logger.d("dns2", formatIp(d.dns2));
	    			Logger.d("ipAddress", formatIp(d.ipAddress));
	    			Logger.d("serverAddress", formatIp(d.serverAddress));		
	    			Logger.d("gateway", formatIp(d.gateway));
	    		}
	    	}
	    } catch(Exception e) {
	        e.printStackTrace();
	    }
	}

	@Override
	public void doWork() {
		
		HttpRequest task = null;
		// Without useWifi the constructor has already set STATE_SEND, so only the feedback request
		// is built.
		if(useWifi)
		{
			if(state == STATE_CHECK) {
				logNetworkInfo();
				task = RequestBuilder.createLogUploadRequest();
			}else if(state == STATE_SEND) {
				task = RequestBuilder.createFeedbackRequest(requestId, message, appKey, secret, fileId);
			}
		} else {
			task = RequestBuilder.createFeedbackRequest(requestId, message, appKey, secret, fileId);
		}
		sendRequest(task);
		
	}

	@Override
	protected void onSuccess(int code, Object data) {
		notifyFailure(code, data);
	}
	
	@Override
	public void onFailure(int code, Object data) {
		String jsonStr = (String)data;
		
		if(useWifi)
		{
			if(state == STATE_CHECK) {
				JSONObject  json = null;
				try {
					json = new JSONObject(jsonStr);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}		
				// A successful upload stores fileId and moves on to sending. A parse error or a
				// false flag moves on to sending with fileId left null.
				if(json != null && json.optBoolean("success")) {
					fileId = json.optString("fileId");
					state = STATE_SEND;	
				}else {
					state = STATE_SEND;
				}
			}else if(state == STATE_SEND){
				// Any body other than the exact text true is reported as failed, and that result
				// also goes through notifySuccess.
				if(jsonStr.equals("true"))
				{
					notifySuccess(0,new PRISFbResultInfo("success"));
				}
				else
				{
					notifySuccess(0,new PRISFbResultInfo("failed"));	
				}
				state = STATE_DONE;
			}
			
		}else {
			if(state == STATE_SEND)
			{
				if(jsonStr.equals("true"))
				{
					notifySuccess(0,new PRISFbResultInfo("success"));
				}
				else
				{
					notifySuccess(0,new PRISFbResultInfo("failed"));	
				}
				state = STATE_DONE;
			}
		}
		
		// After the upload reply this resubmits the task, so the next doWork sends the feedback
		// request with the stored fileId.
		if(state != STATE_DONE)  getTaskManager().submit(this);
	}
	
}
