/*
 * Receives a reply for one request or a batch, with or without a status code.
 */
package com.netease.framework.http;

import java.util.Vector;

public interface RequestCallback {
	void sendWithCode(HttpRequest request, int code, Object data);

	void send(HttpRequest request, Object data);

	void sendAllWithCode(Vector requests, int code, Object data);

	void sendAll(Vector requests, Object data);
}
