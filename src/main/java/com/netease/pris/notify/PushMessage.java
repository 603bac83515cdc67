/*
 * Converts a message to and from a JSON object with the keys pushId, pushTitle and message.
 */
package com.netease.pris.notify;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One message of the message centre, kept as JSON in the msgcenter table's push column.
 */
public class PushMessage {
	public String pushId;
	public String pushTitle;
	public String message;

	public static PushMessage fromJson(String json) {
		PushMessage msg = new PushMessage();
		try {
			JSONObject o = new JSONObject(json);
			// A missing key gives null; invalid JSON leaves every field null but still returns an
			// object.
			msg.pushId = o.optString("pushId", null);
			msg.pushTitle = o.optString("pushTitle", null);
			msg.message = o.optString("message", null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return msg;
	}

	public String toJson() {
		JSONObject o = new JSONObject();
		try {
			// A null field leaves its key out of the JSON.
			o.put("pushId", pushId);
			o.put("pushTitle", pushTitle);
			o.put("message", message);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return o.toString();
	}
}
