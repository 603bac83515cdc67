/*
 * Request task used by NewsListTransaction for its HTTP requests. After the inherited conversion,
 * it turns string data into a JSONObject when the task is in failure mode or its code is 400, so
 * NewsListTransaction.onFailure can parse it. Text that is not valid JSON leaves the data null
 * and, in failure mode only, resets the mode and code.
 */
package com.netease.news;

import com.netease.framework.task.PendingTask;
import com.netease.framework.task.RequestTask;
import com.netease.logging.Logger;

import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsDataTransaction extends RequestTask {
	
	public NewsDataTransaction(PendingTask task, Object data, int mode,
			int code) {
		super(task, data, mode, code);
	}
	
	public NewsDataTransaction(Vector queue, Object data, int type,
			int taskCode) {
		super(queue, data, type, taskCode);
	}
	
	@Override
	public void convertDataToString() {
		Logger.d("NewsTransaction", "NewsTransaction doBeforeTransact start " + System.currentTimeMillis());
		// This must run first, because the JSON check below looks at the data as the superclass
		// leaves it.
		super.convertDataToString();
		Logger.d("NewsTransaction", "NewsTransaction doBeforeTransact middle " + System.currentTimeMillis());
		if (getData() != null && getData() instanceof String && (isFailureMode() || getCode() == 400)) {
			try {
				setData(new JSONObject((String) getData()));
			} catch (JSONException e) {
				e.printStackTrace();
				setData(null);
				if (isFailureMode()) {
					setModeAndCode(1, 10012);
				}
			}
		}
		Logger.d("NewsTransaction", "NewsTransaction doBeforeTransact end " + System.currentTimeMillis());
	}
}
