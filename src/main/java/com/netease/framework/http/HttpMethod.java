/*
 * HTTP verbs a request may use, set when the request is constructed.
 */
package com.netease.framework.http;

public enum HttpMethod {
	GET, POST, PUT, DELETE, HEAD, OPTIONS
}
