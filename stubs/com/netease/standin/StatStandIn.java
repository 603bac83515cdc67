/*
 * Stand-in for the statistics server, served through HttpStandIn. POST /locate answers code 200
 * with the log server named by the request's own host and port; POST /log takes a batch. Each
 * POST body (gzip, its first 30 bytes XOR'd with 0xd2 by the client) is kept as it arrived.
 */
package com.netease.standin;

import com.netease.standin.HttpStandIn.Request;
import com.netease.standin.HttpStandIn.Response;

import java.util.ArrayList;
import java.util.List;

public class StatStandIn implements HttpStandIn.Handler {
	/** The locate host StatTransaction names. */
	public static final String HOST = "stats.example";

	/** Bodies of the POSTs to /log, in order. */
	public final List<byte[]> batches = new ArrayList<byte[]>();

	public void install(HttpStandIn server) {
		server.route(HOST, this);
	}

	@Override
	public synchronized Response handle(Request request) {
		if (!"POST".equals(request.method)) {
			return null;
		}
		if (request.path.endsWith("/locate")) {
			String host = request.headers.get("host");
			return Response.json("{\"code\":200,\"logserver\":\"" + (host != null ? host : HOST) + "\"}");
		}
		if (request.path.endsWith("/log")) {
			batches.add(request.body);
			return Response.json("{\"code\":200}");
		}
		return null;
	}
}
