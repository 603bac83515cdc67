package com.netease.framework.http;

import java.util.Vector;

public interface RequestCallback {
	void sendWithCode(HttpRequest request, int code, Object data);

	void send(HttpRequest request, Object data);

	void sendAllWithPriority(Vector requests, int priority, Object data);

	void sendAll(Vector requests, Object data);
}
