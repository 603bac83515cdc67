/*
 * Receives network events and network state changes as a type code with attached data.
 */
package com.netease.pris.push.link;

public interface PushListener {
	void onNetEvent(int type, Object data);

	void onNetStateChanged(int type, Object data);
}
